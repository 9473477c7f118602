package com.dranetor.ePortfolio.plugin.crystalenterprise.publication;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Index;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.ePortfolio.appconfig.DesktopPluginUtils;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * The action class for the Publication View page.
 */
public class PublicationViewAction extends IdentityAwareAction
{

    /**
     * Derive the relevant IInfoObject which we will be browsing.
     * @param ident the CrystalIdentity we want to use
     * @param iObjId the id of the object we're interested in
     * @return the IInfoObject we will be using
     * @throws SDKException if something goes wrong.
     */
    protected IInfoObject getInfoObject(CrystalIdentity ident, int iObjId) throws SDKException
    {
        return TraversalLogic.getInstance().getInfoObject(ident.getInfoStore(), iObjId, "SI_NAME, SI_PARENT, SI_ENDTIME");
    }

    /** The action itself.  */
    protected ActionForward autoWrapExceptionPerform(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {
        PublicationViewForm instanceForm = (PublicationViewForm) form;

        // make sure we have an objId
        String objIdStr = request.getParameter("objId");
        if (objIdStr == null)
        {
            if (instanceForm.getObjId() != null
                       && instanceForm.getObjId().length() > 0)
                objIdStr = instanceForm.getObjId();
            else
                throw new SDKException.InvalidArg();
        }

        // get the show back button attribute.
        String showBackButtonStr = request.getParameter("backbutton");
        if (null != showBackButtonStr)
        {
            instanceForm.setBackToButton(
                        !(showBackButtonStr.equalsIgnoreCase("false")));
        }

        // get the optional publication component url.
        String publicationCompUrl = request.getParameter("customCompUrl");
        if (null != publicationCompUrl) {
            instanceForm.setCustomCompUrl(publicationCompUrl);
        }

        // get the schema for retrieving the number of objects per page.
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        if (schema == null) {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }

        // initialize what we need.
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        IInfoObject obj = getInfoObject(ident, Integer.parseInt(objIdStr));
        int nObjsPerPage = Integer.parseInt(schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT));
        int nPagesPerIndex = ident.getPagesPerIndex();

        // nullify the objects for now.
        ITraversalLogic sdkLayer = TraversalLogic.getInstance();
        IInfoObjects iObjs = null;
        Index dobIndex = null;
        IntHolder pageNumHolder = new IntHolder(0);

        // check if an index string has been passed in. If so, we have at the least an index.
        // we retrieve the index and use it to get the page, taking in account if the
        // page should be next or previous.
        String indexString = instanceForm.getIndexString();
        // only an index that was issued in this session for this publication is reused.
        String indexKey = "publicationViewIndex." + objIdStr;
        if (indexString != null && !indexString.equals(request.getSession().getAttribute(indexKey)))
            indexString = null;
        if (indexString != null && indexString.length() > 0)
        {
            dobIndex = Index.parseSerialized(EncodeUtils.base64Decode(indexString));

            // check if there is a  new sort order or index.
            String oldSort = dobIndex.getQuery().getOrderClause();
            String indexNum = instanceForm.getIndexNum();
            int nGoToIndex = 1;
            String pageNum = instanceForm.getPageNum();
            int nGoToPage = 1;

            // if we have a new sort order clause, we recreate the index based on the
            // query with the new order and reset the index to 1.
            if (oldSort != null && !oldSort.equalsIgnoreCase(instanceForm.getSortOrder())) {
                String sortOrder = instanceForm.getSortOrder();
                if (sortOrder != null && !sortOrder.matches(
                        "\\s*\\w+(\\s+(?i:ASC|DESC))?(\\s*,\\s*\\w+(\\s+(?i:ASC|DESC))?)*\\s*"))
                    throw new SDKException.InvalidArg();
                Query query = new Query("SI_ID",
                                "CI_INFOOBJECTS",
                                "SI_PARENTID = " + objIdStr,
                                instanceForm.getSortOrder());
                dobIndex = sdkLayer.getQueryIndex(ident.getInfoStore(), query, nObjsPerPage, nPagesPerIndex);
                instanceForm.setIndexNum("1");
                pageNum = "";
            }
            // otherwise, move to the requested index if needed.
            else {
                // first get the index they want.
                if (indexNum != null && indexNum.length() > 0)
                {
                    nGoToIndex = Integer.parseInt(indexNum);
                    if (nGoToIndex > dobIndex.getIndexNum() && dobIndex.getHasNext()) {
                        dobIndex = dobIndex.getNext(ident.getInfoStore());
                        // invalidate the current page number
                        pageNum = "";
                    }
                    else if (nGoToIndex < dobIndex.getIndexNum() && dobIndex.getHasPrev()) {
                        dobIndex = dobIndex.getPrev(ident.getInfoStore());
                        // invalidate the current page number
                        pageNum = "";
                    }
                 }
            }

            // get the page thats needed.
            if (pageNum != null && pageNum.length() > 0)
            {
                nGoToPage = Integer.parseInt(pageNum);
                iObjs = dobIndex.getObjectsByPage(ident.getInfoStore(), nGoToPage, pageNumHolder);
            }
            // if the page wasn't specified, get whatever the index lands us on.
            else {
                iObjs = dobIndex.getObjectsByKey(ident.getInfoStore(), 0, pageNumHolder);
            }

            instanceForm.setIndexNum(String.valueOf(dobIndex.getIndexNum()));
        }
        // otherwise, create a new index.
        else {
            Query query = new Query("SI_ID",
                            "CI_INFOOBJECTS",
                            "SI_PARENTID = " + objIdStr,
                            "SI_NAME ASC");
            dobIndex = sdkLayer.getQueryIndex(ident.getInfoStore(), query, nObjsPerPage, nPagesPerIndex);
            iObjs = dobIndex.getObjectsByKey(ident.getInfoStore(), 0, pageNumHolder);
            instanceForm.setPageNum("1");
            instanceForm.setIndexNum("1");
            instanceForm.setSortOrder("SI_NAME ASC");
        }


        // save the information received as serialized form to pass in to the view.
        instanceForm.setPublicationName(obj.getTitle());
        instanceForm.setPublicationTime((Date) PublicationUtility.GetPropertyValue(obj.properties(), CePropertyID.SI_ENDTIME));
        instanceForm.setParentID(String.valueOf(obj.getParentID()));
        instanceForm.setPageNum(String.valueOf(pageNumHolder.get()));
        instanceForm.setIndexString(EncodeUtils.base64Encode(dobIndex.getSerialized()));
        request.getSession().setAttribute(indexKey, instanceForm.getIndexString());

        // put the index and the list of records as request attributes
        // for the view to process.
        request.setAttribute("index", dobIndex);
        request.setAttribute("instanceList",
                generateViewObjects(iObjs, request, schema, publicationCompUrl,
                                            ident.getSession()));

        // pass this request off to the view.
        request.getRequestDispatcher(mapping.findForward("viewpublication").getPath()).include(request, response);
        return null;
    }

    /**
     * Build a list of publication records from the given objects.
     */
    protected List generateViewObjects(
        IInfoObjects iObjs,
        HttpServletRequest request,
        SchemaBean schema,
        String customComponentUrl,
        IEnterpriseSession enterpriseSession)
        throws SDKException
    {

        List result = new LinkedList();

        if (iObjs == null)
            return result;

        // Whether the custom component link replaces the default view action
        boolean isCustomLinkValid = PublicationUtility.isCustomUrlValid(customComponentUrl);

        IInfoObject iObj;
        for (Iterator iter = iObjs.iterator(); iter.hasNext();)
        {
            iObj = (IInfoObject) iter.next();

            // Extract progID. If we can't get one, then skip this object.
            String progID = null;
            try
            {
                progID = iObj.getProgID();
            }
            catch (SDKException sdke)
            {
            }
            if (progID == null)
                continue;

            PublicationUtility.PublicationRecord rec = new PublicationUtility.PublicationRecord();

            rec.m_id = iObj.getID();
            rec.m_title = iObj.getTitle();
            rec.m_progId = progID;

            // get the iconKey for the object
            rec.m_iconKey = DesktopPluginUtils.GetComponentResource(
                this.getServlet().getServletContext(),
                rec.m_progId,
                "icon");

            if (isCustomLinkValid)
            {
                rec.m_componentActionLink = PublicationUtility.getCustomComponentLink(customComponentUrl, iObj);
                rec.m_bCustomLink = true;
            }
            else
            {
                rec.m_componentActionLink = DesktopPluginUtils.GetComponentResource(
                    this.getServlet().getServletContext(),
                    rec.m_progId,
                    "viewinstance");
            }

            // check what default window type to use (full_screen or default)
            rec.m_windowProps = 
                    DesktopPluginUtils.GetComponentResource(
                        this.getServlet().getServletContext(),
                        rec.m_progId,
                        "viewinstance.windowProps");

            // If there's no action defined for viewing, it's definitely not viewable
            rec.m_isViewable = (rec.m_componentActionLink != null);

            // Mark appropriate fields in Instance definition
            if (rec.m_isViewable)
            {
                rec.m_componentActionLink =
                    WebUtils.getContextPath(request)
                        + rec.m_componentActionLink
                        + WebUtils.getQueryStrSep(rec.m_componentActionLink)
                        + "objId"
                        + '='
                        + rec.m_id;

                rec.m_viewInPortal = true;
                rec.m_windowName = "iv";

                if(null != rec.m_windowProps) {
                    // check if we need to open a new window for viewing.
                    // if separate_window is set, open the object in a new window with fixed name.
                    // if full_screen is set, open the object in a new window with object id. 
                    if (schema.getPref(PreferenceConstants.VIEW_MODE, PreferenceConstants.VIEW_MODE_DEFAULT).equals("0"))
                    {
                         rec.m_viewInPortal = false;
                    }
                    else if (schema.getPref(PreferenceConstants.VIEW_MODE, PreferenceConstants.VIEW_MODE_DEFAULT).equals("1"))
                    {
                        rec.m_viewInPortal = false;
                        rec.m_windowName += iObj.getID();
                    }
                }
            }

            result.add(rec);
        }

        return result;
    }
}
