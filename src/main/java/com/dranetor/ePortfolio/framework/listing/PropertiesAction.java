package com.dranetor.ePortfolio.framework.listing;

import com.torvevia.sdk.plugin.desktop.webintelligence.IWebIntelligence;
import com.dranetor.celib.properties.Property;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.AFHelper;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.ICategoryContent;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.plugin.desktop.hyperlink.IHyperlink;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action behind the properties page. A request without "act" loads the object's properties
 * into the form, "set" saves the posted values, and "cancel" returns the browser to the last
 * workspace without touching the object.
 */
public class PropertiesAction extends IdentityAwareAction {
    protected ActionForward autoWrapExceptionPerform(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException, SDKException {

        // get the user schema from the session
        SchemaBean schema = (SchemaBean) request.getSession().getAttribute("schema");
        if (schema == null) {
            // not in the session: load the preferences from the cookie
            schema = new SchemaBean();
            schema.setPrefsFromCookie(request);
        }

        // get the session object representing the current user
        CrystalIdentity ident = (CrystalIdentity) request.getSession().getAttribute("CE_Session");

        PropertiesForm propertiesForm = (PropertiesForm) form;

        // obj id
        int objId = propertiesForm.getObjId();

        // shortcut id (note that this value can either be the same as objId or a shortcut)
        int shortcutId = propertiesForm.getShortcutId();
        // -1 is the form's default for "no shortcut". When a different shortcut id is posted, both
        // loading and saving work on the shortcut object rather than its target.
        if (shortcutId != -1 && shortcutId != objId)
            objId = shortcutId; // user has chosen properties on a shortcut -- use its id from now on.

        // now get action param
        String act = request.getParameter("act");
        // Any other "act" value falls through and reloads the properties, the same as a missing
        // one.
        if (act != null) // acting upon properties (ok or cancel)
        {
            String parentId = request.getParameter("parentId");
            if (act.equals("set")) {
                try {
                    handleSetProperties(objId, request, propertiesForm, ident);
                } catch (SDKException e) {
                    // A failed save redisplays the page from the posted form. reset() nulled the
                    // Date fields, so they are rebuilt from the string copies kept on the form
                    // before the view renders.
                    request.setAttribute("propertiesError", e.getMessage(getLocale(request)));
                    deserializeDates(propertiesForm);
                    return mapping.findForward("default");
                }

                // if the user changed the name of this object that is in the tree,
                // the browser has to reload the tree to update the name.
                resetTreeCtrl(request);

                String script = "refreshSelectedNavNode(); " + "showListing();";

                WebUtils.redirectToClientScript(script, request, response);
                // The response already carries the client script, so returning null tells Struts
                // no forward is needed.
                return null;
            } else if (act.equals("cancel")) {
                // neither set nor get--> cancel
                resetTreeCtrl(request);

                // return to the last active workspace
                String script = "showLastWorkspace();";
                WebUtils.redirectToClientScript(script, request, response);
                return null;
            }
        }

        // otherwise get the properties
        handleGetProperties(objId, request, propertiesForm, ident);
        return mapping.findForward("default");
    }

    private void handleGetProperties(
        int objId,
        HttpServletRequest request,
        PropertiesForm propertiesForm,
        CrystalIdentity ident)
        throws SDKException {
        ITraversalLogic traversal = TraversalLogic.getInstance();

        // SI_PROGID, SI_CREATION_TIME and SI_UPDATE_TS must stay in this list, because progID, the
        // creation time and the update time are read below without null checks.
        String properties =
            "SI_NAME, "
                + "SI_DESCRIPTION, SI_KEYWORD, SI_PROGID, "
                + "SI_CONTENT_LOCALE, "
                + "SI_CREATION_TIME, SI_UPDATE_TS, SI_LAST_RUN_TIME, SI_CORPORATE_CATEGORIES, SI_PERSONAL_CATEGORIES, SI_HYPERLINK_STRING, "
                + "SI_LOC_NAMES, SI_LOC_DESCRIPTIONS, SI_LOC_ORIGINAL_LOCALE";

        // get the object
        IInfoObject obj = traversal.getInfoObject(ident.getInfoStore(), objId, properties);

        // if we are dealing with a FavoritesFolder or Inbox, we must disable the titleEdit panel.
        // (Favorites does not allow the title to be modified, and for the Inbox the
        // title has been localized).
        String progID = obj.getProgID();
        if ("CrystalEnterprise.Category".equals(progID) || "CrystalEnterprise.PersonalCategory".equals(progID)) {
            propertiesForm.setNameType("category");
        } else if ("CrystalEnterprise.Folder".equals(progID)) {
            propertiesForm.setNameType("folder");
        } else {
            propertiesForm.setNameType("other");
        }

        if (progID.equals("CrystalEnterprise.Hyperlink")) {
            // display the hyperlink URL on the properties page
            propertiesForm.setDisplayHyperLink(true);
            // now get the actual HTML string value
            String url = ((IHyperlink) obj).getHyperlink();
            propertiesForm.setHyperLinkURL(url);
        } else {
            propertiesForm.setDisplayHyperLink(false);
        }

        if (progID.equals("CrystalEnterprise.AFDashboardPage") || progID.equals("CrystalEnterprise.Analytic"))
            // we need to unescape the text of the dashboard and analytic object titles
            propertiesForm.setTitle(AFHelper.unescXML(WebUtils.getObjectTitle(ident, obj, getLocale(request))));
        else
            propertiesForm.setTitle(WebUtils.getObjectTitle(ident, obj, getLocale(request)));

        // we keep track of the original title, so that changes in other input
        // fields do not spuriously trigger a title change.
        propertiesForm.setOriginalTitle(propertiesForm.getTitle());

        propertiesForm.setDescription(LanguageUtils.getLocalizedDescription(obj, getLocale(request)));
        propertiesForm.setKeywords(obj.getKeyword());

        // set content locale
        Property localeProp = (Property) obj.properties().getProperty(CePropertyID.SI_CONTENT_LOCALE);
        if (localeProp != null) {
            // property found--get value
            String locId = (String) localeProp.getValue();
            // The raw locale id is shown unless it appears in contentLocales. In that case the
            // display name at the same index replaces it, so both arrays must list locales in the
            // same order.
            propertiesForm.setLocale(locId);

            // get the list of possible content locales
            IWebIntelligence webiObj = (IWebIntelligence) ident.getWebiAppObj();
            String[] contentLocales = webiObj.getContentLocales();
            String[] displayLocales = webiObj.getContentLocaleNames(UserSettings.getLocale(request, ident));

            for (int i = 0; i < contentLocales.length; i++) {
                if (locId.equals(contentLocales[i])) {
                    // found the match in the list; display the localized representation
                    propertiesForm.setLocale(displayLocales[i]);

                    break;
                }
            }
        }

        IProperty creationDateProp = obj.properties().getProperty(CePropertyID.SI_CREATION_TIME);
        propertiesForm.setCreationDate((Date) creationDateProp.getValue());

        propertiesForm.setType(progID);

        // determine string representation of last run date as should be displayed on  form
        if ("CrystalEnterprise.FavoritesFolder".equals(progID) || "CrystalEnterprise.Inbox".equals(progID)) {
            // don't allow user to edit title for Favorites or Inbox
            propertiesForm.setDisableTitleEdit(true);
            // no lastRun date for Favorites or Inbox
            propertiesForm.setShowRunDate(false);
        } else if (
            "CrystalEnterprise.Folder".equals(progID)
                || "CrystalEnterprise.Category".equals(progID)
                || "CrystalEnterprise.PersonalCategory".equals(progID)) {
            // no lastRun date for folder or category objects
            propertiesForm.setShowRunDate(false);
        } else {
            // for each object, get the date when it was last run
            Date runDate = null;
            // Objects that never ran have no SI_LAST_RUN_TIME, and the null run date later
            // serializes to "".
            IProperty runDateProp = obj.properties().getProperty(CePropertyID.SI_LAST_RUN_TIME);
            if (runDateProp != null) {
                runDate = (Date) runDateProp.getValue();
            }
            propertiesForm.setRunDate(runDate);
        }

        IProperty modificationDateProp = obj.properties().getProperty(CePropertyID.SI_UPDATE_TS);
        // All three dates must be set before serializeDates below copies them into their string
        // fields.
        propertiesForm.setModificationDate((Date) modificationDateProp.getValue());

        // dates are also stored as strings for form persistence
        serializeDates(propertiesForm);

        if (!(obj instanceof ICategoryContent)) {
            // object not in category
            propertiesForm.setCorporateCategories(null);
            propertiesForm.setPersonalCategories(null);
            propertiesForm.setShowCategoryTree(false);
        } else {
            //for values related to categories
            propertiesForm.setShowCategoryTree(true);
            // Category strings are built only while the form holds none, so ids already posted
            // back by the page are redisplayed instead of reloaded. The tree control is reset on
            // that first load so the session does not replay an old tree.
            if (propertiesForm.getCorporateCategories() == null) {
                resetTreeCtrl(request);

                // get the category ids from the "Categories" property.
                Set assignedCorpCatIds = ((ICategoryContent) obj).getCorporateCategories();
                Integer id;
                // Ids are joined with a leading comma that is then dropped. For example, {12, 345}
                // gives ",12,345" and then "12,345", and an empty set gives "". Six characters per
                // id is only an initial capacity.
                StringBuffer sb = new StringBuffer(assignedCorpCatIds.size() * 6);
                Iterator iter = assignedCorpCatIds.iterator();
                while (iter.hasNext()) {
                    id = (Integer) iter.next();
                    sb.append(',');
                    sb.append(id);
                }
                // get rid of the extra ',' at the beginning
                if (sb.length() > 0)
                    sb.deleteCharAt(0);

                propertiesForm.setCorporateCategories(sb.toString());
            }

            //for values related to Personal categories
            if (propertiesForm.getPersonalCategories() == null) {
                Set assignedPersCatIds = ((ICategoryContent) obj).getPersonalCategories();
                Integer id;
                StringBuffer sb = new StringBuffer(assignedPersCatIds.size() * 6);
                Iterator iter = assignedPersCatIds.iterator();
                while (iter.hasNext()) {
                    id = (Integer) iter.next();
                    sb.append(',');
                    sb.append(id);
                }
                // get rid of the extra ',' at the beginning
                if (sb.length() > 0)
                    sb.deleteCharAt(0);

                propertiesForm.setPersonalCategories(sb.toString());
            }
        }

        // right 6: edit
        boolean noEditRight = !obj.getSecurityInfo().checkRight(6);
        propertiesForm.setNoEditRight(noEditRight);
    }

    /**
     * Re-reads the object by id and writes the title, description, keywords and, where allowed,
     * the categories back in one commit. Without the edit right it returns silently, and the
     * caller still redirects as it does after a save.
     */
    private void handleSetProperties(
        int objId,
        HttpServletRequest request,
        PropertiesForm propertiesForm,
        CrystalIdentity ident)
        throws SDKException {
        ITraversalLogic traversal = TraversalLogic.getInstance();


        String properties =
            "SI_NAME, " 
                + "SI_DESCRIPTION, SI_KEYWORD, "
                + "SI_CORPORATE_CATEGORIES, SI_PERSONAL_CATEGORIES, SI_PROGID, "
                + "SI_LOC_NAMES, SI_LOC_DESCRIPTIONS, SI_LOC_ORIGINAL_LOCALE";

        /* ------------------- [get corresponding cms object] ---------------------- */
        Query qry = new Query(properties, "CI_INFOOBJECTS", "SI_ID=" + objId, null);

        IInfoObjects objs = traversal.getInfoObjects(ident.getInfoStore(), qry);
        // objId must match an existing object, or get(0) throws IndexOutOfBoundsException.
        IInfoObject obj = (IInfoObject) ((List) objs).get(0);

        // right 6: edit
        boolean noEditRight = !obj.getSecurityInfo().checkRight(6);
        if (noEditRight)
            // user has no right to edit this object;
            // return without changing it.
            return;

        /* ------------------- [get data] ---------------------- */
        String title = propertiesForm.getTitle();

        // Escaping happens before the length checks, so the 255-character limit applies to the
        // escaped text, which can be longer than what the user typed.
        if (obj.getProgID().equals("CrystalEnterprise.AFDashboardPage") || obj.getProgID().equals("CrystalEnterprise.Analytic"))
            title = AFHelper.escXML(title);

        String description = propertiesForm.getDescription();

        // validate the strings to ensure that max limits in the database
        // are not exceeded

        if (title.length() > 255) {
            // title limit exceeded -- truncate the title
            if (obj.getProgID().equals("CrystalEnterprise.AFDashboardPage") || obj.getProgID().equals("CrystalEnterprise.Analytic")) {
                // shorten the unescaped text so that no escaped entity is cut in half
                String rawTitle = propertiesForm.getTitle();
                do {
                    rawTitle = rawTitle.substring(0, rawTitle.length() - 1);
                    title = AFHelper.escXML(rawTitle);
                } while (title.length() > 255);
            } else {
                title = title.substring(0, 255);
            }
        }

        // Both limits keep the leading characters. A 300-character title keeps 255, and an
        // 1100-character description keeps 1024.
        if (description.length() > 1024)
            // description too long -- truncate it.
            description = description.substring(0, 1024);

        /* ---- [set title, description, keyword and editable categories] ---- */
        //don't try to set the title of the Favorites Folder or the Inbox, since their titles are localized.
        String favoritesProgID = "CrystalEnterprise.FavoritesFolder";
        String inboxProgID = "CrystalEnterprise.Inbox";

        // Favorites and Inbox titles are localized, so the posted title is ignored for them. Their
        // description and keywords are still written.
        if (!obj.getProgID().equals(favoritesProgID) && !obj.getProgID().equals(inboxProgID)
            && !propertiesForm.getTitle().equals(propertiesForm.getOriginalTitle())) {
            LanguageUtils.setLocalizedTitle(obj, title, ident.getInfoStore(), getLocale(request));
        }
        LanguageUtils.setLocalizedDescription(obj, description, ident.getInfoStore(), getLocale(request));
        obj.setKeyword(propertiesForm.getKeywords());

        // Categories change only when the user may assign them and the object holds categories.
        // Otherwise the stored sets stay as they are.
        if (ident.getRights().isAssignCategoriesAllowed() && obj instanceof ICategoryContent) {

            /* ----------------[ for Corporate Categories ]-------------------- */
            // first we need to empty the linked categories property
            Set assignedCorpCatIds = ((ICategoryContent) obj).getCorporateCategories();
            // Clearing first makes the posted list replace the stored set: ids left out are
            // removed, an empty string removes all of them, and duplicates collapse in the Set.
            assignedCorpCatIds.clear();
            // get a comma-delimited list of strings for the IDs of the assigned
            // categories.
            String newCorpCatIds = propertiesForm.getCorporateCategories();
            // put all the selected categories into the object being saved back to the CMS.
            StringTokenizer st = new StringTokenizer(newCorpCatIds, ",");
            while (st.hasMoreTokens()) {
                // Each token must parse as an int; for example, "12,345" adds 12 and 345. Any
                // other token makes Integer.valueOf throw NumberFormatException.
                Integer cid = Integer.valueOf(st.nextToken());
                assignedCorpCatIds.add(cid);
            }

            /* ----------------[ for Personal Categories ]-------------------- */
            // first we need to empty the linked categories property
            Set assignedPersCatIds = ((ICategoryContent) obj).getPersonalCategories();
            assignedPersCatIds.clear();
            // get a comma-delimited list of strings for the IDs of the assigned
            // Personal categories.
            String newPersCatIds = propertiesForm.getPersonalCategories();
            // put all the selected categories into the object being saved back to the CMS.
            StringTokenizer st2 = new StringTokenizer(newPersCatIds, ",");
            while (st2.hasMoreTokens()) {
                Integer cid = Integer.valueOf(st2.nextToken());
                assignedPersCatIds.add(cid);
            }
        }

        // save the changed properties
        ident.getInfoStore().commit(objs);
    }

    /**
     * Both session attributes are cleared together so the next page builds the category tree anew.
     */
    void resetTreeCtrl(HttpServletRequest request) {
        request.getSession().setAttribute("propertiesTreeSrc", null);
        // also clear the tree state, so that the tree does not restore
        // a state created in the past.
        request.getSession().setAttribute("propertiesTreeState", null);
    }

    /**
     * Each date is stored as epoch milliseconds; for example, new Date(1000) becomes "1000", and a
     * null date becomes "".
     */
    private void serializeDates(PropertiesForm propertiesForm) {
        propertiesForm.setCreationDateStr(getSerializedDate(propertiesForm.getCreationDate()));
        propertiesForm.setRunDateStr(getSerializedDate(propertiesForm.getRunDate()));
        propertiesForm.setModificationDateStr(getSerializedDate(propertiesForm.getModificationDate()));
    }

    private String getSerializedDate(Date date) {
        return date == null ? "" : String.valueOf(date.getTime());
    }

    private void deserializeDates(PropertiesForm propertiesForm) {
        propertiesForm.setCreationDate(getDeserializedDate(propertiesForm.getCreationDateStr()));
        propertiesForm.setRunDate(getDeserializedDate(propertiesForm.getRunDateStr()));
        propertiesForm.setModificationDate(getDeserializedDate(propertiesForm.getModificationDateStr()));
    }

    /**
     * value must not be null. "" yields a null Date, and anything else must parse as a long, or
     * NumberFormatException is thrown.
     */
    private Date getDeserializedDate(String value) {
        Date date = null;
        if (!value.equals(""))
            date = new Date(Long.parseLong(value));
        return date;
    }

}
