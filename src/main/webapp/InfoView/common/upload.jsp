<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%@ include file="/InfoView/common/folders.jspf" %>
<html:html>
<head><title><bean:message key="upload.title"/></title></head>
<body>
<h1><bean:message key="upload.title"/></h1>
<html:errors/>
<logic:present name="uploadError" scope="request">
<p id="uploadError"><bean:write name="uploadError" scope="request"/></p>
</logic:present>
<html:form action="/InfoView/common/upload" enctype="multipart/form-data">
  <table>
    <tr><td><bean:message key="organize.field.file"/></td><td><input type="file" name="filename"></td></tr>
    <tr><td><bean:message key="organize.field.title"/></td><td><html:text property="docName"/></td></tr>
    <tr><td><bean:message key="organize.field.description"/></td><td><html:text property="description"/></td></tr>
    <tr><td><bean:message key="organize.field.keywords"/></td><td><html:text property="keywords"/></td></tr>
    <tr><td><bean:message key="organize.field.folder"/></td><td><html:select property="folderId">
      <html:options collection="folders" property="ID" labelProperty="title"/></html:select></td></tr>
    <tr><td><bean:message key="organize.field.categories"/></td><td><html:select property="corpCategories">
      <html:option value=""/><html:options collection="corporateCategories" property="ID" labelProperty="title"/></html:select></td></tr>
    <tr><td><bean:message key="organize.field.personalCategories"/></td><td><html:select property="personalCategories">
      <html:option value=""/><html:options collection="personalCategories" property="ID" labelProperty="title"/></html:select></td></tr>
    <logic:equal name="uploadDocForm" property="progID" value="CrystalEnterprise.Report">
    <tr><td><bean:message key="organize.field.retainData"/></td><td><html:checkbox property="retainData"/></td></tr>
    </logic:equal>
  </table>
  <input type="hidden" name="cmd" value="save">
  <html:hidden property="progID"/>
  <html:hidden property="extension"/>
  <html:submit><bean:message key="organize.submit"/></html:submit>
  <html:link page="/InfoView/common/upload.do?cmd=cancel" paramId="folderId" paramName="uploadDocForm" paramProperty="folderId"><bean:message key="organize.cancel"/></html:link>
</html:form>
</body>
</html:html>
