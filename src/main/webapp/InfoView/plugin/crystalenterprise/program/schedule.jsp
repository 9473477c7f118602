<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The schedule page of a program, an instance or a package's component (ProgramScheduleAction): the sections
     the request offers, each opened or closed by its button (nextTab), the arguments among them; "schedule" makes
     the instance, "apply" gives a component its settings and goes back to the package. --%>
<% String formName = "programScheduleForm"; %>
<bean:define id="scheduleForm" name="programScheduleForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.program.ProgramScheduleForm"/>
<html:html>
<head><title><bean:message key="schedule.title"/></title></head>
<body>
<h1><bean:message key="schedule.title"/>: <bean:write name="programScheduleForm" property="title"/></h1>
<html:form action="/InfoView/CrystalEnterprise_Program/submitSchedule">
  <logic:notEqual name="programScheduleForm" property="componentObject" value="true">
  <p><bean:message key="schedule.instancetitle"/> <html:text property="instanceTitle"/></p>
  </logic:notEqual>
  <logic:equal name="programScheduleForm" property="instance" value="true">
  <p><html:radio property="rescheduleOrReplace" value="reschedule"/><bean:message key="schedule.reschedule"/>
    <logic:equal name="programScheduleForm" property="replaceAllowed" value="true">
    <html:radio property="rescheduleOrReplace" value="replace"/><bean:message key="schedule.replace"/></logic:equal></p>
  </logic:equal>
  <p id="tabs">
    <button type="submit" name="nextTab" value="runtime"><bean:message key="schedule.runtime"/></button>
    <button type="submit" name="nextTab" value="parameters"><bean:message key="schedule.parameters"/></button>
    <logic:equal name="destination" value="true"><button type="submit" name="nextTab" value="destination"><bean:message key="schedule.destination"/></button></logic:equal>
    <button type="submit" name="nextTab" value="servergroups"><bean:message key="schedule.servergroups"/></button>
    <button type="submit" name="nextTab" value="events"><bean:message key="schedule.events"/></button>
  </p>
  <input type="hidden" name="nextTab" value="">

  <logic:equal name="programScheduleForm" property="runtimeExpanded" value="true">
  <%@ include file="/InfoView/schedule/runtime.jspf" %>
  </logic:equal>

  <logic:equal name="programScheduleForm" property="parametersExpanded" value="true">
  <fieldset id="parameters"><legend><bean:message key="schedule.parameters"/></legend>
    <p><bean:message key="program.args"/> <html:text property="args" size="60"/></p>
  </fieldset>
  </logic:equal>

  <logic:equal name="programScheduleForm" property="destinationExpanded" value="true">
  <%@ include file="/InfoView/schedule/destinationChoice.jspf" %>
  </logic:equal>

  <logic:equal name="programScheduleForm" property="serverGroupsExpanded" value="true">
  <%@ include file="/InfoView/schedule/servergroups.jspf" %>
  </logic:equal>

  <logic:equal name="programScheduleForm" property="eventsExpanded" value="true">
  <%@ include file="/InfoView/schedule/events.jspf" %>
  </logic:equal>

  <logic:equal name="programScheduleForm" property="componentObject" value="true">
  <p><button type="submit" name="cmd" value="apply"><bean:message key="schedule.apply"/></button></p>
  </logic:equal>
  <logic:notEqual name="programScheduleForm" property="componentObject" value="true">
  <p><button type="submit" name="cmd" value="schedule"><bean:message key="schedule.submit"/></button></p>
  </logic:notEqual>
</html:form>
</body>
</html:html>
