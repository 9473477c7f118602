<%-- Stand-in (stubs/) for the document viewer's open-document page: it shows what it was asked to open. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.webapp.util.html.Encoder" %>
<html>
<head><title>Open document</title></head>
<body>
<h1 id="document"><%= Encoder.encodeHTML(request.getParameter("sKind") + " " + request.getParameter("iDocID")) %></h1>
<%@ include file="/WEB-INF/parameters.jspf" %>
</body>
</html>
