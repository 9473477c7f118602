<%-- Stand-in (stubs/) for the page that starts the desktop client: it shows the document it was asked to open
     (nDocId, sDocName, sDocExt), or a new one when none is named. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.webapp.util.html.Encoder" %>
<% String id = request.getParameter("nDocId"); %>
<html>
<head><title>Desktop client</title></head>
<body>
<h1 id="document"><%= id == null ? "New document" : Encoder.encodeHTML(id + " " + request.getParameter("sDocName") + "." + request.getParameter("sDocExt")) %></h1>
<p id="urlBase"><%= Encoder.encodeHTML(request.getParameter("sUrlBase")) %></p>
</body>
</html>
