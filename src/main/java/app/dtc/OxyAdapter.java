/*
 * Builds rows for a list that mixes OxyReading objects and String entries. A reading row shows the
 * title, the unit, either an OK text or the allowed range, and a help icon that opens a popup with
 * the reading's info text. Its value is colored red outside the min–max range and blue inside it.
 * A String becomes a section header, or a button group when it equals "endListStack" ignoring
 * case. Each getView call inflates a new row.
 */
package app.dtc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.rallanix.rallanix.MainActivity;
import fr.rallanix.rallanix.R;

import java.util.List;

public class OxyAdapter extends ArrayAdapter {
    private static final String TAG = OxyAdapter.class.getSimpleName();
    /**
     * Stays null when the context is not a MainActivity; every reading row uses it for resources
     * and the popup.
     */
    MainActivity activity = null;

    public OxyAdapter(Context context, int resource, List items) {
        super(context, resource, items);

        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;
        }

    }

    /**
     * Bounds are inclusive. Example: value "0.9" with min "0.1" and max "0.8" is red, while "0.8"
     * is blue. If any of the three strings fails to parse, the text is still set, but both colors
     * stay as the layout gives them.
     */
    private void applyValueColor(String currentValue, String minValue, String maxValue, View view) {
        int redColor = this.activity.getResources().getColor(R.color.red);
        int blueColor = this.activity.getResources().getColor(R.color.newBlue);
        TextView valueView = view.findViewById(R.id.valeur);
        TextView unitView = view.findViewById(R.id.unite);
        valueView.setText(currentValue);
        try {
            double currentValueDouble = Double.valueOf(currentValue);
            if (currentValueDouble < Double.valueOf(minValue) || currentValueDouble > Double.valueOf(maxValue)) {
                valueView.setTextColor(redColor);
                unitView.setTextColor(redColor);
            } else {
                valueView.setTextColor(blueColor);
                unitView.setTextColor(blueColor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        Object item = getItem(i);
        if (item instanceof OxyReading) {
            view = inflater.inflate(R.layout.list_oxy, viewGroup, false);
            // Final so the help click listener can read reading.info.
            final OxyReading reading = (OxyReading) item;
            ImageView aideView = view.findViewById(R.id.aide);
            aideView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String sTitre = activity.getResources().getString(R.string.info);
                            activity.showPopup(sTitre, reading.info);
                        }
                    });
            TextView uniteView = view.findViewById(R.id.unite);
            uniteView.setText(reading.unit);
            TextView titreView = view.findViewById(R.id.titreoxy);
            titreView.setText(reading.title);
            TextView valeurView = view.findViewById(R.id.descritpionValeur);
            // Example: min "0.1", max "0.9" and unit "V" give "A 0.1V B 0.9V", where A and B are
            // the oxyval and oxyval2 strings.
            if (reading.ok) {
                valeurView.setText(this.activity.getResources().getString(R.string.oxyok));
            } else {
                String sMin = this.activity.getResources().getString(R.string.oxyval);
                String sMax = this.activity.getResources().getString(R.string.oxyval2);
                valeurView.setText(sMin + " " + reading.minValue + reading.unit + " " + sMax + " " + reading.maxValue + reading.unit);
            }

            applyValueColor(reading.value, reading.minValue, reading.maxValue, view);

        } else if (item instanceof String) {
            String text = (String) item;
            // The marker match ignores case, so "ENDLISTSTACK" also yields the button group
            // instead of a header.
            if (text.equalsIgnoreCase("endListStack")) {
                view = inflater.inflate(R.layout.listviewbtngrp2, viewGroup, false);
            } else {
                view = inflater.inflate(R.layout.oxybank, viewGroup, false);
                TextView headerView = view.findViewById(R.id.miaou);
                headerView.setText(text);
            }
        }


        if (view==null) {
            view = inflater.inflate(R.layout.whitefragment, viewGroup, false);
        }

        return view;
    }
}
