<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The status of a desktop-client instance (FullClientHistoryStatusAction): one row a fact (hstatus), its label
     a message key and its value a key, a text, a time or nothing. --%>
<html>
<head><title><bean:message bundle="FullClientResources" key="history.status"/></title></head>
<body>
<h1><bean:message bundle="FullClientResources" key="history.status"/>: <bean:write name="objectname"/></h1>
<table id="status">
<logic:iterate id="row" name="hstatus" type="com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient.FullClientUtility.LabelValuePair">
  <tr><th><bean:message bundle="FullClientResources" name="row" property="labelKey"/></th>
    <td><% switch (row.getValueType()) { case 0: %><bean:message bundle="FullClientResources" name="row" property="value"/><% break;
        case 2: %><bean:write name="row" property="value" format="yyyy-MM-dd HH:mm"/><% break;
        case 4: break; default: %><bean:write name="row" property="value"/><% } %></td></tr>
</logic:iterate>
</table>
<logic:notEmpty name="backurl"><a id="back" href="<%= request.getContextPath() %><bean:write name="backurl"/>"><bean:message bundle="FullClientResources" key="history.back"/></a></logic:notEmpty>
</body>
</html>
