package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import java.rmi.server.UID;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Base class for a MyInfoView layout 'tree node'.
 * 
 */
abstract public class MyInfoViewNode {
    /** construct new empty node with new object guid as the id. */
    MyInfoViewNode() {
        // generate a guid which can be used as an HTML anchor
        m_psId = new UID().toString();
    }

    /** return the first child of this node. */
    MyInfoViewNode getFirstChild() throws MyInfoViewException {
        // For nodes built on MyInfoViewNodeWithChildren, a childless node makes this throw
        // IllegalArgumentException instead of returning null, so check hasChildNodes first.
        return getNthChild(0);
    }

    /** Return the id of the node */
    String getId() {
        return m_psId;
    }

    /** Set the id of the node */
    void setId(String id) {
        // Ids are compared with equals during tree lookups, so a null id would fail there; it is
        // rejected here instead.
        if (id == null) {
            throw new IllegalArgumentException();
        }
        m_psId = id;
    }

    /** Return the height of the node */
    String getHeight() {
        return m_psHeight;
    }

    /** Set the height of the node */
    void setHeight(String height) {
        // Null is rejected; the empty string is the unset value, and getXmlNode leaves the
        // attribute out for it.
        if (height == null) {
            throw new IllegalArgumentException();
        }
        m_psHeight = height;
    }

    /** Return the width of the node */
    String getWidth() {
        return m_psWidth;
    }

    /** Set the width of the node */
    void setWidth(String width) {
        // Same rule as height: use "" for unset, never null.
        if (width == null) {
            throw new IllegalArgumentException();
        }
        m_psWidth = width;
    }

    /**
     * construct and return an XML dom tree representation of this node and all
     * of its children.
     */
    public Document getXmlDoc(Document doc, HttpServletRequest request) {
        if (doc == null) {
            throw new IllegalArgumentException();
        }
        Element element;
        element = getXmlNode(doc, request);
        // A DOM document holds only one document element, so doc must not already have a root or
        // this append fails.
        doc.appendChild(element);
        return (doc);
    }

    // init the id and, if requested, the width and height of this node from
    // the attributes of its xml representation
    protected void initFromXml(Element element, boolean bInitWidth,
            boolean bInitHeight) throws MyInfoViewException {
        if (null == element) {
            throw new IllegalArgumentException();
        }
        // getAttribute gives "" for a missing attribute, so a node without an id attribute gets ""
        // as its id, and the id lookups reject "" as an argument.
        setId(element.getAttribute("id"));
        if (bInitWidth) {
            String width = element.getAttribute("width");
            // An absent or empty attribute keeps the current value, which is "" unless it was set
            // earlier.
            if (null != width && width.length() > 0) {
                setWidth(width);
            }
        }
        if (bInitHeight) {
            String height = element.getAttribute("height");
            if (null != height && height.length() > 0) {
                setHeight(height);
            }
        }
    }

    // create the xml element for this node carrying its id and, if requested,
    // its non-empty width and height
    protected Element getXmlNode(Document doc, boolean bInitWidth,
            boolean bInitHeight) {
        if (doc == null) {
            throw new IllegalArgumentException();
        }
        // The tag name must be one MyInfoViewNodeHelper knows ("pane", "panes", "content"), or the
        // saved XML cannot be loaded back.
        Element element = doc.createElement(getXmlNodeName());
        element.setAttribute("id", getId());
        if (bInitWidth) {
            String width = getWidth();
            if (null != width && width.length() > 0) {
                element.setAttribute("width", width);
            }
        }
        if (bInitHeight) {
            String height = getHeight();
            if (null != height && height.length() > 0) {
                element.setAttribute("height", height);
            }
        }
        return element;
    }

    // all nodes should have a string name to use in xml
    abstract String getXmlNodeName();

    // init node values from an xml representation of itself
    abstract void initFromXml(Element element) throws MyInfoViewException;


    /**
     * Subclasses build their own element here, children included; getXmlDoc uses it for the root.
     */
    abstract Element getXmlNode(Document doc, HttpServletRequest request);

    /** delete the specified part */
    abstract boolean deletePart(String sGuidToDelete)
            throws MyInfoViewException;

    // does this element have sub-nodes?
    abstract boolean hasChildNodes();

    // get a child in the middle of the tree which has the specified guid
    abstract MyInfoViewNode getChildById(String sGuid);

    // get a child in the array of children by an index
    abstract MyInfoViewNode getNthChild(int iIndex)
            throws MyInfoViewException;

    // how many children does this node have
    abstract int getNumberOfChildren();

    // return a List of all children which are nodes
    abstract List getAllChildren();

    abstract MyInfoViewNode getParentOfId(String sNodeId);

    abstract MyInfoViewNode getNextSiblingOfId(String id);

    abstract MyInfoViewNode getPrevSiblingOfId(String id);

    // return true if this node may be removed can get rid of any of it's
    // children also
    abstract boolean canDelete() throws MyInfoViewException;

    // split the element with id sIdToSplit according to the boolean
    // vertically(T) or horizontally (F)
    // DOES NOT consider duplicating any of the Web Parts of the thing being
    // split.
    // This should be called on the very ROOT element of the tree.
    abstract MyInfoViewNode splitChild(String sIdToSplit, boolean vertically)
            throws MyInfoViewException;

    // html anchor to refer to the start of this element
    private String m_psId;
    // percentage width and height given the ancestral tree of which we are a
    // part
    private String m_psHeight = "";
    private String m_psWidth = "";
} // class MyInfoViewNode
