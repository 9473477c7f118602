/*
 * Serves a web dashboard editor whose layout is an XML tree of panes and content parts. Each
 * public entry point first calls init to bind the request, response and session, then loads the
 * layout from the repository, from a generated template, or from the workspace saved in the
 * session, and applies the XML method calls in the "call" parameter. render turns the annotated
 * layout into markup through a cached XSLT, processHTTPRequest writes a short XML reply, and
 * processPropertiesRequest fills request attributes for the properties dialog. The layout lives
 * either as a string (m_xml) or as a parsed tree (m_doc), converted lazily. storeWorkspace writes
 * the state back so the next request's retrieveWorkspace can resume it.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import com.torvevia.sdk.plugin.desktop.myinfoview.IMyInfoView;
import com.torvevia.sdk.plugin.desktop.myinfoview.IMyInfoViewBase;
import com.dranetor.client.logic.LanguageUtils;
import com.dranetor.client.logic.Query;
import com.dranetor.client.logic.TraversalLogic;
import com.dranetor.ePortfolio.framework.common.CrystalIdentity;
import com.dranetor.ePortfolio.framework.common.PreferenceConstants;
import com.dranetor.ePortfolio.framework.common.SchemaBean;
import com.dranetor.ePortfolio.framework.common.SharedResourcesUtils;
import com.dranetor.ePortfolio.framework.common.UserSettings;
import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.occa.infostore.ISecurityInfo;
import com.dranetor.webapp.util.html.Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.rmi.server.UID;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Class MyInfoView.java
 * This class implements all the low-level logic for the MyInfoView html workflow
 */

public class MyInfoView
{

    // Instance methods

    public void setDashboardId (int newVal)
    {
        // A negative id makes render resume the session workspace named by the project parameter,
        // zero starts a personal or untitled dashboard, and a positive id loads that repository
        // object.
        m_dashboardId = newVal;
    }

    public boolean isViewOnly ()
	{
		// When true, getCanSave and getCanSaveAs both report false.
		return m_bViewOnly;
	}

    public void setViewOnly (boolean bViewOnly)
	{
		// Overwritten by retrieveWorkspace with the session value, and cleared by the editMode
		// call when a save right exists.
		m_bViewOnly = bViewOnly;
	}

    // Used to render the dashboard as HTML
    public void render (HttpServletRequest request, HttpServletResponse response, HttpSession session) throws MyInfoViewException
	{
		// Set up our attributes
        init (request, response, session);
		// -1 marks an unknown size; it stays -1 when the parameter is absent, empty or not a
		// number, and that sends the browser to the resize page below.
		int width = -1;
		int height = -1;
		//
		String widthStr = request.getParameter ("width");
		String heightStr = request.getParameter ("height");
		// Parse errors are swallowed on purpose, so "abc" leaves width at -1 instead of failing
		// the request.
		if ((widthStr != null) && (widthStr.length() > 0))
		{
			try
			{
				width = Integer.parseInt (widthStr);
			}
			catch (NumberFormatException nfe)
			{
			}
		}
		if ((heightStr != null) && (heightStr.length() > 0))
		{
			try
			{
				height = Integer.parseInt (heightStr);
			}
			catch (NumberFormatException nfe)
			{
			}
		}
		// Any missing, zero or negative dimension redirects to the resize page. The current
		// servlet path, path info and query go along as mainURL, so the page can return with width
		// and height filled in. The method returns before touching the workspace, and redirect
		// errors are ignored.
		if ((width < 1) || (height < 1))
		{
			try
			{
				response.sendRedirect (m_context + getScreenResizeUrl() + "?mainURL=" + Encoder.encodeURL (getFirstResizeReturnUrl (request)));
			}
			catch (Exception e)
			{
			}
			return;
		}
		// Load content into memory
        setCurrentXml (null);
        // view/edit existing info object...
        if (m_dashboardId >= 0)
        {
			// Id 0 has no stored object: it is either the user's personal dashboard or a new
			// untitled one. Both start from template 0, a single pane.
			if (0 == m_dashboardId)
			{
				// Boolean.valueOf(String) is true only for "true" in any case, so a missing
				// parameter selects the untitled branch.
				boolean bIsMyDashboard = Boolean.valueOf (request.getParameter ("myDashboard"));
				if (bIsMyDashboard)
				{
			        // The personal dashboard can be overwritten in place but not copied, hence
			        // save on and save-as off.
			        m_dashboardId = MyInfoViewUtility.getMyDashboardId ();
					ResourceBundle common = ResourceBundle.getBundle ("com.dranetor.ePortfolio.ApplicationResources", UserSettings.getLocale (request, MyInfoViewUtility.getIdentity (m_piRequest)));
					m_name = common.getString ("mydashboard.default.title");
					m_bAllowSave = true;
					m_bAllowSaveAs = false;
				}
				else
				{
					try
					{
						// create new project...
						CrystalIdentity ident = MyInfoViewUtility.getIdentity (m_piRequest);
						boolean hasCreateRight = ident.getRights().isCreateDashboardsAllowed();
						//
						m_dashboardId = getNextNewProjectId();
						m_name = MyInfoViewUtility.getResourceBundle (m_piRequest, ident).getString ("untitled.title");
						m_bAllowSave = false;
						m_bAllowSaveAs = hasCreateRight && ident.isDashboardManagerEnabled();
					}
					catch (SDKException e)
					{
						throw new MyInfoViewException (e);
					}
				}
				// Runs after m_dashboardId has been replaced, so the generated root's project
				// attribute carries the final id.
				setCurrentXml (generate_xml_for_template (0));
			}
			else
			{
				// A positive id loads the stored object with only its layout and name properties.
				IMyInfoView dashboard = load_infoobject();
				try
				{
					// The title is localised for the user's locale, and the stored layout XML
					// becomes the workspace.
					m_name = LanguageUtils.getLocalizedTitle (dashboard, UserSettings.getLocale (request, MyInfoViewUtility.getIdentity (m_piRequest)));
					setCurrentXml (((IMyInfoViewBase) dashboard).getLayoutXml());
					// calculate rights
					CrystalIdentity ident = MyInfoViewUtility.getIdentity (m_piRequest);
					boolean hasCreateRight = ident.getRights().isCreateDashboardsAllowed();
					ISecurityInfo securityInfo = ((IInfoObject) dashboard).getSecurityInfo();
					// Save needs object right 6. Save-as needs the user's create right, the
					// dashboard manager, and object right 61.
					m_bAllowSave = securityInfo.checkRight (6);
					m_bAllowSaveAs = hasCreateRight && ident.isDashboardManagerEnabled() && securityInfo.checkRight (61);
				}
				catch (SDKException e)
				{
					throw new MyInfoViewException (e);
				}

			}
        }
        // ... or continue with the workspace stored in the session
        else
        {
			// A negative id means continue an earlier request. The id comes from the project
			// parameter, and retrieveWorkspace throws SessionExpired when nothing is stored under
			// it.
			m_dashboardId = MyInfoViewUtility.retrieveIdFromProjectParam (m_piRequest);
			retrieveWorkspace ("main");
        }

		// Check dorequest calls
        if ("post".equals (request.getParameter ("requestmethod")))
        {
			// Calls run only when requestmethod is "post". A SYNCRONISED result leaves the
			// modified flag as the session had it.
			int dirty = processAllRequestCalls();
			updateModifiedState (dirty);
		}

        // Ensure parent pointers are set up for delete check.
        getCurrentDocument().canDelete();

        // Identity and bundle supply the localised edit-mode caption and template names below.
        CrystalIdentity ident = MyInfoViewUtility.getIdentity (m_piRequest);
        ResourceBundle resource = MyInfoViewUtility.getResourceBundle (m_piRequest, ident);

		// Build XML DOM document
        DocumentNode doc = getCurrentDocument();
		WebPartNode maximizedWebPart = null;
		// An empty guid counts as no maximised part. With one set, a one-pane document wrapping
		// only that part is rendered instead of the whole layout.
		if ((null != m_maximizedWebPartGuid) && (m_maximizedWebPartGuid.length() > 0))
			maximizedWebPart = (WebPartNode) doc.getChildById (m_maximizedWebPartGuid);
		//
		Document xmlDocToView;
		if (null == maximizedWebPart)
			xmlDocToView = doc.getXmlDoc (MyInfoViewUtility.createDocument(), request);
		else
		{
			// The wrapper exists only for this render; the workspace tree itself is not changed.
			DocumentNode maximizedDoc = new DocumentNode (PaneNode.createMaximizedPane (maximizedWebPart));
	        xmlDocToView = maximizedDoc.getXmlDoc (MyInfoViewUtility.createDocument(), request);
		}

		// Paste data into DOM
        Element root = xmlDocToView.getDocumentElement();
        //
        root.setAttribute ("project", String.valueOf (m_dashboardId));
		// Every attribute set from here on is input for the "dashboard" stylesheet. The name is
		// JS-encoded because the stylesheet places it in script.
		root.setAttribute ("encoded_dashboard_name", Encoder.encodeJS (m_name));
        root.setAttribute ("language", WebUtils.getSupportedLanguage (UserSettings.getLocale (m_piRequest), 1));
        root.setAttribute ("url_dorequest", getDoRequestUrl());
        root.setAttribute ("url_main", getMainPageUrl());
        root.setAttribute ("url_properties", getPropertiesPageUrl());
        root.setAttribute ("url_saveas", getSaveAsPageUrl());
        root.setAttribute ("url_images", getImagesUrl());
        root.setAttribute ("url_stylesheet", getStyleSheetUrl());
        // The resize page gets an absolute path under the context, while its return target is this
        // servlet's path.
        root.setAttribute ("url_screenresize", m_context + getScreenResizeUrl());
        root.setAttribute ("url_screenresize_return", request.getServletPath());
		root.setAttribute ("url_dhtmllib", getDHtmlLibUrl (request));
		root.setAttribute ("url_utilsjs", getUtilsJSUrl (request));
		root.setAttribute ("url_webapp", m_context);
		root.setAttribute ("url_paneheaderbar_image", getPaneHeaderBarImageUrl());
		root.setAttribute ("url_panefooterbar_image", getPaneFooterBarImageUrl());
		// These are the raw sizes received from the resize page. They are at least 1 here, since
		// smaller values returned above.
		root.setAttribute ("screen_width", String.valueOf (width));
		root.setAttribute ("screen_height", String.valueOf (height));
		// The drawable area is 90% of the width and 80% of the height, rounded. For 1024 by 768
		// that gives round(921.6)=922 and round(614.4)=614.
		root.setAttribute ("drawable_width", String.valueOf (Math.round (width * 0.9)));
		root.setAttribute ("drawable_height", String.valueOf (Math.round (height * 0.8)));
		// add link view mode (enterprise or corporate)
		root.setAttribute ("link_view_mode", getSchema().getPref (PreferenceConstants.VIEW_MODE, PreferenceConstants.VIEW_MODE_DEFAULT));
        // add edit mode toggle state
		if (MyInfoViewUtility.isFromInfoStore (m_dashboardId) && m_bViewOnly && (m_bAllowSave || m_bAllowSaveAs))
		{
			// Edit-mode text is offered only for a repository dashboard that is view-only and that
			// the user could save or save as.
			root.setAttribute ("encoded_switch_mode_text", Encoder.encodeJS (resource.getString ("myinfoview.editmode")));
		}
		// add maximised part info
		if (null != maximizedWebPart)
			root.setAttribute ("part_maximised", m_maximizedWebPartGuid);
		// add modified status
		if (getDashboardModified())
			root.setAttribute ("dashboard-modified", "true");
		// save
		if (getCanSave())
			root.setAttribute ("can-save", "true");
		// save-as
		if (getCanSaveAs())
			root.setAttribute ("can-saveas", "true");
		// savemydashboard.do
		if (MyInfoViewUtility.isMyDashboard (m_dashboardId))
			root.setAttribute ("url_savemydashboard", getSaveMyDashboardUrl());

		// add templates
		Element templates = xmlDocToView.createElement ("templates");
		// Each template element gives the client an id for a later set_layout call.
		root.appendChild (templates);
		// These ids must match the cases in generate_xml_for_template. The trailing -1 is a
		// sentinel that ends the loop below.
		int[] dashboardIds = new int[] { 0, // Single Pane
				    1, //Two Columns
					2, //Three Columns
					5, //Two Rows
					6, //Three Rows
					10, // SharePoint Style
					-1};

		// Indexed in step with dashboardIds, so both arrays must be reordered together. The empty
		// caption belongs to the sentinel and is never emitted.
		String dashboardDescriptions[] = new String[dashboardIds.length];
		dashboardDescriptions[0] = resource.getString ("template.singlepane");
		dashboardDescriptions[1] = resource.getString ("template.twocolumns");
		dashboardDescriptions[2] = resource.getString ("template.threecolumns");
		dashboardDescriptions[3] = resource.getString ("template.tworows");
		dashboardDescriptions[4] = resource.getString ("template.threerows");
		dashboardDescriptions[5] = resource.getString ("template.sharepointstyle");
		dashboardDescriptions[6] = "";

		// The loop stops at the first negative id, so the sentinel must stay last, or the index
		// would run past the array.
		for (int i=0; dashboardIds[i] >= 0; i++)
		{
			// For example, i=1 yields template id="1" with the two-columns caption.
			Element template = xmlDocToView.createElement ("template");
			template.setAttribute ("id", String.valueOf (dashboardIds[i]));
			template.setAttribute ("caption", dashboardDescriptions[i]);
			templates.appendChild (template);
		}
        // Output XHTML for display
		output_xsl (xmlDocToView, "dashboard");

		// Write input back to store
        storeWorkspace();
	}


    /**
     * Handles an asynchronous edit request on a session workspace. It writes
     * <response><text></text><dashboard-modified>true or false</dashboard-modified></response> and
     * then saves the workspace back. sourcePage, defaulting to "main", only travels in
     * SessionExpired so the caller can restart the right page.
     */
    public void processHTTPRequest (HttpServletRequest request, HttpServletResponse response, HttpSession session) throws MyInfoViewException
	{
		// Set up our attributes
        init (request, response, session);
		// Get source page
		String sourcePage = MyInfoViewUtility.retrieveSourcePageFromParam (m_piRequest);
		if (null == sourcePage)
			sourcePage = "main";
		// Get project id
		m_dashboardId = MyInfoViewUtility.retrieveIdFromProjectParam (m_piRequest);
		// Load content into memory
        retrieveWorkspace (sourcePage);

        // This check must follow retrieveWorkspace, since the save flags and view-only state come
        // from the session. A view-only or rightless user is refused before any call runs.
        if (!getCanSave() && !getCanSaveAs())
			throw new UnsupportedOperationException();

		// Open the response
		response_write ("<response>", "<text>", null);
		// Check dorequest calls
		int dirty = processAllRequestCalls();
		// Done before the modified element is written, so the reply reflects the calls just
		// applied.
		updateModifiedState (dirty);
		// Output "modified"
		response_write ("</text>", "<dashboard-modified>", null);
		if (getDashboardModified())
			response_write ("true", null, null);
		else
			response_write ("false", null, null);
		response_write ("</dashboard-modified>", "</response>", null);

        // Store
        storeWorkspace();
	}




    /**
     * Prepares the properties dialog from the session workspace. Results go into request
     * attributes for a page to render, and the workspace is not stored back because these calls
     * only read it.
     */
    public void processPropertiesRequest (HttpServletRequest request, HttpServletResponse response, HttpSession session) throws MyInfoViewException
	{
		// Set up our attributes
        init (request, response, session);
        // Get project id
        m_dashboardId = MyInfoViewUtility.retrieveIdFromProjectParam (m_piRequest);
        // Load content into memory
        retrieveWorkspace ("properties");

        // The same edit-right gate as processHTTPRequest, checked after the session flags are
        // restored.
        if (!getCanSave() && !getCanSaveAs())
			throw new UnsupportedOperationException();

		// Check dorequest calls
		NodeList methodCalls;
        methodCalls = getRequestCalls();
		// Process each call
		int count = methodCalls.getLength();
		// Only get_properties has an effect in process_properties_call; other method names fall
		// through unprocessed.
		for (int i = 0; i < count; i++)
		{
			Node node = methodCalls.item (i);
			if (node != null)
			{
				process_properties_call ((Element) node);
			}
		}
	}

    // Private methods ////////////////////////////////////////////////////////////////

    // Communication helpers

    private void response_write (String firstText, String secondText, String thirdText) throws MyInfoViewException
	{
        // Prints up to three fragments in order, skipping nulls. Callers split markup across
        // calls, so a tag opened in one call may be closed in a later one.
        PrintWriter out;
		try
		{
			// A failure to get the writer is wrapped so callers see a single exception type.
			out = m_piResponse.getWriter();
		}
		catch (IOException f)
		{
			throw new MyInfoViewException (f);
		}
		if (firstText != null)
			out.print (firstText);
		if (secondText != null)
			out.print (secondText);
		if (thirdText != null)
			out.print (thirdText);
	}


    // InfoStore communication

    private void save_info_object() throws MyInfoViewException
	{
        // Ensure parent pointers are set up for delete check.
        getCurrentDocument().canDelete();

        // Looks up the dashboard by SI_ID, replaces its layout XML with the current workspace and
        // commits. getCurrentXml serialises the tree when needed, so edits made through the
        // document are included.
        String select = "*";
        String from = "CI_INFOOBJECTS";
        String where = "SI_ID = ";
        where = where + m_dashboardId;
        IInfoObjects infoObjects;
		try
		{
	        Query query = new Query (select, from, where, null);
			infoObjects = TraversalLogic.getInstance().getInfoObjects (getInfoStore(), query);
			int count = infoObjects.getResultSize();
			// Zero or several matches for the id both end as the internal error, so a missing
			// object is never created here.
			if (count != 1)
				throw new MyInfoViewException (m_internalErrorMsg);
		}
		catch (SDKException e)
		{
			throw new MyInfoViewException (e);
		}
        // The single result is cast to the dashboard interface and then to its base interface,
        // which holds the layout setter.
        IMyInfoView dashObj = (IMyInfoView) infoObjects.get (0);
        ((IMyInfoViewBase) dashObj).setLayoutXml (getCurrentXml());

		try
		{
      		// The commit writes back the same collection the query returned, which now carries the
      		// new layout.
      		getInfoStore().commit (infoObjects);
		}
		catch (SDKException e)
		{
			throw new MyInfoViewException (e);
		}
	}

    // Modified state helper

   /**
     * Update the state of the modified flag
     * @param dirty UNMODIFIED, SYNCRONISED or MODIFIED
   **/
    private void updateModifiedState (int dirty)
	{
		// SYNCRONISED has no case on purpose: calls that change only view state, such as maximise,
		// restore or edit mode, keep whatever modified flag the session held.
		switch (dirty)
		{
		case UNMODIFIED:
			m_bModified = false;
			break;
		case MODIFIED:
			m_bModified = true;
			break;
		}
	}

    // Method call processing

    private static final int UNMODIFIED = 0;
    /**
     * View-only changes; the flag stays as it was.
     */
    private static final int SYNCRONISED = 1;
    /**
     * The layout changed since the last save.
     */
    private static final int MODIFIED = 2;

   /**
     * Execute each call in the dorequest object.
     * @return UNMODIFIED, SYNCRONISED or MODIFIED
   **/
    private int processAllRequestCalls() throws MyInfoViewException
	{
		// Starts as SYNCRONISED, and the last call that returns anything else decides. For
		// example, put_properties then saveDash gives UNMODIFIED, saveDash then deletePart gives
		// MODIFIED, and maximisePart alone stays SYNCRONISED.
		int result = SYNCRONISED;
		NodeList methodCalls;
        methodCalls = getRequestCalls();
		// Process each call
		int count = methodCalls.getLength();
		for (int i = 0; i < count; i++)
		{
			Node node = methodCalls.item (i);
			if (node != null)
			{
				// The cast holds because the XPath in getRequestCalls selects only methodCall
				// elements.
				int dirty = processMethodCall ((Element) node);
				switch (dirty)
				{
				case UNMODIFIED:
					result = UNMODIFIED;
					break;
				case MODIFIED:
					result = MODIFIED;
					break;
				}
			}
		}


		return result;
 	}

   /**
     * Execute a call in the dorequest object.
     * @param root The call to execute
     * @return UNMODIFIED, SYNCRONISED or MODIFIED
   **/
    private int processMethodCall (Element root) throws MyInfoViewException
	{
        // Dispatches one methodCall by its method name, matched ignoring case. Parameters are read
        // by position from params/param, and any missing or empty one becomes a
        // MyInfoViewException.
        if (root == null)
        {
            throw new IllegalArgumentException();
        }

        String methodName;
        try
        {
            // A missing method element leaves methodNode null, so the next line throws; the catch
            // below turns that into MyInfoViewException.
            Node methodNode = XPathAPI.selectSingleNode (root, "method/text()");
			methodName = methodNode.getNodeValue();
            if (methodName == null || methodName.equals (""))
            {
                throw new MyInfoViewException (m_internalErrorMsg);
            }
        }
        catch (Exception e)
        {
			throw new MyInfoViewException (e);
        }
        // deletePart takes the guid of a content part; processDelete then gives its pane's space
        // to a neighbour.
        if (methodName.equalsIgnoreCase ("deletePart"))
        {
            // get guid param
			String guid;
			try
			{
				Node guidNode = XPathAPI.selectSingleNode (root, "params/param/string/text()");
				if (guidNode == null)
					throw new MyInfoViewException (m_internalErrorMsg);
				guid = guidNode.getNodeValue();

				if (guid == null || guid.equals (""))
					throw new MyInfoViewException (m_internalErrorMsg);
			}
			catch (Exception e)
			{
				throw new MyInfoViewException (e);
			}

            processDelete(guid);
            return MODIFIED;
        }
        else if (methodName.equalsIgnoreCase ("splitPane"))
        {
            // get guid param
			String guid;
			String orientation;
			try
			{
				Node guidNode = XPathAPI.selectSingleNode (root, "params/param/string/text()");
				// The second param is the orientation. Only "vertical", in any case, makes a
				// vertical split; every other value splits horizontally.
				Node orientNode = XPathAPI.selectSingleNode (root, "params/param[2]/string/text()");

				if (guidNode == null || orientNode == null)
					throw new MyInfoViewException (m_internalErrorMsg);

				guid = guidNode.getNodeValue();
				orientation = orientNode.getNodeValue();

				if (guid == null || guid.equals ("") || orientation == null || orientation.equals (""))
					throw new MyInfoViewException (m_internalErrorMsg);
			}
			catch (Exception e)
			{
				throw new MyInfoViewException (e);
			}

			//splits the cell or panes
			boolean isVerticalSplit = false;
			if (orientation.equalsIgnoreCase ("vertical"))
				isVerticalSplit = true;
			// If the guid has no parent, nothing is split, yet the call still reports MODIFIED.
			MyInfoViewNode parentNode = getCurrentDocument().getParentOfId (guid);
			if (parentNode != null)
			{
				PaneNode newPane = (PaneNode) parentNode.splitChild (guid, isVerticalSplit);
	        }

            return MODIFIED;
        }
        else if (methodName.equalsIgnoreCase ("get_properties"))
        {
            // shouldn't happen...
            throw new MyInfoViewException (m_internalErrorMsg);
        }
        else if (methodName.equalsIgnoreCase ("put_properties"))
        {
			Node contentNode;
			String guid;
			try
			{
				// The content element carries the target part's id, and the same element holds the
				// new properties that initFromXml reads.
				contentNode = XPathAPI.selectSingleNode (root, "params/param/xml/content");
				if (contentNode == null)
					throw new MyInfoViewException (m_internalErrorMsg);

				guid = ((Element) contentNode).getAttribute ("id");
				if ((guid == null) || (guid.equals ("")))
					throw new MyInfoViewException (m_internalErrorMsg);
			}
			catch (Exception e)
			{
				throw new MyInfoViewException (e);
			}

			//retrieve node to be modified by guid
			MyInfoViewNode node = getCurrentDocument().getChildById (guid);

            node.initFromXml ((Element) contentNode);
            return MODIFIED;
        }

        else if (methodName.equalsIgnoreCase ("saveDash"))
        {
			// Saving is refused in view-only mode or without the save right. On success the stored
			// copy matches the workspace, hence UNMODIFIED.
			if (!getCanSave())
				throw new UnsupportedOperationException();
			//
            save_info_object();
            return UNMODIFIED;
        }
        else if (methodName.equalsIgnoreCase ("set_layout"))
        {
			String layoutId;
			try
			{
				// get layout number param
				Node layoutNode = XPathAPI.selectSingleNode (root, "params/param/int/text()");
				if (layoutNode == null)
					throw new MyInfoViewException (m_internalErrorMsg);

				layoutId = layoutNode.getNodeValue();
				if (layoutId == null || layoutId.equals (""))
					throw new MyInfoViewException (m_internalErrorMsg);
			}
			catch (Exception e)
			{
				throw new MyInfoViewException (e);
			}

            // The whole layout is regenerated with fresh ids, so existing parts are discarded. A
            // non-numeric id throws NumberFormatException straight from the Integer constructor,
            // and an id without a case yields a dashboard with no panes.
            setCurrentXml (generate_xml_for_template (new Integer (layoutId).intValue()));
            return MODIFIED;
        }
        else if (methodName.equalsIgnoreCase ("resize_pane"))
        {
            // Adjust size of panes in the DOM (does not refresh screen)
			String guid = "";
			String length = "";
			String direction = "";
			try
			{
				// get guid, length and direction params
				Node guidNode = XPathAPI.selectSingleNode (root, "params/param[1]/string/text()");
				Node lengthNode = XPathAPI.selectSingleNode (root, "params/param[2]/int/text()");
				Node dirNode = XPathAPI.selectSingleNode (root, "params/param[3]/string/text()");

				if (guidNode == null || lengthNode == null || dirNode == null)
					throw new MyInfoViewException (m_internalErrorMsg);

				guid = guidNode.getNodeValue();
				length = lengthNode.getNodeValue();
				direction = dirNode.getNodeValue();

				if (guid == null || guid.equals("") || length == null || length.equals("") || direction == null || direction.equals(""))
					throw new MyInfoViewException (m_internalErrorMsg);
			}
			catch (Exception e)
			{
				throw new MyInfoViewException (e);
			}


		     // Only the stored widths and heights change; the client has already drawn the new
		     // size.
		     processResize(guid, direction, length);

            return MODIFIED;
        }
		else if (methodName.equalsIgnoreCase ("editMode"))
		{
			// Edit mode is granted only to a user with a save or save-as right. It also leaves any
			// maximised view, so the full layout renders.
			if (m_bAllowSave || m_bAllowSaveAs)
			{
				m_bViewOnly = false;
				m_maximizedWebPartGuid = null;
			}
			return SYNCRONISED;
		}
		else if (methodName.equalsIgnoreCase ("maximisePart"))
		{
			// get guid param
			String guid;
			try
			{
				Node guidNode = XPathAPI.selectSingleNode (root, "params/param/string/text()");
				if (guidNode == null)
					throw new MyInfoViewException (m_internalErrorMsg);
				guid = guidNode.getNodeValue();

				if (guid == null || guid.equals (""))
					throw new MyInfoViewException (m_internalErrorMsg);
			}
			catch (Exception e)
			{
				throw new MyInfoViewException (e);
			}
			// Only the guid is recorded. render looks it up on the next draw, and an id that
			// matches nothing renders the full layout.
			m_maximizedWebPartGuid = guid;
			return SYNCRONISED;
		}
		else if (methodName.equalsIgnoreCase ("restorePart"))
		{
			// SYNCRONISED because restoring changes only the view, not the layout.
			m_maximizedWebPartGuid = null;
			return SYNCRONISED;
		}
        else
        {
            throw new MyInfoViewException (m_internalErrorMsg);
        }
    }


    /**
     * paneNode is the pane holding the part, and parentNode is that pane's container. Inside a
     * PanesNode the freed space goes to a neighbour: the pane's next sibling, or its previous one
     * when it is last. When the pane is the container's only child, the neighbour is the
     * container's own sibling. Other parents just lose the part.
     */
    private void processDelete (String guid) throws MyInfoViewException
    {
		MyInfoViewNode paneNode = getCurrentDocument().getParentOfId (guid);
        MyInfoViewNode parentNode = getCurrentDocument().getParentOfId (paneNode.getId());
        MyInfoViewNode targetGrowNode = null;
		MyInfoViewNode targetGrowParentNode = null;
        //ordinary panes node
	    if (parentNode instanceof PanesNode)
        {
			// isVertSplit starts true, so if no container split is found below, the width is what
			// gets regrown.
			int change = 0;
			PanesNode panes = (PanesNode) parentNode;
			boolean isVertSplit = true;
			//more than one child under panes
			if (panes.getNumberOfChildren() > 1)
			{
				// Sibling lookups search from the document's first child, which the code treats as
				// the root of the pane tree.
				targetGrowNode = getCurrentDocument().getNthChild(0).getNextSiblingOfId(paneNode.getId());
				if (targetGrowNode == null)
					targetGrowNode = getCurrentDocument().getNthChild(0).getPrevSiblingOfId(paneNode.getId());
				// Siblings of a vertically split container share width, and those of a horizontal
				// one share height.
				isVertSplit = panes.getSplit();
				targetGrowParentNode = panes;
			}
			//only one child under panes
			else
			{
				//grow a sibling of the panes node
			    targetGrowNode = getCurrentDocument().getNthChild(0).getNextSiblingOfId(panes.getId());
				//if it's the last one
				if (targetGrowNode == null)
					targetGrowNode = getCurrentDocument().getNthChild(0).getPrevSiblingOfId(panes.getId());
				//if there is another pane node parental
				if (targetGrowNode != null)
					targetGrowParentNode = getCurrentDocument().getParentOfId(targetGrowNode.getId());
				// A neighbour whose parent is not a PanesNode keeps the default vertical handling.
				if (targetGrowParentNode != null && targetGrowParentNode instanceof PanesNode)
			    	isVertSplit = ((PanesNode) targetGrowParentNode).getSplit();
			}
			// The original sizes are captured before deletePart, because the neighbour's other
			// dimension is raised to at least these.
			String origWidth = paneNode.getWidth();
			String origHeight = paneNode.getHeight();

            // Deleting happens before the regrow step, so the tree the helpers walk no longer
            // includes the part.
            getCurrentDocument().deletePart (guid);

			//grow the target panes node
			if (targetGrowNode != null && targetGrowParentNode != null)
			{
                if (isVertSplit)
				{
				    // Passing isIncreasing=false makes the helper add the whole amount to the
				    // neighbour. For example, deleting the first 25-wide column of 25/50/25 grows
				    // the 50 column to 75.
				    change = Integer.valueOf (paneNode.getWidth()).intValue();
					processSibWidthHelper (targetGrowNode, targetGrowParentNode, change, false);
					if (Integer.parseInt (targetGrowNode.getHeight()) < Integer.parseInt (origHeight))
						targetGrowNode.setHeight (origHeight);
				}
				else
				{
		    		// The horizontal case is the same with heights: deleting the top 25 row of
		    		// 25/50/25 grows the 50 row to 75.
		    		change = Integer.valueOf (paneNode.getHeight()).intValue();
					processSibHeightHelper (targetGrowNode, targetGrowParentNode, change, false);
					if (Integer.parseInt (targetGrowNode.getWidth()) < Integer.parseInt (origWidth))
						targetGrowNode.setWidth (origWidth);
				}
        
			}
        }
        else
        {
			// Outside a PanesNode no neighbour is resized; only the part is removed.
			getCurrentDocument().deletePart (guid);
	    }
	}


	/**
	 * Sets one dimension of the node with this guid and makes neighbours absorb the difference.
	 * The request's length is reduced by any remainder the neighbours could not give up. Width
	 * changes are shared with siblings in a vertical split; in a horizontal split they go to the
	 * parent's next sibling, the uncle, under the grandparent. Heights mirror this with the
	 * orientations swapped.
	 */
	private void processResize (String guid, String direction, String length) throws MyInfoViewException
    {
		//processes the resize in the DOM Document (modifies the height and width)
		MyInfoViewNode dashNode = getCurrentDocument().getChildById (guid);
		String origLength = null;

		//size request in width
		if (direction.equalsIgnoreCase ("vert"))
		{
			origLength = dashNode.getWidth();
			// The size of the change and its sign are kept apart: 50 to 70 gives change 20 with
			// isIncreasing true, and 70 to 50 gives change 20 with isIncreasing false.
			int change = Math.abs (Integer.valueOf (origLength).intValue() - Integer.valueOf (length).intValue());

		    boolean isIncreasing = Integer.valueOf (length).intValue() > Integer.valueOf (origLength).intValue();

			// what is the sibling situation at a glance?
		    //look up the tree
			MyInfoViewNode parent = getCurrentDocument().getParentOfId (guid);
			// Remainder is the part of the change no neighbour could supply; it stays 0 when there
			// is nothing to adjust.
			int remainder = 0;
		    if (parent instanceof PanesNode)
		    {
				//find the nextSibling of guid
				MyInfoViewNode sibNode = getCurrentDocument().getNthChild (0).getNextSiblingOfId (guid);
				//Sibling is of same container type
				if (((PanesNode) parent).getSplit())
				{
					// The last column has no next sibling, so its width changes without any
					// neighbour being adjusted.
					if (sibNode != null)
						remainder = processSibWidthHelper (sibNode, parent, change, isIncreasing);
				}
				//guid has uncles, the node to keep growing
				//also must dig for the in-between grandparent parental to uncle-growing node
				else
				{
					// The node sits in a row stack, so its width is also the stack's width. The
					// stack's next sibling takes up the difference.
					MyInfoViewNode grandParent = getCurrentDocument().getNthChild (0).getParentOfId (parent.getId());
					MyInfoViewNode uncleNode = getCurrentDocument().getNthChild (0).getNextSiblingOfId (parent.getId());
					if (uncleNode != null)
					{
						//if only one sibling, no need to carry out operation on siblings
						//this will keep the uncles from the last sibling diminishing or increasing
						//depending on what you want to do with it...
						if (parent.getNumberOfChildren() > 1)
						{
							//find the maximum width among the siblings
							int maxSibWidth = findMaxSibWidth (dashNode, parent);
							// With several rows, only growth beyond the widest row changes the
							// stack. For example, rows 60 and 40 with the 40 row resized to 70
							// give change 70-max(60,40)=10.
							if (isIncreasing)
							{
								if (Integer.parseInt (length) > Math.max (maxSibWidth, Integer.parseInt (origLength)))
								{
									change = Math.abs (Integer.parseInt (length) - Math.max (maxSibWidth, Integer.parseInt (origLength)));
							    	remainder = processSibWidthHelper (uncleNode, grandParent, change, isIncreasing);
								}
						    }
							else
							{
								// Shrinking frees space only while this row was the widest. For
								// example, orig 60, sibling max 40 and new 30 give change
								// 60-max(30,40)=20 for the uncle to gain.
								if (Integer.parseInt (origLength) > maxSibWidth)
								{
									change = Math.abs (Integer.parseInt (origLength) - Math.max (Integer.parseInt (length), maxSibWidth));
									remainder = processSibWidthHelper (uncleNode, grandParent, change, isIncreasing);
								}
							}
						}
						else
							remainder = processSibWidthHelper (uncleNode, grandParent, change, isIncreasing);
					}
				}
		    }
			//whatever the siblings could not absorb is taken off the requested length
			dashNode.setWidth (String.valueOf (Integer.valueOf (length).intValue() - remainder));
		}
		//size request in height...
		else
		{
			// The height branch mirrors the width one, with horizontal splits treated as siblings
			// sharing height.
			origLength = dashNode.getHeight();
			int change = Math.abs (Integer.valueOf (origLength).intValue() - Integer.valueOf (length).intValue());

			boolean isIncreasing = Integer.valueOf (length).intValue() > Integer.valueOf (origLength).intValue();

			// what is the sibling situation at a glance?
		    //look up the tree
			MyInfoViewNode parent = getCurrentDocument().getParentOfId (guid);
			int remainder = 0;
		    // Any parent other than a horizontally split PanesNode takes the uncle branch below.
		    if (parent instanceof PanesNode && (! ((PanesNode) parent).getSplit()))
		    {
				//find the nextSibling of guid
				MyInfoViewNode sibNode = getCurrentDocument().getNthChild (0).getNextSiblingOfId (guid);
				if (sibNode != null)
					remainder = processSibHeightHelper (sibNode, parent, change, isIncreasing);
		    }
			//guid has uncles, the node to keep growing
			//also must dig for the in-between grandparent parental to uncle-growing node
			else
			{
				// The node's height is also its column container's height, so the container's next
				// sibling absorbs the change.
				MyInfoViewNode grandParent = getCurrentDocument().getNthChild (0).getParentOfId (parent.getId());
				MyInfoViewNode uncleNode = getCurrentDocument().getNthChild (0).getNextSiblingOfId (parent.getId());
				if (uncleNode != null)
				{
					if (parent.getNumberOfChildren() > 1)
					{
						// The same widest-sibling rule as for width, using the tallest of the
						// other children.
						int maxSibHeight = findMaxSibHeight (dashNode, parent);
						if (isIncreasing)
						{
							if (Integer.parseInt (length) > Math.max (maxSibHeight, Integer.parseInt (origLength)))
							{
								change = Math.abs (Integer.parseInt (length) - Math.max (maxSibHeight, Integer.parseInt (origLength)));
								remainder = processSibHeightHelper (uncleNode, grandParent, change, isIncreasing);
							}
						}
						else
						{
							// For example, orig 50, tallest other 40 and new 30 give change
							// 50-max(30,40)=10.
							if (Integer.parseInt (origLength) > maxSibHeight)				 
							{
								change = Math.abs (Integer.parseInt (origLength) - Math.max (Integer.parseInt (length), maxSibHeight));
								remainder = processSibHeightHelper (uncleNode, grandParent, change, isIncreasing);
							}
						}
					}
					else
						remainder = processSibHeightHelper (uncleNode, grandParent, change, isIncreasing);
				}
			}
			//whatever the siblings could not absorb is taken off the requested length
			dashNode.setHeight (String.valueOf (Integer.valueOf (length).intValue() - remainder));
		}
	}

   /**
    * Returns the largest width among the parent's children other than the node, compared by id, or
    * -1 when there are none. Every child's width is parsed, the node's own included, so each must
    * be numeric.
    */
   private int findMaxSibWidth (MyInfoViewNode node, MyInfoViewNode parent)
	{
		//what is the max width of siblings of a node
		int result = -1;
		List children = parent.getAllChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext())
		{
			MyInfoViewNode child = (MyInfoViewNode) iter.next();
			int width = Integer.parseInt (child.getWidth());
			if ((!child.getId().equals (node.getId())) && (width > result))
				result = width;
		}
		return result;
	}

	/**
	 * Same as findMaxSibWidth, but for heights.
	 */
	private int findMaxSibHeight (MyInfoViewNode node, MyInfoViewNode parent)
	{
		//what is the max height of siblings of a node
		int result = -1;
		List children = parent.getAllChildren();
		Iterator iter = children.iterator();
		while (iter.hasNext())
		{
			MyInfoViewNode child = (MyInfoViewNode) iter.next();
			int height = Integer.parseInt (child.getHeight());
			if ((!child.getId().equals (node.getId())) && (height > result))
				result = height;
		}
		return result;
	}



	/**
	 * Changes a neighbour's width by change and returns what could not be absorbed. When the
	 * resized pane grows, the neighbour shrinks to no less than 5 and passes the shortfall to its
	 * next sibling. When the resized pane shrinks, the neighbour gains the full amount. A
	 * container is resolved to the leaves that border the change.
	 */
	private int processSibWidthHelper (MyInfoViewNode node, MyInfoViewNode parent, int change, boolean isIncreasing) throws MyInfoViewException
	{
 		if (node instanceof PanesNode)
		{
		    //two cases here: node is of the same split orientation, or the opposite
			//recurse, dive down the tree
			PanesNode panes = (PanesNode) node;
			// In a vertical split only the first child borders the resized pane, so only it takes
			// the change.
			if (panes.getSplit())
			{
				MyInfoViewNode childNode = panes.getNthChild (0);
				return processSibWidthHelper (childNode, node, change, isIncreasing);
			}
			else
			{
				// In a horizontal split every row shares the width, so each row takes the change.
				// The largest remainder is returned because the narrowest-limited row caps the
				// whole stack.
				List children = node.getAllChildren();
				Iterator iter = children.iterator();
				List remainders = new LinkedList();
				while (iter.hasNext())
				{
					MyInfoViewNode childNode = (MyInfoViewNode) iter.next();
					int remainder = processSibWidthHelper (childNode, node, change, isIncreasing);
				    remainders.add (new Integer (remainder));
				}	
				//get the maximum of the remainders
				Integer result = (Integer) Collections.max (remainders);
				return result.intValue();
			}
		}
	    //is it growing?
		if (isIncreasing)
		{
			int sibWidth = Integer.valueOf (node.getWidth()).intValue();
		    // The neighbour is narrower than the change. It drops to 5 and gives up sibWidth-5,
		    // and the rest moves on. For example, width 20 and change 30 give 15 freed and 15
		    // passed on.
		    if (sibWidth < change)
			{
				node.setWidth (String.valueOf (5));
		    	String id = node.getId();
				MyInfoViewNode sibNode = getCurrentDocument().getNthChild (0).getNextSiblingOfId (id);
				int remainder = 0;
				if (sibNode != null)
					remainder = processSibWidthHelper (sibNode, parent, change - (sibWidth - 5), isIncreasing);
				else
					remainder = change - (sibWidth - 5);
				return remainder;
			}
			else
      		{
				//keep a minimum of five units
				if (sibWidth - change < 5)
				{
					// The neighbour can cover the change but would fall below 5, so it stops at 5.
					// For example, width 22 and change 20 would leave 2: it stops at 5 and the
					// shortfall 5-(22-20)=3 moves on. With no next sibling, 20-(22-5)=3 is
					// returned, the same figure.
					node.setWidth (String.valueOf (5));
					String id = node.getId();
			  		MyInfoViewNode sibNode = getCurrentDocument().getNthChild (0).getNextSiblingOfId (id);
					int remainder = 0;
					if (sibNode != null)
						remainder = processSibWidthHelper (sibNode, parent, 5 - (sibWidth - change), isIncreasing);
					else
						remainder = change - (sibWidth - 5);
					return remainder;
				}
				//node satisfies the need to diminish
				else
				{
					// The neighbour absorbs all of it, so nothing remains.
					node.setWidth (String.valueOf (sibWidth - change));
					return 0;
				}
			}
		}
		//must be decreasing
		else
		{
			// Growing a neighbour has no upper limit, so the remainder is always 0.
			int sibWidth = Integer.valueOf (node.getWidth()).intValue();
			node.setWidth (String.valueOf (sibWidth + change));
			return 0;
		}
	}



	/**
	 * Mirrors processSibWidthHelper for heights. A horizontal split passes the change to its first
	 * child only, and a vertical split applies it to every column and returns the largest
	 * remainder.
	 */
	private int processSibHeightHelper (MyInfoViewNode node, MyInfoViewNode parent, int change, boolean isIncreasing) throws MyInfoViewException
	{
 		if (node instanceof PanesNode)
		{
			//node is of the same split orientation, or the opposite
			//recurse, dive down the tree
			PanesNode panes = (PanesNode) node;
			//not of the same orientation
			if (! panes.getSplit())
			{
				// Not vertically split means rows are stacked, so only the first row borders the
				// change.
				MyInfoViewNode childNode = panes.getNthChild (0);
				return processSibHeightHelper (childNode, node, change, isIncreasing);
			}
			else
			{
				// Columns share the height, so each takes the change and the worst remainder wins.
				List children = node.getAllChildren();
				Iterator iter = children.iterator();
				List remainders = new LinkedList();
				while (iter.hasNext())
				{
					MyInfoViewNode childNode = (MyInfoViewNode) iter.next();
					int remainder = processSibHeightHelper (childNode, node, change, isIncreasing);
					remainders.add (new Integer (remainder));
				}	
				//get the maximum of the remainders
				Integer result = (Integer) Collections.max (remainders);
				return result.intValue();
			}
		}
  		//is it growing?
		if (isIncreasing)
		{
			int sibHeight = Integer.valueOf (node.getHeight()).intValue();
		    // The same rule as for width: for example, height 20 and change 30 leave the neighbour
		    // at 5 with 15 passed on.
		    if (sibHeight < change)
				{
				node.setHeight (String.valueOf (5));
		      	String id = node.getId();
				MyInfoViewNode sibNode = getCurrentDocument().getNthChild (0).getNextSiblingOfId (id);
				int remainder = 0;
				if (sibNode != null)
					remainder = processSibHeightHelper (sibNode, parent, change - (sibHeight - 5), isIncreasing);
				else
					remainder = change - (sibHeight - 5);
				return remainder;
			}
			else
			{
				//keep a minimum of five units
				if (sibHeight - change < 5)
				{
					// For example, height 22 and change 20 stop at 5 and pass 3 on.
					node.setHeight (String.valueOf (5));
					String id = node.getId();
					MyInfoViewNode sibNode = getCurrentDocument().getNthChild (0).getNextSiblingOfId (id);
					int remainder = 0;
					if (sibNode != null)
						remainder = processSibHeightHelper (sibNode, parent, 5 - (sibHeight - change), isIncreasing);
					else
						remainder = change - (sibHeight - 5);
					return remainder;
				}
				else //node satisfies the need to diminish
				{
					node.setHeight (String.valueOf (sibHeight - change));
					return 0;
				}
			}
		}
		//is it decreasing?
		else
		{
			int sibHeight = Integer.valueOf (node.getHeight()).intValue();
			// Growing a neighbour's height is unbounded, so nothing remains.
			node.setHeight (String.valueOf (sibHeight + change));
			return 0;
		}
	}
	



    ////////////////////////////////////////////////////////////////////////////////


    // Helper handler functions

    private void process_properties_call (Element call) throws MyInfoViewException
	{
        // Handles only get_properties; other method names do nothing here. Results go to request
        // attributes: propertiesPageHeader, bodyPreTree, bodyPostTree, and expandToId when one
        // applies.
        if (call == null)
        {
            throw new IllegalArgumentException();
        }

        String methodName;
        try
        {
            // A missing method element makes getNodeValue throw, which ends as
            // MyInfoViewException.
            Node methodNode = XPathAPI.selectSingleNode (call, "method/text()");
			methodName = methodNode.getNodeValue();
            if (methodName == null || methodName.equals (""))
            {
                throw new MyInfoViewException (m_internalErrorMsg);
            }
        }
        catch (Exception e)
        {
			throw new MyInfoViewException (e);
        }
        if (methodName.equalsIgnoreCase ("get_properties"))
        {
            // get guid param
			String guid;
			try
			{
				Node guidNode = XPathAPI.selectSingleNode (call, "params/param/string/text()");
				if (guidNode == null)
					throw new MyInfoViewException (m_internalErrorMsg);
				guid = guidNode.getNodeValue();
				if (guid == null || guid.equals (""))
					throw new MyInfoViewException (m_internalErrorMsg);
			}
			catch (Exception e)
			{
				throw new MyInfoViewException (e);
			}

			// Output header
			((HttpServletRequest) m_piRequest).setAttribute ("propertiesPageHeader", getPropertiesHeader());
            // Output 'content' as tree for editting
			WebPartNode node = (WebPartNode) getCurrentDocument().getChildById (guid);
			String content = getPropertiesBody (node);
			// The rendered body is split around a delimiter element. Text before and after it
			// become separate attributes, and the delimiter with its contents is dropped so the
			// page can put its own tree there. Both delimiters must be present, or substring
			// throws.
			final String beginDelimiter = "<dashboardPropertiesDialogTreeViewControl>";
			final String endDelimiter = "</dashboardPropertiesDialogTreeViewControl>";
			int iBeginDelimiter = content.indexOf (beginDelimiter);
			int iEndDelimiter = content.indexOf (endDelimiter, iBeginDelimiter + beginDelimiter.length());
			((HttpServletRequest) m_piRequest).setAttribute ("bodyPreTree", content.substring (0, iBeginDelimiter));
			((HttpServletRequest) m_piRequest).setAttribute ("bodyPostTree", content.substring (iEndDelimiter + endDelimiter.length()));

			// For a part whose URL points at a repository object, the tree is told to expand to
			// that object's id.
			if (node.isUrlInfoStoreUrl())
				((HttpServletRequest) m_piRequest).setAttribute ("expandToId", new Integer (node.getInfoObjectId()));
        }
    }

    // XPath lookup helpers

    private NodeList getRequestCalls() throws MyInfoViewException
	{
        //
        String call = m_piRequest.getParameter ("call");
        // The "call" parameter holds a request document whose /request/methodCall children are the
        // calls. A missing or empty parameter is an internal error.
        if (call == null || call.equals (""))
        {
			throw new MyInfoViewException (m_internalErrorMsg);
        }

        // Surrounding whitespace is trimmed, since a parser rejects anything before an XML
        // declaration.
        call = call.trim();
        StringReader callReader = new StringReader (call);
        InputSource callSource = new InputSource (callReader);

        // Build XML DOM document
        Document requestDoc;
		try
		{
	        DocumentBuilder docBuilder = MyInfoViewUtility.getDocumentBuilder();
			// The builder is shared, and builders are not thread-safe, so parsing and setting the
			// resolver happen under its lock. That way no other thread can swap the resolver in
			// between.
			synchronized (docBuilder)
			{
				// external entities and DTDs referenced by the call are not loaded
				docBuilder.setEntityResolver (new EntityResolver()
				{
					public InputSource resolveEntity (String publicId, String systemId)
					{
						return new InputSource (new StringReader (""));
					}
				});
				requestDoc = docBuilder.parse (callSource);
			}
		}
		catch (Exception e)
		{
			throw new MyInfoViewException (e);
		}

        // Get the method calls

		try
		{
			// Only methodCall elements directly under the request root are selected; calls nested
			// deeper are ignored.
			NodeList methodCalls = XPathAPI.selectNodeList (requestDoc, "/request/methodCall");
			if (methodCalls == null)
				throw new MyInfoViewException (m_internalErrorMsg);
			return methodCalls;
		}
		catch (Exception e)
		{
			throw new MyInfoViewException (e);
		}
	}

    /**
     * Fetched once per instance and reused by save and load.
     */
    private IInfoStore getInfoStore() throws MyInfoViewException
	{
        if (m_iStore == null)
        {
            m_iStore = MyInfoViewUtility.getInfoStore (m_piRequest);
        }
        return m_iStore;
    }

    /**
     * Only the layout and naming properties are requested, which is all render reads from the
     * object.
     */
    private IMyInfoView load_infoobject () throws MyInfoViewException
    {
		try
		{
			return (IMyInfoView)
				TraversalLogic.getInstance().getInfoObject(
						getInfoStore(),
						m_dashboardId,
						"SI_LAYOUT_XML, SI_NAME, SI_LOC_NAMES, SI_LOC_ORIGINAL_LOCALE");
		}
		catch (SDKException e)
		{
			throw new MyInfoViewException (e);
		}
    }

    /**
     * Builds a dashboard XML string for a template id, and each element gets a fresh
     * java.rmi.server.UID as its id. Sizes are percentages that add up to 100 along each split.
     * The root's project attribute is the current m_dashboardId, so set it before calling. An id
     * without a case yields an empty dashboard element.
     */
    private String generate_xml_for_template (int layout)
	// Builds the layout XML for the given template id
	{
		String xml = "<?xml version=\"1.0\"?>";
		xml = xml + "<dashboard id=\"";
		UID uid = new UID();
		xml = xml + uid.toString();
		xml = xml + "\" project=\"";
		xml = xml + m_dashboardId;
		xml = xml + "\">";

		switch (layout)
		{
			// One pane fills 100 by 100.
			case 0: // Single pane
				xml = xml + "<pane id=\"";
				xml = xml + new UID().toString();
				xml = xml + "\" width=\"100\" height=\"100\">";
				xml = xml + "<content id=\"";
				xml = xml + new UID().toString();
				xml = xml + "\" src=\"\"/>";
				xml = xml + "</pane>";
				break;
			// Two side-by-side panes, 50 wide each.
			case 1: // Two columns
				xml = xml + "<panes id=\"";
				xml = xml + new UID().toString();
				xml = xml + "\" split=\"vertical\">";
					xml = xml + "<pane id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" width=\"50\" height=\"100\">";
					xml = xml + "<content id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" src=\"\"/>";
					xml = xml + "</pane>";
					xml = xml + "<pane id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" width=\"50\" height=\"100\">";
					xml = xml + "<content id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" src=\"\"/>";
					xml = xml + "</pane>";
				xml = xml + "</panes>";
				break;
			// Columns of 25, 50 and 25 width.
			case 2: // Three columns
				xml = xml + "<panes id=\"";
				xml = xml + new UID().toString();
				xml = xml + "\" split=\"vertical\">";
					xml = xml + "<pane id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" width=\"25\" height=\"100\">";
					xml = xml + "<content id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" src=\"\"/>";
					xml = xml + "</pane>";
					xml = xml + "<pane id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" width=\"50\" height=\"100\">";
					xml = xml + "<content id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" src=\"\"/>";
					xml = xml + "</pane>";
					xml = xml + "<pane id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" width=\"25\" height=\"100\">";
					xml = xml + "<content id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" src=\"\"/>";
					xml = xml + "</pane>";
				xml = xml + "</panes>";
				break;
			// Two stacked panes, 50 high each.
			case 5: //Two Rows
				xml = xml + "<panes id=\"";
				xml = xml + new UID().toString();
				xml = xml + "\" split=\"horizontal\">";
				xml = xml + "<pane id=\"";
				xml = xml + new UID().toString();
				xml = xml + "\" width=\"100\" height=\"50\">";
				xml = xml + "<content id=\"";
				xml = xml + new UID().toString();
				xml = xml + "\" src=\"\"/>";
				xml = xml + "</pane>";
				xml = xml + "<pane id=\"";
				xml = xml + new UID().toString();
				xml = xml + "\" width=\"100\" height=\"50\">";
				xml = xml + "<content id=\"";
				xml = xml + new UID().toString();
				xml = xml + "\" src=\"\"/>";
				xml = xml + "</pane>";
				xml = xml + "</panes>";
				break;
			// Rows of 25, 50 and 25 height.
			case 6: // Three rows
				xml = xml + "<panes id=\"";
				xml = xml + new UID().toString();
				xml = xml + "\" split=\"horizontal\">";
					xml = xml + "<pane id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" width=\"100\" height=\"25\">";
					xml = xml + "<content id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" src=\"\"/>";
					xml = xml + "</pane>";
					xml = xml + "<pane id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" width=\"100\" height=\"50\">";
					xml = xml + "<content id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" src=\"\"/>";
					xml = xml + "</pane>";
					xml = xml + "<pane id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" width=\"100\" height=\"25\">";
					xml = xml + "<content id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" src=\"\"/>";
					xml = xml + "</pane>";
				xml = xml + "</panes>";
				break;
			// A 25-high top row, a 50-high middle row split into 25/50/25 columns, and a 25-high
			// bottom row, all nested in one horizontal container.
			case 10: // SharePoint style
				xml = xml + "<panes id=\"";
				xml = xml + new UID().toString();
				xml = xml + "\" split=\"horizontal\">";
					xml = xml + "<pane id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" width=\"100\" height=\"25\">";
					 	xml = xml + "<content id=\"";
						xml = xml + new UID().toString();
						xml = xml + "\" src=\"\"/>";
					xml = xml + "</pane>";
					xml = xml + "<panes id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" split=\"vertical\" height=\"50\">";
						xml = xml + "<pane id=\"";
						xml = xml + new UID().toString();
						xml = xml + "\" width=\"25\" height=\"50\">";
						 xml = xml + "<content id=\"";
						 xml = xml + new UID().toString();
						 xml = xml + "\" src=\"\" width=\"100\"/>";
						xml = xml + "</pane>";
						xml = xml + "<pane id=\"";
						xml = xml + new UID().toString();
						xml = xml + "\" width=\"50\" height=\"50\">";
						xml = xml + "<content id=\"";
						xml = xml + new UID().toString();
						xml = xml + "\" src=\"\" width=\"100\"/>";
						xml = xml + "</pane>";
						xml = xml + "<pane id=\"";
						xml = xml + new UID().toString();
						xml = xml + "\" width=\"25\" height=\"50\">";
						xml = xml + "<content id=\"";
						xml = xml + new UID().toString();
						xml = xml + "\" src=\"\" width=\"100\"/>";
						xml = xml + "</pane>";
					xml = xml + "</panes>";
					xml = xml + "<pane id=\"";
					xml = xml + new UID().toString();
					xml = xml + "\" width=\"100\" height=\"25\">";
					 	xml = xml + "<content id=\"";
						xml = xml + new UID().toString();
						xml = xml + "\" src=\"\"/>";
					xml = xml + "</pane>";
				xml = xml + "</panes>";
				break;
		}
		xml = xml + "</dashboard>";
		return xml;
	}




    // Communication and transformation helpers

    private Transformer load_stylesheet (String module) throws MyInfoViewException
	{
		// Returns a new Transformer for the module's stylesheet in the user's language. Compiled
		// Templates are cached statically under "module:lang", shared by all instances and guarded
		// by the map's lock. A Transformer is created per call because Templates may be shared
		// across threads while a Transformer may not.
		if ((module == null) || (module.equals ("")))
			throw new IllegalArgumentException();

        ResourceBundle resource = ResourceBundle.getBundle ("com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview.MyInfoViewResources",
                                                            UserSettings.getLocale (m_piRequest, MyInfoViewUtility.getIdentity (m_piRequest)));
        // The language name is part of the cache key and names the text stylesheet included below.
        String lang = resource.getString ("xslt.myinfoview.locale.name");

		// Have we cached a copy of this one?
		Templates cachedCopy;
		synchronized (m_templates)
		{
			cachedCopy = (Templates) m_templates.get (module + ":" + lang);
		}
		if (null != cachedCopy)
		{
			try
			{
				return cachedCopy.newTransformer();
			}
			catch (TransformerConfigurationException e)
			{
				throw new MyInfoViewException (e);
			}
		}

		//load and parse xslt
		InputStream xsltStream = getXslt (module);
		// A missing stylesheet resource is an internal error, not a null result.
		if (null == xsltStream)
			throw new MyInfoViewException (m_internalErrorMsg);
		Document xslt;
		try
		{
			DocumentBuilder docBuilder = MyInfoViewUtility.getDocumentBuilder (true);
			synchronized (docBuilder)
			{
				xslt = docBuilder.parse (xsltStream);
			}
		}
		catch (Exception e)
		{
			// Parse errors lose their cause here and surface only as the localised internal
			// message.
			throw new MyInfoViewException (m_internalErrorMsg);
		}
		Element root = xslt.getDocumentElement();
		// The appended include pulls in locstext-<lang>.xslt, which SharedResourcesResolver maps
		// to a shared resource at compile time.
		Element elem = xslt.createElementNS ("http://www.w3.org/1999/XSL/Transform", "xsl:include");
		elem.setAttribute ("href", "locstext-" + lang + ".xslt");
		root.appendChild (elem);

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
		transformerFactory.setURIResolver (new SharedResourcesResolver());
        DOMSource xsltSource = new DOMSource (xslt);
		try
		{
			// Compiling happens outside the lock, so two threads missing the cache together may
			// both compile; the later put just replaces an equal entry.
			Templates result = transformerFactory.newTemplates (xsltSource);

			// Cache
			synchronized (m_templates)
			{
				m_templates.put (module + ":" + lang, result);
			}

            return result.newTransformer();
		}
		catch (TransformerConfigurationException e)
		{
			throw new MyInfoViewException (e);
		}
	}

	/**
	 * Renders a small content document with the project id and the do-request and main URLs
	 * through the properties-dialog-header stylesheet, and returns the markup as a string.
	 */
	private String getPropertiesHeader () throws MyInfoViewException
	{
		// creates a minimal private document
		Document doc = MyInfoViewUtility.createDocument();
		// adds XML declaration
		try
		{
			// A failure to add the declaration is ignored and rendering goes on without it.
			ProcessingInstruction pi = doc.createProcessingInstruction ("xml", "version = \"1.0\"");
			doc.appendChild (pi);
		}
		catch (DOMException e)
		{
		}
		// adds root content node
		Element root = doc.createElement ("content");
		doc.appendChild (root);
		// sets project attribute on content node
		root.setAttribute ("project", String.valueOf (m_dashboardId));
		root.setAttribute ("url_dorequest", getDoRequestUrl());
		root.setAttribute ("url_main", getMainPageUrl());
		// renders
		StringWriter sw = new StringWriter();
		StreamResult sr = new StreamResult (sw);
		try
		{
			load_stylesheet ("properties-dialog-header").transform (new DOMSource (doc), sr);
		}
		catch (TransformerException e)
		{
			throw new MyInfoViewException (e);
		}
		try
		{
			sw.close();
		}
		catch (IOException e)
		{
			throw new MyInfoViewException (e);
		}
		return sw.toString();
	}

	/**
	 * Renders one web part, with the project id added to its root, through the
	 * properties-dialog-content stylesheet. The request passed to getXmlDoc is null here.
	 */
	private String getPropertiesBody (WebPartNode webPart) throws MyInfoViewException
	{
		Document doc = webPart.getXmlDoc (MyInfoViewUtility.createDocument(), null);
		//add extra params
		Element root = doc.getDocumentElement();
		root.setAttribute ("project", String.valueOf (m_dashboardId));
		//render
		StringWriter sw = new StringWriter();
		StreamResult sr = new StreamResult (sw);
		try
		{
			load_stylesheet ("properties-dialog-content").transform (new DOMSource (doc), sr);
		}
		catch (TransformerException e)
		{
			throw new MyInfoViewException (e);
		}
		try
		{
			sw.close();
		}
		catch (IOException e)
		{
			throw new MyInfoViewException (e);
		}
		return sw.toString();
	}


    /**
     * Streams the transform result straight into the response writer, so nothing may be written to
     * the response before it.
     */
    private void output_xsl (Document doc, String module) throws MyInfoViewException
    {
        DOMSource xmlSource = new DOMSource (doc);
		StreamResult result;
		try
		{
	        result = new StreamResult (m_piResponse.getWriter());
		}
		catch (IOException e)
		{
			throw new MyInfoViewException (e);
		}
		try
		{
			load_stylesheet (module).transform (xmlSource, result);
		}
		catch (TransformerException e)
		{
			throw new MyInfoViewException (e);
		}
	}


    /**
     * Serialises the DOM with default output settings into bytes and decodes them as UTF-8. An
     * empty string is returned if that encoding is reported unsupported.
     */
    private String docToString (Document doc) throws MyInfoViewException
	{
		String docXml = "";
        try
        {
            OutputFormat of = new OutputFormat();
            ByteArrayOutputStream xmlStream = new ByteArrayOutputStream();
            OutputStreamWriter w = new OutputStreamWriter (xmlStream, "UTF-8");
            XMLSerializer xmlSerializer = new XMLSerializer (xmlStream, of);
            try
            {
                xmlSerializer.serialize (doc);
                xmlStream.close();
            }
            catch (IOException e)
            {
                throw new MyInfoViewException (e);
            }
            docXml = xmlStream.toString ("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
        }
		return docXml;
	}

    /**
     * Must run first in each public entry point, because every helper reads these fields. Any null
     * argument is rejected before state is touched.
     */
    private void init (HttpServletRequest request, HttpServletResponse response, HttpSession session)
	{
        if (request == null || response == null || session == null)
            throw new IllegalArgumentException();

        m_piRequest = request;
        m_piResponse = response;
        m_piSession = session;

		// The context path prefixes every absolute URL handed to the stylesheets.
		m_context = WebUtils.getContextPath (m_piRequest);
	
        // Cache internal error string
        m_internalErrorMsg = MyInfoViewUtility.getResourceBundle (m_piRequest, MyInfoViewUtility.getIdentity (m_piRequest)).getString ("error.internal");
    }

    /**
     * Always -1, so all new untitled dashboards in a session share one workspace slot.
     */
    private int getNextNewProjectId()
	{
		return -1;
    }

	/**
	 * Resolves the stylesheet relative to this class, through the static overload.
	 */
	private InputStream getXslt (String module)
	{
		return getXslt (getClass(), module);
	}

    // Session workarounds ///////////////////////////////////////////////////////////

    private void storeWorkspace () throws MyInfoViewException
	{
		//store xml to session under unique ID
		MyInfoViewUtility.setStoredXml (m_piSession, m_dashboardId, getCurrentXml());
		//Labelled with dashboard session key - store applicable items
        String sessionKey = MyInfoViewUtility.getSessionKey (m_dashboardId);
		// Every attribute name is the dashboard's session key plus a fixed suffix. The suffixes
		// must match those read in retrieveWorkspace.
		m_piSession.setAttribute (sessionKey + "Name", m_name);
		m_piSession.setAttribute (sessionKey + "MaximizedWebPart", m_maximizedWebPartGuid);
		m_piSession.setAttribute (sessionKey + "Modified", new Boolean (m_bModified));
		m_piSession.setAttribute (sessionKey + "ViewOnly", new Boolean (m_bViewOnly));
		m_piSession.setAttribute (sessionKey + "CanSave", new Boolean (m_bAllowSave));
		m_piSession.setAttribute (sessionKey + "CanSaveAs", new Boolean (m_bAllowSaveAs));
	}

	/**
	 * Restores the workspace saved by storeWorkspace for m_dashboardId. If no XML is stored,
	 * SessionExpired carries the id and source page so the caller can restart. The flags are
	 * unboxed without null checks, so they must have been stored along with the XML.
	 */
	private void retrieveWorkspace (String sourcePage) throws MyInfoViewException.SessionExpired
	{
		//retrieve xml from session
		String sessionXml = MyInfoViewUtility.getStoredXml (m_piSession, m_dashboardId);
		if (null == sessionXml)
			throw new MyInfoViewException.SessionExpired (m_dashboardId, sourcePage);
		setCurrentXml (sessionXml);
		//restore applicable items
        String sessionKey = MyInfoViewUtility.getSessionKey (m_dashboardId);
		m_name = (String) m_piSession.getAttribute (sessionKey + "Name");
		m_maximizedWebPartGuid = (String) m_piSession.getAttribute (sessionKey + "MaximizedWebPart");
		m_bModified = ((Boolean) m_piSession.getAttribute (sessionKey + "Modified")).booleanValue();
		m_bViewOnly = ((Boolean) m_piSession.getAttribute (sessionKey + "ViewOnly")).booleanValue();
		m_bAllowSave = ((Boolean) m_piSession.getAttribute (sessionKey + "CanSave")).booleanValue();
		m_bAllowSaveAs = ((Boolean) m_piSession.getAttribute (sessionKey + "CanSaveAs")).booleanValue();
	}

    /**
     * Serialises the tree only when no string form exists, and then keeps that string. Calling
     * getCurrentDocument again clears it, since the tree may since have changed.
     */
    private String getCurrentXml () throws MyInfoViewException
	{
		// create string from DOM if necessary
		if ((null != m_doc) && (null == m_xml))
			m_xml = docToString (getCurrentDocument().getXmlDoc (MyInfoViewUtility.createDocument(), null));
		return m_xml;
	}

    private void setCurrentXml (String xml)
	{
		// Clearing the tree makes the new string authoritative; null clears both, and
		// getCurrentDocument then returns null.
		m_xml = xml;
		m_doc = null;
	}

    /**
     * Parses the string into the tree on first use.
     */
    private DocumentNode getCurrentDocument () throws MyInfoViewException
	{
		// create DOM from string if necessary
		if ((null != m_xml) && (null == m_doc))
			m_doc = new DocumentNode (m_xml);
		// The string is cleared on every call, even when the tree already existed, because any
		// caller may change the tree. getCurrentXml then serialises afresh.
		m_xml = null;
		return m_doc;
	}

    private void setCurrentDocument (DocumentNode docNode)
	{
		// The tree becomes authoritative and the string form is dropped.
		m_doc = docNode;
		m_xml = null;
	}

	private boolean getDashboardModified()
	{
		return m_bModified;
	}

	private boolean getCanSave()
	{
		// A save right is not enough; view-only mode also blocks saving.
		return (m_bAllowSave && !m_bViewOnly);
	}

	private boolean getCanSaveAs()
	{
		// Like getCanSave, but for save-as.
		return (m_bAllowSaveAs && !m_bViewOnly);
	}

    private SchemaBean getSchema()
    {
		// The schema is kept in the session; on first use it is built from cookie preferences and
		// stored, so later requests skip the cookies.
		SchemaBean schema = (SchemaBean) m_piSession.getAttribute ("schema");
		if (null == schema)
		{
			schema = new SchemaBean();
            // Set to cookie values
            schema.setPrefsFromCookie (m_piRequest);
			m_piSession.setAttribute ("schema", schema);
		}
		return schema;
    }

    // Utility methods ////////////////////////////////////////////////////////////////

	private String getPaneHeaderBarImageUrl()
	{
		// The image URL comes from the schema and is prefixed with the context path; the footer
		// bar below is built the same way.
		return m_context + getSchema().getUrl (m_piSession.getServletContext(), "img.panel.titlebar");
	}
	private String getPaneFooterBarImageUrl()
	{
		return m_context + getSchema().getUrl (m_piSession.getServletContext(), "img.panel.footerbar");
	}

    private String getImagesUrl()
	{
		// Computed once per instance and reused.
		if (null == m_imagesUrl)
			m_imagesUrl = m_context + getSchema().getUrl (m_piSession.getServletContext(), "myinfoview.images");
		return m_imagesUrl;
	}

    private String getStyleSheetUrl()
	{
		return m_context + getSchema().getStyleSheetUrl (m_piSession.getServletContext());
	}

    private String getDoRequestUrl()
	{
		// Relative URLs, resolved by the browser against the current page.
		return "dorequest.do";
	}

	private String getMainPageUrl()
	{
		return "view.do";
	}

	private String getPropertiesPageUrl()
	{
		return "properties.do";
    }

	private String getSaveAsPageUrl()
	{
		return "saveas.do";
    }
	private String getSaveMyDashboardUrl()
	{
		return "savemydashboard.do";
    }

	private String getDHtmlLibUrl (HttpServletRequest request)
	{
		// These paths are absolute, with the request's context path in front.
		return WebUtils.getContextPath (request) + "/InfoView/dhtmllib/";
	}

	private String getUtilsJSUrl (HttpServletRequest request)
	{
		return WebUtils.getContextPath (request) + "/InfoView/utils/utils.js";
	}

	private String getScreenResizeUrl()
	{
		return "/InfoView/plugin/crystalenterprise/myinfoview/resize.jsp";
	}

	private String getFirstResizeReturnUrl (HttpServletRequest request)
	{
		// Rebuilds the URL of the current request for the resize page to return to. For example,
		// servlet path "/view.do", no path info and query "id=5" give "/view.do?id=5".
		String pathInfo = request.getPathInfo();
		if (null == pathInfo)
			pathInfo = "";

		String queryStr = request.getQueryString();
		if (null == queryStr)
			queryStr = "";
		else
			queryStr = "?" + queryStr;

		return request.getServletPath() + pathInfo + queryStr;
	}

	static private InputStream getXslt (Class curClass, String module)
	{
	    // Module names map to MyInfoView/xslt/<module>.xslt; for example, "dashboard" becomes
	    // MyInfoView/xslt/dashboard.xslt.
	    return SharedResourcesUtils.getResourceAsStream (curClass, "MyInfoView/xslt/" + module + ".xslt");
	}

	// Inner classes ///////////////////////////////////////////////////////////////

	private static class SharedResourcesResolver implements URIResolver
	{
		/**
		 * Called for each xsl:include while compiling. The module is the href up to its first dot,
		 * so "locstext-en.xslt" loads module "locstext-en". An href without a dot makes substring
		 * throw.
		 */
		public Source resolve (String href, String base)
		{
			// Maps an included stylesheet href to the shared xslt resource of the same module
			String module = href.substring (0, href.indexOf ('.'));

			InputStream xsltStream = getXslt (getClass(), module);

			if (null == xsltStream)
			{
				// Null lets the XSLT processor try to resolve the href itself, as the URIResolver
				// contract allows.
				return null;
			}
			else
			{
				return new StreamSource (xsltStream);
			}
		}
	}

    // Private attributes ////////////////////////////////////////////////////////////

    // Session data
    private HttpServletRequest m_piRequest;
    /**
     * Bound by init for the current call only; the instance must not be shared across concurrent
     * requests.
     */
    private HttpServletResponse m_piResponse;
    private HttpSession m_piSession;
	// String based appcontext
	private String m_context;

    // In-memory workspace
    private DocumentNode m_doc = null;
    /**
     * String form of the layout. setCurrentXml clears the tree, getCurrentDocument clears this,
     * and getCurrentXml fills it back from the tree.
     */
    private String m_xml = null;
    /**
     * -1 means resume from the project parameter, as render reads it.
     */
    private int m_dashboardId = -1;
    private boolean m_bViewOnly = false;
	/**
	 * Both save flags default to allowed. Each entry point replaces them, by rights in render or
	 * from the session in retrieveWorkspace.
	 */
	private boolean m_bAllowSave = true;
	private boolean m_bAllowSaveAs = true;
	/**
	 * The maximised part's guid; null or empty means the full layout is shown.
	 */
	private String m_maximizedWebPartGuid = null;
	// Modified state
	private boolean m_bModified = false;
	/**
	 * The display name, which render JS-encodes for the stylesheet and the session carries between
	 * requests.
	 */
	private String m_name = null;

    // Loaded infostore object
    private IInfoStore m_iStore = null;

    /**
     * Lazily built by getImagesUrl.
     */
    private String m_imagesUrl = null;

    // Cache of compiled stylesheets
	private static HashMap m_templates = new HashMap (20);

    // Cached internal error message
    private String m_internalErrorMsg = null;
}// MyInfoView
