<%-- Stand-in (stubs/) for the report viewer server at /viewrpt.cwr (web.xml), which serves the ActiveX and Java viewers: it shows the report or instance it was asked to open (id) and how (init, language, ...). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.webapp.util.html.Encoder" %>
<html>
<head><title>Report viewer</title></head>
<body>
<h1 id="report"><%= Encoder.encodeHTML(request.getParameter("init") + ": " + request.getParameter("id")) %></h1>
<%@ include file="/WEB-INF/parameters.jspf" %>
</body>
</html>
