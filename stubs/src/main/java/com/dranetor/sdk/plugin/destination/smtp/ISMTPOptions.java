// Stand-in (stubs/) for the options of the e-mail destination.
package com.dranetor.sdk.plugin.destination.smtp;

import java.util.List;

public interface ISMTPOptions {
    String getSenderAddress();

    void setSenderAddress(String address);

    /** The addresses, as strings. */
    List getToAddresses();

    List getCCAddresses();

    String getSubject();

    void setSubject(String subject);

    String getMessage();

    void setMessage(String message);

    boolean isAttachmentsEnabled();

    void setAttachmentsEnabled(boolean enabled);

    IAttachments getAttachments();
}
