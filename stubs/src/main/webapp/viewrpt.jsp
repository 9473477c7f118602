<%-- Stand-in (stubs/) for the report viewer server at /viewrpt.cwr (web.xml), which serves the ActiveX and Java viewers: it shows the report or instance it was asked to open (id) and how (init, language, ...). --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration, com.dranetor.webapp.util.html.Encoder" %>
<html>
<head><title>Report viewer</title></head>
<body>
<h1 id="report"><%= Encoder.encodeHTML(request.getParameter("init") + ": " + request.getParameter("id")) %></h1>
<ul>
<% for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) { String name = (String) names.nextElement(); %>
  <li><%= Encoder.encodeHTML(name + "=" + request.getParameter(name)) %></li>
<% } %>
</ul>
</body>
</html>
