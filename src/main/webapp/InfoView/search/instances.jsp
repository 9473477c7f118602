<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.webapp.util.html.Encoder" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<bean:define id="form" name="showInstancesForm" type="com.dranetor.ePortfolio.framework.search.ShowInstancesForm"/>
<html:html>
<head><title><bean:write name="form" property="workspaceHeaderTitle"/></title>
<script src="<%= request.getContextPath() %>/InfoView/utils/utils.js"></script>
<script><bean:write name="displayWorkspaceHeaderTitle" scope="request" filter="false" ignore="true"/></script>
</head>
<body onload="displayWorkspaceHeaderTitle()">
<h1 id="title"><bean:write name="form" property="workspaceHeaderTitle"/></h1>
<table id="instances">
<logic:present name="instancesList" scope="request">
<logic:iterate id="inst" name="instancesList" scope="request" type="com.dranetor.ePortfolio.framework.search.ShowInstancesAction.InstanceRecord">
<tr><td><logic:present name="form" property="viewURL"><a href="<%= Encoder.encodeHTML(request.getContextPath() + form.getViewURL()
 + (form.getViewURL().indexOf('?') < 0 ? "?" : "&") + "objId=" + inst.getId() + "&isContentSearch=true" + inst.getQueryString()) %>"></logic:present><bean:write name="inst" property="title" filter="false"/><logic:present name="form" property="viewURL"></a></logic:present></td>
<td><bean:write name="inst" property="updateTime"/></td><td><bean:write name="inst" property="ranBy"/></td>
<td><bean:write name="inst" property="parametersStr"/></td><td><bean:write name="inst" property="formatStr"/></td></tr>
</logic:iterate>
</logic:present>
</table>
<p id="pages"><bean:message key="search.pages"/>
<% for (int p = 0; p < form.getEstimatedPage(); p++) { %><a href="showInstances.do?objId=<%= Encoder.encodeURL(form.getParentId())
 %>&amp;pageNum=<%= p %>&amp;currprogid=<%= Encoder.encodeURL(form.getParentProgID()) %>&amp;searchtext=<%= Encoder.encodeURL(form.getSearchText())
 %>&amp;viewurl=<%= Encoder.encodeURL(form.getViewURL()) %>&amp;winprop=<%= Encoder.encodeURL(form.getViewWinProp())
 %>&amp;iscomp=<%= Encoder.encodeURL(request.getParameter("iscomp")) %>&amp;currtitle=<%= Encoder.encodeURL(request.getParameter("currtitle"))
 %>"><%= p + 1 %></a> <% } %></p>
</body>
</html:html>
