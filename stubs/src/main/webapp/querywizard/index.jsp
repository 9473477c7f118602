<%-- Stand-in (stubs/) for the query wizard, which starts a new document on a universe (unvid) or edits a
     document (doctoken or docid): it shows what it was asked to open. --%>
<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Query wizard</title></head>
<body>
<%@ include file="/WEB-INF/parameters.jspf" %>
</body>
</html>
