package com.dranetor.ePortfolio.plugin.crystalenterprise.content;

import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IContent;
import com.dranetor.sdk.occa.infostore.IInfoObject;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Utilities for viewing/downloading content.
 *
 */
public class ContentUtil
{

    /**
     * dump the contents stream to the browser with the correct mime type
     *
     * @param request
     * @param response
     * @param obj
     * @throws java.io.IOException
     * @throws javax.servlet.ServletException
     * @throws SDKException
     */
    public static void displayContent(HttpServletRequest request, HttpServletResponse response, IInfoObject obj)
        throws IOException, ServletException, SDKException
    {
        //Reset the Response
        ((ServletResponse) response).reset();

        // The reset above drops any headers and buffered output already set, so everything below
        // starts clean. It throws IllegalStateException once the response is committed. obj must
        // also implement IContent, or this cast fails.
        IContent content = (IContent)obj;
        //get the mimetype
        String mimeType = content.getMimeType() ;
        // The download name is always "view" plus an extension chosen by kind. For example, kind
        // "Pdf" gives "view.pdf", while an unlisted or null kind gives plain "view".
        String title = "view" ;
        String extension = "" ;
        String kind = obj.getKind() ;
        if ("Pdf".equals(kind))
            extension = ".pdf" ;
        else if ("Word".equals(kind))
            extension = ".doc" ;
        else if ("Rtf".equals(kind))
            extension = ".rtf" ;
        else if ("Excel".equals(kind))
            extension = ".xls" ;
        else if ("Txt".equals(kind))
            extension = ".txt" ;
        else if ("Powerpoint".equals(kind))
            extension = ".ppt" ;

        // if the mimetype is plain/text, we have to figure out the encoding
        if (mimeType.equals("text/plain")) {
            // Only an exact "text/plain" gets a charset. Other types, and a type that already
            // carries parameters, are sent as returned.
            String lang = WebUtils.getSupportedLanguage(UserSettings.getLocale(request), 2);

            // Unlisted languages fall back to iso-8859-1. For example, "ja" yields "text/plain;
            // charset=shift_jis".
            if (lang.equals("ja"))          mimeType += "; charset=shift_jis"   ;
            else if (lang.equals("ko"))     mimeType += "; charset=KSC5601"     ;
            else if (lang.equals("zh-cht")) mimeType += "; charset=Big5"        ;
            else if (lang.equals("zh-chs")) mimeType += "; charset=GB2312"      ;
            else if (lang.equals("pl"))     mimeType += "; charset=ISO-8859-2"  ;
            else if (lang.equals("ru"))     mimeType += "; charset=Windows-1251";
            else                            mimeType += "; charset=iso-8859-1"  ;
        }
        // reset content-disposition to inline and figure out a filename and extension
        
        response.setHeader("content-disposition", new StringBuffer().append("inline; filename=\"").append(title).append(extension).append("\"").toString());
        response.setHeader("Pragma", "public") ;
        // HTTP 1.1 avoids caching
        response.setHeader("Cache-Control", "max-age=0") ;

        // set the content type
        ((ServletResponse) response).setContentType(mimeType);

        // pump the contents into the output stream
        content.writeContent(((ServletResponse) response).getOutputStream());

        ((ServletResponse) response).flushBuffer();
    }
}
