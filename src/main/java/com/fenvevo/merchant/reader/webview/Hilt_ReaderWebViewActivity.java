/*
 * Base activity that wires dependency injection into ReaderWebViewActivity. The constructor
 * registers a listener so that inject() runs when the activity's context becomes available.
 * inject() uses the injected flag so it acts at most once, and reaches the component through the
 * ActivityComponentManager, which is built lazily. onCreate attaches a SavedStateHandleHolder and
 * onDestroy clears it, so saved-state handles for view models are tied to this activity's
 * lifetime.
 */
package com.fenvevo.merchant.reader.webview;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.fenvevo.core.base.activity.SumUpBaseActivity;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_ReaderWebViewActivity extends SumUpBaseActivity implements GeneratedComponentManagerHolder {
    /**
     * This field is volatile so the double-checked lock in componentManager() hands a fully built
     * manager to other threads.
     */
    private volatile ActivityComponentManager componentManager;
    private final Object componentManagerLock;
    /**
     * The flag is set before the injection call, so a second context-available event or a direct
     * call does nothing.
     */
    private boolean injected;
    private SavedStateHandleHolder savedStateHandleHolder;

    public Hilt_ReaderWebViewActivity() {
        this.componentManagerLock = new Object();
        this.injected = false;
        this._initHiltInternal();
    }

    private void _initHiltInternal() {
        this.addOnContextAvailableListener(new OnContextAvailableListener() {
            public void onContextAvailable(Context context) {
                Hilt_ReaderWebViewActivity.this.inject();
            }
        });
    }

    /**
     * The holder is only set when the application is a GeneratedComponentManager; otherwise it
     * stays null, which onDestroy checks for. An invalid holder is given the activity's default
     * view model creation extras.
     */
    private void initSavedStateHandleHolder() {
        if (this.getApplication() instanceof GeneratedComponentManager) {
            this.savedStateHandleHolder = this.componentManager().getSavedStateHandleHolder();
            if (this.savedStateHandleHolder.isInvalid()) {
                this.savedStateHandleHolder.setExtras(this.getDefaultViewModelCreationExtras());
            }
        }
    }

    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    public final Object generatedComponent() {
        return this.componentManager().generatedComponent();
    }

    /**
     * Passes the superclass factory to DefaultViewModelFactories.getActivityFactory, and the
     * returned factory is the one this activity's view models are created through.
     */
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }

    public void inject() {
        if (!this.injected) {
            this.injected = true;
            ((ReaderWebViewActivity_GeneratedInjector) this.generatedComponent())
                    .injectReaderWebViewActivity(UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * The holder is set up only after super.onCreate has run.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.initSavedStateHandleHolder();
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.savedStateHandleHolder != null) {
            this.savedStateHandleHolder.clear();
        }
    }

    /**
     * Double-checked locking: the unlocked read skips synchronization once the manager exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    public final ActivityComponentManager componentManager() {
        if (this.componentManager == null) {
            synchronized (this.componentManagerLock) {
                if (this.componentManager == null) {
                    this.componentManager = this.createComponentManager();
                }
            }
        }
        return this.componentManager;
    }
}
