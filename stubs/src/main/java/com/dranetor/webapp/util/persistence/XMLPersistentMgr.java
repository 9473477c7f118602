// Stand-in (stubs/) for the web framework's XML reader. In document order, each element that holds
// only text gives setValue(path, text), and each element with child elements gives setValue(path,
// null) after its children. Paths join the element names below the root with '/'.
package com.dranetor.webapp.util.persistence;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLPersistentMgr {

    public void streamToObject(IPersistentSupport target, InputStream in) throws PersistentException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            walk(target, root, "");
        } catch (Exception e) {
            throw new PersistentException(e);
        }
    }

    private static void walk(IPersistentSupport target, Element element, String path) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element child = (Element) n;
            String childPath = path.length() == 0 ? child.getTagName() : path + "/" + child.getTagName();
            if (hasElements(child)) {
                walk(target, child, childPath);
                target.setValue(childPath, null);
            } else {
                target.setValue(childPath, child.getTextContent().trim());
            }
        }
    }

    private static boolean hasElements(Element element) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return true;
        return false;
    }
}
