<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html:html>
<head><title><bean:message key="chgpwd.title"/></title></head>
<body>
<h1><bean:message key="chgpwd.title"/></h1>
<html:errors/>
<html:form action="/InfoView/chgPwd/newPassword" focus="oldPassword">
  <table>
    <tr><td><bean:message key="chgpwd.old"/></td><td><html:password property="oldPassword" redisplay="false"/></td></tr>
    <tr><td><bean:message key="chgpwd.new"/></td><td><html:password property="newPassword" redisplay="false"/></td></tr>
  </table>
  <logic:present parameter="chgPwd"><bean:parameter id="chgPwd" name="chgPwd"/>
  <input type="hidden" name="chgPwd" value="<bean:write name="chgPwd"/>">
  </logic:present>
  <logic:present parameter="backURL"><bean:parameter id="backURL" name="backURL"/>
  <input type="hidden" name="backURL" value="<bean:write name="backURL"/>">
  </logic:present>
  <logic:present name="CE_Action" scope="request">
  <input type="hidden" name="referer" value="<bean:write name="CE_Action" scope="request"/>">
  <input type="hidden" name="refererFormData" value="<bean:write name="CE_Action_Form" scope="request" ignore="true"/>">
  </logic:present>
  <logic:notPresent name="CE_Action" scope="request">
  <html:hidden property="referer"/>
  <html:hidden property="refererFormData"/>
  </logic:notPresent>
  <html:hidden property="qryStr"/>
  <html:submit><bean:message key="chgpwd.submit"/></html:submit>
</html:form>
</body>
</html:html>
