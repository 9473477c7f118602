/*
 * Lets a user review and set a report's schedule parameters through a Struts action. Without an
 * "action" request parameter, autoWrapExceptionPerform can first copy ticked parameter values to
 * other reports of the same package (PropagateParameters), then builds the table rows with
 * GenerateParamList, which folds each dynamic cascading prompt group into one row through
 * GetParameterPromptGroup. With "action", HandleGetParameter renders the prompt engine's HTML for
 * one parameter or group. A later "setparam" postback goes to HandleSetParameter, which either
 * renders another round or writes the resolved values in through setParameters and
 * RemoveIfDuplicate. Both prompt requests share the report source cached in the session under
 * "rptsource", so a postback must follow a rendered prompt in the same session.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.report;

import com.dranetor.client.helper.LocaleID;
import com.dranetor.client.logic.util.holder.IntHolder;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.ePortfolio.framework.schedule.BasicScheduleAction;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.framework.IEnterpriseSession;
import com.dranetor.sdk.occa.infostore.CePropertyID;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.managedreports.IReportSourceFactory;
import com.dranetor.sdk.occa.report.reportsource.IReportSource;
import com.dranetor.sdk.plugin.desktop.common.IReportParameter;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterRangeValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterSingleValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterValue;
import com.dranetor.sdk.plugin.desktop.common.IReportParameterValues;
import com.dranetor.sdk.plugin.desktop.common.IReportProcessingInfo;
import com.dranetor.sdk.prompting.IPromptEngine;
import com.dranetor.sdk.prompting.IPromptingHTMLFeedback;
import com.dranetor.sdk.prompting.IPromptingHTMLRenderOption;
import com.dranetor.sdk.prompting.IPromptingHTMLRenderResult;
import com.dranetor.sdk.prompting.IPromptingInfoProvider;
import com.dranetor.sdk.prompting.IPromptingOption;
import com.dranetor.sdk.prompting.IPromptingRenderOption;
import com.dranetor.sdk.prompting.IPromptingResolveUnits;
import com.dranetor.sdk.prompting.IPromptingResult;
import com.dranetor.sdk.prompting.IPromptingUnits;
import com.dranetor.sdk.prompting.PromptingException;
import com.dranetor.sdk.prompting.PromptingHTMLFeedback;
import com.dranetor.sdk.prompting.PromptingHTMLRenderOption;
import com.dranetor.sdk.prompting.PromptingOption;
import com.dranetor.sdk.prompting.managedreports.Util;
import com.dranetor.sdk.prompting.report.PromptingInfoProviderFactory;
import com.dranetor.sdk.prompting.report.UtilException;
import com.dranetor.sdk.properties.IProperty;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Holds no per-user state in fields; everything kept across requests lives in the HTTP session
 * (the identity under "CE_Session", the cached report source under "rptsource", the package
 * component list) or in the ReportScheduleForm.
 */
public class ReportScheduleParamAction extends BasicScheduleAction
{

    /**
     * Query parameter names used in the postback URL; both prompt handlers read the same names as
     * the literals "paramid" and "groupid", so renaming one side alone breaks the round trip.
     */
    protected static final String PARAM_PARAM_ID = "paramid";
    protected static final String PARAM_GROUP_ID = "groupid";
    /**
     * Names handed to the prompt HTML renderer for its form, its posted value field and its
     * context-handle field; HandleSetParameter reads the posted context and values back under the
     * last two names, so these must match what the rendered HTML posts.
     */
    protected static final String PROMPT_HTML_FORMNAME        = "crparam";
    protected static final String PROMPT_HTML_CONTEXT_HANDLE_ID = "pecontexthandle";
    protected static final String PROMPT_HTML_VALUEID           = "pevalue";
    /**
     * Appended to the context path and the "path.dhtmlViewer" init parameter to form the
     * renderer's resource URL.
     */
    protected static final String PROMPT_RESOURCE = "/prompting";
    /**
     * Request attribute under which both prompt handlers store the rendered prompt HTML for the
     * display page.
     */
    protected static final String PROMPT_RESULT_HTML = "sPromptingHtml";
    /**
     * Status value that HandleSetParameter compares with the prompting result; when equal, the
     * engine wants another prompt round instead of having resolved values.
     */
    protected static final int    PROMPT_RESULT_STATS_PROMPT = 1;	

    /**
     * One row of the parameter table built by GenerateParamList. A row normally holds one
     * parameter, but for a dynamic cascading prompt group the later members are folded into the
     * first member's row, so name and display value become comma-joined lists such as "Country,
     * Region" and "USA, West".
     */
    public static class ReportScheduleParamItem
    {
        private String m_paramName = "";
        private String m_displayValues = "";
        private int    m_index = 0;
        private String m_groupID = "";
        private boolean m_inUse = true;

        /**
         * Empty display text is replaced by the localized "empty" label so the row never shows a
         * blank cell; a null group ID keeps the default "". index is the parameter's position in
         * the report's full parameter list, the same indexing HandleGetParameter applies to the
         * paramid request value.
         */
        private ReportScheduleParamItem(String name, String displayValues, int index, String emptyParamDisplay, String groupID, boolean inUse)
        {
            m_paramName = name;
            m_displayValues = displayValues;
            if ("".equals(displayValues))
                m_displayValues = emptyParamDisplay;
            m_index = index;
            if (null != groupID)
                m_groupID = groupID;
            m_inUse = inUse;
        }

        public String getParamName() { return m_paramName; }
        public String getDisplayValues() { return (m_displayValues.replace(' ', '\u00a0')); }
        public int    getIndex() { return m_index; }
        public String getGroupID() { return m_groupID; }
        public boolean isInUse() { return m_inUse; }
        public void  addParamName(String name) { m_paramName += ", " + name; }
        /**
         * Same empty-to-label substitution as the constructor, applied to each appended member's
         * value before it is joined with ", ".
         */
        public void  addParamValue(String displayValue, String emptyParamDisplay)
        {
            if ("".equals(displayValue))
                displayValue = emptyParamDisplay;
            m_displayValues += ", " + displayValue;
        }
    }

    /**
     * Status record for one destination parameter that matched a selected source parameter by name
     * during propagation: the destination report title, the parameter name, whether values were
     * copied, and the localized mismatch reason, which stays "" when the copy succeeded. Built
     * only when the form asks for propagation status.
     */
    public class PropagationDetail
    {
        public PropagationDetail(String r, String p, boolean c, String m)
        {
            m_report = r;
            m_param = p;
            m_copied = c;
            m_mismatch = m;
        }
        public String getReport()   { return m_report;   }
        public String getParam()    { return m_param;    }
        public boolean getCopied()  { return m_copied;   }
        public String getMismatch() { return m_mismatch; }

        protected String m_report;
        protected String m_param;
        protected boolean m_copied;
        protected String m_mismatch;
    }


    /**
     * Entry point for both the parameter list page and the single-parameter prompt. With no
     * "action" request parameter it optionally propagates values (cmd=setcomponent) and renders
     * the list; with "action" it opens or reuses the report source and either renders a prompt or
     * processes its postback. It always returns null because the response is written directly,
     * through an include, a redirect or the error page.
     */
    protected ActionForward autoWrapExceptionPerform(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException, SDKException
    {
        // A missing identity means there is no logon in this session, so the error page is shown
        // with the logon message and nothing else runs.
        CrystalIdentity strIdentity = (CrystalIdentity) request.getSession().getAttribute("CE_Session");
        if (null == strIdentity)
        {
            ResourceBundle res = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportResources", UserSettings.getLocale(request, null));
            HandleError(request, response, mapping, res.getString("schedule.error.logon"));
            return null;
        }

        ReportScheduleForm scForm = (ReportScheduleForm) form;
        IInfoObjects infoObjs = scForm.getObj();
        // Only the first object in the form's collection is handled; the cast below requires it to
        // implement IReportProcessingInfo.
        IInfoObject infoObj = (IInfoObject) infoObjs.get(0);

        IReportProcessingInfo procInfo = (IReportProcessingInfo) infoObj;
        String action = request.getParameter("action");
        Locale locale = UserSettings.getLocale(request);
        if (null != action)
        {
            IReportSource reportSource = null;
            // The report source is cached in the session so the setparam postback processes
            // feedback on the same prompt engine object that rendered the prompt in the earlier
            // request.
            Object attrRptSource = request.getSession().getAttribute("rptsource");
            if (null == attrRptSource)
            {
                IEnterpriseSession ceSession = strIdentity.getSession();
                IReportSourceFactory rptsourceFactory = (IReportSourceFactory) ceSession.getService("PSReportFactory");
                // Objects other than a plain report open their source through the parent ID; a
                // report opens its own.
                if (!"CrystalEnterprise.Report".equals(infoObj.getProgID()))
                    reportSource = rptsourceFactory.openReportSource(infoObj.getParentID(), locale);
                else
                    reportSource = rptsourceFactory.openReportSource(infoObj, locale);
                request.getSession().setAttribute("rptsource", reportSource);
            }
            else
                reportSource = (IReportSource) attrRptSource;

            try
            {
                // Any action value other than "setparam" means "show the prompt for the parameter
                // or group named in the request".
                if (!action.equals("setparam"))
                {
                    HandleGetParameter(request, procInfo, reportSource, strIdentity, locale);
                }
                else
                {
                    // True means the prompt finished and the values were stored; the redirect to
                    // the bare servlet path, with no query string, makes the browser fetch the
                    // list page again. False leaves the next round's prompt HTML in the request
                    // for the display include below.
                    if (HandleSetParameter(request, procInfo, reportSource, locale))
                    {
                        response.sendRedirect(WebUtils.getContextPath(request) +
                                              request.getServletPath());
                        return null;
                    }
                }
            }
            catch (UtilException e)
            {
                // Prompt failures from either handler end on the error page with the exception
                // message.
                HandleError(request, response, mapping, e.getMessage());
                return null;
            }
            catch (PromptingException e)
            {
                HandleError(request, response, mapping, e.getMessage());
                return null;
            }
        }
        else
        {
            // did someone just change the main report?
            if ("setcomponent".equals(request.getParameter("cmd")))
            {
                // Propagation only runs when at least one source parameter checkbox was ticked; a
                // null or empty array skips it.
                boolean propagate = false;
                if (null != scForm.getPropagateChk() && scForm.getPropagateChk().length > 0)
                    propagate = true;

                if (propagate)
                {
                    PropagateParameters(infoObj, scForm, request);
                    // The session form keeps the checked boxes; a later post with none checked must
                    // not copy them again.
                    scForm.setPropagateChk(null);
                }

                // With status display enabled, the propagation report replaces the list page for
                // this request.
                if (propagate && scForm.isShowPropagationStatus())
                {
                    request.getRequestDispatcher(mapping.findForward("propstatus").getPath()).include(request, response);
                    return null;
                }
            }

            // The list is rebuilt on every non-action request, so it reflects values stored by a
            // finished setparam round or by the propagation just above.
            request.setAttribute("paramlist", GenerateParamList(locale, procInfo, request, scForm));
        }
        // Reached after the list is built and after a prompt is rendered or needs another round,
        // with the request attributes set above.
        request.getRequestDispatcher(mapping.findForward("display").getPath()).include(request, response);
        return null;
    }

    /**
     * Builds the table rows in report parameter order. currRow is the 1-based number of the next
     * new row, and a member of a cascade group seen earlier is merged into that group's row
     * instead. Trace with parameters A, B (group g), C (group g), D: A makes row 1 with index 0; B
     * records g at row 2 and makes row 2; C finds g, whichRow becomes 2, so "C" is appended to row
     * 2; D makes row 3 with index 3. Unused parameters are skipped unless the form asks to show
     * them.
     */
    protected List GenerateParamList(Locale locale, IReportProcessingInfo procInfo, HttpServletRequest request, ReportScheduleForm scForm)
        throws SDKException
    {
        List itemList = new ArrayList();
        List rptParameters = procInfo.getReportParameters();
        if (null == rptParameters)
        {
            // A report without parameters yields an empty list, and the form's unused-parameters
            // flag is left unchanged.
            return itemList;
        }

        ResourceBundle res = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportResources", UserSettings.getLocale(request));
        String emptyParamDisplay = res.getString("schedule.parameters.empty");
        //This hashtable contains the prompt groups we encountered before. The key is the DCPGroupID,
        //and the value holds the row of the first parameter that belongs to this group.
        Hashtable promptGroupSet = new Hashtable();
        int currRow = 1;
        for (int i = 0; i < rptParameters.size(); i++)
        {
            IReportParameter currParam = (IReportParameter) rptParameters.get(i);
            // A fresh holder per parameter; GetParameterPromptGroup may store this very holder in
            // promptGroupSet or overwrite its value with the row of an earlier group member.
            IntHolder whichRow = new IntHolder(currRow);
            String dcpGroupID = GetParameterPromptGroup(procInfo, currParam, whichRow, promptGroupSet);

            // The flag records that at least one unused parameter exists even when such parameters
            // are hidden, and it is only ever set here, never cleared.
            if (!currParam.isInUse() && !scForm.getHasUnusedParameters())
            {
                scForm.setHasUnusedParameters(true);
            }

            if (currParam.isInUse() || scForm.isShowUnusedParameters())
            {
                ReportScheduleParamItem paramItem = null;
                // whichRow differs from currRow only when an earlier member of the same cascade
                // group already owns a row; row numbers are 1-based, hence the minus one for the
                // list index.
                if (whichRow.get() != currRow)
                {
                    // The newly added parameter is one of those in a dynamic cascade prompt group
                    paramItem = (ReportScheduleParamItem)itemList.get(whichRow.get()-1);
                    paramItem.addParamName(currParam.getParameterName());
                    paramItem.addParamValue(currParam.getValueDisplayString(locale), emptyParamDisplay);
                }
                else
                {
                    // The item keeps i, the position in the full parameter list, not the row
                    // number, because hidden parameters and merged group members make the two
                    // differ.
                    paramItem = new ReportScheduleParamItem(currParam.getParameterName(), currParam.getValueDisplayString(locale), i, emptyParamDisplay, dcpGroupID, currParam.isInUse());
                    itemList.add(paramItem);
                    currRow++;
                }
            }
            else if (promptGroupSet.get(dcpGroupID) == whichRow)
            {
                // A hidden first member takes no row, so the group's first shown member starts it.
                promptGroupSet.remove(dcpGroupID);
            }
        }
        return itemList;
    }

    /**
     * Determines the Group ID of the current Report Parameter.
     * Parameters are grouped together if they share the same GroupID.
     * Only "Dynamic Cascading Prompt" parameters are assigned a groupID, all others don't have it.
     * The promptGroupSet is used to decide if the current parameter belongs to one of the groups found before.
     * The first parameter of each group is called the Representative Parameter, and each such group
     * occupies one line in the table on the screen.
     * @param procInfo the report we are now looking at
     * @param rptParam the parameter which needs to be assigned a group ID.
     * @param whichRow this is an output variable. If the parameter belongs to an earlier group, it is set to that group's row.
     * @param promptGroupSet the hashtable we use to make decisions.
     * @return DCPGroupID, if available. Empty string if not available
     * @throws SDKException
     */
    protected String GetParameterPromptGroup(IReportProcessingInfo procInfo, IReportParameter rptParam, IntHolder whichRow, Hashtable promptGroupSet)
        throws SDKException
    {
        // Parameters outside a dynamic cascading prompt return "" and leave both the table and
        // whichRow untouched.
        String dcpGroupID = "";
        if (rptParam.isDynamicCascadePromptAvailable())
        {
            dcpGroupID = rptParam.getDynamicCascadePromptGroupID();

            // For a known group the caller's holder takes the first member's row; otherwise the
            // caller's own holder object, not a copy, becomes the group's entry, which is what
            // GenerateParamList's identity check relies on.
            if (promptGroupSet.containsKey(dcpGroupID))
                whichRow.set(((IntHolder)promptGroupSet.get(dcpGroupID)).get());
            else
                promptGroupSet.put(dcpGroupID, whichRow);
        }
        return dcpGroupID;
    }
    /**
     * Starts a prompting session for one parameter, or for all members of a cascade group when
     * groupid is non-empty, and stores the rendered HTML and the postback URL as request
     * attributes. paramid is an index into the report's full parameter list; when it is used, a
     * missing or non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    protected void HandleGetParameter(HttpServletRequest request, IReportProcessingInfo procInfo, IReportSource reportSource, CrystalIdentity identity, Locale locale)
    throws SDKException, UtilException, PromptingException
    {
        // The report source opened by autoWrapExceptionPerform must also implement the prompt
        // engine.
        IPromptEngine promptEngine = (IPromptEngine) reportSource;

        String paramID = request.getParameter("paramid");
        String groupID = request.getParameter("groupid");

        // Remember this is a subroutine to handle individual parameter entering instead of the prompting
        IPromptingUnits units = null;
        // A non-empty group ID takes precedence, so paramid is not read at all for a group prompt.
        if ((null != groupID) && (!"".equals(groupID)))
        {
            units = Util.createCEParameterPromptingUnits(procInfo.getPromptGroupMembers(groupID));
        }
        else
        {
            ArrayList list = new ArrayList(1);
            list.add(procInfo.getReportParameters().get(Integer.parseInt(paramID)));
            units = Util.createCEParameterPromptingUnits(list);
        }

        IPromptingHTMLRenderOption promptingHtmlRenderOption = new PromptingHTMLRenderOption();
        promptingHtmlRenderOption.setFormID(PROMPT_HTML_FORMNAME);
        promptingHtmlRenderOption.setValueID(PROMPT_HTML_VALUEID);
        promptingHtmlRenderOption.setContextID(PROMPT_HTML_CONTEXT_HANDLE_ID);
        // For example, a context path "/app" and an init parameter "/viewer" give
        // "/app/viewer/prompting".
        promptingHtmlRenderOption.setResourceURL(WebUtils.getContextPath(request) +
                                                  this.getServlet().getServletContext().getInitParameter("path.dhtmlViewer") +
                                                  PROMPT_RESOURCE);
        // Asks the renderer not to write its own form element around the prompt HTML.
        promptingHtmlRenderOption.setWriteFormTag(false);
        promptingHtmlRenderOption.setLocaleID(new LocaleID(locale));
        // The postback repeats both IDs so HandleSetParameter can find the same target parameters;
        // for paramid "3" and an empty groupid the query is "?action=setparam&paramid=3&groupid=".
        String postbackUrl = WebUtils.getContextPath(request) + request.getServletPath() + "?action=setparam&" + PARAM_PARAM_ID + "=" + encodeUrlValue(paramID) + "&" + PARAM_GROUP_ID + "=" + encodeUrlValue(groupID);
        promptingHtmlRenderOption.setPostbackURL(postbackUrl);
        request.setAttribute("postbackUrl", postbackUrl);

        IPromptingOption option = new PromptingOption();
        option.setRenderOption((IPromptingRenderOption)promptingHtmlRenderOption);

        // Prompting information is looked up with the logon token of the current identity.
        IPromptingInfoProvider info = PromptingInfoProviderFactory.createInfoProvider(identity.getLogonToken());

        // The result's render result is cast to the HTML kind, matching the HTML render option
        // passed in.
        IPromptingResult result = promptEngine.startPrompting(units, info, option);
        IPromptingHTMLRenderResult htmlRenderResult = null;
        htmlRenderResult = (IPromptingHTMLRenderResult)result.getRenderResult();

        request.setAttribute(PROMPT_RESULT_HTML, htmlRenderResult.getHTML());
        return;
    }

    /**
     * Feeds the posted context handle and values back to the prompt engine. While the engine still
     * prompts, it stores the next round's HTML and returns false so the caller re-displays it;
     * once resolved, it copies the resolved values into the report's own parameters and returns
     * true so the caller redirects to the list.
     */
    protected boolean HandleSetParameter(HttpServletRequest request, IReportProcessingInfo procInfo, IReportSource reportSource, Locale locale)
    throws PromptingException, UtilException, SDKException
    {

        String paramID = request.getParameter("paramid");
        String groupID = request.getParameter("groupid");
        IPromptEngine promptEngine = (IPromptEngine)reportSource;

        // Both posted fields come from HTML rendered with PROMPT_HTML_CONTEXT_HANDLE_ID and
        // PROMPT_HTML_VALUEID, so this call needs a prompt rendered earlier by HandleGetParameter
        // or by a previous round.
        IPromptingHTMLFeedback feedback = new PromptingHTMLFeedback();
        String contextHandle = request.getParameter(PROMPT_HTML_CONTEXT_HANDLE_ID);
        String values        = request.getParameter(PROMPT_HTML_VALUEID);

        feedback.setContext(contextHandle);
        feedback.setValues(values);

        IPromptingResult result = promptEngine.processPrompting(feedback);

        if (PROMPT_RESULT_STATS_PROMPT == result.getStatus())	// still prompting, render HTML
        {
            // Rebuilt from the same request IDs so every further round posts back to this handler
            // with the same target.
            String postbackUrl = WebUtils.getContextPath(request) + request.getServletPath() + "?action=setparam&" + PARAM_PARAM_ID + "=" + encodeUrlValue(paramID) + "&" + PARAM_GROUP_ID + "=" + encodeUrlValue(groupID);
            request.setAttribute("postbackUrl",postbackUrl);
            IPromptingHTMLRenderResult htmlRenderResult = (IPromptingHTMLRenderResult)result.getRenderResult();
            request.setAttribute(PROMPT_RESULT_HTML, htmlRenderResult.getHTML());
            return false;
        }
        else // We are done, get the report parameters to set data
        {
            IPromptingResolveUnits units = result.getResolveUnits();
            List list = Util.resolveCEParameterPromptingUnits(units);
            if ((null != groupID) && (!"".equals(groupID)))
            {
                // Maps group members by name for matching with the resolved parameters. Filling
                // from the last member to the first means that if two members share a name, the
                // earliest one stays in the table.
                Hashtable hash = new Hashtable();
                List rptParms = procInfo.getPromptGroupMembers(groupID);
                for (int i = rptParms.size()-1; i >= 0; --i)
                {
                    IReportParameter rparm = (IReportParameter)rptParms.get(i);
                    hash.put(rparm.getParameterName(), rparm);
                }

                // Precondition: each resolved name must belong to a group member; an unknown name
                // yields null as the target, which setParameters dereferences at once.
                for (int i = 0; i < list.size(); ++i)
                {
                    IReportParameter rparm = (IReportParameter)list.get(i);
                    setParameters(rparm, (IReportParameter)hash.get(rparm.getParameterName()), locale);
                }
            }
            else
            {
                // For a single parameter only the first resolved entry is used, and it is written
                // to the parameter at index paramid.
                setParameters((IReportParameter)list.get(0), (IReportParameter)procInfo.getReportParameters().get(Integer.parseInt(paramID)),locale);
            }
        }
        return true;
    }

    /**
     * Replaces currentParam's current values with copies of srcParam's, keeping the
     * single-or-range kind of each value. A null single value gets no value, only its flag and
     * description; a range bound marked not available gets no value or description; the
     * show-description-only flag is copied only where currentParam allows it. Each copied value
     * whose display string equals an earlier one is dropped, so source values "A", "B", "A" end up
     * as "A", "B".
     */
    protected void setParameters(IReportParameter srcParam,IReportParameter currentParam,Locale locale)
    throws SDKException
    {
        IReportParameterValues currentVals = (IReportParameterValues)currentParam.getCurrentValues();
        IReportParameterValues srcValues = srcParam.getCurrentValues();
        // Clearing first makes the result exactly the source values rather than a merge with the
        // old ones.
        currentVals.clear();
        for (int i = 0; i < srcValues.size(); i++)
        {
            IReportParameterValue srcValue = (IReportParameterValue) srcValues.get(i);
            IReportParameterValue newVal;
            if (srcValue instanceof IReportParameterSingleValue)
            {
                IReportParameterSingleValue newSingleVal = (IReportParameterSingleValue) currentVals.addSingleValue();
                newSingleVal.setNull(srcValue.isNull());
                // The null flag was just copied from the source, so this skips setting a value
                // exactly when the source value is null.
                if (!newSingleVal.isNull())
                {
                    newSingleVal.setValue(((IReportParameterSingleValue) srcValue).getValue());
                }
                newSingleVal.setDescription(((IReportParameterSingleValue) srcValue).getDescription());
                if (currentParam.isShowDescriptionOnlyEnabled())
                    newSingleVal.setShowDescriptionOnly(((IReportParameterSingleValue) srcValue).isShowDescriptionOnly());
                newVal = newSingleVal;
            }
            else
            {
                IReportParameterRangeValue newRangeVal = (IReportParameterRangeValue) currentVals.addRangeValue();
                IReportParameterRangeValue srcRangeVal = (IReportParameterRangeValue) srcValue;
                newRangeVal.setLowerBoundIncluded(srcRangeVal.isLowerBoundIncluded());
                newRangeVal.setLowerBoundNotAvailable(srcRangeVal.isLowerBoundNotAvailable());
                if (!srcRangeVal.isLowerBoundNotAvailable())
                {
                    newRangeVal.getFromValue().setValue(srcRangeVal.getFromValue().getValue());
                    newRangeVal.getFromValue().setDescription(srcRangeVal.getFromValue().getDescription());
                    if (currentParam.isShowDescriptionOnlyEnabled())
                        newRangeVal.getFromValue().setShowDescriptionOnly(srcRangeVal.getFromValue().isShowDescriptionOnly());
                }
                newRangeVal.setUpperBoundIncluded(srcRangeVal.isUpperBoundIncluded());
                newRangeVal.setUpperBoundNotAvailable(srcRangeVal.isUpperBoundNotAvailable());
                if (!srcRangeVal.isUpperBoundNotAvailable())
                {
                    newRangeVal.getToValue().setValue(srcRangeVal.getToValue().getValue());
                    newRangeVal.getToValue().setDescription(srcRangeVal.getToValue().getDescription());
                    if (currentParam.isShowDescriptionOnlyEnabled())
                        newRangeVal.getToValue().setShowDescriptionOnly(srcRangeVal.getToValue().isShowDescriptionOnly());
                }
                newVal = newRangeVal;
            }
            // The newly added value is a duplicate, remove it
            RemoveIfDuplicate(newVal, currentVals, locale);
        }
    }

    /**
     * Removes newVal from currentVals when another value there has the same display string in the
     * given locale; values that differ underneath but display the same text count as duplicates.
     * The reference check keeps newVal from matching itself, and the loop stops at the first hit.
     */
    protected void RemoveIfDuplicate(Object newVal, IReportParameterValues currentVals, Locale locale)
    {
        if (!(newVal instanceof IReportParameterValue))
            return;
        String newDisplayString = ((IReportParameterValue)newVal).makeDisplayString(locale);
        Iterator curValsIter = currentVals.iterator();
        while (curValsIter.hasNext())
        {
            IReportParameterValue curVal = (IReportParameterValue)curValsIter.next();
            if ((curVal != newVal) && newDisplayString.equals(curVal.makeDisplayString(locale)))
            {
                currentVals.remove(newVal);
                return;
            }
        }
    }

    /**
     * Encodes a query value with UTF-8 form encoding; for example "a b&c" becomes "a+b%26c", and
     * String.valueOf turns null into the text "null". UTF-8 is a charset every Java platform must
     * support, so the catch is not expected to run.
     */
    private static String encodeUrlValue(String value)
    {
        try
        {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Callers return null right after this, since the included error page has written the
     * response.
     */
    protected void HandleError(HttpServletRequest request, HttpServletResponse response, ActionMapping mapping, String strMsg)
    throws IOException, ServletException
    {
        request.setAttribute("errtype", "Exception");
        request.setAttribute("errnum", new Integer(0));
        request.setAttribute("errmsg", strMsg);
        request.getRequestDispatcher(mapping.findForward("error").getPath()).include(request, response);
    }

    /**
     * Copies the current values of the source parameters ticked in the form to same-named
     * parameters of the other reports in the package component list. A copy happens only when the
     * destination parameter's definition matches the source's on a fixed series of checks; the
     * first failed check leaves that destination parameter untouched. When the form asks for
     * status, each name match is counted as copied or mismatched and recorded as a
     * PropagationDetail, and totals are stored on the form.
     */
    protected void PropagateParameters(IInfoObject sourceRpt, ReportScheduleForm scForm, HttpServletRequest httpRequest)
        throws SDKException
    {
        boolean showStatus = scForm.isShowPropagationStatus();
        int sumMatchedParams      = 0;
        int sumMismatchedParams   = 0;

        Vector details = new Vector();

        ResourceBundle res = ResourceBundle.getBundle("com.dranetor.ePortfolio.plugin.crystalenterprise.report.ReportResources", UserSettings.getLocale(httpRequest));

        // list of parameters in the source report
        List srcParams = ((IReportProcessingInfo) sourceRpt).getReportParameters();

        // sorted list of the parameters user wishes to propagate, by parameter name
        TreeMap srcParamMap = new TreeMap();
        // Each checkbox value is the source parameter's index as decimal text; a non-numeric value
        // throws NumberFormatException. Keys are names, so two ticked parameters with the same
        // name keep only the later index.
        String[] temp = scForm.getPropagateChk();
        for (int i = 0; i < temp.length; i++)
        {
            Integer index = new Integer(temp[i]);
            String name = ((IReportParameter)srcParams.get(index)).getParameterName();
            srcParamMap.put(name, index);
        }

        // get list of potential destination reports
        String objPkgSessVar = "componentlist" + sourceRpt.getParentID();
        IInfoObjects compList = (IInfoObjects)httpRequest.getSession().getAttribute(objPkgSessVar);
        Vector destRptIndexes = new Vector();
        for (int i = 0; i < compList.size(); i++)
        {
            IInfoObject component = (IInfoObject)compList.get(i);
            // The source report itself is skipped, and only components whose prog ID property is
            // present and names a report become destinations.
            if (sourceRpt.getID() != component.getID())
            {
                IProperty propProgID = component.properties().getProperty(CePropertyID.SI_PROGID);
                if (null != propProgID)
                {
                    String progid = (String)propProgID.getValue();
                    //only propagate to Reports
                    if (progid.equals("CrystalEnterprise.Report"))
                        destRptIndexes.add(new Integer(i));
                }
            }
        }

        // Loop through reports
        for (int iiDestRpt = 0; iiDestRpt < destRptIndexes.size(); iiDestRpt++)
        {
            IInfoObject destRpt = (IInfoObject)compList.get(((Integer)destRptIndexes.get(iiDestRpt)).intValue());
            List destParams = ((IReportProcessingInfo) destRpt).getReportParameters();

            // Loop through parameters
            for (int iDestParam = 0; iDestParam < destParams.size(); iDestParam++)
            {
                IReportParameter destParam = (IReportParameter) destParams.get(iDestParam);
                String destParamName = destParam.getParameterName();

                // param name search vars
                boolean nameMatchFound = false;
                boolean valueWasCopied = false;
                String detailMismatch = "";

                // Walk (sorted) source param name list
                Iterator iterator = srcParamMap.entrySet().iterator();
                // The map iterates names in ascending String order, which lets the walk stop
                // early. With selected names "Country", "Region", "Year": destination "Region"
                // skips "Country" and matches; destination "City" stops at "Country", which
                // already sorts after it. Map keys are unique, so each destination parameter
                // matches at most once.
                srcParamLoop:
                while (iterator.hasNext())
                {
                    Map.Entry srcParamEntry = (Map.Entry) iterator.next();

                    // past the point where the source param should be?
                    String srcParamName = (String) srcParamEntry.getKey();
                    if (srcParamName.compareTo(destParamName) > 0)
                        break;

                    // not to the point where the source param should be?
                    if (srcParamName.compareTo(destParamName) < 0)
                        continue;

                    // found correct param: source param name matches destination param name
                    nameMatchFound = true;
                    // The map value is the index into the source report's parameter list.
                    int n = ((Integer) srcParamEntry.getValue()).intValue();
                    IReportParameter srcParam = (IReportParameter) srcParams.get(n);

                    // Each failed check below leaves the loop with nameMatchFound true and
                    // valueWasCopied false, so the parameter counts as mismatched; the message is
                    // looked up only when status is shown.
                    if (destParam.getValueType() != srcParam.getValueType())
                    {
                        if (showStatus)
                            detailMismatch = res.getString("sched.params.propagate.status.mm.valuetype");
                        break;
                    }

                    // Default values are compared only when the destination disallows editing; the
                    // source must then also disallow editing, agree on whether a default is set,
                    // and have the same number of defaults with the same kind and values position
                    // by position.
                    if (destParam.isEditingDisallowed())
                    {
                        if (destParam.isEditingDisallowed() != srcParam.isEditingDisallowed())
                        {
                            if (showStatus)
                                detailMismatch = res.getString("sched.params.propagate.status.mm.disallowediting");
                            break;
                        }
                        if (destParam.isDefaultValueSet() != srcParam.isDefaultValueSet())
                        {
                            if (showStatus)
                                detailMismatch = res.getString("sched.params.propagate.status.mm.isdefaultvalueset");
                            break;
                        }
                        IReportParameterValues srcDefVals = (IReportParameterValues) srcParam.getDefaultValues();
                        IReportParameterValues destDefVals = (IReportParameterValues) destParam.getDefaultValues();
                        if (destDefVals.size() != srcDefVals.size())
                        {
                            if (showStatus)
                                detailMismatch = res.getString("sched.params.propagate.status.mm.defaultvalues.count");
                            break;
                        }
                        // Labelled breaks are needed here because a plain break would only leave
                        // this for loop and let the copy below run despite the mismatch.
                        for (int iDefVal = 0; iDefVal < destDefVals.size(); iDefVal++)
                        {
                            Object srcDefVal = srcDefVals.get(iDefVal);
                            Object destDefVal = destDefVals.get(iDefVal);
                            boolean isSrcValSingle = (srcDefVal instanceof IReportParameterSingleValue);
                            boolean isDestValSingle = (destDefVal instanceof IReportParameterSingleValue);
                            if (isSrcValSingle != isDestValSingle)
                            {
                                if (showStatus)
                                    detailMismatch = res.getString("sched.params.propagate.status.mm.defaultvalue");
                                break srcParamLoop;
                            }
                            if (isDestValSingle)
                            {
                                IReportParameterSingleValue srcSingleDefVal = (IReportParameterSingleValue)srcDefVal;
                                IReportParameterSingleValue destSingleDefVal = (IReportParameterSingleValue)destDefVal;
                                if (destSingleDefVal.isNull() != srcSingleDefVal.isNull())
                                {
                                    if (showStatus)
                                        detailMismatch = res.getString("sched.params.propagate.status.mm.defaultvalue");
                                    break srcParamLoop;
                                }
                                if (!(destSingleDefVal.getValue().equals(srcSingleDefVal.getValue())))
                                {
                                    if (showStatus)
                                        detailMismatch = res.getString("sched.params.propagate.status.mm.defaultvalue");
                                    break srcParamLoop;
                                }
                            }
                            else
                            {
                                IReportParameterRangeValue srcRangeDefVal = (IReportParameterRangeValue)srcDefVal;
                                IReportParameterRangeValue destRangeDefVal = (IReportParameterRangeValue)destDefVal;
                                // Range defaults must match on both bound values and on the
                                // not-available and included flags of each bound.
                                if (!(destRangeDefVal.getFromValue().getValue().equals(srcRangeDefVal.getFromValue().getValue())))
                                {
                                    if (showStatus)
                                        detailMismatch = res.getString("sched.params.propagate.status.mm.defaultfromvalue");
                                    break srcParamLoop;
                                }
                                if (!(destRangeDefVal.getToValue().getValue().equals(srcRangeDefVal.getToValue().getValue())))
                                {
                                    if (showStatus)
                                        detailMismatch = res.getString("sched.params.propagate.status.mm.defaulttovalue");
                                    break srcParamLoop;
                                }
                                if (destRangeDefVal.isLowerBoundNotAvailable() != srcRangeDefVal.isLowerBoundNotAvailable())
                                {
                                    if (showStatus)
                                        detailMismatch = res.getString("sched.params.propagate.status.mm.defaultvaluelowerbound");
                                    break srcParamLoop;
                                }
                                if (destRangeDefVal.isLowerBoundIncluded() != srcRangeDefVal.isLowerBoundIncluded())
                                {
                                    if (showStatus)
                                        detailMismatch = res.getString("sched.params.propagate.status.mm.defaultvaluelowerbound");
                                    break srcParamLoop;
                                }
                                if (destRangeDefVal.isUpperBoundNotAvailable() != srcRangeDefVal.isUpperBoundNotAvailable())
                                {
                                    if (showStatus)
                                        detailMismatch = res.getString("sched.params.propagate.status.mm.defaultvalueupperbound");
                                    break srcParamLoop;
                                }
                                if (destRangeDefVal.isUpperBoundIncluded() != srcRangeDefVal.isUpperBoundIncluded())
                                {
                                    if (showStatus)
                                        detailMismatch = res.getString("sched.params.propagate.status.mm.defaultvalueupperbound");
                                    break srcParamLoop;
                                }
                            }
                        }
                    }
                    // The remaining checks apply to every matched destination parameter, whether
                    // or not it disallows editing.
                    if (!destParam.getEditMask().equals(srcParam.getEditMask()))
                    {
                        if (showStatus)
                            detailMismatch = res.getString("sched.params.propagate.status.mm.editmask");
                        break;
                    }

                    if (destParam.isExclusiveGroupEnabled() != srcParam.isExclusiveGroupEnabled())
                    {
                        if (showStatus)
                            detailMismatch = res.getString("sched.params.propagate.status.mm.enableexclusivegroup");
                        break;
                    }
                    if (destParam.getGroupNumber() != srcParam.getGroupNumber())
                    {
                        if (showStatus)
                            detailMismatch = res.getString("sched.params.propagate.status.mm.groupnumber");
                        break;
                    }
                    if (destParam.isPartOfGroup() != srcParam.isPartOfGroup())
                    {
                        if (showStatus)
                            detailMismatch = res.getString("sched.params.propagate.status.mm.partofgroup");
                        break;
                    }
                    if (destParam.isMultipleValuesEnabled() != srcParam.isMultipleValuesEnabled())
                    {
                        if (showStatus)
                            detailMismatch = res.getString("sched.params.propagate.status.mm.enablemultiplevalues");
                        break;
                    }
                    if (destParam.isNullValueEnabled() != srcParam.isNullValueEnabled())
                    {
                        if (showStatus)
                            detailMismatch = res.getString("sched.params.propagate.status.mm.enablenullvalue");
                        break;
                    }
                    // Range-limit settings are compared only when the destination enables them;
                    // the source must then enable them too, with equal maximum and minimum.
                    if (destParam.isRangeLimitEnabled())
                    {
                        if (destParam.isRangeLimitEnabled() != srcParam.isRangeLimitEnabled())
                        {
                            if (showStatus)
                                detailMismatch = res.getString("sched.params.propagate.status.mm.rangelimitenabled");
                            break;
                        }
                        if (!destParam.getMaximumValue().equals(srcParam.getMaximumValue()))
                        {
                            if (showStatus)
                                detailMismatch = res.getString("sched.params.propagate.status.mm.maximumvalue");
                            break;
                        }
                        if (!destParam.getMinimumValue().equals(srcParam.getMinimumValue()))
                        {
                            if (showStatus)
                                detailMismatch = res.getString("sched.params.propagate.status.mm.minimumvalue");
                            break;
                        }
                    }
                    if (destParam.isShowDescriptionOnlyEnabled() != srcParam.isShowDescriptionOnlyEnabled())
                    {
                        if (showStatus)
                            detailMismatch = res.getString("sched.params.propagate.status.mm.enableshowdescriptiononly");
                        break;
                    }
                    if (destParam.isDiscreteValueSupported() != srcParam.isDiscreteValueSupported())
                    {
                        if (showStatus)
                            detailMismatch = res.getString("sched.params.propagate.status.mm.supportsdiscretevalues");
                        break;
                    }
                    if (destParam.isRangeValueSupported() != srcParam.isRangeValueSupported())
                    {
                        if (showStatus)
                            detailMismatch = res.getString("sched.params.propagate.status.mm.supportsrangevalues");
                        break;
                    }

                    // ok, copy params (perform the propagation)
                    IReportParameterValues srcCVs = (IReportParameterValues) srcParam.getCurrentValues();
                    // Unlike setParameters, this copy sets the show-description-only flag
                    // unconditionally and keeps duplicate values.
                    IReportParameterValues destCVs = (IReportParameterValues) destParam.getCurrentValues();
                    // Clearing first makes the destination hold exactly the source's current
                    // values.
                    destCVs.clear();
                    for (int j = 0; j < srcCVs.size(); j++)
                    {
                        Object srcVal = srcCVs.get(j);
                        if (srcVal instanceof IReportParameterSingleValue)
                        {
                            IReportParameterSingleValue srcSingleVal = (IReportParameterSingleValue)srcVal;
                            IReportParameterSingleValue destSingleVal = (IReportParameterSingleValue)destCVs.addSingleValue();
                            destSingleVal.setNull(srcSingleVal.isNull());
                            if (!destSingleVal.isNull())
                                destSingleVal.setValue(srcSingleVal.getValue());
                            destSingleVal.setDescription(srcSingleVal.getDescription());
                            destSingleVal.setShowDescriptionOnly(srcSingleVal.isShowDescriptionOnly());
                        }
                        else
                        {
                            IReportParameterRangeValue srcRangeVal = (IReportParameterRangeValue)srcVal;
                            IReportParameterRangeValue destRangeVal = (IReportParameterRangeValue)destCVs.addRangeValue();
                            destRangeVal.setLowerBoundIncluded(srcRangeVal.isLowerBoundIncluded());
                            destRangeVal.setLowerBoundNotAvailable(srcRangeVal.isLowerBoundNotAvailable());
                            if (!destRangeVal.isLowerBoundNotAvailable())
                            {
                                destRangeVal.getFromValue().setValue(srcRangeVal.getFromValue().getValue());
                                destRangeVal.getFromValue().setDescription(srcRangeVal.getFromValue().getDescription());
                                destRangeVal.getFromValue().setShowDescriptionOnly(srcRangeVal.getFromValue().isShowDescriptionOnly());
                            }
                            destRangeVal.setUpperBoundIncluded(srcRangeVal.isUpperBoundIncluded());
                            destRangeVal.setUpperBoundNotAvailable(srcRangeVal.isUpperBoundNotAvailable());
                            if (!destRangeVal.isUpperBoundNotAvailable())
                            {
                                destRangeVal.getToValue().setValue(srcRangeVal.getToValue().getValue());
                                destRangeVal.getToValue().setDescription(srcRangeVal.getToValue().getDescription());
                                destRangeVal.getToValue().setShowDescriptionOnly(srcRangeVal.getToValue().isShowDescriptionOnly());
                            }
                        }
                    }
                    // Param-by-param status update
                    valueWasCopied = true;
                }
                // Destination parameters whose name matches no selected source parameter are
                // neither counted nor listed.
                if (showStatus && nameMatchFound)
                {
                    if (valueWasCopied)
                        sumMatchedParams++;
                    else
                        sumMismatchedParams++;
                    details.add(new PropagationDetail(destRpt.getTitle(), destParamName, valueWasCopied, detailMismatch));
                }
            }
        }

        if (showStatus)
        {
            // The selected count is the number of distinct ticked names, and the searched count
            // includes destination reports where no name matched.
            scForm.setPropagationSelectedParams(srcParamMap.size());
            scForm.setPropagationSearchedReports(destRptIndexes.size());
            scForm.setPropagationMatchedParams(sumMatchedParams);
            scForm.setPropagationMismatcheddParams(sumMismatchedParams);
            scForm.setPropagationDetails(details);
        }
    }
}
