<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.ePortfolio.framework.common.CrystalIdentity, com.torvevia.tagcontrols.appbindings.InfoStoreTreeCtrlDataSourceBase" %>
<jsp:useBean id="myDashboardTreeSrc" scope="session" class="com.dranetor.ePortfolio.framework.preference.MyDashboardTreeCtrlDataSource"/>
<%-- the My Dashboard picker: the dashboards in public folders and the user's favorites --%>
<%
    CrystalIdentity treeIdent = (CrystalIdentity) session.getAttribute("CE_Session");
    InfoStoreTreeCtrlDataSourceBase treeSrc = myDashboardTreeSrc;
    String treeTitle = "preferences.choose.dashboard", treeAction = "/InfoView/preference/chooseMyDashboard.do", treeSelect = "dashboardId";
    int[] treeRoots = {23, treeIdent.getFavFolderId()};
    String[] treeRootKeys = {"preferences.tree.public", "preferences.tree.favorites"};
%>
<%@ include file="tree.jspf" %>
