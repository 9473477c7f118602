<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.celib.properties.PropertyBag, com.dranetor.ePortfolio.appconfig.*,
    com.dranetor.ePortfolio.framework.common.CrystalIdentity, com.dranetor.ePortfolio.framework.search.*,
    com.dranetor.webapp.framework.AppMgrFactory, com.dranetor.webapp.util.html.Encoder" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%! /** The view action's link to an object, opened from the content search. */
    static String view(HttpServletRequest r, String viewURL, int id, String more) {
        return Encoder.encodeHTML(r.getContextPath() + viewURL + (viewURL.indexOf('?') < 0 ? "?" : "&") + "objId=" + id
                + "&isContentSearch=true" + (more == null ? "" : more));
    }

    /** The path of the view action that the hit's plugin configures, or null. */
    static String viewPath(HttpSession session, ObjectListItem hit) throws Exception {
        IDesktopPluginConfig config = (IDesktopPluginConfig) AppMgrFactory.getApplicationMgr().getApplication("ePortfolio")
                .getPluginConfiguration(hit.getType());
        ActionBean view = config == null ? null : SearchUtility.GetActionBean(config, SearchUtility.VIEW,
                (CrystalIdentity) session.getAttribute("CE_Session"), hit.getObj());
        return view == null ? null : view.getPath();
    } %>
<bean:define id="form" name="searchListForm" type="com.dranetor.ePortfolio.framework.search.ReportListForm"/>
<html:html>
<head><title><bean:write name="form" property="truncatedSearchText"/></title>
<script src="<%= request.getContextPath() %>/InfoView/utils/utils.js"></script>
<script><bean:write name="displayWorkspaceHeaderTitle" scope="request" filter="false" ignore="true"/></script>
</head>
<body onload="displayWorkspaceHeaderTitle()">
<h1 id="title"><bean:write name="form" property="workspaceHeaderTitle" filter="false"/></h1>
<p><a href="navigationSearch.do"><bean:message key="search.topics"/></a> | <a href="listQuery.do"><bean:message key="search.universes"/></a></p>
<logic:equal name="form" property="countHit" value="0">
<p id="nohit"><bean:message key="search.nohit"/></p>
<ul id="suggestions">
<% PropertyBag suggestions = form.getSuggestions();
   for (int i = 1; suggestions != null && i <= suggestions.getInt("SI_TOTAL"); i++) { String s = suggestions.getString(String.valueOf(i)); %>
<li><a href="reportList.do?searchText=<%= Encoder.encodeURL(s) %>"><%= Encoder.encodeHTML(s) %></a></li>
<% } %>
</ul>
</logic:equal>
<logic:present name="searchList" scope="request">
<table id="hits">
<logic:iterate id="hit" name="searchList" scope="request" type="com.dranetor.ePortfolio.framework.search.ObjectListItem">
<tr id="hit<%= hit.getId() %>"><td><bean:write name="hit" property="score"/></td><% String path = viewPath(session, hit); %>
<td><% if (path != null) { %><a href="<%= view(request, path, hit.getId(), hit.getPrompts()) %>"><% } %><bean:write name="hit" property="name" filter="false"/><%= path != null ? "</a>" : "" %></td>
<td><bean:write name="hit" property="folder" ignore="true"/></td><td><bean:write name="hit" property="owner" ignore="true"/></td>
<td><bean:write name="hit" property="description" filter="false"/></td></tr>
<logic:present name="hit" property="topInstances">
<logic:iterate id="inst" name="hit" property="topInstances" type="com.dranetor.ePortfolio.framework.search.ObjectListItem.HitInstanceItem">
<tr><td></td><td><logic:present name="hit" property="viewURL"><a href="<%= view(request, hit.getViewURL(), inst.getId(), inst.getQueryString()) %>"></logic:present><bean:write name="inst" property="endTime"/><logic:present name="hit" property="viewURL"></a></logic:present></td>
<td colspan="3"><bean:write name="inst" property="param"/></td></tr>
</logic:iterate>
<logic:equal name="hit" property="hasMoreInstances" value="true">
<tr><td></td><td colspan="4"><a href="showInstances.do?objId=<%= hit.getId() %>&amp;currprogid=<%= Encoder.encodeURL(hit.getType())
 %>&amp;searchtext=<%= Encoder.encodeURL(form.getFormSearchText()) %>&amp;viewurl=<%= Encoder.encodeURL(hit.getViewURL())
 %>&amp;winprop=<%= Encoder.encodeURL(hit.getViewWinProp()) %>&amp;iscomp=<%= hit.getIsComponent()
 %>&amp;currtitle=<%= Encoder.encodeURL(hit.getNonDecName()) %>"><bean:message key="search.more"/></a></td></tr>
</logic:equal>
</logic:present>
</logic:iterate>
</table>
<p id="pages"><bean:message key="search.pages"/>
<% for (int p = 0; p < form.getEstimatedPage(); p++) { %><a href="reportList.do?objectPageNum=<%= p %>"><%= p + 1 %></a> <% } %></p>
</logic:present>
</body>
</html:html>
