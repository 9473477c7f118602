<%-- Stand-in (stubs/) for the document viewer's prompts page: the prompts of the open document sEntry, each
     with its values (separated by ;). The answers are entered and set, the prompts kept in the session for
     the viewer iViewerID (CDZ.<iViewerID>.Prompts), and the page goes on to the portal's submitUrl (a path in
     it) with cmd=updateprompt. --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.torvevia.rebean.wi.*, com.dranetor.webapp.util.html.Encoder" %>
<%
    DocumentInstance document = ((ReportEngines) session.getAttribute("ReportEngines")).getDocumentFromStorageToken(request.getParameter("sEntry"));
    Prompts prompts = document.getPrompts();
    String viewer = request.getParameter("iViewerID"), submitUrl = request.getParameter("submitUrl");
    if ("POST".equals(request.getMethod()) && submitUrl.startsWith("/") && !submitUrl.startsWith("//")) {
        for (int i = 0; i < prompts.getCount(); i++) {
            String answer = request.getParameter("prompt" + i).trim();
            prompts.getItem(i).enterValues(answer.length() == 0 ? new String[0] : answer.split("\\s*;\\s*"));
        }
        document.setPrompts();
        session.setAttribute("CDZ." + viewer + ".Prompts", prompts);
        response.sendRedirect(request.getContextPath() + submitUrl + "?cmd=updateprompt&iViewerID=" + Encoder.encodeURL(viewer));
        return;
    }
%>
<html>
<head><title>Prompts</title></head>
<body>
<form method="post">
<% for (int i = 0; i < prompts.getCount(); i++) {
       Prompt prompt = prompts.getItem(i);
       String[] values = prompt.getCurrentValues().length > 0 ? prompt.getCurrentValues() : prompt.getPreviousValues(); %>
  <p><%= Encoder.encodeHTML(prompt.getName()) %> <input name="prompt<%= i %>" value="<%= Encoder.encodeHTML(String.join("; ", values)) %>"></p>
<% } %>
  <input type="submit" value="OK">
</form>
</body>
</html>
