<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator, java.util.List, org.apache.commons.beanutils.PropertyUtils" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- A test run of a publication (PublicationTestModeAction): its recipients and destinations, chosen as on
     its modify and schedule pages (destexpand opens or closes the destinations); doCommit runs it now.
     Each button posts its cmd, else the empty cmd at the end; the form's lists travel in viewState. --%>
<% String formName = "publicationTestModeForm"; %>
<bean:define id="scheduleForm" name="publicationTestModeForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationTestModeForm"/>
<html:html>
<head><title><bean:message bundle="publication" key="testmode.title"/></title></head>
<body>
<h1><bean:message bundle="publication" key="testmode.title"/>: <bean:write name="scheduleForm" property="publicationName"/></h1>
<html:form action="/InfoView/CrystalEnterprise_Publication/testMode">
<logic:equal name="scheduleForm" property="showMainPage" value="true">
  <%@ include file="recipientLists.jspf" %>
  <logic:equal name="destination" value="true">
  <p><button type="submit" name="cmd" value="destexpand"><bean:message key="schedule.destination"/></button></p>
  </logic:equal>
  <logic:equal name="scheduleForm" property="destinationExpanded" value="true">
  <%@ include file="destinations.jspf" %>
  </logic:equal>
  <p><button type="submit" name="cmd" value="doCommit"><bean:message bundle="publication" key="testmode.run"/></button>
    <button type="submit" name="cmd" value="cancelPage"><bean:message bundle="publication" key="modify.cancel"/></button></p>
</logic:equal>
<logic:equal name="scheduleForm" property="showSelectRecipients" value="true">
  <%@ include file="recipients.jspf" %>
</logic:equal>
  <html:hidden property="publicationId"/><html:hidden property="publicationName"/><html:hidden property="recipientType"/>
  <html:hidden property="showSelectRecipients"/><html:hidden property="destinationExpanded"/><html:hidden property="viewState"/>
  <input type="hidden" name="cmd" value="">
</html:form>
</body>
</html:html>
