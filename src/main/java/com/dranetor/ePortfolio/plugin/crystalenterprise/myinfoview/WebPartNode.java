/*
 * Holds one leaf content item of a MyInfoView layout: a source URL plus header, footer, border
 * visibility and report-viewer settings, read from and written to a "content" XML element.
 * initFromXml reads optional header, footer, display, viewertype, viewerzoom and rptcontent child
 * elements into fields, and getXmlNode writes them back. When getXmlNode is given a request, it
 * resolves the URL through getFinalUrl. The child-navigation methods report no children, and the
 * methods that would reach or split a child throw MyInfoViewException. getKind derives a kind from
 * the URL, and getFinalUrl uses that kind to decide whether viewer options are passed when
 * resolving the URL.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import com.dranetor.ePortfolio.framework.common.WebUtils;
import com.dranetor.webapp.util.html.Encoder;

import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class WebPartNode
  extends MyInfoViewNode
{
  /**
   * Assigned only through setUrl, which rejects null; until then getKind returns an empty kind and
   * isUrlInfoStoreUrl returns false.
   */
  private String m_psUrl;
  private String m_psHeaderText = "";
  private String m_psHeaderUrl = "";
  private String m_psHeaderStyle = "";
  /**
   * All visibility flags start true, so a missing display element or attribute leaves that part
   * shown.
   */
  private boolean m_psHeaderShown = true;
  private String m_psFooterText = "";
  private String m_psFooterUrl = "";
  private String m_psFooterStyle = "";
  private boolean m_psFooterShown = true;
  private boolean m_psTopBorderShown = true;
  private boolean m_psBottomBorderShown = true;
  private boolean m_psLeftBorderShown = true;
  private boolean m_psRightBorderShown = true;
  /**
   * An empty string means the kind has not been derived yet; getKind fills it from m_psUrl on
   * demand.
   */
  private String m_Kind = "";
  private String m_psViewerType = "";
  private boolean m_psViewerToolbarShown = true;
  private String m_psViewerZoom = "";
  private String m_psViewerZoomCustom = "";
  private String m_psRptContent = "";
  private String m_psRptContentUserName = "";
  
  public WebPartNode() {}
  
  public int getNumberOfChildren()
  {
    return 0;
  }
  
  public List getAllChildren()
  {
    return null;
  }
  
  public MyInfoViewNode getNextSiblingOfId(String id)
  {
    return null;
  }
  
  public MyInfoViewNode getPrevSiblingOfId(String id)
  {
    return null;
  }
  
  String getXmlNodeName()
  {
    return "content";
  }
  
  void initFromXml(Element elem)
    throws MyInfoViewException
  {
    // Lets the base-class overload read the shared node attributes before the content-specific
    // children are read.
    initFromXml(elem, false, false);
    
    // DOM getAttribute yields an empty string for a missing attribute, so an element without src
    // stores "" rather than reaching the null check in setUrl.
    setUrl(elem.getAttribute("src"));
    
    Element headerElement;
    try {
      // selectSingleNode returns the first "header" child or null, and a TransformerException is
      // handled the same as an absent header.
      headerElement = (Element)XPathAPI.selectSingleNode(elem, "header");
    }
    catch (TransformerException e) {
      headerElement = null;
    }
    String attrib; if (headerElement != null) {
      // A missing title becomes "", which later makes getXmlNode leave out the whole header
      // element.
      m_psHeaderText = headerElement.getAttribute("title");
      
      attrib = headerElement.getAttribute("url");
      if (attrib != null) {
        m_psHeaderUrl = attrib;
      }
      
      attrib = headerElement.getAttribute("style");
      if (attrib != null) {
        m_psHeaderStyle = attrib;
      }
    }
    
    Element footerElement;
    try
    {
      footerElement = (Element)XPathAPI.selectSingleNode(elem, "footer");
    } catch (TransformerException e) {
      footerElement = null;
    }
    
    if (footerElement != null) {
      m_psFooterText = footerElement.getAttribute("title");
      
      attrib = footerElement.getAttribute("url");
      if (attrib != null) {
        m_psFooterUrl = attrib;
      }
      
      attrib = footerElement.getAttribute("style");
      if (attrib != null) {
        m_psFooterStyle = attrib;
      }
    }
    
    Element displayElement;
    try {
      displayElement = (Element)XPathAPI.selectSingleNode(elem, "display");
    } catch (TransformerException e) {
      displayElement = null;
    }
    
    if (displayElement != null)
    {
      // Each flag falls back to true when its attribute is absent or empty; only the text "false",
      // in any case, hides the part.
      m_psHeaderShown = 
        getXmlBooleanAttribute(displayElement, "showheader", true);
      m_psFooterShown = 
        getXmlBooleanAttribute(displayElement, "showfooter", true);
      m_psTopBorderShown = 
        getXmlBooleanAttribute(displayElement, "showtopborder", true);
      m_psBottomBorderShown = 
        getXmlBooleanAttribute(displayElement, "showbottomborder", true);
      m_psLeftBorderShown = 
        getXmlBooleanAttribute(displayElement, "showleftborder", true);
      m_psRightBorderShown = 
        getXmlBooleanAttribute(displayElement, "showrightborder", true);
    }
    Element cryViewerTypeElement;
    try {
      cryViewerTypeElement = (Element)XPathAPI.selectSingleNode(elem, "viewertype");
    } catch (TransformerException e) {
      cryViewerTypeElement = null;
    }
    
    if (cryViewerTypeElement != null)
    {
      m_psViewerType = cryViewerTypeElement.getAttribute("viewer");
      // The toolbar stays shown unless showtoolbar is "false".
      m_psViewerToolbarShown = 
        getXmlBooleanAttribute(cryViewerTypeElement, "showtoolbar", true);
    }
    Element cryViewerZoomElement;
    try {
      cryViewerZoomElement = (Element)XPathAPI.selectSingleNode(elem, "viewerzoom");
    } catch (TransformerException e) {
      cryViewerZoomElement = null;
    }
    
    if (cryViewerZoomElement != null)
    {
      // An empty zoom level read here means getXmlNode writes no viewerzoom element.
      m_psViewerZoom = cryViewerZoomElement.getAttribute("zoomlevel");
      m_psViewerZoomCustom = cryViewerZoomElement.getAttribute("customzoomlevel");
    }
    
    Element cryRptContentElement;
    try
    {
      cryRptContentElement = (Element)XPathAPI.selectSingleNode(elem, "rptcontent");
    } catch (TransformerException e) {
      cryRptContentElement = null;
    }
    
    if (cryRptContentElement != null)
    {
      // An empty load type read here means getXmlNode writes no rptcontent element and drops the
      // user name with it.
      m_psRptContent = cryRptContentElement.getAttribute("loadtype");
      m_psRptContentUserName = cryRptContentElement.getAttribute("username");
    }
  }
  

  Element getXmlNode(Document doc, HttpServletRequest request)
  {
    // The base class creates the element and fills the shared attributes; the rest of this method
    // appends children to it.
    Element element = getXmlNode(doc, false, false);
    
    // Without a request the stored URL is written as is; with one it goes through getFinalUrl,
    // which may return an error-redirect URL instead.
    if (null == request)
    {

      element.setAttribute("src", getUrl());
    } else {
      element.setAttribute("src", getFinalUrl(getUrl(), request));
    }
    
    // objid is written only for URLs that MyInfoViewUtility recognises as action URIs.
    if (isUrlInfoStoreUrl())
      element.setAttribute("objid", String.valueOf(getInfoObjectId()));
    Element headerElement;
    // The header is written only when it has a title, so a header with only a url or style is lost
    // on a read-write round trip.
    if ((null != m_psHeaderText) && (m_psHeaderText.length() > 0))
    {
      headerElement = doc.createElement("header");
      headerElement.setAttribute("title", m_psHeaderText);
      
      if ((null != m_psHeaderUrl) && (m_psHeaderUrl.length() > 0)) {
        headerElement.setAttribute("url", MyInfoViewUtility.correctUriIfInvalid(m_psHeaderUrl));
      }
      if ((null != m_psHeaderStyle) && (m_psHeaderStyle.length() > 0))
      {
        headerElement.setAttribute("style", m_psHeaderStyle);
      }
      
      element.appendChild(headerElement);
    }
    
    Element footerElement;
    if ((null != m_psFooterText) && (m_psFooterText.length() > 0))
    {
      footerElement = doc.createElement("footer");
      footerElement.setAttribute("title", m_psFooterText);
      
      if ((null != m_psFooterUrl) && (m_psFooterUrl.length() > 0)) {
        footerElement.setAttribute("url", MyInfoViewUtility.correctUriIfInvalid(m_psFooterUrl));
      }
      if ((null != m_psFooterStyle) && (m_psFooterStyle.length() > 0))
      {
        footerElement.setAttribute("style", m_psFooterStyle);
      }
      
      element.appendChild(footerElement);
    }
    
    // The display element is always written with all six flags, so a later read restores the same
    // visibility.
    Element displayElement = doc.createElement("display");
    setXmlBooleanAttribute(displayElement, "showheader", m_psHeaderShown);
    setXmlBooleanAttribute(displayElement, "showfooter", m_psFooterShown);
    
    setXmlBooleanAttribute(displayElement, "showtopborder", m_psTopBorderShown);
    setXmlBooleanAttribute(displayElement, "showbottomborder", m_psBottomBorderShown);
    setXmlBooleanAttribute(displayElement, "showleftborder", m_psLeftBorderShown);
    setXmlBooleanAttribute(displayElement, "showrightborder", m_psRightBorderShown);
    
    element.appendChild(displayElement);
    
    // viewertype is always written so showtoolbar survives, while the viewer attribute is left out
    // when empty.
    Element cryViewerTypeElement = doc.createElement("viewertype");
    if ((null != m_psViewerType) && (m_psViewerType.length() > 0))
    {
      cryViewerTypeElement.setAttribute("viewer", m_psViewerType);
    }
    
    setXmlBooleanAttribute(cryViewerTypeElement, "showtoolbar", m_psViewerToolbarShown);
    element.appendChild(cryViewerTypeElement);
    
    if ((null != m_psViewerZoom) && (m_psViewerZoom.length() > 0))
    {
      // The custom zoom level is written even when empty, as long as a zoom level exists.
      Element cryViewerZoomElement = doc.createElement("viewerzoom");
      cryViewerZoomElement.setAttribute("zoomlevel", m_psViewerZoom);
      cryViewerZoomElement.setAttribute("customzoomlevel", m_psViewerZoomCustom);
      element.appendChild(cryViewerZoomElement);
    }
    
    if ((null != m_psRptContent) && (m_psRptContent.length() > 0))
    {
      Element cryRptContentElement = doc.createElement("rptcontent");
      cryRptContentElement.setAttribute("loadtype", m_psRptContent);
      cryRptContentElement.setAttribute("username", m_psRptContentUserName);
      element.appendChild(cryRptContentElement);
    }
    return element;
  }
  

  // The kind is the third comma-separated field of the URL, cached once found.
  String getKind()
  {
    // While no kind is cached, each call re-tokenizes the URL. StringTokenizer skips empty fields,
    // so "a,,b,c" gives "c" as the kind, and a URL with fewer than three fields leaves the kind
    // empty.
    if ((m_Kind == null) || (m_Kind.length() <= 0))
    {
      if (m_psUrl != null)
      {
        StringTokenizer comToker = new StringTokenizer(m_psUrl, ",");
        if (comToker.countTokens() >= 3)
        {
          comToker.nextToken();
          comToker.nextToken();
          m_Kind = comToker.nextToken();
        }
      }
    }
    
    return m_Kind;
  }
  
  String getUrl()
  {
    return m_psUrl;
  }
  
  void setUrl(String newUrl)
  {
    // An empty URL is accepted; only null is rejected.
    if (newUrl == null)
    {
      throw new IllegalArgumentException();
    }
    m_psUrl = newUrl;
  }
  
  /**
   * Content nodes can neither delete parts nor be deleted.
   */
  boolean deletePart(String sGuid)
  {
    return false;
  }
  
  boolean hasChildNodes()
  {
    return false;
  }
  
  boolean canDelete()
  {
    return false;
  }
  
  MyInfoViewNode getNthChild(int n)
    throws MyInfoViewException
  {
    // A content node has no children, so any request to index into them fails.
    throw new MyInfoViewException(
      "WebPart cannot be the parent of any kinds of MyInfoViewNode");
  }
  
  MyInfoViewNode getChildById(String id)
  {
    return null;
  }
  
  MyInfoViewNode getParentOfId(String id)
  {
    return null;
  }
  
  MyInfoViewNode splitChild(String child, boolean vert)
    throws MyInfoViewException
  {
    // Splitting needs child nodes, which a content node never has.
    throw new MyInfoViewException("WebPart cannot be the parent of any kinds of MyInfoViewNode");
  }
  

  /**
   * When the attribute is missing or empty, the default is returned. If the default is true, only
   * "false" (any case) gives false, so "no" yields true. If the default is false, only "true"
   * gives true.
   */
  private boolean getXmlBooleanAttribute(Element element, String attrName, boolean defaultValue)
  {
    boolean bResult = defaultValue;
    String valueStr = element.getAttribute(attrName);
    if ((null != valueStr) && (valueStr.length() != 0))
    {
      if (bResult == true)
      {
        bResult = valueStr.equalsIgnoreCase("false") ? false : true;
      } else
      {
        bResult = valueStr.equalsIgnoreCase("true") ? true : false;
      }
    }
    return bResult;
  }
  
  private void setXmlBooleanAttribute(Element element, String attrName, boolean value)
  {
    // Writes the lowercase literals that getXmlBooleanAttribute reads back.
    if (value == true) {
      element.setAttribute(attrName, "true");
    } else {
      element.setAttribute(attrName, "false");
    }
  }
  
  private String getFinalUrl(String url, HttpServletRequest request)
  {
    try
    {
      Object[] options = null;
      // Viewer options are built only for the CrystalReport kind; for any other kind, null options
      // are passed.
      if (getKind().equals("CrystalReport"))
      {
        // The toolbar flag is boxed because the options array holds objects.
        options = new Object[] { m_psViewerType, new Boolean(m_psViewerToolbarShown), m_psViewerZoom, m_psViewerZoomCustom, m_psRptContent, m_psRptContentUserName };
      }
      

      // The final argument is "jsi" followed by this node's id; for example, id 7 gives "jsi7".
      return MyInfoViewUtility.resolveActionUri(url, request, getKind(), options, new StringBuffer().append("jsi").append(getId()).toString());
    }
    catch (MyInfoViewException e)
    {
      // On failure, the error is not thrown to the caller. The method returns the context path
      // plus /InfoView/error/redirect.do?errmsg= and the URL-encoded message, and that string
      // becomes the src attribute.
      String errorUrl = new StringBuffer().append(WebUtils.getContextPath(request)).append("/InfoView/error/redirect.do").toString();
      errorUrl = new StringBuffer().append(errorUrl).append("?errmsg=").append(Encoder.encodeURL(e.getLocalizedMessage())).toString();
      return errorUrl;
    }
  }
  
  public boolean isUrlInfoStoreUrl()
  {
    // Null or empty URLs return false without calling MyInfoViewUtility.
    if ((null != m_psUrl) && (m_psUrl.length() > 0)) {
      return MyInfoViewUtility.isActionUri(m_psUrl);
    }
    return false;
  }
  
  public int getInfoObjectId()
  {
    // getXmlNode calls this only after isUrlInfoStoreUrl returned true.
    return MyInfoViewUtility.getInfoObjectId(m_psUrl);
  }
}
