<%-- Stand-in (stubs/) for the viewer's prompt page: it shows the prompts of the open document (sEntry),
     each with the values it last ran with; on post it enters the values given ("a; b"), keeps the prompts
     in the session as CDZ.<iViewerID>.Prompts and, for a schedule (action=schedule), hands them to the
     schedule page (cmd=updateprompt). --%>
<%@ page contentType="text/html; charset=UTF-8" import="com.torvevia.rebean.wi.Prompt, com.torvevia.rebean.wi.Prompts" %>
<%@ include file="engines.jspf" %>
<%
    Prompts prompts = engines.getDocumentFromStorageToken(request.getParameter("sEntry")).getPrompts();
    String viewer = request.getParameter("iViewerID");
    if ("POST".equals(request.getMethod())) {
        for (int i = 0; i < prompts.getCount(); i++) {
            String value = request.getParameter("prompt" + i);
            if (value != null && value.trim().length() > 0)
                prompts.getItem(i).enterValues(value.trim().split("\\s*;\\s*"));
        }
        session.setAttribute("CDZ." + viewer + ".Prompts", prompts);
        if ("schedule".equals(request.getParameter("action"))) {
            response.sendRedirect(ctx + "/InfoView/CrystalEnterprise_Webi/submitSchedule.do?cmd=updateprompt&iViewerID=" + viewer);
            return;
        }
    }
%>
<html>
<head><title>Prompts</title></head>
<body>
<form method="post">
<% for (int i = 0; i < prompts.getCount(); i++) { Prompt prompt = prompts.getItem(i); %>
  <p><%= Encoder.encodeHTML(prompt.getName()) %> (<%= Encoder.encodeHTML(String.join("; ", prompt.getPreviousValues())) %>)
    <input type="text" name="prompt<%= i %>" value="<%= Encoder.encodeHTML(String.join("; ", prompt.getCurrentValues())) %>"></p>
<% } %>
  <input type="submit" value="OK">
</form>
</body>
</html>
