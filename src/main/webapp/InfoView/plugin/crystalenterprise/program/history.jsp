<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- A program's instances (ProgramHistoryAction, request attribute historyList): status, time, who ran it, its
     arguments, the links to its status, its output and to reschedule it; the checked ones are deleted, paused or
     resumed (historyAction). --%>
<% String formName = "programHistoryForm"; %>
<html:html>
<head><title><bean:message key="plugin.action.history"/></title><script src="../utils/utils.js"></script></head>
<body>
<jsp:include page="/InfoView/CrystalEnterprise_Program/buttons.do"/>
<h1><bean:message key="plugin.action.history"/>: <bean:write name="programHistoryForm" property="programName" ignore="true"/></h1>
<html:form action="/InfoView/CrystalEnterprise_Program/history" method="get">
  <html:hidden property="objId" value="${object.ID}"/>
  <html:select property="filter">
    <html:option value="all"><bean:message key="history.filter.all"/></html:option>
    <html:option value="completed"><bean:message key="history.filter.completed"/></html:option>
  </html:select>
  <html:checkbox property="onlyUserInstances"/><bean:message key="history.onlymine"/>
  <html:submit><bean:message key="listing.apply"/></html:submit>
</html:form>

<html:form action="/InfoView/CrystalEnterprise_Program/history">
<html:hidden property="objId" value="${object.ID}"/>
<table id="instances">
  <tr><th></th><th><bean:message key="listing.column.title"/></th><th><bean:message key="history.column.status"/></th>
      <th><bean:message key="history.column.time"/></th><th><bean:message key="history.column.owner"/></th>
      <th><bean:message key="program.args"/></th><th></th></tr>
<logic:iterate id="record" name="historyList" type="com.dranetor.ePortfolio.plugin.crystalenterprise.program.ProgramUtility.ProgramRecord">
  <tr class="instance" id="instance${record.id}">
    <td><html:multibox property="objIds" value="${record.id}"/></td>
    <td><bean:write name="record" property="title"/></td>
    <td class="status"><bean:message name="record" property="statusKey"/></td>
    <td><bean:write name="record" property="updateTime" ignore="true"/></td>
    <td><bean:write name="record" property="ranBy" ignore="true"/></td>
    <td class="args"><bean:write name="record" property="args"/></td>
    <td><logic:equal name="record" property="statusViewable" value="true"><a href="historystatus.do?statusObjId=${record.id}"><bean:message key="plugin.action.historystatus"/></a></logic:equal>
      <logic:equal name="record" property="viewable" value="true"><a href="viewinstance.do?objId=${record.id}"><bean:message key="plugin.action.viewinstance"/></a></logic:equal>
      <logic:equal name="record" property="showRescheduleLink" value="true"><a href="schedule.do?objId=${record.id}"><bean:message key="plugin.action.schedule"/></a></logic:equal></td>
  </tr>
</logic:iterate>
</table>
<p><button type="submit" name="historyAction" value="delete"><bean:message key="history.delete"/></button>
  <button type="submit" name="historyAction" value="pause"><bean:message key="history.pause"/></button>
  <button type="submit" name="historyAction" value="resume"><bean:message key="history.resume"/></button></p>
</html:form>
<html:form action="/InfoView/CrystalEnterprise_Program/history" method="get">
  <html:hidden property="objId" value="${object.ID}"/>
  <html:hidden property="filter"/>
  <html:hidden property="onlyUserInstances"/>
  <%@ include file="pages.jspf" %>
</html:form>
</body>
</html:html>
