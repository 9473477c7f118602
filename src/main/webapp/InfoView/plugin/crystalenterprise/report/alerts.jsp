<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.sdk.occa.infostore.IInfoObject, com.dranetor.sdk.properties.IProperties" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%@ taglib uri="http://www.dranetor.com/ePortfolio/taglib" prefix="ep" %>
<%-- The instances of a report that raised alerts (ReportAlertsAction): the folder path, each instance (alertsList)
     with its time and the alerts it raised (SI_ALERTS: SI_NUM_ALERTS, SI_ALERT1..n), a link to view it and to its
     status; a search between two days (a new list) and the list's pages (index). --%>
<html:html>
<head><title><bean:message key="alerts.title"/></title></head>
<body>
<%@ include file="reportActions.jspf" %>
<h1 id="title"><bean:message key="alerts.title"/></h1>
<p id="folder"><bean:write name="folderPath"/></p>

<html:form action="/InfoView/CrystalEnterprise_Report/alerts" method="get">
  <html:hidden property="objId"/>
  <html:checkbox property="useSearch"/><bean:message key="history.search"/>
  <html:text property="beginCal.date" size="10"/> - <html:text property="endCal.date" size="10"/>
  <html:submit><bean:message key="history.apply"/></html:submit>
</html:form>

<logic:empty name="alertsList"><p id="empty"><bean:message key="alerts.empty"/></p></logic:empty>
<logic:notEmpty name="alertsList">
<table id="instances">
  <tr><th><bean:message key="history.column.title"/></th><th><bean:message key="history.column.time"/></th><th><bean:message key="history.status.alerts"/></th><th></th></tr>
<logic:iterate id="instance" name="alertsList" type="com.dranetor.sdk.occa.infostore.IInfoObject">
  <tr class="instance" id="instance<%= instance.getID() %>">
    <td><%= com.dranetor.webapp.util.html.Encoder.encodeHTML(instance.getTitle()) %></td>
    <td><%= instance.properties().getProperty("SI_UPDATE_TS").getValue() %></td>
    <td class="alerts"><% IProperties alerts = (IProperties) instance.properties().getProperty("SI_ALERTS").getValue();
      for (int i = 1; alerts.getProperty("SI_NUM_ALERTS") != null && i <= ((Integer) alerts.getProperty("SI_NUM_ALERTS").getValue()).intValue(); i++) {
        IProperties alert = (IProperties) alerts.getProperty("SI_ALERT" + i).getValue(); %>
      <%= com.dranetor.webapp.util.html.Encoder.encodeHTML(alert.getProperty("SI_ALERT_NAME").getValue() + ": " + alert.getProperty("SI_ALERT_MESSAGE").getValue()) %><br><% } %></td>
    <td><a class="view" href="view.do?objId=<%= instance.getID() %>"><bean:message key="plugin.action.view"/></a>
      <a href="historystatus.do?statusObjId=<%= instance.getID() %>"><bean:message key="history.status"/></a></td>
  </tr>
</logic:iterate>
</table>
</logic:notEmpty>

<html:form action="/InfoView/CrystalEnterprise_Report/alerts" method="post">
  <html:hidden property="objId"/>
  <html:hidden property="indexString"/>
  <bean:message key="history.pages"/>
  <logic:iterate id="pageNum" name="index" property="pages">
    <logic:equal name="reportAlertsForm" property="pageNum" value="${pageNum}"><b id="page">${pageNum}</b></logic:equal>
    <logic:notEqual name="reportAlertsForm" property="pageNum" value="${pageNum}"><button type="submit" name="pageNum" value="${pageNum}">${pageNum}</button></logic:notEqual>
  </logic:iterate>
  <logic:equal name="index" property="hasPrev" value="true"><button type="submit" name="indexNum" value="${index.indexNum - 1}"><bean:message key="history.previous"/></button></logic:equal>
  <logic:equal name="index" property="hasNext" value="true"><button type="submit" name="indexNum" value="${index.indexNum + 1}"><bean:message key="history.next"/></button></logic:equal>
  <input type="hidden" name="indexNum" value="${index.indexNum}">
</html:form>
</body>
</html:html>
