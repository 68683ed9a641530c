/*
 * Lets the user finish a password reset by entering the six-digit code and a new password twice,
 * then hands both to the reset continuation held by activity.forgotPasswordHandler. onCreateView
 * builds that handler when none is stored. Its callbacks report progress: setContinuation
 * announces a sent code, onFailure turns the error into a popup, and onSuccess saves the new
 * password and leads to the login screen. onResume wires the buttons. The validate button checks
 * code and passwords locally before continuing the task, and the resend button restarts the
 * request with the same handler.
 */
package app.screens;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ForgotPasswordContinuation;

import base.BaseFragment;
import app.dtc.DismissCallback;
import app.dtc.ForgotPasswordHandler2;
import fr.rallanix.rallanix.R;

/**
 * Fragment permettant à l'utilisateur d'entrer un nouveau mot de passe après l'avoir demandé
 */

public class ChangePasswordFragment extends BaseFragment {

    /**
     * Set by the validate click to the trimmed first password just before the task is continued,
     * and read by the handler's onSuccess, which saves it as the profile password.
     */
    String newPassword ;

    /**
     * Accepts exactly six ASCII digits and nothing else: "012345" passes, while "12345", "1234567"
     * and "12 345" fail. The caller trims first, so leading and trailing spaces are dropped before
     * this check.
     */
    private boolean isValidCode(String code) {
        return code.matches("^[0-9]{6}$");
    }

    /**
     * Checks that both entries are equal and that the first meets the password rule. On either
     * failure it hides the loading indicator the caller showed and shows an error popup, so
     * callers only need to return on false.
     */
    private boolean validatePasswords(String password1, String password2) {
        if (!password1.equals(password2)){
            activity.hideLoading();
            String title_et = getResources().getString(R.string.erreur);
            String desc_et = activity.getResources().getString(R.string.mdpIdentiques);
            activity.showPopup(title_et,desc_et);
            return false;
        }

       // Needs at least eight characters, at least one digit and no whitespace: "abcdefg1" passes,
       // "abcdefgh" fails for lack of a digit and "abcd 123" fails on the space. The second entry
       // needs no check of its own, since it already equals the first.
       if(!(password1.matches("^(?=.*[0-9])(?=\\S+$).{8,}$"))){
           activity.hideLoading();
           String title_et = getResources().getString(R.string.erreur);
           String desc_et = activity.getResources().getString(R.string.pasMDP);
           activity.showPopup(title_et,desc_et);
           return false;
       }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Settings are reloaded from loginPrefs and handed to the data store, so the reset uses
        // the email the login screen saved before opening this one.
        activity.currentScreen = "changePass";
        activity.settings.loadFrom(activity.loginPrefs);
        activity.dataStore.setProfile(activity.settings);
        // An existing handler is kept rather than replaced. LoginFragment.onResume sets it to
        // null, so the next visit here after the login screen builds a new one.
        if(activity.forgotPasswordHandler ==null){
            activity.forgotPasswordHandler  = new ForgotPasswordHandler2() {

                @Override
                public void onFailure(Exception e) {
                    activity.hideLoading();
                    Log.e("changePass", e.toString());
                    // Failures are told apart by exception names in the message. A wrong code and
                    // an expired code show the same message. An exception without a message
                    // matches none.
                    String message = String.valueOf(e.getMessage());
                    // The exception the validate click raises when no continuation exists has the
                    // message "UserNotFoundException", so it lands in this branch.
                    if (message.contains("UserNotFoundException")){
                        String title_not = getResources().getString(R.string.erreur);
                        String desc_not = activity.getResources().getString(R.string.notFound);
                        activity.showPopup(title_not,desc_not);
                    }
                    else if (message.contains("CodeMismatchException")||message.contains("ExpiredCodeException")){
                        String title_code = getResources().getString(R.string.erreur);
                        String desc_code = activity.getResources().getString(R.string.codeInvalide);
                        activity.showPopup(title_code,desc_code);
                    }else {
                        String title_not = getResources().getString(R.string.erreur);
                        String desc_not = activity.getResources().getString(R.string.communicationError);
                        activity.showPopup(title_not,desc_not);
                    }
                }

                @Override
                public void onSuccess() {
                    activity.hideLoading();
                    // The profile, with the new password, is persisted and handed back to the
                    // service; the login screen opens only after the success message is dismissed.
                    activity.settings.password = newPassword;
                    activity.settings.saveTo(activity.loginPrefs);
                    activity.dataStore.setProfile(activity.settings);
                    String title_modif = activity.getResources().getString(R.string.info);
                    String desc_modif = activity.getResources().getString(R.string.mdpSuccess);
                    activity.showActionPopup(title_modif,desc_modif, new DismissCallback() {
                        @Override
                        public void onDismiss() {
                            activity.showFragment(new LoginFragment());
                        }
                    });
                }

                // The super call comes first because the validate button reads the continuation
                // back through getContinuation(). The popup that follows ends with the account
                // email taken from activity.settings.
                @Override
                public void setContinuation(ForgotPasswordContinuation continuation) {
                    super.setContinuation(continuation);
                    activity.hideLoading();
                    String title_code = getResources().getString(R.string.info);
                    String desc_code = activity.getResources().getString(R.string.codeNouveau) + " " + activity.settings.email;
                    activity.showPopup(title_code,desc_code);
                }

            };
        }

        // The codelayout view holds the code and password fields, which onResume looks up through
        // the activity once the layout is attached.
        return inflater.inflate(R.layout.codelayout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Raises the flag that LoginFragment.onResume clears again.
        activity.loginPrefs.setMdpPerdu(true);
        activity.statusText.setText(getResources().getString(R.string.modifierMDP));
        activity.bottomLayout.setVisibility(View.INVISIBLE);
        activity.settingsButton.setVisibility(View.INVISIBLE);

        // The block holding the new-password fields is made visible again on every resume.
        RelativeLayout new_pass = (RelativeLayout) activity.findViewById(R.id.new_pass11);
        new_pass.setVisibility(View.VISIBLE);
        activity.dataStore.setProfile(activity.settings);

        final EditText newPass1 = (EditText) activity.findViewById(R.id.new_pass1);
        final EditText newPass2 = (EditText) activity.findViewById(R.id.new_pass2);
        final EditText codeView = (EditText) activity.findViewById(R.id.code);

        // Listeners are set on every resume. setOnClickListener replaces the earlier listener, so
        // a button never holds two.
        View.OnClickListener validateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The keyboard is hidden only when some view has focus, using the window token of
                // the clicked button.
                if (activity.getCurrentFocus() != null){
                    InputMethodManager in = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                // The code is checked before progress is shown, so this failure needs no
                // hideLoading.
                String code = codeView.getText().toString().trim();

                if (!isValidCode(code)) {
                    String title_code = getResources().getString(R.string.erreur);
                    String desc_code = getResources().getString(R.string.codeMauvais);
                    activity.showPopup(title_code,desc_code);
                    return;
                }

                // From here every exit must hide the indicator. validatePasswords does this on its
                // failures, and the handler callbacks do it on the remaining paths.
                activity.showLoading();
                newPassword = newPass1.getText().toString().trim();
                String confirmPassword = newPass2.getText().toString().trim();

                if (!validatePasswords(newPassword,confirmPassword)){
                    return;
                }

                // Code and password are set on the continuation before continueTask submits them.
                // The outcome comes back through the handler's onSuccess or onFailure.
                if(activity.forgotPasswordHandler.getContinuation()!=null) {
                    activity.forgotPasswordHandler.getContinuation().setVerificationCode(code);
                    activity.forgotPasswordHandler.getContinuation().setPassword(newPassword);
                    activity.forgotPasswordHandler.getContinuation().continueTask();
                }else{
                    Log.e("No Continue", "No Continue");
                    // Without a continuation, the failure path is reused with a message that
                    // matches the user-not-found branch, and that branch also hides the loading
                    // indicator.
                    activity.forgotPasswordHandler.onFailure(new Exception("UserNotFoundException"));
                }
            }
        };

        Button validate = (Button) activity.findViewById(R.id.validate);
        validate.setOnClickListener(validateClickListener);

        Button resend = (Button) activity.findViewById(R.id.resendCode);

        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resending restarts the request with the same handler, so its setContinuation
                // receives the new continuation and shows the code popup again.
                activity.dataStore.forgotPassword(activity.forgotPasswordHandler);
            }
        });

        TextView backToInsc = (TextView) activity.findViewById(R.id.backToInsc);

        backToInsc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showFragment(new SignUpFragment());
            }
        });

    }

}
