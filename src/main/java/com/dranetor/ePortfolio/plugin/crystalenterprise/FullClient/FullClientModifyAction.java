/*
 * Opens a stored document in the full client by redirecting the browser to OpenZaboDocument.jsp.
 * autoWrapExceptionPerform first requires that the session's system info grants
 * SI_CAN_USE_FULLCLIENT and that the user's rights allow Deski report interaction; otherwise it
 * sends the user to the no-access page. When both checks pass, it loads the object named by objId
 * and passes that object's name and id to viewFullClient, which builds and sends the redirect.
 * Both paths write the response themselves and return null to Struts.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;

import java.io.IOException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class FullClientModifyAction extends IdentityAwareAction
{

    protected ActionForward autoWrapExceptionPerform (
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response)
			throws IOException, ServletException, SDKException
	    {
	        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
	        // The flag is unboxed by the ! test below, so the session's system info must contain
	        // this property.
	        Boolean canCreate = (Boolean)ident.getSession().getSystemInfoProperties().getProperty("SI_CAN_USE_FULLCLIENT").getValue();

	        if (!canCreate || !ident.getRights().isDeskiReportInteractionAllowed())
	        {
		        WebUtils.gotoNoAccessPage(request,response);
	        }
	        else
            {
                String sEntry      = request.getParameter("sEntry");
                String objIdStr    = request.getParameter("objId");
                SchemaBean schema  = (SchemaBean)request.getSession().getAttribute("schema");
                if (schema == null)
                {
                    schema = new SchemaBean();
                    schema.setPrefsFromCookie(request);
                }

                // The id must be present and numeric: a missing one throws InvalidArg, and a
                // non-numeric one throws NumberFormatException from parseInt.
                if (null == objIdStr)
                    throw new SDKException.InvalidArg();

                int objId = Integer.parseInt(objIdStr);

                ITraversalLogic traversal = TraversalLogic.getInstance();

                // Only the name and id of the result are used, and they become the document name
                // and id in the redirect URL.
                IInfoObject obj = traversal.getInfoObject(ident.getInfoStore(), objId, "SI_NAME, SI_ID, SI_PROGID, SI_FILES");
                viewFullClient(  request, response, objIdStr, ident, sEntry, (String)obj.properties().getProperty(CePropertyID.SI_NAME).getValue(), (Integer)obj.properties().getProperty(CePropertyID.SI_ID).getValue());
            }
            return null;
    }

    /**
     * viewFullClient
     *
     * @param request <code>HttpServletRequest</code>
     * @param response <code>HttpServletResponse</code>
     * @param objIdStr <code>String</code>
     * @param ident <code>CrystalIdentity</code>
     * @param sEntry <code>String</code>
     * @param sDocName <code>String</code>
     * @param sDocId <code>Integer</code>
     * @return void
     * @throws SDKException.InvalidArg
     * @throws SDKException
     * @throws IOException
     * @throws ServletException
     */
    protected void viewFullClient(HttpServletRequest request, HttpServletResponse response, String objIdStr, CrystalIdentity ident, String sEntry, String sDocName, Integer sDocId) throws SDKException.InvalidArg, SDKException, IOException, ServletException
    {

        // When the session has no schema, a SchemaBean filled from the request cookies is used
        // instead, so the preference call below never receives null.
        SchemaBean schema  = (SchemaBean)request.getSession().getAttribute("schema");
        if (schema == null)
        {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }
        FullClientUtility.getFullClientViewModeFromPref(ident, schema);
        String sUrlBase  = request.getParameter("sUrlBase");
        // A missing sUrlBase becomes an empty string so that the encode call gets a string and the
        // URL ends with an empty sUrlBase value.
        if (sUrlBase == null)
            sUrlBase = "";

        String sDocExt = "rep";

		// escape utf8 document name. Need to convert to UTF-8
		String docName = URLEncoder.encode(sDocName,"UTF-8");
		// Both values are URL-encoded as UTF-8 so that spaces, ampersands or non-ASCII characters
		// cannot break the query string. For example, a name of Q1 & Q2 becomes Q1+%26+Q2.
		String urlBase = URLEncoder.encode(sUrlBase,"UTF-8");
        // The extension is fixed to rep and the numeric id is appended as is; the relative path
        // resolves against the current request URL.
        String url ="../plugin/crystalenterprise/FullClient/OpenZaboDocument.jsp?nDocId="+sDocId+"&sDocName="+docName+"&sDocExt="
                    +sDocExt+"&sUrlBase="+urlBase;

        // sendRedirect commits the response, which is why the caller returns null instead of a
        // forward.
        response.sendRedirect(url);
    }

}
