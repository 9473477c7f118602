<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%@ include file="/InfoView/common/folders.jspf" %>
<html:html>
<head><title><bean:write name="organizeObjectsForm" property="organizeTitle"/></title></head>
<body>
<h1><bean:write name="organizeObjectsForm" property="organizeTitle"/></h1>
<html:errors/>
<logic:present name="organizeError" scope="request">
<p id="organizeError"><bean:write name="organizeError" scope="request"/></p>
</logic:present>
<html:form action="/InfoView/organize/organize">
  <ul>
  <logic:iterate id="item" name="organizeObjectsForm" property="iconsAndTitles">
    <li><bean:write name="item" property="title"/>
      <input type="hidden" name="objTitles" value="<bean:write name="item" property="title"/>">
      <input type="hidden" name="objIconKeys" value="<bean:write name="item" property="iconKey"/>"></li>
  </logic:iterate>
  </ul>
  <logic:iterate id="id" name="organizeObjectsForm" property="selectedObjectsIds">
  <input type="hidden" name="objIds" value="<bean:write name="id"/>">
  </logic:iterate>
  <p><bean:write name="organizeObjectsForm" property="organizeQuestion"/></p>
  <html:select property="destinationId">
    <logic:equal name="organizeObjectsForm" property="organizeCategories" value="false">
    <html:options collection="folders" property="ID" labelProperty="title"/>
    </logic:equal>
    <logic:equal name="organizeObjectsForm" property="categoryType" value="2">
    <html:options collection="corporateCategories" property="ID" labelProperty="title"/>
    </logic:equal>
    <logic:equal name="organizeObjectsForm" property="categoryType" value="1">
    <html:options collection="personalCategories" property="ID" labelProperty="title"/>
    </logic:equal>
  </html:select>
  <html:hidden property="organizeAction"/>
  <html:hidden property="sourceId"/>
  <html:hidden property="navigationAction"/>
  <html:hidden property="organizeCategories"/>
  <html:submit><bean:message key="organize.submit"/></html:submit>
</html:form>
</body>
</html:html>
