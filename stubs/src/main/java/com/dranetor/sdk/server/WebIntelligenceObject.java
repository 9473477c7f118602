// Stand-in (stubs/): the query-document application object; SI_CONTENT_LOCALES lists the ids of the
// content locales it offers ("fr_FR").
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.client.logic.util.conversion.LocaleConversion;
import com.torvevia.sdk.plugin.desktop.webintelligence.IWebIntelligence;

import java.util.List;
import java.util.Locale;

public class WebIntelligenceObject extends InfoObject implements IWebIntelligence {

    public WebIntelligenceObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    public String[] getContentLocales() {
        List locales = new BagList(m_bag.bag("SI_CONTENT_LOCALES"));
        return (String[]) locales.toArray(new String[locales.size()]);
    }

    public String[] getContentLocaleNames(Locale locale) {
        String[] ids = getContentLocales();
        String[] names = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            names[i] = LocaleConversion.convertToLocale(ids[i]).getDisplayName(locale);
        return names;
    }
}
