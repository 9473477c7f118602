<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<html:html>
<head><title><bean:message key="noaccess.title"/></title></head>
<body>
<h1><bean:message key="noaccess.title"/></h1>
<p id="noaccess"><bean:message key="noaccess.message"/></p>
<p><html:link page="/InfoView/logon.do"><bean:message key="noaccess.logon"/></html:link></p>
</body>
</html:html>
