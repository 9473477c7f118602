// Stand-in (stubs/) for the locale a document formats its values in.
package com.torvevia.rebean.wi;

public final class DocumentLocaleType {
    /** The document's own locale. */
    public static final DocumentLocaleType BASELOCALE = new DocumentLocaleType();

    private DocumentLocaleType() {
    }
}
