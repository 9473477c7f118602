<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%-- the about tab --%>
<div id="about">
<p><%= application.getInitParameter("app.name") %></p>
<p><bean:message key="preferences.about.server"/> <%= session.getServletContext().getServerInfo() %></p>
</div>
