// Stand-in for CognitoUserCodeDeliveryDetails (AWS Android SDK, cognitoidentityprovider): where a code was "sent".
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserCodeDeliveryDetails {
    private final String destination;

    /**
     * Medium and attribute name are dropped here; the SDK class keeps them for getDeliveryMedium
     * and getAttributeName.
     */
    public CognitoUserCodeDeliveryDetails(String destination, String deliveryMedium, String attributeName) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }
}
