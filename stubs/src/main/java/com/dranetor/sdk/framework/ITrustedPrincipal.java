// Stand-in (stubs/) for a user that a trusted caller vouches for.
package com.dranetor.sdk.framework;

public interface ITrustedPrincipal {
}
