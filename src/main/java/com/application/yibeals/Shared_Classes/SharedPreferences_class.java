/*
 * Stores and reads a single first-launch flag in a private preferences file, using one editor
 * created in the constructor for all writes.
 */
package com.application.yibeals.Shared_Classes;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferences_class {

    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Sharedpref file name
    private static final String PREF_NAME = "Intro Slider Welcome";
    // All Shared Preferences Keys
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    // Constructor
    public SharedPreferences_class(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously, so the flag is saved before the method returns.
        editor.commit();

    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true when the key was never written, so a fresh install reports a first
        // launch until setFirstTimeLaunch(false) runs.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
