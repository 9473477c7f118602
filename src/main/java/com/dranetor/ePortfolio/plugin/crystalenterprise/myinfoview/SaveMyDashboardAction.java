/*
 * Saves the dashboard layout held in the session as a MyInfoView object in the info store, then
 * redirects back to the modify page. A save happens only when the session's stored save flag for
 * the project is set and the project is the user's own dashboard. In that case the stored default
 * dashboard id is read from the preferences. A matching object is updated and keeps its title;
 * otherwise a new object is created in the favourites folder under a unique localized title. After
 * the commit, the object's id becomes the default dashboard preference and is passed on the
 * redirect as objId; when nothing is saved, the redirect carries the original project id instead.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import com.torvevia.sdk.plugin.desktop.myinfoview.IMyInfoView;
import com.torvevia.sdk.plugin.desktop.myinfoview.IMyInfoViewBase;
import com.dranetor.client.logic.AdministrationLogic;
import com.dranetor.client.logic.IAdministrationLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.pluginmgr.IPluginInfo;

import java.io.IOException;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SaveMyDashboardAction extends IdentityAwareAction
{
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException, SDKException
    {
        int projectId = MyInfoViewUtility.retrieveIdFromProjectParam(request);

        boolean bCanSave;

        try
        {
            // An expired session is handled by handleSessionExpiry, which writes the response
            // itself, so null is returned and no forward follows.
            bCanSave = MyInfoViewUtility.getStoredCanSave(projectId, "main", request.getSession());

        }
        catch (MyInfoViewException.SessionExpired e)
        {
            MyInfoViewUtility.handleSessionExpiry(e, request, response);
            return (null);
        }

        // Both conditions must hold; otherwise nothing is written and control falls through to the
        // redirect that carries the project parameter.
        if (bCanSave && MyInfoViewUtility.isMyDashboard(projectId))
        {

            // we need to connect to the appropriate repository.
            CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
            IInfoStore iStore = ident.getInfoStore();

            // update or create??
            int myInfoViewId = getMyInfoViewId(request, response);
            int parentId = ident.getFavFolderId();

            IInfoObjects objs;
            // A value of -1 means there is no usable stored dashboard id, so an empty collection
            // is used and the branch below creates a new object.
            if (myInfoViewId != -1)
            {
                StringBuffer query = new StringBuffer("select * from CI_INFOOBJECTS where SI_ID=");

                query.append(myInfoViewId);

                // If the stored id no longer matches any object, the query returns an empty
                // collection and the code creates a new object, just as in the -1 case.
                objs = iStore.query(query.toString());
            }
            else
            {
                objs = iStore.newInfoObjectCollection();
            }

            IMyInfoView myInfoViewObj;

            String uniqueTitle;
            // The collection is cast to List to test for emptiness and fetch the first element, so
            // it must implement List.
            if (!((List) objs).isEmpty())
            {
                myInfoViewObj = (IMyInfoView) ((List) objs).get(0);

                // we'll keep the same title.
                uniqueTitle = ((IInfoObject) myInfoViewObj).getTitle();
            }
            else
            {
                IPluginInfo pluginInfo = iStore.getPluginMgr().getPluginInfo("CrystalEnterprise.MyInfoView");

                // Adding through the plugin info creates the new object inside objs, so the single
                // commit of objs below persists it.
                myInfoViewObj = (IMyInfoView) objs.add(pluginInfo);

                // we have to generate a unique title
                ResourceBundle bundle = ResourceBundle.getBundle("com.dranetor.ePortfolio.ApplicationResources",
                        UserSettings.getLocale(request, ident));

                String title = bundle.getString("mydashboard.default.title");

                IAdministrationLogic admin = AdministrationLogic.getInstance();

                // Only one title is passed in, so index 0 holds its unique form within the parent
                // folder.
                String uniqueNames[] = admin.createUniqueNames(iStore, new String[] { title }, parentId, null);

                uniqueTitle = uniqueNames[0];
            }

            ((IInfoObject) myInfoViewObj).setTitle(uniqueTitle);
            ((IInfoObject) myInfoViewObj).setParentID(parentId);

            ((IMyInfoViewBase) myInfoViewObj).setLayoutXml(MyInfoViewUtility.getStoredXml(request.getSession(), projectId));

            // we need to commit this..
            iStore.commit(objs);

            // after the commit the ID will have been set
            int objId = ((IInfoObject) myInfoViewObj).getID();

            // this is the user's default dashboard.
            saveDefaultMyDashboardId(String.valueOf(objId), request, response);

            // The true flag makes this a redirect, for example to the modify path with objId=1234
            // for a saved object whose id is 1234.
            return (new ActionForward(mapping.findForward("modifyMyInfoView").getPath() + "?"
                    + "objId" + "=" + objId, true));
        }

        // nothing was saved, so go back to the project being edited.
        return (new ActionForward(mapping.findForward("modifyMyInfoView").getPath() + "?project="
                + projectId, true));
    }

    /**
     * When the session has no schema bean, preferences are loaded from the cookie first, so the
     * commit keeps the other stored values; the mdb preference is then set to 0.
     */
    private void saveDefaultMyDashboardId(String objId, HttpServletRequest request, HttpServletResponse response)
            throws SDKException
    {
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");

        if (schema == null)
        {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }

        schema.setPref("mdb", "0");
        schema.setPref("dmdbid", objId);

        schema.commitPrefs(request, response);
    }

    /**
     * Loads preferences through setPrefsFromAPS and returns the dmdbid value. A missing preference
     * defaults to -1, and an unparseable value such as "abc" also gives -1.
     */
    private int getMyInfoViewId(HttpServletRequest request, HttpServletResponse response) throws SDKException
    {
        SchemaBean schema = new SchemaBean();

        schema.setPrefsFromAPS(request, response);

        String objIdStr = schema.getPref("dmdbid", "-1");

        int objId = -1;

        try
        {
            objId = Integer.parseInt(objIdStr);
        }
        catch (Exception e)
        {
            // unusable stored id, treat it as no dashboard
            objId = -1;
        }

        return (objId);
    }
}
