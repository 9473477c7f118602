<%-- Stand-in (stubs/) for the query wizard, which starts a new document on a universe (unvid) or edits a
     document (doctoken or docid): it shows what it was asked to open. --%>
<%@ page contentType="text/html; charset=UTF-8" import="java.util.Enumeration, com.dranetor.webapp.util.html.Encoder" %>
<html>
<head><title>Query wizard</title></head>
<body>
<ul>
<% for (Enumeration names = request.getParameterNames(); names.hasMoreElements();) { String name = (String) names.nextElement(); %>
  <li><%= Encoder.encodeHTML(name + "=" + request.getParameter(name)) %></li>
<% } %>
</ul>
</body>
</html>
