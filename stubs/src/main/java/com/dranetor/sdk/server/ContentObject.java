// Stand-in (stubs/): an object whose content is its file (text, PDF, office file, movie): the first
// file of its SI_FILES, sent with the MIME type of its kind. Each such kind has a thin <Kind>Object.
// A report's instance in such a format keeps the report's processing settings (IReportProcessingInfo).
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IContent;

import java.io.IOException;
import java.io.OutputStream;

public class ContentObject extends CrystalReportObject implements IContent {
    private final String m_mimeType;

    ContentObject(InfoStore store, PropertyBag bag, String mimeType) {
        super(store, bag);
        m_mimeType = mimeType;
    }

    public String getMimeType() {
        return m_mimeType;
    }

    public void writeContent(OutputStream out) throws SDKException, IOException {
        out.write(Files.data(Files.first(m_bag)));
    }

    /** The plugin's settings are kept with the file's: the object seen as one of the plugin's kind. */
    public Object getPluginProcessingInterface(String plugin) {
        return InfoObject.make(m_store, m_bag, plugin);
    }
}
