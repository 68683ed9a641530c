/*
 * Sign-up screen. On resume it clears the logged-in and remember-me flags and the selection, then
 * wires links to login and the privacy policy, plus the sign-up button. The button checks that all
 * three fields are filled and that the password passes validatePassword. It then copies the
 * trimmed values into activity.settings, hands them to dataStore and first tries signIn. The
 * AuthCallback routes on the outcome: success fetches car data and opens the main menu,
 * UserNotFoundException triggers dataStore.signUp, unconfirmed users go to code entry, and a wrong
 * password offers a password change.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUser;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserCodeDeliveryDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.SignUpHandler;

import app.base.BaseFragment;
import app.dtc.ActionListener;
import app.dtc.AuthCallback;
import app.dtc.CallbackBase;
import app.dtc.Car;
import fr.rallanix.rallanix.R;

public class SignUpFragment extends BaseFragment {
    /**
     * The three input views are looked up again in each onResume and read by the sign-up click
     * listener.
     */
    TextView prenomView;
    TextView emailView;
    TextView mdpView;


    /**
     * Returns whether the password matches the pattern, and already shows the error popup when it
     * does not, so callers only branch on the result.
     */
    public boolean validatePassword(final String username, final String password) {
        //at least 1 digit, no space, min 8 char
        String pattern = "^(?=.*[0-9])(?=\\S+$).{8,}$";

        // Callers pass the trimmed password, so leading and trailing spaces never cause a failure.
        // For example, "abcdefg1" passes, "abc defg1" fails on the inner space, and "abcdefgh"
        // fails for lack of a digit.
        boolean result = password.matches(pattern);
        if (!result) {
            activity.showPopup(getResources().getString(R.string.erreur), getResources().getString(R.string.pasMDP));
        }
        return result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstance) {
        super.onCreateView(inflater, container, savedInstance);
        // The same label is set again in onResume, so it is restored when this screen resumes
        // after another screen changed it.
        activity.currentScreen = "signUp";
        return inflater.inflate(R.layout.signinup, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.currentScreen = "signUp";
        // Opening sign-up resets login state: the logged-in and remember-me flags become false and
        // selection becomes null.
        activity.loginPrefs.setLoggedIn(false);
        activity.loginPrefs.setRememberMe(false);
        activity.selection = null;
        activity.statusText.setText(getResources().getString(R.string.inscription));
        // INVISIBLE hides the bottom bar but keeps its space in the layout, unlike GONE.
        activity.bottomLayout.setVisibility(View.INVISIBLE);

        prenomView = (TextView) activity.findViewById(R.id.prenom);
        emailView = (TextView) activity.findViewById(R.id.email);
        mdpView = (TextView) activity.findViewById(R.id.mdp);

        // The first-name field is explicitly made focusable, enabled and clickable on each resume.
        prenomView.setFocusable(true);
        prenomView.setEnabled(true);
        prenomView.setClickable(true);
        prenomView.setFocusableInTouchMode(true);


        RelativeLayout signUp = (RelativeLayout) activity.findViewById(R.id.singupIn);
        TextView dejaVu = (TextView) activity.findViewById(R.id.dejaVu);
        TextView privacy = (TextView) activity.findViewById(R.id.toConfidentialite);

        dejaVu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(new LoginFragment());
            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(new PrivacyPolicyFragment());
            }
        });


        // Declared final so the AuthCallback below can pass it to dataStore.signUp when signIn
        // reports that the user does not exist.
        final SignUpHandler signUpHandler = new SignUpHandler() {
            @Override
            public void onSuccess(final CognitoUser user, final boolean signUpConfirmationState,
                                  final CognitoUserCodeDeliveryDetails cognitoUserCodeDeliveryDetails) {

                // Sign-up was successful
                activity.settings.saveTo(activity.loginPrefs);
                // The settings filled in by the click handler are saved with saveTo before the
                // code entry screen opens.
                activity.showFragment(new CodeEntryFragment());
            }

            @Override
            public void onFailure(final Exception exception) {
                // Sign-up failed, check exception for the cause
                exception.printStackTrace();
                String titre = getResources().getString(R.string.erreur);
                String message = getResources().getString(R.string.communicationError);
                // Every sign-up failure shows the same communication error; the exception is only
                // printed.
                activity.showPopup(titre, message);
            }
        };

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden only when some view has focus, using the clicked view's
                // window token.
                if (activity.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // Emptiness is checked on the raw text, before trimming, so a field holding only
                // spaces passes here and becomes an empty string after trim below.
                if (prenomView.getText().toString().isEmpty() || emailView.getText().toString().isEmpty() || mdpView.getText().toString().isEmpty()) {
                    String titre = getResources().getString(R.string.erreur);
                    String message = getResources().getString(R.string.tousleschamps);
                    activity.showPopup(titre, message);
                } else {
                    final String userEmail = emailView.getText().toString().trim();
                    final String prenom = prenomView.getText().toString().trim();
                    final String pw = mdpView.getText().toString().trim();
                    // When validation fails, validatePassword has already shown its popup. Nothing
                    // else runs, and no loading indicator is shown.
                    if (validatePassword(userEmail, pw)) {

                        // Every AuthCallback outcome calls hideLoading, so this indicator is
                        // cleared whichever path is taken.
                        activity.showLoading();

                        // The user must be filled in and given to dataStore before signIn at the
                        // end of this block. The later signUp and saveTo calls use the same
                        // object.
                        activity.settings.email = userEmail;
                        activity.settings.password = pw;
                        activity.settings.nickname = prenom;
                        activity.dataStore.setProfile(activity.settings);


                        // Five outcomes are handled. Apart from onSuccess, each hides the loader
                        // and posts its popup or screen change through ThreadUtils.runOnUiThread.
                        AuthCallback authCallback = new AuthCallback() {
                            @Override
                            public void onSuccess() {
                                Log.e("SIGNUP", "ON SUCCESS");
                                activity.hideLoading();
                                // Only onSuccess() moves on to the main menu. onError stays on this
                                // screen and shows an alert.
                                activity.dataStore.fetchCarData(new CallbackBase() {
                                    @Override
                                    public void onError(Exception e) {
                                        Log.e("SIGNUP", e.toString());

                                        e.printStackTrace();


                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // On a car-data error, activity.cars is filled from
                                                // Car.loadAll instead, the error popup is shown and
                                                // the screen stays on sign-up.
                                                activity.cars = Car.loadAll(activity);
                                                String titre = getResources().getString(R.string.erreur);
                                                String message = getResources().getString(R.string.communicationError);
                                                activity.showPopup(titre, message);
                                            }
                                        });

                                    }

                                    @Override
                                    public void onSuccess() {
                                        Log.e("SIGNUP", "ON SUCCESS 2");
                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Only this path leaves the sign-up screen after a
                                                // successful sign-in.
                                                activity.showFragment(new MainMenuFragment());
                                            }
                                        });


                                    }
                                });
                            }

                            @Override
                            public void onStatus(String string) {
                                // The status string is only logged; the user sees the generic
                                // communication error.
                                Log.e("SIGNUP", "ON CODE SENT");

                                activity.hideLoading();

                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        String titre = getResources().getString(R.string.erreur);
                                        String message = getResources().getString(R.string.communicationError);
                                        activity.showPopup(titre, message);

                                    }
                                });
                            }

                            @Override
                            public void onCancel(final Exception e) {
                                // onCancel and onFailure show the same generic error; only
                                // onCancel also prints the stack trace.
                                Log.e("SIGNUP", e.toString());
                                activity.hideLoading();

                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        e.printStackTrace();
                                        String titre = getResources().getString(R.string.erreur);
                                        String message = getResources().getString(R.string.communicationError);
                                        activity.showPopup(titre, message);

                                    }
                                });

                            }

                            @Override
                            public void onFailure(Exception e) {

                                Log.e("SIGNUP", e.toString());
                                activity.hideLoading();

                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String titre = getResources().getString(R.string.erreur);
                                        String message = getResources().getString(R.string.communicationError);
                                        activity.showPopup(titre, message);

                                    }
                                });
                            }

                            @Override
                            public void onError(final Exception e) {
                                Log.e("SIGNUP", e.toString());
                                activity.hideLoading();

                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // String.valueOf turns a null message into "null", so the
                                        // contains checks below never throw, and such an error
                                        // falls through to the generic popup.
                                        String errorMessage = String.valueOf(e.getMessage());
                                        // The error is routed by substring, with the first match
                                        // winning, in this order: UserNotFoundException,
                                        // UserNotConfirmedException, NotAuthorizedException. A
                                        // message containing "UserNotFoundException" starts
                                        // sign-up, whose result arrives in signUpHandler.
                                        if (errorMessage.contains("UserNotFoundException")) {
                                            //we have to create this user
                                            activity.dataStore.signUp(signUpHandler);
                                        } else if(errorMessage.contains("UserNotConfirmedException")) {

                                            // An existing but unconfirmed account goes straight to
                                            // code entry without calling signUp again; the
                                            // settings are saved first.
                                            activity.settings.saveTo(activity.loginPrefs);
                                            activity.showFragment(new CodeEntryFragment());

                                        } else if(errorMessage.contains("NotAuthorizedException")) {

                                            String titre = getResources().getString(R.string.erreur);
                                            String message = getResources().getString(R.string.mauvaisMdp);
                                            // Only onYes leads to the change-password screen.
                                            // onNo does nothing.
                                            activity.showActionPopup(titre, message, new ActionListener() {
                                                @Override
                                                public void onNo() {

                                                }

                                                @Override
                                                public void onYes() {
                                                    // The settings are saved before opening
                                                    // ChangePasswordFragment, as on the other paths that
                                                    // leave this screen with the entered account.
                                                    activity.settings.saveTo(activity.loginPrefs);
                                                    activity.showFragment(new ChangePasswordFragment());
                                                }
                                            });

                                        } else {
                                            e.printStackTrace();
                                            String titre = getResources().getString(R.string.erreur);
                                            String message = getResources().getString(R.string.communicationError);
                                            activity.showPopup(titre, message);
                                        }
                                    }
                                });

                            }
                        };
                        // signIn is tried first even for a new sign-up, so an existing account
                        // with a matching password goes straight to car data and the main menu
                        // through onSuccess.
                        activity.dataStore.signIn(authCallback);

                    }
                }


            }
        });
    }


}
