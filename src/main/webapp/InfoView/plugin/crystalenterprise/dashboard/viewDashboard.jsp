<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- a dashboard page (ViewDashboardAction's viewAFDashboardForm): its title, which leads to the top
     page, and its menu: the corporate pages from the top down to this one (navNames), or the
     place in the personal menu (menu, navPos) --%>
<bean:define id="info" name="viewAFDashboardForm" scope="session" type="com.dranetor.ePortfolio.plugin.crystalenterprise.dashboard.DashboardInfo"/>
<html>
<head><title><bean:write name="info" property="title"/></title></head>
<body>
<h1><a id="title" href="<bean:write name="info" property="titleLink"/>"><bean:write name="info" property="title"/></a></h1>
<logic:notEmpty name="info" property="navNames">
<p><bean:message key="dashboard.menu"/></p>
<ul id="menu">
<% String[] names = info.getNavNames().split(","); for (int i = 0; i < names.length; i++) { %>
  <li><%= com.dranetor.webapp.util.html.Encoder.encodeHTML(names[i]) %></li>
<% } %>
</ul>
</logic:notEmpty>
<logic:notEmpty name="info" property="navPos">
<p id="position"><bean:message key="dashboard.position" arg0="<%= info.getMenu() %>" arg1="<%= info.getNavPos() %>"/></p>
</logic:notEmpty>
<logic:notEqual name="info" property="discussionId" value="-1">
<p id="page"><bean:message key="dashboard.page" arg0="<%= info.getDiscussionId() %>" arg1="<%= info.getRootDashboardId() %>"/></p>
</logic:notEqual>
</body>
</html>
