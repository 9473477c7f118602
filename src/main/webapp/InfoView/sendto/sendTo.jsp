<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- Send objects (SendToAction): the objects, and the fields of the chosen destination, or that the
     system does not deliver there; send or cancel. --%>
<% String formName = "sendToForm"; %>
<bean:define id="scheduleForm" name="sendToForm" type="com.dranetor.ePortfolio.framework.sendto.SendToForm"/>
<html:html>
<head><title><bean:message key="sendto.title"/></title></head>
<body>
<h1><bean:message key="sendto.title"/></h1>
<ul id="sendObjects"><logic:iterate id="object" name="sendToForm" property="sendObjects">
  <li><bean:write name="object" property="title"/></li>
</logic:iterate></ul>
<logic:equal name="sendToForm" property="destinationAvailable" value="false">
<p id="unavailable"><bean:message key="sendto.unavailable"/></p>
<html:form action="/InfoView/sendto/sendTo"><button type="submit" name="action" value="cancel"><bean:message key="sendto.cancel"/></button></html:form>
</logic:equal>
<logic:equal name="sendToForm" property="destinationAvailable" value="true">
<html:form action="/InfoView/sendto/sendTo">
  <%@ include file="/InfoView/schedule/destination.jspf" %>
  <p><button type="submit" name="action" value="send"><bean:message key="sendto.send"/></button>
    <button type="submit" name="action" value="cancel"><bean:message key="sendto.cancel"/></button>
    <html:submit><bean:message key="schedule.show"/></html:submit></p>
</html:form>
</logic:equal>
</body>
</html:html>
