/*
 * Handles a user account against Cognito and AWS storage: sign-up, confirmation, sign-in, password
 * reset, session refresh, profile sync and uploads of local files. Sign-in runs
 * getSessionInBackground, then establishIdentity on a worker thread swaps the pool ID token into
 * the federated identity provider, and refreshCallback fetches user details, which loadUserProfile
 * merges with the sync dataset before the AuthCallback hears success. Most methods read
 * profile.email, so setProfile must be called first. cognitoUser is replaced on each call that
 * looks up a user, and results are written to LoginPrefs. syncOnTimer refreshes the session when
 * logged in, or takes an identity when not, and then uploads pending files.
 */
package app.dtc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.amazonaws.mobile.auth.core.IdentityHandler;
import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.SyncConflict;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserAttributes;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.ForgotPasswordHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GenericHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.GetDetailsHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.VerificationHandler;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.PaginatedList;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.models.nosql.UserDataDO;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountManager {
    /**
     * Forms the login provider key together with the region in establishIdentity and
     * refreshSession; the key must name the same pool the ID token comes from.
     */
    private final String poolId = "YOUR_USER_POOL_ID";

    private Context context;
    private CognitoUserPool userPool;
    private CognitoUser cognitoUser;
    private UserProfile profile;
    private LoginPrefs prefs;
    private DynamoDBMapper dataMapper;
    private final String bucketName = "YOUR_S3_BUCKET_NAME";

    private String tag = AccountManager.class.getSimpleName();
    /**
     * Set only through setPaused and read only by syncOnTimer.
     */
    private boolean paused;

    /**
     * Second half of sign-in, used by establishIdentity: once the identity is set it loads user
     * details and then the synced profile, so the AuthCallback hears onSuccess only at the end of
     * loadUserProfile's sync. A details failure reaches the caller as onCancel, while an identity
     * failure reaches it as onError.
     */
    private CommandCallback refreshCallback = new CommandCallback() {
        @Override
        public void onError(final AuthCallback authCallback, Exception e) {
            authCallback.onError(e);
        }

        @Override
        public void onSuccess(final AuthCallback authCallback) {
            // Uses the cognitoUser that signIn stored, so another user lookup between the two
            // steps would change which user is read.
            cognitoUser.getDetailsInBackground(new GetDetailsHandler() {
                @Override
                public void onSuccess(CognitoUserDetails cognitoUserDetails) {
                    loadUserProfile(cognitoUserDetails, authCallback);
                }

                @Override
                public void onFailure(Exception exception) {
                    authCallback.onCancel(exception);
                }
            });
        }
    };

    /**
     * Only the user pool is built here; the federated identity, DynamoDB and S3 clients are
     * created per call from the SDK singletons.
     */
    public AccountManager(Context context) {
        this.context = context;
        prefs = new LoginPrefs(this.context);

        AWSConfiguration configuration = new AWSConfiguration(this.context);
        userPool = new CognitoUserPool(this.context, configuration);
    }

    /**
     * Blocks the calling thread for one second before the three directories are queued; an
     * interrupt is only printed and the uploads still go ahead.
     */
    private void uploadPendingFiles() {
        try {
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        uploadDirectory("cars");
        uploadDirectory("avis");
        uploadDirectory("debug");
    }

    private void uploadDirectory(String directory) {
        AmazonS3Client s3 = new AmazonS3Client(IdentityManager.getDefaultIdentityManager().getUnderlyingProvider());
        TransferUtility transferUtility = new TransferUtility(s3, context.getApplicationContext());

        String localDir = context.getFilesDir().toString() + "/" + directory;

        final File dir = new File(localDir);
        // Creates the directory if it is absent, so listFiles has a directory to read.
        dir.mkdirs();
        final File[] files = dir.listFiles();
        final HashMap<String, Integer> indexMap = new HashMap<String, Integer>();
        // The cached user ID is the federated identity id, so uploads are grouped per identity
        // rather than per email.
        String keydir = "uploads/" + directory + "/" + IdentityManager.getDefaultIdentityManager().getCachedUserID();

        for (int i = 0; i < files.length; i++) {
            Log.e("S3 file:", files[i].getName());
            indexMap.put("", i);
            // Each listener deletes the file it uploaded
            final File uploadedFile = files[i];

            try {
                // indexMap.get("") returns i, the value just stored, so this uploads files[i]. An
                // exception while queueing is only printed, and the loop goes on to the next file.
                TransferObserver observer = transferUtility.upload(bucketName, keydir + "/" + files[indexMap.get("")].getName(), files[indexMap.get("")]);
                observer.setTransferListener(new TransferListener() {
                    @Override
                    public void onStateChanged(int id, TransferState state) {
                        // Only COMPLETED has an effect; the other states are observed and ignored.
                        if (state == TransferState.COMPLETED) {
                            try {
                                uploadedFile.delete();
                            } catch (Exception ex) {
                            }
                        } else if (state == TransferState.WAITING_FOR_NETWORK) {
                        } else if (state == TransferState.WAITING) {
                        } else if (state == TransferState.IN_PROGRESS) {
                        }
                    }

                    @Override
                    public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
                    }

                    @Override
                    public void onError(int id, Exception ex) {
                        ex.printStackTrace();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on a new thread because refresh and getIdentityId make blocking network calls. The ID
     * token is stored in prefs first, because the logins map reads it back from there. Any
     * exception goes to callback.onError, and success goes to callback.onSuccess with the same
     * AuthCallback.
     */
    private void establishIdentity(final CommandCallback callback, final CognitoUserSession session, final AuthCallback authCallback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    final String idToken = session.getIdToken().getJWTToken();
                    prefs.setIdToken(idToken);

                    // Drops the cached credentials and identity so refresh fetches them again for
                    // the new logins and not for a previous identity.
                    IdentityManager.getDefaultIdentityManager().getUnderlyingProvider().clearCredentials();
                    IdentityManager.getDefaultIdentityManager().getUnderlyingProvider().clear();
                    final Map<String, String> logins = new HashMap<>();
                    // Key format is cognito-idp.eu-central-1.amazonaws.com/<poolId>, and its value
                    // is the user pool ID token.
                    logins.put("cognito-idp." + Regions.EU_CENTRAL_1.getName() + ".amazonaws.com/" + poolId, prefs.getIdToken());

                    IdentityManager.getDefaultIdentityManager().getUnderlyingProvider().setLogins(logins);
                    IdentityManager.getDefaultIdentityManager().getUnderlyingProvider().refresh();

                    // After refresh this is the identity id tied to the pool login, and it is
                    // stored below as the uid.
                    String identityId = IdentityManager.getDefaultIdentityManager().getUnderlyingProvider().getIdentityId();
                    SharedPreferences s = context.getSharedPreferences("com.amazonaws.android.auth", Context.MODE_PRIVATE);
                    // Writes an expiration 510000 ms, that is 8.5 minutes, from now into the SDK's
                    // auth preferences under "<identityId>.expirationDate". commit writes
                    // synchronously on this worker thread.
                    s.edit().putLong(identityId + ".expirationDate", System.currentTimeMillis() + 510000L).commit();

                    // The uid is stored before callback.onSuccess, so later steps can read it from
                    // prefs.
                    prefs.setUid(identityId);
                    callback.onSuccess(authCallback);
                } catch (Exception ex) {
                    callback.onError(authCallback, ex);
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Builds a new mapper on every call and replaces the field. The user id is set from the cached
     * identity on the worker thread, just before the save. Success is reported through onSuccess().
     */
    private void saveUserData(final CallbackBase callback, final UserDataDO data) {
        AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(AWSMobileClient.getInstance().getCredentialsProvider());
        dataMapper = DynamoDBMapper.builder().dynamoDBClient(ddbClient).awsConfiguration(AWSMobileClient.getInstance().getConfiguration()).build();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // getCachedUserID reads whatever identity refreshSession has just set, so the
                    // row is keyed to the current identity.
                    data.setUserId(IdentityManager.getDefaultIdentityManager().getCachedUserID());
                    dataMapper.save(data);

                    callback.onSuccess();
                } catch (Exception ex) {
                    callback.onError(ex);
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Upper-cases the first letter after the start or after whitespace; other characters are kept
     * as they are. Example: "samsung galaxy s9" becomes "Samsung Galaxy S9", and "1abc" becomes
     * "1Abc" because the flag stays set until a letter appears. A null or empty string is returned
     * unchanged.
     */
    private static String capitalizeWords(String string){
        if(TextUtils.isEmpty(string)){
            return string;
        }
        char[] chars = string.toCharArray();
        boolean capitalizeNext = true;

        String result = "";
        for(char c : chars){
            // Once a letter is upper-cased the flag clears and continue skips the append below, so
            // the letter is not added twice.
            if(capitalizeNext && (Character.isLetter(c))){
                result += Character.toUpperCase(c);
                capitalizeNext = false;
                continue;
            }else if(Character.isWhitespace(c)){
                capitalizeNext = true;
            }
            result += c;
        }
        return result;
    }

    /**
     * Example: with manufacturer "samsung" and model "samsung SM-G960F" the result is "Samsung
     * SM-G960F", while "Google" with "Pixel 3" gives "Google Pixel 3". The model is capitalized
     * only in the first case. The result is sent as custom:phone_version in signUp.
     */
    public static String deviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Resets login state in prefs and clears every entry of the CognitoIdentityProviderCache
     * preferences file. It is called at the start of forgotPassword, signUp, signIn, confirmSignUp
     * and resetProfile.
     */
    private void clearSession() {
        prefs.setUid("");
        prefs.setLoggedIn(false);
        prefs.setCars("");

        SharedPreferences cognitoCache = context.getSharedPreferences("CognitoIdentityProviderCache", Context.MODE_PRIVATE);
        cognitoCache.edit().clear().commit();
    }

    /**
     * Requires profile to be set. The nickname comes from the user pool attributes, and unit,
     * interface, connection and protocol come from the sync dataset. onSuccess is reached either
     * through a successful sync or through the conflict, delete and merge callbacks.
     */
    private void loadUserProfile(CognitoUserDetails details, final AuthCallback authCallback) {
        Map<String, String> attribs = details.getAttributes().getAttributes();

        profile.nickname = attribs.get("nickname");

        // Now pull the user configurable profile data from Cognito sync storage
        Dataset.SyncCallback datasetCallback = new Dataset.SyncCallback() {
            @Override
            public void onSuccess(Dataset dataset, List<Record> list) {
                try {
                    // Values are stored as strings, written by pushProfile under the same keys. A
                    // missing key gives Integer.valueOf(null), which throws, as does text that is
                    // not a number.
                    profile.unit = Integer.valueOf(dataset.get("unite"));
                    profile.interfaceType = Integer.valueOf(dataset.get("interface"));
                    profile.connectionType = Integer.valueOf(dataset.get("connexionI"));
                    profile.protocol = Integer.valueOf(dataset.get("protocole"));
                } catch (Exception ex) {
                    profile.unit = 0;
                    profile.interfaceType = 0;
                    profile.connectionType = 0;
                    profile.protocol = 0;
                }

                profile.saveTo(prefs);
                authCallback.onSuccess();
            }

            // Returning false stops the sync without resolving the conflict, but sign-in is still
            // reported as a success and the profile is not saved to prefs.
            @Override
            public boolean onConflict(Dataset dataset, List<SyncConflict> list) {
                authCallback.onSuccess();
                return false;
            }

            // On a deleted or merged dataset, sign-in succeeds and the profile fields are left as
            // they were, without saveTo.
            @Override
            public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
                authCallback.onSuccess();
                return true;
            }

            @Override
            public boolean onDatasetsMerged(Dataset dataset,
                                            List<String> datasetNames) {
                authCallback.onSuccess();
                return true;
            }

            @Override
            public void onFailure(DataStorageException dse) {
                authCallback.onCancel(dse);
            }
        };

        synchronizeProfile(context, datasetCallback);
    }

    /** While paused, the timer sync does nothing. */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    /**
     * Blanks email, nickname and password and then persists the profile, so methods that build the
     * user name from profile.email afterwards work with "".
     */
    public void resetProfile() {
        clearSession();

        profile.email = "";
        profile.nickname = "";
        profile.password = "";
        prefs.setLoggedIn(false);
        prefs.setCars("");
        profile.saveTo(prefs);
    }

    /**
     * Reads every row whose hash key is the cached identity id and replaces the saved car list
     * with the cars parsed from them. The query runs on a new thread, and the result goes to
     * CallbackBase.
     */
    public void fetchCarData(final CallbackBase callback) {
        AmazonDynamoDBClient ddbClient = new AmazonDynamoDBClient(AWSMobileClient.getInstance().getCredentialsProvider());
        dataMapper = DynamoDBMapper.builder().dynamoDBClient(ddbClient).awsConfiguration(AWSMobileClient.getInstance().getConfiguration()).build();

        final UserDataDO data = new UserDataDO();
        // Only the user id is set on this object, because withHashKeyValues uses it as the hash
        // key template.
        data.setUserId(IdentityManager.getDefaultIdentityManager().getCachedUserID());

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Consistent read returns rows written just before; withLimit(30) bounds how
                    // many items each request to DynamoDB reads.
                    DynamoDBQueryExpression<UserDataDO> query = new DynamoDBQueryExpression<UserDataDO>().withHashKeyValues(data).withConsistentRead(true).withLimit(30);
                    PaginatedList<UserDataDO> result = dataMapper.query(UserDataDO.class, query);
                    Iterator<UserDataDO> iterator = result.iterator();
                    ArrayList<Car> cars = new ArrayList<Car>();

                    while (iterator.hasNext()) {
                        UserDataDO row = iterator.next();

                        try {
                            // Each row's data holds JSON whose "car" field is itself a JSON
                            // string, so it is parsed twice. For example, {"car":"{...}"} gives
                            // the inner object. A row that fails to parse is skipped.
                            JSONObject json = new JSONObject(row.getData());
                            json = new JSONObject(json.getString("car"));
                            cars.add(Car.fromJson(json.toString()));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // With no parsed cars, the list already in prefs is kept rather than cleared.
                    if (cars.size() != 0) {
                        Car.saveAll(prefs, cars);
                    }

                    // Success is reported even when no rows or cars were found.
                    callback.onSuccess();
                } catch (Exception ex) {
                    callback.onError(ex);
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Starts a password reset for profile.email. The reset code step is handed to the callback as
     * a continuation, and the reset completes only when the caller fills it in and continues it.
     */
    public void forgotPassword(final ForgotPasswordHandler2 callback) {
        clearSession();

        Log.e("changePass", profile.email);
        String email = profile.email.replace("@", "%40");
        cognitoUser = userPool.getUser(email);
        cognitoUser.forgotPasswordInBackground(new ForgotPasswordHandler() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void getResetCode(ForgotPasswordContinuation forgotPasswordContinuation) {
                // onSuccess is called only after that continuation has been continued and the new
                // password is accepted.
                callback.setContinuation(forgotPasswordContinuation);
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(tag, String.valueOf(e.getMessage()));

                callback.onFailure(e);
            }
        });
    }

    /**
     * Registers the user with the encoded email as user name and the raw email as the email
     * attribute. The callback is passed straight to the pool, so its results bypass this class.
     */
    public void signUp(SignUpHandler callback) {
        clearSession();

        // Retrieve attributes from profile
        String email = profile.email.replace("@", "%40");
        // validationData is passed as null on the sign-up call.
        String password = profile.password;

        CognitoUserAttributes attributes = new CognitoUserAttributes();
        attributes.addAttribute("nickname", profile.nickname);
        attributes.addAttribute("email", profile.email);
        // The locale is sent as Locale.toString(), for example "fr_FR".
        attributes.addAttribute("locale", String.valueOf(context.getResources().getConfiguration().locale));
        attributes.addAttribute("custom:os", "Android " + Build.VERSION.RELEASE);
        attributes.addAttribute("custom:phone_version", deviceName());

        // Sign up the user
        userPool.signUpInBackground(email, password, attributes, null, callback);
    }

    /**
     * Signs in with profile.email and profile.password, supplied when the SDK asks for
     * authentication details. Success continues in establishIdentity and refreshCallback, so
     * callback.onSuccess arrives after identity, details and profile sync have finished.
     */
    public void signIn(final AuthCallback callback) {
        clearSession();

        final String email = profile.email.replace("@", "%40");
        cognitoUser = userPool.getUser(email);

        AuthenticationHandler authHandler = new AuthenticationHandler() {
            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
                // establishIdentity only starts a thread, so the next line runs before the
                // identity is set or the profile is loaded.
                establishIdentity(refreshCallback, userSession, callback);
                prefs.setLoggedIn(true);
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
                // The user id comes from the encoded email, not from the userId the SDK passes in.
                AuthenticationDetails authenticationDetails = new AuthenticationDetails(email, profile.password, null);
                authenticationContinuation.setAuthenticationDetails(authenticationDetails);
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
                // Continues with no code set on the continuation.
                continuation.continueTask();
            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {

            }

            @Override
            public void onFailure(Exception exception) {
                Log.e(tag, String.valueOf(exception.getMessage()));

                callback.onError(exception);
            }
        };

        cognitoUser.getSessionInBackground(authHandler);
    }

    /**
     * The code is confirmed with forced alias creation. On success the caller signs in.
     */
    public void confirmSignUp(String code, final AuthCallback callback) {
        clearSession();

        String email = profile.email.replace("@", "%40");
        cognitoUser = userPool.getUser(email);
        GenericHandler handler = new GenericHandler() {
            @Override
            public void onSuccess() {
                callback.onSuccess();
            }

            @Override
            public void onFailure(final Exception ex) {
                callback.onFailure(ex);
            }
        };
        // true forces alias creation, as the comment above the method says.
        cognitoUser.confirmSignUpInBackground(code, true, handler);
    }

    /**
     * Opens the dataset named after profile.email, creating it if needed, and syncs it with the
     * federated identity's credentials. The callback receives the outcome on the SDK's own thread.
     */
    public void synchronizeProfile(Context context, Dataset.SyncCallback callback) {
        AWSConfiguration configuration = new AWSConfiguration(context);
        CognitoSyncManager client = new CognitoSyncManager(context, IdentityManager.getDefaultIdentityManager().getUnderlyingProvider(), configuration);
        Dataset dataset = client.openOrCreateDataset(profile.email.replace("@", "__"));
        dataset.synchronize(callback);
    }

    /**
     * getSession is the blocking call, made on a worker thread. No details are supplied, so this
     * only succeeds from cached tokens; without them, or when the session fails, the caller hears
     * onFailure and the federated step below does not run.
     */
    public void refreshSession(final ResultCallback callback) {
        String email = profile.email.replace("@", "%40");
        cognitoUser = userPool.getUser(email);
        // A one-element array lets the handler set a flag that the runnable reads after the call,
        // since captured locals must be effectively final.
        final boolean[] sessionValid = {false};

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // getSession returns only after the handler has run, so sessionValid is settled by
                // the check below.
                cognitoUser.getSession(new AuthenticationHandler() {
                    @Override
                    public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
                        prefs.setIdToken(userSession.getIdToken().getJWTToken());
                        sessionValid[0] = true;
                    }

                    @Override
                    public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation, String userId) {
                        // Fails without continuing the task, so no password sign-in happens here.
                        if (callback != null) {
                            callback.onFailure(new Exception("No cached session for " + userId));
                        }
                    }

                    @Override
                    public void getMFACode(MultiFactorAuthenticationContinuation continuation) {
                    }

                    @Override
                    public void authenticationChallenge(ChallengeContinuation continuation) {
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        exception.printStackTrace();

                        if (callback != null) {
                            callback.onFailure(exception);
                        }
                    }
                });
                // Stops here when the handler did not report a session; the failure has already
                // been passed to the callback.
                if (!sessionValid[0]) {
                    return;
                }

                try {
                    final Map<String, String> logins = new HashMap<>();
                    // Same login key and token handling as establishIdentity, but without clearing
                    // the provider's credentials first.
                    logins.put("cognito-idp." + Regions.EU_CENTRAL_1.getName() + ".amazonaws.com/" + poolId, prefs.getIdToken());

                    IdentityManager.getDefaultIdentityManager().getUnderlyingProvider().setLogins(logins);
                    IdentityManager.getDefaultIdentityManager().getUnderlyingProvider().refresh();

                    String identityId = IdentityManager.getDefaultIdentityManager().getUnderlyingProvider().getIdentityId();
                    SharedPreferences s = context.getSharedPreferences("com.amazonaws.android.auth", Context.MODE_PRIVATE);
                    s.edit().putLong(identityId + ".expirationDate", System.currentTimeMillis() + 510000L).commit();

                    prefs.setUid(identityId);

                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (Exception ex) {
                    if (callback != null) {
                        callback.onFailure(ex);
                    }
                }
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Asks the pool to resend the sign-up confirmation code to profile.email's user. On success
     * the callback's onStatus receives the destination the code went to.
     */
    public void resendCode(final AuthCallback callback) {
        String email = profile.email.replace("@", "%40");
        cognitoUser = userPool.getUser(email);
        VerificationHandler verHandler = new VerificationHandler() {
            @Override
            public void onSuccess(final CognitoUserCodeDeliveryDetails verificationCodeDeliveryMedium) {
                // Only the destination is passed on, not how the code was delivered.
                callback.onStatus(verificationCodeDeliveryMedium.getDestination());
            }

            @Override
            public void onFailure(Exception exception) {
                Log.e(tag, String.valueOf(exception.getMessage()));
                callback.onFailure(exception);
            }
        };

        cognitoUser.resendConfirmationCodeInBackground(verHandler);
    }

    /**
     * Writes the four profile settings under the keys loadUserProfile reads and pushes them with a
     * sync. Every outcome of that sync, including a failure, is ignored.
     */
    public void pushProfile(Context context) {
        // With no email there is no dataset name to open, so nothing is written.
        if (profile.email.equals(""))
            return;

        AWSConfiguration configuration = new AWSConfiguration(context);
        CognitoSyncManager client = new CognitoSyncManager(context, IdentityManager.getDefaultIdentityManager().getUnderlyingProvider(), configuration);
        Dataset dataset = client.openOrCreateDataset(profile.email.replace("@", "__"));
        // Values are written as decimal strings, for example unit 2 as "2"; loadUserProfile parses
        // them back with Integer.valueOf.
        dataset.put("interface", String.valueOf(profile.interfaceType));
        dataset.put("unite", String.valueOf(profile.unit));
        dataset.put("connexionI", String.valueOf(profile.connectionType));
        dataset.put("protocole", String.valueOf(profile.protocol));

        dataset.synchronize(new Dataset.SyncCallback() {
            @Override
            public void onSuccess(Dataset dataset, List<Record> list) {
            }

            // Returning false stops the sync without resolving the conflict, so conflicting local
            // values are not pushed.
            @Override
            public boolean onConflict(Dataset dataset, List<SyncConflict> list) {
                return false;
            }

            @Override
            public boolean onDatasetDeleted(Dataset dataset, String datasetName) {
                return true;
            }

            @Override
            public boolean onDatasetsMerged(Dataset dataset, List<String> list) {
                return true;
            }

            @Override
            public void onFailure(final DataStorageException dse) {
            }
        });
    }

    /**
     * Runs one timed upload cycle. The log line is written even while paused.
     */
    public void syncOnTimer() {
        Log.e(tag, "MINUTE PING SEND S3");
        if (paused) return;

        // A logged-in user needs a fresh session and identity before uploading; if the refresh
        // fails nothing is uploaded and the files wait for the next run.
        if (prefs.isLoggedIn()) {
            refreshSession(new ResultCallback() {
                @Override
                public void onSuccess() {
                    uploadPendingFiles();
                }

                @Override
                public void onFailure(Exception ex) {
                }
            });
        } else {
            // Signs out first so getUserID resolves an identity without the pool login, and
            // uploads go under that identity's id.
            IdentityManager.getDefaultIdentityManager().signOut();

            IdentityManager.getDefaultIdentityManager().getUserID(new IdentityHandler() {
                @Override
                public void onIdentityId(String identityId) {
                    uploadPendingFiles();
                }

                @Override
                public void handleError(Exception exception) {
                    exception.printStackTrace();
                }
            });
        }
    }

    /**
     * When not logged in this returns without calling the callback. Otherwise the session is
     * refreshed first, so saveUserData keys the row to the current identity, and a refresh failure
     * goes to callback.onError.
     */
    public void saveUserDataIfSignedIn(final CallbackBase callback, final UserDataDO data) {
        if (!prefs.isLoggedIn())
            return;

        refreshSession(new ResultCallback() {
            @Override
            public void onSuccess() {
                saveUserData(callback, data);
            }

            @Override
            public void onFailure(Exception ex) {
                callback.onError(ex);
            }
        });
    }
}
