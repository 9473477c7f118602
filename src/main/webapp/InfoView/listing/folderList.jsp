<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- The folder pane: the folders below the listed one, or those whose names match the search
     (request attribute folderList), each opening its listing frame; or the category buttons the
     user may use here. --%>
<html:html>
<head><title><bean:message key="listing.folders.title"/></title></head>
<body>
<logic:equal name="reportListForm" property="mayCreateCat" value="true"><button type="button" id="createCategory"><bean:message key="listing.category.create"/></button></logic:equal>
<logic:equal name="reportListForm" property="mayDeleteCat" value="true"><button type="button" id="deleteCategory"><bean:message key="listing.category.delete"/></button></logic:equal>
<logic:present name="folderList">
<logic:empty name="folderList"><p id="empty"><bean:message key="listing.folders.none"/></p></logic:empty>
<table id="folders">
<logic:iterate id="folder" name="folderList" type="com.dranetor.sdk.occa.infostore.IInfoObject">
  <tr class="folder"><td><a href="../main/objectList.do?objId=<bean:write name="folder" property="ID"/>" target="_parent"><bean:write name="folder" property="title"/></a></td></tr>
</logic:iterate>
</table>
</logic:present>
<logic:present name="folderIndex">
<html:form action="/InfoView/listing/folderList" method="get">
  <html:hidden property="searchText"/>
  <html:hidden property="searchParam"/>
  <html:hidden property="folderIndexString"/>
  <input type="hidden" name="folderIndexNum" value="${folderIndex.indexNum}">
  <bean:message key="listing.pages"/>
  <logic:iterate id="pageNum" name="folderIndex" property="pages">
    <button type="submit" name="folderPageNum" value="${pageNum}">${pageNum}</button>
  </logic:iterate>
</html:form>
</logic:present>
</body>
</html:html>
