/*
 * Renders a mixed ListView of diagnostic results and picks each row's layout from the item's type.
 * String items are either marker names for fixed rows or fault codes. Single-entry HashMaps are
 * test result lines or state rows keyed by index, and Car items are saved sessions. Code rows get
 * their explanation on a worker thread through lookupCodeLabel, which queries CodeDatabase by
 * normalized brand with fallbacks. Clicks call back into MainActivity for popups, save details and
 * a web search.
 */
package app.dtc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.rallanix.rallanix.MainActivity;
import fr.rallanix.rallanix.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CodeListAdapter extends ArrayAdapter {
    private final static String TAG = "p";
    /**
     * Set only when the context is a MainActivity. Otherwise this field, vehicle and etatLabels
     * stay null, and most row types then fail when they use them.
     */
    MainActivity activity = null;
    /**
     * Titles for state rows, indexed by the Integer key of each state map.
     */
    private String[] etatLabels;
    Car vehicle;

    public CodeListAdapter(final Context context, final int resource, final List items) {
        super(context, resource, items);
        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;

            // Holds the car that is current at construction, so a later replacement of
            // activity.car is not seen here.
            vehicle = activity.car;

            // Only DIESEL gets the diesel labels; ESSENCE, ELECTRIC, HYBRID and UNDEF all use the
            // essence array.
            if (vehicle.energy == FuelType.DIESEL) {
                etatLabels = activity.getResources().getStringArray(R.array.dieselEtat);
            } else {
                etatLabels = activity.getResources().getStringArray(R.array.essenceEtat);
            }
        }

    }

    /**
     * Same as the other constructor, except that it shows the given car instead of activity.car.
     */
    public CodeListAdapter(final Context context, final int resource, final List items, Car car) {
        super(context, resource, items);
        if (context instanceof MainActivity) {
            this.activity = (MainActivity) context;

            vehicle = car;

            if (vehicle.energy == FuelType.DIESEL) {
                etatLabels = activity.getResources().getStringArray(R.array.dieselEtat);
            } else {
                etatLabels = activity.getResources().getStringArray(R.array.essenceEtat);
            }
        }

    }

    /**
     * Resolves a code's text in this order: brand row, then "GENERIC" row, then
     * activity.dtcDescriptions.descriptions, then the codeInconnu string. It never returns null, and any exception
     * also yields codeInconnu. Called from a worker thread in getView.
     */
    String lookupCodeLabel(String code) {
        // open() runs on every lookup, so the shared instance has a database handle before its
        // first query.
        CodeDatabase database = CodeDatabase.getInstance(activity);
        database.open();

        String brand = vehicle.brand;

        // Maps the car's brand onto the marque value used in the lookup, e.g. "peugeot" becomes
        // "Citroën_Peugeot"; brands that match no case pass through unchanged.
        if (brand != null) {
            if (brand.equalsIgnoreCase("Citroen") || vehicle.brand.equalsIgnoreCase("Peugeot")) {
                brand = "Citroën_Peugeot";
            } else if (vehicle.brand.equalsIgnoreCase("GMC")) {
                brand = "General Motors";
            } else if (vehicle.brand.equalsIgnoreCase("Audi") || vehicle.brand.equalsIgnoreCase("Volkswagen")) {
                brand = "Volkswagen_Audi";
            } else if (vehicle.brand.equalsIgnoreCase("Chrysler") || vehicle.brand.equalsIgnoreCase("Dodge") || vehicle.brand.equalsIgnoreCase("Jeep")) {
                brand = "Chrysler_Dodge_Jeep";
            } else if (vehicle.brand.equalsIgnoreCase("Alfa R.")) {
                brand = "Alpha R.";
            } else if (vehicle.brand.equalsIgnoreCase("Bmw")) {
                brand = "BMW";
            } else if (vehicle.brand.equalsIgnoreCase("Landrover")) {
                brand = "Land Rover";
            }
        }
        String result;
        try {
            result = database.queryExplanation(code, brand, activity);

            // queryExplanation returns "" rather than null on a miss, so an empty result is what
            // triggers the GENERIC fallback and then the in-memory table.
            if (result.isEmpty() || result.equalsIgnoreCase("")) {
                result = database.queryExplanation(code, "GENERIC", activity);

                if (result.isEmpty() || result.equalsIgnoreCase("")) {
                    // The cast throws if the map holds a non-String value.
                    result = (String) activity.dtcDescriptions.descriptions.get(code);

                    if (result == null) {
                        result = activity.getResources().getString(R.string.codeInconnu);
                    } else {
                        if (result.isEmpty()) {
                            result = activity.getResources().getString(R.string.codeInconnu);
                        }
                    }

                }

            }

        } catch (Exception e) {
            // The failure is sent to Crashlytics, and the row then shows the unknown-code text
            // instead of failing.
            FirebaseCrashlytics.getInstance().recordException(e);

            result = activity.getResources().getString(R.string.codeInconnu);
        }

        return result;
    }

    /**
     * Each recognized item inflates a fresh view rather than reusing convertView, so listeners and
     * worker threads always attach to a new view.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        if (item instanceof String) {
            String s = (String) item;

            // Marker strings select fixed layouts and are matched ignoring case. Any string that
            // is not a marker reaches the code row at the end.
            if (s.equalsIgnoreCase("endList")) {
                convertView = inflater.inflate(R.layout.listviewbtngrp, parent, false);

            } else if (s.equalsIgnoreCase("jianKang")) {
                // Reuses the code row layout as a plain title, hiding the description and the
                // more-info button.
                convertView = inflater.inflate(R.layout.list_code, parent, false);

                TextView textViewTitre = convertView.findViewById(R.id.titreCode);
                textViewTitre.setText(activity.getResources().getString(R.string.jianKang));

                TextView textView = convertView.findViewById(R.id.descritpionCode);
                textView.setVisibility(View.GONE);

                Button plusdinfo = convertView.findViewById(R.id.plusdinfo);
                plusdinfo.setVisibility(View.GONE);

            } else if (s.equalsIgnoreCase("endListStack")) {
                convertView = inflater.inflate(R.layout.listviewbtngrp2, parent, false);

            } else if (s.equalsIgnoreCase("endListStack2")) {
                convertView = inflater.inflate(R.layout.listviewbtngrp3, parent, false);

            } else if (s.equalsIgnoreCase("endListStack3")) {
                convertView = inflater.inflate(R.layout.listviewbtngrp4, parent, false);

            } else if (s.equalsIgnoreCase("noSave")) {
                // Reuses the saved-session layout as a notice, showing only its title.
                convertView = inflater.inflate(R.layout.list_sauvegarde, parent, false);

                TextView titreSauvegarde = convertView.findViewById(R.id.titreSauvegarde);
                titreSauvegarde.setText(activity.getResources().getString(R.string.pasSave));

                TextView carType = convertView.findViewById(R.id.carType);
                TextView date = convertView.findViewById(R.id.dateSauvegarde);
                TextView middle = convertView.findViewById(R.id.middle);

                carType.setVisibility(View.GONE);
                date.setVisibility(View.GONE);
                middle.setVisibility(View.GONE);

            } else if (s.equalsIgnoreCase("endListExplications")) {
                convertView = inflater.inflate(R.layout.finlistegellee, parent, false);

            } else if (s.equalsIgnoreCase("codeT1")) {
                // The three section titles share one layout and differ only in their title and
                // help strings.
                convertView = inflater.inflate(R.layout.titrecode, parent, false);

                ImageView aide = convertView.findViewById(R.id.aide);
                aide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String info = activity.getResources().getString(R.string.info);
                        String text = activity.getResources().getString(R.string.aideCode1);
                        activity.showPopup(info, text);
                    }
                });

                TextView textViewTitre = convertView.findViewById(R.id.titreCodeTitre);
                textViewTitre.setText(activity.getResources().getString(R.string.titreCode1));

            } else if (s.equalsIgnoreCase("codeT2")) {
                convertView = inflater.inflate(R.layout.titrecode, parent, false);

                ImageView aide = convertView.findViewById(R.id.aide);
                aide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String info = activity.getResources().getString(R.string.info);
                        String text = activity.getResources().getString(R.string.aideCode2);
                        activity.showPopup(info, text);
                    }
                });

                TextView textViewTitre = convertView.findViewById(R.id.titreCodeTitre);
                textViewTitre.setText(activity.getResources().getString(R.string.titreCode2));

            } else if (s.equalsIgnoreCase("codeT3")) {
                convertView = inflater.inflate(R.layout.titrecode, parent, false);

                ImageView aide = convertView.findViewById(R.id.aide);
                aide.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String info = activity.getResources().getString(R.string.info);
                        String text = activity.getResources().getString(R.string.aideCode3);
                        activity.showPopup(info, text);
                    }
                });

                TextView textViewTitre = convertView.findViewById(R.id.titreCodeTitre);
                textViewTitre.setText(activity.getResources().getString(R.string.titreCode3));

            } else {
                // Any other string is a code: its title is set now and its explanation is filled
                // in later.
                convertView = inflater.inflate(R.layout.list_code, parent, false);

                TextView textViewTitre = convertView.findViewById(R.id.titreCode);
                textViewTitre.setText(s);

                final TextView textView = convertView.findViewById(R.id.descritpionCode);

                // The database lookup runs off the UI thread and only setText is posted back. A
                // new thread starts on every getView call for a code row, including each rebind of
                // the same position.
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        String result = lookupCodeLabel(s);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView.setText(result);
                            }
                        });
                    }
                };
                new Thread(runnable).start();
                Button plusdinfo = convertView.findViewById(R.id.plusdinfo);
                plusdinfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a search such as q=<codeSearch>+P0300+<brand>+<year>+<app_name>,
                        // with plus signs separating the words. The brand and year are read when
                        // the button is clicked.
                        final String googleUrl = "https://www.google.com/search?q=" + activity.getResources().getString(R.string.codeSearch) + "+" + s + "+" + vehicle.brand + "+" + vehicle.year + "+" + activity.getResources().getString(R.string.app_name);
                        final Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(googleUrl));
                        activity.startActivity(intent);
                    }
                });
            }

        } else if (item instanceof HashMap) {
            // The map must hold at least one entry, because only the first key is examined; maps
            // from toMapList hold exactly one.
            HashMap<Object, Object> map = (HashMap<Object, Object>) item;
            Object[] keys = map.keySet().toArray();
            final Object key = keys[0];

            if (key instanceof Integer) {
                final int keyInt = (Integer) key;
                // keyInt autoboxes back to an Integer, so this finds the entry stored under that
                // key.
                Object value = map.get(keyInt);

                // A TestResultRow value gives a two-column label and value line. Any other value
                // is drawn as a state row.
                if (value instanceof TestResultRow) {
                    convertView = inflater.inflate(R.layout.ligneperf, parent, false);

                    TextView vg = convertView.findViewById(R.id.vg);
                    TextView vs = convertView.findViewById(R.id.vs);

                    TestResultRow row = (TestResultRow) value;

                    vg.setText(row.label);
                    vs.setText(row.value);

                } else {
                    convertView = inflater.inflate(R.layout.listegeleeetat, parent, false);

                    TextView textViewEtatTitre = convertView.findViewById(R.id.etatTitre);
                    TextView textViewEtatEtat = convertView.findViewById(R.id.etatEtat);
                    ImageView aide = convertView.findViewById(R.id.aide);
                    LinearLayout layout = convertView.findViewById(R.id.root);

                    // keyInt must be a valid index into etatLabels. A "_" label marks a slot to
                    // hide: padding is cleared and every part is set to GONE, so the slot shows
                    // nothing.
                    if (etatLabels[keyInt].equalsIgnoreCase("_")) {
                        layout.setPadding(0, 0, 0, 0);

                        textViewEtatTitre.setVisibility(View.GONE);
                        textViewEtatEtat.setVisibility(View.GONE);
                        aide.setVisibility(View.GONE);
                        layout.setVisibility(View.GONE);

                    } else {
                        final String[] titles;
                        final String[] explanations;

                        // Same fuel-type test as the constructor, so titles matches etatLabels
                        // index for index.
                        if (vehicle.energy == FuelType.DIESEL) {
                            titles = activity.getResources().getStringArray(R.array.dieselEtat);
                            explanations = activity.getResources().getStringArray(R.array.dieselExplication);
                        } else {
                            titles = activity.getResources().getStringArray(R.array.essenceEtat);
                            explanations = activity.getResources().getStringArray(R.array.essenceExplication);
                        }

                        aide.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // titles is the same array as etatLabels, so explanations must
                                // also have an entry at every index that etatLabels has.
                                activity.showPopup(titles[keyInt], explanations[keyInt]);
                            }
                        });

                        textViewEtatTitre.setText(etatLabels[keyInt]);

                        // -200 matches no case, so a value that is neither enum shows the default
                        // not-supported text.
                        int stateOrdinal = -200;

                        if (value instanceof ResultState) {
                            stateOrdinal = ((ResultState) value).ordinal();

                        } else if (value instanceof ResultStatus) {
                            stateOrdinal = ((ResultStatus) value).ordinal();
                        }

                        // Both enums declare UNDEF, NA, OK and NOK in that order, so ordinal 2 is
                        // OK and 3 is NOK for either type. UNDEF (0) and NA (1) take the default
                        // branch, and reordering either enum changes what is shown.
                        switch (stateOrdinal) {
                            case 3: {// NOK
                                textViewEtatEtat.setTextColor(activity.getResources().getColor(R.color.red));
                                textViewEtatEtat.setText(activity.getResources().getText(R.string.nonachev));
                                break;
                            }

                            case 2: {// OK
                                textViewEtatEtat.setTextColor(activity.getResources().getColor(R.color.newBlue));
                                textViewEtatEtat.setText(activity.getResources().getText(R.string.acheve));
                                break;
                            }

                            default: // défaut et NA
                                textViewEtatEtat.setTextColor(activity.getResources().getColor(R.color.texteBlanc));
                                textViewEtatEtat.setText(activity.getResources().getText(R.string.nonsup));
                                break;
                        }
                    }
                }
            } else if (key instanceof String) {
                // A String key marks a title row, and the row's text is the map's value, not the
                // key.
                convertView = inflater.inflate(R.layout.listviewcomplettitre, parent, false);

                TextView label = convertView.findViewById(R.id.subCodeInList);
                label.setText((String) map.get(key));

                Log.e(TAG, (String) key);
            }

        } else if (item instanceof Car) {
            final Car car = (Car) item;
            convertView = inflater.inflate(R.layout.list_sauvegarde, parent, false);

            TextView titreSauvegarde = convertView.findViewById(R.id.titreSauvegarde);
            // Saves are numbered from 1, so position 0 shows the sauvegarde string followed by "
            // 1".
            titreSauvegarde.setText(activity.getResources().getString(R.string.sauvegarde) + " " + (position + 1));

            TextView carType = convertView.findViewById(R.id.carType);
            TextView date = convertView.findViewById(R.id.dateSauvegarde);

            carType.setText(car.brand + " " + car.year);

            // timeStamp is read as milliseconds since the epoch and formatted with the dateFormat
            // resource pattern in the default locale.
            Date saveDate = new Date(car.timeStamp);
            String dateFormat = activity.getResources().getString(R.string.dateFormat);
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            String dateformate = formatter.format(saveDate);

            date.setText(dateformate);
            Log.e(TAG, car.timeStamp + "");

            RelativeLayout relativeLayout = convertView.findViewById(R.id.caseSave);
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The captured list position, not the car object, is what identifies the save
                    // for showSaveDetail.
                    activity.showSaveDetail(position);
                }
            });
        }

        // Only reached when no branch inflated a view and no recycled view was passed in. An
        // unmatched item that comes with a recycled view returns that view unchanged.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.whitefragment, parent, false);

        }

        return convertView;
    }

}
