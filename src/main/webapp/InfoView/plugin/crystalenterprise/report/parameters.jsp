<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The parameters of the report being scheduled (ReportScheduleParamAction): the prompt for one
     parameter or cascade group (sPromptingHtml, posted to postbackUrl in the form crparam), or the list
     (paramlist) with a link to each one's prompt; for a component of an object package, the values of the
     checked parameters can be copied to the package's other reports (cmd=setcomponent). --%>
<html:html>
<head><title><bean:message key="schedule.parameters"/></title></head>
<body>
<h1><bean:message key="schedule.parameters"/>: <bean:write name="scheduleForm" property="title"/></h1>
<logic:present name="sPromptingHtml">
<form name="crparam" id="crparam" method="post" action="<bean:write name="postbackUrl"/>">
<bean:write name="sPromptingHtml" filter="false"/>
<input type="submit" value="<bean:message key="schedule.parameters.set"/>">
</form>
</logic:present>
<logic:present name="paramlist">
<form method="post" action="scheduleParam.do?cmd=setcomponent">
<table id="paramlist">
<logic:iterate id="param" name="paramlist">
  <tr><td><logic:equal name="scheduleForm" property="componentObject" value="true">
      <input type="checkbox" name="propagateChk" value="<bean:write name="param" property="index"/>"></logic:equal></td>
    <td><a href="scheduleParam.do?action=prompt&amp;paramid=<bean:write name="param" property="index"/>&amp;groupid=<bean:write name="param" property="groupID"/>"><bean:write name="param" property="paramName"/></a></td>
    <td class="values"><bean:write name="param" property="displayValues"/></td></tr>
</logic:iterate>
</table>
<logic:equal name="scheduleForm" property="componentObject" value="true">
  <p><html:checkbox name="scheduleForm" property="showPropagationStatus"/><input type="hidden" name="showPropagationStatus" value="false">
    <bean:message key="schedule.parameters.status"/>
    <input type="submit" value="<bean:message key="schedule.parameters.propagate"/>"></p>
</logic:equal>
</form>
</logic:present>
<p><a href="schedule.do?nextTab="><bean:message key="schedule.back"/></a></p>
</body>
</html:html>
