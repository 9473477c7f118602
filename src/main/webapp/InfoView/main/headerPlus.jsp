<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- the header (HeaderPlusAction): the toolbar (send the listing's chosen objects, search in the chosen area, preferences),
     the "new", "upload" and applications menus, each entry opening its plugin's action in the workspace --%>
<html:html>
<head>
<title><bean:message key="main.title"/></title>
<script src="../utils/utils.js"></script>
<script>
var showPreferences = true, showFolders = true, createCategoriesAllowed = true, createFoldersAllowed = true;
var menuNew = pageMenu, menuNewIdMap = {newFolder: 'newFolder', newCategory: 'newCategory'};
var searchAreaMenu = pageMenu, _lastSearchArea = 'searchTitle', btnSearchArea = pageItem('btnSearchArea');
var searchAreaMenuIdMap = {searchTitle: 'searchTitle', searchKeyword: 'searchKeyword', searchAll: 'searchAll', searchData: 'searchData', searchAdvanced: 'searchAdvanced'};
var toolbarIdMap = {btnSend: 'btnSend', inputSearch: 'inputSearch', btnSearch: 'btnSearch', btnPrefs: 'btnPrefs'};
var toolbarItems = {btnSend: pageItem('btnSend'), inputSearch: pageItem('inputSearch'), btnSearch: pageItem('btnSearch'), btnPrefs: pageItem('btnPrefs')};
<bean:write name="applyAppSettings" filter="false"/>
<bean:write name="applyRights" filter="false"/>
<bean:write name="setInitialView" filter="false"/>
</script>
</head>
<body onload="applyAppSettings(); applyRights(); setInitialView();">
<jsp:include page="headerPlusButtons.do"/>
<form id="toolbar" onsubmit="return headerSearch(this)">
  <button type="button" id="btnSend" onclick="sendChosen()"><bean:message key="listing.sendto"/></button>
  <input type="text" id="inputSearch" name="searchText">
  <span id="btnSearchArea"><bean:message key="listing.header.search.area"/></span>
  <label id="searchTitle"><input type="radio" name="searchArea" value="../listing/reportList.do?searchParam=name&amp;searchText=" checked><bean:message key="listing.search.name"/></label>
  <label id="searchKeyword"><input type="radio" name="searchArea" value="../listing/reportList.do?searchParam=keyword&amp;searchText="><bean:message key="listing.search.keyword"/></label>
  <label id="searchAll"><input type="radio" name="searchArea" value="../listing/reportList.do?searchParam=all&amp;searchText="><bean:message key="listing.search.all"/></label>
  <label id="searchData"><input type="radio" name="searchArea" value="../search/reportList.do?searchText="><bean:message key="listing.search.data"/></label>
  <a id="searchAdvanced" href="../listing/showSearch.do" target="workspace"><bean:message key="listing.advancedsearch"/></a>
  <button type="submit" id="btnSearch"><bean:message key="listing.search"/></button>
  <a id="btnPrefs" href="../preference/tabs.do" target="workspace"><bean:message key="button.preferences"/></a>
</form>
<h2><bean:message key="main.menu.new"/></h2>
<ul id="createlist">
  <li id="newFolder"><a href="<%= request.getContextPath() %>/InfoView/organize/organize.do?newFolderRequest=true&amp;organizeCategories=false" target="workspace"><bean:message key="main.menu.new.folder"/></a></li>
  <li id="newCategory"><a href="<%= request.getContextPath() %>/InfoView/organize/organize.do?newFolderRequest=true&amp;organizeCategories=true" target="workspace"><bean:message key="main.menu.new.category"/></a></li>
  <logic:iterate id="item" name="createlist" type="com.dranetor.ePortfolio.framework.listing.PluginNewItem">
  <li><a name="<bean:write name="item" property="progID"/>" href="<%= request.getContextPath() + item.getPath() %>" target="workspace"><%= ResourceBundle.getBundle(item.getResource(), request.getLocale()).getString(item.getDescriptionID()) %></a></li>
  </logic:iterate>
</ul>
<h2><bean:message key="main.menu.upload"/></h2>
<ul id="uploadlist">
  <logic:iterate id="item" name="uploadlist" type="com.dranetor.ePortfolio.framework.listing.PluginNewItem">
  <li><a name="<bean:write name="item" property="progID"/>" href="<%= request.getContextPath() + item.getPath() %>" target="workspace"><%= ResourceBundle.getBundle(item.getResource(), request.getLocale()).getString(item.getDescriptionID()) %></a></li>
  </logic:iterate>
</ul>
<h2><bean:message key="main.menu.applications"/></h2>
<ul id="appsframelist">
  <logic:iterate id="item" name="appsframelist" type="com.dranetor.ePortfolio.framework.listing.PluginNewItem">
  <li><a name="<bean:write name="item" property="progID"/>" href="<%= request.getContextPath() + item.getPath() %>" target="workspace"><%= ResourceBundle.getBundle(item.getResource(), request.getLocale()).getString(item.getDescriptionID()) %></a></li>
  </logic:iterate>
</ul>
</body>
</html:html>
