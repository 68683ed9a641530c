/*
 * Spinner adapter that shows a brand name from brands and a logo from logos at the same position
 * in each row, for both the closed spinner and its drop-down list. Both views call inflateRow with
 * a different layout.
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

public class CarBrandAdapter extends ArrayAdapter {
    private MainActivity activity;
    private String[] brands;
    private int[] logos;

    /**
     * inflateRow needs a MainActivity here, because activity stays null for any other context.
     * brands and logos must have the same length.
     */
    public CarBrandAdapter(Context context, int resource, String[] brands, int[] logos) {
        super(context, resource, brands);

        if (context instanceof MainActivity) {
            activity = (MainActivity) context;
        }

        this.logos = logos;
        this.brands = brands;
    }

    /**
     * convertView is not reused; every call inflates a fresh row from the given layout.
     */
    public View inflateRow(int position, View convertView, ViewGroup parent, int resource) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View row = inflater.inflate(resource, parent, false);

        TextView brandView = (TextView) row.findViewById(R.id.marque);
        brandView.setText(brands[position]);

        ImageView logoView = (ImageView) row.findViewById(R.id.logoMarque);
        logoView.setImageResource(logos[position]);

        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return inflateRow(position, convertView, parent, R.layout.customspinnerdropdown);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return inflateRow(position, convertView, parent, R.layout.customspinnerfixed);
    }
}
