// Stand-in for the IdentityHandler callback of the AWS Android SDK (auth-core).
package com.amazonaws.mobile.auth.core;

public interface IdentityHandler {
    void onIdentityId(String identityId);

    void handleError(Exception exception);
}
