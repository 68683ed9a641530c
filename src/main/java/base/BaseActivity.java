/*
 * Replaces whatever fragment fills R.id.container, using a single transaction.
 */
package base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import fr.rallanix.rallanix.R;

/**
 * Activity that shows one screen at a time in R.id.container.
 */
public class BaseActivity extends FragmentActivity {

    public void showFragment(Fragment fragment) {
        // commitAllowingStateLoss does not throw after state has been saved, but the change may
        // then be lost.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
    }
}
