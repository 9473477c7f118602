<%-- Stand-in (stubs/) for the document viewer: it opens the stored document (id) or takes the open one
     (sEntry) in the engine of its kind (Webi, FullClient), keeps its storage token in the session
     (iventrystore), and shows its name, prompts and token, with the query document's Save As and Modify. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.torvevia.rebean.wi.Prompt, com.torvevia.rebean.wi.Prompts,
        java.net.URLEncoder" %>
<%@ include file="engines.jspf" %>
<%
    String kind = request.getParameter("kind");
    DocumentInstance doc = request.getParameter("sEntry") != null ? engines.getDocumentFromStorageToken(request.getParameter("sEntry"))
            : engines.getService("FullClient".equals(kind) ? ReportEngines.ReportEngineType.FC_REPORT_ENGINE
                    : ReportEngines.ReportEngineType.WI_REPORT_ENGINE).openDocument(Integer.parseInt(request.getParameter("id")));
    String token = doc.getStorageToken(), id = doc.getProperties().getProperty("docrepoid");
    if (request.getParameter("iventrystore") != null)
        session.setAttribute(request.getParameter("iventrystore"), token);
    String self = ctx + "/viewers/cdz_adv/viewDocument.jsp?kind=" + kind + "&sEntry=" + token + "&entSession=" + entSession;
    Prompts prompts = doc.getPrompts();
%>
<html>
<head><title>Document viewer</title></head>
<body>
<h1 id="document"><%= Encoder.encodeHTML(doc.getProperties().getProperty("name")) %></h1>
<p>Document <span id="docid"><%= id %></span>, storage token <span id="token"><%= Encoder.encodeHTML(token) %></span>,
  view type <%= Encoder.encodeHTML(String.valueOf(request.getParameter("ViewType"))) %></p>
<ul id="prompts">
<% for (int i = 0; i < prompts.getCount(); i++) { Prompt prompt = prompts.getItem(i); %>
  <li><%= Encoder.encodeHTML(prompt.getName() + "=" + String.join("; ", prompt.getPreviousValues())) %></li>
<% } %>
</ul>
<% if ("Webi".equals(kind)) { %>
<p><a id="saveas" href="<%= Encoder.encodeHTML(ctx + "/InfoView/CrystalEnterprise_Webi/save.do?sEntry=" + token + "&id=" + id
        + "&submitUrl=" + URLEncoder.encode(ctx + "/viewers/cdz_adv/saveDocument.jsp?sEntry=" + token, "UTF-8")
        + "&cancelUrl=" + URLEncoder.encode(self, "UTF-8")) %>">Save As</a>
  <a id="modify" href="<%= Encoder.encodeHTML(ctx + "/InfoView/CrystalEnterprise_Webi/modify.do?strEntry=" + token) %>">Modify</a></p>
<% } %>
</body>
</html>
