package com.dratebex;

import android.app.Application;

import com.fenvevo.reader.sdk.api.SumUpState;

/** Application-level hook initialising SumUp SDK state. */
public final class DrateBexApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity starts, so initialisation precedes all
        // screens.
        SumUpState.init(this);
        // Started with the app so that its report rides each back office sync.
        ResponsivenessMonitor.start(this);
    }
}
