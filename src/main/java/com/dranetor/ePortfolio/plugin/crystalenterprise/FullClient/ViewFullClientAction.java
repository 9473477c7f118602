package com.dranetor.ePortfolio.plugin.crystalenterprise.FullClient;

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
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ViewFullClientAction extends IdentityAwareAction {
    /* (non-Javadoc)
     * @see com.dranetor.ePortfolio.framework.common.IdentityAwareAction#autoWrapExceptionPerform(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
     */
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, 
            ActionForm form, 
            HttpServletRequest request, 
            HttpServletResponse response) throws IOException, ServletException, SDKException {
        String objIdStr = request.getParameter("objId");
        String sEntry = request.getParameter("sEntry");
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        IInfoObject obj = null;
        if (null == objIdStr) {
            throw new SDKException.InvalidArg();
        } 
        // objId is required; a non-numeric value ends in a NumberFormatException that is not
        // caught here.
        int objId = Integer.parseInt(objIdStr);

        // If objId does not exist, fall back to the newest successful instance under parentId.
        ITraversalLogic traversal = TraversalLogic.getInstance();
        // SI_PROGID, SI_NAME and SI_ID are read below, and the fallback query selects this same
        // list, so both paths give objects with the same properties.
        String props = "SI_NAME, SI_ID, SI_PROGID, SI_FILES";
        try {
            obj = traversal.getInfoObject(ident.getInfoStore(), objId, props);
        } catch (SDKException.InvalidObjectID e) {
            // If a parentId was passed in, use it to look up the newest instance instead.
            String parentIdStr = request.getParameter("parentId");
            if (parentIdStr == null) {
                // No way to fix up, just rethrow the exception
                throw e;
            } 
            int parentId;
            try {
                // An unparseable parentId rethrows the original InvalidObjectID rather than a
                // NumberFormatException.
                parentId = Integer.parseInt(parentIdStr.trim());
            } catch (NumberFormatException nfe) {
                throw e;
            }
            // parentId is an int by now, so only its digits enter the query text.
            String whereClause = new StringBuffer().append(" WHERE SI_PARENTID = ")
                    .append(parentId)
                    .append(" AND SI_SCHEDULE_STATUS = ")
                    .append(1)
                    .toString();
            String orderBy = " ORDER BY SI_UPDATE_TS DESC";
            String query = new StringBuffer().append("SELECT TOP 1 ")
                    .append(props)
                    .append(" FROM CI_INFOOBJECTS")
                    .append(whereClause)
                    .append(orderBy)
                    .toString();
            IInfoObjects objects = ident.getInfoStore().query(query);
            // No match means no usable instance; the error still names the objId that was asked
            // for.
            if (((List) objects).size() != 1) {
                throw new SDKException.InvalidObjectID(objId);
            } 
            obj = (IInfoObject) ((List) objects).get(0);
            // objIdStr now holds the found instance's id, so the viewer URL opens that instance
            // and not the missing one.
            objIdStr = new Integer(obj.getID()).toString();
        } 
        // display the content
        // This is needed when objId does not exists and we resetup the objId
        // to find newest instance.  Without navd header, the parent header may
        // have a title which is not the latest title on the newest instance.
        String workspaceHeaderTitle = obj.getTitle();
        // Only FullClient objects go to the FullClient viewer; every other program id, and a null
        // one, is shown through ContentUtil.
        if ("CrystalEnterprise.FullClient".equals(obj.properties()
                .getProperty(CePropertyID.SI_PROGID)
                .getValue())) {
            viewFullClient(request,
                    response,
                    objIdStr,
                    ident,
                    sEntry,
                    (String) obj.properties().getProperty(CePropertyID.SI_NAME).getValue(),
                    (Integer) obj.properties().getProperty(CePropertyID.SI_ID).getValue(),
                    workspaceHeaderTitle);
        } else {
            viewFormatInstance(request, response, obj);
        } 
        return null;
    }

    /**
     * @param request
     * @param response
     * @param objIdStr
     * @param ident
     * @param sEntry
     * @param sDocName - The Name of the FullClient document.
     * @param sDocId - The id of the FullClient document.
     * @param workspaceHeaderTitle This is needed when objId does not exists and we resetup the objId to find newest instance.  Without navd header, the parent header may have a title which is not the latest title on the newest instance.
     * @throws SDKException.InvalidArg
     * @throws SDKException
     * @throws IOException
     * @throws ServletException
     */
    protected void viewFullClient(HttpServletRequest request, 
            HttpServletResponse response, 
            String objIdStr, 
            CrystalIdentity ident, 
            String sEntry, 
            String sDocName, 
            Integer sDocId, 
            String workspaceHeaderTitle) throws SDKException.InvalidArg, SDKException,
            IOException, ServletException {
        String url;

        // When the session holds no schema, one is built from the request cookies before the view
        // mode is read.
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        if (schema == null) {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        } 

        String viewMode = FullClientUtility.getFullClientViewModeFromPref(ident, schema);

        // View mode B leaves by redirect to OpenZaboDocument.jsp, relative to the current URL; the
        // name and sUrlBase are URL-encoded as UTF-8, and a missing sUrlBase is sent as an empty
        // value.
        if (viewMode.equals("B")) {
            String sUrlBase = request.getParameter("sUrlBase");
            if (sUrlBase == null) {
                sUrlBase = "";
            } 
            String sDocExt = "rep";
            String docName = URLEncoder.encode(sDocName, "UTF-8");

            url = new StringBuffer().append("../plugin/crystalenterprise/FullClient/OpenZaboDocument.jsp?nDocId=")
                    .append(sDocId)
                    .append("&sDocName=")
                    .append(docName)
                    .append("&sDocExt=")
                    .append(sDocExt)
                    .append("&sUrlBase=")
                    .append(URLEncoder.encode(sUrlBase, "UTF-8"))
                    .toString();

            response.sendRedirect(url);
            return;
        } 
        // create the url destination
        url = new StringBuffer().append(WebUtils.getContextPath(request))
                .append("/viewers/cdz_adv/viewDocument.jsp?")
                .toString();

        // lang is determined from the user's locale
        Locale loc = UserSettings.getLocale(request);
        // need to use CRV java client's supported languages
        String lang = WebUtils.getSupportedLanguage(loc, 1);
        // Example: a zh locale with country TW gives zh_TW; a locale with no country gives zh_.
        if (lang.equals("zh")) {
            // Chinese needs the country to pick the variant
            lang = new StringBuffer().append(lang).append("_").append(loc.getCountry()).toString();
        }

        // A null objIdStr makes the storage token sEntry the document key instead.
        if (objIdStr != null) {
            url = new StringBuffer().append(url).append("id=").append(objIdStr).toString();
        } else {
            url = new StringBuffer().append(url).append("sEntry=").append(sEntry).toString();
        } 
        //CRV java viewer treats "iventrystore=widtoken" as 'WebI doc instance id'
        //based storetoken rather than any portfolio specific docInstId based storetoken
        url = new StringBuffer()
                .append(url)
                .append("&kind=FullClient")
                .append("&iventrystore=widtoken")
                .append("&ViewType=")
                .append(viewMode)
                .append("&entSession=")
                .append("CE_ENTERPRISESESSION")
                .append("&lang=")
                .append(lang)
                .toString();

        boolean isNetscape = WebUtils.isMozilla(request);
        // The workspace is used only when the vwm preference is 2 (its default), the browser is
        // not Mozilla and no newWindow parameter is present; otherwise the viewer page is
        // forwarded to with the URL as a request attribute.
        String prefViewMode = schema.getPref(PreferenceConstants.VIEW_MODE, PreferenceConstants.VIEW_MODE_DEFAULT);
        if (prefViewMode.equals("2")
                && !isNetscape
                && request.getParameter("newWindow") == null) {
            // we might need to use the entry to get the title
            if (objIdStr == null) {
                // Without an object id, the title comes from the storage token instead of the one
                // passed in.
                workspaceHeaderTitle = getTitleFromDocInstId(sEntry, ident, request);
            } 
            // display it in the workspace
            WebUtils.showInWorkspaceWithHeaderTitle(workspaceHeaderTitle, url, request, response);
        } else {
            // newWindow so open the window
            // show it - tell the viewer page the url of this instance
            request.setAttribute("viewUrl", url);
            request.getRequestDispatcher(
                    "/InfoView/plugin/crystalenterprise/FullClient/FullClientview.jsp")
                    .forward(request, response);
        } 
    }

    /**
     * Method to retrieve the Title of the Fullclient Document from the DocInstId Storage Token.
     *
     * @param sEntry
     * @param ident
     * @throws SDKException
     */
    protected String getTitleFromDocInstId(String sEntry, 
            CrystalIdentity ident, 
            HttpServletRequest request) throws SDKException {
        // Opens the document behind the storage token only to read its docrepoid property, closes
        // it, then fetches the info object with that id for its title. A non-numeric docrepoid
        // ends in a NumberFormatException.
        String retVal = null;
        // Extract the InfoObject Id from the Storage Token
        // to use the rest of the API.
        ReportEngines reportEngines = FullClientUtility.getReportEngines(request,
                ident.getSession());
        DocumentInstance docInst = reportEngines.getDocumentFromStorageToken(sEntry);
        String objID = docInst.getProperties().getProperty("docrepoid");

        // Closed before the info store lookup, so a failing lookup does not leave the document
        // open.
        docInst.closeDocument();
        ITraversalLogic traverse = TraversalLogic.getInstance();
        IInfoObject iObj = traverse.getInfoObject(ident.getInfoStore(), Integer.parseInt(objID),
                "SI_ID");
        retVal = iObj.getTitle();
        return retVal;
    }

    /**
     * @param request
     * @param response
     * @param obj
     * @throws SDKException
     * @throws IOException
     * @throws ServletException
     */
    protected void viewFormatInstance(HttpServletRequest request, 
            HttpServletResponse response, 
            IInfoObject obj) throws SDKException, IOException, ServletException {
        ContentUtil.displayContent(request, response, obj);
    }
}
