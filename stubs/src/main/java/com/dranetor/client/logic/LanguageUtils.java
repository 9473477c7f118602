// Stand-in (stubs/) for the client logic of multilingual objects. An object's titles per locale are
// in its SI_LOC_NAMES bag, keyed by locale id ("fr_FR", or the language "fr").
package com.dranetor.client.logic;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.IInfoObject;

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

    private static String localized(IInfoObject object, String property, Locale locale) {
        PropertyBag texts = ((PropertyBag) object.properties()).getPropertyBag(property);
        if (texts == null || locale == null)
            return null;
        String text = texts.getString(locale.toString());
        return text != null ? text : texts.getString(locale.getLanguage());
    }
}
