/*
 * Runs once per process before any activity: it creates the static settings store, initializes the
 * ads SDK, and enables Realtime Database disk persistence while keeping app_config synced.
 */
package com.calculator.ui;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;

public class MyApplication extends Application {

    static SettingsStore appHelper;

    @Override
    public void onCreate() {
        super.onCreate();
        appHelper = new SettingsStore(getApplicationContext());
        MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
        FirebaseDatabase.getInstance().getReference("app_config").keepSynced(true);
    }
}
