/*
 * Keeps a typed reference to the host activity and swaps child screens inside its own layout.
 */
package base;

import android.content.Context;

import androidx.fragment.app.Fragment;

import fr.rallanix.rallanix.MainActivity;

/**
 * Screen shown by MainActivity. activity is set on attach, before onCreateView, and kept after
 * detach for the timers and callbacks that still use it.
 */
public class BaseFragment extends Fragment {

    public MainActivity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity.
        activity = (MainActivity) context;
    }

    /** Shows fragment in the container of this screen's layout that has the id containerId. */
    public void showChildFragment(Fragment fragment, int containerId) {
        // Uses the child manager, so the swapped fragment is tied to this fragment's lifecycle.
        getChildFragmentManager().beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
    }
}
