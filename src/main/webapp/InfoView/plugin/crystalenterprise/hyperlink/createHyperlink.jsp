<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html:html>
<head><title><bean:message key="hyperlink.create.title"/></title></head>
<body>
<h1><bean:message key="hyperlink.create.title"/></h1>
<logic:present name="createHyperlinkError" scope="request">
<p id="error"><bean:write name="createHyperlinkError" scope="request"/></p>
</logic:present>
<html:form action="/InfoView/CrystalEnterprise_Hyperlink/create">
  <table>
    <tr><td><bean:message key="hyperlink.create.name"/></td><td><html:text property="hyperlinkName"/></td></tr>
    <tr><td><bean:message key="hyperlink.create.url"/></td><td><html:text property="url"/></td></tr>
    <tr><td><bean:message key="hyperlink.create.description"/></td><td><html:textarea property="description"/></td></tr>
    <tr><td><bean:message key="hyperlink.create.keywords"/></td><td><html:text property="keywords"/></td></tr>
    <tr><td><bean:message key="hyperlink.create.folder"/></td><td><html:text property="folderId"/></td></tr>
    <tr><td><bean:message key="hyperlink.create.corpCategories"/></td><td><html:text property="corpCategories"/></td></tr>
    <tr><td><bean:message key="hyperlink.create.personalCategories"/></td><td><html:text property="personalCategories"/></td></tr>
  </table>
  <input type="hidden" name="cmd" value="save">
  <html:submit><bean:message key="hyperlink.create.submit"/></html:submit>
</html:form>
</body>
</html:html>
