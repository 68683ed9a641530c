/*
 * Holds the signed-in user's account details and app settings, kept in LoginPrefs as one JSON
 * string. toJson writes the fields, saveTo stores that text, and loadFrom parses it back using the
 * same key names.
 */
package app.dtc;

import org.json.JSONObject;

public class UserProfile {
    public String email = "";
    public String password = "";
    public String nickname = "";
    public int interfaceType = 0;
    public int connectionType = 0;
    public int unit = 0;
    public int protocol = 0;

    /**
     * Reads keys in a fixed order. The first missing or mistyped key stops the load, leaving that
     * field and the ones after it at their current values.
     */
    public void loadFrom(LoginPrefs prefs) {
        try {
            JSONObject json = new JSONObject(prefs.getUser());
            this.email = json.getString("email");
            this.password = json.getString("mdp");
            this.nickname = json.getString("nickname");
            this.interfaceType = json.getInt("interface");
            this.connectionType = json.getInt("connexionI");
            this.unit = json.getInt("unite");
            this.protocol = json.getInt("protocole");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveTo(LoginPrefs prefs){
        prefs.setUser(toJson());
    }

    /**
     * Key names must match those read in loadFrom. A failing put returns the keys written before
     * it.
     */
    public String toJson(){
        JSONObject json = new JSONObject();
        try {
            json.put("email", this.email);
            json.put("mdp", this.password);
            json.put("interface", this.interfaceType);
            json.put("unite", this.unit);
            json.put("nickname", this.nickname);
            json.put("connexionI", this.connectionType);
            json.put("protocole", this.protocol);

        } catch(Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
