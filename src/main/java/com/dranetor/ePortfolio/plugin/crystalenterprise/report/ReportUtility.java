package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.StringUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.plugin.desktop.common.IReportParameter;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterSingleValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterValues;
import com.dranetor.sdk.plugin.desktop.common.IReportProcessingInfo;
import com.dranetor.sdk.properties.IProperties;
import com.dranetor.sdk.properties.IProperty;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * ReportUtility contains static helper methods used by the report plugin's Actions.
 * </p>
 * 
 */
public class ReportUtility
{

    // number localization codes
    static public final int NUMLOC_DECSEP_PERIOD = 0;
    /**
     * Only these two decimal separator codes are returned by getNumLocCode.
     */
    static public final int NUMLOC_DECSEP_COMMA = 1;

    // Standard Resource bundle
    private static final String RESOURCE_BUNDLE = "com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportResources";

    // PARAM_SEPARATOR used for joining parameter values
    protected static final String PARAM_SEPARATOR = "; ";
    protected static final String LICENSING_SCHEDULE = "SI_ENABLE_SCHEDULE";

    /**
     * getNumLocCode function<br>
     * - Returns a code indicating the decimal separator method used by the provided
     * locale. French and German use commas, all others periods. Input = locale -
     * current locale
     */
    static public int getNumLocCode( Locale locale )
    {
        // Only the language is compared, so every country variant of French or German gets a comma
        // and every other language gets a period. A null locale throws here.
        String lang = locale.getLanguage();
        if ( lang.equals( Locale.FRENCH.getLanguage() )
                || lang.equals( Locale.GERMAN.getLanguage() ) )
        {
            return NUMLOC_DECSEP_COMMA;
        }
        else
        {
            return NUMLOC_DECSEP_PERIOD;
        }
    }

    /**
     * IsLocalizableType function<br>
     * - Checks if the provided type is a valid numeric type that needs localization.
     * Input = valueType
     */
    static public boolean IsLocalizableType( int valueType )
    {
        // Only value types 0 and 1 are localized. Type 2 is handled as boolean in
        // GetParametersStr.
        return valueType == 0
                || valueType == 1;
    }

    /**
     * LocalizeIfRequired function<br>
     * - Changes all occurences of periods in the input string to commas if the type is
     * a valid numeric type and the provided locale uses commas to separate decimals.
     * Input = input string valueType locale
     */
    static public String LocalizeIfRequired( String input, int valueType, Locale locale )
    {
        // Every period becomes a comma. For example, "3.14" in a French locale becomes "3,14", and
        // "1,234.5" becomes "1,234,5".
        if ( IsLocalizableType( valueType )
                && getNumLocCode( locale ) == NUMLOC_DECSEP_COMMA )
            return StringUtils.replace( input, ".", "," );
        return input;
    }

    /**
     * DelocalizeIfRequired function<br>
     * - Changes all occurences of commas in the input string back to periods if the type
     * is a valid numeric type. Input = input string valueType
     */
    static public String DelocalizeIfRequired( String input, int valueType )
    {
        // This runs for any locale. A numeric "1,000" entered in English becomes "1.000".
        if ( IsLocalizableType( valueType ) )
            return StringUtils.replace( input, ",", "." );
        return input;
    }

    /**
     * LocalizeBoolean function<br>
     * - Changes the provided bool string (true, false) to the proper value in the
     * locale. Input = bool value
     */
    static public String LocalizeBoolean( String boolVal, Locale locale )
    {
        ResourceBundle bundle = ResourceBundle.getBundle( RESOURCE_BUNDLE, locale );
        // Any value other than "true" (case ignored), including an empty string, gets the false
        // label. A null value throws.
        if ( boolVal.equalsIgnoreCase( "true" ) )
            return bundle.getString( "schedule.parameters.true" );
        else
            return bundle.getString( "schedule.parameters.false" );
    }

    /**
     * GetFormatStr function<br>
     * - returns a formatted string of the output format of an iObj.
     * 
     * @param iObj
     * @param locale
     * @return String - format of the iObj object.
     */
    static public String GetFormatStr( IInfoObject iObj, Locale locale )
    {
        ResourceBundle bundle = ResourceBundle.getBundle( RESOURCE_BUNDLE, locale );
        // A missing SI_PROGID builds the key "history.format.null". A key missing from the bundle
        // makes getString throw MissingResourceException.
        String progId = (String)getPropertyValue( iObj.properties(),
                CePropertyID.SI_PROGID );
        return bundle
                .getString( "history.format." + progId );
    }

    /**
     * Get the parameters string for an object<br>
     * 
     * @param locale
     * @return String - a string of the parameters for the iObj object<br>
     *         append a semi-colon delimiter between parameters
     * @exception SDKException
     */
    static public String GetParametersStr( IInfoObject iObj, Locale locale ) throws SDKException
    {
        // The object must implement IReportProcessingInfo, or this cast throws ClassCastException.
        IReportProcessingInfo report = (IReportProcessingInfo)iObj; // info obj could be
                                                                    // rpt

        List rptParams = report.getReportParameters();

        String result = "";

        // no params, just return
        if ( rptParams == null || rptParams.size() <= 0 )
        {
            result = "";
        }
        else
        {
            Iterator iter = rptParams.iterator();
            boolean firstParam = true;
            while ( iter.hasNext() )
            {
                IReportParameter parameter = (IReportParameter)iter.next();
                IReportParameterValues values = parameter.getCurrentValues();
                Iterator valuesIter = values.iterator();

                if ( firstParam )
                {
                    firstParam = values.size() <= 0;
                }
                else
                {
                    // A separator goes between parameters only when the later parameter has at
                    // least one current value.
                    if ( values.size() > 0 )
                    {
                        // only append semi-colon if one or more params
                        result = result + PARAM_SEPARATOR;
                    }
                }

                boolean first = true;
                while ( valuesIter.hasNext() )
                {
                    IReportParameterValue value = (IReportParameterValue)valuesIter
                            .next();
                    if ( first )
                    {
                        // don't prepend with ';'
                        first = false;
                    }
                    else
                    {
                        result = result + PARAM_SEPARATOR;
                    }

                    // A masked parameter shows eight asterisks whatever its length, and its value
                    // is never read.
                    if ( "password".equalsIgnoreCase( parameter.getEditMask() )
                            || "*".equals( parameter.getEditMask() ) )
                    {
                        result = result + "********";
                    }
                    else
                    {
                        String currentValue;

                        // value type 2 is boolean
                        if ( parameter.getValueType() == 2 )
                        {
                        	// A boolean parameter's value is taken to be a single value. A range
                        	// value would fail this cast.
                        	currentValue = ReportUtility.LocalizeBoolean(((IReportParameterSingleValue)value).getValue(), locale);
                        }
                        else
                        {
                        	
                        	currentValue = value.makeDisplayString( locale );
                        }
                        
                        // Truncate values longer than 256 characters
                        if ( currentValue.length() <= 256 )
                        {
                            result = result + currentValue;

                        }
                        else
                        {
                            result = result
                                    + currentValue.substring( 0, 253 )
                                    + "...";
                        }
                    }
                } // end internal loop
            } // end external loop
        }

        // This also applies when every value rendered as an empty string.
        if ( result.length() == 0 )
        {
            ResourceBundle bundle = ResourceBundle.getBundle( RESOURCE_BUNDLE, locale );
            result = bundle.getString( "history.parameters.noprompts" );
        }

        return result;
    }

    /**
     * This gets the value for a specific property
     * 
     * @param properties
     * @param key
     * @return the value for the key of the IProperties collection (null if key not found)
     */
    static protected Object getPropertyValue( IProperties properties, Object key )
    {
        Object result = null;
        IProperty prop = properties.getProperty( key );
        if ( prop != null )
        {
            result = prop.getValue();
        }

        return result;
    }

    /**
     * Get the report viewer type from the "ceVwr" request parameter or the stored
     * preference, falling back to the user's default viewer when the value is
     * invalid.
     * 
     * @param ident
     * @param schema
     * @return Report viewer type
     */
    static public int getReportViewerTypeFromPref( CrystalIdentity ident,
            SchemaBean schema, HttpServletRequest request )
    {

        // The user's default viewer is kept when neither source parses as an integer.
        int ceVwr = ident.getDefaultViewer();
        try
        {
            // A present ceVwr parameter takes priority over the stored preference, even when it is
            // invalid. In that case the stored preference is not tried. A missing "vwr" preference
            // makes parseInt throw NumberFormatException.
            if ( request.getParameter( "ceVwr" ) != null )//control viewer selection via "ceVwr" param
                ceVwr = Integer.parseInt( request.getParameter( "ceVwr" ) );
            else
                ceVwr = Integer.parseInt( schema.getPref( "vwr" ) );
        }
        catch ( NumberFormatException ex )
        {
            // keep the default viewer type
        }

        // Only 0, 1, 4 and 6 are accepted. The default viewer put back here is not checked again.
        if ( ceVwr != 0 && ceVwr != 6 && ceVwr != 1 && ceVwr != 4 )
            ceVwr = ident.getDefaultViewer(); // invalid - use the default viewer

        if ( ceVwr == 6 ) // if dhtml allowed
        {
            // Viewer 6 falls back to 1 unless the identity allows advanced DHTML.
            if ( !ident.isAdvancedDHTMLShown() )
                ceVwr = 1;
        }

        // if UA is other than IE, don't use the ActiveX viewer
        String userAgent = request.getHeader( "User-Agent" );
        // Viewer 0 (sent as "actx" by ViewReportAction) is kept only when the User-Agent contains
        // "msie". A request with no User-Agent header also keeps it.
        if ( ( userAgent != null )
                && ( userAgent.toLowerCase().indexOf( "msie" ) == -1 )
                && ( ceVwr == 0 ) )
        {
            ceVwr = 1;
        }

        return ceVwr;
    }
}
