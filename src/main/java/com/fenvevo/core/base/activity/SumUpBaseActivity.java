package com.fenvevo.core.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvevo.affiliate.AffiliateContract;
import com.fenvevo.affiliate.AffiliateHelper;
import com.fenvevo.affiliate.di.AffiliateInjectionManager;
import com.fenvevo.android.logging.Log;
import com.fenvevo.core.system.config.ConfigProvider;
import com.fenvevo.core.system.di.CoreSystemInjectionManager;
import com.fenvevo.core.tmp.bridge.di.CoreTmpBridgeInjectionManager;
import com.fenvevo.core.tmp.bridge.identity.AccessTokenChecker;
import com.fenvevo.core.tmp.bridge.identity.LoginStateProvider;
import com.fenvevo.designbase.R;
import com.fenvevo.staff.api.LockAppManager;
import com.fenvevo.staff.api.di.LockAppManagerInjectionManager;

import java.util.Optional;

/**
 * Base activity. It resolves shared dependencies and gates onCreate on affiliate and login checks.
 * It sets orientation and slide animations, and only then calls onSafeCreate.
 */
public abstract class SumUpBaseActivity extends AppCompatActivity {

    private Optional<LockAppManager> mLockAppManager;

    protected ConfigProvider mConfigProvider;

    private LoginStateProvider mLoginStateProvider;

    private AccessTokenChecker mAccessTokenChecker;

    private String retrieveDeepLink(Intent intent) {
        // Gives an empty string when there is no intent, and whatever getStringExtra returns when
        // the extra is absent.
        return intent != null ? intent.getStringExtra("dl") : "";
    }

    /**
     * When the app comes back from the background, either shows the lock screen
     * or checks that the access token is still valid.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Runs only on the first resume after the app went to the background. The flag is cleared
        // next, so later resumes skip these checks.
        if (mConfigProvider.isAppInBackground()) {
            Log.d("Resuming app from background");

            // reset flag for background
            mConfigProvider.setAppInBackground(false);

            if (mLoginStateProvider.isLoggedIn()) {
                // if the app should be locked, the lock screen is displayed,
                // otherwise we check that we still have an access token
                if (mLockAppManager.isPresent() && mLockAppManager.get().shouldLockApp()) {
                    mLockAppManager.get().launchLockScreen();
                } else {
                    mAccessTokenChecker.checkAccessToken();
                }
            }
        }

    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Called after the start, so overridePendingTransition applies to the transition just
        // started.
        animateUp();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        animateUp();
    }

    @Override
    public void onBackPressed() {
        Log.v("onBackPressed() " + this.getClass().getName());

        super.onBackPressed();

        // since we override all of them, we need to do this explicitly
        animateDown();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These must be resolved before any branch below, because onResume and the login checks
        // use them. The injection components must already be set up when the first activity is
        // created.
        mConfigProvider = CoreSystemInjectionManager.coreSystemComponent.configProvider();
        mLoginStateProvider = CoreTmpBridgeInjectionManager.coreTmpBridgeComponent.loginStateProvider();
        mAccessTokenChecker = CoreTmpBridgeInjectionManager.coreTmpBridgeComponent.accessTokenChecker();
        mLockAppManager = LockAppManagerInjectionManager.lockAppManagerComponent.lockAppManagerHolder().getValue();

        AffiliateHelper affiliateHelper = AffiliateInjectionManager.affiliateComponent.affiliateHelper();
        AffiliateContract affiliateContract = AffiliateInjectionManager.affiliateComponent.affiliateContract();

        // we need to make an initial call to super.onCreate in order to be able to use this.finish()
        if (affiliateContract.shouldCancelAffiliateCallBecauseAPILevelTooLow()) {
            // Passing null drops the saved state, so fragments from a previous instance are not
            // restored into an activity that is about to close.
            super.onCreate(null);
            affiliateHelper.cancelAffiliateCallAPILevelTooLow(this);
            // Returns before onSafeCreate, so the subclass does none of its setup.
            return;
        } else if (!mLoginStateProvider.isLoggedIn() && requiresAccessToken()) {
            super.onCreate(null);

            if (affiliateContract.shouldCancelAffiliateCallBecauseNotLoggedIn()) {
                affiliateHelper.cancelAffiliateCallNotLoggedIn(this, "Log in first before proceeding");
                return;
            }

            // Not logged in here means the app was killed in the background; redirect to login, keeping the deep link
            Log.w("App was killed in the background, redirecting to login");
            // The deep link may be null or empty here. It is passed on so the flow can continue
            // after login.
            CoreTmpBridgeInjectionManager.coreTmpBridgeComponent.expiredTokenHandler().redirectToLogin(retrieveDeepLink(getIntent()),
                    this.getClass().getSimpleName(),
                    "app_was_killed");
            // finish() alone does not stop onCreate. The return keeps onSafeCreate from running.
            finish();
            return;
        } else {
            super.onCreate(savedInstanceState);
        }

        // The tablet check wins over withOrientation(), so a tablet always follows the user's
        // rotation.
        if (getResources().getBoolean(R.bool.isTablet)) {
            // no changes for tablet
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (!withOrientation()) {
            // no need to change the orientation, it is going to follow the orientation of the activity below it, (see comment around TransactionStateActivity in AndroidManifest)
            Log.v("No orientation set, it should follow the orientation of " + "the activity below it, see comment around " +
                    "TransactionStateActivity in AndroidManifest.");
        } else {
            // phones are kept in portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }

        setUpActionBar();

        // The options menu is rebuilt on every back stack change, so it matches the fragment now
        // on top.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                supportInvalidateOptionsMenu();
            }
        });

        // Reached only when super.onCreate got the real saved state and no redirect happened.
        onSafeCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up is handled as back, so it also plays animateDown.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSafeBackPressed() {
        if (!isFinishing() && !isChangingConfigurations()) {
            // Note onBackPressed eventually calls super.onBackPressed(). Might already be finishing by then, so won't commit the fragment transaction properly.
            // onBackPressed must be called AFTER check of !isFinishing() and !isChangingConfigurations()
            onBackPressed();
        }
    }

    /**
     * This instructs the activity to not set any orientation
     *
     * @return true if the activity should handle orientation. Note that if this returns false, SCREEN ORIENTATION need to be
     * declared in the definition of this Activity in the AndroidManifest.xml
     */
    public boolean withOrientation() {
        return true;
    }

    /**
     * True if the activity needs the user to be logged in to continue.
     *
     * @return true if the activity needs the user to be logged in to continue.
     */
    public boolean requiresAccessToken() {
        return true;
    }

    /**
     * Generic animation in this class is:
     * <p>
     * newActivity comes from the right and prevActivity moves to the left
     **/
    public void animateUp() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Generic animation in this class is:
     * <p>
     * prevActivity moves to the right and newActivity (revealed) comes from the left
     **/
    public void animateDown() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(R.id.fragment_container, fragment, addToBackStack);
    }

    public void slideInFragment(Fragment fragment) {
        // -1 means "no animation" throughout showFragment. The pop animations are unused here
        // because nothing is added to the back stack.
        showFragment(R.id.fragment_container, fragment, false, R.anim.slide_in_right, R.anim.slide_out_left, -1, -1);
    }

    public void fadeInFragment(Fragment fragment) {
        showFragment(R.id.fragment_container, fragment, false, R.anim.fade_in, R.anim.fade_out, -1, -1);
    }

    /**
     * Retrieves the Fragment currently in the Fragment container
     *
     * @return current Fragment
     */
    @Nullable
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Find the Fragment by a class
     *
     * @param fragmentClass
     * @return a Fragment that was pushed to Fragment manager
     */
    @Nullable
    public Fragment getFragment(Class<? extends Fragment> fragmentClass) {
        // Finds only fragments whose tag is their simple class name, which the overloads without a
        // tag use. Two classes with the same simple name share a tag.
        return getFragment(fragmentClass.getSimpleName());
    }

    @Nullable
    public Fragment getFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Shows current fragment with some transactions such as
     * adding it to the back-stack and animations.
     *
     * @param fragment       - fragment to be shown.
     * @param addToBackStack - should be added to the back stack (pushed to stack).
     */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        // The caller's tag is used, so getFragment(Class) finds this fragment only if the tag
        // equals its simple class name.
        showFragment(R.id.fragment_container, fragment, tag, addToBackStack, -1, -1, -1, -1);
    }

    public void showFragment(int container, Fragment fragment, boolean addToBackStack) {
        showFragment(container, fragment, addToBackStack, -1, -1, -1, -1);
    }

    /**
     * Shows current fragment with some transactions such as
     * adding it to the back-stack and animations.
     *
     * @param fragment           - fragment to be shown.
     * @param addToBackStack     - should be added to the back stack (pushed to stack).
     * @param enterAnim          - animation played when Fragment is added to container.
     * @param exitAnim           - animation played when Fragment is removed from the container.
     * @param fromPopEnterAnim   - animation played when Fragment is popped from the stack.
     * @param fromPopExitAnim    - animation played when Fragment is removed from the stack during back operation.
     */
    public void showFragment(int containerId, Fragment fragment, boolean addToBackStack, int enterAnim, int exitAnim, int fromPopEnterAnim, int fromPopExitAnim) {
        showFragment(containerId, fragment, fragment.getClass().getSimpleName(), addToBackStack, enterAnim, exitAnim, fromPopEnterAnim, fromPopExitAnim);
    }

    /**
     * Shows current fragment with some transactions such as
     * adding it to the back-stack and animations.
     *
     * @param fragment           - fragment to be shown.
     * @param tag                - fragment tag, used to identify the fragment
     * @param addToBackStack     - should be added to the back stack (pushed to stack).
     * @param enterAnim          - animation played when Fragment is added to container.
     * @param exitAnim           - animation played when Fragment is removed from the container.
     * @param fromPopEnterAnim   - animation played when Fragment is popped from the stack.
     * @param fromPopExitAnim    - animation played when Fragment is removed from the stack during back operation.
     */
    public void showFragment(int containerId, Fragment fragment, String tag, boolean addToBackStack,
                             int enterAnim, int exitAnim, int fromPopEnterAnim, int fromPopExitAnim) {
        // A transaction on a finishing activity would be pointless, so it is dropped.
        if (isFinishing()) {
            Log.i("Activity is finishing, not showing fragment");
            return;
        }
        Log.d("showFragment() " + fragment.getClass().getSimpleName());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackStack) {
            // The default open transition is used only for back stack entries without custom pop
            // animations.
            if (fromPopEnterAnim == -1 && fromPopExitAnim == -1) {
                // no custom pop animations, use the default open transition
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            }
            // The entry has no name, so popBackStack(String, int) cannot target it.
            transaction.addToBackStack(null);
        }

        // If any one value differs from -1, all four are passed to setCustomAnimations.
        if (enterAnim != -1 || exitAnim != -1 || fromPopEnterAnim != -1 || fromPopExitAnim != -1) {
            transaction.setCustomAnimations(enterAnim, exitAnim, fromPopEnterAnim, fromPopExitAnim);
        }

        //noinspection ResourceType
        transaction.replace(containerId, fragment, tag);
        // Does not throw when called after onSaveInstanceState. The change can then be lost if the
        // activity is recreated.
        transaction.commitAllowingStateLoss();
    }


    /**
     * Method which sets up actionBar.
     */
    public void setUpActionBar() {
        if (getSupportActionBar() != null) {
            //Default action bar provided by system
            Log.d("Default action bar provided by system, showing back button");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    public boolean isActivityAlive() {
        // True only while the activity is neither finishing nor destroyed.
        return !isFinishing() && !isDestroyed();
    }

    /**
     * Must be overridden by subclasses. The code here should be called only if the activity is not finishing yet
     * if any redirection is needed, use this in this method
     * <p>
     * {@code
     * finish();
     * return;
     * }}
     */
    public abstract void onSafeCreate(Bundle savedInstanceState);

}
