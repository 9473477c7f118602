<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%-- A desktop-client document or instance in its own window (ViewFullClientAction): the viewer at viewUrl. --%>
<html>
<head><title><bean:message key="plugin.name.FullClient"/></title></head>
<body>
<iframe id="viewer" src="<bean:write name="viewUrl"/>" width="100%" height="95%"></iframe>
</body>
</html>
