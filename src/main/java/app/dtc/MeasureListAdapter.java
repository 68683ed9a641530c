/*
 * Renders the live-measure list. Measure items become value rows with a unit, a description and a
 * help popup, and the string autresMesures becomes a button that opens MeasureSelectFragment. Any
 * other string is a selectable measure name. Each click toggles that row's list position in
 * activity.selectedMeasures, which is capped at six.
 */
package app.dtc;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fr.rallanix.rallanix.MainActivity;
import fr.rallanix.rallanix.R;

import java.util.List;

import app.screens.MeasureSelectFragment;

public class MeasureListAdapter extends ArrayAdapter {
    private final static String TAG = "w";
    /**
     * Stays null unless the context is a MainActivity. Click handlers use it, and so does the
     * selection check while a row is bound.
     */
    private MainActivity activity = null;

    public MeasureListAdapter(final Context context, final int resource, final List items) {
        super(context, resource, items);
        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;
        }
    }

    /**
     * Each recognized item inflates a new view. The Measure and String tests are separate ifs, but
     * an item can match only one of them.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Object item = getItem(position);
        final LayoutInflater inflater = LayoutInflater.from(getContext());

        if (item instanceof Measure) {
            final Measure measure = (Measure) item;
            convertView = inflater.inflate(R.layout.liste_tempsreel, parent, false);

            ImageView aide = convertView.findViewById(R.id.aide);
            aide.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = activity.getResources().getString(R.string.info);
                    activity.showPopup(title, measure.info());
                }
            });

            TextView valeur = convertView.findViewById(R.id.valeur);

            String value = measure.value();

            // The literal NO DATA, in any letter case, is replaced by the localized not-available
            // text.
            if (value.equalsIgnoreCase("NO DATA")) {
                valeur.setText(R.string.nonDisp);

            } else {
                valeur.setText(measure.value());
            }

            TextView unite = convertView.findViewById(R.id.unite);
            unite.setText(measure.unit());

            TextView descritpionvaleur = convertView.findViewById(R.id.descritpionValeur);
            descritpionvaleur.setText(measure.description());

        }

        if (item instanceof String) {
            String entry = (String) item;

            if ("autresMesures".equalsIgnoreCase(entry)) {
                convertView = inflater.inflate(R.layout.ajouterautremesures, parent, false);

                Button button = convertView.findViewById(R.id.ajouterAutresMesures);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.showFragment(new MeasureSelectFragment());
                    }
                });

            } else {
                convertView = inflater.inflate(R.layout.liste_tempsreel_affichage, parent, false);

                final TextView descritpionvaleur = convertView.findViewById(R.id.descritpionValeur);
                descritpionvaleur.setText(entry);

                final ImageView check = convertView.findViewById(R.id.check);
                check.setVisibility(View.INVISIBLE);

                // Selection is kept in activity.selectedMeasures by list position. Re-inflating a
                // row therefore restores its check mark.
                if (activity.selectedMeasures.contains(position)) {
                    check.setVisibility(View.VISIBLE);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click toggles this position. A selected position is removed; otherwise
                        // it is added, unless six are already stored.
                        if (activity.selectedMeasures.contains(position)) {
                            // Deselecting resets the text color to texteBlanc, but selecting does
                            // not change the color.
                            descritpionvaleur.setTextColor(activity.getResources().getColor(R.color.texteBlanc));

                            check.setVisibility(View.INVISIBLE);
                            // The Integer cast makes this a removal by value; on a List, a plain
                            // int argument would remove by index instead.
                            activity.selectedMeasures.remove((Integer) position);

                            Log.e(TAG, "Contains position - remove " + position);

                        } else {
                            // With six positions stored, a seventh pick shows the selectionIII
                            // message and leaves the selection unchanged.
                            if (activity.selectedMeasures.size() == 6) {
                                String info = activity.getResources().getString(R.string.info);
                                String text = activity.getResources().getString(R.string.selectionIII);

                                activity.showPopup(info, text);
                                Log.e(TAG, "full");

                            } else {
                                check.setVisibility(View.VISIBLE);
                                activity.selectedMeasures.add(position);

                                Log.e(TAG, "add position " + position);
                            }

                        }

                        // Logs the whole selection after each click, e.g. [0, 3] once positions 0
                        // and 3 are chosen.
                        Log.e(TAG, activity.selectedMeasures.toString());
                    }

                });
            }
        }
        // A non-matching item that comes with a recycled view returns that view unchanged; without
        // one, it gets the blank whitefragment layout.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.whitefragment, parent, false);

        }

        return convertView;
    }

}
