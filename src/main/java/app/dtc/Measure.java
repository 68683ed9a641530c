/*
 * Holds one measure row for display; info and description are final, and value and unit are set
 * only by the constructor.
 */
package app.dtc;

/**
 * One live-measure row: the help text, the PID's name, its last value and unit.
 */
public class Measure {
    private final String info;
    private final String description;
    private String value;
    private String unit;

    /**
     * Any object is accepted for the two labels and turned into text, so null becomes the string
     * "null".
     */
    public Measure(Object info, Object description, String value, String unit) {
        this.info = String.valueOf(info);
        this.description = String.valueOf(description);
        this.value = value;
        this.unit = unit;
    }

    public String info() {
        return info;
    }

    public String description() {
        return description;
    }

    public String value() {
        return value;
    }

    public String unit() {
        return unit;
    }
}
