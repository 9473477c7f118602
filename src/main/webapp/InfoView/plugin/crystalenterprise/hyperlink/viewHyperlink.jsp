<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<html>
<head>
<meta http-equiv="refresh" content="0; url=<bean:write name="hyperlinkValue" scope="request"/>">
<title><bean:message key="hyperlink.view.title"/></title>
</head>
<body>
<a id="hyperlink" href="<bean:write name="hyperlinkValue" scope="request"/>"><bean:write name="hyperlinkValue" scope="request"/></a>
</body>
</html>
