<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- A new publication (PublicationCreateAction): its name, description and keywords, the folder and
     categories it goes in; cmd=save creates it. Its documents and recipients are set on its modify page. --%>
<html:html>
<head><title><bean:message bundle="publication" key="create.title"/></title></head>
<body>
<h1><bean:message bundle="publication" key="create.title"/></h1>
<logic:present name="createPublicationError" scope="request">
<p id="error"><bean:write name="createPublicationError" scope="request"/></p>
</logic:present>
<html:form action="/InfoView/CrystalEnterprise_Publication/create">
  <table>
    <tr><td><bean:message bundle="publication" key="create.name"/></td><td><html:text property="publicationName"/></td></tr>
    <tr><td><bean:message bundle="publication" key="create.description"/></td><td><html:textarea property="description"/></td></tr>
    <tr><td><bean:message bundle="publication" key="create.keywords"/></td><td><html:text property="keywords"/></td></tr>
    <tr><td><bean:message bundle="publication" key="create.folder"/></td><td><html:text property="folderId"/></td></tr>
    <tr><td><bean:message bundle="publication" key="create.corpCategories"/></td><td><html:text property="corpCategories"/></td></tr>
    <tr><td><bean:message bundle="publication" key="create.personalCategories"/></td><td><html:text property="personalCategories"/></td></tr>
  </table>
  <input type="hidden" name="cmd" value="save">
  <html:submit><bean:message bundle="publication" key="create.submit"/></html:submit>
</html:form>
</body>
</html:html>
