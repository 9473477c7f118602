/*
 * Streams the stored result of a program object back to the browser. The object ID comes from the
 * objId request parameter. The object is fetched with its SI_FILES property through the traversal
 * logic, using the info store of the session's CE_Session identity. Its result is then written
 * straight to the response with the MIME type the object reports.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.program;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.plugin.desktop.program.IProgram;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that writes the result of a program object to the response.
 */
public class ProgramViewInstanceAction extends IdentityAwareAction
{

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {
        String objIdStr = request.getParameter("objId");
        if (objIdStr == null)
        {
            throw new SDKException.InvalidArg();
        }
        try
        {
            CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
            ITraversalLogic traversal = TraversalLogic.getInstance();
            IProgram progObj = (IProgram) traversal.getInfoObject(ident.getInfoStore(), Integer.parseInt(objIdStr), "SI_FILES");
            response.setContentType(progObj.getResultMIMEType());
            progObj.writeResult(response.getOutputStream());
            response.flushBuffer();

        } catch (SDKException e)
        {
            // SDK errors are rethrown with a message in the request's locale. Anything else, such
            // as a NumberFormatException from a non-numeric objId or a missing session identity,
            // falls to the generic catch below.
            throw new ServletException(e.getMessage(UserSettings.getLocale(request)));

        } catch (Exception e)
        {
            throw new ServletException(e.getMessage());

        }

        // Null tells Struts that no forward is needed, since the response body has already been
        // written and flushed.
        return null;
    }

}
