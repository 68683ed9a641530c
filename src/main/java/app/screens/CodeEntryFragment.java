package app.screens;

import android.content.Context;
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
import app.dtc.AuthCallback;
import app.dtc.CallbackBase;
import app.dtc.Car;

import fr.rallanix.rallanix.R;

/**
 * PAGE DE VERIFICATION DU CODE
 */

public class CodeEntryFragment extends BaseFragment {

	final private String TAG = CodeEntryFragment.class.getSimpleName();

	/**
	 *			VERIFICATION DU CODE
	 */

	// fonction verification du code de confirmation (doit contenir 6 chiffres)
	private boolean isValidCode(String code) {
		// matches() must cover the whole string, so only exactly six ASCII digits pass: "123456"
		// is accepted, while "12345", "1234567", "12 345" and "" are rejected.
		return code.matches("^[0-9]{6}$");
	}

	// methode qui recoit la reponse du serveur apres l'envoi du code saisi par l'utilisateur
	private AuthCallback codeCallback = new AuthCallback() {

		@Override
		public void onStatus(final String status) {
			// The alert tells the user a new code went to the address held in activity.settings.email.
			activity.hideLoading();
			final String title = getResources().getString(R.string.info);
			final String contenu = activity.getResources().getString(R.string.codeNouveau) + " " + activity.settings.email;
			activity.showPopup( title, contenu );
		}

		@Override
		public void onFailure(final Exception e) {
			activity.hideLoading();
			// si le code est incorrecte une erreur est affichee
			if (e.getMessage().contains( "CodeMismatchException" ) || e.getMessage().contains( "ExpiredCodeException" )) {
				final String title = getResources().getString(R.string.erreur);
				final String contenu = getResources().getString(R.string.codeInvalide);
				activity.showPopup( title, contenu );
			} else {
				final String title = getResources().getString(R.string.erreur);
				final String contenu = getResources().getString(R.string.communicationError);
				activity.showPopup( title, contenu );
			}
		}

		@Override
		public void onCancel(final Exception e) {
			// A cancelled or failed request leaves this screen and returns to login.
			activity.hideLoading();
			activity.showFragment(new LoginFragment());
			e.printStackTrace();
		}

		@Override
		public void onError(final Exception e) {
			activity.hideLoading();
			activity.showFragment(new LoginFragment());
			e.printStackTrace();
		}

		// si le code est confirme on lance la connexion de l'utilisateur
		@Override
		public void onSuccess() {
			// The loading indicator stays up here; every branch of syncCallback hides it.
			activity.loginPrefs.setRegisterState( false );
			activity.dataStore.signIn( syncCallback );
		}
	};

	/**
	 * 		RETOUR DU SERVEUR APRES CONNEXION
	 */

	AuthCallback syncCallback = new AuthCallback() {
		@Override
		public void onStatus(final String status) {
			activity.hideLoading();
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final String title = getResources().getString(R.string.erreur);
					final String contenu = getResources().getString(R.string.communicationError);
					activity.showPopup( title, contenu );
				}
			});
		}

		@Override
		public void onFailure(final Exception e) {
			activity.hideLoading();
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					e.printStackTrace();
					final String title = getResources().getString(R.string.erreur);
					final String contenu = getResources().getString(R.string.communicationError);
					activity.showPopup( title, contenu );
				}
			});
		}

		@Override
		public void onCancel(final Exception e) {
			activity.hideLoading();
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final String title = getResources().getString(R.string.erreur);
					final String contenu = getResources().getString(R.string.communicationError);
					activity.showPopup( title, contenu );
				}
			});
		}

		@Override
		public void onError(final Exception e) {
			activity.hideLoading();
			ThreadUtils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					e.printStackTrace();
					final String title = getResources().getString(R.string.erreur);
					final String contenu = getResources().getString(R.string.communicationError);
					activity.showPopup( title, contenu );
				}
			});
		}

		@Override
		public void onSuccess() {
			activity.hideLoading();
			// After sign-in the cars are loaded. On error, activity.cars falls back to Car.loadAll
			// before the alert. onSuccess() is the only path shown that reaches the main menu.
			activity.dataStore.fetchCarData( new CallbackBase() {
				@Override
				public void onError(Exception e) {
					e.printStackTrace();
					ThreadUtils.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.cars = Car.loadAll( activity );
							final String title = getResources().getString(R.string.erreur);
							final String contenu = getResources().getString(R.string.communicationError);
							activity.showPopup( title, contenu );
						}
					});
				}

				@Override
				public void onSuccess() {
					// Undoes the pause set at the end of onResume.
					activity.dataStore.setPaused( false );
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

	// ouverture xml
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity.currentScreen = "code";
		// Remembered, so that reopening the app before the code is confirmed comes back here.
		activity.loginPrefs.setRegisterState( true );
		activity.dataStore.setProfile( activity.settings );
		return inflater.inflate(R.layout.code, container, false);
	}

	// une fois le xml code cree
	@Override
	public void onResume() {
		super.onResume();
		// masquage de la barre menu
		activity.statusText.setText(getResources().getString(R.string.verification));
		activity.bottomLayout.setVisibility( View.INVISIBLE );
		activity.settingsButton.setVisibility( View.INVISIBLE );
		// The auth manager must hold the current user before confirmSignUp or resendCode is called.
		activity.dataStore.setProfile( activity.settings );
		TextView ajouterAdresse = (TextView) activity.findViewById( R.id.ajouterAdresse );
		ajouterAdresse.setText( activity.settings.email );
		final TextView erreurEmail = (TextView) activity.findViewById( R.id.erreurEmail );
		final EditText codeField = (EditText)activity.findViewById( R.id.code );
		erreurEmail.setOnClickListener( new View.OnClickListener() { // retour sur la page d'inscription (bouton corriger adresse mail)
			@Override
			public void onClick(final View view) {
				activity.loginPrefs.setRegisterState( false );
				activity.showFragment(new SignUpFragment());
			}
		} );
		final View.OnClickListener validateListener = new View.OnClickListener() {
			public void onClick(final View view) {

				// The keyboard is hidden only when some view has focus.
				if(activity.getCurrentFocus()!=null) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}

				// Trimming lets a code pasted with surrounding spaces pass the six-digit check.
				final String code = codeField.getText().toString().trim();
				if( isValidCode( code ) ) { // verification si le code est valide
					activity.showLoading();
					activity.dataStore.confirmSignUp( code, codeCallback ); // envoi du code au serveur pour verification
				} else {
					final String title = getResources().getString(R.string.erreur);
					final String contenu = getResources().getString(R.string.codeMauvais);
					activity.showPopup( title, contenu );
				}
			}
		};
		final RelativeLayout validate = (RelativeLayout) activity.findViewById( R.id.validate );
		validate.setOnClickListener( validateListener ); // appel methode verification avec clic sur le bouton valider
		final TextView resendCode = (TextView) activity.findViewById( R.id.resendCode );
		resendCode.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.dataStore.resendCode( codeCallback );
			}
		} );
		// The connection manager stays paused while this screen is shown.
		activity.dataStore.setPaused( true );
	}

	@Override
	public void onPause() {
		super.onPause();
		activity.dataStore.setPaused( false );
	}

}
