/*
 * Keeps the UI language, a day/night flag, a font-size value and Twitter sign-in strings in the
 * private "BravaLor" file. Every instance opens that same file, so a value set through one
 * instance is seen by all the others.
 */
package com.bravalor.androidapp.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Wrapper over the "BravaLor" preferences file. Every setter commits synchronously.
 */
public class SharedPreferenceClass {

    SharedPreferences sp;
    String language="";
    /**
     * getTextSize returns this when no "fontsize" is stored; it is a CSS declaration, not a bare
     * number.
     */
    String size1="font-size: 18px !Important;";
    static final String PREF_KEY_TWITTER_LOGIN 		 = "isTwitterLogedIn";

    public SharedPreferenceClass(Context context) {
        sp = context.getSharedPreferences("BravaLor", Context.MODE_PRIVATE);
    }

    public String getSelectedLanguage() {

        // Falls back to "hindi" when no language was ever saved, and also keeps the result in the
        // language field.
        language = sp.getString("language", "hindi");
        return language;
    }

    public void setSelectedLanguage(String lang) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("language", lang);
        editor.commit();
        Log.d("lang", lang);
    }

    public void setDayNightMode(boolean mode) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("mode", mode);
        editor.commit();
        Log.d("mode", mode+"");
    }

    public boolean getDayNightMode() {
           return sp.getBoolean("mode",false);

    }
    //---------At the time of SignIn----------
    public boolean isTwitterLoggedIn(){
        // Reads false until a boolean is stored under this key, and no method in this class stores
        // one.
        return sp.getBoolean(PREF_KEY_TWITTER_LOGIN, false);
    }
    // Saving user information, after user has authenticated for the first time
    public void saveTwitterDetails(String key,String val){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, val);
        editor.commit();
        Log.d(key, "saved");

    }
    // Get Login credentials 
    public String getTwitterDetails(String key) {
        // A key that was never saved returns "" instead of null.
        return sp.getString(key, "");
    }

    //---------At the time of textSize----------
    public void setTextSize(String size)
    {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("fontsize",size );
        editor.commit();
        Log.d("fontsize",size);
    }
    public String getTextSize()
    {
        return sp.getString("fontsize",size1);

    }

}
