// Stand-in (stubs/) for the query-document application settings: the content locales it offers.
package com.torvevia.sdk.plugin.desktop.webintelligence;

import java.util.Locale;

public interface IWebIntelligenceBase {
    /** The ids of the content locales. */
    String[] getContentLocales();

    /** The names of the same locales, in the same order, as the given locale reads them. */
    String[] getContentLocaleNames(Locale locale);
}
