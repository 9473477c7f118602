<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The page of the query-document editor (an applet, not part of this portal): the parameters it gets
     (appletparams: its engine sessions, the document, the universe connection), and its Save As. --%>
<html:html>
<head><title><bean:message key="webi.editor.title"/></title>
<script src="<%= request.getContextPath() %>/InfoView/utils/utils.js"></script>
<logic:present name="displayWorkspaceHeaderTitle"><script><bean:write name="displayWorkspaceHeaderTitle" filter="false"/> displayWorkspaceHeaderTitle();</script></logic:present>
</head>
<body>
<h1><bean:message key="webi.editor.title"/></h1>
<dl id="appletparams">
  <dt>WISession</dt><dd><bean:write name="appletparams" property="WISession"/></dd>
  <dt>CDZSession</dt><dd><bean:write name="appletparams" property="CDZSession"/></dd>
  <dt>DocumentID</dt><dd><bean:write name="appletparams" property="docID"/></dd>
  <dt>Connection</dt><dd><bean:write name="appletparams" property="connection" ignore="true"/></dd>
  <dt>NewDocument</dt><dd><bean:write name="appletparams" property="newDocument" ignore="true"/></dd>
  <dt>Lang</dt><dd><bean:write name="lang"/></dd>
  <dt>JavaPluginPath</dt><dd><bean:write name="viewrpt.javaPluginPath" ignore="true"/></dd>
  <dt>Version</dt><dd><bean:write name="applet.version" ignore="true"/></dd>
</dl>
<p><a id="saveas" href="<%= request.getContextPath() %>/InfoView/CrystalEnterprise_Webi/save.do?isAppletSave=true&amp;id=<bean:write name="appletparams" property="docID"/>"><bean:message key="webi.saveas"/></a></p>
</body>
</html:html>
