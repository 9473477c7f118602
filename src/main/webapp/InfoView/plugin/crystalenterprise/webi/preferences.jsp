<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The query-document preferences (a tab's page): the settings the user's rights allow, and the default
     universe, chosen from the universes (cmd=unvlist, webiMainContent false), the form's other values
     kept meanwhile in serializedPreferencesForm. --%>
<bean:define id="webiPrefs" name="webiPreferencesForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.webi.WebiPreferencesForm"/>
<div id="webiPreferences">
<logic:equal name="webiMainContent" value="true">
<html:form action="/InfoView/CrystalEnterprise_Webi/setPreferences">
  <p><bean:message key="preferences.webi.viewMode"/> <html:select property="viewMode">
    <html:option value="H"><bean:message key="preferences.webi.viewMode.H"/></html:option>
    <logic:equal name="CE_Session" property="rights.webiInteractiveViewingAllowed" value="true">
    <html:option value="I"><bean:message key="preferences.webi.viewMode.I"/></html:option></logic:equal>
  </html:select></p>
  <p><bean:message key="preferences.webi.reportPanel"/> <html:select property="reportPanel">
    <logic:equal name="CE_Session" property="rights.webiJavaReportPanelAllowed" value="true">
    <html:option value="J"><bean:message key="preferences.webi.reportPanel.J"/></html:option></logic:equal>
    <logic:equal name="CE_Session" property="rights.webiHtmlReportPanelAllowed" value="true">
    <html:option value="H"><bean:message key="preferences.webi.reportPanel.H"/></html:option></logic:equal>
    <logic:equal name="CE_Session" property="rights.webiQueryHTMLPanelAllowed" value="true">
    <html:option value="I"><bean:message key="preferences.webi.reportPanel.I"/></html:option></logic:equal>
  </html:select></p>
  <logic:equal name="CE_Session" property="rights.webiDrillModeAllowed" value="true">
  <fieldset id="drill"><legend><bean:message key="preferences.webi.drill"/></legend>
    <html:radio property="drillSession" value="existing"/><bean:message key="preferences.webi.drill.existing"/>
    <html:radio property="drillSession" value="new"/><bean:message key="preferences.webi.drill.new"/>
    <p><html:checkbox property="drillPrompt"/><bean:message key="preferences.webi.drill.prompt"/>
      <html:checkbox property="drillSync"/><bean:message key="preferences.webi.drill.sync"/>
      <html:checkbox property="hideDrillBar"/><bean:message key="preferences.webi.drill.hideBar"/></p>
  </fieldset>
  </logic:equal>
  <p><html:radio property="saveAsXLSOptimized" value="Y"/><bean:message key="preferences.webi.xls.Y"/>
    <html:radio property="saveAsXLSOptimized" value="N"/><bean:message key="preferences.webi.xls.N"/></p>
  <p><html:radio property="useUCL" value="true"/><bean:message key="preferences.webi.ucl.true"/>
    <html:radio property="useUCL" value="false"/><bean:message key="preferences.webi.ucl.false"/></p>
  <logic:present name="contentLocales">
  <% String[] ids = (String[]) request.getAttribute("contentLocales"), names = (String[]) request.getAttribute("displayLocales"); %>
  <p><bean:message key="preferences.webi.contentLanguage"/> <html:select property="contentLanguage">
    <html:option value=""></html:option>
    <% for (int i = 0; i < ids.length; i++) { %><html:option value="<%= ids[i] %>"><%= names[i] %></html:option><% } %>
  </html:select></p>
  </logic:present>
  <logic:notPresent name="contentLocales"><html:hidden property="contentLanguage"/></logic:notPresent>
  <p><bean:message key="preferences.webi.universe"/> <span id="defaultUniverse"><bean:write name="webiPreferencesForm" property="defaultunvName"/></span>
    <html:link page="<%= \"/InfoView/CrystalEnterprise_Webi/getPreferences.do?cmd=unvlist&defaultunvConnection=\"
        + java.net.URLEncoder.encode(webiPrefs.getDefaultunvConnection(), \"UTF-8\") + \"&defaultunvName=\"
        + java.net.URLEncoder.encode(webiPrefs.getDefaultunvName(), \"UTF-8\") + \"&serializedPreferencesForm=\"
        + java.net.URLEncoder.encode(webiPrefs.getSerialized(), \"UTF-8\") %>"><bean:message key="preferences.webi.universe.choose"/></html:link></p>
  <html:hidden property="defaultunvConnection"/>
  <html:hidden property="defaultunvName"/>
  <html:submit><bean:message key="preferences.save"/></html:submit>
</html:form>
</logic:equal>
<logic:equal name="webiMainContent" value="false">
<table id="universes">
  <tr><th><bean:message key="webi.universes.name"/></th><th><bean:message key="webi.universes.domain"/></th><th></th></tr>
  <tr><td><bean:message key="preferences.default.universe.none" bundle="WebiResources"/></td><td></td>
    <td><html:form action="/InfoView/CrystalEnterprise_Webi/getPreferences">
      <input type="hidden" name="cmd" value="universe">
      <input type="hidden" name="serializedPreferencesForm" value="<%= webiPrefs.getSerialized() %>">
      <input type="hidden" name="defaultunvConnection" value="none">
      <input type="hidden" name="defaultunvName" value="<bean:message key="preferences.default.universe.none" bundle="WebiResources"/>">
      <html:submit><bean:message key="preferences.webi.universe.use"/></html:submit>
    </html:form></td></tr>
  <logic:iterate id="universe" name="unvlist" type="com.dranetor.ePortfolio.plugin.crystalenterprise.webi.UniverseItem">
  <tr><td><bean:write name="universe" property="name"/></td><td><bean:write name="universe" property="domain"/></td>
    <td><html:form action="/InfoView/CrystalEnterprise_Webi/getPreferences">
      <input type="hidden" name="cmd" value="universe">
      <input type="hidden" name="serializedPreferencesForm" value="<%= webiPrefs.getSerialized() %>">
      <input type="hidden" name="defaultunvConnection" value="<bean:write name="universe" property="connection"/>">
      <input type="hidden" name="defaultunvName" value="<bean:write name="universe" property="name"/>">
      <html:submit><bean:message key="preferences.webi.universe.use"/></html:submit>
    </html:form></td></tr>
  </logic:iterate>
</table>
</logic:equal>
</div>
