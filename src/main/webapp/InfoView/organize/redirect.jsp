<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- after an organize action: back to the source listing (objId), or the failure with a link to it --%>
<logic:notPresent name="organizeError" scope="request">
<% response.sendRedirect(request.getContextPath() + "/InfoView/listing/reportList.do?objId=" + request.getParameter("objId")); %>
</logic:notPresent>
<logic:present name="organizeError" scope="request">
<html><body>
<p id="organizeError"><bean:write name="organizeError" scope="request"/></p>
<p><a href="<%= request.getContextPath() %>/InfoView/listing/reportList.do?objId=<%= request.getParameter("objId") %>"><bean:message key="organize.back"/></a></p>
</body></html>
</logic:present>
