<%-- Stand-in (stubs/) for the document viewer: it shows what it was asked to open (kind, id or storage token,
     view type). --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration, com.dranetor.webapp.util.html.Encoder" %>
<% String id = request.getParameter("id"); %>
<html>
<head><title>Document viewer</title></head>
<body>
<h1 id="document"><%= Encoder.encodeHTML(request.getParameter("kind") + " " + (id != null ? id : request.getParameter("sEntry"))
        + " " + request.getParameter("ViewType")) %></h1>
<ul>
<% for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) { String name = (String) names.nextElement(); %>
  <li><%= Encoder.encodeHTML(name + "=" + request.getParameter(name)) %></li>
<% } %>
</ul>
</body>
</html>
