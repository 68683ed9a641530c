package app.dtc;

/**
 * Button callbacks of MainActivity's popups: onYes is the "yes" action and onNo the "no" one.
 */
public interface ActionListener {
    void onNo();

    void onYes();
}
