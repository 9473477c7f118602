// Stand-in (stubs/): a document, an object that categories can hold. The server fills its category
// id lists (SI_CORPORATE_CATEGORIES, SI_PERSONAL_CATEGORIES) from the categories' SI_DOCUMENTS, and
// a commit of the lists changes those categories. Every kind of CI_INFOOBJECTS that is no container
// is a document, unless it has a class of its own.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.ICategoryContent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class DocumentObject extends InfoObject implements ICategoryContent {
    private static final Set CONTAINERS = Server.set("Folder", "FavoritesFolder", "Inbox", "Category", "PersonalCategory", "Shortcut");

    private Set m_corporate;
    private Set m_personal;

    public DocumentObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    static boolean holds(String kind) {
        return kind != null && Server.INFOOBJECTS.equals(Server.table(kind)) && !CONTAINERS.contains(kind);
    }

    public Set getCorporateCategories() {
        if (m_corporate == null)
            m_corporate = new LinkedHashSet(Server.ids(m_bag.getPropertyBag(Server.CORPORATE_CATEGORIES)));
        return m_corporate;
    }

    public Set getPersonalCategories() {
        if (m_personal == null)
            m_personal = new LinkedHashSet(Server.ids(m_bag.getPropertyBag(Server.PERSONAL_CATEGORIES)));
        return m_personal;
    }

    PropertyBag bag() {
        if (m_corporate != null)
            m_bag.setProperty(Server.CORPORATE_CATEGORIES, Server.idList(new ArrayList(m_corporate)));
        if (m_personal != null)
            m_bag.setProperty(Server.PERSONAL_CATEGORIES, Server.idList(new ArrayList(m_personal)));
        return m_bag;
    }
}
