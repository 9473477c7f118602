<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- An object's properties: what the user may change, and the dates. --%>
<html:html>
<head><title><bean:message key="listing.properties.title"/></title></head>
<body>
<h1><bean:message key="listing.properties.title"/></h1>
<logic:present name="propertiesError"><p id="propertiesError"><bean:write name="propertiesError"/></p></logic:present>
<logic:equal name="propertiesForm" property="noEditRight" value="true"><p id="noEditRight"><bean:message key="listing.properties.noedit"/></p></logic:equal>
<html:form action="/InfoView/listing/properties">
  <html:hidden property="objId"/>
  <html:hidden property="shortcutId"/>
  <html:hidden property="originalTitle"/>
  <html:hidden property="creationDateStr"/>
  <html:hidden property="modificationDateStr"/>
  <html:hidden property="runDateStr"/>
  <table>
    <tr><td><bean:message key="listing.properties.name"/></td><td><html:text property="title" size="60" disabled="${propertiesForm.disableTitleEdit}"/></td></tr>
    <tr><td><bean:message key="listing.properties.description"/></td><td><html:textarea property="description"/></td></tr>
    <tr><td><bean:message key="listing.properties.keywords"/></td><td><html:text property="keywords"/></td></tr>
    <tr><td><bean:message key="listing.properties.type"/></td><td id="type"><bean:write name="propertiesForm" property="type" ignore="true"/></td></tr>
    <logic:equal name="propertiesForm" property="displayHyperLink" value="true">
    <tr><td><bean:message key="listing.properties.hyperlink"/></td><td id="hyperlink"><bean:write name="propertiesForm" property="hyperLinkURL"/></td></tr>
    </logic:equal>
    <logic:present name="propertiesForm" property="locale">
    <tr><td><bean:message key="listing.properties.locale"/></td><td><bean:write name="propertiesForm" property="locale"/></td></tr>
    </logic:present>
    <tr><td><bean:message key="listing.properties.created"/></td><td id="created"><bean:write name="propertiesForm" property="creationDate" ignore="true"/></td></tr>
    <tr><td><bean:message key="listing.properties.modified"/></td><td id="modified"><bean:write name="propertiesForm" property="modificationDate" ignore="true"/></td></tr>
    <logic:equal name="propertiesForm" property="showRunDate" value="true">
    <tr><td><bean:message key="listing.properties.run"/></td><td id="run"><bean:write name="propertiesForm" property="runDate" ignore="true"/></td></tr>
    </logic:equal>
    <logic:equal name="propertiesForm" property="showCategoryTree" value="true">
    <tr><td><bean:message key="listing.properties.corporate"/></td><td><html:text property="corporateCategories"/></td></tr>
    <tr><td><bean:message key="listing.properties.personal"/></td><td><html:text property="personalCategories"/></td></tr>
    </logic:equal>
  </table>
  <logic:notEqual name="propertiesForm" property="noEditRight" value="true">
  <button type="submit" name="act" value="set"><bean:message key="listing.properties.save"/></button>
  </logic:notEqual>
  <button type="submit" name="act" value="cancel"><bean:message key="listing.properties.cancel"/></button>
</html:form>
</body>
</html:html>
