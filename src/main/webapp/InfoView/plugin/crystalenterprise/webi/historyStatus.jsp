<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.ePortfolio.plugin.crystalenterprise.webi.WebiUtility" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- An instance's status (hstatus: label keys of the plugin's messages and their values, a value that is
     a key itself (KEY) or a date (DATE), or no value (LABEL_ONLY)), and the way back (backurl). --%>
<html:html>
<head><title><bean:message key="history.status" bundle="WebiResources"/></title></head>
<body>
<h1><bean:write name="objectname"/></h1>
<table id="status">
<logic:iterate id="row" name="hstatus" type="com.dranetor.ePortfolio.plugin.crystalenterprise.webi.WebiUtility.LabelValuePair">
  <tr><th><bean:message name="row" property="labelKey" bundle="WebiResources"/></th>
    <td><% switch (row.getValueType()) {
           case WebiUtility.LabelValuePair.KEY: %><bean:message name="row" property="value" bundle="WebiResources"/><% break;
           case WebiUtility.LabelValuePair.DATE: %><bean:write name="row" property="value" format="yyyy-MM-dd HH:mm"/><% break;
           case WebiUtility.LabelValuePair.LABEL_ONLY: break;
           default: %><bean:write name="row" property="value"/><% } %></td></tr>
</logic:iterate>
</table>
<logic:notEmpty name="backurl"><p><a href="<bean:write name="backurl"/>"><bean:message key="schedule.back"/></a></p></logic:notEmpty>
</body>
</html:html>
