/*
 * Handles a Struts request that lists what one package object holds, one page at a time. If the
 * looked-up object is an instance, the list shows its child instances; otherwise it shows the
 * components named by its SI_PACKAGE_COMPONENTS property. The action finds the package by objId
 * and then builds a paged query Index or restores one from the form. It moves through that index
 * according to the form's sort order, index number and page number, and writes the new paging
 * state back into both the form and the session. generateViewObjects turns the page into display
 * records, and the JSP named by the "viewpackage" forward is included directly into the response.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.objectpackage;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Index;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.client.logic.util.conversion.EncodeUtils;
import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.ePortfolio.appconfig.AbstractPluginHelper;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.DesktopPluginUtils;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginHelper;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.framework.AppMgrFactory;
import com.dranetor.webapp.framework.IApplication;
import com.dranetor.webapp.util.html.Encoder;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewObjectPackageAction extends IdentityAwareAction
{
    /**
     * Properties fetched for each listed object; every query built below, in both views and on
     * both the fresh and the re-sorted path, selects exactly this list.
     */
    protected final static String props = "SI_ID, SI_PROGID, SI_KIND, SI_SCHEDULE_STATUS, SI_RECURRING, "+
                                          "SI_OWNER, SI_UPDATE_TS, SI_ENDTIME, SI_PROCESSINFO, SI_ALERTS, "+
                                          "SI_HASSAVEDDATA";


    /**
     * Loads the package object itself by ID, asking only for SI_NAME and SI_PARENT; the caller
     * reads its instance flag, title and parent ID.
     */
    protected IInfoObject getInfoObject(CrystalIdentity ident, int objID) throws SDKException
    {
        ITraversalLogic iTraverse = TraversalLogic.getInstance();

        return iTraverse.getInfoObject(ident.getInfoStore(), objID, "SI_NAME, SI_PARENT");
    }


    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {
        ViewObjectPackageForm instanceForm = (ViewObjectPackageForm) form;

        // The request parameter wins over the form; the form's objId is only a fallback, and with
        // neither present the request fails with InvalidArg before any query runs.
        String objIdStr = request.getParameter("objId");
        if( objIdStr == null )
        {
            if( instanceForm.getObjId() != null && instanceForm.getObjId().length() > 0 )
                objIdStr = instanceForm.getObjId();
            else
                throw new SDKException.InvalidArg();
        }

        String hasBackButton = request.getParameter("backbutton");
        // Only applied when the parameter is present, so otherwise the form keeps its previous
        // setting; e.g. backbutton=FALSE gives false, while backbutton=no gives true.
        if (null != hasBackButton)
            instanceForm.setBackToHistory(!hasBackButton.equalsIgnoreCase("false")); // if it's not explicitely set to false, it's to true

        String customCompUrl = request.getParameter("customCompUrl");
        if (null != customCompUrl)
            instanceForm.setCustomCompUrl(customCompUrl); // allow customization of the history/instance publica component

        // Preferences come from the session schema when one exists; otherwise a SchemaBean is
        // filled from the request cookies for this request only and is not stored in the session.
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        if( schema == null )
        {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }

        // The logged-on identity under "CE_Session" supplies the info store, enterprise session
        // and pages-per-index used by every query below.
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");

        // Integer.parseInt throws NumberFormatException for a non-numeric objId, so by the time
        // objIdStr is spliced into query text below it has already parsed as an int.
        IInfoObject obj =  this.getInfoObject(ident, Integer.parseInt(objIdStr));
        boolean isInstanceView = obj.isInstance();
        instanceForm.setIsInstance(isInstanceView);

        // The page size comes from the user's reports-per-page preference; it is handed to
        // getQueryIndex, together with pagesPerIndex, to size each paged index.
        int objsPerPage = Integer.parseInt(schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT));
        int pagesPerIndex = ident.getPagesPerIndex();

        ITraversalLogic traversal = TraversalLogic.getInstance();
        IInfoObjects objects  = null;
        Index index = null;
        // Output holder: each index read stores the page number it actually returned, and that
        // value is later copied into the form's pageNum.
        IntHolder newPageNum = new IntHolder(0);

        String indexStr = instanceForm.getIndexString();
        // only an index that was issued in this session for this object is reused
        String indexKey = "viewObjectPackageIndex." + objIdStr;
        // The session key is per object, so an index string issued for one package is dropped when
        // the form arrives for another, or when it differs from the last one stored; either way a
        // fresh index is built below.
        if( indexStr != null && !indexStr.equals(request.getSession().getAttribute(indexKey)) )
            indexStr = null;

        if( indexStr != null && indexStr.length() > 0 )
        {
            // restore the index saved in the form

            index = Index.parseSerialized(EncodeUtils.base64Decode(indexStr));

            // We also need to compare the sortBy, if it is different, we need to
            // make a new index with the selected sort. To do this, simply pass in that
            // sort notation to the query.

            String oldOrderClause = index.getQuery().getOrderClause();
            // Read before any navigation so that it can be compared with the index currently
            // restored.
            String indexNumStr    = instanceForm.getIndexNum();

            int indexNum = 1;

            String pageNumStr = instanceForm.getPageNum();
            int pageNum = 1;

            // if the sort by changes we create a new index from the query and
            // start again from its first page.

            if (instanceForm.getSortOrder() == null || !WebUtils.isPropertySortOrder(instanceForm.getSortOrder()))
                instanceForm.setSortOrder(oldOrderClause);

            // Because a missing or unrecognised sort order was just replaced by the old clause,
            // only a real property sort order can rebuild here. Case is ignored, so "si_name asc"
            // against "SI_NAME ASC" keeps the current index. A rebuild reruns the same view with
            // the new order and clears pageNumStr, so reading restarts at key 0.
            if (oldOrderClause != null && !oldOrderClause.equalsIgnoreCase(instanceForm.getSortOrder()))
            {
                // The two views differ only in the where clause: child instances of this object,
                // or the objects selected through its SI_PACKAGE_COMPONENTS.
                if (isInstanceView)
                {
                    Query query = new Query(props,
                                            "CI_INFOOBJECTS",
                                            "SI_PARENTID = " + objIdStr + " AND SI_INSTANCE = 1",
                                            instanceForm.getSortOrder());
                    index = traversal.getQueryIndex(ident.getInfoStore(),query,objsPerPage,pagesPerIndex);
                }
                else
                {
                    Query query = new Query(props,
                                            "CI_INFOOBJECTS",
                                            "selectUsingProperty( " + objIdStr + ", SI_PACKAGE_COMPONENTS, SI_CUID)",
                                            instanceForm.getSortOrder());
                    index = traversal.getQueryIndex(ident.getInfoStore(),query,objsPerPage,pagesPerIndex);
                }

                // we have created a new index so we must start off with a pageNum of 1
                instanceForm.setIndexNum("1");
                pageNumStr = "";
            }
            else if( indexNumStr != null && indexNumStr.length() > 0 )
            {
                // Navigation moves at most one index per request: at index 2 with 5 requested and
                // a next index available, the result is index 3. A request equal to the current
                // index, or past the first or last index, keeps the current index and the
                // requested page.
                indexNum = Integer.parseInt(indexNumStr);

                // if the index number entered is greater than the current index
                // we need to get the next index..

                if( indexNum > index.getIndexNum() && index.getHasNext() )
                {
                    index = index.getNext(ident.getInfoStore());
                    // no page number required if it's the next index
                    pageNumStr = "";
                }
                // if the index number entered is less than the current index
                // we need to get the prev index..
                else if( indexNum < index.getIndexNum() && index.getHasPrev() )
                {
                    index = index.getPrev(ident.getInfoStore());
                    // no page number required if it's the prev index
                    pageNumStr = "";
                }
            }

            // A null or empty page string means reading from key 0, the start of the index;
            // otherwise the requested page within the current index is read.
            if( pageNumStr != null && pageNumStr.length() > 0 )
            {
                pageNum = Integer.parseInt(pageNumStr);
                objects = index.getObjectsByPage(ident.getInfoStore(),pageNum,newPageNum);
            }
            else
                objects = index.getObjectsByKey(ident.getInfoStore(),0,newPageNum);

            // Records the index actually reached, which may differ from the number the user asked
            // for.
            instanceForm.setIndexNum(String.valueOf(index.getIndexNum()));
        }
        else
        {
            // No usable index: build one from scratch sorted by name and read from its start.
            if (isInstanceView)
            {
                Query query = new Query(props,
                                        "CI_INFOOBJECTS",
                                        "SI_PARENTID = " + objIdStr + " AND SI_INSTANCE = 1",
                                        "SI_NAME ASC");
                index = traversal.getQueryIndex(ident.getInfoStore(),query, objsPerPage, pagesPerIndex);
            }
            else
            {
                Query query = new Query(props,
                                        "CI_INFOOBJECTS",
                                        "selectUsingProperty( " + objIdStr + ", SI_PACKAGE_COMPONENTS, SI_CUID)",
                                        "SI_NAME ASC");
                index = traversal.getQueryIndex(ident.getInfoStore(),query, objsPerPage, pagesPerIndex);
            }

            objects = index.getObjectsByKey(ident.getInfoStore(),0,newPageNum);

            // Resets the form to the first index in name order; pageNum is overwritten again below
            // from newPageNum.
            instanceForm.setPageNum("1");
            instanceForm.setIndexNum("1");
            instanceForm.setSortOrder("SI_NAME ASC");
        }

        instanceForm.setObjectpackageName( obj.getTitle() );
        instanceForm.setParentID( String.valueOf(obj.getParentID()) );
        instanceForm.setPageNum( String.valueOf(newPageNum.get()) );
        // The serialized index travels in the form as base64, and the same string is stored in the
        // session under the per-object key that the check near the start compares against on the
        // next request.
        instanceForm.setIndexString( EncodeUtils.base64Encode( index.getSerialized() ) );
        request.getSession().setAttribute(indexKey, instanceForm.getIndexString());

        // Handed to the included page as request attributes: the Index for paging and the built
        // records for the rows.
        request.setAttribute("index",index);
        request.setAttribute("instanceList",generateViewObjects(objects,request,schema, isInstanceView, customCompUrl,
                                                                ident.getSession(), ident.getInfoStore()));

        // The forward's path is included rather than forwarded, and returning null tells Struts
        // that the response has already been written.
        String fwd = mapping.findForward("viewpackage").getPath();

        RequestDispatcher rd = request.getRequestDispatcher(fwd);
        rd.include(request,response);

        return null;
    }


    /**
     * Turns one page of info objects into ObjectPackageRecords in iteration order, skipping
     * objects without a ProgID; a null page yields an empty list. Instance rows get a status,
     * instance-view links, and format and parameter strings. Component rows get an icon, a view or
     * custom link, and a check for the "view" action. Rows found viewable then get a full link and
     * a window choice from the VIEW_MODE preference.
     */
    protected List generateViewObjects(IInfoObjects iObjs, HttpServletRequest request, SchemaBean schema, boolean isInstanceView, String customUrl,
                                       IEnterpriseSession es, IInfoStore iStore) throws SDKException
    {
        List result = new LinkedList();

        if( iObjs == null )
            return result;

        // Checked once for the whole page; when valid, every component row links through the
        // custom URL instead of the plugin's "view" resource.
        boolean bCustomUrlValid = ObjectPackageUtility.isCustomUrlValid(customUrl);
        Iterator iter = iObjs.iterator();
        while( iter.hasNext() )
        {
            IInfoObject iObj = (IInfoObject) iter.next();

            // If there isn't a ProgID, then we must not know how to represent
            // this object, so skip it.

            String progID = null;
            // A failing getProgID is treated like a missing one: the object is left out of the
            // result.
            try
            { progID = iObj.getProgID(); }
            catch (SDKException e1)
            { /* no big deal */ }

            if( null == progID )
                continue;

            ObjectPackageUtility.ObjectPackageRecord record = new ObjectPackageUtility.ObjectPackageRecord();

            record.m_id = iObj.getID();
            record.m_title = iObj.getTitle();
            record.m_progId = progID;

            if (isInstanceView)
            {
                // For instance views we have the property settings
                ObjectPackageUtility.PopulateScheduleStatus(record, iObj, false, getServlet().getServletContext());
                // A plugin without a "historystatus" resource gets no status link, and its row is
                // marked as not status-viewable.
                record.m_componentStatusLink = DesktopPluginUtils.GetComponentResource(getServlet().getServletContext(), record.m_progId, "historystatus");
                if( record.m_componentStatusLink != null )
                {
                    // pass an update query string.
                    record.m_componentStatusLink= record.m_componentStatusLink + "?statusObjId=" + record.m_id + '&' + "backURL" + '=' + Encoder.encodeURL(request.getServletPath() + "?" + (request.getQueryString() != null ? request.getQueryString() : "objId=" + request.getParameter("objId")));
                }
                else
                    record.m_isStatusViewable = false;

                record.m_componentActionLink = DesktopPluginUtils.GetComponentResource(getServlet().getServletContext(), record.m_progId, "viewinstance");
                record.m_windowProps = DesktopPluginUtils.GetComponentResource(getServlet().getServletContext(), record.m_progId, "viewinstance.windowProps");

                // The user's locale controls how the format and parameter text below is rendered.
                Locale locale = UserSettings.getLocale(request);

                ObjectPackageUtility.PopulateObjFormatStr(record, iObj, locale);

                ObjectPackageUtility.PopulateParametersStr(record, iObj, locale);
            }
            else
            {
                record.m_iconKey = DesktopPluginUtils.GetComponentResource(getServlet().getServletContext(), record.m_progId, "icon");

                if (bCustomUrlValid)
                {
                    record.m_componentActionLink = ObjectPackageUtility.getCustomComponentLink(customUrl, iObj);
                    record.m_bCustomLink = true;
                }
                else
                {
                    // if no custom link then we can provide the view resource to get the view Link
                    record.m_componentActionLink = DesktopPluginUtils.GetComponentResource(getServlet().getServletContext(), record.m_progId, "view");
                }
                // Window properties always come from "view.windowProps", even when the row uses a
                // custom link.
                record.m_windowProps = DesktopPluginUtils.GetComponentResource(getServlet().getServletContext(), record.m_progId, "view.windowProps");

            }

            // check whether the view action is allowed on this object
            if (!isInstanceView)
            {
                // Only component rows that have a link are checked. The plugin's helper decides
                // which of its actions apply to this object in this session, and the row becomes
                // viewable only if one returned action is named "view". A WebException leaves the
                // flag as it was.
                if( null != record.m_componentActionLink )
                {
                    try
                    {
                        IDesktopPluginConfig config;

                        // The application object is looked up once and then cached in the servlet
                        // context under CE_ePortfolio_Application for later requests.
                        IApplication application = (IApplication) getServlet().getServletContext().getAttribute("CE_ePortfolio_Application");
                        if (application == null)
                        {
                            application = AppMgrFactory.getApplicationMgr().getApplication("ePortfolio");
                            getServlet().getServletContext().setAttribute("CE_ePortfolio_Application", application);
                        }

                        config = (IDesktopPluginConfig)application.getPluginConfiguration(progID);

                        if( null != config )
                        {
                            IDesktopPluginHelper pluginHelper = config.getPluginHelper();

                            // A plugin without its own helper is checked with an empty anonymous
                            // subclass, which means AbstractPluginHelper's own checkActions.
                            if (null == pluginHelper)
                                pluginHelper = new AbstractPluginHelper() {};

                            IAction actions[] = config.getComponentActions();

                            if( null != actions )
                            {
                                ActionBean[] actionBeans = pluginHelper.checkActions(actions, es, iStore, iObj);

                                for (int i = 0; i < actionBeans.length; i++)
                                {
                                    if (actionBeans[i].getName().equals("view"))
                                    {
                                        record.m_isViewable = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    catch (WebException we)
                    { }
                }
            }

            // A viewable row gets an absolute link with objId appended after the separator that
            // fits the link; e.g. context /app, link /view.jsp and ID 42 gives /app/view.jsp, then
            // the separator, then objId=42.
            if (record.m_isViewable == true)
            {
                record.m_componentActionLink = WebUtils.getContextPath(request) + record.m_componentActionLink + WebUtils.getQueryStrSep(record.m_componentActionLink) + "objId" + '=' + record.m_id;
                // by default we show the component in the portal
                record.m_viewInPortal = true;
                record.m_windowName = "iv";
                // The window choice applies only when the plugin declares window properties.
                // VIEW_MODE "0" opens every object in the one shared window "iv", "1" opens a
                // window per object such as "iv42", and any other value keeps the view in the
                // portal.
                if (record.m_windowProps != null)
                {
                    if (schema.getPref(PreferenceConstants.VIEW_MODE,PreferenceConstants.VIEW_MODE_DEFAULT).equals(("0")))
                        // if somehow the user set the port to be a newWindow
                        record.m_viewInPortal = false;
                    else if (schema.getPref(PreferenceConstants.VIEW_MODE,PreferenceConstants.VIEW_MODE_DEFAULT).equals(("1")))
                    {
                        record.m_viewInPortal = false;
                        record.m_windowName = record.m_windowName + iObj.getID();
                    }
                }
            }

            // Every object with a ProgID is added, viewable or not; the record's flags tell the
            // page how to show it.
            result.add(record);
        }

        return result;
    }
}
