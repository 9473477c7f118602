// Stand-in (stubs/) for a locale as the prompting engine takes it.
package com.dranetor.client.helper;

import java.io.Serializable;
import java.util.Locale;

public class LocaleID implements Serializable {
    private final Locale m_locale;

    public LocaleID(Locale locale) {
        m_locale = locale;
    }

    public Locale getLocale() {
        return m_locale;
    }
}
