<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%@ taglib uri="http://www.dranetor.com/ePortfolio/taglib" prefix="ep" %>
<%-- A report's history (ReportHistoryAction): its instances (historyList) with status, time, owner, parameters,
     format and language, the filters (a new list), and the list's form: sort, delete, pause or resume the checked
     instances, and its pages (index): a pressed button comes before the hidden field of its name, so that it is
     the value posted first. --%>
<% String formName = "reportHistoryForm"; %>
<bean:define id="historyForm" name="reportHistoryForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportHistoryForm"/>
<% String statusParams = "&amp;reportName=" + java.net.URLEncoder.encode(historyForm.getReportName() == null ? "" : historyForm.getReportName(), "UTF-8")
       + "&amp;backURL=" + java.net.URLEncoder.encode("/InfoView/CrystalEnterprise_Report/history.do?objId=" + historyForm.getObjId(), "UTF-8"); %>
<html:html>
<head><title><bean:message key="history.title"/></title></head>
<body>
<%@ include file="reportActions.jspf" %>
<h1 id="title"><bean:message key="history.title"/>: <bean:write name="reportHistoryForm" property="reportName" ignore="true"/></h1>

<html:form action="/InfoView/CrystalEnterprise_Report/history" method="get">
  <html:hidden property="objId"/>
  <html:hidden property="reportName"/>
  <html:select property="filter">
    <html:option value="all"><bean:message key="history.filter.all"/></html:option>
    <html:option value="completed"><bean:message key="history.filter.completed"/></html:option>
  </html:select>
  <html:checkbox property="onlyUserInstances"/><bean:message key="history.onlymine"/>
  <html:checkbox property="useSearch"/><bean:message key="history.search"/>
  <html:text property="beginCal.date" size="10"/> - <html:text property="endCal.date" size="10"/>
  <html:submit><bean:message key="history.apply"/></html:submit>
</html:form>

<html:form action="/InfoView/CrystalEnterprise_Report/history" method="post">
  <%@ include file="historyState.jspf" %>
  <html:hidden property="indexString"/>
  <html:hidden property="pageNum"/>
  <html:hidden property="indexNum"/>
  <bean:message key="history.sort"/>
  <html:select property="sortOrder">
    <html:option value="SI_UPDATE_TS DESC"><bean:message key="history.sort.newest"/></html:option>
    <html:option value="SI_UPDATE_TS ASC"><bean:message key="history.sort.oldest"/></html:option>
    <html:option value="SI_OWNER"><bean:message key="history.column.owner"/></html:option>
    <html:option value="SI_SCHEDULE_STATUS"><bean:message key="history.column.status"/></html:option>
  </html:select>
  <html:submit><bean:message key="history.apply"/></html:submit>
<logic:empty name="historyList"><p id="empty"><bean:message key="history.empty"/></p></logic:empty>
<logic:notEmpty name="historyList">
<table id="instances">
  <tr><th></th><th><bean:message key="history.column.time"/></th><th><bean:message key="history.column.title"/></th>
    <th><bean:message key="history.column.owner"/></th><th><bean:message key="history.column.parameters"/></th>
    <th><bean:message key="history.column.format"/></th><logic:equal name="languageLocalized" value="true"><th><bean:message key="history.column.language"/></th></logic:equal>
    <th><bean:message key="history.column.status"/></th><th></th></tr>
<logic:iterate id="record" name="historyList" type="com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportHistoryAction.ReportHistoryRecord">
  <tr class="instance" id="instance<%= record.getId() %>">
    <td><input type="checkbox" name="objIds" value="<%= record.getId() %>"></td>
    <td><bean:write name="record" property="updateTime" ignore="true"/></td>
    <td><bean:write name="record" property="title"/></td>
    <td class="owner"><bean:write name="record" property="ranBy"/></td>
    <td class="parameters"><bean:write name="record" property="parametersStr"/></td>
    <td class="format"><bean:write name="record" property="formatStr"/></td>
    <logic:equal name="languageLocalized" value="true"><td class="language"><bean:write name="record" property="language"/></td></logic:equal>
    <td class="status"><logic:equal name="record" property="statusViewable" value="true"><a href="historystatus.do?statusObjId=<%= record.getId() + statusParams %>"><bean:message name="record" property="statusKey"/></a></logic:equal>
      <logic:notEqual name="record" property="statusViewable" value="true"><bean:message name="record" property="statusKey"/></logic:notEqual>
      <logic:equal name="record" property="iconKey" value="img.rpt.alert"><bean:message key="history.alerted"/></logic:equal></td>
    <td><logic:equal name="record" property="viewable" value="true"><a class="view" href="view.do?objId=<%= record.getId() %>"><bean:message key="plugin.action.view"/></a></logic:equal>
      <logic:equal name="record" property="showRescheduleLink" value="true"><a class="reschedule" href="schedule.do?objId=<%= record.getId() %>"><bean:message key="history.reschedule"/></a></logic:equal></td>
  </tr>
</logic:iterate>
</table>
<p><button type="submit" name="historyAction" value="delete"><bean:message key="history.delete"/></button>
  <button type="submit" name="historyAction" value="pause"><bean:message key="history.pause"/></button>
  <button type="submit" name="historyAction" value="resume"><bean:message key="history.resume"/></button></p>
</logic:notEmpty>
</html:form>

<html:form action="/InfoView/CrystalEnterprise_Report/history" method="post">
  <%@ include file="historyState.jspf" %>
  <%@ include file="../program/pages.jspf" %>
</html:form>
</body>
</html:html>
