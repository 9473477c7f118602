<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.dranetor.ePortfolio.appconfig.*, com.dranetor.ePortfolio.framework.listing.ListingUtility, com.dranetor.sdk.ceTaglib.plugin.PluginConfigurationWrapper, com.dranetor.webapp.framework.AppMgrFactory" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%@ taglib uri="http://www.dranetor.com/ePortfolio/taglib" prefix="ep" %>
<%-- The documents of a folder, category or inbox, or the result of a search (request attribute objectList),
     each with the actions its plugin's helper grants (inbox items open through markInbox.do, which marks them read);
     the pages of the list: a pressed previous or next button comes before the current objectIndexNum, so that it is
     the value read. --%>
<html:html>
<head>
<title><bean:message key="listing.title"/></title>
<script src="../utils/utils.js"></script>
<logic:present name="displayWorkspaceHeaderTitle"><script><bean:write name="displayWorkspaceHeaderTitle" filter="false"/></script></logic:present>
</head>
<body>
<h1 id="title"><bean:write name="reportListForm" property="workspaceHeaderTitle" ignore="true"/></h1>

<html:form action="/InfoView/listing/reportList" method="get">
  <html:hidden property="objId"/>
  <html:hidden property="searchText"/>
  <html:hidden property="searchParam"/>
  <html:hidden property="advSearch"/>
  <html:hidden property="advancedSearch"/>
  <bean:message key="listing.sortby"/>
  <html:select property="sortby">
    <html:option value="SI_NAME"><bean:message key="listing.column.title"/></html:option>
    <html:option value="SI_PROGID"><bean:message key="listing.column.type"/></html:option>
    <html:option value="SI_OWNER"><bean:message key="listing.column.owner"/></html:option>
    <html:option value="SI_LAST_RUN_TIME"><bean:message key="listing.column.date"/></html:option>
  </html:select>
  <html:select property="sortAsc">
    <html:option value="true"><bean:message key="listing.ascending"/></html:option>
    <html:option value="false"><bean:message key="listing.descending"/></html:option>
  </html:select>
  <bean:message key="listing.type"/> <html:text property="type"/>
  <html:submit><bean:message key="listing.apply"/></html:submit>
</html:form>

<logic:empty name="objectList"><p id="empty"><bean:message key="listing.empty"/></p></logic:empty>
<logic:notEmpty name="objectList">
<bean:define id="listForm" name="reportListForm" type="com.dranetor.ePortfolio.framework.listing.ReportListForm"/>
<form id="chosen" method="post" action="../organize/organize.do">
<input type="hidden" name="sourceId" value="${reportListForm.objId}">
<table id="objects">
  <tr><th></th><th><bean:message key="listing.column.title"/></th><th><bean:message key="listing.column.type"/></th>
      <th><bean:message key="listing.column.owner"/></th><th><bean:message key="listing.column.date"/></th>
      <th><bean:message key="listing.column.instances"/></th><th><bean:message key="listing.column.folder"/></th>
      <logic:equal name="reportListForm" property="isInbox" value="true"><th><bean:message key="listing.column.sent"/></th>
      <th><bean:message key="listing.column.from"/></th><th><bean:message key="listing.column.read"/></th></logic:equal><th></th></tr>
<logic:iterate id="item" name="objectList" type="com.dranetor.ePortfolio.framework.listing.ObjectListItem">
  <tr class="object" id="object${item.shortcutId}">
    <% IDesktopPluginConfig plugin = (IDesktopPluginConfig) AppMgrFactory.getApplicationMgr().getApplication("ePortfolio").getPluginConfiguration(item.getObj().getProgID()); %>
    <td><logic:equal name="reportListForm" property="checkboxesShown" value="true"><input type="checkbox" name="objIds" value="${item.shortcutId}" onclick="chooseObject(this)"><input type="hidden" name="objTitles" value="<bean:write name="item" property="name"/>" disabled><input type="hidden" name="objIconKeys" value="<%= plugin == null ? "" : plugin.getIconKey() %>" disabled></logic:equal></td>
    <td class="name"><bean:write name="item" property="name"/></td>
    <td class="type"><bean:write name="item" property="type"/></td>
    <td><bean:write name="item" property="owner" ignore="true"/></td>
    <td><bean:write name="item" property="date" ignore="true"/></td>
    <td class="instances"><bean:write name="item" property="numInstances"/></td>
    <td class="folder"><bean:write name="item" property="folder" ignore="true"/></td>
    <logic:equal name="reportListForm" property="isInbox" value="true">
    <td><bean:write name="item" property="sentDate" ignore="true"/></td>
    <td class="from"><bean:write name="item" property="from" ignore="true"/></td>
    <td class="read"><logic:equal name="item" property="markedAsRead" value="true"><bean:message key="listing.read"/>
        <a href="reportList.do?objId=${reportListForm.objId}&amp;markReadObjID=${item.id}&amp;markReadState=unread"><bean:message key="listing.markunread"/></a></logic:equal>
      <logic:notEqual name="item" property="markedAsRead" value="true"><bean:message key="listing.unread"/>
        <a href="reportList.do?objId=${reportListForm.objId}&amp;markReadObjID=${item.id}&amp;markReadState=read"><bean:message key="listing.markread"/></a></logic:notEqual></td>
    </logic:equal>
    <td class="actions"><%
      pageContext.setAttribute("itemConfig", new PluginConfigurationWrapper(plugin, item.getObj()));
    %><logic:equal name="reportListForm" property="isInbox" value="true"><ep:getInboxActions var="actions" config="itemConfig"/></logic:equal>
      <logic:notEqual name="reportListForm" property="isInbox" value="true"><ep:getActions var="actions" config="itemConfig"/></logic:notEqual>
      <% List actions = (List) pageContext.getAttribute("actions");
         int defaultAction = ListingUtility.FindDefaultAction(actions, plugin != null && plugin.getHasDefaultAction(), (com.dranetor.ePortfolio.framework.common.CrystalIdentity) session.getAttribute("CE_Session"));
         for (int i = 0; i < actions.size(); i++) {
           ActionBean action = (ActionBean) actions.get(i);
           if (listForm.isShowDefaultActionOnly() && i != defaultAction) continue;
           pageContext.setAttribute("action", action);
           if (listForm.getIsInbox()) {
             StringBuffer url = new StringBuffer(request.getContextPath()).append(action.getPath());
             for (Iterator it = action.getParams().entrySet().iterator(); it.hasNext();) {
               Map.Entry param = (Map.Entry) it.next();
               url.append(url.indexOf("?") < 0 ? '?' : '&').append(param.getKey()).append('=').append(param.getValue());
             }
             Map open = new HashMap();
             open.put("objId", String.valueOf(item.getId()));
             open.put("url", url.toString());
             open.put("viewedObjID", String.valueOf(action.getTargetID()));
             open.put("viewInPortal", "true");
             open.put("windowName", "");
             open.put("windowProps", action.getWindowProps() == null ? "" : action.getWindowProps());
             pageContext.setAttribute("params", open); %>
        <html:link page="/InfoView/listing/markInbox.do" name="params" styleClass="action"><bean:message key="<%= action.getDescriptionID() %>"/></html:link>
      <%   } else { pageContext.setAttribute("params", action.getParams()); %>
        <html:link page="<%= action.getPath() %>" name="params" styleClass="<%= i == defaultAction ? \"action default\" : \"action\" %>"><bean:message key="<%= action.getDescriptionID() %>"/></html:link>
      <%   }
         } %>
      <a href="properties.do?objId=${item.id}&amp;shortcutId=${item.shortcutId}"><bean:message key="listing.properties"/></a>
        <a href="thumbnail.do?objId=${item.id}&amp;filesId=0"><bean:message key="listing.thumbnail"/></a></td>
  </tr>
</logic:iterate>
</table>
<logic:equal name="reportListForm" property="checkboxesShown" value="true">
<p><select name="organizeAction">
  <option value="copy"><bean:message key="organize.title.copy"/></option>
  <option value="move"><bean:message key="organize.title.move"/></option>
  <option value="shortcut"><bean:message key="organize.title.shortcut"/></option>
  <option value="favorites"><bean:message key="organize.title.favorites"/></option>
  <option value="delete"><bean:message key="listing.delete"/></option>
</select> <button type="submit"><bean:message key="listing.organize"/></button>
<select name="destination">
  <option value="inbox">inbox</option><option value="email">email</option><option value="ftp">ftp</option><option value="disk">disk</option>
</select> <button type="submit" formaction="../sendto/sendTo.do"><bean:message key="listing.sendto"/></button></p>
</logic:equal>
</form>
</logic:notEmpty>

<logic:present name="objectIndex">
<html:form action="/InfoView/listing/reportList" method="get">
  <html:hidden property="objId"/>
  <html:hidden property="searchText"/>
  <html:hidden property="searchParam"/>
  <html:hidden property="advSearch"/>
  <html:hidden property="advancedSearch"/>
  <html:hidden property="sortby"/>
  <html:hidden property="sortAsc"/>
  <html:hidden property="type"/>
  <html:hidden property="objectIndexString"/>
  <bean:message key="listing.pages"/>
  <logic:iterate id="pageNum" name="objectIndex" property="pages">
    <logic:equal name="reportListForm" property="objectPageNum" value="${pageNum}"><b id="page">${pageNum}</b></logic:equal>
    <logic:notEqual name="reportListForm" property="objectPageNum" value="${pageNum}"><button type="submit" name="objectPageNum" value="${pageNum}">${pageNum}</button></logic:notEqual>
  </logic:iterate>
  <logic:equal name="objectIndex" property="hasPrev" value="true"><button type="submit" name="objectIndexNum" value="${objectIndex.indexNum - 1}"><bean:message key="listing.previous"/></button></logic:equal>
  <logic:equal name="objectIndex" property="hasNext" value="true"><button type="submit" name="objectIndexNum" value="${objectIndex.indexNum + 1}"><bean:message key="listing.next"/></button></logic:equal>
  <input type="hidden" name="objectIndexNum" value="${objectIndex.indexNum}">
</html:form>
</logic:present>
</body>
</html:html>
