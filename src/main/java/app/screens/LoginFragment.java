/*
 * Signs the user in with email and password, and also leads to sign-up and to password reset.
 * onResume clears the login flag, the reset flag and the stored reset handler, binds the two text
 * fields and sets the click listeners. The sign-in click validates the input locally, puts the
 * credentials on activity.settings and the data store, and calls signIn with a callback whose
 * error branches pick the next screen from the exception message. On success, car data is fetched
 * before the main menu opens. The reset link only checks and saves the email before opening
 * ChangePasswordFragment.
 */
package app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;

import base.BaseFragment;
import app.dtc.ActionListener;
import app.dtc.AuthCallback;
import app.dtc.CallbackBase;
import app.dtc.Car;
import app.dtc.ValidationPatterns;
import fr.rallanix.rallanix.R;

/**
 * Fragment qui servant à se connecter à un compte, ainsi que pour accéder à l'écran d'inscription, et modifier le mot de passe
 * en cas d'oubli
 */

public class LoginFragment extends BaseFragment {

    /**
     * Bound in onResume and read by the click listeners, which can only fire after that binding.
     */
    EditText emailField;
    EditText passwordField;

    /**
     * Matches the whole string against the text of ValidationPatterns.EMAIL_PATTERN, since
     * String.matches needs a full match. It shows the invalid-email popup itself, so callers only
     * return on false.
     */
    public boolean isValidEmail(String email) {
        boolean valid = email.matches(ValidationPatterns.EMAIL_PATTERN.toString());
        if(!valid){
            String title_et = getResources().getString(R.string.erreur);
            String desc_et = getResources().getString(R.string.pasEmail);
            activity.showPopup(title_et,desc_et);
        }
        return valid;
    }

    /**
     * Both checks run before any popup, so when both inputs are invalid two popups are requested,
     * email first. The password rule is the one ChangePasswordFragment uses: "secret12" passes,
     * "secretpw" lacks a digit and fails.
     */
    public boolean validateCredentials(String email, String password) {
        // Validera le format du courriel et la longueuer du mot de passe
        boolean validEmail = email.matches(ValidationPatterns.EMAIL_PATTERN.toString());
        boolean validpass = password.matches("^(?=.*[0-9])(?=\\S+$).{8,}$");
        if(!validEmail){
            String title_et = getResources().getString(R.string.erreur);
            String desc_et = getResources().getString(R.string.pasEmail);
            activity.showPopup(title_et,desc_et);
        }
        if(!validpass){
            String title_pass = getResources().getString(R.string.erreur);
            String desc_pass = getResources().getString(R.string.pasMDP);
            activity.showPopup(title_pass,desc_pass);
        }
        return (validEmail && validpass);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen= "login";
        return inflater.inflate(R.layout.login, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reaching this screen resets local state: loggedIn and the reset flag become false, and
        // the reset handler is dropped so ChangePasswordFragment builds a new one next time.
        activity.loginPrefs.setLoggedIn(false);
        activity.loginPrefs.setMdpPerdu(false);
        activity.forgotPasswordHandler =null;

        activity.statusText.setText(getResources().getString(R.string.connexion));
        activity.settingsButton.setVisibility(View.INVISIBLE);

        emailField = activity.findViewById(R.id.email);
        passwordField = activity.findViewById(R.id.mdp);

        final TextView newAccount = (TextView) activity.findViewById(R.id.newAccount);
        newAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showFragment(new SignUpFragment());
            }
        });

        // The link with id toConfidentialite leads to the password reset screen.
        final TextView aide_connexion = (TextView) activity.findViewById(R.id.toConfidentialite);
        aide_connexion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                activity.settings.saveTo(activity.loginPrefs);
                String email = emailField.getText().toString().trim();

                if(!isValidEmail(email)) {
                    return;
                }

                // The email is stored and saved only after it passes, because
                // ChangePasswordFragment reloads settings from loginPrefs when it is created. An
                // invalid email leaves only the popup.
                activity.settings.email = email;
                activity.settings.saveTo(activity.loginPrefs);

                activity.showFragment(new ChangePasswordFragment());
            }
        });

        final RelativeLayout singupIn  = activity.findViewById(R.id.singupIn);

        singupIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (activity.getCurrentFocus() != null){
                    InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }

                // The emptiness check uses the raw text. Input of only spaces passes here, is
                // trimmed to an empty string below, and is then rejected with popups by
                // validateCredentials.
                if(emailField.getText().toString().isEmpty() || passwordField.getText().toString().isEmpty() ){
                    String title_vide = getResources().getString(R.string.erreur);
                    String desc_vide = getResources().getString(R.string.tousleschamps);
                    activity.showPopup(title_vide,desc_vide);
                    return;
                }
                String email = emailField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();

                if (!validateCredentials(email, password)) {
                    return;
                }

                // Loading is shown only after the local checks pass, so their failures need no
                // hideLoading. Every callback path below hides it.
                activity.showLoading();
                activity.settings.email = email;
                activity.settings.password = password;

                // setProfile runs before signIn, which is passed only the callback, so the
                // credentials reach the data store through the profile.
                activity.dataStore.setProfile(activity.settings);

                AuthCallback authCallback = new AuthCallback() {
                    // Status reports, failures and cancellations all end the same way: loading
                    // hidden and a communication-error popup.
                    @Override
                    public void onStatus(String status) {
                        activity.hideLoading();
                        // hideLoading is called directly, while building the popup is posted
                        // through ThreadUtils.runOnUiThread, because view work belongs on the UI
                        // thread.
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String title = getResources().getString(R.string.erreur);
                                String desc = getResources().getString(R.string.communicationError);
                                activity.showPopup(title,desc);
                            }
                        });
                    }

                    @Override
                    public void onFailure(Exception e) {
                        activity.hideLoading();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                e.printStackTrace();
                                String title = getResources().getString(R.string.erreur);
                                String desc = getResources().getString(R.string.communicationError);
                                activity.showPopup(title,desc);
                            }
                        });
                    }

                    @Override
                    public void onCancel(Exception e) {
                        activity.hideLoading();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String title = getResources().getString(R.string.erreur);
                                String desc = getResources().getString(R.string.communicationError);
                                activity.showPopup(title,desc);
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        activity.hideLoading();
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Errors are told apart by the exception name appearing in the
                                // message text. An exception without a message matches none.
                                String message = String.valueOf(e.getMessage());
                                // A missing user gets an action popup that names the entered
                                // email. Yes opens sign-up and no does nothing more.
                                if (message.contains("UserNotFoundException")){
                                    String title = getResources().getString(R.string.info);
                                    String desc = getResources().getString(R.string.noexist1) + " "+ activity.settings.email + " "+getResources().getString(R.string.noexist2);
                                    activity.showActionPopup(title,desc, new ActionListener() {
                                        @Override
                                        public void onNo() {

                                        }

                                        @Override
                                        public void onYes() {
                                            activity.showFragment(new SignUpFragment());
                                        }
                                    });
                                }
                                else if(message.contains("UserNotConfirmedException")){
                                    // Settings, now holding the entered email and password, are
                                    // saved before CodeEntryFragment opens.
                                    activity.settings.saveTo(activity.loginPrefs);
                                    activity.showFragment(new CodeEntryFragment());
                                }
                                else if (message.contains("NotAuthorizedException")){

                                    String title = getResources().getString(R.string.erreur);
                                    String desc = getResources().getString(R.string.mauvaisMdp);
                                    activity.showActionPopup(title,desc,new ActionListener() {
                                        @Override
                                        public void onNo() {

                                        }

                                        @Override
                                        public void onYes() {
                                            // Settings are saved first, so ChangePasswordFragment
                                            // reloads this email when it is created.
                                            activity.settings.saveTo(activity.loginPrefs);
                                            activity.showFragment(new ChangePasswordFragment());
                                        }
                                    });
                                }
                                else {
                                    // Any other message gets the generic popup, including the text
                                    // "null" that String.valueOf gives for an exception without a
                                    // message.
                                    e.printStackTrace();
                                    String title = getResources().getString(R.string.erreur);
                                    String desc = getResources().getString(R.string.communicationError);
                                    activity.showPopup(title,desc);
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        activity.hideLoading();

                        // Sign-in has succeeded at this point. The main menu opens only from
                        // onSuccess(). On a sync error the user stays on this screen, with cars
                        // reloaded through Car.loadAll.
                        activity.dataStore.fetchCarData( new CallbackBase() {
                            @Override
                            public void onError(Exception e) {
                                e.printStackTrace();
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.cars = Car.loadAll(activity);
                                        String title = getResources().getString(R.string.erreur);
                                        String desc = getResources().getString(R.string.communicationError);
                                        activity.showPopup(title,desc);
                                    }
                                });
                            }

                            @Override
                            public void onSuccess() {
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.showFragment(new MainMenuFragment());
                                    }
                                });
                            }
                        });
                    }
                };

                // The request starts only once the callback is fully built, and every outcome is
                // reported through it.
                activity.dataStore.signIn(authCallback);

            }
        });

    }

}
