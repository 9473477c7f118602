<%-- the start page: the logon page --%>
<% response.sendRedirect("InfoView/logon.do"); %>
