// Stand-in for MultiFactorAuthenticationContinuation (AWS Android SDK, cognitoidentityprovider); the stand-in asks
// for no MFA code, so this is never handed out.
package com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations;

public class MultiFactorAuthenticationContinuation {
    /**
     * Does nothing; the SDK's continueTask sends the code set by setMfaCode.
     */
    public void continueTask() {
    }
}
