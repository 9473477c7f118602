// Stand-in (stubs/) for the attachments of an e-mail: each an IAttachment.
package com.dranetor.sdk.plugin.destination.smtp;

import java.util.List;

public interface IAttachments extends List {
    /** Attaches the output as a file of this MIME type and name ("" the defaults). */
    IAttachment add(String mimeType, String embedName);
}
