<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.ePortfolio.framework.common.CrystalIdentity, com.torvevia.tagcontrols.appbindings.InfoStoreTreeCtrlDataSourceBase" %>
<jsp:useBean id="startCategoryTreeSrc" scope="session" class="com.torvevia.tagcontrols.appbindings.FolderTreeCtrlDataSource"/>
<%-- the start category picker: corporate categories and the user's personal categories --%>
<%
    CrystalIdentity treeIdent = (CrystalIdentity) session.getAttribute("CE_Session");
    InfoStoreTreeCtrlDataSourceBase treeSrc = startCategoryTreeSrc;
    String treeTitle = "preferences.choose.category", treeAction = "/InfoView/preference/chooseStartCategory.do", treeSelect = "selectedCategoryId";
    int[] treeRoots = {45, treeIdent.getPersonalCategoryId()};
    String[] treeRootKeys = {"preferences.tree.categories", "common.category.personal"};
%>
<%@ include file="tree.jspf" %>
