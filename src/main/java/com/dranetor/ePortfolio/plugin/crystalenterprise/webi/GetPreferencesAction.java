/*
 * Fills the Web Intelligence preferences form for display and includes the preferences page. A
 * request passes the identity and rights checks and gets a SchemaBean from the session or from the
 * preference cookie. The form may then be repopulated from a serialized copy, after which the
 * action either lists universes or loads stored preferences into the form through
 * initMainPrefContents. Stored values are read with defaults and limited to what the user's rights
 * allow. The default universe's stored connection string is turned back into key=value form, and
 * its display name is looked up in the CMS.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.torvevia.sdk.plugin.desktop.webintelligence.IWebIntelligence;
import com.torvevia.sdk.plugin.desktop.webintelligence.IWebIntelligenceBase;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class GetPreferencesAction extends IdentityAwareAction
{
  protected ActionForward autoWrapExceptionPerform (ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  throws IOException, ServletException, SDKException
  {
    WebiPreferencesForm prefForm = (WebiPreferencesForm) form;

    CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute( "CE_Session" );
    // Users without preferences shown or without the preference right are sent to the no-access
    // page, and the method then falls through to return null.
    if( !ident.isPreferencesShown() || !ident.getRights().isPrefsAllowed() )
    {
      WebUtils.gotoNoAccessPage( request, response );
    }
    else
    {

      if( ident.isPreferencesShown() && !ident.getRights().isPrefsAllowed() )
      {
        return mapping.findForward( "norights-main" );
      }
      else
      {
        // The session SchemaBean holds the stored preferences; when it is absent, a new one is
        // loaded from the request cookie so the user's saved values still apply.
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute( "schema" );
        if( schema == null )
        {
          schema = new SchemaBean();
          schema.setPrefsFromCookie( request );
        }

        //the form properties may also come serialized in the request
        String serializedForm = request.getParameter("serializedPreferencesForm");

        if( null != serializedForm )
        {
          //preserve the two default universe properties before repopulating
          String defaultUnvConn = prefForm.getDefaultunvConnection();
          String defaultUnvName = prefForm.getDefaultunvName();

          //repopulate the form with properties from request
          prefForm.populate(serializedForm);
          //give back the two properties
          prefForm.setDefaultunvConnection(defaultUnvConn);
          prefForm.setDefaultunvName(defaultUnvName);
        }

        // Only "unvlist" lists universes into the request. A missing or empty cmd loads stored
        // preferences into the form. Any other cmd leaves the form as bound or repopulated, so the
        // page shows the unsaved edits.
        String cmd = request.getParameter( "cmd" );
        if( "unvlist".equals( cmd ) )
        {
          WebiUtility.listUniverses( request, ident.getInfoStore() );
          request.setAttribute( "webiMainContent", "false" );
        }
        else
        {
          if( null == cmd || "".equals( cmd ) )
          {
            initMainPrefContents( request, prefForm, schema, ident );
          }
          request.setAttribute( "webiMainContent", "true" );
        }

        // The default forward is included rather than forwarded, and null is returned so Struts
        // performs no further forward.
        RequestDispatcher dispatcher = request.getRequestDispatcher(mapping.findForward("default").getPath());

        dispatcher.include(request, response);

        return null;
      }
    }

    return null;
  }

  /**
   * Each preference is read from the schema with a default, so a missing key still yields a value;
   * nothing is written back to storage here.
   */
  protected void initMainPrefContents( HttpServletRequest request, WebiPreferencesForm prefForm, SchemaBean schema, CrystalIdentity ident )
  throws SDKException
  {
    String value;

    value = schema.getOtherPref( "DOCUMENT_WIViewTechno", "H" );
    // Interactive viewing "I" is lowered to "H" when the user lacks that right, so the form never
    // preselects a mode the user cannot use.
    if( !ident.getRights().isWebiInteractiveViewingAllowed() && value.equals( "I" ) )
    {
      value = "H";
    }
    prefForm.setViewMode( value );

    // The report panel is set only when at least one of the three panel rights is held; otherwise
    // the form's report panel keeps its current value.
    if( ident.getRights().isWebiHtmlReportPanelAllowed()
    || ident.getRights().isWebiJavaReportPanelAllowed()
    || ident.getRights().isWebiQueryHTMLPanelAllowed() )
    {
      value = schema.getOtherPref( "DOCUMENT_WICreateTechno", "J" );

      boolean invalidPreferenceValue =	(!ident.getRights().isWebiHtmlReportPanelAllowed()
                                        && value.equals("H"))						
                                        || (!ident.getRights().isWebiJavaReportPanelAllowed()												 
                                        && value.equals("J"))						
                                        || ((!ident.getRights().isWebiQueryHTMLPanelAllowed()) 						
                                        && value.equals("I")); 
			
      // A stored panel the user may not use is replaced by the first allowed one in the order I,
      // J, H. For example, a stored "J" without the Java right but with the query HTML right
      // becomes "I". The enclosing check guarantees that one of the three branches matches.
      if (invalidPreferenceValue) {			
        if (ident.getRights().isWebiQueryHTMLPanelAllowed()) value = "I";	
        else if (ident.getRights().isWebiJavaReportPanelAllowed()) 
          value = "J";
        else if (ident.getRights().isWebiHtmlReportPanelAllowed()) 
          value = "H" ;
      }

      prefForm.setReportPanel( value );

    }

    value = schema.getOtherPref( "DOCUMENT_WIStartNewDrill", "existing" );
    prefForm.setDrillSession( value );
    prefForm.setDrillPrompt( "Y".equals(schema.getOtherPref( "DOCUMENT_WIPromptDrillOutScope", "N" )) );
    prefForm.setDrillSync( "Y".equals(schema.getOtherPref( "DOCUMENT_WISyncDrillBlocks", "N" )) );
    prefForm.setHideDrillBar( !"Y".equals(schema.getOtherPref( "DOCUMENT_WIDrillBar", "Y" )) ); // drill bar shown by default so negative in pref

    prefForm.setSaveAsXLSOptimized(schema.getOtherPref( "DOCUMENT_WISaveAsXLSOptimized", "Y" ));

    prefForm.setUseUCL( schema.getOtherPref( "DOCUMENT_WIUCLUsage", "true" ) );

    prefForm.setContentLanguage( schema.getOtherPref( "DOCUMENT_WIUserContentLocale", "" ) );
    IWebIntelligence webiObj = (IWebIntelligence)ident.getWebiAppObj();	
    String[] contentLocales = ((IWebIntelligenceBase)webiObj).getContentLocales();
    String[] displayLocales = ((IWebIntelligenceBase)webiObj).getContentLocaleNames( UserSettings.getLocale(request, ident) ); 

    String defaultunvConn = schema.getPref( "defaultuniv", "none" );
    // default 'display' name is none, but possibly changed
    ResourceBundle bundle = ResourceBundle.getBundle( "com.dranetor.ePortfolio.plugin.crystalenterprise.webi.WebiResources",
						      UserSettings.getLocale(request, ident) );
    String defaultunvName = bundle.getString( "preferences.default.universe.none" );
    // The stored value keeps ':' in place of '=', because SetPreferencesAction swaps them on save.
    // After '=' is restored, the CUID is the text after the first '=' in the first ';'-separated
    // item. For example, "CUID:abc;x:y" becomes "CUID=abc;x=y" and yields "abc".
    if( !"none".equals( defaultunvConn ) )
    {
      // change key: values back
      defaultunvConn = defaultunvConn.replace( ':', '=' );

      // The only property to query for a value is CUID.
      StringTokenizer token = new StringTokenizer( defaultunvConn, ";" );
      //The first token is the CUID and strip away CUID= from the string
      //The contract is that defaultunv has the CUID as the first item in the string
      String cuid = token.nextToken().substring( defaultunvConn.indexOf( '=' ) + 1 );

      // a CUID never contains a quote, so only such values are looked up
      if( cuid.indexOf( '\'' ) < 0 )
      {
        // query the CMS
        ITraversalLogic traversal = TraversalLogic.getInstance();

        // we are going to find by SI_CUID.
        Query universeQuery = new Query( "SI_NAME", "CI_APPOBJECTS", "SI_CUID='"+ cuid + "'", null );
        IInfoObjects results = traversal.getInfoObjects( ident.getInfoStore(), universeQuery );

        // When no universe matches the CUID, the localized "none" label stays as the display name.
        if( results.size() > 0 )
        {
          defaultunvName = ((IInfoObject)results.get(0)).getTitle();
        }
      }
    }
    // Both default universe fields are set from storage here, which is why the serialized-form
    // path in the action method saves and restores them around populate.
    prefForm.setDefaultunvConnection( defaultunvConn );
    prefForm.setDefaultunvName( defaultunvName );

    // The locale codes and their display names, fetched for the user's locale, go to the page side
    // by side as request attributes.
    request.setAttribute( "contentLocales", contentLocales );
    request.setAttribute( "displayLocales", displayLocales );
  }
}
