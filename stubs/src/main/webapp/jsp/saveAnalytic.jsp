<%-- Stand-in (stubs/) for the analytics page that saves an analytic: it stores a new analytic of the
     posted name, description and keywords in the posted folder, as the logged-on user. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.sdk.framework.IEnterpriseSession,
        com.dranetor.sdk.occa.infostore.IInfoObject, com.dranetor.sdk.occa.infostore.IInfoObjects,
        com.dranetor.sdk.occa.infostore.IInfoStore, com.dranetor.webapp.util.html.Encoder" %>
<%
    IInfoStore store = (IInfoStore) ((IEnterpriseSession) session.getAttribute("CE_ENTERPRISESESSION")).getService("InfoStore");
    IInfoObjects objects = store.newInfoObjectCollection();
    IInfoObject analytic = objects.add("CrystalEnterprise.Analytic");
    analytic.setTitle(request.getParameter("analyticName"));
    analytic.setDescription(request.getParameter("description"));
    analytic.setKeyword(request.getParameter("keywords"));
    analytic.setParentID(Integer.parseInt(request.getParameter("folderId")));
    store.commit(objects);
%>
<html>
<head><title>Analytic saved</title></head>
<body>
<p id="saved"><%= Encoder.encodeHTML(analytic.getTitle()) %> <%= analytic.getID() %></p>
</body>
</html>
