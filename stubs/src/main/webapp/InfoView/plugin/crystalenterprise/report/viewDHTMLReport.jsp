<%-- Stand-in (stubs/) for the page of the DHTML report viewer: it shows the report or instance it was asked to open (objId) and how (ceVwr, init, ...). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.webapp.util.html.Encoder" %>
<html>
<head><title>Report viewer</title></head>
<body>
<h1 id="report"><%= Encoder.encodeHTML("DHTML viewer " + request.getParameter("ceVwr") + ": " + request.getParameter("objId")) %></h1>
<%@ include file="/WEB-INF/parameters.jspf" %>
</body>
</html>
