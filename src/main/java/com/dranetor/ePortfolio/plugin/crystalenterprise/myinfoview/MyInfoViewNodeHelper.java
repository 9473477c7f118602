package com.dranetor.ePortfolio.plugin.crystalenterprise.myinfoview;

import org.w3c.dom.Element;

class MyInfoViewNodeHelper {

    /**
     * create a new correct type of MyInfoViewNode instance depending on
     * element's value.
     */
    static MyInfoViewNode s_loadNodeFromXML(Element element)
            throws MyInfoViewException {
        if (element == null) {
            throw new IllegalArgumentException();
        }
        MyInfoViewNode retNode = null;
        String elementName = element.getTagName();
        // Tag names map to node classes and must stay in step with each getXmlNodeName; an unknown
        // tag throws IllegalArgumentException, not MyInfoViewException.
        if (elementName.equals("pane")) {
            retNode = new PaneNode();
        } else if (elementName.equals("panes")) {
            retNode = new PanesNode();
        } else if (elementName.equals("content")) {
            retNode = new WebPartNode();
        } else {
            // unknown element name found in xml
            throw new IllegalArgumentException();
        }
        // Loading is recursive: container nodes call back here for each child element.
        retNode.initFromXml(element);
        return (retNode);
    }
}
