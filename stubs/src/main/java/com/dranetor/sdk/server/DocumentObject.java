// Stand-in (stubs/): a document, an object that categories can hold. The server fills its category
// id lists (SI_CORPORATE_CATEGORIES, SI_PERSONAL_CATEGORIES) from the categories' SI_DOCUMENTS, and
// a commit of the lists changes those categories. Every kind of CI_INFOOBJECTS that is no container
// is a document, unless it has a class of its own.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.ICategoryContent;

import java.util.Set;

public class DocumentObject extends InfoObject implements ICategoryContent {
    private static final Set CONTAINERS = Server.set("Folder", "FavoritesFolder", "Inbox", "Category", "PersonalCategory", "Shortcut");

    public DocumentObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    static boolean holds(String kind) {
        return kind != null && Server.INFOOBJECTS.equals(Server.table(kind)) && !CONTAINERS.contains(kind);
    }

    public Set getCorporateCategories() {
        return new BagList.IdSet(m_bag.bag(Server.CORPORATE_CATEGORIES));
    }

    public Set getPersonalCategories() {
        return new BagList.IdSet(m_bag.bag(Server.PERSONAL_CATEGORIES));
    }
}
