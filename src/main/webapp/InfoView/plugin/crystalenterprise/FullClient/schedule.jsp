<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient.FullClientUtility,
        com.dranetor.sdk.occa.infostore.IInfoObject, com.dranetor.webapp.util.html.Encoder" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The schedule page of a desktop-client document or instance (FullClientScheduleAction): the sections, each
     opened or closed by its button (nextTab), the open ones with their fields; the prompts are answered in the
     document viewer's prompts page, which comes back with cmd=updateprompt; "schedule" makes the instance. --%>
<% String formName = "FullClientScheduleForm"; %>
<bean:define id="scheduleForm" name="FullClientScheduleForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient.FullClientScheduleForm"/>
<html:html>
<head><title><bean:message key="schedule.title"/></title></head>
<body>
<h1><bean:message key="schedule.title"/>: <bean:write name="scheduleForm" property="title"/></h1>
<html:form action="/InfoView/CrystalEnterprise_FullClient/submitSchedule">
  <p><bean:message key="schedule.instancetitle"/> <html:text property="instanceTitle"/></p>
  <logic:equal name="scheduleForm" property="instance" value="true">
  <p><html:radio property="rescheduleOrReplace" value="reschedule"/><bean:message key="schedule.reschedule"/>
    <logic:equal name="scheduleForm" property="replaceAllowed" value="true">
    <html:radio property="rescheduleOrReplace" value="replace"/><bean:message key="schedule.replace"/></logic:equal></p>
  </logic:equal>
  <p id="tabs">
    <button type="submit" name="nextTab" value="runtime"><bean:message key="schedule.runtime"/></button>
    <logic:equal name="scheduleForm" property="isPromptsNeeded" value="true"><button type="submit" name="nextTab" value="prompts"><bean:message bundle="FullClientResources" key="schedule.prompts"/></button></logic:equal>
    <button type="submit" name="nextTab" value="precaching"><bean:message bundle="FullClientResources" key="schedule.precaching"/></button>
    <logic:equal name="destination" value="true"><button type="submit" name="nextTab" value="destination"><bean:message key="schedule.destination"/></button></logic:equal>
    <button type="submit" name="nextTab" value="format"><bean:message key="schedule.format"/></button>
    <button type="submit" name="nextTab" value="printer"><bean:message key="schedule.printer"/></button>
    <button type="submit" name="nextTab" value="servergroups"><bean:message key="schedule.servergroups"/></button>
    <button type="submit" name="nextTab" value="events"><bean:message key="schedule.events"/></button>
  </p>
  <input type="hidden" name="nextTab" value="">

  <logic:equal name="scheduleForm" property="runtimeExpanded" value="true">
  <%@ include file="/InfoView/schedule/runtime.jspf" %>
  </logic:equal>

  <logic:equal name="scheduleForm" property="promptsExpanded" value="true">
  <fieldset id="prompts"><legend><bean:message bundle="FullClientResources" key="schedule.prompts"/></legend>
    <p id="promptValues"><%= Encoder.encodeHTML(FullClientUtility.GetParametersStr((IInfoObject) scheduleForm.getObj().get(0), request.getLocale())) %></p>
    <a id="answerPrompts" href="<%= request.getContextPath() %>/viewers/cdz_adv/viewPrompt.jsp?sEntry=<%= Encoder.encodeURL(scheduleForm.getSentry())
        %>&amp;entSession=CE_ENTERPRISESESSION&amp;iViewerID=<bean:write name="viewerID"/>&amp;action=schedule&amp;submitUrl=<%=
        Encoder.encodeURL("/InfoView/CrystalEnterprise_FullClient/submitSchedule.do") %>"><bean:message bundle="FullClientResources" key="schedule.prompts.set"/></a>
  </fieldset>
  </logic:equal>

  <logic:equal name="scheduleForm" property="precachingExpanded" value="true">
  <fieldset id="precaching"><legend><bean:message bundle="FullClientResources" key="schedule.precaching"/></legend>
    <html:checkbox property="isPreCacheXls"/><input type="hidden" name="isPreCacheXls" value="false"><bean:message bundle="FullClientResources" key="schedule.precaching.xls"/>
    <html:checkbox property="isPreCacheHtml"/><input type="hidden" name="isPreCacheHtml" value="false"><bean:message bundle="FullClientResources" key="schedule.precaching.html"/>
    <html:checkbox property="isPreCachePdf"/><input type="hidden" name="isPreCachePdf" value="false"><bean:message bundle="FullClientResources" key="schedule.precaching.pdf"/>
  </fieldset>
  </logic:equal>

  <logic:equal name="scheduleForm" property="destinationExpanded" value="true">
  <%@ include file="/InfoView/schedule/destinationChoice.jspf" %>
  </logic:equal>

  <logic:equal name="scheduleForm" property="formatExpanded" value="true">
  <fieldset id="format"><legend><bean:message key="schedule.format"/></legend>
    <html:select property="format">
      <html:option value="0"><bean:message bundle="FullClientResources" key="schedule.format.0"/></html:option>
      <html:option value="5"><bean:message bundle="FullClientResources" key="schedule.format.5"/></html:option>
    </html:select>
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

  <p><button type="submit" name="cmd" value="schedule"><bean:message key="schedule.submit"/></button>
    <button type="submit" name="cmd" value="cancel"><bean:message bundle="FullClientResources" key="schedule.cancel"/></button></p>
</html:form>
</body>
</html:html>
