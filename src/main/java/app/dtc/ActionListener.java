package app.dtc;

/**
 * Button callbacks of MainActivity's popups: onStop is the "yes" action and onStart the "no" one.
 */
public interface ActionListener {
    void onStart();

    void onStop();
}
