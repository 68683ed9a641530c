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

/**
 * One list mixes row kinds: OxyReading items become reading rows, Strings become text headers or
 * the closing button group, and other items reuse the recycled view.
 */
public class OxyAdapter extends ArrayAdapter {
    private static final String TAG = CodeListAdapter.class.getSimpleName();
    MainActivity activity = null;

    /**
     * activity stays null unless the context is a MainActivity; getView and applyValueColor
     * dereference it, so a MainActivity is required.
     */
    public OxyAdapter(Context localContext, int i, List items) {
        super(localContext, i, items);

        if (localContext instanceof MainActivity) {
            this.activity = (MainActivity) localContext;
        }

    }

    /**
     * Value and unit turn red outside min..max and blue inside; both bounds count as inside.
     * Example: value "12.5", min "0", max "10" gives red.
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
        this.activity.getResources().getStringArray(R.array.aideoxy);
        this.activity.getResources().getStringArray(R.array.sondeoxy);
        Object item = getItem(i);
        if (item instanceof OxyReading) {
            // Reading rows always inflate a fresh layout instead of reusing the recycled view,
            // because rows of other kinds may have a different layout.
            view = inflater.inflate(R.layout.list_oxy, viewGroup, false);
            // Final so the help click listener can read value.info.
            final OxyReading value = (OxyReading) item;
            ImageView aideView = view.findViewById(R.id.aide);
            aideView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String sTitre = activity.getResources().getString(R.string.info);
                            activity.showPopup(sTitre, value.info);
                        }
                    });
            TextView uniteView = view.findViewById(R.id.unite);
            uniteView.setText(value.unit);
            TextView titreView = view.findViewById(R.id.titreoxy);
            titreView.setText(value.title);
            TextView valeurView = view.findViewById(R.id.descritpionValeur);
            // Rows with ok set show a fixed message. Other rows show the range with each unit
            // joined directly to its number: min "0.1" and unit "V" give "0.1V".
            if (value.ok) {
                valeurView.setText(this.activity.getResources().getString(R.string.oxyok));
            } else {
                String sMin = this.activity.getResources().getString(R.string.oxyval);
                String sMax = this.activity.getResources().getString(R.string.oxyval2);
                valeurView.setText(sMin + " " + value.minValue + value.unit + " " + sMax + " " + value.maxValue + value.unit);
            }

            applyValueColor(value.value, value.minValue, value.maxValue, view);

        } else if (item instanceof String) {
            String value = (String) item;
            // The marker "endListStack", in any letter case, selects the button-group row instead
            // of a text header.
            if (value.equalsIgnoreCase("endListStack")) {
                view = inflater.inflate(R.layout.listviewbtngrp2, viewGroup, false);
            } else {
                view = inflater.inflate(R.layout.oxybank, viewGroup, false);
                TextView t = view.findViewById(R.id.miaou);
                t.setText(value);
            }
        }


        // Reached for items of other types when no recycled view was passed.
        if (view==null) {
            view = inflater.inflate(R.layout.whitefragment, viewGroup, false);
        }

        return view;
    }
}
