<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator, java.util.List, org.apache.commons.beanutils.PropertyUtils" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The recipients of a pending or paused instance (PublicationInstanceRecipientsAction), chosen as on the
     publication's modify page; okPage stores them and goes back to the history. --%>
<% String formName = "publicationInstanceRecipientsForm"; %>
<bean:define id="pubForm" name="publicationInstanceRecipientsForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationInstanceRecipientsForm"/>
<html:html>
<head><title><bean:message bundle="publication" key="recipients.title"/></title></head>
<body>
<h1><bean:message bundle="publication" key="recipients.title"/>: <bean:write name="pubForm" property="instanceNameAndTime"/></h1>
<logic:equal name="pubForm" property="tooLate" value="true"><p id="toolate"><bean:message bundle="publication" key="recipients.toolate"/></p></logic:equal>
<html:form action="/InfoView/CrystalEnterprise_Publication/recipients">
<logic:equal name="pubForm" property="showMainPage" value="true">
  <%@ include file="recipientLists.jspf" %>
  <p><button type="submit" name="cmd" value="okPage"><bean:message bundle="publication" key="modify.ok"/></button>
    <button type="submit" name="cmd" value="cancelPage"><bean:message bundle="publication" key="modify.cancel"/></button></p>
</logic:equal>
<logic:equal name="pubForm" property="showSelectRecipients" value="true">
  <%@ include file="recipients.jspf" %>
</logic:equal>
  <html:hidden property="instanceId"/><html:hidden property="parentId"/><html:hidden property="instanceNameAndTime"/>
  <html:hidden property="recipientType"/><html:hidden property="showSelectRecipients"/><html:hidden property="viewState"/>
</html:form>
</body>
</html:html>
