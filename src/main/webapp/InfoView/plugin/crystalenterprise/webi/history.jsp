<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- A query document's instances (historyList of WebiRecord, a page of the index): each with its time,
     status, owner, format and prompt values, its view, status and reschedule links; the checked ones are
     deleted, paused or resumed (historyAction). The page buttons come before the hidden pageNum, so that
     a pressed one is the value posted first. --%>
<html:html>
<head><title><bean:message key="webi.history.title"/></title></head>
<body>
<h1><bean:message key="webi.history.title"/>: <bean:write name="webiHistoryForm" property="webiName" ignore="true"/></h1>
<html:form action="/InfoView/CrystalEnterprise_Webi/history">
  <p><html:select property="filter">
      <html:option value="all"><bean:message key="webi.history.all"/></html:option>
      <html:option value="completed"><bean:message key="webi.history.completed"/></html:option>
    </html:select>
    <html:checkbox property="onlyUserInstances"/><bean:message key="webi.history.mine"/>
    <html:submit><bean:message key="webi.history.show"/></html:submit></p>
  <table id="history">
    <tr><th></th><th><bean:message key="webi.history.time"/></th><th><bean:message key="webi.history.instance"/></th>
      <th><bean:message key="history.status" bundle="WebiResources"/></th><th><bean:message key="webi.history.ranby"/></th>
      <th><bean:message key="webi.history.format"/></th><th><bean:message key="webi.history.prompts"/></th><th></th></tr>
    <logic:iterate id="record" name="historyList" type="com.dranetor.ePortfolio.plugin.crystalenterprise.webi.WebiUtility.WebiRecord">
    <tr id="instance<%= record.getId() %>"><td><html:multibox property="objIds"><%= record.getId() %></html:multibox></td>
      <td><bean:write name="record" property="updateTime" format="yyyy-MM-dd HH:mm" ignore="true"/></td>
      <td><logic:equal name="record" property="viewable" value="true"><html:link page="<%= \"/InfoView/CrystalEnterprise_Webi/view.do?objId=\" + record.getId() + \"&parentId=\" + ((com.dranetor.sdk.occa.infostore.IInfoObject) request.getAttribute(\"object\")).getID() %>"><bean:write name="record" property="title"/></html:link></logic:equal>
        <logic:notEqual name="record" property="viewable" value="true"><bean:write name="record" property="title"/></logic:notEqual></td>
      <td><logic:equal name="record" property="statusViewable" value="true"><html:link page="<%= \"/InfoView/CrystalEnterprise_Webi/historystatus.do?statusObjId=\" + record.getId() %>"><bean:message name="record" property="statusKey" bundle="WebiResources"/></html:link></logic:equal>
        <logic:notEqual name="record" property="statusViewable" value="true"><bean:message name="record" property="statusKey" bundle="WebiResources"/></logic:notEqual></td>
      <td><bean:write name="record" property="ranBy" ignore="true"/></td>
      <td><bean:write name="record" property="formatStr"/></td>
      <td><bean:write name="record" property="parametersStr"/></td>
      <td><logic:equal name="record" property="showRescheduleLink" value="true"><html:link page="<%= \"/InfoView/CrystalEnterprise_Webi/schedule.do?objId=\" + record.getId() %>"><bean:message key="webi.history.reschedule"/></html:link></logic:equal></td></tr>
    </logic:iterate>
  </table>
  <p><bean:message key="listing.pages"/>
    <logic:iterate id="pageNo" name="index" property="pages"><button type="submit" name="pageNum" value="${pageNo}">${pageNo}</button></logic:iterate></p>
  <p><button type="submit" name="historyAction" value="delete"><bean:message key="webi.history.delete"/></button>
    <button type="submit" name="historyAction" value="pause"><bean:message key="webi.history.pause"/></button>
    <button type="submit" name="historyAction" value="resume"><bean:message key="webi.history.resume"/></button></p>
  <html:hidden property="objId" value="<%= String.valueOf(((com.dranetor.sdk.occa.infostore.IInfoObject) request.getAttribute(\"object\")).getID()) %>"/>
  <html:hidden property="indexString"/>
  <html:hidden property="pageNum"/>
  <html:hidden property="indexNum"/>
  <html:hidden property="sortOrder"/>
  <html:hidden property="webiName"/>
</html:form>
</body>
</html:html>
