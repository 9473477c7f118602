package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.ePortfolio.framework.buttons.ButtonUtil;
import com.dranetor.ePortfolio.framework.common.AutoWrapExceptionAction;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * Creates the array of buttons used by the buttonbar jsp.
 *
 */
public class ReportButtonsAction extends AutoWrapExceptionAction
{

   protected ActionForward autoWrapExceptionPerform( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException, SDKException
   {
      // get the button list from the utility class
      List buttonList = ButtonUtil.getButtons(request, mapping.getParameter() );

      request.setAttribute("buttons", buttonList);

      // these buttons don't use the logon style
      request.setAttribute("useLogonStyle", Boolean.FALSE);

      request.getRequestDispatcher( mapping.findForward("reportButtons").getPath()).include(request,response);

      return null;
   }
}
