// Stand-in (stubs/) for the client logic of multilingual objects. An object's titles per locale are
// in its SI_LOC_NAMES bag, keyed by locale id ("fr_FR", or the language "fr").
package com.dranetor.client.logic;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;

import java.util.Iterator;
import java.util.Locale;

public class LanguageUtils {
    /** The relation that links a document to its translated copies. */
    public static final String MULTILANG_RELATION = "MultiLingual-Relation";

    public static String getLocalizedTitle(IInfoObject object, Locale locale) {
        String title = localized(object, "SI_LOC_NAMES", locale);
        return title != null ? title : object.getTitle();
    }

    public static String getLocalizedDescription(IInfoObject object, Locale locale) {
        String description = localized(object, "SI_LOC_DESCRIPTIONS", locale);
        return description != null ? description : object.getDescription();
    }

    /** Writes the title for the locale: its localized title where it has one, else its title. */
    public static void setLocalizedTitle(IInfoObject object, String title, IInfoStore store, Locale locale) {
        if (!setLocalized(object, "SI_LOC_NAMES", locale, title))
            object.setTitle(title);
    }

    public static void setLocalizedDescription(IInfoObject object, String description, IInfoStore store, Locale locale) {
        if (!setLocalized(object, "SI_LOC_DESCRIPTIONS", locale, description))
            object.setDescription(description);
    }

    /** The same objects, each titled as the locale reads it. */
    public static IInfoObjects translateTitles(IInfoObjects objects, Locale locale) {
        for (Iterator it = objects.iterator(); it.hasNext();) {
            IInfoObject object = (IInfoObject) it.next();
            object.setTitle(getLocalizedTitle(object, locale));
        }
        return objects;
    }

    private static boolean setLocalized(IInfoObject object, String property, Locale locale, String text) {
        PropertyBag texts = ((PropertyBag) object.properties()).getPropertyBag(property);
        if (texts == null || locale == null)
            return false;
        String key = texts.getString(locale.toString()) != null ? locale.toString() : locale.getLanguage();
        if (texts.getString(key) == null)
            return false;
        texts.setProperty(key, text);
        return true;
    }

    private static String localized(IInfoObject object, String property, Locale locale) {
        PropertyBag texts = ((PropertyBag) object.properties()).getPropertyBag(property);
        if (texts == null || locale == null)
            return null;
        String text = texts.getString(locale.toString());
        return text != null ? text : texts.getString(locale.getLanguage());
    }
}
