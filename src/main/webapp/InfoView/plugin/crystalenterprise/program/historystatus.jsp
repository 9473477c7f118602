<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The status of a program instance (ProgramHistoryStatusAction, request attribute hstatus): a label and a value
     per row, the value a message key (type 0) or a text or time; back to where it was asked from (backurl). --%>
<html:html>
<head><title><bean:message key="plugin.action.historystatus"/></title></head>
<body>
<h1><bean:message key="plugin.action.historystatus"/>: <bean:write name="objectname"/></h1>
<table id="status">
<logic:iterate id="row" name="hstatus">
  <tr><th><bean:message name="row" property="labelKey"/></th>
    <td><logic:equal name="row" property="valueType" value="0"><bean:message name="row" property="value"/></logic:equal>
      <logic:notEqual name="row" property="valueType" value="0"><bean:write name="row" property="value"/></logic:notEqual></td></tr>
</logic:iterate>
</table>
<logic:notEmpty name="backurl"><p><a href="<%= request.getContextPath() %><bean:write name="backurl"/>"><bean:message key="schedule.back"/></a></p></logic:notEmpty>
</body>
</html:html>
