/*
 * Plain row with public fields; the value is stored as text, so a number 1.5 becomes "1.5".
 */
package app.dtc;

/**
 * One line of a performance result: the step label, the time and its unit.
 */
public class TestResultRow {
    public String label;
    public String value;
    public String unit;

    public TestResultRow(String label, Object value, String unit) {
        this.label = label;
        this.value = String.valueOf(value);
        this.unit = unit;
    }
}
