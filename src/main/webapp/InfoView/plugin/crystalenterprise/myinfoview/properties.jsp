<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ page import="java.util.Iterator, java.util.List, com.dranetor.ePortfolio.framework.common.CrystalIdentity,
                 com.dranetor.ePortfolio.framework.common.UserSettings, com.dranetor.webapp.util.html.Encoder,
                 com.dranetor.sdk.occa.infostore.IInfoObject,
                 com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview.MyInfoViewDataSource,
                 com.torvevia.tagcontrols.genericcontrols.ITreeNode" %>
<%-- the part properties page (MyInfoViewPropertiesAction): its head and form from the stylesheets,
     and in the form the tree of objects a part can show (myInfoViewTreeSrc): the top folders, then
     the nodes below the folder browsed to (parentId), at first the folder of the part's object
     (expandToId). A chosen node's value is "&&action,id,kind;title". --%>
<%
    CrystalIdentity ident = (CrystalIdentity) session.getAttribute("CE_Session");
    MyInfoViewDataSource tree = (MyInfoViewDataSource) session.getAttribute("myInfoViewTreeSrc");
    if (tree == null) {
        tree = new MyInfoViewDataSource(ident, UserSettings.getLocale(request, ident), request, "", request.getContextPath());
        tree.setShowLeafNodes(true);
        session.setAttribute("myInfoViewTreeSrc", tree);
    }
    Integer expandTo = (Integer) request.getAttribute("expandToId");
    String parent = request.getParameter("parentId");
    if (parent == null && expandTo != null) {
        List found = ident.getInfoStore().query("SELECT SI_PARENTID FROM CI_INFOOBJECTS WHERE SI_ID=" + expandTo);
        if (!found.isEmpty())
            parent = String.valueOf(((IInfoObject) found.get(0)).getParentID());
    }
    String browse = "properties.do?project=" + request.getParameter("project") + "&width=" + request.getParameter("width")
            + "&height=" + request.getParameter("height") + "&call=" + Encoder.encodeURL(request.getParameter("call")) + "&parentId=";
    List[] levels = {tree.getTopLevelNodes(), parent == null ? null : tree.getChildren(Integer.parseInt(parent))};
%>
<html>
<head>
<title><bean:message key="myinfoview.properties.title"/></title>
<script type="text/javascript" src="<%= request.getContextPath() %>/InfoView/utils/utils.js"></script>
</head>
<body>
<%= request.getAttribute("propertiesPageHeader") %>
<%= request.getAttribute("bodyPreTree") %>
<input type="hidden" name="width" value="<%= Encoder.encodeHTML(String.valueOf(request.getParameter("width"))) %>">
<input type="hidden" name="height" value="<%= Encoder.encodeHTML(String.valueOf(request.getParameter("height"))) %>">
<% for (int l = 0; l < levels.length && levels[l] != null; l++) { %>
<ul id="tree<%= l %>">
<%  for (Iterator it = levels[l].iterator(); it.hasNext();) { ITreeNode node = (ITreeNode) it.next(); %>
  <li><% if (node.retrieveIsSelectable()) { %><input type="radio" name="node" value="<%= Encoder.encodeHTML(node.retrieveValue()) %>"<%=
        node.retrieveUid().equals(String.valueOf(expandTo)) ? " checked" : "" %>><% } %>
    <% if (!node.retrieveIsLeaf()) { %><a href="<%= Encoder.encodeHTML(browse + node.retrieveUid()) %>"><% } %><%= Encoder.encodeHTML(node.retrieveTitle()) %><% if (!node.retrieveIsLeaf()) { %></a><% } %></li>
<%  } %>
</ul>
<% } %>
<%= request.getAttribute("bodyPostTree") %>
</body>
</html>
