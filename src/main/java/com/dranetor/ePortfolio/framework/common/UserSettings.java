package com.dranetor.ePortfolio.framework.common;

import com.dranetor.client.logic.util.conversion.LocaleConversion;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.security.IUserInfo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class
 * caches the timezone and locale
 * converts Schema's locale string to the actual locale object
 * provides basic formatting strings including date, time and all in the 
 * client side JS friendly format
 */
public class UserSettings {    
    public static final String LOCALE_SESSION_ID = "UserSettings_Locale";
    
    protected HttpServletRequest m_request = null;
    protected CrystalIdentity m_ident  = null;
    protected TimeZone m_timeZone = null;
    protected Locale m_locale = null;
    protected String m_dateTimeFormat = null;
    protected String m_am = null;
    protected String m_pm = null;
    
    /**
     * initialize all of the member variables. Once this is called, the class is pretty much set
     * @param request
     */
    public void init(HttpServletRequest request){
        init(request, getIdentity(request));
    }
    
    /**
     * @param request
     * @param ident
     */
    public void init(HttpServletRequest request, CrystalIdentity ident){
        m_request = request;
        m_ident = ident;       
    }
    
    
    /**
     * @return the m_timeZone
     */
    public TimeZone getTimeZone() {
        // Computed once per instance. init does not clear m_timeZone, m_locale, m_am, m_pm or
        // m_dateTimeFormat, so a re-init keeps the earlier values.
        if(null == m_timeZone){
            m_timeZone = getTimeZone(m_request, m_ident);
        }
        return m_timeZone;
    }
    
    /**
     * @return the m_locale
     */
    public Locale getLocale() {
        if(null == m_locale){
            m_locale = getLocale(m_request, m_ident);
        }
        return m_locale;
    }

    /**
     * @return a javascript date formatter for this locale
     */
    public String getJSDateFormater() {
        CalendarUtils.JavascriptCalendar utils = new CalendarUtils.JavascriptCalendar();
        SimpleDateFormat sdf = getDateFormat(m_request, m_ident);
        return utils.getJsDateFormatter(getLocale(), getTimeZone(), sdf.toPattern());
    }
    
    /**
     * @return the AM string in this locale
     */
    public String getAmString() {
        if (m_am == null){
            getAmPmStrings();
        }         
        return m_am;
    }

    /**
     * @return the PM string in this locale
     */
    public String getPmString() {
        if (m_pm == null){
            getAmPmStrings();
        }    
        return m_pm;
    }
    
    /**
     * Look up the localized AM/PM strings
     */
    protected void getAmPmStrings(){
        // Fallback order is the full locale, then its language alone, then "en". The cast below
        // relies on one of them yielding a SimpleDateFormat.
        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, getLocale());
        if (!(timeFormat instanceof SimpleDateFormat))
        {
            // Fallback to language-only Locale
            Locale langLocale = new Locale(getLocale().getLanguage(), "");
            timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, langLocale);
            if (!(timeFormat instanceof SimpleDateFormat))
            {
                // Fallback to default English Locale
                Locale enLocale = new Locale("en", "");
                timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT, enLocale);
            }
        }
        
        SimpleDateFormat simpleTimeFormat = (SimpleDateFormat) timeFormat;
        String[] amPmStrings = simpleTimeFormat.getDateFormatSymbols().getAmPmStrings();
        // getAmPmStrings holds AM at index 0 and PM at index 1.
        m_am = amPmStrings[0];
        m_pm = amPmStrings[1];
        
    }
    
    
    /**
     * Get the localized date time 
     */
    public String getDateTimeFormat(){
        if (null == m_dateTimeFormat){
        
	        // Built once and cached. The pattern is widened to a four-digit year like
	        // getDateFormat.
	        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, getLocale());
	        
	        if (!(df instanceof SimpleDateFormat))
	        {
	            // Fallback to language-only Locale
	            Locale langLocale = new Locale(getLocale().getLanguage(), "");
	            df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, langLocale);
	            if (!(df instanceof SimpleDateFormat))
	            {
	                // Fallback to default English Locale
	                Locale enLocale = new Locale("en", "");
	                df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, enLocale);
	            }
	        }
	        SimpleDateFormat sdf = (SimpleDateFormat) df;
	        m_dateTimeFormat = toY4FormatString(sdf.toPattern());
        }
        return m_dateTimeFormat;
    }   
    
    /**
     * Gets the short date format for the user's locale,
     * converted to use a 4-digit year.
     * 
     * @param request - the HttpServletRequest
     * @param ident - the user's identity
     * @return a SimpleDateFormat with the short date format for this session's locale.
     */
    public static SimpleDateFormat getDateFormat(HttpServletRequest request, CrystalIdentity ident)
    {
        Locale locale = getLocale(request, ident);
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, locale);
        if (!(df instanceof SimpleDateFormat))
        {
            // Fallback to language-only Locale
            Locale langLocale = new Locale(locale.getLanguage(), "");
            df = DateFormat.getDateInstance(DateFormat.SHORT, langLocale);
            if (!(df instanceof SimpleDateFormat))
            {
                // Fallback to default English Locale
                Locale enLocale = new Locale("en", "");
                df = DateFormat.getDateInstance(DateFormat.SHORT, enLocale);
            }
        }
        
        SimpleDateFormat sdf = (SimpleDateFormat) df;
        // The returned instance carries the widened pattern, not the locale's default short one.
        sdf.applyPattern(toY4FormatString(sdf.toPattern()));
        return sdf;
    }
    
    /**
     * Gets the short time format for the user's locale.
     * 
     * @param request - the HttpServletRequest 
     * @return a SimpleDateFormat with the short time format for this session's locale.
     */
    public static SimpleDateFormat getTimeFormat(HttpServletRequest request)
    {
        Locale locale = getLocale(request);
        
        // special handling for en_ZA: use the plain English locale instead
        if (locale.getLanguage().equalsIgnoreCase("en") && 
            locale.getCountry().equalsIgnoreCase("za"))
        {
            locale = Locale.ENGLISH;
        }
        
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        if (!(df instanceof SimpleDateFormat))
        {
            // Fallback to language-only Locale
            Locale langLocale = new Locale(locale.getLanguage(), "");
            df = DateFormat.getTimeInstance(DateFormat.SHORT, langLocale);
            if (!(df instanceof SimpleDateFormat))
            {
                // Fallback to default English Locale
                Locale enLocale = new Locale("en", "");
                df = DateFormat.getTimeInstance(DateFormat.SHORT, enLocale);
            }
        }
        
        return (SimpleDateFormat) df;
    }

    /**
     * Converts the SimpleDateFormat pattern to have a 4-digit year
     * @param y2FormatString
     */
    protected static String toY4FormatString(String y2FormatString)
    {
        if (y2FormatString.indexOf("yyyy") != -1)
        {
            // it's already a 4-digit year pattern
            return y2FormatString;
        }

        // A pattern with no 'y' gives -1 here, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException. Inserting "yy" before the first 'y' widens a two-letter
        // year, e.g. "M/d/yy" becomes "M/d/yyyy".
        int ndx = y2FormatString.indexOf('y');
        return y2FormatString.substring(0, ndx) + "yy" + y2FormatString.substring(ndx);
    }
    
    /**
     * At the end of this call the session contains a Locale object with an identifier of the
     * LOCALE_SESSION_ID constant
     * @return session key used to get the locale
     */
    public String getLocaleSessionId(){
        // put the locale in the session
        m_request.getSession().setAttribute(LOCALE_SESSION_ID, getLocale());
        return UserSettings.LOCALE_SESSION_ID;
    }
    
    /**
     * Get the currently logged on user's TZ
     * @param request
     * @return a Timezone object
     */
    public static TimeZone getTimeZone(HttpServletRequest request, CrystalIdentity ident){        
        // if there is no schema in the session, ask the user info first; otherwise use the schema
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        IUserInfo userInfo = null;
        // The user info is asked only while no schema is in the session. Once getSchema has run it
        // stores one, so later calls on this session always read the schema. Any SDKException is
        // swallowed and falls back to the schema.
        if (null == schema && ident != null)
        {
            try
            {
                userInfo = ident.getSession().getUserInfo();
            }
            catch (SDKException sdke)
            {
                //ignore
            }
            if (null != userInfo)
            {
                try{
                    return userInfo.getTimeZone();
                }catch(SDKException ex){
                    // ignore and fall through
                }
            }    
        }        
        // retrieve it from the schema.
        return getSchema(request).getUserTimeZone();
    }
    
    /**
     * Get the currently logged on user's Locale
     * @param request
     * @return a locale object.
     */
    public static Locale getLocale(HttpServletRequest request){
        return getLocale(request, getIdentity(request));
    }
    
    /**
     * Get the currently logged on user's Locale
     * @param request
     * @param ident
     * 
     * @return a locale object.
     */
    public static Locale getLocale(HttpServletRequest request, CrystalIdentity ident){
        // if there is no schema in the session, ask the user info first; otherwise use the schema
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        IUserInfo userInfo = null;
        // Same order as getTimeZone: user info first, and only until a schema is stored. A
        // user-default locale means the browser's locale, both here and in the schema branch.
        if (null == schema && null != ident)
        {
            try
            {
                userInfo = ident.getSession().getUserInfo();
            }
            catch (SDKException sdke)
            {
                //ignore
            }
            
            if (null != userInfo)
            {       
                try
                {
                    if (userInfo.isUserDefaultLocale())
                        return getBrowserLocale(request);
                    else
                        return userInfo.getLocale();
                }
                catch(SDKException ex)
                {
                    // ignore and fall through
                }
            }
        }        
        // retrieve it from the schema.
        String userLocaleId = getSchema(request).getUserLocaleId();
        if ("userDefaultLocale".equals(userLocaleId))
            return getBrowserLocale(request);
        else
            return LocaleConversion.convertToLocale(userLocaleId);
    }

    /**
     * Determine the browser's Locale
     * @param request
     * @return a locale object.
     */
    public static Locale getBrowserLocale(HttpServletRequest request){
        // use the platform default locale if no request locale is available:
        Locale locale = request.getLocale();

        String disableLocalePreference = request.getSession().getServletContext().getInitParameter("disable.locale.preference");

        // Only the exact value "true" takes effect. Then every non-English browser locale becomes
        // en_US, while English variants are kept as sent.
        if ("true".equals(disableLocalePreference) && !"en".equalsIgnoreCase(locale.getLanguage()))
            locale = Locale.US; // use the default English locale

        return locale;
    }

    protected static CrystalIdentity getIdentity(HttpServletRequest request){
        return (CrystalIdentity) request.getSession().getAttribute("CE_Session");        
    }
    
    /**
     * Get the schema from the session, or, if its not in the session, then create it from the cookie.
     * @param request
     */
    protected static SchemaBean getSchema(HttpServletRequest request){
        HttpSession session = request.getSession();
        SchemaBean result = (SchemaBean) session.getAttribute("schema");
        // With no schema in the session, one is built from the request's cookie and stored, so
        // later calls in the session reuse it.
        if(null == result){
            // build it from the cookie
            result = new SchemaBean();
            result.setPrefsFromCookie(request);
            session.setAttribute("schema", result);
        }
        return result;
    }
    
    
}
