// Stand-in (stubs/) for a report's logon to one database: the original data source or a custom one.
package com.dranetor.sdk.plugin.desktop.common;

import com.dranetor.sdk.exception.SDKException;

public interface IReportLogon {
    boolean isOLAPDataSource();

    boolean isOriginalDataSource();

    String getServerName();

    String getDatabaseName();

    String getUserName();

    void setUserName(String user);

    void setPassword(String password);

    boolean isPasswordSet() throws SDKException;

    boolean isPasswordNotEmpty() throws SDKException;

    String getCustomServerName();

    void setCustomServerName(String server);

    String getCustomDatabaseName();

    void setCustomDatabaseName(String database);

    String getCustomUserName();

    void setCustomUserName(String user);

    void setCustomPassword(String password);

    boolean isCustomPasswordSet() throws SDKException;

    boolean isCustomPasswordNotEmpty() throws SDKException;
}
