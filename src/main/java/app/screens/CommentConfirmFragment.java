/*
 * Confirmation screen shown after a comment is saved: it inflates the commentaire2 layout, sets
 * the comments title, shows the settings button and bottom bar, and wires the back control to
 * MainMenuFragment.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import base.BaseFragment;

import fr.rallanix.rallanix.R;

public class CommentConfirmFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The screen is tagged "reglages", not "other" as on the comment entry screen.
        activity.currentScreen = "reglages";
        return inflater.inflate(R.layout.commentaire2, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.statusText.setText(getResources().getString(R.string.commentaires));
        activity.settingsButton.setVisibility(View.VISIBLE);
        activity.bottomLayout.setVisibility(View.VISIBLE);
        final RelativeLayout retourMenu = (RelativeLayout) activity.findViewById(R.id.retourMenu);
        // Each resume sets a new listener, which replaces the previous one on the same view.
        retourMenu.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                    activity.showFragment(new MainMenuFragment());
            }
        } );
    }
}
