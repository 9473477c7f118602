<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The universes to start a new query document from (unvlist), sorted by sortby; each opens the editor on it. --%>
<html:html>
<head><title><bean:message key="webi.universes.title"/></title></head>
<body>
<h1><bean:message key="webi.universes.title"/></h1>
<table id="universes">
  <tr><th><html:link page="/InfoView/CrystalEnterprise_Webi/create.do?sortby=SI_NAME&sortOrder=DESC"><bean:message key="webi.universes.name"/></html:link></th>
    <th><bean:message key="webi.universes.domain"/></th>
    <th><html:link page="/InfoView/CrystalEnterprise_Webi/create.do?sortby=SI_OWNER"><bean:message key="webi.universes.owner"/></html:link></th></tr>
  <logic:iterate id="universe" name="unvlist" type="com.dranetor.ePortfolio.plugin.crystalenterprise.webi.UniverseItem">
  <tr><td><html:link page="/InfoView/CrystalEnterprise_Webi/create.do" paramId="selectedcuid" paramName="universe" paramProperty="connection"><bean:write name="universe" property="name"/></html:link></td>
    <td><bean:write name="universe" property="domain"/></td>
    <td><bean:write name="universe" property="owner"/></td></tr>
  </logic:iterate>
</table>
</body>
</html:html>
