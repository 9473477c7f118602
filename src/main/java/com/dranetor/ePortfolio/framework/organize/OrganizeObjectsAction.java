package com.dranetor.ePortfolio.framework.organize;

import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.appconfig.IDesktopPluginConfig;
import com.dranetor.ePortfolio.framework.common.CEClientConstants;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.webapp.framework.AppMgrFactory;
import com.dranetor.webapp.framework.IApplication;
import com.dranetor.webapp.framework.IApplicationMgr;

import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Entry point for organize requests. It fills the selected objects into the form and picks a
 * forward for a new folder, move, copy, shortcut, favorites or delete.
 */
public class OrganizeObjectsAction extends IdentityAwareAction {
    /* Action values */
    private static final String ACTION_MOVE = "move";
    private static final String ACTION_COPY = "copy";
    private static final String ACTION_SHORTCUT = "shortcut";
    private static final String ACTION_FAVORITES = "favorites";
    private static final String ACTION_DELETE = "delete";
    private static final String ACTION_NEW_FOLDER = "newFolder";

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form,
                                                     HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException, SDKException {

        OrganizeObjectsForm organizeForm = (OrganizeObjectsForm) form;
        String forward = "default";

        try {
            CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
            ResourceBundle bundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources",
                    UserSettings.getLocale(request, ident));

            String action;
            String newFolderRequest;

            //if a previous call already failed, there is nothing to do here
            Object errorMsg = request.getAttribute("organizeError");
            // An "organizeError" already on the request means an earlier step failed. The forward
            // stays "default" and that page is included.
            if (errorMsg != null) {
                //do nothing
            } else {
                action = organizeForm.getOrganizeAction();

                //check for new folder request
                newFolderRequest = request.getParameter("newFolderRequest");
                // A newFolderRequest of "true" takes priority over the organize action value.
                if ((newFolderRequest != null) && ("true".equals(newFolderRequest))) {
                    // No title lookup and no dashboard filtering happen for new-folder or delete
                    // requests.
                    this.setSelectedObjects(request, ident, organizeForm, false, false);
                    forward = ACTION_NEW_FOLDER;
                } else if (ACTION_MOVE.equals(action) ||
                        ACTION_COPY.equals(action) ||
                        ACTION_SHORTCUT.equals(action) ||
                        ACTION_FAVORITES.equals(action)) {
                    forward = this.doAction(request, ident, bundle, organizeForm);

                    //Need to identify if the selected category is corporate or personal
                    if (organizeForm.isOrganizeCategories()) {
                        // The category type comes from the source id and is recorded as 2 for
                        // corporate and 1 for personal.
                        this.findCategoryType(ident, organizeForm);
                    }
                } else if (ACTION_DELETE.equals(action)) {
                    //note: we're not checking for undeletable categories
                    this.setSelectedObjects(request, ident, organizeForm, false, false);
                    forward = ACTION_DELETE;
                } else {
                    //else throw an exception
                    throw new OrganizeException(bundle.getString("organize.error.unknown"));
                }
            }
        } catch (OrganizeException e) {
            // Only SDKException leaves this method. An unknown action arrives here with the
            // "organize.error.unknown" message.
            throw new SDKException.Unexpected(e);
        }

        if (forward.equals("default")) {
            // "default" is included into this response rather than forwarded. Returning null tells
            // Struts the response is already written.
            request.getRequestDispatcher(mapping.findForward(forward).getPath()).include(request, response);
            return null;
        } else {
            return (mapping.findForward(forward));
        }
    }

    /**Depending on the value of the params, return the relevant forward.
     *
     * @param request
     * @param ident
     * @param bundle
     * @param form
     * @return The forward to the correct action
     * @throws SDKException
     * @throws OrganizeException
     */
    protected String doAction(HttpServletRequest request, CrystalIdentity ident, ResourceBundle bundle,
                              OrganizeObjectsForm form)
            throws SDKException, OrganizeException {
        String forward = "default";
        String action = form.getOrganizeAction();
        // Titles are looked up, and dashboards are dropped when Dashboard Manager is off.
        this.setSelectedObjects(request, ident, form, true, true);

        //if the source and the destination are defined, then move the objects
        if (form.getDestinationId() >= 0
                && form.getSelectedObjectsIds() != null
                && form.getSelectedObjectsIds().length > 0) {
            // With a destination of 0 or more and at least one selected id, the forward named like
            // the action, such as "copy", carries it out.
            forward = action;
        }
        //else set the new title etc and write out the page
        else {
            // Bundle keys are built from the action, such as "organize.title.copy". A missing key
            // makes getString throw MissingResourceException.
            form.setOrganizeTitle(bundle.getString("organize.title." + action));
            form.setOrganizeQuestion(bundle.getString("organize.question." + action));

            // The same page is shown again with the new title. With no selection, "organizeError"
            // is set to the no-objects message.
            WebUtils.writeWorkspaceHeaderTitleScriptToRequest(form.getOrganizeTitle(), request);

            //did you select objects
            if ((form.getSelectedObjectsIds() == null) || (form.getSelectedObjectsIds().length == 0)) {
                // Write to the request to display as an error
                request.setAttribute("organizeError",
                        bundle.getString("listing.reportlist.noobjects"));
            }
        }
        return forward;
    }

    /**Fills the form.selectedObjectIds and the iconsAndTitles array according to the objIds[]
     * sent in as parameters. Exceptions are thrown up (eg when objects have been deleted)
     *
     * @param request
     * @param ident
     * @param form
     * @param findTitles		whether to find the selected objects' titles and icons
     * @param checkIfDashboardManagerEnabled 	whether to exclude dashboards when Dashboard Manager
     * 							is not enabled
     * @throws SDKException
     */
    protected void setSelectedObjects(HttpServletRequest request, CrystalIdentity ident,
                                      OrganizeObjectsForm form, boolean findTitles,
                                      boolean checkIfDashboardManagerEnabled)
            throws SDKException {

        // When no objIds are sent, an empty array, not null, is stored as the selection.
        int[] ids = new int[0];
        IconTitleItem[] iconsAndTitles = new IconTitleItem[0];

        if (request.getParameterValues("objTitles") != null
                && request.getParameterValues("objIconKeys") != null) {
            String[] titles = request.getParameterValues("objTitles");
            String[] iconKeys = request.getParameterValues("objIconKeys");
            // Titles and icon keys sent by the client are used only when both lists have the same
            // length. They then replace the query below.
            if (titles.length == iconKeys.length) {
                iconsAndTitles = new IconTitleItem[iconKeys.length];
                for (int i = 0; i < iconKeys.length; i++) {
                    iconsAndTitles[i] = new IconTitleItem(iconKeys[i], titles[i]);
                }
                form.setIconsAndTitles(iconsAndTitles);
                //already found the icons and titles - no need to query the db for them...
                findTitles = false;
            }
        }

        String[] objIds = request.getParameterValues("objIds");
        if (objIds != null) {
            if (!findTitles) {
                ids = new int[objIds.length];
                int count = 0;
                for (int i = 0; i < objIds.length; i++) {
                    try {
                        ids[count] = Integer.parseInt(objIds[i].trim());
                        count++;
                    } catch (NumberFormatException e) {
                        continue; //only numeric ids are kept
                    }
                }
                if (count < ids.length) {
                    int[] kept = new int[count];
                    System.arraycopy(ids, 0, kept, 0, count);
                    ids = kept;
                }
            } else {
                IApplicationMgr mgr = AppMgrFactory.getApplicationMgr();
                ITraversalLogic traversal = TraversalLogic.getInstance();

                String props = "SI_NAME, SI_PROGID, SI_ALIAS_TARGETPROGID, SI_LOC_ORIGINAL_LOCALE, SI_LOC_NAMES";

                //get the icons and titles by running one big query
                String idsStr = "";
                for (int i = 0; i < objIds.length; i++) {
                    int objId;
                    try {
                        // Ids are trimmed and non-numeric ones skipped. For example, {"5", " 7",
                        // "x"} gives "5 ,7".
                        objId = Integer.parseInt(objIds[i].trim());
                    } catch (NumberFormatException e) {
                        continue; //only numeric ids go into the query
                    }
                    if (!"".equals(idsStr)) {
                        idsStr = idsStr + " ,";
                    }
                    idsStr = idsStr + objId;
                }
                // The "top" limit counts every sent id, including skipped ones, so it is at least
                // the number of ids in the query.
                String queryStr = "SELECT top " + objIds.length + " " + props
                        + " FROM CI_INFOOBJECTS WHERE SI_ID IN ( " + idsStr + " )";
                //if Dashboard Manager hasn't been enabled, prevent selection of dashboards
                boolean bDashboardManagerLicense = ((Boolean) ident.getSession().getSystemInfoProperties().getProperty(CePropertyID.SI_ENABLE_DASHBOARD_MANAGER).getValue()).booleanValue();
                // Objects of kind 'MyInfoView' are excluded only when the caller asks and
                // Dashboard Manager is not enabled.
                if (checkIfDashboardManagerEnabled && !bDashboardManagerLicense) {
                    queryStr = queryStr + " AND SI_KIND!='MyInfoView'";
                }

                Query query = new Query(queryStr);
                IInfoObjects iObjs = traversal.getInfoObjects(ident.getInfoStore(), query);

                //result
                iconsAndTitles = new IconTitleItem[((List) iObjs).size()];
                // ids are rebuilt from the query result, so objects that were not found or were
                // filtered out are dropped. The order follows the result, not the request.
                ids = new int[((List) iObjs).size()];

                for (int i = 0; i < ((List) iObjs).size(); i++) {
                    IInfoObject iObj = (IInfoObject) ((List) iObjs).get(i);
                    ids[i] = iObj.getID();
                    String progID = iObj.getProgID();

                    String title = LanguageUtils.getLocalizedTitle(iObj, getLocale(request));

                    String iconKey = null;
                    try {
                        if (progID.equals("CrystalEnterprise.Shortcut")) {
                            // A shortcut takes its icon from its target's prog id.
                            IProperty prop = iObj.properties().getProperty(CePropertyID.SI_ALIAS_TARGETPROGID);
                            progID = (String) prop.getValue();
                        }

                        //if folder
                        if (progID.equals("CrystalEnterprise.Folder")) {
                            iconKey = "img.folder.regular";
                        } //if category
                        else if (progID.equals("CrystalEnterprise.Category") ||
                                progID.equals("CrystalEnterprise.PersonalCategory")) {
                            iconKey = "img.categories.regular";
                        } //find plugin configuration and get the right key from
                        else {
                            // Other prog ids take their icon key from the plugin configuration of
                            // the "ePortfolio" application.
                            IApplication application = mgr.getApplication("ePortfolio");
                            IDesktopPluginConfig pluginConfig = (IDesktopPluginConfig) application.getPluginConfiguration(progID);
                            iconKey = pluginConfig.getIconKey();
                        }
                    }
                    catch (Exception ex) {
                        //ignored - the default icon is used below
                    }
                    // Any exception in the lookup above leaves iconKey null, so the default icon
                    // is used.
                    if (iconKey == null) {
                        iconKey = "img.obj.default";
                    }
                    iconsAndTitles[i] = new IconTitleItem(iconKey, title);
                }
                form.setIconsAndTitles(iconsAndTitles);
            }
        }
        // The selection is always replaced, even when no objIds were sent.
        form.setSelectedObjectsIds(ids);

    }

    /**Identifies the type of category based upon its parent - corporate or personal
     *
     * @param ident
     * @param form
     * @throws SDKException
     */
    protected void findCategoryType(CrystalIdentity ident, OrganizeObjectsForm form)
            throws SDKException {
        //first we need to find where the category is. we can 1) check for the corporate cat folder
        //2) check the categories progID.
        int parentId = form.getSourceId();
        // A source id of 45 counts as corporate without a lookup. Otherwise the source counts as
        // corporate only if its prog id is "CrystalEnterprise.Category".
        boolean isCorporateCategory = parentId == CEClientConstants.ID_CORPORATE_CATEGORIES;
        if (!isCorporateCategory) {
            ITraversalLogic traversal = TraversalLogic.getInstance();
            IInfoObject obj = traversal.getInfoObject(ident.getInfoStore(), parentId, "SI_PROGID");

            if (obj.getProgID().equals("CrystalEnterprise.Category")) {
                isCorporateCategory = true;
            }
        }

        // The category type is 2 for corporate and 1 for personal.
        form.setCategoryType(isCorporateCategory ? 2 : 1);
    }

}
