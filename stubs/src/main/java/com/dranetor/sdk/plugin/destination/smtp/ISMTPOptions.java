// Stand-in (stubs/) for the options of the e-mail destination.
package com.dranetor.sdk.plugin.destination.smtp;

import java.util.List;

public interface ISMTPOptions {
    String getSubject();

    List getToAddresses();

    List getCCAddresses();
}
