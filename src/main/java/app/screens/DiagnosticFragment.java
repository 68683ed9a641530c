/*
 * Hub screen of the diagnostic section. On each resume it clears the live, full report and dialog
 * flags and fills the hud slot with a child chosen by car.enabled. It also wires six help icons
 * and six navigation buttons. Help icons open a popup built from a pair of string resources.
 * Navigation buttons go through switchFragment, which opens the target only while a vehicle is
 * connected.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import fr.rallanix.rallanix.R;

import base.BaseFragment;

public class DiagnosticFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        activity.currentScreen = "diagnostic";
        return inflater.inflate(R.layout.diagnostic, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.statusText.setText(this.getResources().getString(R.string.diagnostic));
        activity.bottomLayout.setVisibility(View.VISIBLE);
        activity.settingsButton.setVisibility(View.VISIBLE);
        // With liveActive and dialogOpen cleared, the delayed posts of ConnectionWaitFragment and
        // FreezeWaitFragment can navigate again, since both require these flags to be false.
        activity.liveActive = false;
        activity.fullReportMode = false;
        activity.dialogOpen = false;
        // The hud slot shows HudConnectFragment, with the vehicle name and a change link, when
        // car.enabled is true; otherwise it shows the ConnectionTypeFragment chooser.
        if (activity.car.enabled) {
            showChildFragment(new HudConnectFragment(), R.id.hud);
        } else {
            showChildFragment(new ConnectionTypeFragment(), R.id.hud);
        }

        // Help icons only show a popup and never check car.enabled, so help stays available when
        // no vehicle is connected.
        ImageView aide = ((ImageView) activity.findViewById(R.id.aideRapportComplet));
        aide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titre = activity.getResources().getString(R.string.rapportCompletTitre);
                String texte = activity.getResources().getString(R.string. rapportCompletTexte);
                activity.showPopup(titre, texte);
            }
        });
        ImageView aide2 = ((ImageView) activity.findViewById(R.id.aideDonneesGelees));
        aide2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titre = activity.getResources().getString(R.string. donneesGeleesTitre);
                String texte = activity.getResources().getString(R.string.donneesGeleesTexte);
                activity.showPopup(titre, texte);
            }
        });
        ImageView aide3 = ((ImageView) activity.findViewById(R.id.aideDefaut));
        aide3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titre = activity.getResources().getString(R.string. codeDefautTitre);
                String texte = activity.getResources().getString(R.string.codeDefautTexte);
                activity.showPopup(titre, texte);
            }
        });
        ImageView aide4 = ((ImageView) activity.findViewById(R.id.aideStatut));
        aide4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titre = activity.getResources().getString(R.string. etatGeneralTitre);
                String texte = activity.getResources().getString(R.string.etatGeneralTexte);
                activity.showPopup(titre, texte);
            }
        });
        ImageView aide5 = ((ImageView) activity.findViewById(R.id.aideSondeaOxigene));
        aide5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titre = activity.getResources().getString(R.string.sondeAoxygeneTitre);
                String texte = activity.getResources().getString(R.string.sondeAoxygeneTexte);
                activity.showPopup(titre, texte);
            }
        });
        ImageView aide6 = ((ImageView) activity.findViewById(R.id.aideMesure));
        aide6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titre = activity.getResources().getString(R.string.mesureTempsReelTitre);
                String texte = activity.getResources().getString(R.string.mesureTempsReelTexte);
                activity.showPopup(titre, texte);
            }
        });
        // liveActive is set even when no vehicle is connected. In that case switchFragment
        // shows the not-connected dialog instead.
        RelativeLayout tooltipTempsReel = ((RelativeLayout) activity.findViewById(R.id.btnTempsReel));

        tooltipTempsReel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the tap is refused, liveActive stays true until the next resume of this
                // screen clears it, and the wait screens' delayed posts do not navigate while it
                // is true.
                activity.liveActive = true;
                switchFragment(new LiveMeasuresFragment());
            }
        });


        RelativeLayout tooltipCodeDefaut = ((RelativeLayout) activity.findViewById(R.id.toCodeDefaut));
        tooltipCodeDefaut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All the wait screens are opened from here only through switchFragment, so none
                // of their waits starts from this screen without a connected vehicle.
                switchFragment(new CodeDefautWaitFragment());
            }
        });
        RelativeLayout tooltipEtatG = ((RelativeLayout) activity.findViewById(R.id.toEtatG));
        tooltipEtatG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ConnectionWaitFragment sets readinessRequested and may open EtatGeneralFragment
                // after its minute; EtatGeneralFragment clears that flag again on arrival.
                switchFragment(new ConnectionWaitFragment());
            }
        });
        RelativeLayout tooltipDonneesGelees = ((RelativeLayout) activity.findViewById(R.id.toDonneesGelees));
        tooltipDonneesGelees.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FreezeWaitFragment sets freezeRequested, which FreezeCodesFragment clears when
                // it is shown.
                switchFragment(new FreezeWaitFragment());
            }
        });
        RelativeLayout tooltipRapportComplet = ((RelativeLayout) activity.findViewById(R.id.rapportComplet));
        tooltipRapportComplet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new ReportWaitFragment());
            }
        });
        RelativeLayout oxyss = ((RelativeLayout) activity.findViewById(R.id.sondeOxyss));
        oxyss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragment(new OxyWaitFragment());
            }
        });
    }

    // Opens the given screen only when a vehicle is connected, otherwise tells the user
    private void switchFragment(BaseFragment fragment) {
        // car.enabled is read at tap time, not at resume, so a connection made or lost after the
        // screen appeared is taken into account.
        if (activity.car.enabled) {
            activity.showFragment(fragment);
        }  else  {
            String titre = activity.getResources().getString(R.string.info);
            String texte = activity.getResources().getString(R.string.pasConnecte);
            activity.showPopup(titre, texte);
        }
    }
}
