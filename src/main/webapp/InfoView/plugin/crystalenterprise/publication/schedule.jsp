<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The schedule page of a publication or an instance (PublicationScheduleAction): the sections, each opened
     or closed by its button (nextTab); the destinations, several at once: the one chosen is shown (Show),
     added (adddest) or removed (removedest); "schedule" makes the instance. The buttons come before the
     empty nextTab, so that a pressed one is the value posted first. --%>
<% String formName = "publicationScheduleForm"; %>
<bean:define id="scheduleForm" name="publicationScheduleForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationScheduleForm"/>
<html:html>
<head><title><bean:message key="schedule.title"/></title></head>
<body>
<h1><bean:message key="schedule.title"/>: <bean:write name="scheduleForm" property="title"/></h1>
<logic:equal name="scheduleForm" property="hasRecipients" value="false"><p id="norecipients"><bean:message bundle="publication" key="schedule.recipients.none"/></p></logic:equal>
<html:form action="/InfoView/CrystalEnterprise_Publication/submitSchedule">
  <p><bean:message key="schedule.instancetitle"/> <html:text property="instanceTitle"/></p>
  <logic:equal name="scheduleForm" property="instance" value="true">
  <p><html:radio property="rescheduleOrReplace" value="reschedule"/><bean:message key="schedule.reschedule"/>
    <logic:equal name="scheduleForm" property="replaceAllowed" value="true">
    <html:radio property="rescheduleOrReplace" value="replace"/><bean:message key="schedule.replace"/></logic:equal></p>
  </logic:equal>
  <p id="tabs">
    <button type="submit" name="nextTab" value="runtime"><bean:message key="schedule.runtime"/></button>
    <logic:equal name="destination" value="true"><button type="submit" name="nextTab" value="destination"><bean:message key="schedule.destination"/></button></logic:equal>
    <button type="submit" name="nextTab" value="format"><bean:message key="schedule.format"/></button>
    <button type="submit" name="nextTab" value="servergroups"><bean:message key="schedule.servergroups"/></button>
    <button type="submit" name="nextTab" value="events"><bean:message key="schedule.events"/></button>
  </p>
  <input type="hidden" name="nextTab" value="">

  <logic:equal name="scheduleForm" property="runtimeExpanded" value="true">
  <%@ include file="/InfoView/schedule/runtime.jspf" %>
  </logic:equal>

  <logic:equal name="scheduleForm" property="destinationExpanded" value="true">
  <%@ include file="destinations.jspf" %>
  </logic:equal>

  <logic:equal name="scheduleForm" property="formatExpanded" value="true">
  <fieldset id="format"><legend><bean:message key="schedule.format"/></legend>
    <html:select property="format">
      <html:option value="0"><bean:message bundle="publication" key="schedule.format.fullclient"/></html:option>
      <html:option value="1"><bean:message bundle="publication" key="schedule.format.pdf"/></html:option>
      <html:option value="2"><bean:message bundle="publication" key="schedule.format.html"/></html:option>
      <html:option value="3"><bean:message bundle="publication" key="schedule.format.excel"/></html:option>
    </html:select>
  </fieldset>
  </logic:equal>

  <logic:equal name="scheduleForm" property="serverGroupsExpanded" value="true">
  <%@ include file="/InfoView/schedule/servergroups.jspf" %>
  </logic:equal>

  <logic:equal name="scheduleForm" property="eventsExpanded" value="true">
  <%@ include file="/InfoView/schedule/events.jspf" %>
  </logic:equal>

  <p><button type="submit" name="cmd" value="schedule"><bean:message key="schedule.submit"/></button></p>
</html:form>
</body>
</html:html>
