/*
 * Lets the user write a comment of up to 4000 characters and shows a live count. On send it
 * rejects empty or too long text; otherwise it quotes the text as a JSON string and passes it,
 * with the current time, to the activity's writeCommentFile, then opens the confirmation screen.
 * Views are looked up through the activity, so all wiring is done in onResume, once the layout
 * exists.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseFragment;

import fr.rallanix.rallanix.R;

import java.util.Locale;

import org.json.JSONObject;

public class CommentFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity.currentScreen = "other";
		return inflater.inflate(R.layout.commentaire1, container, false);
		}

	@Override
	public void onResume() {
		super.onResume();
		activity.statusText.setText(getResources().getString(R.string.commentaires));
		activity.settingsButton.setVisibility(View.VISIBLE);
		activity.bottomLayout.setVisibility(View.VISIBLE);
		final EditText commentaire = (EditText) activity.findViewById(R.id.commentaire);
		final TextView counter = (TextView) activity.findViewById(R.id.counter);
		// Only onTextChanged does any work; it rewrites the counter from the full current length
		// on every edit.
		commentaire.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {

			}
			@Override
			public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
				// Locale.US keeps the digits ASCII; for example, 12 characters show "12/4000". The
				// length is counted in UTF-16 chars.
				counter.setText( String.format( Locale.US, "%d/4000", charSequence.length() ) );
			}

			@Override
			public void afterTextChanged(final Editable editable) {

			}
		});
		final Button enbas = (Button) activity.findViewById(R.id.enbas);
		enbas.setOnClickListener(new View.OnClickListener() {
			@Override
			public  void onClick(View view){
				if(activity.getCurrentFocus()!=null) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				final String comment = commentaire.getText().toString();
				// quote wraps the text in double quotes and escapes quotes, backslashes and
				// control characters. It is computed before the checks but used only in the last
				// branch.
				String quotedComment = JSONObject.quote( comment );
				if (comment.isEmpty()) {
					final String msg = activity.getResources().getString(R.string.champVide);
					final String title = activity.getResources().getString(R.string.info);
					activity.showPopup( title, msg );
				} else if (comment.length() > 4000) {
					final String msg = activity.getResources().getString(R.string.commenataireTropLong);
					final String title = activity.getResources().getString(R.string.info);
					activity.showPopup( title, msg );
				} else {
					// Milliseconds since the epoch, passed as the first argument of
					// writeCommentFile.
					final long now = System.currentTimeMillis();
					activity.writeCommentFile(now,quotedComment,activity.getApplicationContext());
					// The confirmation screen is shown as soon as writeCommentFile returns, without
					// waiting for any result.
					activity.showFragment(new CommentConfirmFragment());
				}
			}
		});
	}
}
