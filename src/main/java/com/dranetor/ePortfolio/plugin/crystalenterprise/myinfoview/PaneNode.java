package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** this represents a simple pane node. */

public class PaneNode extends MyInfoViewNodeWithChildren {

    // XML node name to use if we build it
    @Override
    String getXmlNodeName() {
        // Must match the "pane" tag in MyInfoViewNodeHelper.
        return "pane";
    }

    // init node values from an xml representation of itself
    @Override
    void initFromXml(Element element) throws MyInfoViewException {
        initFromXml(element, true, true);
        try {
            // The path is relative, so only direct "content" children load; a TransformerException
            // is dropped, leaving the pane without children.
            NodeList contentNodes = XPathAPI.selectNodeList(element,
                                                            "content");
            initChildrenFromXml(contentNodes);
        } catch (TransformerException e) {}
    }

    // construct related xml node for this element and all its children
    @Override
    Element getXmlNode(Document doc, HttpServletRequest request) {
        Element element = this.getXmlNode(doc, true, true);
        appendChildXmlNodes(doc, element, request);
        return element;
    }

    // remove any child element which reports that it can be deleted
    void cleanTree() throws MyInfoViewException {
        boolean hasChildren = this.hasChildNodes();
        if (!hasChildren) {
            return;
        }
        Iterator iter = m_piChildren.iterator();
        MyInfoViewNode dashNode;
        while (iter.hasNext()) {
            dashNode = (MyInfoViewNode) iter.next();
            // For a PaneNode child, canDelete prunes that child's own children first, so cleaning
            // is recursive.
            boolean canKill = dashNode.canDelete();
            if (canKill) {
                iter.remove();
            }
        }
        return;
    }

    // can this node be deleted?
    // this is not a noop. We will also delete any children which themselves
    // may need deleting.
    boolean canDelete() throws MyInfoViewException {
        boolean canKill = false;
        // Pruning first lets a pane whose children are all deletable report itself as deletable.
        cleanTree();
        boolean hasChildren = this.hasChildNodes();
        if (!hasChildren) {
            canKill = true;
        }
        return canKill;
    }

    // Split this pane node? cannot create a sub-panel node. Return null.
    MyInfoViewNode splitChild(String sIdToSplit, boolean vertically)
            throws MyInfoViewException {
        // Always null; a pane never splits itself.
        return null;
    }

    // Create a new panel which is maximized and contains the given web part.
    static PaneNode createMaximizedPane(WebPartNode webPart) {
        PaneNode result = new PaneNode();
        // Width and height are percentages, so the new pane fills its parent.
        result.setWidth("100");
        result.setHeight("100");
        result.appendChild(webPart);
        return result;
    }

}
