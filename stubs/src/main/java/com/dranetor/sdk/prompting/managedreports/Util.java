// Stand-in (stubs/) for the helpers that hand report parameters to the prompting engine and take them back.
package com.dranetor.sdk.prompting.managedreports;

import com.dranetor.sdk.prompting.IPromptingResolveUnits;
import com.dranetor.sdk.prompting.IPromptingUnits;
import com.dranetor.sdk.prompting.PromptingUnits;
import com.dranetor.sdk.prompting.report.UtilException;
import com.dranetor.sdk.server.ReportParameter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Util {
    /** Units of working copies of the parameters (IReportParameter). */
    public static IPromptingUnits createCEParameterPromptingUnits(List parameters) throws UtilException {
        List copies = new ArrayList();
        for (Iterator it = parameters.iterator(); it.hasNext();) {
            Object parameter = it.next();
            if (!(parameter instanceof ReportParameter))
                throw new UtilException("Not a report parameter: " + parameter);
            copies.add(((ReportParameter) parameter).copy());
        }
        return new PromptingUnits(copies);
    }

    /** The parameters holding the answers. */
    public static List resolveCEParameterPromptingUnits(IPromptingResolveUnits units) throws UtilException {
        return ((PromptingUnits) units).getParameters();
    }
}
