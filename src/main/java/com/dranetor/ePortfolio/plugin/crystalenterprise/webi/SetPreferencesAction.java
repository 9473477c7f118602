/*
 * Saves the Web Intelligence preferences form into the user's SchemaBean and then includes either
 * a caller-supplied back path or the preferences page. The keys mirror those read by
 * GetPreferencesAction. The report panel and drill settings are written only under the same rights
 * checks that govern them there. The other preferences are committed first; the default universe
 * then goes through the separate preference store and is committed on its own.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SetPreferencesAction extends IdentityAwareAction
{
  protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  throws IOException, ServletException, SDKException
  {
    WebiPreferencesForm prefForm = (WebiPreferencesForm)form;

    CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute( "CE_Session" );
    if( !ident.isPreferencesShown() || !ident.getRights().isPrefsAllowed() )
    {
      WebUtils.gotoNoAccessPage( request, response );
    }
    else
    {
      SchemaBean schema = (SchemaBean) request.getSession().getAttribute( "schema" );
      if( schema == null )
      {
        schema = new SchemaBean();
        schema.setPrefsFromCookie( request );
      }
      schema.setOtherPref( "DOCUMENT_WIViewTechno", prefForm.getViewMode() );

      if(ident.getRights().isWebiHtmlReportPanelAllowed() 			
        || ident.getRights().isWebiJavaReportPanelAllowed() 			
        || ident.getRights().isWebiQueryHTMLPanelAllowed() )
      {
        schema.setOtherPref( "DOCUMENT_WICreateTechno", prefForm.getReportPanel() );
      }

      // Drill settings are stored only when drill mode is allowed; otherwise the previously stored
      // values stay as they were.
      if( ident.getRights().isWebiDrillModeAllowed() )
      {
        schema.setOtherPref( "DOCUMENT_WIStartNewDrill", prefForm.getDrillSession() );
        //put Y for true
        schema.setOtherPref( "DOCUMENT_WIPromptDrillOutScope", prefForm.getDrillPrompt() ? "Y" : "N" );
        schema.setOtherPref( "DOCUMENT_WISyncDrillBlocks", prefForm.getDrillSync() ? "Y" : "N" );
        // Hiding the bar is stored inverted, with "N" meaning hidden, which matches how
        // GetPreferencesAction reads DOCUMENT_WIDrillBar with a default of "Y".
        schema.setOtherPref( "DOCUMENT_WIDrillBar", prefForm.getHideDrillBar() ? "N" : "Y" );
      }

      schema.setOtherPref("DOCUMENT_WISaveAsXLSOptimized", prefForm.getSaveAsXLSOptimized());

      schema.setOtherPref( "DOCUMENT_WIUCLUsage", prefForm.getUseUCL() );

      schema.setOtherPref( "DOCUMENT_WIUserContentLocale", prefForm.getContentLanguage() );
      schema.commitOtherPrefs( request, response );

      // Now need to handle default universe, stored with ':' in place of '='
      schema.setPref( "defaultuniv", prefForm.getDefaultunvConnection().replace( '=', ':' ) );
      // GetPreferencesAction reverses this ':' encoding on load before it extracts the CUID.
      schema.commitPrefs( request, response );

      // include the back URL, or the preferences page
      String goBack = request.getParameter( "goBack" );
      String forwardPath = request.getParameter( "backURL" );
      // The back path is used only when goBack isn't "false" and backURL is non-empty and passes
      // isAllowedBackPath; every other case includes the preferences page.
      if( "false".equals( goBack ) || forwardPath == null || forwardPath.length() == 0 || !isAllowedBackPath( forwardPath ) )
      {
        forwardPath = "/InfoView/CrystalEnterprise_Webi/getPreferences.do";
      }

      RequestDispatcher dispatcher = request.getRequestDispatcher( forwardPath );
      dispatcher.include( request, response );

      return null;
    }

    return null;
  }

  /**
   * Checks only the part before the first '?', uppercased so the WEB-INF and META-INF tests ignore
   * case. For example, "/web-inf/a.jsp" is rejected, while "/a.do?x=.." passes because the query
   * is not examined.
   */
  private static boolean isAllowedBackPath( String path )
  {
    int q = path.indexOf( '?' );
    String p = ( q >= 0 ? path.substring( 0, q ) : path ).toUpperCase();
    return p.indexOf( ".." ) < 0 && p.indexOf( '%' ) < 0
      && p.indexOf( '\\' ) < 0 && p.indexOf( ';' ) < 0 && p.indexOf( "//" ) < 0
      && p.indexOf( "WEB-INF" ) < 0 && p.indexOf( "META-INF" ) < 0;
  }
}
