/*
 * Data holder for one reading row; OxyAdapter parses the string-valued value and bounds.
 */
package app.dtc;

public class OxyReading {
    public int sensor = 0;
    public int index = 0;
    String info = "";
    String maxValue = "0";
    String minValue = "0";
    boolean ok = false;
    String title = "";
    public int bank = 0;
    String unit = "";
    String value = "0";
}
