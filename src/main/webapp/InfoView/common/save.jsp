<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%@ include file="/InfoView/common/folders.jspf" %>
<%-- the save-as dialog: posts the form's fields to the plugin's submit URL --%>
<html:html>
<head><title><bean:message key="save.title"/></title></head>
<body>
<h1><bean:message key="save.title"/> <bean:write name="saveForm" property="customTitle" ignore="true"/></h1>
<html:errors/>
<form method="post" action="<bean:write name="saveForm" property="submitUrl" ignore="true"/>">
  <table>
    <tr><td><bean:message key="organize.field.title"/></td><td><html:text name="saveForm" property="name"/></td></tr>
    <tr><td><bean:message key="organize.field.description"/></td><td><html:text name="saveForm" property="description"/></td></tr>
    <tr><td><bean:message key="organize.field.keywords"/></td><td><html:text name="saveForm" property="keywords"/></td></tr>
    <tr><td><bean:message key="organize.field.folder"/></td><td><html:select name="saveForm" property="folderId">
      <html:options collection="folders" property="ID" labelProperty="title"/></html:select></td></tr>
    <tr><td><bean:message key="organize.field.categories"/></td><td><html:select name="saveForm" property="categories">
      <html:option value=""/><html:options collection="corporateCategories" property="ID" labelProperty="title"/></html:select></td></tr>
    <tr><td><bean:message key="organize.field.personalCategories"/></td><td><html:select name="saveForm" property="personalCategories">
      <html:option value=""/><html:options collection="personalCategories" property="ID" labelProperty="title"/></html:select></td></tr>
    <logic:equal name="saveForm" property="showRefreshOnOpen" value="true">
    <tr><td><bean:message key="organize.field.refreshOnOpen"/></td><td><html:checkbox name="saveForm" property="refreshOnOpen"/></td></tr>
    </logic:equal>
  </table>
  <html:hidden name="saveForm" property="docId"/>
  <html:submit><bean:message key="organize.submit"/></html:submit>
  <a href="<bean:write name="saveForm" property="cancelUrl" ignore="true"/>"><bean:message key="organize.cancel"/></a>
</form>
</body>
</html:html>
