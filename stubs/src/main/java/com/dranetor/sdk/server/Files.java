// Stand-in (stubs/): the files of an object, kept in its SI_FILES bag as items "1".."n", each a bag
// with SI_NAME and the bytes in SI_DATA (text in the seed).
package com.dranetor.sdk.server;

import com.dranetor.celib.properties.PropertyBag;
import com.dranetor.sdk.occa.infostore.IFile;
import com.dranetor.sdk.occa.infostore.IFiles;
import com.dranetor.sdk.occa.infostore.IRemoteFile;

import java.nio.charset.StandardCharsets;
import java.util.AbstractList;

class Files extends AbstractList implements IFiles {
    private final PropertyBag m_files;

    Files(PropertyBag files) {
        m_files = files;
    }

    public int size() {
        return m_files.getInt("SI_TOTAL");
    }

    public Object get(int index) {
        if (index < 0 || index >= size())
            throw new IndexOutOfBoundsException(String.valueOf(index));
        return new File(m_files.bag(String.valueOf(index + 1)));
    }

    static byte[] data(PropertyBag file) {
        Object data = file.getValue("SI_DATA");
        if (data instanceof byte[])
            return (byte[]) data;
        return data == null ? new byte[0] : data.toString().getBytes(StandardCharsets.UTF_8);
    }

    static class File implements IFile, IRemoteFile {
        private final PropertyBag m_file;

        File(PropertyBag file) {
            m_file = file;
        }

        public String getName() {
            return m_file.getString("SI_NAME");
        }

        public long getSize() {
            return data(m_file).length;
        }

        public void commit() {
            // the bytes are never changed here, so there is nothing to send back
        }

        public int download(byte[] buffer) {
            byte[] data = data(m_file);
            int n = Math.min(buffer.length, data.length);
            System.arraycopy(data, 0, buffer, 0, n);
            return n;
        }
    }
}
