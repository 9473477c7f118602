<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The listing frame (reached as /InfoView/main/objectList.do): its toolbar, disabled by the
     rights script applyRights(), the folder pane (the folders below) and the listing itself. --%>
<html:html>
<head>
<title><bean:message key="listing.frame.title"/></title>
<script src="../utils/utils.js"></script>
<script>
var toolbarIdMap = {btnOrganize: 'btnOrganize', txtFilter: 'txtFilter', btnFiltersList: 'btnFiltersList'};
var toolbarItems = {btnOrganize: pageItem('btnOrganize'), txtFilter: pageItem('txtFilter'), btnFiltersList: pageItem('btnFiltersList')};
var menuOrganize = pageMenu, menuOrganizeIdMap = {organizeAddToFavorites: 'organizeAddToFavorites'};
<bean:write name="applyRights" filter="false"/>
</script>
</head>
<body onload="applyRights()">
<bean:parameter id="objId" name="objId" value=""/>
<form id="toolbar" action="../listing/reportList.do" target="listing">
  <input type="hidden" name="objId" value="<bean:write name="objId"/>">
  <button type="button" id="btnOrganize"><bean:message key="listing.organize"/></button>
  <button type="button" id="organizeAddToFavorites"><bean:message key="listing.addtofavorites"/></button>
  <logic:equal name="showObjectTypeFilter" value="true">
    <span id="typeFilter"><bean:message key="listing.type"/> <input type="text" id="txtFilter" name="type">
    <button type="submit" id="btnFiltersList"><bean:message key="listing.apply"/></button></span>
  </logic:equal>
</form>
<form id="search" action="../listing/reportList.do" target="listing">
  <input type="text" name="searchText">
  <select name="searchParam">
    <option value="name"><bean:message key="listing.search.name"/></option>
    <option value="keyword"><bean:message key="listing.search.keyword"/></option>
    <option value="all"><bean:message key="listing.search.all"/></option>
  </select>
  <button type="submit"><bean:message key="listing.search"/></button>
  <a href="../listing/showSearch.do" target="listing"><bean:message key="listing.advancedsearch"/></a>
</form>
<form id="folderSearch" action="../listing/folderList.do" target="listing">
  <input type="hidden" name="searchParam" value="category">
  <input type="text" name="searchText">
  <button type="submit"><bean:message key="listing.search.folders"/></button>
</form>
<logic:equal name="isContentSearch" value="true">
<iframe name="listing" id="contentSearch" src="../search/reportList.do"></iframe>
</logic:equal>
<logic:notEqual name="isContentSearch" value="true">
<iframe name="folders" id="folders" src="../listing/folderList.do?objId=<bean:write name="objId"/>"></iframe>
<iframe name="listing" id="listing" src="../listing/reportList.do?objId=<bean:write name="objId"/>"></iframe>
</logic:notEqual>
</body>
</html:html>
