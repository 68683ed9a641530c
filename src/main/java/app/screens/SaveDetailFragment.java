/*
 * Shows one saved scan from activity.cars as a sectioned list. It has a date header with three
 * code groups, then states, freeze frames and two timing tables, and each section is added only
 * when the car has data for it. setIndex must be called before the fragment resumes, since
 * onResume reads the car at that index. The built items and the Car itself go to CodeListAdapter.
 * Any exception while building is logged and recorded to Crashlytics.
 */
package app.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.base.BaseFragment;
import app.dtc.Car;
import app.dtc.CodeListAdapter;
import app.dtc.ResultState;
import app.dtc.ResultStatus;
import app.dtc.TestResultRow;
import fr.rallanix.rallanix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Detail of one saved scan, chosen by setIndex. The index points into activity.cars as loaded
 * by SaveListFragment.
 */
public class SaveDetailFragment extends BaseFragment {

    private int index;
    /**
     * Rebuilt from scratch on each resume. It is kept as a field so the catch block can log
     * whatever was built before a failure.
     */
    private ArrayList items;




    public void setIndex(int index){
        this.index=index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen="other";
        return inflater.inflate(R.layout.codesfragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The index is shown plus one, so index 0 is displayed as 1 after the sauvegarde string.
        activity.statusText.setText(getResources().getString(R.string.sauvegarde)+" "+(index+1));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);

        items = new ArrayList();

        // Everything up to setAdapter sits in this try. Any failure, such as an index outside
        // activity.cars, leaves the list without an adapter and is reported to Crashlytics.
        try{Car c=(Car) activity.cars.get(index);
        HashMap<String,String> dateHeader=new HashMap<>();
        Date date = new Date(c.timeStamp);
        String datePattern=activity.getResources().getString(R.string.dateFormat);
        SimpleDateFormat dateFormat = new SimpleDateFormat(datePattern);
        String dateTitle="Le "+dateFormat.format(date)+"  --  "+c.brand+" "+c.year;
        String statesTitle=getResources().getString(R.string.etatsoustitre)+" "+c.brand+" "+c.year;
        String freezesTitle=getResources().getString(R.string.freezesoustitre)+" "+c.brand+" "+c.year;
        String distanceTitle;
        String speedTitle;
        if(c.unit==0){
            distanceTitle=activity.getResources().getString(R.string.titrePerf1)+" "+c.brand+" "+c.year+" "+activity.getResources().getString(R.string.titrePerf22);
            speedTitle=activity.getResources().getString(R.string.titrePerf1)+" "+c.brand+" "+c.year+" "+activity.getResources().getString(R.string.titrePerf2);
        }
        else{
            distanceTitle=activity.getResources().getString(R.string.titrePerf1)+" "+c.brand+" "+c.year+" "+activity.getResources().getString(R.string.titrePerf22I);
            speedTitle=activity.getResources().getString(R.string.titrePerf1)+" "+c.brand+" "+c.year+" "+activity.getResources().getString(R.string.titrePerf2I);
        }
        dateHeader.put("aString",dateTitle);

        // The code section, including the date header, is added only if at least one of the three
        // lists is non-empty. Inside it, each empty list still gets a jianKang row, so codeT1,
        // codeT2 and codeT3 each have a row beneath them.
        if(!(c.defaults.isEmpty()&&c.defaultsPerm.isEmpty()&&c.defaultsConf.isEmpty())){
            //Code Defaut//
            items.add(dateHeader);
            items.add("codeT1");
            items.addAll(c.defaults);
            if(c.defaults.isEmpty()){
                items.add("jianKang");
            }
            items.add("codeT2");
            items.addAll(c.defaultsConf);
            if(c.defaultsConf.isEmpty()){
                items.add("jianKang");
            }
            items.add("codeT3");
            items.addAll(c.defaultsPerm);
            if(c.defaultsPerm.isEmpty()){
                items.add("jianKang");
            }

        }

        boolean hasStates=false;
        // States are shown only when some entry has a non-zero ordinal. An empty array, or one
        // whose entries are all the first enum constant, adds no states section. For example,
        // ordinals [0, 0, 2] set hasStates to true.
        for(int i=0;i<c.statuses.length;i++){
            hasStates=hasStates|((c.statuses[i].ordinal())!=0);
        }
        if(hasStates){
            //Etats//
            ArrayList etats= ResultState.toMapList(c.statuses);
            HashMap<String,String> statesHeader=new HashMap<>();
            statesHeader.put("aString2",statesTitle);
            items.add(statesHeader);
            items.addAll(etats);

        }


        // Same rule for freezes: when every ordinal is 0, or the array is empty, no freeze section
        // is added.
        boolean hasFreezes=false;
        for(int i=0;i<c.freezes.length;i++){
            hasFreezes=hasFreezes|((c.freezes[i].ordinal())!=0);
        }
        if(hasFreezes){
            //FreezeFrame//
            ArrayList freezes=ResultStatus.toMapList(c.freezes);
            HashMap<String,String> freezesHeader=new HashMap<>();
            freezesHeader.put("aString3",freezesTitle);
            items.add(freezesHeader);
            items.addAll(freezes);
        }

        if(c.tempsDA.size()!=0){

            HashMap<String,String> distanceHeader=new HashMap<>();
            distanceHeader.put("aString4",distanceTitle);
            items.add(distanceHeader);
            String[] labels;
            if(c.unit==1){
                labels= getResources().getStringArray(R.array.valGauche400I);
            }
            else{
                labels= getResources().getStringArray(R.array.valGauche400);
            }
            String secondsLabel=getResources().getString(R.string.secondes);

            // Rows are added in reverse order of tempsDA. With times [a, b, c], row 0 pairs
            // labels[0] with c and row 2 pairs labels[2] with a. Each row is a single-entry map
            // keyed by its position j. labels needs at least as many entries as tempsDA, otherwise
            // the access throws and the catch below handles it.
            for(int j=0;j<c.tempsDA.size();j++){
                HashMap<Integer,TestResultRow> row = new HashMap<Integer, TestResultRow>();
                row.put(j,new TestResultRow(labels[j],c.tempsDA.get(c.tempsDA.size()-j-1),secondsLabel));
                items.add(row);

            }
        }

        Log.e("TAG",c.temps100.toString());
        Log.e("TAG",c.tempsDA.toString());
        if(c.temps100.size()!=0){

            HashMap<String,String> speedHeader=new HashMap<>();
            speedHeader.put("aString5",speedTitle);
            items.add(speedHeader);
            String[] labels;
            if(c.unit==1){
                labels= getResources().getStringArray(R.array.valGaucheKmI);
            }
            else{
                labels= getResources().getStringArray(R.array.valGaucheKm);
            }
            String secondsLabel=getResources().getString(R.string.secondes);

            // Same reversed order for temps100, with labels taken from the valGaucheKm arrays.
            for(int j=0;j<c.temps100.size();j++){
                HashMap<Integer,TestResultRow> row = new HashMap<Integer, TestResultRow>();
                row.put(j,new TestResultRow(labels[j],c.temps100.get(c.temps100.size()-j-1),secondsLabel));
                items.add(row);

            }
        }

        items.add("endListStack3");
        Log.e("TAG",items.toString());

        TextView subCode = (TextView) activity.findViewById(R.id.subCode);
        subCode.setVisibility(View.GONE);

        ListView listCodes = activity.findViewById(R.id.listCode);

        // Unlike the other screens in this package, this adapter also receives the Car itself.
        CodeListAdapter codeListAdapter = new CodeListAdapter(activity, R.layout.list_code, items,c);


        listCodes.setAdapter(codeListAdapter);}catch (Exception e){
            e.printStackTrace();
            Log.e("TAG",items.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
