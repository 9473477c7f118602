// Stand-in (stubs/) for one attachment of an e-mail.
package com.dranetor.sdk.plugin.destination.smtp;

public interface IAttachment {
    /** The file name the attachment gets ("" the default). */
    String getEmbedName();
}
