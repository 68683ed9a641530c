// Stand-in for CognitoCachingCredentialsProvider (AWS Android SDK): holds no AWS credentials; the identity id is
// "<region>:<sub>" taken from the id token given in setLogins, else one unauthenticated id per process.
package com.amazonaws.auth;

import com.amazonaws.regions.Regions;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class CognitoCachingCredentialsProvider {
    private static final String UNAUTHENTICATED_ID = Regions.EU_CENTRAL_1.getName() + ":" + UUID.randomUUID();

    private final Map<String, String> logins = new HashMap<>();
    private String identityId;

    /**
     * Does nothing in this stub; the SDK's clearCredentials drops the cached AWS session
     * credentials.
     */
    public synchronized void clearCredentials() {
    }

    public synchronized void clear() {
        logins.clear();
        identityId = null;
    }

    public synchronized void setLogins(Map<String, String> logins) {
        this.logins.clear();
        this.logins.putAll(logins);
    }

    public synchronized void refresh() {
        identityId = UNAUTHENTICATED_ID;
        for (String token : logins.values()) {
            try {
                String payload = new String(Base64.getUrlDecoder().decode(token.split("\\.")[1]), StandardCharsets.UTF_8);
                identityId = Regions.EU_CENTRAL_1.getName() + ":" + new JSONObject(payload).getString("sub");
            } catch (Exception e) {
                // not a token from the stand-in user pool
            }
        }
    }

    public synchronized String getIdentityId() {
        if (identityId == null) {
            refresh();
        }
        return identityId;
    }
}
