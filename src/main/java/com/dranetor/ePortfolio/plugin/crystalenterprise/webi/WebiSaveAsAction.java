package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.torvevia.rebean.wi.DocumentInstance;
import com.torvevia.rebean.wi.DocumentLocaleType;
import com.torvevia.rebean.wi.ReportEngine;
import com.torvevia.rebean.wi.ReportEngines;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SaveForm;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.ICategoryContent;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.properties.internal.PropertyIDs;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <p>
 * This action is called on saving a WebIntelligence document.
 */
public class WebiSaveAsAction extends IdentityAwareAction
{
    private final String ACTION = "action";
    private final String GENERIC_SAVE = "/InfoView/common/save.do";
    private final String SELF_URL = "/InfoView/CrystalEnterprise_Webi/save.do";
    private final String ACTION_SUBMIT = "submit";
    private final String ACTION_CANCEL = "cancel";

    /**
     * Either sets up the generic save form or forwards a submit/cancel from it.
     */
    protected ActionForward autoWrapExceptionPerform( ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException, SDKException
    {
        // we need to decide what to do here. We're either getting called to setup the arguments or we're
        // being called when the user clicks submit or cancel in the save form.

        String action = request.getParameter( ACTION );

        if ( null == action )
        {
            // default.
            init( request, response, (SaveForm) form );
            return null;
        }
        else
        {
            return mapping.findForward( mapping.getParameter() );
        }
    }

    /**
     * 
     * Initializes the parameters used to call the 'generic save.do' action and does the redirect to it.
     */
    protected void init( HttpServletRequest request, HttpServletResponse response, SaveForm saveForm )
        throws IOException, SDKException
    {
        // remove the session attribute which stored the state of the folder tree
        request.getSession().removeAttribute( "saveFolderTreeState" );

        String context = WebUtils.getContextPath( request );
        boolean bUseInputButton = false;
        String additionalHeader = "";
        String appletSave = request.getParameter( "isAppletSave" );

        if ( null != appletSave && Boolean.valueOf( appletSave ).booleanValue() )
        {
            bUseInputButton = true;
            additionalHeader = new StringBuffer().append( "<link href=\"" ).append( context ).append(
                "/InfoView/plugin/crystalenterprise/webi/savepage.css\" type=\"text/css\" rel=\"stylesheet\" />" )
                .toString();
        }

        String sEntry = request.getParameter( "sEntry" );

        // get the ID - if it exists
        String sDocId = request.getParameter( "id" );
        if ( sDocId != null && !sDocId.equals( "" ) )
        {
            saveForm.setDocId( Integer.parseInt( sDocId ) );
        }

        String url = new StringBuffer().append( context ).append( GENERIC_SAVE ).toString();

        if ( null != appletSave && Boolean.valueOf( appletSave ).booleanValue() )
        {
            // point the submit/cancel URLs back to this action and tell the form
            // to use the <input> object type for the Ok button
            url = new StringBuffer().append( url ).append( "?showRefreshOnOpen=true&folderid=0" ).toString();

            saveForm.setShowRefreshOnOpen( true );
            saveForm.setSubmitUrl( new StringBuffer().append( context ).append( SELF_URL ).append( "?" ).append(
                ACTION ).append( "=" ).append( ACTION_SUBMIT ).toString() );
            saveForm.setCancelUrl( new StringBuffer().append( context ).append( SELF_URL ).append( "?" ).append(
                ACTION ).append( "=" ).append( ACTION_CANCEL ).toString() );
            saveForm.setAdditionalHeader( additionalHeader );
            saveForm.setUseInputButton( bUseInputButton );

            // used by the form
            url = new StringBuffer().append( url ).append( "&isAppletSave=" ).append( appletSave ).toString();
        }
        else
        {
            url = new StringBuffer().append( url ).append( "?" ).append( request.getQueryString() != null ? request.getQueryString() : "" ).toString();
            saveForm.setShowRefreshOnOpen( false );
            saveForm.setSubmitUrl( request.getParameter( "submitUrl" ) );
            saveForm.setCancelUrl( request.getParameter( "cancelUrl" ) );
        }

        // are we in a dhtml session scenario
        if ( sEntry != null && !sEntry.equals( "" ) )
        {
            // used by the server
            url = new StringBuffer().append( url ).append( "&sEntry=" ).append( sEntry ).toString();
        }

        // comes into play when clicking OK(we need to fake the forward back to here)
        url = new StringBuffer().append( url ).append( "&cmd=redisplay" ).toString();

        // get the users credentials out of the session
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute( "CE_Session" );

        // populate the form
        populateForm( request, ident, saveForm, sEntry, sDocId, appletSave );

        // store the serialized form in the session to save the details for the next leg.
        request.getSession().setAttribute( "saveformstore", saveForm.getSerialized() );
        response.sendRedirect( url );
    }

    /**
     * 
     * returns the document represented by the passed in storage token, or else opens it by the passed in Document ID
     */
    protected DocumentInstance GetDocInCaseOfApplet( HttpServletRequest request, CrystalIdentity ident, String sEntry,
        String sDocId ) throws SDKException
    {
        ReportEngines reportEngines = (ReportEngines)request.getSession().getAttribute( "ReportEngines" );
        if ( reportEngines == null )
            return null;
        ReportEngine reportEngine = (ReportEngine)reportEngines
            .getService( ReportEngines.ReportEngineType.WI_REPORT_ENGINE );
        if ( reportEngine == null )
        {
            return null;
        }

        // do we have the storage token?
        if ( sEntry != null && reportEngine.isStorageTokenValid( sEntry ) )
        {
            return reportEngine.getDocumentFromStorageToken( sEntry );
        }

        // otherwise open it by ID
        if ( sDocId != null && !sDocId.equals( "" ) && !sDocId.equals( "0" ) )
        {
            return reportEngine.openDocument( Integer.parseInt( sDocId ));
        }

        return null;
    }

    /**
     * 
     * acquires the document represented by the passed in StorageToken
     */
    protected DocumentInstance GetDocInCaseOfDHTML( HttpServletRequest request, CrystalIdentity ident, String sEntry )
        throws SDKException
    {
        // do we have the storage token? or is this a new doc?
        if ( sEntry != null && !sEntry.equals( "" ) )
        {
            ReportEngines reportEngines = (ReportEngines)request.getSession().getAttribute( "ReportEngines" );
            if ( reportEngines == null )
                return null;

            return reportEngines.getDocumentFromStorageToken( sEntry );
        }

        return null;
    }

    /**
     * Populates the form with data for this Document
     * 
     * For an applet Save-As the document is retrieved using the sEntry storage token or the sDocId parameter,
     * otherwise it is retrieved using the sEntry parameter.
     */
    protected void populateForm( HttpServletRequest request, CrystalIdentity ident, SaveForm saveForm, String sEntry,
        String sDocId, String appletSave ) throws SDKException
    {
        DocumentInstance doc = null;
        boolean isApplet = false;

        if ( appletSave != null && Boolean.valueOf( appletSave ).booleanValue() )
        {
            doc = GetDocInCaseOfApplet( request, ident, sEntry, sDocId );
            isApplet = true;
        }
        else
        {
            doc = GetDocInCaseOfDHTML( request, ident, sEntry );
        }

        if ( doc == null )
                return;

        try
        {
        // new documents have no category info
        if ( sDocId != null && sDocId.length() != 0 && !sDocId.equals( "0" ) )
        {
            // the following code checks if the user has the edit permission on the categories that this document has.
            IInfoObject obj = (IInfoObject)TraversalLogic.getInstance().getInfoObject( ident.getInfoStore(),
                Integer.parseInt( sDocId ),
                "SI_PARENT_FOLDER, SI_PERSONAL_CATEGORIES, SI_CORPORATE_CATEGORIES" );
            int parentID = ( (Integer)obj.properties().getProperty( PropertyIDs.SI_PARENT_FOLDER ).getValue() )
                .intValue();

            saveForm.setFolderId( parentID );

            if ( obj instanceof ICategoryContent )
            {
                Set corpCategory = ( (ICategoryContent)obj ).getCorporateCategories();
                Set personalCategory = ( (ICategoryContent)obj ).getPersonalCategories();
                saveForm.setCategories( createCSList( getUserEditableCategories( ident, corpCategory ) ) );
                saveForm.setPersonalCategories( createCSList( getUserEditableCategories( ident, personalCategory ) ) );
                saveForm.setCmd( "redisplay" );
            }
        }

        // main properties
        Properties props = doc.getProperties();
        saveForm.setName( props.getProperty( "name" ) );
        saveForm.setDescription( props.getProperty( "description" ) );
        saveForm.setKeywords( props.getProperty( "keywords" ) );
        String sRefreshOnOpen = props.getProperty( "refreshonopen" );

        // setting form default
        if ( sRefreshOnOpen == null )
        {
            sRefreshOnOpen = "false";
        }
        Boolean refreshOnOpen = new Boolean( sRefreshOnOpen );
        saveForm.setRefreshOnOpen( refreshOnOpen );

        // we only want to default it to 'true' if the
        // regional formatting is set to the base locale
        boolean baseLocale = false;
        if ( doc.getFormattingLocale() == DocumentLocaleType.BASELOCALE )
        {
            baseLocale = true;
        }
        saveForm.setPermanentRegionalFormatting( baseLocale );
        }
        finally
        {
        // a document acquired for an applet Save-As is closed here
       if ( null == sEntry && "".equals( sEntry ) || isApplet == true )
        {
            doc.closeDocument();
        }
        }

    }

    /**
     * Return the set of user editable categories from the input set of categories.
     * 
     * @return the Set of user editable categories
     */
    private Set getUserEditableCategories( CrystalIdentity ident, Set categories ) throws SDKException
    {
        String ids = createCSList( categories );
        if ( ids != null && ids.length() > 0 )
        {
            String sNames1 = "SI_ID, SI_NAME";

            // 6 is the edit right
            String whereClause = new StringBuffer().append( "SI_ID IN (" ).append( ids ).append(
                ") AND IsAllowed(" ).append( ident.getSession().getUserInfo().getUserID() ).append( ", " )
                .append( 6 ).append( ")" ).toString();

            Query query = new Query( sNames1, "CI_INFOOBJECTS", whereClause, null );

            IInfoObjects objs = TraversalLogic.getInstance().getInfoObjects( ident.getInfoStore(), query );
            return new HashSet( objs );
        }
        return categories;
    }

    /**
     * Returns a comma-separated string of all the IDs of the given set of categories.
     * 
     * @param categories The set of category objects - ie IInfoObjects, Integers etc.
     * @return the comma-separated string of IDs
     */
    protected String createCSList( Set categories )
    {
        StringBuffer sb = new StringBuffer( categories.size() * 6 );
        Iterator iter = categories.iterator();
        while ( iter.hasNext() )
        {
            Object obj = iter.next();
            int id = -1;
            if ( obj instanceof IInfoObject )
            {
                id = ( (IInfoObject)obj ).getID();
            }
            else if ( obj instanceof Integer )
            {
                id = ( (Integer)obj ).intValue();
            }

            if ( id > -1 )
            {
                sb.append( "," );
                sb.append( id );
            }
        }
        if ( sb.length() > 0 )
        {
            sb.deleteCharAt( 0 );
        }

        return sb.toString();
    }

}
