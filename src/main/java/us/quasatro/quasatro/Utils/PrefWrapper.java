/*
 * Static shortcuts that read and write single typed values in the app's default SharedPreferences,
 * fetched anew through QuasatroApplication.get() on every call. Getters return the given default
 * when the key is absent; setters write one key and commit before returning.
 */
package us.quasatro.quasatro.Utils;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import us.quasatro.quasatro.General.QuasatroApplication;

public class PrefWrapper {
    /**
     * The overload follows the default's static type: get(key, 0) reads an int and get(key, 0L) a
     * long. Reading a key stored as another type throws ClassCastException.
     */
    public static int get(String preference, int defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get()).getInt(preference, defaultValue);
    }

    public static long get(String preference, long defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get()).getLong(preference, defaultValue);
    }

    public static String get(String preference, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get()).getString(preference, defaultValue);
    }

    public static boolean get(String preference, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get()).getBoolean(preference, defaultValue);
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void set(String preference, int value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get()).edit();
        editor.putInt(preference, value);
        // commit() writes synchronously on the calling thread, unlike apply().
        editor.commit();
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void set(String preference, long value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get()).edit();
        editor.putLong(preference, value);
        editor.commit();
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void set(String preference, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get()).edit();
        editor.putString(preference, value);
        editor.commit();
    }

    @SuppressLint({"CommitPrefEdits"})
    public static void set(String preference, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(QuasatroApplication.get()).edit();
        editor.putBoolean(preference, value);
        editor.commit();
    }
}
