<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- An object package's components, or the component instances of a package instance (ViewObjectPackageAction,
     request attribute instanceList): each with the link to view it that its plugin offers, and for instances its
     status, time, format, parameters and the link to its status. --%>
<% String formName = "viewObjectPackageForm"; %>
<html:html>
<head><title><bean:message key="plugin.action.view"/></title><script src="../utils/utils.js"></script></head>
<body>
<jsp:include page="/InfoView/CrystalEnterprise_ObjectPackage/buttons.do"/>
<h1><bean:write name="viewObjectPackageForm" property="objectpackageName"/></h1>
<logic:equal name="viewObjectPackageForm" property="isInstance" value="true"><logic:equal name="viewObjectPackageForm" property="backToHistory" value="true">
  <p><a href="history.do?objId=<bean:write name="viewObjectPackageForm" property="parentID"/>"><bean:message key="plugin.action.history"/></a></p>
</logic:equal></logic:equal>
<table id="components">
  <tr><th><bean:message key="listing.column.title"/></th>
    <logic:equal name="viewObjectPackageForm" property="isInstance" value="true"><th><bean:message key="history.column.status"/></th>
      <th><bean:message key="history.column.time"/></th><th><bean:message key="history.column.format"/></th><th><bean:message key="history.column.parameters"/></th></logic:equal><th></th></tr>
<logic:iterate id="record" name="instanceList" type="com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage.ObjectPackageUtility.ObjectPackageRecord">
  <tr class="component" id="component${record.id}">
    <td><bean:write name="record" property="title"/></td>
    <logic:equal name="viewObjectPackageForm" property="isInstance" value="true">
    <td class="status"><bean:message name="record" property="statusKey"/></td>
    <td><bean:write name="record" property="updateTime" ignore="true"/></td>
    <td><bean:write name="record" property="formatStr"/></td>
    <td><bean:write name="record" property="parametersStr"/></td>
    </logic:equal>
    <td><logic:equal name="record" property="viewable" value="true"><a class="view" href="<bean:write name="record" property="componentActionLink"/>"<logic:equal name="record" property="viewInPortal" value="false"> target="<bean:write name="record" property="windowName"/>"</logic:equal>><bean:message key="plugin.action.view"/></a></logic:equal>
      <logic:equal name="viewObjectPackageForm" property="isInstance" value="true"><logic:equal name="record" property="statusViewable" value="true"><logic:notEmpty name="record" property="componentStatusLink">
        <a class="status" href="<%= request.getContextPath() %><bean:write name="record" property="componentStatusLink"/>"><bean:message key="plugin.action.historystatus"/></a></logic:notEmpty></logic:equal></logic:equal></td>
  </tr>
</logic:iterate>
</table>
<html:form action="/InfoView/CrystalEnterprise_ObjectPackage/view" method="get">
  <html:hidden property="objId" value="<%= request.getParameter(\"objId\") %>"/>
  <%@ include file="../program/pages.jspf" %>
</html:form>
</body>
</html:html>
