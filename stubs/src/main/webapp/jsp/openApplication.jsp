<%-- Stand-in (stubs/) for the applications outside this code that the plugins' create, modify and view
     actions open (the report designer, the analysis, analytics, dashboard and encyclopedia
     applications): it shows the action it was asked for and what it was asked to open. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.webapp.util.html.Encoder" %>
<html>
<head><title>Application</title></head>
<body>
<h1 id="application"><%= Encoder.encodeHTML((String) request.getAttribute("javax.servlet.forward.servlet_path")) %></h1>
<%@ include file="/WEB-INF/parameters.jspf" %>
</body>
</html>
