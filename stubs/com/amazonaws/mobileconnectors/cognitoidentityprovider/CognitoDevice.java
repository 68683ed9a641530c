// Stand-in for CognitoDevice (AWS Android SDK, cognitoidentityprovider); the stand-in always passes null.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoDevice {
}
