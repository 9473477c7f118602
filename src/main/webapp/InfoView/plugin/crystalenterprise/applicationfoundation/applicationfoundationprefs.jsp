<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- the dashboard application's preferences (a tab's page), with the server login it keeps --%>
<div id="afPreferences">
<logic:present name="AF_LoginInfoError" scope="session">
<p id="afLoginError"><bean:write name="AF_LoginInfoError" scope="session"/></p>
</logic:present>
<html:form action="/InfoView/CrystalEnterprise_AF/setPreferences">
  <p><bean:message key="preferences.af.browsing"/> <html:select property="AF_DefaultBrowsing">
    <html:option value="folder"><bean:message key="preferences.defaultnav.folder"/></html:option>
    <html:option value="category"><bean:message key="preferences.defaultnav.cat"/></html:option>
  </html:select></p>
  <p><bean:message key="preferences.af.style"/> <input type="text" name="DefaultStyle"></p>
  <p><bean:message key="preferences.af.view"/> <html:select property="AF_InitViewMode">
    <html:option value="normal"><bean:message key="preferences.af.view.normal"/></html:option>
    <html:option value="maximized"><bean:message key="preferences.af.view.maximized"/></html:option>
  </html:select></p>
  <p><bean:message key="preferences.af.grid"/> <html:select property="AF_GridSize">
    <html:option value="none"><bean:message key="preferences.af.grid.none"/></html:option>
    <html:option value="10">10</html:option>
    <html:option value="20">20</html:option>
  </html:select>
    <html:checkbox property="AF_SnapToGrid" value="true"/> <bean:message key="preferences.af.snap"/></p>
  <p><html:checkbox property="AF_Enable508" value="true"/> <bean:message key="preferences.af.508"/>
    <html:checkbox property="AF_EnableFlash" value="true"/> <bean:message key="preferences.af.flash"/></p>
  <p><bean:message key="preferences.af.scrollbar"/> <html:select property="AF_DashboardScrollBar">
    <html:option value="true"><bean:message key="preferences.yes"/></html:option>
    <html:option value="false"><bean:message key="preferences.no"/></html:option>
  </html:select></p>
  <p><html:checkbox property="AF_LoginInfoChange" value="true"/> <bean:message key="preferences.af.login"/>
    <html:text property="AF_LoginName"/> <html:password property="AF_LoginPassword" redisplay="false"/></p>
  <html:submit><bean:message key="preferences.save"/></html:submit>
</html:form>
</div>
