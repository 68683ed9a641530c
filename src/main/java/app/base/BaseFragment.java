package app.base;

/**
 * The same screen base as base.BaseFragment, under the name some screens import.
 */
public class BaseFragment extends base.BaseFragment {
}
