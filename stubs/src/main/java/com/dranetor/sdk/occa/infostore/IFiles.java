// Stand-in (stubs/) for the files of an object (SI_FILES); each item is an IFile and an IRemoteFile.
package com.dranetor.sdk.occa.infostore;

import java.util.List;

public interface IFiles extends List {
}
