<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<html:html>
<head><title><bean:message key="logoff.title"/></title></head>
<body>
<h1><bean:message key="logoff.title"/></h1>
<p id="logoff"><bean:message key="logoff.message"/></p>
<p><html:link page="/InfoView/logon/redirect.do"><bean:message key="logoff.logon"/></html:link></p>
</body>
</html:html>
