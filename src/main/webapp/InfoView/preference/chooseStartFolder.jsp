<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.ePortfolio.framework.common.CrystalIdentity, com.torvevia.tagcontrols.appbindings.InfoStoreTreeCtrlDataSourceBase" %>
<jsp:useBean id="startFolderTreeSrc" scope="session" class="com.torvevia.tagcontrols.appbindings.FolderTreeCtrlDataSource"/>
<%-- the start folder picker: public folders and the user's favorites --%>
<%
    CrystalIdentity treeIdent = (CrystalIdentity) session.getAttribute("CE_Session");
    InfoStoreTreeCtrlDataSourceBase treeSrc = startFolderTreeSrc;
    String treeTitle = "preferences.choose.folder", treeAction = "/InfoView/preference/chooseStartFolder.do", treeSelect = "selectedFolderId";
    int[] treeRoots = {23, treeIdent.getFavFolderId()};
    String[] treeRootKeys = {"preferences.tree.public", "preferences.tree.favorites"};
%>
<%@ include file="tree.jspf" %>
