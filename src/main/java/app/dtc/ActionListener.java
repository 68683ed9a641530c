package app.dtc;

/**
 * Start and stop notifications, with no arguments or result.
 */
public interface ActionListener {
    void onStart();

    void onStop();
}
