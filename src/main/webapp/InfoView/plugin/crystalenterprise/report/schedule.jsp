<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The schedule page of a report or an instance (ReportScheduleAction): the sections the request's flags
     offer, each opened or closed by its button (nextTab), the open ones with their fields; "schedule" makes
     the instance. The buttons come before the empty nextTab, so that a pressed one is the value posted first. --%>
<% String formName = "scheduleForm"; %>
<bean:define id="scheduleForm" name="scheduleForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportScheduleForm"/>
<html:html>
<head><title><bean:message key="schedule.title"/></title></head>
<body>
<h1><bean:message key="schedule.title"/>: <bean:write name="scheduleForm" property="title"/></h1>
<html:form action="/InfoView/CrystalEnterprise_Report/submitSchedule">
  <p><bean:message key="schedule.instancetitle"/> <html:text property="instanceTitle"/></p>
  <logic:equal name="scheduleForm" property="instance" value="true">
  <p><html:radio property="rescheduleOrReplace" value="reschedule"/><bean:message key="schedule.reschedule"/>
    <logic:equal name="scheduleForm" property="replaceAllowed" value="true">
    <html:radio property="rescheduleOrReplace" value="replace"/><bean:message key="schedule.replace"/></logic:equal></p>
  </logic:equal>
  <p id="tabs">
    <button type="submit" name="nextTab" value="runtime"><bean:message key="schedule.runtime"/></button>
    <logic:equal name="dblogon" value="true"><button type="submit" name="nextTab" value="dblogon"><bean:message key="schedule.dblogon"/></button></logic:equal>
    <logic:equal name="parameters" value="true"><a href="scheduleParam.do"><bean:message key="schedule.parameters"/></a></logic:equal>
    <logic:equal name="filters" value="true"><button type="submit" name="nextTab" value="filters"><bean:message key="schedule.filters"/></button></logic:equal>
    <logic:equal name="languages" value="true"><button type="submit" name="nextTab" value="languages"><bean:message key="schedule.languages"/></button></logic:equal>
    <logic:equal name="destination" value="true"><button type="submit" name="nextTab" value="destination"><bean:message key="schedule.destination"/></button></logic:equal>
    <button type="submit" name="nextTab" value="format"><bean:message key="schedule.format"/></button>
    <logic:equal name="printer" value="true"><button type="submit" name="nextTab" value="printer"><bean:message key="schedule.printer"/></button></logic:equal>
    <logic:equal name="servergroups" value="true"><button type="submit" name="nextTab" value="servergroups"><bean:message key="schedule.servergroups"/></button></logic:equal>
    <button type="submit" name="nextTab" value="events"><bean:message key="schedule.events"/></button>
  </p>
  <input type="hidden" name="nextTab" value="">

  <logic:equal name="scheduleForm" property="runtimeExpanded" value="true">
  <%@ include file="/InfoView/schedule/runtime.jspf" %>
  </logic:equal>

  <logic:equal name="scheduleForm" property="dbLogonExpanded" value="true">
  <fieldset id="dblogon"><legend><bean:message key="schedule.dblogon"/></legend>
    <ol start="0"><logic:iterate id="logon" name="scheduleForm" property="logons">
      <li><bean:write name="logon" property="serverName"/> <bean:write name="logon" property="databaseName"/></li>
    </logic:iterate></ol>
    <p><bean:message key="schedule.dblogon.server"/> <bean:write name="scheduleForm" property="currentServer"/>
      (<bean:message key="schedule.dblogon.next"/> <html:text property="nextServer" size="2"/>)</p>
    <p><html:checkbox property="custom"/><input type="hidden" name="custom" value="false"><bean:message key="schedule.dblogon.custom"/>
      <html:text property="dbServer"/> <html:text property="dbDatabase"/></p>
    <p><bean:message key="schedule.destination.user"/> <html:text property="dbUser"/>
      <bean:message key="schedule.destination.password"/> <html:password property="dbPassword" redisplay="true"/></p>
  </fieldset>
  </logic:equal>

  <logic:equal name="scheduleForm" property="filtersExpanded" value="true">
  <fieldset id="filters"><legend><bean:message key="schedule.filters"/></legend>
    <p><bean:message key="schedule.filters.record"/> <html:text property="recordFormula" size="60"/></p>
    <p><bean:message key="schedule.filters.group"/> <html:text property="groupFormula" size="60"/></p>
  </fieldset>
  </logic:equal>

  <logic:equal name="scheduleForm" property="languagesExpanded" value="true">
  <fieldset id="languages"><legend><bean:message key="schedule.languages"/></legend>
    <logic:present name="languageList"><logic:iterate id="language" name="languageList">
      <html:multibox property="languages"><bean:write name="language" property="id"/></html:multibox><bean:write name="language" property="name"/>
    </logic:iterate></logic:present>
  </fieldset>
  </logic:equal>

  <logic:equal name="scheduleForm" property="destinationExpanded" value="true">
  <%@ include file="/InfoView/schedule/destinationChoice.jspf" %>
  </logic:equal>

  <logic:equal name="scheduleForm" property="formatExpanded" value="true">
  <fieldset id="format"><legend><bean:message key="schedule.format"/></legend>
    <html:select property="formatType">
      <html:option value="0"><bean:message key="schedule.format.0"/></html:option>
      <html:option value="1"><bean:message key="schedule.format.1"/></html:option>
      <html:option value="9"><bean:message key="schedule.format.9"/></html:option>
      <html:option value="2"><bean:message key="schedule.format.2"/></html:option>
      <html:option value="11"><bean:message key="schedule.format.11"/></html:option>
      <html:option value="3"><bean:message key="schedule.format.3"/></html:option>
      <html:option value="4"><bean:message key="schedule.format.4"/></html:option>
      <html:option value="5"><bean:message key="schedule.format.5"/></html:option>
      <html:option value="6"><bean:message key="schedule.format.6"/></html:option>
      <html:option value="8"><bean:message key="schedule.format.8"/></html:option>
    </html:select>
    <html:checkbox property="useExportOptions"/><input type="hidden" name="useExportOptions" value="false"><bean:message key="schedule.format.reportoptions"/>
    <p><html:radio property="exportAllPages" value="true"/><bean:message key="schedule.format.allpages"/>
      <html:radio property="exportAllPages" value="false"/><bean:message key="schedule.format.pages"/>
      <html:text property="formatStartPage" size="3"/> - <html:text property="formatEndPage" size="3"/></p>
    <p><html:checkbox property="createBookmarks"/><input type="hidden" name="createBookmarks" value="false"><bean:message key="schedule.format.bookmarks"/>
      <bean:message key="schedule.format.charsperinch"/> <html:text property="charsPerInch" size="3"/>
      <bean:message key="schedule.format.linesperpage"/> <html:text property="linesPerPage" size="3"/>
      <bean:message key="schedule.format.separator"/> <html:text property="separator" size="2"/>
      <bean:message key="schedule.format.delimiter"/> <html:text property="delimiter" size="2"/></p>
  </fieldset>
  </logic:equal>

  <logic:equal name="scheduleForm" property="printerExpanded" value="true">
  <%@ include file="/InfoView/schedule/printer.jspf" %>
  </logic:equal>

  <logic:equal name="scheduleForm" property="serverGroupsExpanded" value="true">
  <%@ include file="/InfoView/schedule/servergroups.jspf" %>
  </logic:equal>

  <logic:equal name="scheduleForm" property="eventsExpanded" value="true">
  <%@ include file="/InfoView/schedule/events.jspf" %>
  </logic:equal>

  <p><button type="submit" name="cmd" value="schedule"><bean:message key="schedule.submit"/></button></p>
  <logic:equal name="scheduleForm" property="componentObject" value="true"><p><button type="submit" name="cmd" value="apply"><bean:message key="schedule.apply"/></button></p></logic:equal>
</html:form>
</body>
</html:html>
