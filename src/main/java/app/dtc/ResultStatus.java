/*
 * The same four states and labels as ResultState, declared in the same order, so their ordinals
 * agree where CodeListAdapter switches on them.
 */
package app.dtc;

import java.util.ArrayList;
import java.util.HashMap;

public enum ResultStatus {
    UNDEF("--"),
    NA("NA"),
    OK("OK"),
    NOK("NOK");

    private String label;

    ResultStatus(String label) {
        this.label = label;
    }

    /**
     * Matches NA, OK or NOK ignoring case. Any other text gives UNDEF, and a null argument throws.
     */
    public static ResultStatus parseStatus(String value) {
        if (value.equalsIgnoreCase("NA")) {
            return ResultStatus.NA;

        } else if (value.equalsIgnoreCase("OK")) {
            return ResultStatus.OK;

        } else if (value.equalsIgnoreCase("NOK")) {
            return ResultStatus.NOK;
        }

        return ResultStatus.UNDEF;
    }

    /**
     * Brackets anywhere are removed before splitting on commas and trimming, so "[NA,OK]" gives
     * NA, OK, and "" gives a single UNDEF.
     */
    public static ResultStatus[] parseStatuses(String list) {
        list = list.replace("[", "");
        list = list.replace("]", "");

        String[] elements = list.split(",");
        ResultStatus[] statuses = new ResultStatus[elements.length];

        for (int i = 0; i < elements.length; i++) {
            elements[i] = elements[i].trim();

            statuses[i] = ResultStatus.parseStatus(elements[i]);
        }

        return statuses;
    }

    /**
     * Wraps each status in a one-entry HashMap keyed by its Integer index, e.g. {2=NOK} for the
     * third status, ready for CodeListAdapter's state rows.
     */
    public static ArrayList toMapList(ResultStatus[] statuses) {
        ArrayList list = new ArrayList();

        for (int i = 0; i < statuses.length; i++) {
            HashMap map = new HashMap();

            map.put(i, statuses[i]);

            list.add(map);
        }

        return list;
    }

    @Override
    public String toString() {
        return label;
    }
}
