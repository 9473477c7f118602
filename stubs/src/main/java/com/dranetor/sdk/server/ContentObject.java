// Stand-in (stubs/): an object whose content is its file (text, PDF, office file, movie, interactive
// chart): the first file of its SI_FILES, sent with the MIME type of its kind (MIME_TYPES, the kinds
// it serves).
// A report's instance in such a format keeps the report's processing settings (IReportProcessingInfo).
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IContent;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class ContentObject extends CrystalReportObject implements IContent {
    /** The kinds whose content is a file, each with the MIME type its file is sent as. */
    private static final Map MIME_TYPES = new HashMap();
    static {
        MIME_TYPES.put("Txt", "text/plain");
        MIME_TYPES.put("Pdf", "application/pdf");
        MIME_TYPES.put("Word", "application/msword");
        MIME_TYPES.put("Excel", "application/vnd.ms-excel");
        MIME_TYPES.put("Rtf", "application/rtf");
        MIME_TYPES.put("Powerpoint", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("Flash", "application/x-shockwave-flash");
        MIME_TYPES.put("Xcelsius", "application/x-shockwave-flash");
    }

    ContentObject(InfoStore store, PropertyBag bag) {
        super(store, bag);
    }

    static boolean holds(String kind) {
        return MIME_TYPES.containsKey(kind);
    }

    public String getMimeType() {
        return (String) MIME_TYPES.get(getKind());
    }

    public void writeContent(OutputStream out) throws SDKException, IOException {
        out.write(Files.data(Files.first(m_bag)));
    }

    /** The plugin's settings are kept with the file's: the object seen as one of the plugin's kind. */
    public Object getPluginProcessingInterface(String plugin) {
        return InfoObject.make(m_store, m_bag, plugin);
    }
}
