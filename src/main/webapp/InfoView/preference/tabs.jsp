<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- the preference tabs, and the page of the chosen tab --%>
<html:html>
<head><title><bean:message key="preferences.title"/></title></head>
<body>
<h1><bean:message key="preferences.title"/></h1>
<ul id="tabs">
<logic:iterate id="tab" name="tabs" type="com.dranetor.ePortfolio.framework.preference.PreferencesTab">
  <li><html:link page="/InfoView/preference/tabs.do" paramId="tab" paramName="tab" paramProperty="id"><bean:write name="tab" property="description"/></html:link></li>
</logic:iterate>
</ul>
<logic:iterate id="tab" name="tabs" type="com.dranetor.ePortfolio.framework.preference.PreferencesTab">
<% if (tab.getId().equals(request.getParameter("tab"))) { %>
<jsp:include page="<%= tab.getUrl() %>" flush="true"/>
<% } %>
</logic:iterate>
</body>
</html:html>
