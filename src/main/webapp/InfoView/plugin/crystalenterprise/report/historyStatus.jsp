<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportHistoryStatusAction" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- An instance's status (ReportHistoryStatusAction): each line of hstatus, its label a message key, its value
     a message key (KEY), a text, a date, nothing (LABEL_ONLY) or a table of texts (LIST: the alerts, the first
     line their headings); a link back to the page the status was opened from (backurl). --%>
<html:html>
<head><title><bean:message key="history.status"/></title></head>
<body>
<h1 id="title"><bean:message key="history.status"/>: <bean:write name="objectname"/></h1>
<table id="status">
<logic:iterate id="line" name="hstatus" type="com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportHistoryStatusAction.LabelValuePair">
  <tr><th><bean:message key="<%= String.valueOf(line.getLabelKey()) %>"/></th>
    <td class="<%= String.valueOf(line.getLabelKey()).replace('.', '_') %>"><% switch (line.getValueType()) {
      case ReportHistoryStatusAction.LabelValuePair.KEY: %><bean:message key="<%= String.valueOf(line.getValue()) %>"/><% break;
      case ReportHistoryStatusAction.LabelValuePair.LABEL_ONLY: break;
      case ReportHistoryStatusAction.LabelValuePair.LIST: %><table class="list"><logic:iterate id="item" name="line" property="value">
        <tr><td><bean:write name="item" property="labelKey"/></td><td><bean:write name="item" property="value"/></td></tr></logic:iterate></table><% break;
      default: %><bean:write name="line" property="value" ignore="true"/><% } %></td></tr>
</logic:iterate>
</table>
<logic:present name="backurl"><p><html:link page="${backurl}"><bean:message key="history.back"/></html:link></p></logic:present>
</body>
</html:html>
