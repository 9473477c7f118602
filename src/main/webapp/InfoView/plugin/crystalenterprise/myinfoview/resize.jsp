<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%-- the dashboard page asks for the screen size: this page goes back to mainURL (a path of the
     portal) with the window's width and height --%>
<bean:parameter id="mainURL" name="mainURL"/>
<% String back = request.getContextPath() + mainURL + (mainURL.indexOf('?') < 0 ? "?" : "&"); %>
<html>
<head>
<title><bean:message key="myinfoview.resize.title"/></title>
<script type="text/javascript">location.replace('<%= com.dranetor.webapp.util.html.Encoder.encodeJS(back) %>width=' + screen.width + '&height=' + screen.height);</script>
</head>
<body>
<a id="size" href="<%= com.dranetor.webapp.util.html.Encoder.encodeHTML(back) %>width=1024&amp;height=768"><bean:message key="myinfoview.resize.size"/></a>
</body>
</html>
