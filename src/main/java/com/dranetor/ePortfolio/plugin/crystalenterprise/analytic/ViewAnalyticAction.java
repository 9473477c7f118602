/*
 * Opens an analytic from its id. It reads the session's CrystalIdentity, queries the InfoStore for
 * the object, derives a one-letter repository type from the object's ancestors, and then redirects
 * the browser to openAnalytic.jsp. Each query helper gets the id only after it has been normalized
 * to an integer string.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.analytic;

import com.torvevia.sdk.plugin.desktop.analytic.IAnalytic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.webapp.util.html.Encoder;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewAnalyticAction extends IdentityAwareAction
{
    
    private static final String DOCID = "objId";
    /**
     * The id is concatenated straight after this prefix, so it must already be reduced to digits.
     */
    private String QUERY_STR = "SELECT * FROM CI_INFOOBJECTS WHERE SI_ID=";

    /**
     * Redirects to the page that opens the analytic.
     * The request needs to have the DOCID defined
     */
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException, SDKException
    {
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session"); 
        IInfoStore infostore = ident.getInfoStore();
        
        // get the document ID
        String docID = request.getParameter(DOCID);        
        // only a numeric id may go into the queries
        docID = String.valueOf(Integer.parseInt(docID));
        // A missing or non-numeric objId has already made Integer.parseInt throw
        // NumberFormatException; an id such as "007" reaches this query as "7".
        IInfoObjects objs  = infostore.query(QUERY_STR + docID);
        // An id that names no existing object gets a not-found response; otherwise the first
        // result is treated as an IAnalytic.
        if (objs.size() == 0)
        {
            response.sendError(HttpServletResponse.SC_NOT_FOUND);
            return null;
        }
        // The cast assumes the object is an IAnalytic; any other type throws ClassCastException
        // here.
        IAnalytic analytic = (IAnalytic) objs.get(0);
        String filename = analytic.getTitle();
        String repoType = null;
        // The same extension fills both DocumentExt and DocType in the redirect URL.
        String ext = "afd";
        repoType = getReportType(infostore, docID);
        String url = createForwardURL(WebUtils.getContextPath(request), docID, filename, repoType, ext);
        response.sendRedirect(url);
        
        return null;
    }

    /**
     * For context "/app", id "7", type "C" and extension "afd", the result is
     * /app/jsp/openAnalytic.jsp?DocumentId=7&DocumentName=<encoded
     * title>&RepositoryType=C&DocumentExt=afd&DocType=afd&mode=full.
     */
    private String createForwardURL(String contextPath, String docId, String docName, String repoType, String extension)
    {
        StringBuffer sbURL = new StringBuffer(50);
        
        sbURL.append(contextPath);
        sbURL.append("/jsp/openAnalytic.jsp?");
        sbURL.append("DocumentId=").append(docId);
        sbURL.append("&DocumentName=").append(Encoder.encodeURL(docName));
        sbURL.append("&RepositoryType=").append(repoType);
        sbURL.append("&DocumentExt=").append(extension);
        sbURL.append("&DocType=").append(extension);
        
        sbURL.append("&mode=full");
        
        return sbURL.toString();
    }

    /**
     * Derives the repository type from the ancestors of the document
     */
    private String getReportType(IInfoStore infostore, String docID)
    {
        String query = "SELECT SI_ID FROM CI_INFOOBJECTS WHERE SI_ID=" + docID + " AND SI_ANCESTOR=";
    
        try
        {
            // Ancestor 23 is checked before ancestor 18, so an object under both gets "C", and an
            // object under neither gets "I".
            IInfoObjects objs = infostore.query(query + "23");
            if (objs.size() > 0) return "C";
            
            objs = infostore.query(query + "18");
            if (objs.size() > 0) return "P";
            
            return "I";
        }
        catch (SDKException e)
        {
            // A failed query falls back to "C", the same answer as a match on the first ancestor.
            return "C";
        }
    }


}
