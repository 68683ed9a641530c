// Stand-in for PinpointManager and its session and analytics clients (AWS Android SDK, Pinpoint); all no-ops.
package com.amazonaws.mobileconnectors.pinpoint;

public class PinpointManager {
    private final SessionClient sessionClient = new SessionClient();
    private final AnalyticsClient analyticsClient = new AnalyticsClient();

    public PinpointManager(PinpointConfiguration config) {
    }

    public SessionClient getSessionClient() {
        return sessionClient;
    }

    public AnalyticsClient getAnalyticsClient() {
        return analyticsClient;
    }

    public static class SessionClient {
        public void startSession() {
        }

        public void stopSession() {
        }
    }

    public static class AnalyticsClient {
        public void submitEvents() {
        }
    }
}
