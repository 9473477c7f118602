// Stand-in (stubs/): the files of an object, kept in its SI_FILES bag as items "1".."n", each a bag
// with SI_NAME and the bytes in SI_DATA (text in the seed).
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.exception.SDKException;
import com.dranetor.sdk.occa.infostore.IFile;
import com.dranetor.sdk.occa.infostore.IFiles;
import com.dranetor.sdk.occa.infostore.IRemoteFile;

import java.nio.charset.StandardCharsets;

class Files extends BagList implements IFiles {

    Files(PropertyBag files) {
        super(files);
    }

    protected Object view(Object stored) {
        return new File((PropertyBag) stored);
    }

    /** The first file of an object's SI_FILES; PropertyNotFound when it has none. */
    static PropertyBag first(PropertyBag object) throws SDKException {
        PropertyBag files = object.getPropertyBag("SI_FILES");
        if (files == null || files.getInt("SI_TOTAL") == 0)
            throw new SDKException.PropertyNotFound("SI_FILES");
        return files.bag("1");
    }

    static byte[] data(PropertyBag file) {
        Object data = file.getValue("SI_DATA");
        if (data instanceof byte[])
            return (byte[]) data;
        return data == null ? new byte[0] : data.toString().getBytes(StandardCharsets.UTF_8);
    }

    static class File extends BagList.BagView implements IFile, IRemoteFile {
        File(PropertyBag file) {
            super(file);
        }

        public String getName() {
            return m_bag.getString("SI_NAME");
        }

        public long getSize() {
            return data(m_bag).length;
        }

        public void commit() {
            // the bytes are never changed here, so there is nothing to send back
        }

        public int download(byte[] buffer) {
            byte[] data = data(m_bag);
            int n = Math.min(buffer.length, data.length);
            System.arraycopy(data, 0, buffer, 0, n);
            return n;
        }
    }
}
