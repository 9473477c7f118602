<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- A publication's instances (PublicationHistoryAction): the filter, the instances of the page with their
     status, time, owner, format and subscription, the links to view, status, reschedule and recipients, and
     the actions on the checked ones (historyAction); the pages of the index. --%>
<bean:define id="historyForm" name="publicationHistoryForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationHistoryForm"/>
<html:html>
<head><title><bean:message bundle="publication" key="history.title"/></title></head>
<body>
<h1><bean:message bundle="publication" key="history.title"/>: <bean:write name="historyForm" property="publicationName"/></h1>
<html:form action="/InfoView/CrystalEnterprise_Publication/history">
  <html:hidden property="objId"/>
  <p><html:select property="filter">
      <html:option value="all"><bean:message bundle="publication" key="history.filter.all"/></html:option>
      <html:option value="completed"><bean:message bundle="publication" key="history.filter.completed"/></html:option>
    </html:select>
    <html:checkbox property="onlyUserInstances"/><input type="hidden" name="onlyUserInstances" value="false"><bean:message bundle="publication" key="history.mine"/>
    <html:checkbox property="useSearch"/><input type="hidden" name="useSearch" value="false">
    <html:text property="beginCal.date" size="10"/> - <html:text property="endCal.date" size="10"/>
    <bean:message bundle="publication" key="history.sort"/> <html:text property="sortOrder"/>
    <html:submit><bean:message bundle="publication" key="history.show"/></html:submit></p>
</html:form>
<html:form action="/InfoView/CrystalEnterprise_Publication/history">
  <html:hidden property="objId"/><html:hidden property="filter"/><html:hidden property="onlyUserInstances"/>
  <html:hidden property="useSearch"/><html:hidden property="beginCal.date"/><html:hidden property="endCal.date"/>
  <html:hidden property="sortOrder"/><html:hidden property="indexString"/><html:hidden property="indexNum"/><html:hidden property="pageNum"/>
  <logic:empty name="historyList"><p id="none"><bean:message bundle="publication" key="history.none"/></p></logic:empty>
  <table id="instances">
    <tr><th></th><th><bean:message bundle="publication" key="history.time"/></th><th><bean:message bundle="publication" key="history.instance"/></th>
      <th><bean:message bundle="publication" key="history.status"/></th><th><bean:message bundle="publication" key="history.ranby"/></th>
      <th><bean:message bundle="publication" key="history.format"/></th><th></th><th></th></tr>
  <logic:iterate id="rec" name="historyList" type="com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationUtility.PublicationRecord">
    <tr id="i<bean:write name="rec" property="id"/>">
      <td><input type="checkbox" name="objIds" value="<bean:write name="rec" property="id"/>"></td>
      <td><bean:write name="rec" property="updateTime" format="yyyy-MM-dd HH:mm"/></td>
      <td><logic:equal name="rec" property="viewable" value="true"><html:link page="/InfoView/CrystalEnterprise_Publication/viewinstance.do" paramId="objId" paramName="rec" paramProperty="id"><bean:write name="rec" property="title"/></html:link></logic:equal>
        <logic:notEqual name="rec" property="viewable" value="true"><bean:write name="rec" property="title"/></logic:notEqual></td>
      <td><logic:equal name="rec" property="statusViewable" value="true"><html:link page="/InfoView/CrystalEnterprise_Publication/historystatus.do" paramId="statusObjId" paramName="rec" paramProperty="id"><bean:message bundle="publication" key="<%= rec.getStatusKey() %>"/></html:link></logic:equal>
        <logic:notEqual name="rec" property="statusViewable" value="true"><bean:message bundle="publication" key="<%= rec.getStatusKey() %>"/></logic:notEqual></td>
      <td><bean:write name="rec" property="ranBy"/></td>
      <td><bean:write name="rec" property="formatStr"/></td>
      <td><logic:equal name="rec" property="subscribed" value="true"><bean:message bundle="publication" key="history.subscribed"/></logic:equal></td>
      <td><logic:equal name="rec" property="showRescheduleLink" value="true"><html:link page="/InfoView/CrystalEnterprise_Publication/schedule.do" paramId="objId" paramName="rec" paramProperty="id"><bean:message bundle="publication" key="history.reschedule"/></html:link></logic:equal>
        <logic:equal name="rec" property="showRecipientsLink" value="true"><html:link page="/InfoView/CrystalEnterprise_Publication/recipients.do" paramId="objId" paramName="rec" paramProperty="id"><bean:message bundle="publication" key="history.recipients"/></html:link></logic:equal></td>
    </tr>
  </logic:iterate>
  </table>
  <p><button type="submit" name="historyAction" value="delete"><bean:message bundle="publication" key="history.delete"/></button>
    <button type="submit" name="historyAction" value="pause"><bean:message bundle="publication" key="history.pause"/></button>
    <button type="submit" name="historyAction" value="resume"><bean:message bundle="publication" key="history.resume"/></button>
    <button type="submit" name="historyAction" value="subscribe"><bean:message bundle="publication" key="history.subscribe"/></button>
    <button type="submit" name="historyAction" value="unsubscribe"><bean:message bundle="publication" key="history.unsubscribe"/></button></p>
</html:form>
<html:form action="/InfoView/CrystalEnterprise_Publication/history">
  <html:hidden property="objId"/><html:hidden property="filter"/><html:hidden property="onlyUserInstances"/>
  <html:hidden property="useSearch"/><html:hidden property="beginCal.date"/><html:hidden property="endCal.date"/>
  <html:hidden property="sortOrder"/><html:hidden property="indexString"/><html:hidden property="indexNum"/>
  <bean:message bundle="publication" key="history.page"/>
  <logic:iterate id="pageNum" name="index" property="pages"><button type="submit" name="pageNum" value="${pageNum}">${pageNum}</button></logic:iterate>
  <logic:equal name="index" property="hasPrev" value="true"><button type="submit" name="indexNum" value="${index.indexNum - 1}">&lt;</button></logic:equal>
  <logic:equal name="index" property="hasNext" value="true"><button type="submit" name="indexNum" value="${index.indexNum + 1}">&gt;</button></logic:equal>
</html:form>
</body>
</html:html>
