// Stand-in for CognitoUser (AWS Android SDK, cognitoidentityprovider), run against the local users of CognitoUserPool.
// *InBackground callbacks are posted to the main thread; getSession(handler) runs on the calling thread.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool.User;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;

import java.util.Map;

import static com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool.USERS;

public class CognitoUser {
    /**
     * Errors come as a plain Exception whose message starts with the service exception's name; the
     * SDK passes typed exceptions such as UserNotFoundException instead.
     */
    private static final String NOT_FOUND = "UserNotFoundException: User does not exist.";
    private static final long HOUR = 3600000L;

    private final String userId;

    CognitoUser(String userId) {
        this.userId = userId;
    }

    public void getSessionInBackground(final AuthenticationHandler callback) {
        CognitoUserPool.post(() -> getSession(callback, true));
    }

    public void getSession(AuthenticationHandler callback) {
        getSession(callback, false);
    }

    /** A cached token (prefs "CognitoIdentityProviderCache") is refreshed without asking for details. */
    private void getSession(final AuthenticationHandler callback, final boolean background) {
        User cachedUser;
        synchronized (USERS) {
            cachedUser = CognitoUserPool.cachedToken(userId) == null ? null : USERS.get(userId);
        }
        if (cachedUser != null) {
            callback.onSuccess(new CognitoUserSession(CognitoUserPool.issueToken(userId, cachedUser)), null);
            return;
        }
        callback.getAuthenticationDetails(new AuthenticationContinuation(details -> {
            String name = details != null && details.getUserId() != null ? details.getUserId() : userId;
            String error;
            CognitoUserSession session = null;
            synchronized (USERS) {
                User u = USERS.get(name);
                error = details == null ? "InvalidParameterException: Missing authentication details." : u == null ? NOT_FOUND
                        : !u.password.equals(CognitoUserPool.hash(details.getPassword())) ? "NotAuthorizedException: Incorrect username or password."
                        : !u.confirmed ? "UserNotConfirmedException: User is not confirmed." : null;
                if (error == null) {
                    session = new CognitoUserSession(CognitoUserPool.issueToken(userId, u));
                }
            }
            final CognitoUserSession result = session;
            deliver(background, () -> {
                if (error == null) {
                    callback.onSuccess(result, null);
                } else {
                    callback.onFailure(new Exception(error));
                }
            });
        }), userId);
    }

    public void getDetailsInBackground(final GetDetailsHandler callback) {
        CognitoUserPool.post(() -> {
            CognitoUserAttributes attributes = new CognitoUserAttributes();
            String error;
            synchronized (USERS) {
                User u = USERS.get(userId);
                error = CognitoUserPool.cachedToken(userId) == null ? "NotAuthorizedException: User is not authenticated." : u == null ? NOT_FOUND : null;
                if (error == null) {
                    for (Map.Entry<String, String> e : u.attributes.entrySet()) {
                        attributes.addAttribute(e.getKey(), e.getValue());
                    }
                }
            }
            if (error == null) {
                callback.onSuccess(new CognitoUserDetails(attributes));
            } else {
                callback.onFailure(new Exception(error));
            }
        });
    }

    /**
     * forcedAliasCreation is ignored here; the SDK sends it to the service, which uses it to
     * decide whether an email alias already in use moves to this user.
     */
    public void confirmSignUpInBackground(final String confirmationCode, boolean forcedAliasCreation, final GenericHandler callback) {
        CognitoUserPool.post(() -> {
            String error;
            synchronized (USERS) {
                User u = USERS.get(userId);
                error = u == null ? NOT_FOUND : u.confirmed ? "NotAuthorizedException: User cannot be confirmed. Current status is CONFIRMED"
                        : codeError(u.code, u.codeTime, 24 * HOUR, confirmationCode);
                if (error == null) {
                    u.confirmed = true;
                    u.code = null;
                    CognitoUserPool.save();
                }
            }
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onFailure(new Exception(error));
            }
        });
    }

    public void resendConfirmationCodeInBackground(final VerificationHandler callback) {
        CognitoUserPool.post(() -> {
            String error;
            String email = null;
            synchronized (USERS) {
                User u = USERS.get(userId);
                error = u == null ? NOT_FOUND : u.confirmed ? "InvalidParameterException: User is already confirmed." : null;
                if (error == null) {
                    u.code = CognitoUserPool.newCode(userId, "Confirmation");
                    u.codeTime = System.currentTimeMillis();
                    CognitoUserPool.save();
                    email = u.attributes.get("email");
                }
            }
            if (error == null) {
                // The full email is given as the destination; the Cognito service returns a masked
                // one.
                callback.onSuccess(new CognitoUserCodeDeliveryDetails(email, "EMAIL", "email"));
            } else {
                callback.onFailure(new Exception(error));
            }
        });
    }

    public void forgotPasswordInBackground(final ForgotPasswordHandler callback) {
        CognitoUserPool.post(() -> {
            String error;
            synchronized (USERS) {
                User u = USERS.get(userId);
                error = u == null ? NOT_FOUND : !u.confirmed
                        ? "InvalidParameterException: Cannot reset password for the user as there is no registered/verified email or phone_number" : null;
                if (error == null) {
                    u.resetCode = CognitoUserPool.newCode(userId, "Password reset");
                    u.resetTime = System.currentTimeMillis();
                    CognitoUserPool.save();
                }
            }
            if (error != null) {
                callback.onFailure(new Exception(error));
                return;
            }
            callback.getResetCode(new ForgotPasswordContinuation((code, password) -> {
                String failure;
                synchronized (USERS) {
                    User u = USERS.get(userId);
                    failure = u == null ? NOT_FOUND : codeError(u.resetCode, u.resetTime, HOUR, code);
                    if (failure == null) {
                        u.password = CognitoUserPool.hash(password);
                        u.resetCode = null;
                        CognitoUserPool.save();
                    }
                }
                deliver(true, () -> {
                    if (failure == null) {
                        callback.onSuccess();
                    } else {
                        callback.onFailure(new Exception(failure));
                    }
                });
            }));
        });
    }

    private static String codeError(String expected, long issued, long lifetime, String given) {
        if (expected == null || !expected.equals(given)) {
            return "CodeMismatchException: Invalid verification code provided, please try again.";
        }
        return System.currentTimeMillis() - issued > lifetime ? "ExpiredCodeException: Invalid code provided, please request a code again." : null;
    }

    private static void deliver(boolean background, Runnable runnable) {
        if (background) {
            CognitoUserPool.post(runnable);
        } else {
            runnable.run();
        }
    }
}
