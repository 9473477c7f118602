<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- What copying the checked parameter values to the object package's other reports did
     (ReportScheduleParamAction, cmd=setcomponent): the counts and, per parameter, copied or why not. --%>
<html>
<head><title><bean:message key="schedule.parameters.status"/></title></head>
<body>
<h1><bean:message key="schedule.parameters.status"/></h1>
<bean:define id="scheduleForm" name="scheduleForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportScheduleForm"/>
<p id="counts"><bean:message key="schedule.parameters.counts" arg0="<%= String.valueOf(scheduleForm.getPropagationSelectedParams()) %>"
  arg1="<%= String.valueOf(scheduleForm.getPropagationSearchedReports()) %>" arg2="<%= String.valueOf(scheduleForm.getPropagationMatchedParams()) %>"
  arg3="<%= String.valueOf(scheduleForm.getPropagationMismatcheddParams()) %>"/></p>
<table id="details">
<logic:iterate id="detail" name="scheduleForm" property="propagationDetails">
  <tr><td><bean:write name="detail" property="report"/></td><td><bean:write name="detail" property="param"/></td>
    <td><logic:equal name="detail" property="copied" value="true"><bean:message key="schedule.parameters.copied"/></logic:equal>
      <bean:write name="detail" property="mismatch"/></td></tr>
</logic:iterate>
</table>
<p><a href="scheduleParam.do"><bean:message key="schedule.back"/></a></p>
</body>
</html>
