// Stand-in (stubs/) for the client logic of multilingual objects. An object's titles per locale are
// in its SI_LOC_NAMES bag, keyed by locale id ("fr_FR", or the language "fr"). A document with copies
// in other languages lists them in SI_TRANSLATIONS; each copy's language is its SI_CONTENT_LOCALE.
package com.dranetor.client.logic;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.client.logic.util.conversion.LocaleConversion;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IInfoObject;
import com.dranetor.sdk.occa.infostore.IInfoObjects;
import com.dranetor.sdk.occa.infostore.IInfoStore;
import com.dranetor.sdk.server.Server;

import java.util.Iterator;
import java.util.List;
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

    /** Whether the object has copies in other languages. */
    public static boolean isLocalizedObject(IInfoObject object) {
        return !Server.ids(((PropertyBag) object.properties()).getPropertyBag("SI_TRANSLATIONS")).isEmpty();
    }

    /** The document and its copies in other languages. */
    public static IInfoObjects getLanguageCodes(int id, IInfoStore store) throws SDKException {
        IInfoObjects document = store.query("SELECT SI_ID, SI_TRANSLATIONS FROM CI_INFOOBJECTS WHERE SI_ID=" + id);
        StringBuffer ids = new StringBuffer().append(id);
        if (!document.isEmpty()) {
            List copies = Server.ids(((PropertyBag) ((IInfoObject) document.get(0)).properties()).getPropertyBag("SI_TRANSLATIONS"));
            for (Iterator it = copies.iterator(); it.hasNext();)
                ids.append(", ").append(it.next());
        }
        return store.query("SELECT SI_ID, SI_NAME, SI_CONTENT_LOCALE FROM CI_INFOOBJECTS WHERE SI_ID IN (" + ids + ") ORDER BY SI_ID");
    }

    /** The ids of the document and its copies in other languages ("8100, 8101"); empty when it has no copies. */
    public static String getLocalizedObjectsIDStringList(int id, IInfoStore store) throws SDKException {
        IInfoObjects objects = getLanguageCodes(id, store);
        StringBuffer ids = new StringBuffer();
        for (int i = 0; objects.size() > 1 && i < objects.size(); i++)
            ids.append(i == 0 ? "" : ", ").append(((IInfoObject) objects.get(i)).getID());
        return ids.toString();
    }

    /** Whether a document's language (a locale id, or null) is the locale's. */
    public static boolean isMatch(String code, String locale) {
        return code != null && LocaleConversion.convertToLocale(code).equals(LocaleConversion.convertToLocale(locale));
    }

    /** The language of a document (a locale id), or null. */
    public static String getLanguageCode(IInfoObject object) {
        return ((PropertyBag) object.properties()).getString("SI_CONTENT_LOCALE");
    }

    /** The name of the language, as the locale reads it. */
    public static String getLanguageDescription(String code, Locale locale) {
        return LocaleConversion.convertToLocale(code).getDisplayName(locale);
    }

    /** The copy of the document in the locale's language (the locale, else its language), else the document. */
    public static int getLocalizedObjectID(int id, IInfoStore store, Locale locale) throws SDKException {
        int languageMatch = id;
        for (Iterator it = getLanguageCodes(id, store).iterator(); it.hasNext();) {
            IInfoObject object = (IInfoObject) it.next();
            Locale language = getLanguageCode(object) == null ? null : LocaleConversion.convertToLocale(getLanguageCode(object));
            if (locale.equals(language))
                return object.getID();
            if (language != null && languageMatch == id && locale.getLanguage().equals(language.getLanguage()))
                languageMatch = object.getID();
        }
        return languageMatch;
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
