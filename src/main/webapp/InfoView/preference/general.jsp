<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.client.logic.util.conversion.TimeZoneConversion" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- the general preferences (a tab's page); the choose buttons send the form to the pickers --%>
<div id="general">
<logic:present name="refreshHPToolbar" scope="request">
<p id="refreshHPToolbar"><html:link forward="main" target="_top"><bean:message key="preferences.refresh"/></html:link></p>
</logic:present>
<html:form action="/InfoView/preference/set">
  <h2><bean:message key="preferences.start"/></h2>
  <p><html:radio property="view" value="0"/> <bean:message key="preferences.start.home"/><br>
    <html:radio property="view" value="-1"/> <bean:message key="preferences.start.favorites"/><br>
    <html:radio property="view" value="-3"/> <bean:message key="preferences.start.inbox"/><br>
    <html:radio property="view" value="-4"/> <bean:message key="preferences.start.folder"/>
      <span id="folderName"><bean:write name="preferencesForm" property="folderName"/></span>
      <button type="submit" formaction="<html:rewrite page="/InfoView/preference/chooseStartFolder.do"/>"><bean:message key="preferences.choose"/></button><br>
    <html:radio property="view" value="-5"/> <bean:message key="preferences.start.category"/>
      <span id="categoryName"><bean:write name="preferencesForm" property="categoryName"/></span>
      <button type="submit" formaction="<html:rewrite page="/InfoView/preference/chooseStartCategory.do"/>"><bean:message key="preferences.choose"/></button><br>
    <logic:equal name="myInfoViewAllowed" value="true">
    <html:radio property="view" value="-2"/> <bean:message key="preferences.start.myinfoview"/><br>
    </logic:equal>
  </p>
  <p><bean:message key="preferences.mydashboard"/> <span id="dashboardName"><bean:write name="preferencesForm" property="dashboardName"/></span>
    <button type="submit" formaction="<html:rewrite page="/InfoView/preference/chooseMyDashboard.do"/>"><bean:message key="preferences.choose"/></button></p>
  <logic:equal name="dashboardManager" value="true">
  <p><bean:message key="preferences.ndb"/> <html:select property="ndb">
    <html:option value="infoview"><bean:message key="preferences.ndb.infoview"/></html:option>
    <html:option value="af"><bean:message key="preferences.ndb.af"/></html:option>
  </html:select></p>
  </logic:equal>
  <html:hidden property="folderId"/><html:hidden property="folderName"/>
  <html:hidden property="categoryId"/><html:hidden property="categoryName"/>
  <html:hidden property="mdb"/><html:hidden property="myDashboardId"/><html:hidden property="dashboardName"/>
  <html:hidden property="corpName"/><html:hidden property="personalName"/>
  <logic:notEqual name="dashboardManager" value="true"><html:hidden property="ndb"/></logic:notEqual>
  <p><bean:message key="preferences.defaultnav"/> <html:select property="defaultnav">
    <html:option value="folder"><bean:message key="preferences.defaultnav.folder"/></html:option>
    <html:option value="cat"><bean:message key="preferences.defaultnav.cat"/></html:option>
  </html:select></p>

  <h2><bean:message key="preferences.listing"/></h2>
  <p><bean:message key="preferences.rpp"/> <html:text property="rppa" size="4"/></p>
  <p><html:checkbox property="dv0"/> <bean:message key="preferences.dv0"/>
    <html:checkbox property="dv1"/> <bean:message key="preferences.dv1"/>
    <html:checkbox property="dv2"/> <bean:message key="preferences.dv2"/>
    <html:checkbox property="dv4"/> <bean:message key="preferences.dv4"/>
    <html:checkbox property="dv5"/> <bean:message key="preferences.dv5"/></p>
  <p><bean:message key="preferences.vwm"/> <html:select property="vwm">
    <html:option value="0"><bean:message key="preferences.vwm.0"/></html:option>
    <html:option value="1"><bean:message key="preferences.vwm.1"/></html:option>
    <html:option value="2"><bean:message key="preferences.vwm.2"/></html:option>
  </html:select></p>

  <h2><bean:message key="preferences.regional"/></h2>
  <p><bean:message key="preferences.locale"/> <html:select property="locale">
    <html:option value="userDefaultLocale"><bean:message key="preferences.locale.default"/></html:option>
    <html:options name="localeIds"/>
  </html:select></p>
  <p><bean:message key="preferences.zone"/> <html:select property="zone">
    <logic:iterate id="zoneName" collection="<%= TimeZoneConversion.ZONES %>" indexId="zoneId">
    <html:option value="<%= String.valueOf(zoneId) %>"><bean:write name="zoneName"/></html:option>
    </logic:iterate>
  </html:select></p>
  <p><bean:message key="preferences.sessionend"/> <html:select property="clientSessionEndMode">
    <html:option value="AskUser"><bean:message key="preferences.sessionend.ask"/></html:option>
    <html:option value="AlwaysTry"><bean:message key="preferences.sessionend.always"/></html:option>
    <html:option value="Never"><bean:message key="preferences.sessionend.never"/></html:option>
  </html:select></p>
  <html:submit><bean:message key="preferences.save"/></html:submit>
</html:form>
</div>
