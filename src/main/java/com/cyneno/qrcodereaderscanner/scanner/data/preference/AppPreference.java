package com.cyneno.qrcodereaderscanner.scanner.data.preference;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Single access point to the app's preferences file. Every setter applies at once, so a value
 * written is read back by the next getter.
 */
public class AppPreference {

    private static AppPreference instance;

    private final SharedPreferences preferences;

    private AppPreference(Context context) {
        this.preferences = context.getSharedPreferences(PrefKey.APP_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Some callers pass a null context once the instance exists, so the argument is only used when
     * there is no instance yet.
     */
    public static AppPreference getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreference(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * A null value removes the key.
     */
    public void setString(String key, String value) {
        if (value == null) {
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * -1 when the key is not set; callers test for it.
     */
    public int getInteger(String key) {
        return preferences.getInt(key, -1);
    }

    public int getInteger(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * A new list each call, empty when unset. The list is stored as a JSON array, so any text,
     * commas and new lines included, comes back unchanged and in order.
     */
    public ArrayList<String> getStringArray(String key) {
        ArrayList<String> list = new ArrayList<>();
        String json = preferences.getString(key, null);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * A null list removes the key.
     */
    public void setStringArray(String key, ArrayList<String> list) {
        setString(key, list == null ? null : new JSONArray(list).toString());
    }
}
