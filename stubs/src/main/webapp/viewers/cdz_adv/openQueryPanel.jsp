<%-- Stand-in (stubs/) for the viewer's query panel, which starts a new document of the kind asked for on a
     universe (unvid): it shows what it was asked to open. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.webapp.util.html.Encoder" %>
<html>
<head><title>Query panel</title></head>
<body>
<h1 id="universe"><%= Encoder.encodeHTML(request.getParameter("kind") + " " + request.getParameter("unvid")) %></h1>
<p>Language <%= Encoder.encodeHTML(String.valueOf(request.getParameter("lang"))) %></p>
</body>
</html>
