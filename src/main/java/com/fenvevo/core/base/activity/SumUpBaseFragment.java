/*
 * Base fragment that logs every lifecycle callback it overrides at verbose level, then delegates
 * to Fragment. Each log line carries the runtime subclass's full class name. A compile-time
 * constant gates the logging and is set to true. Subclasses that override these callbacks must
 * still call super, which both the framework and the logging depend on.
 */
package com.fenvevo.core.base.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.fenvevo.android.logging.Log;

public abstract class SumUpBaseFragment extends Fragment {

    /**
     * Controls whether to log lifecycle events in this fragment or not
     */
    private static final boolean LOG_LIFECYCLE = true;

    /**
     * Android recreates fragments through the empty constructor, so subclasses need this path to
     * exist.
     */
    public SumUpBaseFragment() {
    }

    /**
     * Passes the layout id to Fragment, whose default onCreateView inflates that layout.
     */
    public SumUpBaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // getClass().getName() reports the concrete subclass rather than this base class, so the
        // logs identify which screen is running.
        if (LOG_LIFECYCLE) Log.v("onCreate() " + this.getClass().getName());

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        if (LOG_LIFECYCLE) Log.v("onPause() " + this.getClass().getName());

        super.onPause();
    }

    @Override
    public void onResume() {
        // Like the other callbacks, this logs before super runs, so the entry appears even if the
        // framework call throws.
        if (LOG_LIFECYCLE) Log.v("onResume() " + this.getClass().getName());
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (LOG_LIFECYCLE) Log.v("onDestroy() " + this.getClass().getName());

        super.onDestroy();
    }

    @Override
    public void onStart() {
        if (LOG_LIFECYCLE) Log.v("onStart() " + this.getClass().getName());

        super.onStart();
    }

    @Override
    public void onStop() {
        if (LOG_LIFECYCLE) Log.v("onStop() " + this.getClass().getName());

        super.onStop();
    }
}
