<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<html:html>
<head><title><bean:message key="error.title"/></title></head>
<body>
<h1><bean:message key="error.title"/></h1>
<div id="errors"><html:errors/></div>
<logic:present name="errtype" scope="request">
<p><bean:message key="error.type"/> <span id="errtype"><bean:write name="errtype" scope="request"/></span>
 (<bean:write name="errnum" scope="request"/>)</p>
</logic:present>
<logic:present name="errmsg" scope="request"><p id="errmsg"><bean:write name="errmsg" scope="request"/></p></logic:present>
</body>
</html:html>
