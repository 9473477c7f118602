// Stand-in (stubs/): a report document over its bag. Its processing settings are in SI_PROCESSINFO:
// SI_RECORD_FORMULA, SI_GROUP_FORMULA, the format (SI_FORMAT_INFO), printing (SI_PRINTER_INFO), the
// lists of database logons (SI_LOGON_INFO) and parameters (SI_PROMPTS), and the alerts it defines, the
// bags of its SI_ALERT_INFO list (SI_TOTAL and the items "1".."n"). An instance's SI_ALERTS holds the
// alerts it raised: SI_NUM_ALERTS and SI_ALERT1.. SI_ALERTn, each with SI_ALERT_NAME and SI_ALERT_MESSAGE.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.plugin.desktop.common.IReportFormatOptions;
import com.dranetor.sdk.plugin.desktop.common.IReportPrinterOptions;
import com.dranetor.sdk.plugin.desktop.common.IReportProcessingInfo;
import com.dranetor.sdk.plugin.desktop.report.IReport;
import com.dranetor.sdk.properties.ISDKList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CrystalReportObject extends DocumentObject implements IReport, IReportProcessingInfo {

    public CrystalReportObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    private PropertyBag info() {
        return m_bag.bag("SI_PROCESSINFO");
    }

    public List getReportAlerts() {
        return BagList.items(info().getPropertyBag("SI_ALERT_INFO"));
    }

    public String getRecordFormula() {
        return BagList.string(info(), "SI_RECORD_FORMULA");
    }

    public void setRecordFormula(String formula) {
        info().setProperty("SI_RECORD_FORMULA", formula);
    }

    public String getGroupFormula() {
        return BagList.string(info(), "SI_GROUP_FORMULA");
    }

    public void setGroupFormula(String formula) {
        info().setProperty("SI_GROUP_FORMULA", formula);
    }

    public IReportFormatOptions getReportFormatOptions() {
        return new ReportFormat(info().bag("SI_FORMAT_INFO"));
    }

    public IReportPrinterOptions getReportPrinterOptions() {
        return new ReportPrinterOptions(info().bag("SI_PRINTER_INFO"));
    }

    public boolean isLogonNeeded() {
        return !getReportLogons().isEmpty();
    }

    public ISDKList getReportLogons() {
        return new Parts(info().bag("SI_LOGON_INFO"), false);
    }

    public ISDKList getReportParameters() {
        return new Parts(info().bag("SI_PROMPTS"), true);
    }

    public List getPromptGroupMembers(String groupID) {
        List members = new ArrayList();
        for (Iterator it = getReportParameters().iterator(); it.hasNext();) {
            ReportParameter parameter = (ReportParameter) it.next();
            if (parameter.isDynamicCascadePromptAvailable() && groupID.equals(parameter.getDynamicCascadePromptGroupID()))
                members.add(parameter);
        }
        return members;
    }

    /** The logons or the parameters. */
    static class Parts extends BagList implements ISDKList {
        private final boolean m_parameters;

        Parts(PropertyBag bag, boolean parameters) {
            super(bag);
            m_parameters = parameters;
        }

        protected Object view(Object stored) {
            return m_parameters ? (Object) new ReportParameter((PropertyBag) stored) : new ReportLogon((PropertyBag) stored);
        }
    }
}
