<%@ page contentType="text/html; charset=UTF-8" import="java.util.Iterator, java.util.List, org.apache.commons.beanutils.PropertyUtils, com.dranetor.ePortfolio.framework.common.CrystalIdentity, com.dranetor.ePortfolio.framework.common.UserSettings,
    com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationModifyForm, com.torvevia.tagcontrols.genericcontrols.ITreeNode, org.apache.struts.util.ResponseUtils" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<jsp:useBean id="selectPubDocTreeSrc" scope="session" class="com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationDocumentTreeCtrlDataSource"/>
<%-- A publication's definition (PublicationModifyAction): the main page, or the one part being chosen
     (document, recipients, profiles, the profiles' variables of the document). Each button posts its cmd;
     the form's state travels in hidden fields (viewState holds its lists). Lists of ids are typed, each id
     after a comma (",11,12"); variables as "profile id=variable,variable&...". --%>
<% String formName = "publicationModifyForm"; %>
<bean:define id="pubForm" name="publicationModifyForm" type="com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationModifyForm"/>
<html:html>
<head><title><bean:message bundle="publication" key="modify.title"/></title></head>
<body>
<h1><bean:message bundle="publication" key="modify.title"/>: <bean:write name="pubForm" property="publicationName"/></h1>
<html:form action="/InfoView/CrystalEnterprise_Publication/modify">
<logic:equal name="pubForm" property="showMainPage" value="true">
  <h2><bean:message bundle="publication" key="modify.source"/></h2>
  <p id="source"><bean:write name="pubForm" property="sourceFullName"/>
    <button type="submit" name="cmd" value="showSelectSource"><bean:message bundle="publication" key="modify.source.choose"/></button></p>
  <%@ include file="recipientLists.jspf" %>
  <h2><bean:message bundle="publication" key="modify.profiles"/></h2>
  <ul id="profiles"><logic:iterate id="p" name="pubForm" property="profiles">
    <li><bean:write name="p" property="id"/> <bean:write name="p" property="title"/></li></logic:iterate></ul>
  <logic:equal name="pubForm" property="dupGlobalTargetsFoundMain" value="true"><p id="dupGlobal"><bean:message bundle="publication" key="modify.dup.glob.targs.label"/></p></logic:equal>
  <logic:equal name="pubForm" property="dupLocalTargetsFoundMain" value="true"><p id="dupLocal"><bean:message bundle="publication" key="modify.dup.loc.targs.label"/></p></logic:equal>
  <p><button type="submit" name="cmd" value="showSelectProfiles"><bean:message bundle="publication" key="modify.profiles.choose"/></button>
    <button type="submit" name="cmd" value="showModifyTargets"><bean:message bundle="publication" key="modify.targets.edit"/></button></p>
  <h2><bean:message bundle="publication" key="modify.advanced"/></h2>
  <p><html:radio property="resolutionType" value="treewalk"/><bean:message bundle="publication" key="modify.resolution.treewalk"/>
    <html:radio property="resolutionType" value="walkandmerge"/><bean:message bundle="publication" key="modify.resolution.walkandmerge"/></p>
  <p><html:checkbox property="showNonProfiledUsersStr" value="true"/><bean:message bundle="publication" key="modify.nonprofiled"/>
    <button type="submit" name="cmd" value="toggleNonProfiledUsers"><bean:message bundle="publication" key="modify.nonprofiled.show"/></button></p>
  <ul id="nonProfiledUsers"><logic:iterate id="name" name="pubForm" property="nonProfiledUsers"><li><bean:write name="name"/></li></logic:iterate></ul>
  <p><button type="submit" name="cmd" value="okPage"><bean:message bundle="publication" key="modify.ok"/></button>
    <button type="submit" name="cmd" value="applyPage"><bean:message bundle="publication" key="modify.apply"/></button>
    <button type="submit" name="cmd" value="cancelPage"><bean:message bundle="publication" key="modify.cancel"/></button></p>
</logic:equal>
<logic:notEqual name="pubForm" property="showMainPage" value="true">
  <html:hidden property="resolutionType"/><html:hidden property="showNonProfiledUsersStr"/>
</logic:notEqual>

<logic:equal name="pubForm" property="showSelectSource" value="true">
<%  CrystalIdentity treeIdent = (CrystalIdentity) session.getAttribute("CE_Session");
    selectPubDocTreeSrc.init(treeIdent.getSession(), UserSettings.getLocale(request, treeIdent), "");
    int[] roots = {23, treeIdent.getFavFolderId()};
    int parentId = request.getParameter("parentId") == null ? roots[0] : Integer.parseInt(request.getParameter("parentId")); %>
  <h2><bean:message bundle="publication" key="modify.source.choose"/></h2>
  <p id="roots"><button type="submit" name="parentId" value="<%= roots[0] %>">23</button>
    <button type="submit" name="parentId" value="<%= roots[1] %>"><%= roots[1] %></button></p>
  <ul id="nodes"><% for (Iterator it = selectPubDocTreeSrc.getChildren(parentId).iterator(); it.hasNext();) {
      ITreeNode node = (ITreeNode) it.next(); %>
    <li><% if (node.retrieveIsSelectable()) { %><input type="radio" name="selectedDocumentId" value="<%= node.retrieveUid() %>"><% } %><%= node.retrieveUid() %> <%= ResponseUtils.filter(node.retrieveTitle()) %>
      <% if (!node.retrieveIsLeaf()) { %><button type="submit" name="parentId" value="<%= node.retrieveUid() %>"><bean:message bundle="publication" key="modify.source.open"/></button><% } %></li><% } %>
  </ul>
  <p><button type="submit" name="cmd" value="setSource"><bean:message bundle="publication" key="modify.set"/></button>
    <button type="submit" name="cmd" value="cancelSource"><bean:message bundle="publication" key="modify.cancel"/></button></p>
  <input type="hidden" name="cmd" value="showSelectSource">
</logic:equal>

<logic:equal name="pubForm" property="showSelectRecipients" value="true">
  <%@ include file="recipients.jspf" %>
</logic:equal>

<logic:equal name="pubForm" property="showSelectProfiles" value="true">
<%  StringBuffer selected = new StringBuffer();
    for (Iterator it = pubForm.getSelectedProfiles().iterator(); it.hasNext();)
        selected.append(',').append(((PublicationModifyForm.ProfileAndTargetsListboxItem) it.next()).getProfileId()); %>
  <h2><bean:message bundle="publication" key="modify.profiles"/></h2>
  <p><bean:message bundle="publication" key="modify.search"/> <html:text property="searchProfilesTextBox"/>
    <button type="submit" name="cmd" value="searchProfiles"><bean:message bundle="publication" key="modify.search"/></button></p>
  <p><bean:message bundle="publication" key="modify.available"/>
    <logic:equal name="pubForm" property="tooManyProfiles" value="true"><bean:message bundle="publication" key="modify.toomany"/></logic:equal></p>
  <ul id="available"><logic:iterate id="p" name="pubForm" property="availableProfiles">
    <li><bean:write name="p" property="profileId"/> <bean:write name="p" property="profileName"/> (<bean:write name="p" property="targets"/>)</li></logic:iterate></ul>
  <p><bean:message bundle="publication" key="modify.profiles.ids"/> <input type="text" name="selectedProfileIds" value="<%= selected %>"></p>
  <ul id="selected"><logic:iterate id="p" name="pubForm" property="selectedProfiles">
    <li><bean:write name="p" property="profileId"/> <bean:write name="p" property="profileName"/> (<bean:write name="p" property="targets"/>)</li></logic:iterate></ul>
  <p id="duplicates"><bean:write name="pubForm" property="duplicateGlobalTargetsMsgSub" filter="false"/></p>
  <p><button type="submit" name="cmd" value="setProfiles"><bean:message bundle="publication" key="modify.set"/></button>
    <button type="submit" name="cmd" value="cancelProfiles"><bean:message bundle="publication" key="modify.cancel"/></button></p>
</logic:equal>

<logic:equal name="pubForm" property="showModifyTargets" value="true">
<%  StringBuffer changed = new StringBuffer();
    for (Iterator it = pubForm.getProfilesAndLocalTargetVars().iterator(); it.hasNext();) {
        PublicationModifyForm.ProfileAndTargetsListboxItem item = (PublicationModifyForm.ProfileAndTargetsListboxItem) it.next();
        changed.append(changed.length() == 0 ? "" : "&").append(item.getProfileId()).append('=').append(item.getTargets());
    } %>
  <h2><bean:message bundle="publication" key="modify.targets"/>: <bean:write name="pubForm" property="sourceName"/></h2>
  <ul id="targets"><logic:iterate id="p" name="pubForm" property="profilesAndLocalTargetVars">
    <li><bean:write name="p" property="profileId"/> <bean:write name="p" property="profileName"/>: <bean:write name="p" property="targets"/></li></logic:iterate></ul>
  <p><bean:message bundle="publication" key="modify.targets.changed"/>
    <input type="text" name="changedLocalTargets" size="60" value="<%= ResponseUtils.filter(changed.toString()) %>"></p>
  <p id="duplicates"><bean:write name="pubForm" property="duplicateLocalTargetsMsgSub" filter="false"/></p>
  <p><button type="submit" name="cmd" value="setTargets"><bean:message bundle="publication" key="modify.set"/></button>
    <button type="submit" name="cmd" value="cancelTargets"><bean:message bundle="publication" key="modify.cancel"/></button></p>
</logic:equal>

  <html:hidden property="publicationId"/><html:hidden property="publicationName"/><html:hidden property="sourceId"/>
  <html:hidden property="sourceName"/><html:hidden property="sourceFullName"/><html:hidden property="recipientType"/>
  <html:hidden property="showSelectSource"/><html:hidden property="showSelectRecipients"/><html:hidden property="showSelectProfiles"/>
  <html:hidden property="showModifyTargets"/><html:hidden property="dupGlobalTargetsFoundMain"/><html:hidden property="dupLocalTargetsFoundMain"/>
  <html:hidden property="viewState"/>
</html:form>
</body>
</html:html>
