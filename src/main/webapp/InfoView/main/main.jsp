<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- the frame page (MainAction): the header with its menus and buttons above the workspace, which opens the listing frame of the initial view --%>
<html:html>
<head>
<title><bean:message key="main.title"/></title>
<script>var clientSessionEndMode = '<bean:write name="CLIENT_SESSION_END_MODE" scope="request"/>';</script>
</head>
<frameset rows="40%,*">
  <frame name="header" src="headerPlus.do">
  <frame name="workspace" src="objectList.do<logic:present parameter="objId"><bean:parameter id="objId" name="objId"/>?objId=<bean:write name="objId"/></logic:present>">
</frameset>
</html:html>
