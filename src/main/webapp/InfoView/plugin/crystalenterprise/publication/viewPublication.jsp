<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The documents a publication's instance made (PublicationViewAction): each opens through its plugin's
     viewinstance action (gotoAction, in a window of its own when its plugin says so); the pages of the index. --%>
<html:html>
<head><title><bean:message bundle="publication" key="view.title"/></title>
<script type="text/javascript" src="<html:rewrite page="/InfoView/utils/utils.js"/>"></script></head>
<body>
<h1><bean:message bundle="publication" key="view.title"/>: <bean:write name="publicationViewForm" property="publicationName"/>
  <bean:write name="publicationViewForm" property="publicationTime" format="yyyy-MM-dd HH:mm"/></h1>
<ul id="documents">
<logic:iterate id="rec" name="instanceList" type="com.dranetor.ePortfolio.plugin.crystalenterprise.publication.PublicationUtility.PublicationRecord">
  <li><logic:equal name="rec" property="viewable" value="true">
      <a href="<bean:write name="rec" property="componentActionLink"/>" onclick="gotoAction(this.href, <%= rec.getId() %>, <%= rec.isViewInPortal() %>, '<%= rec.getWindowName() %>', '<%= rec.getWindowProps() == null ? "" : rec.getWindowProps() %>'); return false;"><bean:write name="rec" property="title"/></a></logic:equal>
    <logic:notEqual name="rec" property="viewable" value="true"><bean:write name="rec" property="title"/></logic:notEqual></li>
</logic:iterate>
</ul>
<html:form action="/InfoView/CrystalEnterprise_Publication/viewinstance">
  <html:hidden property="objId"/><html:hidden property="sortOrder"/>
  <html:hidden property="indexString"/><html:hidden property="indexNum"/>
  <bean:message bundle="publication" key="history.page"/>
  <logic:iterate id="pageNum" name="index" property="pages"><button type="submit" name="pageNum" value="${pageNum}">${pageNum}</button></logic:iterate>
</html:form>
</body>
</html:html>
