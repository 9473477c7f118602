<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%-- the home page, shown where no dashboard page is the initial view --%>
<html:html>
<head><title><bean:message key="home.title"/></title></head>
<body>
<h1 id="home"><bean:message key="home.title"/></h1>
<p><html:link page="/InfoView/main/main.do"><bean:message key="home.main"/></html:link></p>
</body>
</html:html>
