/*
 * Serves a stored document's content over HTTP for requests whose sKind parameter is "Flash".
 * service reads the parameters and hands the iDocID value to getSWF, which checks the session
 * identity, builds an InfoStore query on either the numeric id or the cuid, and streams the first
 * match with its own MIME type. The identity is read from the "CE_Session" session attribute, so
 * CrystalIdentity.checkIdentity must pass before that attribute is cast and used. Any SDKException
 * is rethrown as an IOException carrying only its localized message.
 */
package com.dranetor.ePortfolio.framework.common;

import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IContent;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DocumentDownload extends HttpServlet
{
    private static final long serialVersionUID = 8126545370922387005L;
    
    /**
     * Checks if the string contains a number or not.
     * 
     * @return <code>true</code> if the object is numeric, <code>false</code>
     *         if it is not. <br>
     *         Note that empty string or <code>null</code> will return false.
     */
    private boolean strIsNumeric(String str)
    {
        boolean isNum = false;
        String sCharSet = "0123456789";
        if (str == null) {
            isNum = false;
        } else {
            // be strict- empty string is not a number.
            if (str.length() > 0) {
                isNum = true;
            } else {
                isNum = false;
            }
            // Only index 0 may hold a sign, every other char must be a digit, and the loop stops
            // at the first failure. Example: "-42" and "+7" give true, while "4-2" and "1.5" give
            // false.
            for (int i = 0; isNum && i < str.length(); i++) {
                // there might be a leading plus or minus sign.
                // note that there is only a leading sign allowed.
                if (i == 0 && (str.charAt(i) == '-' || str.charAt(i) == '+')) {
                    isNum &= true;
                } else {
                    isNum &= sCharSet.indexOf(str.charAt(i)) > -1;
                }
            }
        }
        return isNum;
    }

    
    private void getSWF(HttpServletRequest request, HttpServletResponse response, String docID) throws IOException,
        ServletException, SDKException
    {
        // reset clears any headers and buffered output, and the zero Expires date marks the reply
        // as already expired so it is not served from a cache.
        response.reset();
        response.setDateHeader("Expires", 0);

        if (!CrystalIdentity.checkIdentity(request)) {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");

        String qe = "select SI_TITLE, SI_NAME, SI_FILES from ci_infoobjects where ";

        // A numeric id goes into the query unquoted as si_id; anything else is matched as a quoted
        // si_cuid.
        if (strIsNumeric(docID)) {
            qe += "si_id=" + docID;
        } else {
            // quotes are doubled so the id cannot end the string literal
            qe += "si_cuid='" + docID.replace("'", "''") + "'";
        }

        IInfoStore infoStore = ident.getInfoStore();
        IInfoObjects objs = infoStore.query(qe);
        // Only the first result is sent; when the query finds nothing, no header or body is
        // written.
        if (objs.size() > 0) {
            IInfoObject obj = (IInfoObject) objs.get(0);
            IContent content = (IContent) obj;
            String mimeType = content.getMimeType();
            String title = "view";
            String extension = ".swf";

            // The download name is always view.swf, whatever the stored object is called.
            response.setHeader("content-disposition", "filename=\"" + title + extension + "\"");

            response.setContentType(mimeType);

            content.writeContent(response.getOutputStream());
            response.flushBuffer();
        }
    }

    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
    {
        try {
            response.resetBuffer();

            String sKind = request.getParameter("sKind");

            // Any other sKind, including a missing one, leaves the response empty.
            if ("Flash".equalsIgnoreCase(sKind)) {
                String sDocId = request.getParameter("iDocID");
                if (sDocId == null) {
                    throw new SDKException.InvalidArg();
                }

                getSWF(request, response, sDocId);
            }

        } catch (SDKException e) {
            throw new IOException(e.getLocalizedMessage());
        }
    }

}
