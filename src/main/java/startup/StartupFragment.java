/*
 * Shows an empty layout and holds no state or logic of its own.
 */
package startup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import base.BaseFragment;
import fr.rallanix.rallanix.R;

/**
 * Blank first screen, shown by onCreate until onResume picks the screen for the user's state.
 */
public class StartupFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.whitefragment, container, false);
    }
}
