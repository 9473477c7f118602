// Stand-in (stubs/): a report document over its bag; its alerts are the bags of its SI_ALERTS list
// (SI_TOTAL and the items "1".."n").
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.plugin.desktop.common.IReportProcessingInfo;
import com.dranetor.sdk.plugin.desktop.report.IReport;

import java.util.ArrayList;
import java.util.List;

public class CrystalReportObject extends DocumentObject implements IReport, IReportProcessingInfo {

    public CrystalReportObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public List getReportAlerts() {
        List alerts = new ArrayList();
        PropertyBag list = m_bag.getPropertyBag("SI_ALERTS");
        for (int i = 1; list != null && i <= list.getInt("SI_TOTAL"); i++)
            alerts.add(list.getPropertyBag(String.valueOf(i)));
        return alerts;
    }

    public List getReportParameters() {
        throw new UnsupportedOperationException("report parameters");
    }
}
