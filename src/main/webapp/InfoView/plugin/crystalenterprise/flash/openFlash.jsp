<%@ page trimDirectiveWhitespaces="true"
    import="com.dranetor.ePortfolio.plugin.crystalenterprise.flash.FlashUtil" %>
<%-- The movie of the object DocumentId (an id or a CUID), for the browser to play (ViewFlashAction shows this page). --%>
<% FlashUtil.getSWF(request, response, request.getParameter("DocumentId")); %>
