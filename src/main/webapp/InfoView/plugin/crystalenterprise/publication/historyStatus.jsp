<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationHistoryStatusAction.LabelValuePair" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- An instance's status (PublicationHistoryStatusAction): one row per label, its value a message key, a
     text, a date, a label alone, or a list (the destinations), and the way back. --%>
<html:html>
<head><title><bean:message bundle="publication" key="history.status"/></title></head>
<body>
<h1><bean:message bundle="publication" key="history.status"/>: <bean:write name="objectname"/></h1>
<table id="status">
<logic:iterate id="row" name="hstatus" type="com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationHistoryStatusAction.LabelValuePair">
  <tr><td><bean:message bundle="publication" key="<%= (String) row.getLabelKey() %>"/></td>
    <td><% switch (row.getValueType()) {
           case LabelValuePair.KEY: %><bean:message bundle="publication" key="<%= (String) row.getValue() %>"/><% break;
           case LabelValuePair.DATE: %><bean:write name="row" property="value" format="yyyy-MM-dd HH:mm"/><% break;
           case LabelValuePair.LABEL_ONLY: break;
           case LabelValuePair.LIST: %><ul><logic:iterate id="item" name="row" property="value"><li><bean:write name="item" property="value"/></li></logic:iterate></ul><% break;
           default: %><bean:write name="row" property="value"/><% } %></td></tr>
</logic:iterate>
</table>
<logic:present name="calendarTemplate"><p id="calendar"><bean:write name="calendarTemplate" property="title"/></p></logic:present>
<logic:notEmpty name="backurl"><p><a href="<bean:write name="backurl"/>"><bean:message key="schedule.back"/></a></p></logic:notEmpty>
</body>
</html:html>
