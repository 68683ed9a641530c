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
    private ArrayList items;




    public void setIndex(int i){
        this.index=i;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.connectionState="other";
        return inflater.inflate(R.layout.codesfragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title shows a one-based number: index 0 appears as save 1.
        activity.statusText.setText(getResources().getString(R.string.sauvegarde)+" "+(index+1));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);

        items = new ArrayList();

        // Everything up to setAdapter sits in this try. Any failure, such as an index outside
        // savedCars, leaves the list without an adapter and is reported to Crashlytics.
        try{Car c=(Car) activity.cars.get(index);
        HashMap<String,String> test2=new HashMap<>();
        Date d = new Date(c.timeStamp);
        String cs=activity.getResources().getString(R.string.dateFormat);
        SimpleDateFormat oldSdf = new SimpleDateFormat(cs);
        String s1="Le "+oldSdf.format(d)+"  --  "+c.brand+" "+c.year;
        String s2=getResources().getString(R.string.etatsoustitre)+" "+c.brand+" "+c.year;
        String s3=getResources().getString(R.string.freezesoustitre)+" "+c.brand+" "+c.year;
        String s0;
        String s4;
        if(c.unit==0){
            s0=activity.getResources().getString(R.string.titrePerf1)+" "+c.brand+" "+c.year+" "+activity.getResources().getString(R.string.titrePerf22);
            s4=activity.getResources().getString(R.string.titrePerf1)+" "+c.brand+" "+c.year+" "+activity.getResources().getString(R.string.titrePerf2);
        }
        else{
            s0=activity.getResources().getString(R.string.titrePerf1)+" "+c.brand+" "+c.year+" "+activity.getResources().getString(R.string.titrePerf22I);
            s4=activity.getResources().getString(R.string.titrePerf1)+" "+c.brand+" "+c.year+" "+activity.getResources().getString(R.string.titrePerf2I);
        }
        test2.put("aString",s1);

        // The dated header and the three code groups appear only when at least one group has
        // codes. An empty group then gets a "jianKang" row.
        if(!(c.defaults.isEmpty()&&c.defaultsPerm.isEmpty()&&c.defaultsConf.isEmpty())){
            //Code Defaut//
            items.add(test2);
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

        // A section is shown only when some entry has a non-zero ordinal; if every state is zero
        // the section is left out. The same rule applies to the freeze frames below.
        boolean t=false;
        for(int i=0;i<c.statuses.length;i++){
            t=t|((c.statuses[i].ordinal())!=0);
        }
        if(t){
            //Etats//
            ArrayList etats= ResultState.toMapList(c.statuses);
            HashMap<String,String> test6=new HashMap<>();
            test6.put("aString2",s2);
            items.add(test6);
            items.addAll(etats);

        }


        boolean u=false;
        for(int i=0;i<c.freezes.length;i++){
            u=u|((c.freezes[i].ordinal())!=0);
        }
        if(u){
            //FreezeFrame//
            ArrayList freezes=ResultStatus.toMapList(c.freezes);
            HashMap<String,String> test5=new HashMap<>();
            test5.put("aString3",s3);
            items.add(test5);
            items.addAll(freezes);
        }

        if(c.tempsDA.size()!=0){

            HashMap<String,String> test7=new HashMap<>();
            test7.put("aString4",s0);
            items.add(test7);
            String[] valg;
            if(c.unit==1){
                valg= getResources().getStringArray(R.array.valGauche400I);
            }
            else{
                valg= getResources().getStringArray(R.array.valGauche400);
            }
            String val2=getResources().getString(R.string.secondes);

            for(int j=0;j<c.tempsDA.size();j++){
                HashMap<Integer,TestResultRow> createMap = new HashMap<Integer, TestResultRow>();
                // Labels are taken in order and values from the end. With 3 values a, b, c, label
                // 0 gets c, label 1 gets b and label 2 gets a. The label array needs at least as
                // many entries as there are values.
                createMap.put(j,new TestResultRow(valg[j],c.tempsDA.get(c.tempsDA.size()-j-1),val2));
                items.add(createMap);

            }
        }

        Log.e("TAG",c.temps100.toString());
        Log.e("TAG",c.tempsDA.toString());
        if(c.temps100.size()!=0){

            HashMap<String,String> test7=new HashMap<>();
            test7.put("aString5",s4);
            items.add(test7);
            String[] valg;
            if(c.unit==1){
                valg= getResources().getStringArray(R.array.valGaucheKmI);
            }
            else{
                valg= getResources().getStringArray(R.array.valGaucheKm);
            }
            String val2=getResources().getString(R.string.secondes);

            for(int j=0;j<c.temps100.size();j++){
                HashMap<Integer,TestResultRow> createMap = new HashMap<Integer, TestResultRow>();
                createMap.put(j,new TestResultRow(valg[j],c.temps100.get(c.temps100.size()-j-1),val2));
                items.add(createMap);

            }
        }

        items.add("endListStack3");
        Log.e("TAG",items.toString());

        TextView testp = (TextView) activity.findViewById(R.id.subCode);
        testp.setVisibility(View.GONE);

        ListView listCodes = activity.findViewById(R.id.listCode);

        CodeListAdapter codeListAdapter = new CodeListAdapter(activity, R.layout.list_code, items,c);


        listCodes.setAdapter(codeListAdapter);}catch (Exception e){
            e.printStackTrace();
            Log.e("TAG",items.toString());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }
}
