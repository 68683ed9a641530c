/*
 * Keeps login and form state in the private SharedPreferences file "AppLogin", with one key behind
 * each getter and setter pair. Getters return a fixed default when a key is absent. Every setter
 * writes through one shared Editor and commits synchronously, so the value is stored when the
 * setter returns. Every method except isLoggedIn is synchronized on the instance, so calls through
 * that shared Editor run one at a time.
 */
package app.dtc;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

public class LoginPrefs {
    int state = 0;
    Context context;
    /**
     * Created once in the constructor and reused; because each setter commits right after its put,
     * no pending edit carries over into another setter's commit.
     */
    SharedPreferences.Editor editor;
    SharedPreferences prefs;

    public LoginPrefs(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("AppLogin", Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
    }

    /**
     * Empty string when no cars have been stored.
     */
    public synchronized String getCars() {
        return this.prefs.getString("cars", "");
    }

    public synchronized void setCars(String carsValue) {
        this.editor.putString("cars", carsValue);
        this.editor.commit();
    }

    /**
     * Address of the Wi-Fi adapter; runs and tests point it at this machine.
     */
    public synchronized String getWifiHost() {
        // Falls back to built-in defaults when nothing is stored; getWifiPort does the same with
        // 35000.
        return this.prefs.getString("wifiHost", "192.168.0.10");
    }

    public synchronized int getWifiPort() {
        return this.prefs.getInt("wifiPort", 35000);
    }

    public synchronized void setRememberMe(boolean rememberMeValue) {
        this.editor.putBoolean("rememberMe", rememberMeValue);
        this.editor.commit();
    }

    public synchronized void setTutoSeen(boolean tutoSeenValue) {
        this.editor.putBoolean("tutoSeen", tutoSeenValue);
        this.editor.commit();
    }

    public synchronized int getSpinnerCar() {
        return this.prefs.getInt("spinnerCar", 0);
    }

    public synchronized void setSpinnerCar(int spinnerCarValue) {
        this.editor.putInt("spinnerCar", spinnerCarValue);
        this.editor.commit();
    }

    /**
     * The key spelling must match getIdToken's "IdToken"; renaming either one leaves stored tokens
     * unreadable.
     */
    public synchronized void setIdToken(String idTokenValue) {
        this.editor.putString("IdToken", idTokenValue);
        this.editor.commit();
    }

    public synchronized void setMdpPerdu(boolean mdpPerduValue) {
        this.editor.putBoolean("mdpPerdu", mdpPerduValue);
        this.editor.commit();
    }

    /**
     * Stored under "spinnerNRJ", the same key that setSpinnerNrj writes.
     */
    public synchronized int getSpinnerNrj() {
        return this.prefs.getInt("spinnerNRJ", 0);
    }

    public synchronized void setSpinnerNrj(int spinnerNrjValue) {
        this.editor.putInt("spinnerNRJ", spinnerNrjValue);
        this.editor.commit();
    }

    public synchronized void setToSend(String toSendValue) {
        this.editor.putString("toSend", toSendValue);
        this.editor.commit();
    }

    public synchronized void setUser(String userValue) {
        this.editor.putString("user", userValue);
        this.editor.commit();
    }

    public synchronized int getSpinnerYear() {
        return this.prefs.getInt("spinnerYear", 0);
    }

    public synchronized void setSpinnerYear(int spinnerYearValue) {
        this.editor.putInt("spinnerYear", spinnerYearValue);
        this.editor.commit();
    }

    public synchronized void setLoggedIn(boolean loggedInValue) {
        this.editor.putBoolean("isLoggedIn", loggedInValue);
        this.editor.commit();
    }

    public synchronized String getIdToken() {
        return this.prefs.getString("IdToken", "");
    }

    /**
     * Parses the stored text into a JSONArray. An absent key gives "", which JSONArray rejects, so
     * it yields a new empty array, as malformed text does. setToSend takes text, so the array must
     * be stored in its JSON string form.
     */
    public synchronized JSONArray getToSend() {
        JSONArray toSend;
        try {
            toSend = new JSONArray(this.prefs.getString("toSend", ""));
        } catch (Exception e) {
            toSend = new JSONArray();
        }
        return toSend;
    }

    public synchronized boolean isTutoSeen() {
        return this.prefs.getBoolean("tutoSeen", false);
    }

    public synchronized String getUser() {
        return this.prefs.getString("user", "");
    }

    public synchronized boolean isMdpPerdu() {
        return this.prefs.getBoolean("mdpPerdu", false);
    }

    /**
     * False until setRegisterState stores a value.
     */
    public synchronized boolean getRegisterState() {
        return this.prefs.getBoolean("registerState", false);
    }

    public synchronized void setRegisterState(boolean registerStateValue) {
        this.editor.putBoolean("registerState", registerStateValue);
        this.editor.commit();
    }

    public synchronized void setUid(String uidValue) {
        this.editor.putString("uid", uidValue);
        this.editor.commit();
    }

    public boolean isLoggedIn() {
        return this.prefs.getBoolean("isLoggedIn", false);
    }
}
