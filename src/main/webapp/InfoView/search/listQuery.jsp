<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html:html>
<head><title><bean:message key="search.universes"/></title></head>
<body>
<h1><bean:message key="search.universes"/></h1>
<table id="universes">
<logic:iterate id="unv" name="unvlist" scope="request">
<tr><td><bean:write name="unv" property="score"/></td><td><bean:write name="unv" property="unvTitle"/></td>
<td><bean:write name="unv" property="qryTitle"/></td>
<td><logic:present name="unv" property="objNames"><logic:iterate id="obj" name="unv" property="objNames"><bean:write name="obj"/> </logic:iterate></logic:present></td>
<td><logic:present name="unv" property="filters"><logic:iterate id="filter" name="unv" property="filters">
<bean:write name="filter" property="name"/>: <logic:iterate id="value" name="filter" property="values"><bean:write name="value"/> </logic:iterate>
</logic:iterate></logic:present></td></tr>
</logic:iterate>
</table>
</body>
</html:html>
