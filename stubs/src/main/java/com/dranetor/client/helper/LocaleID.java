// Stand-in (stubs/) for a locale as the prompting engine takes it; the plain form does not read it.
package com.dranetor.client.helper;

import java.util.Locale;

public class LocaleID {
    public LocaleID(Locale locale) {
    }
}
