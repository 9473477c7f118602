<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The schedule page of an object package (ObjectPackageScheduleAction): its sections, each opened or closed by its
     button (nextTab); the components (request attribute scheduleList), one of which is edited on its own plugin's
     schedule page (cmd=modcomponent, compId); "schedule" schedules the package with its components. The open
     destination section is posted as tab=destination, which the submit saves. --%>
<% String formName = "objectPackageScheduleForm"; %>
<bean:define id="scheduleForm" name="objectPackageScheduleForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage.ObjectPackageScheduleForm"/>
<html:html>
<head><title><bean:message key="schedule.title"/></title></head>
<body>
<h1><bean:message key="schedule.title"/>: <bean:write name="objectPackageScheduleForm" property="title"/></h1>
<html:form action="/InfoView/CrystalEnterprise_ObjectPackage/submitSchedule">
  <p><bean:message key="schedule.instancetitle"/> <html:text property="instanceTitle"/></p>
  <p id="tabs">
    <button type="submit" name="nextTab" value="runtime"><bean:message key="schedule.runtime"/></button>
    <button type="submit" name="nextTab" value="components"><bean:message key="package.components"/></button>
    <logic:equal name="destination" value="true"><button type="submit" name="nextTab" value="destination"><bean:message key="schedule.destination"/></button></logic:equal>
    <button type="submit" name="nextTab" value="servergroups"><bean:message key="schedule.servergroups"/></button>
    <button type="submit" name="nextTab" value="events"><bean:message key="schedule.events"/></button>
  </p>
  <input type="hidden" name="nextTab" value="">

  <logic:equal name="objectPackageScheduleForm" property="runtimeExpanded" value="true">
  <%@ include file="/InfoView/schedule/runtime.jspf" %>
  </logic:equal>

  <logic:equal name="objectPackageScheduleForm" property="componentsExpanded" value="true">
  <fieldset id="components"><legend><bean:message key="package.components"/></legend>
    <ul><logic:iterate id="record" name="scheduleList" type="com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage.ObjectPackageUtility.ObjectPackageRecord">
      <li><logic:equal name="record" property="viewable" value="true"><html:radio property="compId" value="${record.id}"/></logic:equal>
        <bean:write name="record" property="title"/></li>
    </logic:iterate></ul>
    <p><button type="submit" name="cmd" value="modcomponent"><bean:message key="package.components.edit"/></button></p>
    <%@ include file="../program/pages.jspf" %>
  </fieldset>
  </logic:equal>

  <logic:equal name="objectPackageScheduleForm" property="destinationExpanded" value="true">
  <input type="hidden" name="tab" value="destination">
  <%@ include file="/InfoView/schedule/destinationChoice.jspf" %>
  </logic:equal>
  <logic:notEqual name="objectPackageScheduleForm" property="destinationExpanded" value="true"><input type="hidden" name="tab" value=""></logic:notEqual>

  <logic:equal name="objectPackageScheduleForm" property="serverGroupsExpanded" value="true">
  <%@ include file="/InfoView/schedule/servergroups.jspf" %>
  </logic:equal>

  <logic:equal name="objectPackageScheduleForm" property="eventsExpanded" value="true">
  <%@ include file="/InfoView/schedule/events.jspf" %>
  </logic:equal>

  <p><button type="submit" name="cmd" value="schedule"><bean:message key="schedule.submit"/></button></p>
</html:form>
</body>
</html:html>
