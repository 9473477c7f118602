package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import java.util.Iterator;
import java.util.ListIterator;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The PanesNode implementation dictates the layout of PaneNodes
 * in the Panes element of the XML document.
 */
public class PanesNode extends MyInfoViewNodeWithChildren
{
    private boolean m_verticalSplit;

    String getXmlNodeName()
    {
        return "panes";
    }

    void initFromXml(Element elem) throws MyInfoViewException
    {
        initFromXml(elem, true, true);
        // Any split value other than exactly "vertical", including a missing attribute, makes this
        // a horizontal split.
        m_verticalSplit = elem.getAttribute("split").equals("vertical");

        try
        {
            // Both pane and panes elements are read as children, so layouts can nest to any depth.
            initChildrenFromXml(XPathAPI.selectNodeList(elem, "pane|panes"));
        }
        catch (TransformerException te)
        {
            // oops, well, we'll ignore the error, this'll mean that this node
            // has no
            // kids.
        }
    }

    Element getXmlNode(Document doc, HttpServletRequest req)
    {
        Element element = getXmlNode(doc, true, true);

        if (m_verticalSplit)
        {
            element.setAttribute("split", "vertical");
        }
        else
        {
            element.setAttribute("split", "horizontal");
        }

        appendChildXmlNodes(doc, element, req);

        return element;
    }

    /**
     * Drops deletable children that have no children of their own and replaces other deletable
     * children with their first child, so only that first grandchild is kept. A nested PanesNode
     * cleans its own subtree when its canDelete is asked.
     */
    void cleanTree() throws MyInfoViewException
    {
        if (!hasChildNodes())
        {
            return;
        }

        ListIterator iter = m_piChildren.listIterator();

        while (iter.hasNext())
        {
            MyInfoViewNode dashNode = (MyInfoViewNode) iter.next();

            if (dashNode.canDelete())
            {
                if (!dashNode.hasChildNodes())
                {
                    iter.remove();
                }
                else
                {
                    MyInfoViewNode grandChild = dashNode.getFirstChild();

                    // Only the size along this node's split axis is handed down, width for a
                    // vertical split and height for a horizontal one. The grandchild keeps its
                    // other dimension.
                    if (m_verticalSplit)
                    {
                        String width = dashNode.getWidth();

                        if (width != null && width.length() > 0)
                        {

                            try
                            {
                                // The parse only checks for a whole number. The original string is
                                // what gets copied, and any other value is silently dropped.
                                Integer.parseInt(width);
                                grandChild.setWidth(width);
                            }
                            catch (Exception e)
                            {
                                // non-numeric value, ignore it,
                                // we can't use it.
                            }
                        }
                    }
                    else
                    {
                        String height = dashNode.getHeight();

                        if (height != null && height.length() > 0)
                        {
                            try
                            {
                                Integer.parseInt(height);
                                grandChild.setHeight(height);
                            }
                            catch (Exception e)
                            {
                                // non-numeric value, ignore it,
                                // we can't use it.
                            }
                        }
                    }

                    // replace the removable child with its first child
                    iter.set(grandChild);
                }
            }
        }
    }

    boolean canDelete() throws MyInfoViewException
    {
        boolean canKill;

        // Cleaning happens before counting, so the answer reflects the collapsed tree, and asking
        // always has that side effect.
        cleanTree();

        int i = m_piChildren.size();

        // Zero or one remaining child means this level adds nothing, so the parent's cleanTree may
        // remove or collapse it.
        if (i > 1)
        {
            canKill = false;
        }
        else
        {
            canKill = true;
        }

        return canKill;
    }

    /**
     * Use this method to split an existing child node into two nodes child nodes.
     * 
     * @param vert True for a vertical split. False's a horizontal split..
     * @return The newly created child node
     * @throws MyInfoViewException
     */
    MyInfoViewNode splitChild(String child, boolean vert) throws MyInfoViewException
    {
        if (child == null || child.equals(""))
        {
            throw new IllegalArgumentException();
        }

        MyInfoViewNode childNode = null;

        boolean hasChildren = hasChildNodes();

        if (hasChildren)
        {
            Iterator iter = m_piChildren.iterator();

            while (iter.hasNext())
            {
                MyInfoViewNode dashNode = (MyInfoViewNode) iter.next();

                String childId = dashNode.getId();

                // If several children share the id, the last one wins because the loop does not
                // stop at a match.
                if (childId.equals(child))
                {
                    childNode = dashNode;
                }
            }
        }

        // find out will the new child have the same orientation
        // (horizontal/vertical) as this one; if so, then child
        // siblings should be created
        if (childNode != null && hasChildren)
        {

            PaneNode newPane = new PaneNode();

            MyInfoViewNode newPart = new WebPartNode();
            newPane.appendChild(newPart);

            // adjust the child that was split.
            String oldWidth = childNode.getWidth();
            String oldHeight = childNode.getHeight();

            Dimension width = new Dimension(oldWidth);
            Dimension height = new Dimension(oldHeight);

            // The split child gives up half its magnitude along the split axis and the new pane
            // takes the same size, so the pair fills the old space. For example, a width magnitude
            // of 400 split vertically becomes 200 for each.
            if (vert)
            {
                width.m_magnitude /= 2;
            }
            else
            {
                height.m_magnitude /= 2;
            }

            String newWidth = width.toString();
            String newHeight = height.toString();

            // set new width and height
            childNode.setWidth(newWidth);
            childNode.setHeight(newHeight);

            // the new pane has the same height/width as the newly
            // adjusted child node that was just split.
            newPane.setWidth(newWidth);

            newPane.setHeight(newHeight);

            // A split in this node's own direction just inserts the new pane after the child. A
            // split across it wraps both in a new PanesNode with the requested direction, at the
            // child's old position.
            if (m_verticalSplit == vert)
            {
                // we just add a new panel in with the same height
                int index = m_piChildren.indexOf(childNode);

                m_piChildren.add(index + 1, newPane);
            }
            else
            {
                // we have to create a new PanesNode which then should
                // contain the childNode and the newly added pane.
                PanesNode newPanes = new PanesNode();
                newPanes.setSplit(vert);
                newPanes.appendChild(childNode);
                newPanes.appendChild(newPane);

                // replace childNode with newPanes
                int index = m_piChildren.indexOf(childNode);

                m_piChildren.set(index, newPanes);
            }

            // Callers get the new pane, never the wrapping PanesNode.
            return (newPane);
        }
        else
        {
            // couldn't find it.
            throw new MyInfoViewException();
        }
    }

    /**
     * @return The type of split that's occurred. True means vertical, false means horizontal.
     */
    boolean getSplit()
    {
        return m_verticalSplit;
    }

    /**
     * @param newVal True saves the node as a vertically split node. False saves the node as horizontally split.
     */
    void setSplit(boolean newVal)
    {
        m_verticalSplit = newVal;
    }

    /**
     * @return The height of this pane node, as it should be displayed.
     */
    String getHeight()
    {
        if (m_piChildren.size() < 1)
        {
            return ("0");
        }

        int result = 0;

        // Side-by-side children share one height, so the tallest wins, while stacked children add
        // up. Values that are not whole numbers count as zero. For example, heights 100 and 150
        // give 150 here and 250 when stacked.
        if (m_verticalSplit)
        {
            // the biggest height wins
            Iterator iter = m_piChildren.iterator();
            int maxHeight = 0;

            while (iter.hasNext())
            {
                try
                {
                    MyInfoViewNode node = (MyInfoViewNode) iter.next();
                    int nodeHeight = Integer.parseInt(node.getHeight());

                    if (nodeHeight > maxHeight)
                    {
                        maxHeight = nodeHeight;
                    }
                }
                catch (NumberFormatException nfe)
                {
                    // invalid.. ignored
                }
            }

            result = maxHeight;
        }
        else
        {
            // heights are additive
            Iterator iter = m_piChildren.iterator();
            int totalHeight = 0;

            while (iter.hasNext())
            {
                try
                {
                    MyInfoViewNode node = (MyInfoViewNode) iter.next();
                    int nodeHeight = Integer.parseInt(node.getHeight());

                    totalHeight += nodeHeight;
                }
                catch (NumberFormatException nfe)
                {
                    // invalid.. ignored
                }
            }

            result = totalHeight;
        }

        return (String.valueOf(result));
    }

    /**
     * @return The width of this pane node, as it should be displayed.
     */
    String getWidth()
    {
        if (m_piChildren.size() < 1)
        {
            return ("0");
        }

        int result = 0;

        // This mirrors getHeight: side-by-side widths add up and stacked widths take the largest.
        if (m_verticalSplit)
        {
            // widths are additive
            Iterator iter = m_piChildren.iterator();
            int totalWidth = 0;

            while (iter.hasNext())
            {
                try
                {
                    MyInfoViewNode node = (MyInfoViewNode) iter.next();
                    int nodeWidth = Integer.parseInt(node.getWidth());

                    totalWidth += nodeWidth;
                }
                catch (NumberFormatException nfe)
                {
                    // invalid.. ignored
                }
            }

            result = totalWidth;
        }
        else
        {
            // biggest width wins
            Iterator iter = m_piChildren.iterator();
            int maxWidth = 0;

            while (iter.hasNext())
            {
                try
                {
                    MyInfoViewNode node = (MyInfoViewNode) iter.next();
                    int nodeWidth = Integer.parseInt(node.getWidth());

                    if (nodeWidth > maxWidth)
                    {
                        maxWidth = nodeWidth;
                    }
                }
                catch (NumberFormatException nfe)
                {
                    // invalid.. ignored
                }
            }

            result = maxWidth;
        }

        return (String.valueOf(result));
    }

    /**
     * @param width The width of this pane node
     */
    void setWidth(String width)
    {
        if (m_piChildren.size() < 1)
        {
            return;
        }

        // Stacked children all span the full width, so each gets the new value as is.
        if (!m_verticalSplit)
        {
            Iterator iter = m_piChildren.iterator();

            while (iter.hasNext())
            {
                MyInfoViewNode node = (MyInfoViewNode) iter.next();
                node.setWidth(width);
            }

            return;
        }

        // we just want to change the last child's width, so the total widths
        // add up
        MyInfoViewNode node = (MyInfoViewNode) m_piChildren.get(m_piChildren.size() - 1);

        // Only the last child absorbs the change, so the widths still add up. For example, widths
        // 100 and 200 with a new width of 360 give the last child 360 - (300 - 200) = 260. Both
        // the new width and the last child's width must parse as integers or NumberFormatException
        // is thrown. A value below the other children's total leaves the last child negative.
        node.setWidth(String.valueOf(Integer.parseInt(width) - (Integer.parseInt(getWidth()) - Integer.parseInt(node
                .getWidth()))));
    }

    /**
     * @param height The height of this pane node
     */
    void setHeight(String height)
    {
        if (m_piChildren.size() < 1)
        {
            return;
        }

        // Side-by-side children all get the full height.
        if (m_verticalSplit)
        {
            Iterator iter = m_piChildren.iterator();

            while (iter.hasNext())
            {
                MyInfoViewNode node = (MyInfoViewNode) iter.next();
                node.setHeight(height);
            }

            return;
        }

        // we just want to change the last child's height, so the total heights
        // add up
        MyInfoViewNode node = (MyInfoViewNode) m_piChildren.get(m_piChildren.size() - 1);

        // The same rule applies to heights: stacked children keep their heights except the last,
        // which takes whatever makes the total match.
        node.setHeight(String.valueOf(Integer.parseInt(height) - (Integer.parseInt(getHeight()) - Integer.parseInt(node
                .getHeight()))));
    }
}
