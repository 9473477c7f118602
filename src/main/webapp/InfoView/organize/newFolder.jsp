<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%@ include file="/InfoView/common/folders.jspf" %>
<html:html>
<head><title><bean:message key="organize.title.newFolder"/></title></head>
<body>
<logic:equal name="organizeObjectsForm" property="organizeCategories" value="false">
<h1><bean:message key="organize.title.newFolder"/></h1>
</logic:equal>
<logic:equal name="organizeObjectsForm" property="organizeCategories" value="true">
<h1><bean:message key="organize.title.newCategory"/></h1>
</logic:equal>
<html:errors/>
<logic:present name="organizeError" scope="request">
<p id="organizeError"><bean:write name="organizeError" scope="request"/></p>
</logic:present>
<html:form action="/InfoView/organize/newFolder">
  <table>
    <tr><td><bean:message key="organize.field.title"/></td><td><html:text property="newName"/></td></tr>
    <tr><td><bean:message key="organize.field.description"/></td><td><html:text property="description"/></td></tr>
    <tr><td><bean:message key="organize.field.keywords"/></td><td><html:text property="keywords"/></td></tr>
    <tr><td><bean:message key="organize.field.folder"/></td><td>
      <html:select property="destinationId">
        <logic:equal name="organizeObjectsForm" property="organizeCategories" value="false">
        <html:options collection="folders" property="ID" labelProperty="title"/>
        </logic:equal>
        <logic:equal name="organizeObjectsForm" property="organizeCategories" value="true">
        <html:options collection="corporateCategories" property="ID" labelProperty="title"/>
        <html:options collection="personalCategories" property="ID" labelProperty="title"/>
        </logic:equal>
      </html:select></td></tr>
  </table>
  <input type="hidden" name="organizeAction" value="newFolderOrCategory">
  <html:hidden property="sourceId"/>
  <html:hidden property="navigationAction"/>
  <html:hidden property="organizeCategories"/>
  <html:submit><bean:message key="organize.submit"/></html:submit>
</html:form>
</body>
</html:html>
