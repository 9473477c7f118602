/*
 * Runs a simple search and renders its results page. The search text comes from the request or,
 * when that is absent, from the form. It is sent to the search service with the user's page size,
 * and the paging and hit counts are stored on the form before the default view is included.
 * GetSearchHits turns the hit objects into ObjectListItem rows: it resolves each hit's parent
 * folder to a label, builds prompt and top-instance data, and queues security rights through
 * addRightsToCache, which are fetched in one batch at the end. Preferences and identity come from
 * the session attributes "schema" and "CE_Session", and a search-service error with id 2 is shown
 * on the error view instead of being thrown.
 */
package com.dranetor.ePortfolio.framework.search;

import com.torvevia.search.SearchServiceException;
import com.torvevia.search.sdk.ISearchService;
import com.torvevia.search.sdk.SearchOptions;
import com.torvevia.search.sdk.SearchResult;
import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.appconfig.ActionBean;
import com.dranetor.ePortfolio.appconfig.IAction;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IBatchSecurityItems;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;
import com.dranetor.sdk.occa.pluginmgr.IPluginMgr;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.webapp.exception.WebException;
import com.dranetor.webapp.framework.AppMgrFactory;
import com.dranetor.webapp.framework.IApplication;
import com.dranetor.webapp.util.html.Encoder;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * A Struts action that writes its own output by including a forward's path through a
 * RequestDispatcher, which is why its entry method returns null on every path that does not throw.
 */
public class ReportListAction extends IdentityAwareAction
{

    /**
     * New search text in the request resets the form's topics and selected terms and replaces the
     * stored text. A missing or empty parameter reuses the text already on the form, so requests
     * without searchText run the earlier query again, on the form's current page number. A
     * SearchServiceException with any id other than 2 is rethrown to the caller.
     */
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {
        ReportListForm rlForm = (ReportListForm)form;
        // When the session holds no schema, a new SchemaBean is filled from the request's cookies;
        // this fallback is not put back into the session.
        SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
        if(schema == null)
        {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }
        CrystalIdentity ident = (CrystalIdentity)request.getSession().getAttribute("CE_Session");
        // The application bundle, in the user's locale, supplies the header title pattern, the
        // folder labels and the invalid-query message.
        ResourceBundle resource = ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources", UserSettings.getLocale(request));
        String searchText = request.getParameter("searchText");
        String searchParam = request.getParameter("searchParam");
        if(searchText == null || searchText.length() <= 0)
        {
            searchText = rlForm.getFormSearchText();
        } else
        {
            // Clearing the selected terms means the categories chosen for an earlier query are not
            // passed to getSearchCats for the new one.
            rlForm.setTopics(null);
            rlForm.setSelectedTerms(null);
            // Only escaped quotes change here: a backslash directly before a single quote is
            // removed, so O\'Brien is stored and searched as O'Brien.
            searchText = replaceSingleQuote(searchText);
            rlForm.setFormSearchText(searchText);
            rlForm.setSearchParam(searchParam);
        }
        try
        {
            // With no text from either source, no search runs, but the header title and the
            // default view are still produced below.
            if(searchText != null && searchText.length() > 0)
            {
                // Rights are checked only when a search will actually run; a denied user gets the
                // no-access page and nothing else is written.
                if(!ident.getRights().isSimpleSearchAllowed())
                {
                    WebUtils.gotoNoAccessPage(request, response);
                    return null;
                }
                String searchCats[] = SearchUtility.getSearchCats(rlForm.getSelectedTerms());
                ISearchService srv = SearchUtility.getSearchService(ident.getSession(), request);
                // The page size is the REPORTS_PER_PAGE preference parsed as an int, so a
                // non-numeric stored value throws NumberFormatException.
                int objsPerPage = Integer.parseInt(schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT));
                SearchOptions options = srv.defaultSearchOptions();
                // Up to 6 instances are requested per hit. GetSearchHits shows at most 5 and sets
                // the has-more flag when more than 5 come back, so a sixth instance only marks
                // that more exist.
                options.setMaxInstances(6);
                // Fetches a single page of hits: the form's current page number, with objsPerPage
                // hits per page.
                SearchResult sres = srv.search(searchText, searchCats, rlForm.getObjectPageNum(), objsPerPage, 0.0F, options);
                rlForm.setEstimatedPage(sres.getEstimatedPages());
                rlForm.setTotalDocCount(sres.getTotalDocCount());
                rlForm.setTotalInstCount(sres.getTotalInstCount());
                IInfoObjects hits = sres.getHitObjects();
                rlForm.setCountHit(hits.size());
                rlForm.setTopicHits(sres.getCategoryBag());
                rlForm.setUniverseHits(sres.getUniverseObjects());
                // Suggestions are stored only when the page has no hits at all.
                if(0 == hits.size())
                    rlForm.setSuggestions(sres.getSuggestionBag());
                // The row list is stored under the request attribute named by the mapping's
                // parameter.
                request.setAttribute(mapping.getParameter(), GetSearchHits(schema, hits, ident, resource, request));
            }
            // The title is built only when the form has none yet; otherwise the existing title is
            // written again unchanged.
            if(rlForm.getWorkspaceHeaderTitle() == null)
            {
                String truncatedSearchText = searchText != null ? searchText : "";
                // Texts longer than 50 characters are cut to their first 49 and given three dots.
                // For example, a 60-character query becomes 52 characters.
                if(truncatedSearchText.length() > 50)
                    truncatedSearchText = (new StringBuffer()).append(truncatedSearchText.substring(0, 49)).append("...").toString();
                rlForm.setTruncatedSearchText(truncatedSearchText);
                // The pattern receives two strings: the HTML-escaped truncated text and the total
                // document count.
                rlForm.setWorkspaceHeaderTitle(MessageFormat.format(resource.getString("wksp.title.listing.search.data"), new String[] {
                    encodeHTML(truncatedSearchText), (new StringBuffer()).append("").append(rlForm.getTotalDocCount()).toString()
                }));
            }
            // The title script is put on the request before the default page is included, so it is
            // already there when that page renders.
            WebUtils.writeWorkspaceHeaderTitleScriptToRequest(rlForm.getWorkspaceHeaderTitle(), request);
            RequestDispatcher dispatcher = request.getRequestDispatcher(mapping.findForward("default").getPath());
            dispatcher.include(request, response);
        }
        catch(SearchServiceException e)
        {
            // Only id 2 is handled here, as an invalid query; any other search-service failure
            // propagates.
            if(2 != e.getId())
                throw e;
            // The full stack trace goes into the session under errstack, while the error type,
            // number and encoded message go on the request before the error forward is included.
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            String errorStack = sw.toString();
            request.setAttribute("errtype", "SDKRuntimeException");
            request.setAttribute("errnum", new Integer(e.getId()));
            request.setAttribute("errmsg", MessageFormat.format(resource.getString("listing.search.error.invalid.query"), new String[] {
                encodeHTML(searchText)
            }));
            request.getSession().setAttribute("errstack", errorStack);
            RequestDispatcher dispatcher = request.getRequestDispatcher(mapping.findForward("error").getPath());
            dispatcher.include(request, response);
        }
        return null;
    }

    /**
     * Builds one row per hit that has an SI_PROGID property, in hit order, and skips hits without
     * one. No hits returns an empty list at once, before any application lookup or folder query.
     */
    protected List GetSearchHits(SchemaBean schema, IInfoObjects hits, CrystalIdentity ident, ResourceBundle resource, HttpServletRequest request)
        throws SDKException, ServletException
    {
        List objectList = new ArrayList();
        if(hits.size() <= 0)
            return objectList;
        boolean needNumInstances = false;
        // Object/right pairs are added to this batch while the rows are built, and the batch is
        // fetched once after the loop.
        IBatchSecurityItems batchSecItems = hits.getBatchSecurityItems();
        IApplication app = null;
        HashMap parentIDs;
        String ids;
        try
        {
            // A WebException from the application lookup is rethrown wrapped in a
            // ServletException.
            app = AppMgrFactory.getApplicationMgr().getApplication("ePortfolio");
            parentIDs = null;
            ids = null;
        }
        catch(WebException WebE)
        {
            throw new ServletException(WebE);
        }
        // Joins the parent IDs greater than zero into a comma list for a single folder query. For
        // example, parents 12, 0 and 12 give "12,12".
        int i = 0;
        do
        {
            if(i >= hits.size())
                break;
            int parentId = ((IInfoObject)hits.get(i)).getParentID();
            String id = String.valueOf(parentId);
            if(parentId > 0)
                ids = ids != null ? (new StringBuffer()).append(ids).append(",").append(id).toString() : id;
            i++;
        } while(true);
        {
            int inboxFolderId;
            int favFolderId = inboxFolderId = 0;
            String favFolder = null;
            String inboxFolder = null;
            String inboxesFolder = null;
            int folderIndex = 0;
            ITraversalLogic traversal = TraversalLogic.getInstance();
            // One query returns ID, name, path and prog ID for all parent folders, instead of one
            // query per hit.
            Query folderPathQuery = new Query("SI_ID, SI_NAME, SI_PATH, SI_PROGID", "CI_INFOOBJECTS", (new StringBuffer()).append("SI_ID IN(").append(ids).append(")").toString(), null);
            IInfoObjects folders = traversal.getInfoObjects(ident.getInfoStore(), folderPathQuery);
            favFolderId = ident.getFavFolderId();
            inboxFolderId = ident.getInboxFolderId();
            favFolder = resource.getString("listing.reportlist.type.favorite");
            inboxFolder = resource.getString("listing.reportlist.type.inbox");
            inboxesFolder = resource.getString("listing.reportlist.type.inboxes");
            // Maps folder ID to a display label. The user's favourites and inbox folders get their
            // bundle labels, any other folder with the inbox prog ID gets the inboxes label plus
            // its title, and all others get the path from GetPath.
            parentIDs = new HashMap(folders.size());
            do
            {
                if(folderIndex >= folders.size())
                    break;
                IInfoObject itemFolder = (IInfoObject)folders.get(folderIndex);
                String path;
                if(favFolderId == itemFolder.getID())
                    path = favFolder;
                else
                if(inboxFolderId == itemFolder.getID())
                    path = inboxFolder;
                else
                if(itemFolder.getProgID().equals("CrystalEnterprise.Inbox"))
                    path = (new StringBuffer()).append(inboxesFolder).append("/").append(itemFolder.getTitle()).toString();
                else
                    path = GetPath(itemFolder, traversal, ident);
                parentIDs.put(new Integer(itemFolder.getID()), path);
                folderIndex++;
            } while(true);
            // The icon map is read by GetHitInstances for each instance's prog ID. viewURLMap is
            // passed to GetViewActionBean for every hit, so it is shared across the whole loop.
            Hashtable iconMap = SearchUtility.BuildIconMap(app);
            Hashtable viewURLMap = new Hashtable();
            Map packageInstanceCounts = null;
            String type = "";
            String progid = null;
            int hitIndex = 0;
            int end = hits.size() - 1;
            do
            {
                if(hitIndex > end)
                    break;
                IInfoObject obj = (IInfoObject)hits.get(hitIndex);
                type = "";
                // A hit without an SI_PROGID property gets no row and no rights queued; the index
                // still advances before continue.
                IProperty prop = obj.properties().getProperty(CePropertyID.SI_PROGID);
                if(null == prop)
                {
                    hitIndex++;
                    continue;
                }
                progid = (String)prop.getValue();
                type = progid;
                // Runs before the row is built, so every listed hit has its rights in the batch
                // that is fetched at the end.
                addRightsToCache(batchSecItems, app, obj);
                ObjectListItem item = new ObjectListItem();
                item.setObj(obj);
                item.setId(obj.getID());
                item.setScore((String)SearchUtility.getPropertyValue(obj.properties(), CePropertyID.SI_HIT_SCORE));
                Integer parentID = new Integer(obj.getParentID());
                // A hit whose parent was not returned by the folder query, including a parent ID
                // of 0, gets no folder label.
                if(parentIDs.containsKey(parentID))
                    item.setFolder(String.valueOf(parentIDs.get(parentID)));
                item.setType(type);
                item.setOwner((String)SearchUtility.getPropertyValue(obj.properties(), CePropertyID.SI_OWNER));
                item.setName((String)SearchUtility.getPropertyValue(obj.properties(), CePropertyID.SI_HIT_TITLE_DECORATED));
                item.setDescription((String)SearchUtility.getPropertyValue(obj.properties(), CePropertyID.SI_HIT_DESCRIPTION_DECORATED));
                item.setNonDecName(obj.getTitle());
                item.setIsComponent((Boolean)SearchUtility.getPropertyValue(obj.properties(), CePropertyID.SI_COMPONENT));
                Object propValue = SearchUtility.getPropertyValue(obj.properties(), CePropertyID.SI_HIT_LINKS);
                // Only the first hit link, item "1", is copied; SI_TOTAL only decides whether
                // there is one to read.
                if(null != propValue)
                {
                    PropertyBag linksBag = (PropertyBag)propValue;
                    int size = linksBag.getInt("SI_TOTAL");
                    if(size > 0)
                    {
                        PropertyBag link = linksBag.getItem("1").getPropertyBag();
                        ObjectListItem.HitLinkItem linkItem = new ObjectListItem.HitLinkItem();
                        linkItem.setType(link.getString(CePropertyID.SI_HIT_TYPE));
                        linkItem.setReportId(link.getString(CePropertyID.SI_HIT_RID));
                        linkItem.setPage(link.getString(CePropertyID.SI_HIT_PAGE));
                        linkItem.setGroupPath(link.getString(CePropertyID.SI_HIT_GROUP_PATH));
                        linkItem.setGroupName(SearchUtility.removePrefixSlash(link.getString(CePropertyID.SI_HIT_GROUP_NAME)));
                        item.setLinks(linkItem);
                    }
                }
                propValue = SearchUtility.getPropertyValue(obj.properties(), CePropertyID.SI_HIT_PROMPTS);
                if(null != propValue)
                {
                    PropertyBag promptsBag = (PropertyBag)propValue;
                    int promptsSize = promptsBag.getInt("SI_TOTAL");
                    // Builds a query-string fragment. Each prompt adds "&ls", its type, its
                    // URL-encoded name and "=", followed by its URL-encoded values joined with
                    // ";". For example, type T, name Region and values East and West give
                    // &lsTRegion=East;West. Hits of one prog ID start with an sTarget parameter.
                    if(promptsSize > 0)
                    {
                        String prompts = "";
                        if("CrystalEnterprise.Webi".equals(progid))
                            prompts = "&sTarget=processDocWithPrompts";
                        int j = 1;
                        // Bag items are keyed "1" to SI_TOTAL, so both loops count from 1 up to
                        // and including the total.
                        for(int end1 = promptsSize; j <= end1; j++)
                        {
                            PropertyBag prompt = promptsBag.getItem(Integer.toString(j)).getPropertyBag();
                            PropertyBag values = prompt.getPropertyBag("SI_VALUES");
                            int valueSize = values.getInt("SI_TOTAL");
                            prompts = (new StringBuffer()).append(prompts).append("&ls").append(prompt.getString(CePropertyID.SI_TYPE)).toString();
                            prompts = (new StringBuffer()).append(prompts).append(Encoder.encodeURL(prompt.getString(CePropertyID.SI_NAME))).append("=").toString();
                            int k = 1;
                            for(int end2 = valueSize; k <= end2; k++)
                            {
                                if(k > 1)
                                    prompts = (new StringBuffer()).append(prompts).append(";").toString();
                                prompts = (new StringBuffer()).append(prompts).append(Encoder.encodeURL(values.getString(Integer.toString(k)))).toString();
                            }

                        }

                        item.setPrompts(prompts);
                    }
                }
                if(needNumInstances && !"CrystalEnterprise.Program".equals(progid))
                {
                    if("CrystalEnterprise.ObjectPackage".equals(progid))
                    {
                        if(packageInstanceCounts == null)
                        {
                            packageInstanceCounts = new HashMap();
                            StringBuffer sb = new StringBuffer(512);
                            for(int j = 0; j < hits.size(); j++)
                            {
                                IInfoObject op = (IInfoObject)hits.get(j);
                                if(!"CrystalEnterprise.ObjectPackage".equals(op.getProgID()))
                                    continue;
                                sb.append(',');
                                sb.append(Integer.toString(op.getID()));
                                Object childValue = SearchUtility.getPropertyValue(op.properties(), CePropertyID.SI_CHILDREN);
                                if(null != childValue)
                                    packageInstanceCounts.put(new Integer(op.getID()), childValue);
                            }

                            sb.deleteCharAt(0);
                            String opIds = sb.toString();
                            IInfoObjects objs = ident.getInfoStore().query((new StringBuffer()).append("select SI_PARENTID, SI_ID from CI_INFOOBJECTS where SI_PARENTID in (").append(opIds).append(") and SI_INSTANCE = 0").toString());
                            for(int j = 0; j < objs.size(); j++)
                            {
                                IInfoObject childObj = (IInfoObject)objs.get(j);
                                Integer opID = new Integer(childObj.getParentID());
                                Integer c = (Integer)packageInstanceCounts.get(opID);
                                if(null != c)
                                    packageInstanceCounts.put(opID, new Integer(c.intValue() - 1));
                            }

                        }
                        Integer intID = new Integer(obj.getID());
                        if(packageInstanceCounts.containsKey(intID))
                            item.setNumInstances((Integer)packageInstanceCounts.get(intID));
                        else
                            item.setNumInstances(0);
                    } else
                    {
                        Object childValue = SearchUtility.getPropertyValue(obj.properties(), CePropertyID.SI_CHILDREN);
                        if(null != childValue)
                            item.setNumInstances((Integer)childValue);
                    }
                }
                // Program hits never get instance data. Other hits get a view action and top
                // instances only when they report at least one instance.
                if(!"CrystalEnterprise.Program".equals(progid))
                {
                    propValue = SearchUtility.getPropertyValue(obj.properties(), CePropertyID.SI_HIT_INSTANCES);
                    if(null != propValue)
                    {
                        PropertyBag instancesBag = (PropertyBag)propValue;
                        int instancesCount = instancesBag.getInt("SI_TOTAL");
                        if(instancesCount > 0)
                        {
                            ActionBean actionBean = SearchUtility.GetViewActionBean(app, ident, progid, viewURLMap, obj);
                            if(null != actionBean)
                            {
                                item.setViewURL(actionBean.getPath());
                                item.setViewWinProp(actionBean.getWindowProps());
                            }
                            // hasMore is set when the service flags a partial instance list or
                            // more than five came back. For example, 6 instances give hasMore true
                            // with five shown.
                            boolean hasMore = ((Boolean)SearchUtility.getPropertyValue(obj.properties(), "SI_HIT_PARTIAL_INSTANCES")).booleanValue() || instancesCount > 5;
                            item.setHasMoreInstances(hasMore);
                            int numToShow = instancesCount > 5 ? 5 : instancesCount;
                            item.setTopInstances(GetHitInstances(ident, numToShow, instancesBag, app, iconMap, progid, request));
                        }
                    }
                }
                objectList.add(item);
                hitIndex++;
            } while(true);
        }
        // The fetch runs only when at least one right was queued, and it covers every row in the
        // list in a single call.
        if(batchSecItems.size() > 0)
            batchSecItems.fetch();
        return objectList;
    }

    /**
     * Reads items "1" to instancesCount from the bag into an array of that size, so the caller
     * must not pass more than the bag holds. Each instance's kind is mapped to a prog ID through
     * the plugin manager to choose its icon. The parameters and link string come from the
     * instance's own prompt and link bags.
     */
    protected ObjectListItem.HitInstanceItem[] GetHitInstances(CrystalIdentity ident, int instancesCount, PropertyBag instancesBag, IApplication app, Hashtable iconMap, String parentProgID, HttpServletRequest request)
        throws SDKException
    {
        ObjectListItem.HitInstanceItem instances[] = new ObjectListItem.HitInstanceItem[instancesCount];
        IPluginMgr pluginMgr = ident.getInfoStore().getPluginMgr();
        int instanceIndex = 1;
        for(int end = instancesCount; instanceIndex <= end; instanceIndex++)
        {
            PropertyBag instBag = instancesBag.getItem(Integer.toString(instanceIndex)).getPropertyBag();
            String kind = instBag.getString(CePropertyID.SI_KIND);
            IPluginInfo pluginInfo = pluginMgr.getPluginInfo(kind);
            String progID = pluginInfo.getProgID();
            ObjectListItem.HitInstanceItem item = new ObjectListItem.HitInstanceItem();
            item.setIcon((String)iconMap.get(progID));
            item.setId(instBag.getInt(CePropertyID.SI_ID));
            item.setKind(kind);
            item.setEndTime(instBag.getDate(CePropertyID.SI_UPDATE_TS));
            item.setParam(SearchUtility.GetParametersStr(instBag.getPropertyBag(CePropertyID.SI_HIT_PROMPTS)));
            item.setQueryString(SearchUtility.GetLinkString(instBag.getPropertyBag(CePropertyID.SI_HIT_LINKS)));
            instances[instanceIndex - 1] = item;
        }

        return instances;
    }

    /**
     * Returns the folder names from getFolderPath joined with "/" and ending with the item's own
     * title, such as A/B/Item. Returns null when the traversal throws an SDKException.
     */
    protected String GetPath(IInfoObject item, ITraversalLogic traversal, CrystalIdentity identity)
    {
        List parents[];
        try
        {
            parents = traversal.getFolderPath(identity.getInfoStore(), item);
        }
        catch(SDKException e)
        {
            return null;
        }
        // Index 0 of the traversal result is taken as the list of folder names and index 1 as the
        // matching IDs.
        ArrayList pathFolders = (ArrayList)parents[0];
        ArrayList pathIDs = (ArrayList)parents[1];
        pathFolders.add(item.getTitle());
        pathIDs.add(new Integer(item.getID()));
        String path = null;
        for(int i = 0; i < pathFolders.size(); i++)
            if(path == null)
                path = pathFolders.get(i).toString();
            else
                path = (new StringBuffer()).append(path).append("/").append(pathFolders.get(i).toString()).toString();

        return path;
    }

    /**
     * For the object's prog ID, queues the right of each configured action, skipping actions that
     * have no right. Report objects also get right 131131 queued. A missing plugin configuration
     * queues no action rights, and a WebException is ignored so that the row is still listed.
     */
    protected void addRightsToCache(IBatchSecurityItems batchSecItems, IApplication app, IInfoObject obj)
        throws SDKException
    {
        try
        {
            IDesktopPluginConfig config = (IDesktopPluginConfig)app.getPluginConfiguration(obj.getProgID());
            if(config != null)
            {
                IAction actions[] = config.getActions();
                int i = 0;
                for(int end = actions.length; i < end; i++)
                {
                    Integer curRight = actions[i].getRight();
                    if(null == curRight)
                        continue;
                    int iRight = curRight.intValue();
                    batchSecItems.add(obj.getID(), iRight);
                    // also request the right with the 0x20000000 flag bit cleared
                    if((iRight & 0x20000000) != 0)
                        batchSecItems.add(obj.getID(), iRight & 0xdfffffff);
                }

            }
            if("CrystalEnterprise.Report".equals(obj.getProgID()))
                batchSecItems.add(obj.getID(), 131131);
        }
        catch(WebException webE) { }
    }

    /**
     * Uses the same page-size lookup as the search: the session schema or one filled from cookies,
     * then REPORTS_PER_PAGE parsed as an int.
     */
    protected int getObjsPerPage(HttpServletRequest request)
    {
        SchemaBean schema = (SchemaBean)request.getSession().getAttribute("schema");
        if(schema == null)
        {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }
        String rppStr = schema.getPref(PreferenceConstants.REPORTS_PER_PAGE, PreferenceConstants.REPORTS_PER_PAGE_DEFAULT);
        return Integer.parseInt(rppStr);
    }

    /**
     * Escapes &, <, >, " and ' for HTML, so "a<b" becomes "a&lt;b". Null stays null.
     */
    private static String encodeHTML(String value)
    {
        if(value == null)
            return null;
        // The capacity leaves room for a few entities beyond the input length; the buffer grows if
        // more are needed.
        StringBuffer result = new StringBuffer(value.length() + 16);
        for(int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch(c)
            {
            case '&': result.append("&amp;"); break;
            case '<': result.append("&lt;"); break;
            case '>': result.append("&gt;"); break;
            case '"': result.append("&quot;"); break;
            case '\'': result.append("&#39;"); break;
            default: result.append(c); break;
            }
        }
        return result.toString();
    }

    // Drops every backslash that directly precedes a single quote.
    private static String replaceSingleQuote(String value)
    {
        if(value == null)
            return null;
        // Text with no single quote is returned as the same string, with no copying.
        if(value.indexOf("'") < 0)
            return value;
        char content[] = new char[value.length()];
        value.getChars(0, value.length(), content, 0);
        StringBuffer result = new StringBuffer(content.length + 50);
        for(int i = 0; i < content.length; i++)
        {
            // Only a backslash whose next character is a quote is dropped. For example, two
            // backslashes before a quote leave one, and a backslash before any other character is
            // kept.
            boolean skip = i + 1 < content.length && '\\' == content[i] && '\'' == content[i + 1];
            if(!skip)
                result.append(content[i]);
        }

        return result.toString();
    }

}
