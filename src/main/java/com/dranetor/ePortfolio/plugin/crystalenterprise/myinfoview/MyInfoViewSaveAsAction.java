/*
 * Serves a save-as dialog for the layout being edited and stores the copy as a new repository
 * object. Without action=dosave, or when the stored project does not allow save-as, it fills in
 * the form's default name, submit URL and cancel URL and forwards to "browse". With action=dosave
 * it builds a new object from the form: title and description are capped in length, and keywords,
 * folder, layout XML from the session and category ids are set. It then commits the object and
 * redirects to edit it. A failed commit shows the browse page again with an error message.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import com.torvevia.sdk.plugin.desktop.myinfoview.IMyInfoView;
import com.torvevia.sdk.plugin.desktop.myinfoview.IMyInfoViewBase;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SaveForm;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.ICategoryContent;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MyInfoViewSaveAsAction extends IdentityAwareAction {

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping,
                                                     ActionForm form,
                                                     HttpServletRequest request,
                                                     HttpServletResponse response)
        throws IOException, ServletException, SDKException {

        /** {ACTION FORM EXPLANATION}
         *
         * action : the current action we are performing.
         *      dosave   = try and save the new Info Object
         * project : the current project (user session) we are performing the
         * actions against.
         * name        : Object name
         * description : Object description
         */

        // first we're going to get the current session information that we
        // need

        SaveForm saveForm = (SaveForm) form;
        // The project id picks which stored layout in the session this request works on.
        int projectId = MyInfoViewUtility.retrieveIdFromProjectParam(request);
        boolean bCanSaveAs;

        try {
            // The save-as permission stored for the "main" layout of this project decides below
            // whether a dosave request is honoured.
            bCanSaveAs = MyInfoViewUtility.getStoredCanSaveAs(projectId,
                                                  "main",
                                                  request.getSession());
        } catch (MyInfoViewException.SessionExpired e) {
            MyInfoViewUtility.handleSessionExpiry(e, request, response);
            // The expiry handler has already answered, so no forward is returned.
            return null;
        }

        CrystalIdentity ident =
            (CrystalIdentity) request.getSession().getAttribute("CE_Session");

        // Users without dashboard manager rights are sent to the no-access page before any form
        // setup or save.
        if (!ident.isDashboardManagerEnabled()) {
            WebUtils.gotoNoAccessPage(request, response);
            return null;
        }

        // A dosave request without save-as permission is treated like a first visit, so the dialog
        // is shown again instead of saving.
        if (!"dosave".equals(request.getParameter("action")) || !bCanSaveAs) {
            // not saving: set up the save dialog if it has not been set up yet
            if (null == saveForm.getSubmitUrl()) {

                // Need to get the name text for the new Info Object from
                // resource strings.
                ResourceBundle resource =
                    ResourceBundle
                        .getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview.MyInfoViewResources",
                                   com.dranetor.ePortfolio.framework.common.UserSettings
                                       .getLocale(request));
                // Default name for the copy, read from the resource bundle in the user's locale.
                saveForm.setName(resource.getString("saveas.newMyInfoView.title"));

                // Example: context "/app", mapping path "/saveAs", project 7 gives
                // "/app/saveAs.do?action=dosave&project=7", so submitting the form comes back here
                // in save mode.
                saveForm.setSubmitUrl(WebUtils.getContextPath(request) +
                                      mapping.getPath() + ".do" +
                                      "?action=dosave" + "&project=" +
                                      projectId);

                // Cancel returns to the modify page for the same project.
                saveForm.setCancelUrl(WebUtils.getContextPath(request) +
                                      mapping.findForward("modifyMyInfoView")
                                              .getPath() + "?" +
                                              "project=" + projectId);
            }

        } else {

            IInfoStore iStore = ident.getInfoStore();
            IInfoObjects newObjs = iStore.newInfoObjectCollection();
            IPluginInfo pluginInfo =
                iStore.getPluginMgr().getPluginInfo("CrystalEnterprise.MyInfoView");
            // The new object is created inside a collection so that the single commit below stores
            // it.
            IMyInfoView newObj = (IMyInfoView) newObjs.add(pluginInfo);

            // field length limits
            final int MAX_CHARS_INFOOBJECT_NAME = 255;
            // Example: a 300 character title keeps its first 255 characters; a description is cut
            // to 1024 characters the same way.
            final int MAX_CHARS_INFOOBJECT_DESCRIPTION = 1024;

            String title = saveForm.getName();
            String description = saveForm.getDescription();

            if (title.length() > MAX_CHARS_INFOOBJECT_NAME) {
                title = title.substring(0, MAX_CHARS_INFOOBJECT_NAME);
            }

            if (description.length() > MAX_CHARS_INFOOBJECT_DESCRIPTION) {
                description =
                    description.substring(0, MAX_CHARS_INFOOBJECT_DESCRIPTION);
            }

            newObj.setTitle(title);
            newObj.setDescription(description);
            newObj.setKeyword(saveForm.getKeywords());
            // The new object goes into the folder chosen in the form.
            newObj.setParentID(saveForm.getFolderId());
            ((IMyInfoViewBase) newObj).setLayoutXml(MyInfoViewUtility.getStoredXml(request.getSession(), projectId));

            // set corporate categories
            ICategoryContent cc = (ICategoryContent) newObj;
            Set assignedCorpCatIds = cc.getCorporateCategories();
            // The category sets are cleared first, so only the ids from the form remain.
            assignedCorpCatIds.clear();
            String strNewIds = saveForm.getCategories();
            StringTokenizer st = new StringTokenizer(strNewIds, ",");
            while (st.hasMoreTokens()) {
                // Example: "3,5" gives ids 3 and 5. An empty string yields no tokens, and a
                // non-numeric token throws NumberFormatException.
                Integer cid = Integer.valueOf(st.nextToken());
                assignedCorpCatIds.add(cid);
            }

            // set personal categories
            Set assignedPersCatIds = cc.getPersonalCategories();
            assignedPersCatIds.clear();
            strNewIds = saveForm.getPersonalCategories();
            st = new StringTokenizer(strNewIds, ",");
            while (st.hasMoreTokens()) {
                Integer cid = Integer.valueOf(st.nextToken());
                // Personal categories are parsed the same way from their own comma-separated
                // field.
                assignedPersCatIds.add(cid);
            }

            // On failure the localized error goes into the "saveError" request attribute, and the
            // browse page is included so the URL stays the same. On success the browser is
            // redirected to the modify page with objId set to the new object's id.
            try {
                iStore.commit(newObjs);
            } catch (SDKException e) {
                // if have an error in trying to commit a MyInfoView info
                // object, then bring up the thing again.
                // set a request parameter to say we have an error
                request.setAttribute("saveError", e.getMessage(getLocale(request)));
                // include the browse page so the URL stays the same
                request.getRequestDispatcher(mapping.findForward("browse").getPath())
                    .include(request, response);

                // we're done here
                return null;
            }

            // Redirect to the newly saved object.
            return new ActionForward(mapping.findForward("modifyMyInfoView")
                                         .getPath()
                                         + "?"
                                         + "objId"
                                         + "="
                                         + newObj.getID(),
                                     true);
        }

        // Reached only when not saving; the dialog is shown with the form prepared above.
        return mapping.findForward("browse");

    } // autoWrapExceptionPerform()
    
} // class MyInfoViewSaveAsAction
