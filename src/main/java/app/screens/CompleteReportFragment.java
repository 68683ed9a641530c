/*
 * Builds the complete report screen from the scan results held on activity.car. It first clears
 * the request flags that ReportWaitFragment set, along with noDataReceived and the sent flags. It
 * then assembles one flat list of header maps, the car's defaults, state rows and freeze rows, and
 * hands it to CodeListAdapter. Finally it saves the car locally.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.base.BaseFragment;
import app.dtc.CodeListAdapter;
import app.dtc.ResultState;
import app.dtc.ResultStatus;
import fr.rallanix.rallanix.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CompleteReportFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen="complete";
        return inflater.inflate(R.layout.codesfragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        activity.statusText.setText(getResources().getString(R.string.rapportCompletTitre));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);

        // These flags are reset before the list is built. ReportWaitFragment opens this screen
        // only while codesRequested, readinessRequested and freezeRequested are all still true.
        activity.codesRequested=false;
        activity.noDataReceived = false;
        activity.readinessRequested=false;
        activity.readinessSent=false;
        activity.freezeRequested=false;
        activity.freezeSent=false;


        TextView subCode = (TextView) activity.findViewById(R.id.subCode);
        subCode.setVisibility(View.GONE);

        ListView listCodes = activity.findViewById(R.id.listCode);


        // A raw list with mixed item types. Each section header is a single-entry map with its own
        // key (aString, aString2, aString3). Plain strings such as jianKang and endListStack2 sit
        // alongside the defaults entries and the maps returned by toMapList.
        ArrayList items = new ArrayList();

        HashMap<String,String> codesHeader=new HashMap<>();
        String codesTitle=getResources().getString(R.string.codesoustitre)+" "+activity.car.brand+" "+activity.car.year;
        String statesTitle=getResources().getString(R.string.etatsoustitre)+" "+activity.car.brand+" "+activity.car.year;
        String freezesTitle=getResources().getString(R.string.freezesoustitre)+" "+activity.car.brand+" "+activity.car.year;
        codesHeader.put("aString",codesTitle);

        items.add(codesHeader);

        // An empty defaults list still gets one row, the string jianKang, so the codes header
        // never stands alone.
        if(activity.car.defaults.isEmpty()){
            items.add("jianKang");
        }
        else{
            items.addAll(activity.car.defaults);
        }

        HashMap<String,String> statesHeader=new HashMap<>();
        statesHeader.put("aString2",statesTitle);
        items.add(statesHeader);



        items.addAll(ResultState.toMapList(activity.car.statuses));

        HashMap<String,String> freezesHeader=new HashMap<>();
        freezesHeader.put("aString3",freezesTitle);
        items.add(freezesHeader);

        items.addAll(ResultStatus.toMapList(activity.car.freezes));


        // A trailing marker string placed after the last freeze row.
        items.add("endListStack2");

        listCodes.setAdapter(new CodeListAdapter(activity, R.layout.list_code, items));
        // Saving runs on every resume, after the adapter is set, so the car and its current
        // results are written each time this screen comes back.
        activity.saveCarLocally(activity.settings,activity.car);
    }
}
