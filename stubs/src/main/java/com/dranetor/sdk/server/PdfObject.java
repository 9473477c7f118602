// Stand-in (stubs/): a PDF file object, its file sent as application/pdf.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;

public class PdfObject extends ContentObject {

    public PdfObject(InfoStore store, PropertyBag bag) {
        super(store, bag, "application/pdf");
    }
}
