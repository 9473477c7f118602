/*
 * Opens a Web Intelligence document or another kind of report instance. A request with sEntry goes
 * straight to viewWebi. Otherwise objId is looked up in the CMS, falling back to the most recently
 * updated instance of parentId with SI_SCHEDULE_STATUS 1 when the ID is invalid, and the object's
 * SI_PROGID then chooses between viewWebi and viewFormatInstance. viewWebi builds the viewer URL
 * and either shows it in the workspace or forwards to a viewer page, while getTitleFromDocInstId
 * supplies the header title when only a storage token is known.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.torvevia.rebean.wi.DocumentInstance;
import com.torvevia.rebean.wi.ReportEngines;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.plugin.crystalenterprise.content.ContentUtil;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewWebiAction extends IdentityAwareAction
{
  protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
  throws IOException, ServletException, SDKException
  {
    String objIdStr = request.getParameter( "objId" );
    String sEntry = request.getParameter( "sEntry" );
    CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute( "CE_Session" );

    if (null != sEntry)
    {
      viewWebi(request, response, objIdStr, ident, sEntry, "");
    }
    else
    {
      // Without sEntry an objId is required, and a non-numeric value fails in parseInt with
      // NumberFormatException.
      if (null == objIdStr) throw new SDKException.InvalidArg();
      int objId = Integer.parseInt( objIdStr );
      String props = "SI_PROGID, SI_FILES";
      IInfoObject obj = null;

      // query the CMS
      ITraversalLogic traversal = TraversalLogic.getInstance();
      try
      {
        obj = traversal.getInfoObject( ident.getInfoStore(), objId, props );
      }
      catch(SDKException.InvalidObjectID e)
      {
        // if the object ID is invalid, fall back to the most recent successful instance of the given parent
        String parentIdStr = request.getParameter("parentId");
        if (parentIdStr == null) throw e; // not so lucky, in this case.
        int parentId;
        try
        {
          parentId = Integer.parseInt( parentIdStr );
        }
        catch(NumberFormatException nfe)
        {
          throw e;
        }
        // The fallback takes the single most recently updated child of parentId whose
        // SI_SCHEDULE_STATUS is 1. A missing or non-numeric parentId rethrows the original
        // InvalidObjectID, and no match throws a new one for the requested objId.
        String whereClause = " WHERE SI_PARENTID = " + parentId + " AND SI_SCHEDULE_STATUS = " + 1;
        String orderBy = " ORDER BY SI_UPDATE_TS DESC";
        String query = "SELECT TOP 1 " + props + " FROM CI_INFOOBJECTS" + whereClause + orderBy;
        IInfoObjects objects = ident.getInfoStore().query( query );
        if (objects.size() != 1) throw new SDKException.InvalidObjectID( objId ); // not so lucky.
        obj = (IInfoObject)objects.get(0);
        // objIdStr is replaced with the found instance's ID, so the viewer URL opens that instance
        // instead of the requested one.
        objIdStr = (new Integer(obj.getID())).toString();
      }
      String workspaceHeaderTitle = obj.getTitle();

      // Only objects whose SI_PROGID is exactly "CrystalEnterprise.Webi" open in the Webi viewer;
      // anything else goes to the content display.
      if( "CrystalEnterprise.Webi".equals(obj.properties().getProperty(CePropertyID.SI_PROGID).getValue())) {
        viewWebi( request, response, objIdStr, ident, sEntry, workspaceHeaderTitle );
      } else {
        viewFormatInstance( request, response, obj, workspaceHeaderTitle );
      }
    }

    return null;
  }

  protected void viewWebi(HttpServletRequest request, HttpServletResponse response, String objIdStr, CrystalIdentity ident, String sEntry, String workspaceHeaderTitle)
  throws SDKException.InvalidArg, SDKException, IOException, ServletException
  {

    SchemaBean schema = (SchemaBean) request.getSession().getAttribute( "schema" );
    if( schema == null )
    {
      schema = new SchemaBean();
      schema.setPrefsFromCookie( request );
    }

    // Get the viewing mode from preference or by right.
    String viewMode = WebiUtility.getWebiViewModeFromPref(ident, schema);

    String url = WebUtils.getContextPath(request) + "/viewers/cdz_adv/viewDocument.jsp?";
    Locale loc = UserSettings.getLocale( request );
    String lang = WebUtils.getSupportedLanguage(loc,1);

    if (objIdStr != null) {
      url = url + "id=" + objIdStr;
    } else
      url = url + "sEntry=" + sEntry;
    // The URL names the document by id when objIdStr is set and by sEntry otherwise, then the
    // incoming query string is appended. For objId 42 it starts "viewDocument.jsp?id=42&kind=Webi"
    // and also ends with the original "objId=42" parameter.
    url = url + "&kind=Webi&iventrystore=widtoken&ViewType=" + viewMode + "&entSession=" + "CE_ENTERPRISESESSION" + "&lang=" + lang;

    if (request.getQueryString() != null)
      url = url + "&" + request.getQueryString();

    boolean isNetscape = WebUtils.isMozilla( request );
    String prefViewMode = schema.getPref( PreferenceConstants.VIEW_MODE, PreferenceConstants.VIEW_MODE_DEFAULT );

    // The workspace is used only when the view-mode preference is "2", WebUtils.isMozilla returns
    // false and newWindow is absent; otherwise the URL reaches webiview.jsp through the viewUrl
    // request attribute.
    if( prefViewMode.equals( "2" ) && !isNetscape && null == request.getParameter( "newWindow" ) )
    {
      // With only a storage token there is no CMS title yet, so it is read through the document
      // instance.
      if( objIdStr == null )
      workspaceHeaderTitle = getTitleFromDocInstId( sEntry, ident, request );
      WebUtils.showInWorkspaceWithHeaderTitle(workspaceHeaderTitle, url, request, response);
    }
    else
    {
      request.setAttribute( "viewUrl", url );

      RequestDispatcher rd = request.getRequestDispatcher( "/InfoView/plugin/crystalenterprise/webi/webiview.jsp" );
      rd.forward( request, response );
    }
  }

  /**
   * Opens the document from its storage token only to read its docrepoid property, closes it
   * before the CMS lookup, and returns the repository object's title; a non-numeric docrepoid
   * fails in parseInt.
   */
  protected String getTitleFromDocInstId(String sEntry, CrystalIdentity ident, HttpServletRequest request)
  throws SDKException
  {
    ReportEngines reportEngines = WebiUtility.getReportEngines( request, ident.getSession() );
    DocumentInstance docInst = reportEngines.getDocumentFromStorageToken( sEntry );
    String objID = docInst.getProperties().getProperty( "docrepoid" );
    docInst.closeDocument(); //release the document
    ITraversalLogic traverse = TraversalLogic.getInstance();
    IInfoObject iObj = traverse.getInfoObject( ident.getInfoStore(), Integer.parseInt( objID ), "SI_ID" );
    return iObj.getTitle();
  }

  protected void viewFormatInstance(HttpServletRequest request, HttpServletResponse response, IInfoObject obj, String workspaceHeaderTitle)
  throws SDKException, ServletException, IOException
  {
    // Works across two requests: without titleIsSet only the workspace header title is set, and
    // the content is displayed on a later request that carries titleIsSet.
    if( request.getParameter( "titleIsSet" ) == null )
    WebUtils.setWorkspaceHeaderTitleFirst(workspaceHeaderTitle, request, response);
    else
      ContentUtil.displayContent( request, response, obj );
  }
}
