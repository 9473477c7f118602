<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The instances of a desktop-client document (FullClientHistoryAction): a page of them (historyList) with
     status, time, title, owner, prompts and format, and their view, status and reschedule links; the checked
     ones are deleted, paused or resumed. The paging state goes back in hidden fields, after the page buttons. --%>
<bean:define id="object" name="object" type="com.dranetor.sdk.occa.infostore.IInfoObject"/>
<html:html>
<head><title><bean:message bundle="FullClientResources" key="history.title"/></title></head>
<body>
<h1><bean:message bundle="FullClientResources" key="history.title"/>: <bean:write name="fullClientHistoryForm" property="fullClientName" ignore="true"/></h1>
<html:form action="/InfoView/CrystalEnterprise_FullClient/history">
  <p><html:select property="filter">
      <html:option value="all"><bean:message bundle="FullClientResources" key="history.filter.all"/></html:option>
      <html:option value="completed"><bean:message bundle="FullClientResources" key="history.filter.completed"/></html:option>
    </html:select>
    <html:checkbox property="onlyUserInstances"/><bean:message bundle="FullClientResources" key="history.onlymine"/>
    <html:submit><bean:message bundle="FullClientResources" key="history.show"/></html:submit></p>
  <table id="instances">
    <tr><th></th><th><bean:message bundle="FullClientResources" key="history.status"/></th><th><bean:message bundle="FullClientResources" key="history.time"/></th>
      <th><bean:message bundle="FullClientResources" key="history.title.column"/></th><th><bean:message bundle="FullClientResources" key="history.ranby"/></th>
      <th><bean:message bundle="FullClientResources" key="history.parameters"/></th><th><bean:message bundle="FullClientResources" key="history.format"/></th><th></th></tr>
    <logic:iterate id="record" name="historyList" type="com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient.FullClientUtility.FullClientRecord">
    <tr id="instance<%= record.getId() %>"><td><html:multibox property="objIds"><%= record.getId() %></html:multibox></td>
      <td><bean:message bundle="FullClientResources" name="record" property="statusKey"/></td>
      <td><bean:write name="record" property="updateTime" format="yyyy-MM-dd HH:mm" ignore="true"/></td>
      <td><bean:write name="record" property="title"/></td><td><bean:write name="record" property="ranBy" ignore="true"/></td>
      <td><bean:write name="record" property="parametersStr"/></td><td><bean:write name="record" property="formatStr"/></td>
      <td><logic:equal name="record" property="viewable" value="true"><a href="view.do?objId=<%= record.getId() %>"><bean:message bundle="FullClientResources" key="history.view"/></a></logic:equal>
        <logic:equal name="record" property="statusViewable" value="true"><a href="historyStatus.do?statusObjId=<%= record.getId() %>"><bean:message bundle="FullClientResources" key="history.statuslink"/></a></logic:equal>
        <logic:equal name="record" property="showRescheduleLink" value="true"><a href="schedule.do?objId=<%= record.getId() %>"><bean:message bundle="FullClientResources" key="history.reschedule"/></a></logic:equal></td></tr>
    </logic:iterate>
  </table>
  <p><button type="submit" name="historyAction" value="delete"><bean:message bundle="FullClientResources" key="history.delete"/></button>
    <button type="submit" name="historyAction" value="pause"><bean:message bundle="FullClientResources" key="history.pause"/></button>
    <button type="submit" name="historyAction" value="resume"><bean:message bundle="FullClientResources" key="history.resume"/></button></p>
  <p id="pages"><logic:equal name="index" property="hasPrev" value="true"><button type="submit" name="indexNum" value="0">&lt;&lt;</button></logic:equal>
    <logic:iterate id="pageNumber" name="index" property="pages"><button type="submit" name="pageNum" value="<bean:write name="pageNumber"/>"><bean:write name="pageNumber"/></button></logic:iterate>
    <logic:equal name="index" property="hasNext" value="true"><button type="submit" name="indexNum" value="<%= Integer.MAX_VALUE %>">&gt;&gt;</button></logic:equal></p>
  <input type="hidden" name="objId" value="<%= object.getID() %>">
  <html:hidden property="fullClientName"/><html:hidden property="indexString"/><html:hidden property="indexNum"/>
  <html:hidden property="pageNum"/><html:hidden property="sortOrder"/>
</html:form>
</body>
</html:html>
