/*
 * Shows the stored fault codes of activity.car as one list: headers codeT1, codeT2 and codeT3,
 * each followed by its codes, or one "jianKang" entry when all three lists are empty. The list
 * always ends with "endList". CodeListAdapter renders the entries, and the car is then saved
 * locally with the current settings.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import base.BaseFragment;
import app.dtc.CodeListAdapter;

import fr.rallanix.rallanix.R;

import java.util.ArrayList;

public class FaultCodesFragment extends BaseFragment {
	/**
	 * Raw list that mixes marker strings with the codes themselves.
	 */
	ArrayList codeList;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		activity.currentScreen = "codeDefauts";
		return inflater.inflate(R.layout.codesfragment, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.statusText.setText(getResources().getString(R.string.codeDefautTitre));
		activity.settingsButton.setVisibility(View.VISIBLE);
		activity.bottomLayout.setVisibility(View.VISIBLE);
		// With codesRequested false, the wait screen's pending timer will not open this screen
		// again.
		activity.codesRequested=false;
		activity.noDataReceived=false;
		// liste affichee : titre de chaque categorie suivi de ses codes, "jianKang" si aucun code
		codeList=new ArrayList();
		// Example: defaults holds two codes and defaultsConf and defaultsPerm are empty. The list
		// is then codeT1, both codes, codeT2, jianKang, codeT3, jianKang, endList. Note that
		// codeT2 takes defaultsConf and codeT3 takes defaultsPerm.
		if((activity.car.defaults.isEmpty())&&(activity.car.defaultsPerm.isEmpty()) &&(activity.car.defaultsConf.isEmpty())){
			codeList.add("jianKang");
		} else {
			codeList.add("codeT1");
			codeList.addAll(activity.car.defaults);
			if(activity.car.defaults.isEmpty()){
				codeList.add("jianKang");
			}
			codeList.add("codeT2");
			codeList.addAll(activity.car.defaultsConf);
			if(activity.car.defaultsConf.isEmpty()){
				codeList.add("jianKang");
			}
			codeList.add("codeT3");
			codeList.addAll(activity.car.defaultsPerm);
			if(activity.car.defaultsPerm.isEmpty()){
				codeList.add("jianKang");
			}
		}
		// The end marker is added on both branches, so the list is never empty.
		codeList.add("endList");

		final TextView subCode = (TextView) activity.findViewById(R.id.subCode);
		final String tSousTitreCodeDefaut=getResources().getString(R.string.codesoustitre) + " " +  activity.car.brand + " " + activity.car.year ;
		subCode.setText(tSousTitreCodeDefaut);
		final ListView listCode = (ListView) activity.findViewById(R.id.listCode);
		final CodeListAdapter arrayAdapter = new CodeListAdapter(activity,R.layout.list_code,codeList);
		listCode.setAdapter(arrayAdapter);
		// The car is saved on every resume, after the list is built.
		activity.saveCarLocally(activity.settings, activity.car);
	}


}
