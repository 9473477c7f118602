<%@ page trimDirectiveWhitespaces="true"
    import="com.dranetor.client.logic.TraversalLogic,
            com.dranetor.ePortfolio.framework.common.CrystalIdentity,
            com.dranetor.ePortfolio.plugin.crystalenterprise.content.ContentUtil" %>
<%-- The file of the object objId, sent as it is with its MIME type (ViewContentAction shows this page). --%>
<%
    if (!CrystalIdentity.checkIdentity(request)) { response.sendError(HttpServletResponse.SC_UNAUTHORIZED); return; }
    CrystalIdentity ident = (CrystalIdentity) session.getAttribute("CE_Session");
    ContentUtil.displayContent(request, response, TraversalLogic.getInstance().getInfoObject(
            ident.getInfoStore(), Integer.parseInt(request.getParameter("objId")), "SI_PROGID, SI_FILES"));
%>
