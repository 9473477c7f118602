package com.dranetor.ePortfolio.framework.common;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.webapp.util.html.Encoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The WebUtils class is a collection of useful utility methods that a variety
 * of servlets and taglibs can leverage on.
 */
public final class WebUtils
{
    /** 
     * String to use to filter out script tags from user generated data
     * (ie, folder names).
     */
    private static final String SCRIPT_TAG = "<script";
     /** 
     * String to use to filter out closing script tags from user generated data
     * (ie, folder names).
     */
    private static final String CLOSING_SCRIPT_TAG = "</script";

    protected static final String CHS = "zh-chs";
    protected static final String CHT = "zh-cht";
    protected static final String EN = "en";
    protected static final String ZH = "zh";
    protected static final String ZH_CN = "zh_CN";
    protected static final String ZH_HK = "zh_HK";
    protected static final String ZH_MO = "zh_MO";
    protected static final String ZH_MY = "zh_MY";
    protected static final String ZH_TW = "zh_TW";
     
    /** List of languages supported by InfoView */
    protected static final String[] SUPPORTED_LANGUAGES = { 
        EN, 
        "de", 
        "es", 
        "fr", 
        "it", 
        "ja", 
        "ko", 
        "nl", 
        ZH, 
        ZH_CN, 
        ZH_HK,
        ZH_MO,
        ZH_MY, 
        ZH_TW, 
        "sv", 
        "pt",
        "ru",
        "pl"};
    
    // Static fields that define the languages formats
    public static final int LANGUAGES_DEFAULT_FORMAT   = 0;
    public static final int LANGUAGES_DHTMLLIB_FORMAT = 1;
    public static final int LANGUAGES_HELP_FORMAT      = 2;
   
    public static final String WKSP_TITLE_SET = "titleIsSet";
    
    /** ".." - The parent of the current folder */
    public static final String PARENT_FOLDER = "/..";    
    
    public static final String ATTR_CONTEXT = "attr_context";

   /**
    * Expands the given string to make it into a valid url.
    * 
    * Strings starting with a '/' or carrying a valid scheme are returned
    * unchanged; any other string gets the relative context path followed by
    * <code>/InfoView/</code> prepended.
    * 
    * @return  the expanded url
    * @param   request     -The request that was made
    * @param   uri         -The URI we are working on
    *              
    */
    public static String expand(HttpServletRequest request, String uri)
    {
        if ( uri.charAt(0) == '/' )
            return uri;
        // Find location of scheme separator?
        int iSchemeSep = uri.indexOf("://");
        if (-1 != iSchemeSep)
        {   // Validate the scheme characters.
            StringCharacterIterator strIter =
                new StringCharacterIterator(uri, 0, iSchemeSep, 0);
            char c;
            for ( 
                 c   = strIter.first()
                ;
                 c!=CharacterIterator.DONE && (
                     'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z' ||
                     '0' <= c && c <= '9' || '+' == c || ',' == c || '-' == c || '.' == c
                 )
                ;
                 c = strIter.next()
                )
                {
                 ;
                }
            if (CharacterIterator.DONE == c)
            {
                return uri;
            }
        }
        return new StringBuffer().append(getContextPath(request)).append("/InfoView/").append(uri).toString();
    }

    
    public static void gotoNoAccessPage(HttpServletRequest req, HttpServletResponse resp) throws IOException
    {
        WebUtils.redirectToClientScript("showNoAccess('" + getContextPath(req) + "')", req, resp);
    }

    
    
    /**
     * Gives the path for our default webent
     * 
     * @param  encodedContext   the context path, url encoded. Normal contextpath if no interesting char detected.
     * @param  context          the servletContext
     *              
     */
    public static String getHomePageUrl(String encodedContext, ServletContext context)
    {
        String result;
        /*
         * An application may elect to customize the path of its home page.
         */
        result = context.getInitParameter("result.default");
        if ((null == result) || result.length()==0 )
        {
            result = new StringBuffer().append(encodedContext).append("/InfoView/main/home.do").toString();
        }
        else if ( result.startsWith("/") && !result.startsWith( new StringBuffer().append(encodedContext).append("/").toString()) )
        {   // Absolute path without the context: prefix it with the context.
            result = new StringBuffer().append(encodedContext).append(result).toString();
        }
        return result;
    }


   /**
    * redirects back to the browser appending a client script command
    */
    public static void redirectToClientScript(String command, HttpServletRequest request, HttpServletResponse response)
            throws java.io.IOException
    {
        // this is done so that a previous HTML output to the buffer does NOT 
        // get send back to the client; Only the script command below is sent back
        response.resetBuffer();
        PrintWriter writer = response.getWriter();
        // the content type is html, so write javascript tags
        writer.print("<html>");
        writer.print( "<script language='javascript' src='"+ getContextPath(request)+"/InfoView/utils/utils.js'></script>");
        writer.print("<script>" + command + "</script></html>");

        // mimick Jsp buffer to move output everything to the outputstream
        response.flushBuffer();
    }

   /**
    * strips out the extension from the filename
    */
    public static String removeFileExtension(String filename)
    {
        String noext="";
        if (filename!=null && filename.length()>0)
        {
            int dot=filename.lastIndexOf(".");
            if (dot>=0)
                noext=filename.substring(0,dot);
            else
                noext=filename;
        }
        return noext;
    }

   
   /**
     * gets the title of incontainer based on folder id  
     * 
     * @param id        folder id
     * @param la        language preferences 
     * @return          folder title, or null if the id is not a known container
     * @throws SDKException 
     */
    private static String getKnownObjectTitle(CrystalIdentity ci, int id, Locale la) throws SDKException
    {
        ResourceBundle bundle = ResourceBundle.getBundle(
                "com.dranetor.ePortfolio.ApplicationResources", la);
        if (id == 0 || id == 23)
        {
            // Public Folder
            return bundle.getString("common.folder.public");
        }
        else if (id == ci.getFavFolderId())
        {
            // Favorites Folder
            return bundle.getString("common.folder.favorites");
        }
        else if (id == ci.getInboxFolderId())
        {
            // Inbox Folder
            return bundle.getString("common.folder.inbox");
        }
       
        else if (id == CEClientConstants.ID_CORPORATE_CATEGORIES)
        {
            // Public Category
            return bundle.getString("common.category.corporate");
        }
        else if (id == ci.getPersonalCategoryId())
        {
            // Personal Category
            return bundle.getString("common.category.personal");
        }
        
        else if (id == 47)
        {
            // Personal Category
            return bundle.getString("common.category.personal");
        }
        return null;
    }

    
    /**
     * gets the title of incontainer based on folder id.
     * @param id folder id
     * @param la language preferences 
     * @return folder title
     * @throws SDKException 
     */
    public static String getObjectTitle(CrystalIdentity ci, int id, Locale la) throws SDKException 
    {
        String title = getKnownObjectTitle(ci, id, la);
        if (null == title)
        {
            ITraversalLogic traversal = TraversalLogic.getInstance();
            IInfoObject iObj = traversal.getInfoObject(
                ci.getInfoStore(), id,"SI_ID, SI_NAME, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE"
                );
            title = LanguageUtils.getLocalizedTitle(iObj, la);
        }
        return title != null ? title : "";
    }
    
    
    /**
     * gets the title of incontainer based on folder id.
     * 
     * @param iObj the info object
     * @param la language preferences 
     * @return folder title
     * @throws SDKException 
     */
    public static String getObjectTitle(CrystalIdentity ci, IInfoObject iObj, Locale la) throws SDKException
    {
        int id = iObj.getID();
        String title = getKnownObjectTitle(ci, id, la);
        if (null == title)
            title = LanguageUtils.getLocalizedTitle(iObj, la);
        return title != null ? title : "";
    }
 
    /**
    * returns the query string separator
    */ //we do this since the query string may end with an & if there are no params
    // but a ? if there is no query string
    public static String getQueryStrSep(String qrystr)
    {
        if (null == qrystr)
            return null;
            
        if (qrystr.length()==0)
            return "?";
            
            
        if (-1 == qrystr.indexOf('?'))
            return "?";
        else if ('&' != qrystr.charAt(qrystr.length()-1))
            return "&";

        // else, qrystr ends with '&'.
        return "";
    }
 
     /**
      * returns the supported language. Check for regional language, return the default
      * language otherwise.
      * @param la - Locale
      * @param languagesFormat the format in use (default of DHTMLLIB or help)
      */
     public static String getSupportedLanguage(Locale la, int languagesFormat)
     {
         // InfoView locale supports only regional variant 
         // for zh locale. For the language field is just check
         // for the loginLocale.getLanguage()
         String laLang = la.getLanguage();
         String result = EN;
         
         if (ZH.equals(laLang))
         {
             laLang = laLang +"_"+la.getCountry();
             result = ZH;
         }
         
         for (int s = 0; s < SUPPORTED_LANGUAGES.length; s++)
         {
             if (SUPPORTED_LANGUAGES[s].equalsIgnoreCase(laLang))
             {
                 result = laLang;
             }
         }

         switch (languagesFormat)
         {
             case LANGUAGES_DHTMLLIB_FORMAT:
                 if (result.startsWith(ZH))
                 {
                     if (ZH_HK.equalsIgnoreCase(result) || ZH_MO.equalsIgnoreCase(result) || ZH_TW.equalsIgnoreCase(result))
                         result = ZH_TW;
                     else
                         result = ZH_CN;
                 }
                 break;
             case LANGUAGES_HELP_FORMAT:
                 if (result.startsWith(ZH))
                 {
                     if (ZH_HK.equalsIgnoreCase(result) || ZH_MO.equalsIgnoreCase(result) || ZH_TW.equalsIgnoreCase(result))
                         result = CHT;
                     else
                         result = CHS;
                 }
                 break;
         }
         
         return result;
     }

     /**
      * Check to see if the current user-agent is it Netscape 7.0
      */
     public static boolean isNetscape70(HttpServletRequest request)
     {
         String userAgent = request.getHeader("User-Agent");
         if (userAgent == null)
         	userAgent = "";
         return (userAgent.indexOf("Netscape/7") != -1);
     }

     /**
      * Check to see if the current user-agent is it Mozilla/1.3+
      */
     public static boolean isMozilla(HttpServletRequest request)
     {
         String userAgent = request.getHeader("User-Agent");
         if (userAgent == null)
        	 userAgent = "";
         userAgent = userAgent.toLowerCase();
         
         /* avoid that Safari (which is based on WebKit), 
            contains Gecko in the header...
            which leads to problems if the call tells us its Mozilla...
            so do this here */
         return (userAgent.indexOf("gecko") != -1 && userAgent.indexOf("applewebkit") == -1);
     }     

    /**
     * Stores a script in the request attribute "displayWorkspaceHeaderTitle"
     * that when run, calls <code>setWorkspaceHeaderTitle()</code> in the client script
     * <br>
     * 
     * @param string        string to display in workspace header
     */
    public static void writeWorkspaceHeaderTitleScriptToRequest(String string, HttpServletRequest request)
    {
        request.setAttribute("displayWorkspaceHeaderTitle", WebUtils.getWorkspaceHeaderTitleScript(string));
    }
     /**
      * returns the script string to be sent which sets the title used in the workspace header.
      */
    public static String getWorkspaceHeaderTitleScript(String string)
    {
        StringBuffer scriptStr = new StringBuffer();
        scriptStr.append("function displayWorkspaceHeaderTitle()\n");
        scriptStr.append("{\n");
        scriptStr.append("setWorkspaceHeaderTitle('" + Encoder.encodeJS(filterName(string)) + "');\n");
        scriptStr.append("}\n");
        return scriptStr.toString();
    }

     /**
      * returns the script string to be sent which sets the title used in the workspace header.
      * loads it from the resource bundle provided.
      */
    public static String getWorkspaceHeaderTitleScriptFromResource(String key,
            Locale la,String bundlename)
    {
        String string=ResourceBundle.getBundle(bundlename, la).getString(key);
        return getWorkspaceHeaderTitleScript(string);
    }

     /**
      * returns the script string to be sent which sets the title used in the workspace header.
      * loads it from the application resources file
      */
    public static String getWorkspaceHeaderTitleScriptFromAppResource(
        String key, Locale la)
    {
        String bundlename= "com.dranetor.ePortfolio.ApplicationResources";
        return getWorkspaceHeaderTitleScriptFromResource(key, la, bundlename);

    }

    /**
      * A util method for adding this script to the html reponse
      *
      */
    public static void showInWorkspaceWithHeaderTitle(String string,String url,HttpServletRequest req,
        HttpServletResponse resp)throws  IOException
    {
        String cmd = "showInWorkspaceWithHeaderTitle('" 
                     + Encoder.encodeJS(filterName(url)) + "','" 
                     + Encoder.encodeJS(Encoder.encodeHTML(string)) + "', true, -1);";
        redirectToClientScript(cmd,req,resp);      
        
    }
    /**
     * sends the showInWorkspace script string to be sent which sets the title used in 
     * the workspace header and sets the tile on the window before the page loads.
     */
    public static void setWorkspaceHeaderTitleFirst(String string,
            HttpServletRequest req, HttpServletResponse resp)
            throws  IOException
    {

        String url =replaceContext((String)req.getContextPath(),
                       req.getRequestURI(),getContextPath(req));
        String qrystring = req.getQueryString();
        
        if (null==qrystring)    
        {
            url+= "?"+WKSP_TITLE_SET+"=true";
        }
        else
        {
            url += "?"+qrystring+"&"+WKSP_TITLE_SET+"=true";
        }

        showInWorkspaceWithHeaderTitle(string,url,req,resp);
    }

    public static String encodeDelimiters(String s)
    {
        String es = s.replaceAll("\\|", "*|");
        es = es.replaceAll("\\&", "*||");
        es = es.replaceAll("\\=", "*|||");
        es = es.replaceAll("\\,", "*||||");
        
        return es;
    }
    
    public static String decodeDelimiters(String es)
    {
        String s = es.replaceAll("\\*\\|\\|\\|\\|", ",");
        s = s.replaceAll("\\*\\|\\|\\|", "=");
        s = s.replaceAll("\\*\\|\\|", "&");
        s = s.replaceAll("\\*\\|", "|");

        return s;
    }

    /**
     * Whether a sort order lists only SI_ properties, separated by commas, each with an optional
     * ASC or DESC.
     */
    public static boolean isPropertySortOrder(String sortOrder)
    {
        return sortOrder.matches("(?i)\\s*SI_\\w+(\\s+(ASC|DESC))?(\\s*,\\s*SI_\\w+(\\s+(ASC|DESC))?)*\\s*");
    }

    public static boolean scriptTagsDetected(String str)
    {
        if ( str == null )
            return false;

        str = str.toLowerCase();
        try {
            str = Encoder.decodeCookie(str);
        }
        catch(Exception e) {
            // ignore exception, just use original str
        }

        int index = str.indexOf(SCRIPT_TAG);
        while ( index >= 0 )
        {
            // make sure that the next character is a space or ">", or that the tag ends the text
            // ie, "<scriptz" is not javascript.
            char nextChar = index + SCRIPT_TAG.length() < str.length() ? str.charAt(index + SCRIPT_TAG.length()) : '>';
            if ( nextChar == ' ' || nextChar == '>' )
            {
                return true;
            }
            index = str.indexOf(SCRIPT_TAG, index + 1);
        }
        
        index = str.indexOf(CLOSING_SCRIPT_TAG);
        while ( index >= 0 )
        {
            // make sure that the next character is a space or ">", or that the tag ends the text
            // ie, "</scriptz" is not javascript.
            char nextChar = index + CLOSING_SCRIPT_TAG.length() < str.length() ? str.charAt(index + CLOSING_SCRIPT_TAG.length()) : '>';
            if ( nextChar == ' ' || nextChar == '>' )
            {
                return true;
            }
            index = str.indexOf(CLOSING_SCRIPT_TAG, index + 1);
        }
        
        return false;
    }

    /**
     * Returns the same name unless it detects markup or a script tag.
     *
     * In order to make sure users can't inject markup in HTML form as names.
     * If it finds a tag opening character or a script tag in the name then
     * the whole name is HTML encoded.
     */
    public static String filterName(String name)
    {
        if (null == name)
        {
            return name;
        }
        if (name.indexOf('<') == -1 && !scriptTagsDetected(name))
        {
            return name;
        }
        return Encoder.encodeHTML(name);
    }

    public static String getContextPath(HttpServletRequest request)
    {
        String upWards = "..";
        String realContext = (String) request.getContextPath();
        String realUri = request.getRequestURI();

        String path = realUri.substring(realUri.indexOf(realContext)
                + realContext.length());
        String[] split = StringUtils.split(path, "/");

        if (split.length <= 1)
        {
            //we are at the root of the webapp-- use an empty path
            return "";
        }
        for (int i = 0; i < split.length - 2; i++)
        {
            upWards = upWards + "/..";
        }

        return upWards;
    }

    public static String replaceContext(String realContext, String link,
            String context)
    {
        if (null != link && !"".equals(link))
        {
            int index = link.indexOf(realContext);
            if (-1 == index)
            {
                //the link does not contain the real context; leave it as is
                return link;
            }

            return context + link.substring(index + realContext.length());
        }
        return link;
    }
    
    /**
     * For XSS Security: returns true if the following character(s) are detected
     */
    public static boolean hasXSSHazardousCharacters(String str)
    {
        if (null == str || "".equals(str))
            return false;
        else
            return (str.indexOf("<") > -1
           || str.indexOf(">") > -1
           || str.indexOf(";") > -1
           || str.indexOf("\'") > -1
           || str.indexOf("\"") > -1);
    } 
            
}
