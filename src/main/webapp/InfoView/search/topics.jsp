<%@ page contentType="text/html; charset=UTF-8" import="com.dranetor.webapp.util.html.Encoder" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html:html>
<head><title><bean:message key="search.topics"/></title></head>
<body>
<h1><bean:message key="search.topics"/></h1>
<logic:notEmpty name="searchListForm" property="selectedTerms">
<ul id="selected"><bean:message key="search.selected"/>
<logic:iterate id="sel" name="searchListForm" property="selectedTerms" type="com.dranetor.ePortfolio.framework.search.NavigationSearchAction.SelectedTerms">
<li><bean:write name="sel" property="displayName"/>
 <a href="navigationSearch.do?act=del&amp;currSelected=<%= Encoder.encodeURL(sel.getDisplayName()) %>"><bean:message key="search.remove"/></a></li>
</logic:iterate>
</ul>
</logic:notEmpty>
<logic:iterate id="topic" name="searchListForm" property="topics" type="com.dranetor.ePortfolio.framework.search.NavigationSearchAction.Topic">
<h2><bean:write name="topic" property="name"/><logic:greaterEqual name="topic" property="docCount" value="0"> (<bean:write name="topic" property="docCount"/>)</logic:greaterEqual></h2>
<ul>
<logic:iterate id="rec" name="topic" property="records" type="com.dranetor.ePortfolio.framework.search.NavigationSearchAction.TopicRecord">
<li><a href="navigationSearch.do?act=addt&amp;currSelected=<%= Encoder.encodeURL(topic.getName() + ": " + rec.getName())
 %>&amp;topicTerm=<%= Encoder.encodeURL(rec.getTerm()) %>"><bean:write name="rec" property="name"/></a> (<bean:write name="rec" property="docCount"/>)</li>
</logic:iterate>
</ul>
</logic:iterate>
</body>
</html:html>
