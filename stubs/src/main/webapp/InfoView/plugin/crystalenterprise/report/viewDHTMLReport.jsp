<%-- Stand-in (stubs/) for the page of the DHTML report viewer: it shows the report or instance it was asked to open (objId) and how (ceVwr, init, ...). --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration, com.dranetor.webapp.util.html.Encoder" %>
<html>
<head><title>Report viewer</title></head>
<body>
<h1 id="report"><%= Encoder.encodeHTML("DHTML viewer " + request.getParameter("ceVwr") + ": " + request.getParameter("objId")) %></h1>
<ul>
<% for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) { String name = (String) names.nextElement(); %>
  <li><%= Encoder.encodeHTML(name + "=" + request.getParameter(name)) %></li>
<% } %>
</ul>
</body>
</html>
