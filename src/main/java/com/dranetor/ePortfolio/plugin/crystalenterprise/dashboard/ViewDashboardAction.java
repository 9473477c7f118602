/*
 * Works out which dashboard to show and its navigation state, and stores the result as a
 * DashboardInfo in the session before forwarding to the mapping's default forward. With an
 * initView parameter, the type parameter decides how objID is read. When type is "true", objID is
 * a corporate base dashboard id. Otherwise objID is an index into the personal dashboard menus.
 * Without initView, objID is looked up as any object, and its SI_TYPE and SI_DASHBOARD_LEVEL pick
 * between the personal and corporate cases. Every path converges on one block that sets the root
 * id, discussion id, title and title link. The exceptions are the not-found reply and the home
 * redirect.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.dashboard;

import com.dranetor.ePortfolio.framework.common.AFHelper;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.webapp.util.html.Encoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Managed view for dashboards in workspace
 */
public class ViewDashboardAction extends IdentityAwareAction {
	/* Request parameters */
	private static final String OBJ_ID = "objId";
	private static final String NAVNAMES_SEPARATOR = ",";

    /**
     * Returns null whenever it writes the response itself, with a 404 or a redirect. Otherwise it
     * returns the default forward after the session attribute is set.
     */
    protected ActionForward autoWrapExceptionPerform(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws IOException, ServletException, SDKException {
        // Object ID
        String objID = request.getParameter(OBJ_ID);
        // Filled in piece by piece below. It reaches the session only when no 404 or home redirect
        // happens first.
        DashboardInfo dashboardInfo = new DashboardInfo();
        String initView = request.getParameter("initView");

        String context = WebUtils.getContextPath(request);

        StringBuffer url = new StringBuffer(context + "/jsp/dashboard.jsp?");// append request params

        HttpSession sess = request.getSession();
        CrystalIdentity ident = (CrystalIdentity)sess.getAttribute("CE_Session") ;	// identity from session
        IInfoStore infostore = ident.getInfoStore() ;
        Locale locale = UserSettings.getLocale(request, ident);

        List dashboardList;
        int type, favFolderId, index, level;
        String dashboardList_serialize; // navNames is dashboardList in serialized form => csv separated
        String title, error;
        StringBuffer titleLink;
        IInfoObject category,topDashboard, obj;
        IInfoObjects dbobjs;
        IProperty prop, prop1;
        ResourceBundle resourceBandle;
        boolean goHome=false;
        title="";
        titleLink = new StringBuffer(context);
        int topID, discussionId;
        topID = -1;	// -1 means no topmost dashboard was found.
        discussionId = -1; // -1 means no discussion dashboard was found.

    	String topBarShown = request.getParameter("topBarShown");
        // topBarShown is copied as given, including null when the parameter is absent.
        dashboardInfo.setTopBarShown(topBarShown);
    	
        if(initView!=null) {
            String type_param = request.getParameter("type");

            // With initView present, the type parameter must also be present, since a null
            // type_param throws NullPointerException on equals.
            if(type_param.equals("true")) {
                // make sure it is a basedash for that normal user to view.
                dbobjs = infostore.query("SELECT SI_ID, SI_NAME, SI_PARENTID, SI_TYPE, SI_DASHBOARD_LEVEL " +
                        "FROM CI_INFOOBJECTS WHERE SI_ID=" + toQueryId(objID) + " AND " + "SI_KIND='AFDashboardPage' AND SI_TYPE='1'");
                // A missing or non-matching corporate base dashboard sends the user home instead
                // of raising an error; see the goHome block near the end.
                if(((List)dbobjs).size()<1) { // no object with that ID
                    goHome = true;
                    title="";
                }
                else {
                    category = (IInfoObject)((List)dbobjs).get(0);
                    // The root is the first entry of the ordered corporate list. A null or empty
                    // list leaves title empty and topID -1.
                    dashboardList = AFHelper.getCorporateDashboardsInOrder(category);// given default db get the list of built-in dashboards.
                    dashboardList_serialize = AFHelper.createDashboardList(dashboardList,NAVNAMES_SEPARATOR);
                    if(dashboardList!=null) {
                        if(dashboardList.size()>0) {
                            topDashboard = (IInfoObject)dashboardList.get(0);// given BaseCorpDash, the first one is default
                            title = topDashboard.getTitle();
                            topID = topDashboard.getID();
                        } else {
                        	title = "";
							topID = -1;
                        }
                    } else {
                    	title = "";
						topID = -1;
                    }
                    // On this path the discussion belongs to the root corporate dashboard itself,
                    // so it equals topID, or -1 when none was found.
                    discussionId = topID;
                    dashboardInfo.setNavNames(dashboardList_serialize.toString());
                }
            }
            else { // objID is a page index

                // Here objID is a menu position, not an object id, and it must parse as an int.
                int index1 = Integer.parseInt(objID);
                // The personal base dashboard is found through the user's favorites folder. Its
                // absence is treated as a hard error, with a localized message from
                // resource.AppFoundationMsg.
                topDashboard = AFHelper.findBasePersonalDashboard(infostore, ident.getFavFolderId());
                if(topDashboard==null) {// it is illegal to not have a my Favorite base dashboard.
                    resourceBandle = ResourceBundle.getBundle("resource.AppFoundationMsg",locale);
                    error = resourceBandle.getString("MissingPersonalDashboard");
                    throw new RuntimeException(error);
                }

                title = AFHelper.getLocalized(topDashboard.getTitle(),locale);
                // Resolves the personal page at index1 to its object id, or -1 when no page
                // matches. That page, not the base, carries the discussion.
                int thisPersonalDashboardId = getThisPersonalDashboardId(infostore, topDashboard, index1, locale);
                discussionId = thisPersonalDashboardId;
                topID = topDashboard.getID();
                // Example: index1 = 3 gives navPos "0,3,-1".
                dashboardInfo.setNavPos(new StringBuffer().append("0,").append(index1).append(",-1").toString());
                dashboardInfo.setUrl("my-page0");
                dashboardInfo.setCtxt("aa-myanalytics");
                dashboardInfo.setMenu("mymenu");
                dashboardInfo.setLinkType("mypage");
                dashboardInfo.setFromLogin("null");
            }
            // Set on both initView branches, including the goHome case, although goHome later
            // discards dashboardInfo.
            dashboardInfo.setInitView("true"); // mark the beginning of spa.
        }
        else {
            // Without initView, objID may name any object; one that names no existing object gets
            // a not-found response.
            dbobjs = infostore.query("SELECT SI_ID, SI_NAME, SI_PARENTID, SI_TYPE, SI_DASHBOARD_LEVEL " +
                    "FROM CI_INFOOBJECTS WHERE SI_ID="+toQueryId(objID));
            // An empty result also covers a non-numeric objID, because toQueryId turns it into -1.
            if(((List)dbobjs).size()==0) {
                response.sendError(HttpServletResponse.SC_NOT_FOUND);
                return null;
            }
            obj = (IInfoObject)((List)dbobjs).get(0);
            prop = obj.properties().getProperty("SI_TYPE");
            prop1 = obj.properties().getProperty("SI_DASHBOARD_LEVEL");

            // Both properties are cast to Integer, so each queried object must carry integer
            // SI_TYPE and SI_DASHBOARD_LEVEL values.
            type = ((Integer)prop.getValue()).intValue();
            level = ((Integer)prop1.getValue()).intValue();
            String defaultDashboardTitle = obj.getTitle();

            // On the path without initView, discussionId is never assigned and stays -1 in every
            // case.
            if(type==2) { // if personal default
                favFolderId = ident.getFavFolderId();
                // The menu index is found by matching the object's title among the personal menus.
                // It fills navPos exactly as the initView personal path does.
                index = AFHelper.indexOfMenu(infostore, locale, favFolderId, defaultDashboardTitle);// compute the index of my personal in personal Analyics.

                dashboardInfo.setNavPos(new StringBuffer().append("0,")
                        .append(index).append(",-1").toString());
                dashboardInfo.setUrl("my-page0");
                dashboardInfo.setCtxt("aa-myanalytics");
                dashboardInfo.setMenu("mymenu");
                dashboardInfo.setLinkType("mypage");
                dashboardInfo.setFromLogin("null");

                topDashboard = AFHelper.findBasePersonalDashboard(infostore, favFolderId );
                if(topDashboard==null) { // it is illegal not to have my Favorites base dashboard.
                    resourceBandle = ResourceBundle.getBundle("resource.AppFoundationMsg",locale);
                    error = resourceBandle.getString("MissingPersonalDashboard");
                    throw new RuntimeException(error);
                }
                topID = topDashboard.getID();
                title = AFHelper.getLocalized(topDashboard.getTitle(),locale);
            }
            else {
                // Corporate dashboards above level 1 take their root and navNames from the ordered
                // corporate list, as in the initView corporate case.
                if(level>1) {
                    dashboardList = AFHelper.getCorporateDashboardsInOrder(obj);// given default db get the list of built-in dashboards.
                    dashboardList_serialize = AFHelper.createDashboardList(dashboardList,NAVNAMES_SEPARATOR);
                    if(dashboardList!=null) {
                        if(dashboardList.size()>0) {
                            topDashboard = (IInfoObject)dashboardList.get(0);// given BaseCorpDash, the first one is default
                            title = topDashboard.getTitle();
                            topID = topDashboard.getID();
                        } else {
                        	title = "";
            				topID = -1;
                        }
                    } else {
                    	title = "";
						topID = -1;
                    }

                    dashboardInfo.setNavNames(dashboardList_serialize.toString());
                }
                else {
                    // no navPos printed out
                    title = defaultDashboardTitle;
                    // At level 1 or below, the object is its own root, and navNames is just its
                    // title.
                    topDashboard = obj;
                    topID = topDashboard.getID();
                    dashboardInfo.setNavNames(title);
                }
                url.append("navNames="+Encoder.encodeURL(defaultDashboardTitle));
            }
        }

        // Example: context /app and topID 57 give
        // /app/InfoView/CrystalEnterprise_Dashboard/view.do?objId=57. When no root was found, the
        // link ends in objId=-1.
        titleLink.append("/InfoView/CrystalEnterprise_Dashboard/view.do?"+OBJ_ID+"=");
        titleLink.append(topID);

        // Ids are stored as strings, so a missing root or discussion is stored as "-1".
        dashboardInfo.setRootDashboardId(""+topID);
        dashboardInfo.setDiscussionId(""+discussionId);
        dashboardInfo.setTitle(title);
        dashboardInfo.setTitleLink(titleLink.toString());
        dashboardInfo.setNoAppHome("true");

        // Only the initView corporate path sets goHome. If a schema bean is in the session, its
        // AF_INITIAL_VIEW and view preferences are cleared to "" and "0" and committed before the
        // redirect.
        if (goHome) {
            SchemaBean schema = (SchemaBean)sess.getAttribute("schema");// get session
            if(schema!=null)
            {
                schema.setPref("AF_INITIAL_VIEW","");
                schema.setPref("view", "0");
                schema.commitPrefs(request, response);	// commit changes
            }
            response.sendRedirect(context + "/InfoView/main/home.jsp");
            return null;
        }

        HttpSession session = request.getSession();
        if (session != null) {
            // Stored under viewAFDashboardForm, so the state outlives this request. Each call
            // replaces the previous value with a new DashboardInfo.
            session.setAttribute("viewAFDashboardForm", dashboardInfo);
        }
        return mapping.findForward("default");
    }

    /**
     * Keeps only plain numeric ids for use in a query; anything else becomes -1,
     * which matches no object.
     */
    private static String toQueryId(String id) {
        // Example: " 42 " becomes "42", while null, "" or "42 OR 1=1" all become "-1".
        if (id != null && id.trim().matches("\\d+")) {
            return id.trim();
        }
        return "-1";
    }

    /**
     * Doubles single quotes so the value stays a single quoted literal in a query.
     */
    private static String toQueryString(String value) {
        if (value == null) {
            return null;
        }
        // Example: O'Brien becomes O''Brien. A null value stays null and ends up in the query as
        // the text null.
        return value.replaceAll("'", "''");
    }

    /**
     * 
     * @param infostore
     * @param top
     * @param index
     * @param locale
     * @return either the found dashboard object id or -1  
     */
    private int getThisPersonalDashboardId(
            IInfoStore infostore,
            IInfoObject top,
            int index,
            Locale locale)
    {
        // load in the long dashboard property in a serialized form
        IProperty prop = top.properties().getProperty("SI_DATA");
        // SI_DATA holds the personal dashboard menus in serialized form, and AFHelper turns it
        // into an ordered list of names for the locale.
        String dashstr = (String)prop.getValue();
        IInfoObjects dbobjs;

        List dblist = AFHelper.getPersonalDashboardMenusInOrder(locale, dashstr);

        // An index past the end of the list gives -1. A negative index passes this check, and
        // dblist.get then throws IndexOutOfBoundsException.
        if(dblist.size()>index) {
            String objName = (String) dblist.get(index);
            try {
                // The page is matched by name among personal (SI_TYPE 2) dashboard pages. If
                // several share the name, the first returned wins.
                dbobjs = infostore.query("SELECT SI_ID, SI_NAME, SI_PARENTID, SI_TYPE, SI_DASHBOARD_LEVEL " +
                                         "FROM CI_INFOOBJECTS WHERE SI_NAME='" + toQueryString(objName)+"'" + " AND " +
                                         "SI_KIND='AFDashboardPage' AND SI_TYPE='2'");
                if(((List)dbobjs).size()==0)
                    return -1;
                else {
                    IInfoObject obj = (IInfoObject)((List)dbobjs).get(0);
                    return obj.getID();
                }
            } catch (SDKException sdke) {
                // A failed query is reported the same as no match, as -1.
                return -1;
            }
        }
        return -1;
    }
}
