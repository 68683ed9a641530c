// Stand-in for CognitoUserPool (AWS Android SDK, cognitoidentityprovider): users are kept on this machine, in memory
// and in <filesDir>/cognito-standin-users.ser; confirmation and reset codes are written to the log (tag CognitoStandIn).
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class CognitoUserPool {
    static final String TAG = "CognitoStandIn";
    static final Map<String, User> USERS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static Context context;

    static class User implements Serializable {
        private static final long serialVersionUID = 1L;
        String password, sub, code, resetCode;
        long codeTime, resetTime;
        boolean confirmed;
        final HashMap<String, String> attributes = new HashMap<>();
    }

    public CognitoUserPool(Context context, AWSConfiguration configuration) {
        Context app = context.getApplicationContext();
        CognitoUserPool.context = app != null ? app : context;
        synchronized (USERS) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()))) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) in.readObject()).entrySet()) {
                    if (!USERS.containsKey(e.getKey())) {
                        USERS.put((String) e.getKey(), (User) e.getValue());
                    }
                }
            } catch (FileNotFoundException e) {
            } catch (Exception e) {
                Log.w(TAG, "cannot read " + file(), e);
            }
        }
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(userId);
    }

    /**
     * validationData is ignored and no password policy is checked, whereas the service rejects
     * passwords that break the pool's policy.
     */
    public void signUpInBackground(final String userId, final String password, final CognitoUserAttributes userAttributes,
                                   Map<String, String> validationData, final SignUpHandler callback) {
        post(() -> {
            User u = null;
            synchronized (USERS) {
                if (!USERS.containsKey(userId)) {
                    u = new User();
                    u.sub = UUID.randomUUID().toString();
                    u.password = hash(password);
                    u.attributes.putAll(userAttributes.getAttributes());
                    u.code = newCode(userId, "Confirmation");
                    u.codeTime = System.currentTimeMillis();
                    USERS.put(userId, u);
                    save();
                }
            }
            if (u == null) {
                // The SDK reports this case with a UsernameExistsException. Here it is a plain
                // Exception whose message starts with that name.
                callback.onFailure(new Exception("UsernameExistsException: User already exists"));
            } else {
                callback.onSuccess(getUser(userId), false, new CognitoUserCodeDeliveryDetails(u.attributes.get("email"), "EMAIL", "email"));
            }
        });
    }

    private static File file() {
        return new File(context.getFilesDir(), "cognito-standin-users.ser");
    }

    /** Callers hold USERS. */
    static void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()))) {
            out.writeObject(new HashMap<>(USERS));
        } catch (Exception e) {
            Log.w(TAG, "cannot write " + file(), e);
        }
    }

    static String newCode(String userId, String purpose) {
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        Log.i(TAG, purpose + " code for " + userId + ": " + code);
        return code;
    }

    static String hash(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** An unsigned JWT with the user's sub; it is also cached where the SDK caches tokens. */
    static String issueToken(String userId, User u) {
        long now = System.currentTimeMillis() / 1000;
        String payload = "{\"sub\":" + JSONObject.quote(u.sub) + ",\"cognito:username\":" + JSONObject.quote(userId)
                + ",\"email\":" + JSONObject.quote(u.attributes.get("email")) + ",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}";
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String token = b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".";
        context.getSharedPreferences("CognitoIdentityProviderCache", Context.MODE_PRIVATE).edit().putString(userId + ".idToken", token).commit();
        return token;
    }

    static String cachedToken(String userId) {
        return context.getSharedPreferences("CognitoIdentityProviderCache", Context.MODE_PRIVATE).getString(userId + ".idToken", null);
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
