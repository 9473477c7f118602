<%-- Stand-in (stubs/) for the analytics page: it shows the analytic it was asked to open and offers
     the portal's save dialog, which posts to saveAnalytic.jsp and whose Cancel comes back here. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.webapp.util.html.Encoder" %>
<% String name = request.getParameter("DocumentName"); %>
<html>
<head><title>Analytic</title></head>
<body>
<h1 id="analytic"><%= Encoder.encodeHTML(name) %></h1>
<p id="document"><%= Encoder.encodeHTML(request.getParameter("DocumentId") + " " + request.getParameter("RepositoryType") + " "
        + request.getParameter("DocType") + " " + request.getParameter("mode")) %></p>
<a id="save" href="<%= request.getContextPath() %>/InfoView/CrystalEnterprise_Analytic/save.do?analyticName=<%= Encoder.encodeURL(name)
        %>&amp;submitUrl=<%= Encoder.encodeURL(request.getContextPath() + "/jsp/saveAnalytic.jsp")
        %>&amp;cancelUrl=<%= Encoder.encodeURL(request.getRequestURI() + "?" + request.getQueryString()) %>">Save as</a>
</body>
</html>
