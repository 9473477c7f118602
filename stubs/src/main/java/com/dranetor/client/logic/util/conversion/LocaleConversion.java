// Stand-in (stubs/) for the client logic's locale ids: a locale id is the locale's language and
// country joined by '_', such as "en_US".
package com.dranetor.client.logic.util.conversion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class LocaleConversion {
    private static final String[] LOCALES = {"en_US", "en_GB", "fr_FR", "de_DE", "es_ES", "it_IT", "ja_JP", "zh_CN"};

    public static String convertToID(Locale locale) {
        return locale.toString();
    }

    public static Locale convertToLocale(String id) {
        String[] parts = id == null ? new String[] {""} : id.split("_");
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "");
    }

    public static List getAvailableLocaleIDs() {
        return new ArrayList(Arrays.asList(LOCALES));
    }

    public static List getEnglishLocaleIDs() {
        List ids = new ArrayList();
        for (int i = 0; i < LOCALES.length; i++)
            if (LOCALES[i].startsWith("en_"))
                ids.add(LOCALES[i]);
        return ids;
    }
}
