<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The schedule page of a query document or an instance (WebiScheduleAction): its sections, each opened
     or closed by its button (nextTab), the open ones with their fields; the prompts are answered on the
     viewer's prompt page (viewerID, the document opened as sentry), which sends them back (cmd=updateprompt);
     "schedule" makes the instance. The buttons come before the empty nextTab, so that a pressed one is
     the value posted first. --%>
<% String formName = "webiScheduleForm"; %>
<bean:define id="scheduleForm" name="webiScheduleForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.webi.WebiScheduleForm"/>
<html:html>
<head><title><bean:message key="schedule.title"/></title></head>
<body>
<h1><bean:message key="schedule.title"/>: <bean:write name="webiScheduleForm" property="title"/></h1>
<html:form action="/InfoView/CrystalEnterprise_Webi/submitSchedule">
  <p><bean:message key="schedule.instancetitle"/> <html:text property="instanceTitle"/></p>
  <logic:equal name="webiScheduleForm" property="instance" value="true">
  <p><html:radio property="rescheduleOrReplace" value="reschedule"/><bean:message key="schedule.reschedule"/>
    <logic:equal name="webiScheduleForm" property="replaceAllowed" value="true">
    <html:radio property="rescheduleOrReplace" value="replace"/><bean:message key="schedule.replace"/></logic:equal></p>
  </logic:equal>
  <p id="tabs">
    <button type="submit" name="nextTab" value="runtime"><bean:message key="schedule.runtime"/></button>
    <logic:equal name="webiScheduleForm" property="isPromptsNeeded" value="true"><button type="submit" name="nextTab" value="prompts"><bean:message key="webi.schedule.prompts"/></button></logic:equal>
    <button type="submit" name="nextTab" value="format"><bean:message key="schedule.format"/></button>
    <button type="submit" name="nextTab" value="precaching"><bean:message key="webi.schedule.precaching"/></button>
    <logic:equal name="destination" value="true"><button type="submit" name="nextTab" value="destination"><bean:message key="schedule.destination"/></button></logic:equal>
    <button type="submit" name="nextTab" value="servergroups"><bean:message key="schedule.servergroups"/></button>
    <button type="submit" name="nextTab" value="events"><bean:message key="schedule.events"/></button>
  </p>
  <input type="hidden" name="nextTab" value="">

  <logic:equal name="webiScheduleForm" property="runtimeExpanded" value="true">
  <%@ include file="/InfoView/schedule/runtime.jspf" %>
  </logic:equal>

  <logic:equal name="webiScheduleForm" property="promptsExpanded" value="true">
  <fieldset id="prompts"><legend><bean:message key="webi.schedule.prompts"/></legend>
    <a href="<%= request.getContextPath() %>/viewers/cdz_adv/viewPrompt.jsp?sEntry=<bean:write name="webiScheduleForm" property="sentry"/>&amp;entSession=CE_ENTERPRISESESSION&amp;iViewerID=<bean:write name="viewerID"/>&amp;action=schedule&amp;submitUrl=/InfoView/CrystalEnterprise_Webi/submitSchedule.do"><bean:message key="webi.schedule.prompts.enter"/></a>
  </fieldset>
  </logic:equal>

  <logic:equal name="webiScheduleForm" property="formatExpanded" value="true">
  <fieldset id="format"><legend><bean:message key="schedule.format"/></legend>
    <html:select property="format">
      <logic:equal name="webiScheduleForm" property="showWebiFormat" value="true"><html:option value="0"><bean:message key="webi.schedule.format.0"/></html:option></logic:equal>
      <html:option value="1"><bean:message key="webi.schedule.format.1"/></html:option>
      <html:option value="2"><bean:message key="webi.schedule.format.2"/></html:option>
    </html:select>
  </fieldset>
  </logic:equal>

  <logic:equal name="webiScheduleForm" property="precachingExpanded" value="true">
  <fieldset id="precaching"><legend><bean:message key="webi.schedule.precaching"/></legend>
    <p><html:checkbox property="isPreCacheHtml"/><input type="hidden" name="isPreCacheHtml" value="false">HTML
      <html:checkbox property="isPreCachePdf"/><input type="hidden" name="isPreCachePdf" value="false">PDF
      <html:checkbox property="isPreCacheXls"/><input type="hidden" name="isPreCacheXls" value="false">Excel</p>
    <p><bean:message key="webi.schedule.locales"/> <html:text property="selectedLocaleIds"/></p>
    <ul id="locales"><logic:iterate id="localeId" name="webiScheduleForm" property="availableLocIds" indexId="i">
      <li><bean:write name="localeId"/> <%= scheduleForm.getAvailableLocNames().get(i.intValue()) %></li>
    </logic:iterate></ul>
  </fieldset>
  </logic:equal>

  <logic:equal name="webiScheduleForm" property="destinationExpanded" value="true">
  <p><bean:message key="schedule.destination"/>
    <html:select property="nextDestinationName">
      <html:option value=""><bean:message key="schedule.destination.web"/></html:option>
      <html:option value="Managed"><bean:message key="schedule.destination.managed"/></html:option>
      <html:option value="Ftp"><bean:message key="schedule.destination.ftp"/></html:option>
      <html:option value="Smtp"><bean:message key="schedule.destination.smtp"/></html:option>
      <logic:equal name="webiScheduleForm" property="showUnmanagedDestinations" value="true">
      <html:option value="DiskUnmanaged"><bean:message key="schedule.destination.disk"/></html:option></logic:equal>
    </html:select> <html:submit><bean:message key="schedule.show"/></html:submit>
    <html:checkbox property="cleanup"/><input type="hidden" name="cleanup" value="false"><bean:message key="schedule.destination.cleanup"/></p>
  <%@ include file="/InfoView/schedule/destination.jspf" %>
  </logic:equal>

  <logic:equal name="webiScheduleForm" property="serverGroupsExpanded" value="true">
  <%@ include file="/InfoView/schedule/servergroups.jspf" %>
  </logic:equal>

  <logic:equal name="webiScheduleForm" property="eventsExpanded" value="true">
  <%@ include file="/InfoView/schedule/events.jspf" %>
  </logic:equal>

  <p><button type="submit" name="cmd" value="schedule"><bean:message key="schedule.submit"/></button>
    <button type="submit" name="cmd" value="cancel"><bean:message key="organize.cancel"/></button></p>
</html:form>
</body>
</html:html>
