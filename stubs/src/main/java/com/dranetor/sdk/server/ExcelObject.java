// Stand-in (stubs/): a spreadsheet file object, its file sent as application/vnd.ms-excel.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;

public class ExcelObject extends ContentObject {

    public ExcelObject(InfoStore store, PropertyBag bag) {
        super(store, bag, "application/vnd.ms-excel");
    }
}
