/*
 * Root of the My Info View layout tree, written as a "dashboard" XML element holding at most one
 * child node. It is built around an existing pane or by parsing XML, loading the root element's
 * first child through MyInfoViewNodeHelper. Lookups, deletion and splitting start at the single
 * child and recurse into it. After a nested deletion, canDelete restructures the tree: it replaces
 * a deletable, emptied child with a fresh pane holding one web part, or promotes the child's first
 * grandchild.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import java.io.StringReader;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class DocumentNode extends MyInfoViewNode {
    Document m_piXml;
    MyInfoViewNode m_pChild;

    public DocumentNode(PaneNode pane) {
        m_pChild = null;
        m_pChild = pane;
    }

    public DocumentNode(String xml)  throws MyInfoViewException {
        m_pChild = null;
        if(xml == null || xml.equals("")) {
            throw new IllegalArgumentException();
        }
        DocumentBuilder docBuilder = MyInfoViewUtility.getDocumentBuilder();
        StringReader xmlReader = new StringReader(xml);
        InputSource xmlSource = new InputSource(xmlReader);
        Document doc;
        try {
            // DocumentBuilder instances are not safe for concurrent use, so parsing holds the
            // builder's lock.
            synchronized (docBuilder) {
                doc = docBuilder.parse(xmlSource);
            }
        } catch (Exception e) {
            // Parse failures surface as MyInfoViewException, keeping the parser exception as the
            // underlying one.
            throw new MyInfoViewException(e);
        }
        Element root = doc.getDocumentElement();
        String rootName = root.getNodeName();
        if(!rootName.equals(getXmlNodeName()))
            throw new MyInfoViewException();
        initFromXml(root, false, false);
        m_pChild = MyInfoViewNodeHelper.s_loadNodeFromXML((Element)root.getFirstChild());
    }
    /**
     * The string constructor builds the root through the three-argument form; this overload always
     * throws.
     */
    void initFromXml(Element element) throws MyInfoViewException {
        throw new MyInfoViewException();
    }

    Element getXmlNode(Document doc, HttpServletRequest request) {
        // The child's element, with its own subtree, is nested under the dashboard element.
        Element element = getXmlNode(doc, false, false);
        if(m_pChild != null) {
            Element childElement = m_pChild.getXmlNode(doc, request);
            element.appendChild(childElement);
        }
        return element;
    }

    /**
     * Returns false only when there is no child. A direct match drops the child. Otherwise the
     * child must remove the part or an exception is thrown, and canDelete then restructures the
     * tree with its result ignored.
     */
    boolean deletePart(String sGuid) throws MyInfoViewException {
        if(sGuid == null || sGuid.equals(""))
            throw new IllegalArgumentException();
        boolean result = false;
        if(m_pChild != null) {
            String childId = m_pChild.getId();
            if(childId.equals(sGuid)) {
                m_pChild = null;
                result = true;
            } else {
                boolean deletedIt = m_pChild.deletePart(sGuid);
                if(!deletedIt)
                    throw new MyInfoViewException();
                canDelete();
                result = true;
            }
        }
        return result;
    }

    boolean hasChildNodes() {
        return m_pChild != null;
    }

    boolean canDelete() throws MyInfoViewException {
        boolean result;
        if(m_pChild == null) {
            result = true;
        } else {
            result = m_pChild.canDelete();
            boolean hasChildren = m_pChild.hasChildNodes();
            if(result) {
                if(!hasChildren) {
                    // replace the emptied child with a fresh pane holding one part
                    m_pChild = null;
                    m_pChild = new PaneNode();
                    MyInfoViewNode newPart = new WebPartNode();
                    ((PaneNode)m_pChild).appendChild(newPart);
                } else {
                    // A deletable child that still has children is replaced by its first child,
                    // collapsing one level.
                    MyInfoViewNode grandChild = m_pChild.getFirstChild();
                    m_pChild = grandChild;
                }
            }
        }
        return result;
    }

    /**
     * There is only one child, so n is not used.
     */
    MyInfoViewNode getNthChild(int n) throws MyInfoViewException {
        return m_pChild;
    }

    MyInfoViewNode getChildById(String sGuid) {
        MyInfoViewNode retNode = null;
        if(sGuid == null || sGuid.equals(""))
            throw new IllegalArgumentException();
        if(m_pChild != null) {
            String childId = m_pChild.getId();
            if(childId.equals(sGuid))
                retNode = m_pChild;
            else
                retNode = m_pChild.getChildById(sGuid);
        }
        return retNode;
    }

    MyInfoViewNode getParentOfId(String sGuid) {
        MyInfoViewNode retNode = null;
        if(sGuid == null || sGuid.equals(""))
        {
            throw new IllegalArgumentException();
        }
        if(m_pChild != null) {
            String id = m_pChild.getId();
            if(id.equals(sGuid)) {
                // The root is the parent when its direct child matches. Deeper matches come from
                // the child's own search, and null means not found.
                retNode = this;
            } else {
                retNode = m_pChild.getParentOfId(sGuid);
            }
        }
        return retNode;
    }

    /**
     * Only the argument's presence is checked; the split always applies to the root's current
     * child. The method returns the new pane, or null when there is no child.
     */
    MyInfoViewNode splitChild(String child, boolean vert) {
        if(child == null || child.equals(""))
            throw new IllegalArgumentException();
        PaneNode newPane = null;
        if(m_pChild != null) {
            String oldWidth = m_pChild.getWidth();
            String oldHeight = m_pChild.getHeight();
            Dimension width = new Dimension(oldWidth);
            Dimension height = new Dimension(oldHeight);
            // With vert true a 400px-wide child becomes two 200px-wide panes, and 401px also gives
            // 200px by integer division. Otherwise the height is halved.
            if(vert)
                width.m_magnitude /= 2;
            else
                height.m_magnitude /= 2;
            String newWidth = width.toString();
            String newHeight = height.toString();
            m_pChild.setWidth(newWidth);
            m_pChild.setHeight(newHeight);
            PanesNode panes = new PanesNode();
            // The old child is appended before the new pane, so it stays first in the split.
            panes.appendChild(m_pChild);
            panes.setSplit(vert);
            m_pChild = panes;
            newPane = new PaneNode();
            panes.appendChild(newPane);
            MyInfoViewNode newPart = new WebPartNode();
            newPane.appendChild(newPart);
            newPane.setWidth(newWidth);
            newPane.setHeight(newHeight);
        }
        return newPane;
    }

    public int getNumberOfChildren() {
        return 0;
    }

    public List getAllChildren() {
        return null;
    }

    public MyInfoViewNode getNextSiblingOfId(String id) {
        return null;
    }

    public MyInfoViewNode getPrevSiblingOfId(String id) {
        return null;
    }

    String getXmlNodeName() {
        return "dashboard";
    }
}
