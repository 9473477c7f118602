<%@ page contentType="text/html; charset=UTF-8" import="java.util.ResourceBundle" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-html" prefix="html" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-bean" prefix="bean" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-logic" prefix="logic" %>
<%-- a button bar (LogonButtonsAction, MainButtonsAction, HeaderPlusButtonsAction): the buttons of the set, in order;
     a url of the portal (from /) is under the context path, any other (a script of utils.js) as it is --%>
<ul id="buttons">
<logic:iterate id="button" name="buttons" type="com.dranetor.ePortfolio.framework.buttons.ButtonEntry">
  <li id="btn_<bean:write name="button" property="id"/>"><a href="<%= button.getUrl().startsWith("/") ? request.getContextPath() + button.getUrl() : button.getUrl() %>" target="<%= button.getWindowName().length() > 0 ? button.getWindowName() : "_top" %>"><%= ResourceBundle.getBundle(button.getResourceBundle(), request.getLocale()).getString(button.getResourceKey()) %></a></li>
</logic:iterate>
</ul>
