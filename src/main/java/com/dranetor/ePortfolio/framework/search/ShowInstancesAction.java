/*
 * Lists the instances of one parent object. Request parameters are copied into a
 * ShowInstancesForm, and a search limited to that parent is run one page at a time. Each hit
 * becomes an InstanceRecord for the view. The page size comes from the session's schema
 * preferences, or from cookies when the session holds no schema. Report-type filters come from a
 * searchListForm in the session, when one is present. The form carries paging state between calls:
 * the page factor and page estimate returned by one search are saved on it for later calls. The
 * output is produced by including the "instances" forward, so no ActionForward is returned.
 */
package com.dranetor.ePortfolio.framework.search;

import com.torvevia.search.sdk.ISearchService;
import com.torvevia.search.sdk.SearchOptions;
import com.torvevia.search.sdk.SearchResult;
import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.framework.AppMgrFactory;
import com.dranetor.webapp.framework.IApplication;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Handles requests for showing all instances of a report.
 */

public class ShowInstancesAction extends IdentityAwareAction {

    // An array of objects of this type is stuffed into the request when the action completes.

    public static class InstanceRecord {
        /**
         * Looked up in the icon map by the hit's progID, so it is null when the map has no entry
         * for that progID.
         */
        private String m_iconKey  = "";       // e.g., "cewt_pdf_16"
        private Date m_updateTime = null;    //date stamp of report instance
        private String m_title    = "";      //title of report instance
        private String m_ranBy    = "";      // user name of user who executed report
        private String m_parametersStr = "";         // e.g., "(Date: 01/09/2002, Region: APAC)"
        private String m_formatStr = "";            // e.g., "Rich Text Format (RTF)"
        private int m_id;   // object id of the instance

        public String getIconKey()                  {return m_iconKey;}
        public Date getUpdateTime()                 {return m_updateTime;}
        public String getRanBy()                {return m_ranBy;}
        public String getTitle()				{return m_title;}
        public String getParametersStr()        {return m_parametersStr;}
        public String getFormatStr()				{return m_formatStr;}
        public int getId()				      {return m_id;}
        /**
         * Built by SearchUtility.GetLinkString from the hit's SI_HIT_LINKS property bag.
         */
        private String m_queryStr    = "";
        public String getQueryString()          {return m_queryStr;}
   }
  //Search qualifiers used by ShowInstances
    protected final static String COMPONENT_PARENTID_QUALIFIER = "component_parent_id";
    /**
     * Each search uses one of the two parent qualifiers, chosen by the iscomp parameter;
     * INSTANCE_QUALIFIER set to QUALIFIER_TRUE is added to every search alongside it.
     */
    protected final static String PARENTID_QUALIFIER = "parentid";
    protected final static String INSTANCE_QUALIFIER = "instance";
    protected final static String QUALIFIER_TRUE = "1";



	/**
	 * ShowInstances runs a search for the instances of the parent object,
	 * filling in form.parentid with the object id from the objId query
	 * parameter.
	 */
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException, SDKException
    {
        ShowInstancesForm sf = (ShowInstancesForm) form;
        // A non-empty objId overrides any parent id already on the form. When objId is absent or
        // empty, the form keeps its existing value. If that value is also null or empty,
        // InvalidArg is thrown before any search runs.
        String gotParentId = request.getParameter("objId");
        if (null != gotParentId && ! "".equals(gotParentId))
            sf.setParentId(gotParentId);
        if (null == sf.getParentId() || "".equals(sf.getParentId()))
            throw new SDKException.InvalidArg();
       // The optional parameters below follow the same rule: a non-empty value replaces the form
       // field, and an absent or empty one leaves the earlier value in place.
       String currProgId = request.getParameter("currprogid");
       if (null != currProgId && ! "".equals(currProgId))
            sf.setParentProgID(currProgId);
       String searchText = request.getParameter("searchtext");
       if (null != searchText && ! "".equals(searchText))
           sf.setSearchText(searchText);
       String viewurl = request.getParameter("viewurl");
       if (null != viewurl && ! "".equals(viewurl))
           sf.setViewURL(viewurl);
       String winprop = request.getParameter("winprop");
       if (null != winprop && ! "".equals(winprop))
           sf.setViewWinProp(winprop);
            // get user preferences, which we use to determine number of objects per
           // page

           SchemaBean schema = (SchemaBean)request.getSession()
                                                  .getAttribute("schema");

           // A SchemaBean built here from cookies serves only this request; it is not stored in
           // the session.
           if(schema == null){
               schema = new SchemaBean();
               schema.setPrefsFromCookie(request);
           }
           // get session that contains connected ISession
           CrystalIdentity ident = (CrystalIdentity)request.getSession()
                                                           .getAttribute("CE_Session");

           // Integer.parseInt throws NumberFormatException if the stored preference is not a whole
           // number.
           int objsPerPage = Integer.parseInt(schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT));
            // Now do the search

            ISearchService s = SearchUtility.getSearchService(ident.getSession(),request);
            SearchOptions so = s.defaultSearchOptions();
            so.setMaxInstances(0);
            // Only the text "true", in any letter case, selects component_parent_id. For example,
            // iscomp=TRUE selects it, while a missing parameter or "yes" selects parentid.
            boolean component = "true".equalsIgnoreCase( request.getParameter("iscomp"));
            so.addQualifier(component? COMPONENT_PARENTID_QUALIFIER : PARENTID_QUALIFIER, 
            		sf.getParentId());
            so.addQualifier(INSTANCE_QUALIFIER, QUALIFIER_TRUE);

            
            // An empty type array is passed unless the session holds a searchListForm; in that
            // case its selected terms are mapped to search categories.
            String[] reportTypes = new String[] {};
            Object rListObj = request.getSession().getAttribute( "searchListForm" );
            if ( null != rListObj) {
                ReportListForm reportListForm = (ReportListForm)rListObj;
                reportTypes = SearchUtility.getSearchCats( reportListForm.getSelectedTerms());
            }
            SearchResult sres =  s.search( sf.getSearchText(),reportTypes,sf.getPageNum(),
                objsPerPage,sf.getPageFactor(), so);
            
            
            // These values are saved on the form so that a later call with the same form passes
            // the returned page factor back into search.
            sf.setPageFactor(sres.getPageFactor());
            sf.setEstimatedPage(sres.getEstimatedPages());
            
            Locale locale = UserSettings.getLocale(request);
            ResourceBundle rb = ResourceBundle.getBundle( "com.dranetor.ePortfolio.ApplicationResources",locale);
            
            // generateViewObjects returns null for an empty result, so instancesList is null when
            // the search finds no hits.
            request.setAttribute("instancesList",
                    generateViewObjects(sres.getHitObjects(), request,sf.getParentProgID(),rb,ident));
            // The title is built only while the field is null, which reset sets it to. The
            // currtitle parameter becomes argument 0 of the instances.title pattern and the search
            // text becomes argument 1; later calls reuse the stored title.
            if ( null == sf.getWorkspaceHeaderTitle()) {
                String parentTitle = request.getParameter("currtitle");
                String[] args = { parentTitle,sf.getSearchText()};
                sf.setWorkspaceHeaderTitle( MessageFormat.format(rb.getString("instances.title"),args));
            }
            WebUtils.writeWorkspaceHeaderTitleScriptToRequest(sf.getWorkspaceHeaderTitle(), request);
            // The view at the "instances" forward path is included rather than forwarded through
            // Struts, and it reads instancesList from the request attribute set above.
            RequestDispatcher rd = request.getRequestDispatcher((mapping.findForward("instances")).getPath());
            rd.include(request, response);
        return null;    // the response has already been written by the include
    }

    /**
     * Builds one InstanceRecord per hit, in hit order. The result is null, not an empty array,
     * when iObjs is null or empty. iObjs is read through List casts, so it must also implement
     * java.util.List.
     */
    protected InstanceRecord[] generateViewObjects(
                                IInfoObjects iObjs,
                                HttpServletRequest request,
                                String parentProgID,
                                ResourceBundle rb,
                                CrystalIdentity ident)
        throws SDKException
    {
        if ((iObjs == null) || (((List) iObjs).size() < 1))
            return null;

        int instancesCount = ((List) iObjs).size();
        InstanceRecord[] instances = new InstanceRecord[instancesCount];

        // Get the icon map.
        IApplication appMgr = null;
        // A WebException from the application manager lookup is rethrown as
        // SDKException.Unexpected, so callers only see SDKException.
        try {
            appMgr = AppMgrFactory.getApplicationMgr().getApplication("ePortfolio");
        } catch(WebException webE){throw new SDKException.Unexpected(webE);}

        // The icon map is built once per call and shared by every hit in the loop.
        Hashtable iconMap = SearchUtility.BuildIconMap(appMgr);

        // Fill in the info records.
        for (int hi=0; hi<instancesCount; hi++) {
            IInfoObject iObj = (IInfoObject)((List) iObjs).get(hi);
            InstanceRecord vr = new InstanceRecord();

            // fill in the ID so the icons can be made into links
            vr.m_id = iObj.getID();
            String progID = iObj.getProgID();


            vr.m_iconKey = (String)iconMap.get(progID);
            // Each property value is cast to its expected type, so a value of another type throws
            // ClassCastException.
            vr.m_updateTime = (Date) SearchUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_UPDATE_TS);
            vr.m_title = (String) SearchUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_HIT_TITLE_DECORATED);
            vr.m_ranBy = (String) SearchUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_OWNER);
            // The key is "instances.format." followed by the progID. If the bundle lacks that key,
            // ResourceBundle.getString throws MissingResourceException, and the whole list fails.
            vr.m_formatStr =rb.getString("instances.format." + progID);

            // The prompts bag is turned into the parameter text shown for the instance.
            PropertyBag prompts = (PropertyBag) SearchUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_HIT_PROMPTS);
            //put in parametersStr
            vr.m_parametersStr = SearchUtility.GetParametersStr(prompts);
            //stuff into query parameters for this instance
            PropertyBag links =   (PropertyBag) SearchUtility.getPropertyValue(iObj.properties(), CePropertyID.SI_HIT_LINKS);

            vr.m_queryStr =  SearchUtility.GetLinkString(links);
            instances[hi] = vr;
        }
        return instances;
    }

}
