<%-- Stand-in (stubs/) for the document viewer's open-document page: it shows what it was asked to open. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration, com.dranetor.webapp.util.html.Encoder" %>
<html>
<head><title>Open document</title></head>
<body>
<h1 id="document"><%= Encoder.encodeHTML(request.getParameter("sKind") + " " + request.getParameter("iDocID")) %></h1>
<ul>
<% for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) { String name = (String) names.nextElement(); %>
  <li><%= Encoder.encodeHTML(name + "=" + request.getParameter(name)) %></li>
<% } %>
</ul>
</body>
</html>
