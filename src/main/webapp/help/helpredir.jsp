<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<bean:parameter id="guide" name="guide" value="user"/>
<bean:parameter id="lang" name="lang" value=""/>
<bean:parameter id="country" name="country" value=""/>
<html:html>
<head><title><bean:message key="help.title"/></title></head>
<body>
<h1><bean:message key="help.title"/></h1>
<p id="guide"><bean:write name="guide"/> (<bean:write name="lang"/>_<bean:write name="country"/>)</p>
<p><bean:message key="help.message"/></p>
</body>
</html:html>
