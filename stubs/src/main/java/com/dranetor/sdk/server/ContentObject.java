// Stand-in (stubs/): an object whose content is its file (text, PDF, office file, movie): the first
// file of its SI_FILES, sent with the MIME type of its kind. Each such kind has a thin <Kind>Object.
// An instance of a query document exported to such a file keeps that document's settings.
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IContent;

import java.io.IOException;
import java.io.OutputStream;

public class ContentObject extends DocumentObject implements IContent {
    private final String m_mimeType;

    ContentObject(InfoStore store, PropertyBag bag, String mimeType) {
        super(store, bag);
        m_mimeType = mimeType;
    }

    public String getMimeType() {
        return m_mimeType;
    }

    public void writeContent(OutputStream out) throws SDKException, IOException {
        PropertyBag files = m_bag.getPropertyBag("SI_FILES");
        if (files == null || files.getInt("SI_TOTAL") == 0)
            throw new SDKException.PropertyNotFound("SI_FILES");
        out.write(Files.data(files.bag("1")));
    }

    /** The processing settings of the document this file was exported from: its own SI_PROCESSINFO. */
    public Object getPluginProcessingInterface(String plugin) throws SDKException {
        return "Webi".equals(plugin) ? new WebiObject(m_store, m_bag) : IContent.super.getPluginProcessingInterface(plugin);
    }
}
