/*
 * Decides which Web Intelligence editing surface to open for a document named by a storage token
 * (strEntry) or an object id (objId). The identity stored in the session must have interactive
 * reporting enabled system-wide and at least one of three report-panel rights. The panel
 * preference is then corrected to a permitted one. For panel "J", gotoApplet fills an AppletItem
 * and servlet settings into request attributes, and the "popapplet" page is included. For any
 * other panel, a query-wizard or viewer URL is built and then redirected to, shown in the
 * workspace, or forwarded to webiview.jsp.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.webi;

import com.torvevia.rebean.wi.DocumentInstance;
import com.torvevia.rebean.wi.ReportEngine;
import com.torvevia.rebean.wi.ReportEngines;
import com.torvevia.sdk.plugin.desktop.webi.IWebi;
import com.dranetor.client.logic.ITraversalLogic;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.IdentityAwareAction;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.properties.IProperty;
import com.dranetor.webapp.util.html.Encoder;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

// referenced classes of package com.dranetor.ePortfolio.plugin.crystalenterprise.webi:
//            WebiUtility, AppletItem

public class WebiModifyAction extends IdentityAwareAction
{

    public WebiModifyAction()
    {
    }

    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp)
        throws IOException, ServletException, SDKException
    {
        CrystalIdentity ident = (CrystalIdentity)req.getSession().getAttribute("CE_Session");
        // The system property value is cast straight to Boolean; a missing property or a
        // non-Boolean value would throw here.
        Boolean canCreate = (Boolean)ident.getSession().getSystemInfoProperties().getProperty("SI_ENABLE_INTERACTIVE_REPORTING").getValue();
// Breaking out of this block skips the no-access page only when interactive reporting is on and at
// least one panel right is held; every other case sends the no-access page and returns null, so
// Struts gets no forward.
label0:
        {
            if(canCreate.booleanValue())
            {
                if(ident.getRights().isWebiHtmlReportPanelAllowed() || ident.getRights().isWebiJavaReportPanelAllowed() || ident.getRights().isWebiQueryHTMLPanelAllowed())
                    break label0;
            }
            WebUtils.gotoNoAccessPage(req, resp);
            return null;
        }
        String strEntry = req.getParameter("strEntry");
        String objIdStr = req.getParameter("objId");
        // At least one identifier must be present; empty strings still pass this check.
        if(null == objIdStr && null == strEntry)
            throw new com.dranetor.sdk.exception.SDKException.InvalidArg();
        SchemaBean schema = (SchemaBean)req.getSession().getAttribute("schema");
        // A schema built from cookies is used only for this request and is not put back into the
        // session.
        if(schema == null)
        {
            schema = new SchemaBean();
            schema.setPrefsFromCookie(req);
        }
        Locale loc = UserSettings.getLocale(req);
        String lang = loc.getLanguage();
        // Chinese needs the country to tell variants apart: locale zh_TW gives "zh_TW", while
        // fr_FR gives just "fr".
        if(lang.equals("zh"))
            lang = (new StringBuffer()).append(lang).append("_").append(loc.getCountry()).toString();
        String reportPanel = schema.getOtherPref("DOCUMENT_WICreateTechno", "J");
        // A stored code counts as invalid only when it names a panel the user lacks: "H" pairs
        // with the HTML report right, "J" with the Java right and "I" with the query HTML right.
        // Any other code is left unchanged.
        boolean invalidPreferenceValue = !ident.getRights().isWebiHtmlReportPanelAllowed() && reportPanel.equals("H") || !ident.getRights().isWebiJavaReportPanelAllowed() && reportPanel.equals("J") || !ident.getRights().isWebiQueryHTMLPanelAllowed() && reportPanel.equals("I");
        if(invalidPreferenceValue)
        {
            // Fallback order is "I", then "J", then "H". The rights check above guarantees one of
            // them applies; for example, stored "J" with only the HTML right becomes "H".
            if(ident.getRights().isWebiQueryHTMLPanelAllowed())
                reportPanel = "I";
            else
            if(ident.getRights().isWebiJavaReportPanelAllowed())
                reportPanel = "J";
            else
            if(ident.getRights().isWebiHtmlReportPanelAllowed())
                reportPanel = "H";
        }
        String sSearchQuery = req.getParameter("bSearchQuery");
        boolean bSearchQuery = false;
        // Any non-empty value, even "false", sets the flag.
        if(sSearchQuery != null && sSearchQuery.length() > 0)
            bSearchQuery = true;
        // The applet page is included rather than forwarded, and null is returned so Struts adds
        // no forward of its own.
        if("J".equals(reportPanel))
        {
            gotoApplet(req, ident, strEntry, objIdStr, bSearchQuery);
            req.setAttribute("lang", loc.toString());
            req.getRequestDispatcher(mapping.findForward("popapplet").getPath()).include(req, resp);
            return null;
        }
        String url = WebUtils.getContextPath(req);
        if("H".equals(reportPanel))
        {
            String viewMode = schema.getOtherPref("DOCUMENT_WIViewTechno", "H");
            // The stored view mode is kept unless it is "I" and interactive viewing is not
            // allowed.
            if(!ident.getRights().isWebiInteractiveViewingAllowed() && viewMode.equals("I"))
                viewMode = "H";
            url = (new StringBuffer()).append(url).append("/querywizard/index.jsp?").toString();
            // doctoken comes first without a leading "&"; docid and the later parameters each
            // start with "&".
            if(strEntry != null && !strEntry.equals(""))
                url = (new StringBuffer()).append(url).append("doctoken=").append(Encoder.encodeURL(strEntry)).toString();
            if(objIdStr != null && !objIdStr.equals(""))
                url = (new StringBuffer()).append(url).append("&docid=").append(Encoder.encodeURL(objIdStr)).toString();
            String sLaunchQP = req.getParameter("bLaunchQP");
            url = (new StringBuffer()).append(url).append("&mode=E&bLaunchQP=").append(sLaunchQP == null ? null : Encoder.encodeURL(sLaunchQP)).append("&isNew=true").toString();
            url = (new StringBuffer()).append(url).append("&lang=").append(lang).append("&viewType=").append(viewMode).toString();
        } else
        {
            // This branch handles "I" and any other code that survived the rights check.
            String viewMode = "I";
            if(!ident.getRights().isWebiInteractiveViewingAllowed())
                viewMode = "H";
            url = (new StringBuffer()).append(url).append("/viewers/cdz_adv/viewDocument.jsp?").toString();
            // A token takes precedence over the id, and bLaunchQP is passed on only together with
            // a token.
            if(strEntry != null && !strEntry.equals(""))
            {
                url = (new StringBuffer()).append(url).append("sEntry=").append(Encoder.encodeURL(strEntry)).toString();
                String sLaunchQP = req.getParameter("bLaunchQP");
                if(sLaunchQP != null && sLaunchQP.length() > 0)
                    url = (new StringBuffer()).append(url).append("&bLaunchQP=").append(Encoder.encodeURL(sLaunchQP)).append("&isNew=true").toString();
            } else
            {
                url = (new StringBuffer()).append(url).append("id=").append(objIdStr == null ? null : Encoder.encodeURL(objIdStr)).toString();
            }
            url = (new StringBuffer()).append(url).append("&kind=Webi&ViewType=").append(viewMode).append("&entSession=").append("CE_ENTERPRISESESSION").append("&lang=").append(lang).toString();
        }
        String prefViewMode = schema.getPref(PreferenceConstants.VIEW_MODE, PreferenceConstants.VIEW_MODE_DEFAULT);
        // Preference "2" opens outside the webiview.jsp frame unless the browser is Mozilla.
        if(prefViewMode.equals("2") && !WebUtils.isMozilla(req))
        {
            // A token is redirected to directly; an id instead needs a repository lookup so the
            // workspace header can show the document title.
            if(strEntry != null && !strEntry.equals(""))
            {
                resp.sendRedirect(url);
            } else
            {
                ITraversalLogic traverse = TraversalLogic.getInstance();
                // Here objIdStr must parse as an integer. SI_ID and SI_NAME are queried, which is
                // enough for the title.
                IInfoObject iObj = traverse.getInfoObject(ident.getInfoStore(), Integer.parseInt(objIdStr), "SI_ID, SI_NAME");
                String workspaceHeaderTitle = iObj.getTitle();
                WebUtils.showInWorkspaceWithHeaderTitle(workspaceHeaderTitle, url, req, resp);
            }
        } else
        {
            // webiview.jsp receives the built URL through the "viewUrl" request attribute.
            req.setAttribute("viewUrl", url);
            req.getRequestDispatcher("/InfoView/plugin/crystalenterprise/webi/webiview.jsp").forward(req, resp);
        }
        return null;
    }

    /**
     * bNewDoc receives the search-query flag from the caller. objID is replaced by the repository
     * id when a token is given.
     */
    protected void gotoApplet(HttpServletRequest req, CrystalIdentity ident, String strEntry, String objID, boolean bNewDoc)
        throws SDKException
    {
        AppletItem item = new AppletItem();
        ReportEngines reportEngines = WebiUtility.getReportEngines(req, ident.getSession());
        String instanceID = null;
        // A token reopens an existing document instance. Without one, a new server instance is
        // created from objID, which must then parse as an integer.
        if(null != strEntry && !"".equals(strEntry))
        {
            DocumentInstance docInst = reportEngines.getDocumentFromStorageToken(strEntry);
            objID = docInst.getProperties().getProperty("docrepoid");
            instanceID = docInst.getServerInstance();
        } else
        {
            ReportEngine engine = WebiUtility.getWIReportEngine(req, reportEngines);
            instanceID = engine.createServerInstance(Integer.parseInt(objID));
        }
        // The instance id is comma-separated: its first part becomes the WI session, and the whole
        // string becomes the CDZ session.
        List idParts = WebiUtility.split(instanceID, ",");
        item.setWISession((String)idParts.get(0));
        item.setCDZSession(instanceID);
        item.setNewDocument(bNewDoc ? "true" : "false");
        ITraversalLogic traverse = TraversalLogic.getInstance();
        // An id of "" or "0" means no saved document, so the connection comes from the unvId
        // request parameter instead of a universe lookup.
        if(!objID.equals("") && !objID.equals("0"))
        {
            IInfoObject iObj = traverse.getInfoObject(ident.getInfoStore(), Integer.parseInt(objID), "SI_UNIVERSE, SI_NAME");
            WebUtils.writeWorkspaceHeaderTitleScriptToRequest(iObj.getTitle(), req);
            item.setDocID(objID);
            // The looked-up object is cast to IWebi to read its universes.
            Set universes = ((IWebi)iObj).getUniverses();
            if(null != universes && universes.size() > 0)
            {
                // Only the first universe in the set's iteration order is used.
                String univID = universes.toArray()[0].toString();
                try
                {
                    iObj = traverse.getInfoObject(ident.getInfoStore(), Integer.parseInt(univID), "SI_CUID, SI_SHORTNAME");
                    if(null != iObj)
                    {
                        // Builds "UnivCUID=<cuid>", with ";UnivName=<short name>" appended when
                        // that property exists.
                        String conn = (new StringBuffer()).append("UnivCUID=").append(iObj.getCUID()).toString();
                        IProperty shortName = iObj.properties().getProperty(CePropertyID.SI_SHORTNAME);
                        if(null != shortName)
                            conn = (new StringBuffer()).append(conn).append(";UnivName=").append((Object)shortName.getValue()).toString();
                        item.setConnection(conn);
                    }
                }
                catch(SDKException e) { }
            }
        } else
        {
            item.setConnection(req.getParameter("unvId"));
            item.setDocID("0");
        }
        req.setAttribute("appletparams", item);
        // The plugin path and applet version come from servlet context init parameters.
        req.setAttribute("viewrpt.javaPluginPath", getServlet().getServletContext().getInitParameter("viewrpt.javaPluginPath"));
        req.setAttribute("applet.version", getServlet().getServletContext().getInitParameter("applet.version"));
    }
}
