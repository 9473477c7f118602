<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%-- the desktop-client document preferences (a tab's page) --%>
<div id="fullClientPreferences">
<html:form action="/InfoView/CrystalEnterprise_FullClient/setPreferences">
  <p><bean:message key="preferences.fullclient.viewMode"/> <html:select property="viewMode">
    <html:option value="H"><bean:message key="preferences.fullclient.viewMode.H"/></html:option>
    <html:option value="P"><bean:message key="preferences.fullclient.viewMode.P"/></html:option>
    <html:option value="B"><bean:message key="preferences.fullclient.viewMode.B"/></html:option>
  </html:select></p>
  <html:submit><bean:message key="preferences.save"/></html:submit>
</html:form>
</div>
