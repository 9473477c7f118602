// Stand-in (stubs/) for the prompting engine of an open report: a plain HTML form, one line per
// parameter ("Name=value; value; [from..to]") in the value field, read back when it is posted. A
// prompting stays open under its context id until its answers are valid.
package com.dranetor.sdk.prompting;

import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.plugin.desktop.common.IReportParameter;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterRangeValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterSingleValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterValues;
import com.dranetor.sdk.server.ReportParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PromptEngine implements IPromptEngine, IReportSource {
    private final Map m_contexts = new HashMap();
    private int m_next = 0;

    public synchronized IPromptingResult startPrompting(IPromptingUnits units, IPromptingInfoProvider info,
            IPromptingOption option) throws PromptingException {
        String context = String.valueOf(++m_next);
        Object[] prompting = {units, ((PromptingOption) option).getRenderOption()};
        m_contexts.put(context, prompting);
        return render(context, prompting, "");
    }

    public synchronized IPromptingResult processPrompting(IPromptingHTMLFeedback feedback) throws PromptingException {
        String context = ((PromptingHTMLFeedback) feedback).getContext();
        Object[] prompting = (Object[]) m_contexts.get(context);
        if (prompting == null)
            throw new PromptingException("The prompting " + context + " is not open.");
        Map answers = new HashMap();
        String values = ((PromptingHTMLFeedback) feedback).getValues();
        String[] lines = (values == null ? "" : values).split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            int eq = lines[i].indexOf('=');
            if (eq > 0)
                answers.put(lines[i].substring(0, eq).trim(), lines[i].substring(eq + 1));
        }
        List parameters = ((PromptingUnits) prompting[0]).getParameters();
        List parsed = new ArrayList();
        for (Iterator it = parameters.iterator(); it.hasNext();) {
            ReportParameter parameter = (ReportParameter) it.next();
            String error = parse(parameter, (String) answers.get(parameter.getParameterName()), parsed);
            if (error != null)
                return render(context, prompting, error);
        }
        for (int i = 0; i < parameters.size(); i++) {
            IReportParameterValues current = ((IReportParameter) parameters.get(i)).getCurrentValues();
            current.clear();
            for (Iterator it = ((List) parsed.get(i)).iterator(); it.hasNext();) {
                String[] value = (String[]) it.next();
                if (value.length == 1) {
                    current.addSingleValue().setValue(value[0]);
                } else {
                    IReportParameterRangeValue range = current.addRangeValue();
                    range.setLowerBoundNotAvailable(value[1].length() == 0);
                    range.getFromValue().setValue(value[1]);
                    range.setLowerBoundIncluded("[".equals(value[0]));
                    range.setUpperBoundNotAvailable(value[2].length() == 0);
                    range.getToValue().setValue(value[2]);
                    range.setUpperBoundIncluded("]".equals(value[3]));
                }
            }
        }
        m_contexts.remove(context);
        return new Result(0, null, (PromptingUnits) prompting[0]);
    }

    /**
     * Reads one parameter's answer into a list of values ({value} or {"[" or "(", from, to, "]" or
     * ")"}), added to parsed; answers what the parameter does not allow.
     */
    private static String parse(ReportParameter parameter, String answer, List parsed) {
        String name = parameter.getParameterName();
        if (answer == null)
            return name + ": no answer was given.";
        List values = new ArrayList();
        String[] items = answer.split(";");
        for (int i = 0; i < items.length; i++) {
            String item = items[i].trim();
            if (item.length() == 0)
                continue;
            int dots = item.indexOf("..");
            if (dots < 0) {
                if (!parameter.isDiscreteValueSupported())
                    return name + " takes ranges (from..to) only.";
                if (parameter.isEditingDisallowed() && !isDefault(parameter, item))
                    return name + " takes one of its listed values only: " + item + " is not one.";
                values.add(new String[] {item});
            } else {
                if (!parameter.isRangeValueSupported())
                    return name + " takes no ranges.";
                String open = item.startsWith("(") || item.startsWith("[") ? item.substring(0, 1) : "[";
                String close = item.endsWith(")") || item.endsWith("]") ? item.substring(item.length() - 1) : "]";
                String from = item.substring(item.startsWith(open) ? 1 : 0, dots).trim();
                String to = item.substring(dots + 2, item.length() - (item.endsWith(close) ? 1 : 0)).trim();
                values.add(new String[] {open, from, to, close});
            }
            String[] value = (String[]) values.get(values.size() - 1);
            for (int v = value.length == 1 ? 0 : 1; v < Math.min(value.length, 3); v++)
                if (parameter.getValueType() <= 1 && value[v].length() > 0 && !value[v].matches("-?\\d+(\\.\\d+)?"))
                    return name + " takes numbers: " + value[v] + " is not one.";
        }
        if (values.isEmpty() && !parameter.isNullValueEnabled())
            return name + " needs a value.";
        if (values.size() > 1 && !parameter.isMultipleValuesEnabled())
            return name + " takes one value only.";
        parsed.add(values);
        return null;
    }

    private static boolean isDefault(IReportParameter parameter, String value) {
        try {
            for (Iterator it = parameter.getDefaultValues().iterator(); it.hasNext();) {
                Object d = it.next();
                if (d instanceof IReportParameterSingleValue && value.equals(((IReportParameterSingleValue) d).getValue()))
                    return true;
            }
        } catch (Exception e) {
            // no defaults to choose from
        }
        return false;
    }

    /** The form: the context field, the error, what each parameter takes, and the value field. */
    private static Result render(String context, Object[] prompting, String error) {
        PromptingHTMLRenderOption option = (PromptingHTMLRenderOption) prompting[1];
        List parameters = ((PromptingUnits) prompting[0]).getParameters();
        StringBuffer html = new StringBuffer();
        if (option.m_writeFormTag)
            html.append("<form id=\"").append(escape(option.m_formID)).append("\" name=\"").append(escape(option.m_formID))
                    .append("\" method=\"post\" action=\"").append(escape(option.m_postbackURL)).append("\">\n");
        html.append("<input type=\"hidden\" name=\"").append(escape(option.m_contextID)).append("\" value=\"")
                .append(context).append("\">\n");
        if (error.length() > 0)
            html.append("<p class=\"prompterror\">").append(escape(error)).append("</p>\n");
        StringBuffer lines = new StringBuffer();
        for (Iterator it = parameters.iterator(); it.hasNext();) {
            ReportParameter parameter = (ReportParameter) it.next();
            html.append("<p class=\"prompt\">").append(escape(parameter.getParameterName()));
            if (parameter.getPromptText().length() > 0)
                html.append(": ").append(escape(parameter.getPromptText()));
            html.append(" (").append(parameter.isMultipleValuesEnabled() ? "one or more values, separated by ;" : "one value");
            if (parameter.isRangeValueSupported())
                html.append(parameter.isDiscreteValueSupported() ? ", or ranges from..to" : ", ranges from..to");
            html.append(")");
            StringBuffer defaults = new StringBuffer();
            IReportParameterValues values = parameter.getDefaultValues();
            for (int i = 0; i < values.size(); i++)
                defaults.append(i == 0 ? "" : "; ").append(((IReportParameterValue) values.get(i)).makeDisplayString(null));
            if (defaults.length() > 0)
                html.append(" Values: ").append(escape(defaults.toString()));
            html.append("</p>\n");
            lines.append(parameter.getParameterName()).append('=').append(parameter.getValueDisplayString(null)).append('\n');
        }
        html.append("<textarea name=\"").append(escape(option.m_valueID)).append("\" rows=\"").append(parameters.size() + 1)
                .append("\" cols=\"60\">").append(escape(lines.toString())).append("</textarea>\n");
        if (option.m_writeFormTag)
            html.append("<input type=\"submit\" value=\"OK\">\n</form>\n");
        return new Result(1, html.toString(), null);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The outcome of a step: the form to show (status 1) or the answered parameters (status 0). */
    static class Result implements IPromptingResult, IPromptingHTMLRenderResult {
        private final int m_status;
        private final String m_html;
        private final PromptingUnits m_units;

        Result(int status, String html, PromptingUnits units) {
            m_status = status;
            m_html = html;
            m_units = units;
        }

        public int getStatus() {
            return m_status;
        }

        public Object getRenderResult() {
            return this;
        }

        public IPromptingResolveUnits getResolveUnits() {
            return m_units;
        }

        public String getHTML() {
            return m_html;
        }
    }
}
