<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%-- A query document's viewer or editor in a page of its own: the page at viewUrl. --%>
<html>
<head><title><bean:message key="webi.view.title"/></title></head>
<body>
<iframe id="viewer" src="<bean:write name="viewUrl"/>"></iframe>
<p><a href="<bean:write name="viewUrl"/>"><bean:write name="viewUrl"/></a></p>
</body>
</html>
