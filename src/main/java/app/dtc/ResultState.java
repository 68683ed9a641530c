/*
 * Four result states whose toString prints their labels. They can be parsed from text and turned
 * into the single-entry index maps that CodeListAdapter draws as state rows.
 */
package app.dtc;

import java.util.ArrayList;
import java.util.HashMap;

public enum ResultState {
    UNDEF("--"),
    NA("NA"),
    OK("OK"),
    NOK("NOK");

    private String label;

    ResultState(String label) {
        this.label = label;
    }

    /**
     * Matching ignores case. Any other text, including UNDEF's own label "--", gives UNDEF, and a
     * null argument throws.
     */
    public static ResultState parseState(String value) {
        if (value.equalsIgnoreCase("NA")) {
            return ResultState.NA;

        } else if (value.equalsIgnoreCase("OK")) {
            return ResultState.OK;

        } else if (value.equalsIgnoreCase("NOK")) {
            return ResultState.NOK;
        }

        return ResultState.UNDEF;
    }

    /**
     * Strips every bracket, splits on commas and trims each part, e.g. "[OK, nok, x]" gives OK,
     * NOK, UNDEF. An empty string yields one UNDEF, because split returns a single empty element.
     */
    public static ResultState[] parseStates(String list) {
        list = list.replace("[", "");
        list = list.replace("]", "");

        String[] elements = list.split(",");
        ResultState[] states = new ResultState[elements.length];

        for (int i = 0; i < elements.length; i++) {
            elements[i] = elements[i].trim();

            states[i] = ResultState.parseState(elements[i]);
        }

        return states;
    }

    /**
     * Each state becomes its own map keyed by its Integer index, e.g. {0=OK} then {1=NA}, so each
     * row knows which label to show.
     */
    public static ArrayList toMapList(ResultState[] states) {
        ArrayList list = new ArrayList();

        for (int i = 0; i < states.length; i++) {
            HashMap map = new HashMap();

            map.put(i, states[i]);

            list.add(map);
        }

        return list;
    }

    @Override
    public String toString() {
        return label;
    }
}
