<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<html:html>
<head><title><bean:message key="signup.title"/></title></head>
<body>
<h1><bean:message key="signup.title"/></h1>
<html:errors/>
<html:form action="/InfoView/signup/signup" focus="fullName">
  <table>
    <tr><td><bean:message key="signup.fullName"/></td><td><html:text property="fullName"/></td></tr>
    <tr><td><bean:message key="signup.userName"/></td><td><html:text property="userName"/></td></tr>
    <tr><td><bean:message key="signup.password"/></td><td><html:password property="password" redisplay="false"/></td></tr>
    <tr><td><bean:message key="signup.cms"/></td><td><html:text property="cms"/></td></tr>
  </table>
  <input type="hidden" name="submitData" value="true">
  <html:submit><bean:message key="signup.submit"/></html:submit>
</html:form>
</body>
</html:html>
