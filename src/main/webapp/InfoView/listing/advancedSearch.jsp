<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The advanced search: the constraints to match; at least one is needed. --%>
<html:html>
<head><title><bean:message key="listing.advsearch.title"/></title></head>
<body>
<h1><bean:message key="listing.advsearch.title"/></h1>
<logic:present name="searchErrMsg"><p id="searchErrMsg"><bean:write name="searchErrMsg"/></p></logic:present>
<html:form action="/InfoView/listing/showSearch">
  <input type="hidden" name="advSearch" value="true">
  <table>
    <tr><td><bean:message key="listing.advsearch.title.field"/></td><td><html:text property="title"/></td></tr>
    <tr><td><bean:message key="listing.advsearch.description"/></td><td><html:text property="description"/></td></tr>
    <tr><td><bean:message key="listing.advsearch.owner"/></td><td><html:text property="owner"/></td></tr>
    <tr><td><bean:message key="listing.advsearch.keyword"/></td><td><html:text property="keyword"/></td></tr>
    <tr><td><bean:message key="listing.type"/></td><td><html:text property="progID"/></td></tr>
    <tr><td><bean:message key="listing.advsearch.dates"/></td><td>
      <html:select property="dateRangeOption">
        <html:option value="0"><bean:message key="listing.advsearch.anytime"/></html:option>
        <html:option value="1"><bean:message key="listing.advsearch.between"/></html:option>
      </html:select>
      <html:text property="beginCal.date"/> (<bean:write name="reportListForm" property="beginCal.dummyDate" ignore="true"/>)
      <html:text property="endCal.date"/> (<bean:write name="reportListForm" property="endCal.dummyDate" ignore="true"/>)
      <bean:message key="listing.advsearch.dateformat"/></td></tr>
    <tr><td><bean:message key="listing.advsearch.locations"/></td><td>
      <html:checkbox property="usePublic"/><bean:message key="listing.advsearch.public"/>
      <html:checkbox property="useCorporate"/><bean:message key="listing.advsearch.corporate"/>
      <html:checkbox property="usePersonal"/><bean:message key="listing.advsearch.personal"/>
      <html:checkbox property="usePrivate"/><bean:message key="listing.advsearch.favorites"/>
      <html:checkbox property="useInbox"/><bean:message key="listing.advsearch.inbox"/></td></tr>
  </table>
  <html:submit><bean:message key="listing.search"/></html:submit>
</html:form>
</body>
</html:html>
