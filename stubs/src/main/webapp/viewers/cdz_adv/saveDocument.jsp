<%-- Stand-in (stubs/) for the document editors' save: on the save-as dialog's submit it stores a copy of
     the document (the open one, sEntry, else docId; a new query document when there is none) under the
     posted name, description, keywords, categories and refresh-on-open flag in the posted folder, as the
     logged-on user; on cancel (action=cancel) it stores nothing. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.sdk.occa.infostore.ICategoryContent,
        com.dranetor.sdk.occa.infostore.IInfoObject, com.dranetor.sdk.occa.infostore.IInfoObjects,
        com.dranetor.sdk.occa.infostore.IInfoStore, java.util.Set" %>
<%@ include file="engines.jspf" %>
<%!
    /** Makes the set hold exactly the ids of the comma-separated list. */
    static void setIds(Set set, String list) {
        set.clear();
        for (String id : (list == null ? "" : list).split(","))
            if (id.trim().length() > 0)
                set.add(Integer.valueOf(id.trim()));
    }
%>
<%
    String saved = "";
    if (!"cancel".equals(request.getParameter("action"))) {
        IInfoStore store = (IInfoStore) ((IEnterpriseSession) session.getAttribute(entSession)).getService("InfoStore");
        String sEntry = request.getParameter("sEntry");
        int source = sEntry != null && sEntry.length() > 0
                ? Integer.parseInt(engines.getDocumentFromStorageToken(sEntry).getProperties().getProperty("docrepoid"))
                : Integer.parseInt(request.getParameter("docId"));
        IInfoObjects objects = store.newInfoObjectCollection();
        IInfoObject doc = source > 0 ? objects.copy((IInfoObject) store.query("SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=" + source).get(0), 1)
                : objects.add("CrystalEnterprise.Webi");
        doc.properties().setProperty("SI_INSTANCE", false);
        doc.properties().setProperty("SI_REFRESH_ON_OPEN", request.getParameter("refreshOnOpen") != null);
        doc.setTitle(request.getParameter("name"));
        doc.setDescription(request.getParameter("description"));
        doc.setKeyword(request.getParameter("keywords"));
        doc.setParentID(Integer.parseInt(request.getParameter("folderId")));
        setIds(((ICategoryContent) doc).getCorporateCategories(), request.getParameter("categories"));
        setIds(((ICategoryContent) doc).getPersonalCategories(), request.getParameter("personalCategories"));
        store.commit(objects);
        saved = doc.getTitle() + " " + doc.getID();
    }
%>
<html>
<head><title>Save document</title></head>
<body>
<p id="saved"><%= Encoder.encodeHTML(saved) %></p>
</body>
</html>
