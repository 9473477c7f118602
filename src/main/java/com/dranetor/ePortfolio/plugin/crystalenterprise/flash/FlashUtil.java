/*
 * Streams a stored flash movie to the HTTP client. getSWF checks the session identity, then builds
 * an infostore query keyed either by numeric id or by CUID, using strIsNumeric to choose between
 * them. It writes the first matching object's content with that object's stored MIME type.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.flash;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IContent;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FlashUtil
{
    public static boolean strIsNumeric( String s )
    {
        boolean isNum = false;
        String sCharSet = "0123456789";

        if ( s == null )
        {
            isNum = false;
        }
        else
        {
            // An empty string starts as false, so the loop never runs and "" is rejected.
            isNum = s.length()>0 ? true : false;

            for( int i=0; isNum && i<s.length(); i++ )
            {
                // A sign is accepted only in the first position. So "-12" and "+7" pass and "1-2"
                // fails, while a lone "-" also passes because nothing follows it.
                if ( i==0 && ( s.charAt(i)=='-' || s.charAt(i)=='+' )  )
                    isNum &= true;
                else
                    isNum &= ( sCharSet.indexOf(s.charAt(i)) > -1 );
            }
        }
        return isNum;
    }

    /* Outputs an "swf" file into the output stream based on the provided
    ** documentId.  A simple query is used to find the infoobject on the server.
    */
    public static void getSWF( HttpServletRequest request, HttpServletResponse response, String docID )
    throws IOException,
           ServletException,
           SDKException
    {
        // Resetting first clears any buffered headers and body, so either the error status or the
        // file bytes are the only output.
        response.reset();
        if ( !CrystalIdentity.checkIdentity(request) )
        {
            response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute(
                                        "CE_Session");
        //construct SQL statement
        String qe = "select SI_TITLE, SI_NAME, SI_FILES from ci_infoobjects where ";
        // Example: docID "1234" gives "... where si_id=1234", and docID "AbC_x" gives "... where
        // si_cuid='AbC_x'".
        if ( strIsNumeric(docID) )
            qe += "si_id="+docID;
        else if ( docID != null && docID.indexOf('\'') > -1 )
            return; // a quote would break out of the query literal
        else
            qe += "si_cuid='"+docID+"'";

        IInfoStore infoStore = ident.getInfoStore();
        IInfoObjects objs = infoStore.query(qe);

        //assuming only one objects will be found
        if ( ((List)objs).size()>0 )
        {
            IInfoObject obj = (IInfoObject) ((List)objs).get(0);
            IContent content = (IContent) obj;
            String mimeType = content.getMimeType();
            String title = "view";
            String extension = ".swf";
            // The download name is always view.swf, whatever the object's title.
            response.setHeader("content-disposition", new StringBuffer().append("filename=\"").append(title).append(extension).append("\"").toString());
            response.setContentType(mimeType);
            // The content is copied into the servlet output stream, and flushBuffer then sends it
            // and commits the response.
            content.writeContent(response.getOutputStream());
            response.flushBuffer();
        }
    }
}
