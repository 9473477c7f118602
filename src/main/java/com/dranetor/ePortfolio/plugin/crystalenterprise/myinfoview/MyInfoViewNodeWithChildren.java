/*
 * Keeps an ordered list of child layout nodes for a tree node and implements the tree operations
 * on it: appending, indexed access, depth-first search by id, finding a node's parent and its
 * siblings, and deleting a node anywhere below. Sibling lookups first locate the parent through
 * getParentOfId, then scan that parent's child list. Children are built from XML through
 * MyInfoViewNodeHelper in document order and written back to XML in list order, so a load and save
 * round trip keeps the layout order.
 */
package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class MyInfoViewNodeWithChildren extends MyInfoViewNode {
    @Override
    public List getAllChildren() {
        // Returns the same list object the node stores, so changes made through the returned list
        // change this node's children.
        return m_piChildren;
    }

    /** append a child node to the list of children */
    public MyInfoViewNode appendChild(MyInfoViewNode in) {
        if (in == null) {
            throw new IllegalArgumentException();
        }
        // Adds at the end with no check for an existing id; the id searches below return whichever
        // match comes first in depth-first order.
        m_piChildren.add(in);
        return (in);
    }

    // does this node have any children?
    @Override
    public boolean hasChildNodes() {
        return (m_piChildren.size() > 0) ? true : false;
    }

    public int getNumberOfChildren() {
        return m_piChildren.size();
    }

    @Override
    public MyInfoViewNode getNextSiblingOfId(String id) {
        // The parent is found by searching downward from this node, so the id must belong to a
        // descendant; this node's own id, or an unknown id, gives null.
        MyInfoViewNode parent = getParentOfId(id);
        if (parent != null && parent.hasChildNodes()) {
            Iterator iter = parent.getAllChildren().iterator();
            MyInfoViewNode node;
            while (iter.hasNext()) {
                node = (MyInfoViewNode) iter.next();
                if (node.getId().equals(id)) {
                    // A matching last child has no next sibling, so null is returned.
                    if (iter.hasNext()) {
                        node = (MyInfoViewNode) iter.next();
                        return node;
                    }
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public MyInfoViewNode getPrevSiblingOfId(String id) {
        MyInfoViewNode parent = getParentOfId(id);
        if (parent != null && parent.hasChildNodes()) {
            List children = parent.getAllChildren();
            Iterator iter = children.iterator();
            MyInfoViewNode node, prevNode = null;
            int i = 0;
            while (iter.hasNext()) {
                node = (MyInfoViewNode) iter.next();
                // For the first child prevNode is still null, so the loop moves on and later nodes
                // do not match. Example with children A, B, C: id B returns A, id A returns null.
                if (node.getId().equals(id) && prevNode != null) {
                    return prevNode;
                }
                prevNode = node;
                i++;
            }
            return null;
        }
        return null;
    }

    // delete the element with the guid from the tree.
    // return true if we found it and got rid of it; otherwise, return false;
    @Override
    public boolean deletePart(String sGuidToDelete) throws MyInfoViewException {
        boolean doneIt = false;
        // A null or empty guid is rejected rather than treated as not found.
        if (sGuidToDelete == null || sGuidToDelete.equals("")) {
            throw new IllegalArgumentException();
        }
        boolean hasChildren = hasChildNodes();
        if (hasChildren) {
            Iterator iter = m_piChildren.iterator();
            // Only children are compared, so this node's own id never matches; the loop stops
            // after the first removal. Removing through the iterator keeps the running iteration
            // valid.
            while (iter.hasNext() && !doneIt) {
                MyInfoViewNode dashNode = (MyInfoViewNode) iter.next();
                String childId = dashNode.getId();
                if (childId.equals(sGuidToDelete)) {
                    iter.remove();
                    doneIt = true;
                }
                if (!doneIt) {
                    // Not a direct child, so search inside that child's subtree before moving on
                    // to the next sibling.
                    doneIt = dashNode.deletePart(sGuidToDelete);
                }
            }
        }
        return (doneIt);
    }



    @Override
    public MyInfoViewNode getNthChild(int n) throws MyInfoViewException {
        int i = m_piChildren.size();
        // With 3 children the valid indexes are 0 to 2; n = 3 or n = -1 throws
        // IllegalArgumentException.
        if ((n >= i) || (n < 0)) {
            throw new IllegalArgumentException();
        }
        return (MyInfoViewNode) m_piChildren.get(n);
    }

    // get a child by the guid
    // returns null if the node by that guid does not exist
    public MyInfoViewNode getChildById(String sGuid) {
        if (sGuid == null || sGuid.equals("")) {
            throw new IllegalArgumentException();
        }
        if (!hasChildNodes()) {
            return null;
        }
        MyInfoViewNode retNode = null;
        Iterator iter = m_piChildren.iterator();
        // Pre-order depth-first search: each child is checked before its subtree, and the first
        // match wins.
        while (iter.hasNext()) {
            MyInfoViewNode dashNode = (MyInfoViewNode) iter.next();
            String childId = dashNode.getId();
            if (childId.equals(sGuid)) {
                return dashNode;
            } else if ((retNode = dashNode.getChildById(sGuid)) != null) {
                return retNode;
            }
        }
        return null;
    }

    // return the parent of the node with the guid sGuid
    // given a root node of the tree and a Web Part of a specific id?, find
    // the parent node of which the thing we are looking for is a child
    // return null if it is not found.
    public MyInfoViewNode getParentOfId(String sGuid) {
        if (sGuid == null || sGuid.equals("")) {
            throw new IllegalArgumentException();
        }
        if (!hasChildNodes()) {
            return null;
        }
        MyInfoViewNode retNode = null;
        Iterator iter = m_piChildren.iterator();
        while (iter.hasNext()) {
            MyInfoViewNode dashNode = (MyInfoViewNode) iter.next();
            String childId = dashNode.getId();
            if (childId.equals(sGuid)) {
                // A direct child matched, so this node is the nearest parent and deeper levels are
                // not searched.
                return this;
            } else if ((retNode = dashNode.getParentOfId(sGuid)) != null) {
                return retNode;
            }
        }
        return null;
    }


    protected void initChildrenFromXml(NodeList nodeList)
            throws MyInfoViewException {
        if (null == nodeList) {
            return;
        }
        int listLength = nodeList.getLength();
        for (int i = 0; i < listLength; i++) {
            // Each item is cast to Element, so the list passed in must hold only elements.
            Element element = (Element) nodeList.item(i);
            if (element != null) {
                MyInfoViewNode dnNew;
                // The helper picks the node type by tag name and throws for an unknown tag.
                // Children appended before that point stay in the list.
                dnNew = MyInfoViewNodeHelper.s_loadNodeFromXML(element);
                this.appendChild(dnNew);
            }
        }
    }

    protected void appendChildXmlNodes(Document doc, Element element,
            HttpServletRequest request) {
        MyInfoViewNode child;
        Iterator iter = m_piChildren.iterator();
        while (iter.hasNext()) {
            // Children are serialised in list order under the given element.
            child = (MyInfoViewNode) iter.next();
            Element xmlNode = child.getXmlNode(doc, request);
            element.appendChild(xmlNode);
        }
    }

    // child nodes
    protected List m_piChildren = new ArrayList();

}
