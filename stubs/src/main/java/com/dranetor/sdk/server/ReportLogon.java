// Stand-in (stubs/): a report's logon to one database, in a bag: SI_SERVER, SI_DATABASE, SI_USERNAME,
// SI_PASSWORD, SI_OLAP, and for a custom data source SI_CUSTOM_SERVER, SI_CUSTOM_DATABASE,
// SI_CUSTOM_USERNAME and SI_CUSTOM_PASSWORD.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.plugin.desktop.common.IReportLogon;

class ReportLogon extends BagList.Account implements IReportLogon {

    ReportLogon(PropertyBag bag) {
        super(bag);
    }

    public boolean isOLAPDataSource() {
        return m_bag.getBoolean("SI_OLAP");
    }

    /** A logon without a custom server uses the report's own data source. */
    public boolean isOriginalDataSource() {
        return getCustomServerName().length() == 0;
    }

    public String getServerName() {
        return string("SI_SERVER");
    }

    public String getDatabaseName() {
        return string("SI_DATABASE");
    }

    public String getCustomServerName() {
        return string("SI_CUSTOM_SERVER");
    }

    public void setCustomServerName(String server) {
        m_bag.setProperty("SI_CUSTOM_SERVER", server);
    }

    public String getCustomDatabaseName() {
        return string("SI_CUSTOM_DATABASE");
    }

    public void setCustomDatabaseName(String database) {
        m_bag.setProperty("SI_CUSTOM_DATABASE", database);
    }

    public String getCustomUserName() {
        return string("SI_CUSTOM_USERNAME");
    }

    public void setCustomUserName(String user) {
        m_bag.setProperty("SI_CUSTOM_USERNAME", user);
    }

    public void setCustomPassword(String password) {
        m_bag.setProperty("SI_CUSTOM_PASSWORD", password);
    }

    public boolean isCustomPasswordSet() {
        return m_bag.getValue("SI_CUSTOM_PASSWORD") != null;
    }

    public boolean isCustomPasswordNotEmpty() {
        return string("SI_CUSTOM_PASSWORD").length() > 0;
    }
}
