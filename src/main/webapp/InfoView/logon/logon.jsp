<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html:html>
<head><title><bean:message key="logon.title"/></title></head>
<body>
<jsp:include page="/InfoView/common/logonButtons.do"/>
<h1><bean:message key="logon.title"/></h1>
<html:errors/>
<html:form action="/InfoView/logon" focus="username">
  <table>
    <tr><td><bean:message key="logon.username"/></td><td><html:text property="username"/></td></tr>
    <tr><td><bean:message key="logon.password"/></td><td><html:password property="password" redisplay="false"/></td></tr>
    <logic:equal name="logonForm" property="cmsVisible" value="true">
    <tr><td><bean:message key="logon.cms"/></td><td><html:text property="cms"/></td></tr>
    </logic:equal>
    <logic:equal name="logonForm" property="authenticationVisible" value="true">
    <tr><td><bean:message key="logon.authentication"/></td><td>
      <html:select property="authType">
        <logic:present name="authList" scope="request">
        <html:options collection="authList" property="progId" labelProperty="name"/>
        </logic:present>
      </html:select>
    </td></tr>
    </logic:equal>
  </table>
  <input type="hidden" name="isFromLogonPage" value="true">
  <logic:present name="CE_Action" scope="request">
  <input type="hidden" name="referer" value="<bean:write name="CE_Action" scope="request"/>">
  <input type="hidden" name="refererFormData" value="<bean:write name="CE_Action_Form" scope="request" ignore="true"/>">
  </logic:present>
  <html:hidden property="qryStr"/>
  <html:submit><bean:message key="logon.submit"/></html:submit>
</html:form>
</body>
</html:html>
