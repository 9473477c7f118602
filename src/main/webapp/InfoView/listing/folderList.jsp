<%@ page contentType="text/html; charset=UTF-8" import="java.util.*, com.torvevia.tagcontrols.appbindings.*, com.dranetor.webapp.util.html.Encoder, com.dranetor.ePortfolio.framework.common.*" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The folder pane: the navigation tree (the top folders and those below the listed one), or the
     folders whose names match the search (request attribute folderList), each opening its listing
     frame; and the category buttons the user may use here. --%>
<html:html>
<head><title><bean:message key="listing.folders.title"/></title></head>
<body>
<logic:equal name="reportListForm" property="mayCreateCat" value="true"><button type="button" id="createCategory"><bean:message key="listing.category.create"/></button></logic:equal>
<logic:equal name="reportListForm" property="mayDeleteCat" value="true"><button type="button" id="deleteCategory"><bean:message key="listing.category.delete"/></button></logic:equal>
<logic:notPresent name="folderList">
<%-- the navigation tree: the top folders (public, favorites, inbox) and the folders below the listed one --%>
<% FolderTreeCtrlDataSource tree = new FolderTreeCtrlDataSource();
   tree.init((IIdentityInfo) session.getAttribute("CE_Session"), request.getLocale(), "");
   String objId = request.getParameter("objId");
   List nodes = new ArrayList(tree.getTopLevelNodes());
   if (objId != null && objId.matches("\\d+")) nodes.addAll(tree.getChildren(Integer.parseInt(objId)));
   pageContext.setAttribute("nodes", nodes); %>
<table id="folders">
<logic:iterate id="node" name="nodes" type="com.torvevia.tagcontrols.genericcontrols.ITreeNode">
  <tr class="folder"><td><a href="../main/objectList.do?objId=<%= node.retrieveUid() %>" target="_parent"><%= Encoder.encodeHTML(WebUtils.getObjectTitle((CrystalIdentity) session.getAttribute("CE_Session"), Integer.parseInt(node.retrieveUid()), request.getLocale())) %></a></td></tr>
</logic:iterate>
</table>
</logic:notPresent>
<logic:present name="folderList">
<logic:empty name="folderList"><p id="empty"><bean:message key="listing.folders.none"/></p></logic:empty>
<table id="folders">
<logic:iterate id="folder" name="folderList" type="com.dranetor.sdk.occa.infostore.IInfoObject">
  <tr class="folder"><td><a href="../main/objectList.do?objId=<bean:write name="folder" property="ID"/>" target="_parent"><bean:write name="folder" property="title"/></a></td></tr>
</logic:iterate>
</table>
</logic:present>
<logic:present name="folderIndex">
<html:form action="/InfoView/listing/folderList" method="get">
  <html:hidden property="searchText"/>
  <html:hidden property="searchParam"/>
  <html:hidden property="folderIndexString"/>
  <input type="hidden" name="folderIndexNum" value="${folderIndex.indexNum}">
  <bean:message key="listing.pages"/>
  <logic:iterate id="pageNum" name="folderIndex" property="pages">
    <button type="submit" name="folderPageNum" value="${pageNum}">${pageNum}</button>
  </logic:iterate>
</html:form>
</logic:present>
</body>
</html:html>
