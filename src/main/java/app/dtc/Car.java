/*
 * Keeps one scanned vehicle's details and fault data, and stores the whole list of cars as one
 * JSON array string in LoginPrefs. saveAll turns each Car into a JSONObject with toJson and writes
 * the array. loadAll reads the array back and rebuilds each entry with fromJson. The two sides
 * share key names, so a key renamed in one must be renamed in the other. Keys read near the end of
 * fromJson each sit in their own try block, so stored data without them still loads, with
 * constructor defaults.
 */
package app.dtc;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class Car {
    public boolean enabled = false;
    public boolean isNew = true;
    public long timeStamp = 0;
    public String brand;
    public String vin;
    public String year;
    public String phoneBrand;
    public String phoneSerial;
    public String phoneDevice;
    public String subModel;
    public ArrayList defaults;
    public ArrayList defaultsConf;
    public ArrayList defaultsPerm;
    public ArrayList tempsDA;
    public ArrayList temps100;
    public FuelType energy;
    public String protocol;
    public String protocolNumber;
    public int unit;
    public ArrayList debugLog;
    /**
     * statuses and freezes start with 11 UNDEF entries each; fromJson replaces them with whatever
     * ResultState.parseStates and ResultStatus.parseStatuses return for the stored strings.
     */
    public ResultState[] statuses;
    public ResultStatus[] freezes;

    public Car(){
        brand = "";
        vin = "";
        year = "";
        subModel = "";
        energy = FuelType.UNDEF;
        protocol = "Auto";
        protocolNumber = "0";
        unit = 0;
        statuses = new ResultState[]{ResultState.UNDEF, ResultState.UNDEF, ResultState.UNDEF, ResultState.UNDEF, ResultState.UNDEF, ResultState.UNDEF, ResultState.UNDEF, ResultState.UNDEF, ResultState.UNDEF, ResultState.UNDEF, ResultState.UNDEF};
        freezes = new ResultStatus[]{ResultStatus.UNDEF, ResultStatus.UNDEF, ResultStatus.UNDEF, ResultStatus.UNDEF, ResultStatus.UNDEF,ResultStatus.UNDEF, ResultStatus.UNDEF, ResultStatus.UNDEF, ResultStatus.UNDEF, ResultStatus.UNDEF, ResultStatus.UNDEF};
        defaults = new ArrayList();
        defaultsConf = new ArrayList();
        defaultsPerm = new ArrayList();
        // The phone fields record the device the Car was created on; fromJson overwrites them with
        // the stored values, so a loaded Car keeps the phone it was saved from.
        this.phoneBrand = Build.BRAND;
        this.phoneSerial = Build.SERIAL;
        this.phoneDevice = Build.DEVICE;
        tempsDA = new ArrayList();
        temps100 = new ArrayList();
        debugLog = new ArrayList();
    }

    /**
     * Builds a Car from one stored object and never returns null. Keys from "brand" to
     * "brandPhone" are required: the first one that is missing or of the wrong type jumps to the
     * outer catch. The Car then comes back with the fields read so far and constructor defaults
     * for the rest. Text that does not parse at all gives a default Car.
     */
    public static Car fromJson(String jsonText){
        Car car = new Car();

        try {
            JSONObject json = new JSONObject(jsonText);
            car.brand = json.getString("brand");
            car.vin = json.getString("vin");
            car.year = json.getString("year");
            car.timeStamp = json.getLong("timeStamp");

            JSONArray defaults = json.getJSONArray("defaults");
            car.defaults = parseStringArray(defaults);
            car.energy = FuelType.parse(json.getString("nrj"));

            car.statuses = ResultState.parseStates(json.getString("status"));
            car.freezes = ResultStatus.parseStatuses(json.getString("freeze"));

            car.phoneDevice = json.getString("devicePhone");
            car.phoneSerial = json.getString("serialPhone");
            car.phoneBrand = json.getString("brandPhone");


            // Each later key has its own try, so a missing one only leaves its constructor default
            // and does not stop the keys after it.
            try { car.defaultsConf = parseStringArray(json.getJSONArray("defaultsConf")); } catch (Exception ee) { };
            try { car.defaultsPerm = parseStringArray(json.getJSONArray("defaultsPerm")); } catch (Exception ee) { };
            try { car.temps100 = parseStringArray(json.getJSONArray("temps100")); } catch (Exception ee) { ee.printStackTrace(); };
            try { car.tempsDA = parseStringArray(json.getJSONArray("tempsDA")); } catch (Exception ee) { ee.printStackTrace(); };
            try { car.subModel = json.getString("subModel"); } catch (Exception ee) { };
            try { car.debugLog = parseStringArray(json.getJSONArray("debugLog")); } catch (Exception ee) { };
            // If "protocole" is present but "protocoleNumber" is not, protocol is taken while
            // protocolNumber stays "0".
            try { car.protocol = json.getString("protocole"); car.protocolNumber = json.getString("protocoleNumber"); } catch (Exception ee) { };
            try { car.unit = json.getInt("unit"); } catch (Exception ee) { };
        } catch (Exception e) {
            e.printStackTrace();
        }
        return car;
    }

    /**
     * Copies a JSON array into a list of strings. A null array gives an empty list, and an error
     * part way gives the elements read before it.
     */
    private static ArrayList parseStringArray(JSONArray json){
        ArrayList list = new ArrayList<>();
        if(json != null) {
            try {
                for (int j = 0; j < json.length(); j++) {
                    list.add(json.getString(j));
                }
            } catch(Exception e) {

            }
        }
        return list;
    }

    /**
     * Returns an empty list when the stored text does not parse as a JSON array; if an element
     * fails part way, the cars read before it are kept. Each element is turned back into text
     * because fromJson takes a string.
     */
    public static ArrayList loadAll(Context context){
        ArrayList cars = new ArrayList();
        LoginPrefs prefs = new LoginPrefs(context);
        try {

            Log.e("carj",prefs.getCars());
            JSONArray json = new JSONArray(prefs.getCars());
            for(int i = 0; i < json.length(); i++){
                cars.add(Car.fromJson(json.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cars;
    }

    /**
     * Replaces the whole stored list with the given one. An item that is not a Car fails the cast,
     * is recorded to Crashlytics and left out, while the other items are still written.
     */
    public static void saveAll(LoginPrefs prefs, ArrayList cars){
        JSONArray array = new JSONArray();
        for(Object item : cars){
            try{
                FirebaseCrashlytics.getInstance().log( item.toString() );

                array.put(Car.toJson((Car)item));
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        Log.e("car in save car", array.toString());
        prefs.setCars(array.toString());
    }

    /**
     * Writes each field under the key fromJson reads it from. An exception from put ends the
     * writes and returns the object with the keys put so far.
     */
    public static JSONObject toJson(Car car){
        JSONObject json = new JSONObject();
        try {
            json.put("brand", car.brand);
            json.put("vin", car.vin);
            json.put("year", car.year);
            json.put("nrj", car.energy);
            json.put("timeStamp", car.timeStamp);
            // Lists go through new JSONArray so they are stored as arrays, which fromJson reads
            // back with getJSONArray.
            json.put("defaults", new JSONArray(car.defaults));
            json.put("status", Arrays.asList(car.statuses));
            json.put("freeze", Arrays.asList(car.freezes));
            json.put("brandPhone", car.phoneBrand);
            json.put("serialPhone", car.phoneSerial);
            json.put("devicePhone", car.phoneDevice);
            json.put("defaultsConf", new JSONArray(car.defaultsConf));
            json.put("defaultsPerm", new JSONArray(car.defaultsPerm));
            json.put("temps100", new JSONArray(car.temps100));
            json.put("tempsDA", new JSONArray(car.tempsDA));
            json.put("debugLog", new JSONArray(car.debugLog));
            json.put("subModel", car.subModel);
            json.put("protocole", car.protocol);
            json.put("protocoleNumber", car.protocolNumber);
            json.put("unit", car.unit);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
