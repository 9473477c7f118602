<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ include file="/InfoView/common/folders.jspf" %>
<%-- the analytic's save dialog (SaveAnalyticAction): posts the form's fields to the analytics page's
     submit URL --%>
<html:html>
<head><title><bean:message key="analytic.save.title"/></title></head>
<body>
<h1><bean:message key="analytic.save.title"/></h1>
<form method="post" action="<bean:write name="saveAnalyticForm" property="submitUrl" ignore="true"/>">
  <table>
    <tr><td><bean:message key="organize.field.title"/></td><td><html:text name="saveAnalyticForm" property="analyticName"/></td></tr>
    <tr><td><bean:message key="organize.field.description"/></td><td><html:text name="saveAnalyticForm" property="description"/></td></tr>
    <tr><td><bean:message key="organize.field.keywords"/></td><td><html:text name="saveAnalyticForm" property="keywords"/></td></tr>
    <tr><td><bean:message key="organize.field.folder"/></td><td><html:select name="saveAnalyticForm" property="folderId">
      <html:options collection="folders" property="ID" labelProperty="title"/></html:select></td></tr>
    <tr><td><bean:message key="organize.field.categories"/></td><td><html:select name="saveAnalyticForm" property="categories">
      <html:option value=""/><html:options collection="corporateCategories" property="ID" labelProperty="title"/></html:select></td></tr>
    <tr><td><bean:message key="organize.field.personalCategories"/></td><td><html:select name="saveAnalyticForm" property="personalCategories">
      <html:option value=""/><html:options collection="personalCategories" property="ID" labelProperty="title"/></html:select></td></tr>
  </table>
  <html:hidden name="saveAnalyticForm" property="afholder"/>
  <html:hidden name="saveAnalyticForm" property="overwrite"/>
  <html:hidden name="saveAnalyticForm" property="displayMode"/>
  <html:submit><bean:message key="analytic.save.submit"/></html:submit>
  <a href="<bean:write name="saveAnalyticForm" property="cancelUrl" ignore="true"/>"><bean:message key="organize.cancel"/></a>
</form>
</body>
</html:html>
