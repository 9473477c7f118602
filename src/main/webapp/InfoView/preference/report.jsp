<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- the report viewer preferences (a tab's page) --%>
<div id="reportPreferences">
<html:form action="/InfoView/CrystalEnterprise_Report/setPreferences">
  <p><bean:message key="preferences.report.vwr"/> <html:select property="vwr">
    <logic:equal name="vwr_advdhtml" value="true">
    <html:option value="6"><bean:message key="preferences.report.vwr.6"/></html:option>
    </logic:equal>
    <html:option value="1"><bean:message key="preferences.report.vwr.1"/></html:option>
    <html:option value="0"><bean:message key="preferences.report.vwr.0"/></html:option>
    <html:option value="4"><bean:message key="preferences.report.vwr.4"/></html:option>
  </html:select></p>
  <p><bean:message key="preferences.report.dvprint"/> <html:select property="dvprint">
    <html:option value="actx"><bean:message key="preferences.report.dvprint.actx"/></html:option>
    <html:option value="acro"><bean:message key="preferences.report.dvprint.acro"/></html:option>
  </html:select></p>
  <p><bean:message key="preferences.report.unit"/> <html:select property="unit">
    <html:option value="inch"><bean:message key="preferences.report.unit.inch"/></html:option>
    <html:option value="mm"><bean:message key="preferences.report.unit.mm"/></html:option>
  </html:select></p>
  <p><bean:message key="preferences.report.dpi"/> <html:select property="dpi">
    <html:option value="96">96</html:option>
    <html:option value="120">120</html:option>
  </html:select></p>
  <html:submit><bean:message key="preferences.save"/></html:submit>
</html:form>
</div>
