/*
 * Base activity that sets the layout and optional toolbar from subclass hooks, keeps a StateStore
 * across configuration changes and publishes lifecycle events as integers through a
 * BehaviorSubject. Subclasses fill the store in saveState; the system hands it back and onCreate
 * restores it before initViews runs. It also offers fragment replace and remove helpers that pick
 * slide or fade animations and, by flag, use the back stack. Activity results go first to the
 * billing object of the attached premium helper.
 */
package com.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

import com.base.app.AppResources.AnimRes;

import io.reactivex.subjects.BehaviorSubject;

import java.util.Timer;

public abstract class BaseActivity extends AppCompatActivity {

    private BasePremiumManager adsHelper;

    // saved state
    private StateStore state;

    // life-cycle events
    private BehaviorSubject<Integer> lifecycleSubject;

    /**
     * Created in onCreate, so callers before that get null; new subscribers receive the latest
     * event at once.
     */
    public BehaviorSubject<Integer> getLifecycleSubject() {
        return lifecycleSubject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // The default id is -1, so subclasses that don't override getToolbarId skip the toolbar.
        if (getToolbarId() >= 0) {
            Toolbar toolbar = (Toolbar) findViewById(getToolbarId());
            setSupportActionBar(toolbar);
        }

        // Non-null only when the activity is recreated after a configuration change, carrying the
        // StateStore made in onRetainCustomNonConfigurationInstance.
        Object retained = getLastCustomNonConfigurationInstance();
        if (retained != null) {
            Log.d("TG_BASE_ACTIVITY", "Restore previous state");

            state = (StateStore) retained;

            // housekeeping
            if ( state.get("SAV_ADS_TSK") != null ) {
                Timer timer = (Timer) state.get("SAV_ADS_TSK").getValue();
                if ( timer != null ) {
                    timer.purge();
                }
            }
        } else {
            state = new StateStore();
        }

        // init subscriptions for activity life cycle events
        lifecycleSubject = BehaviorSubject.create();
        // Codes used here: 1 create, 2 pause, 3 restart, 4 resume, 5 destroy.
        lifecycleSubject.onNext(1);

        // Runs last, so subclasses see the restored state, the toolbar and the lifecycle subject.
        initViews();
    }

    protected int getToolbarId() {
        return -1;
    }

    /**
     * The helper is attached to this activity before setupBilling runs; once it is set,
     * onActivityResult forwards results to its billing helper.
     */
    public void attachAdsHelper(BasePremiumManager helper) {
        adsHelper = helper;
        adsHelper.attachActivity(this);
        adsHelper.setupBilling();
    }

    public void replaceFragment(Fragment fragment, int resourceId, boolean allowHistory) {
        if (fragment == null) return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // allowHistory picks the slide animations and makes the extra addToBackStack(null) call; otherwise
        // the fade animations are used.
        if (allowHistory) {
            ft.setCustomAnimations(
                    AnimRes.slide_in,
                    AnimRes.slide_out,
                    AnimRes.slide_in,
                    AnimRes.slide_out
            );
            ft.addToBackStack(null);
        } else {
            ft.setCustomAnimations(
                    AnimRes.fade_in,
                    AnimRes.fade_out,
                    AnimRes.fade_in,
                    AnimRes.fade_out
            );
        }

        // replace removes the fragments in the container and adds this one; commit schedules the
        // transaction rather than running it at once.
        ft.replace(resourceId, fragment);
        ft.commit();
    }

    /**
     * keepHistory only counts when allowAnimation is true; without animation addToBackStack(null) is never
     * called.
     */
    public void replaceFragment(Fragment fragment, int resourceId, boolean allowAnimation, boolean keepHistory) {
        if (fragment == null) return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (allowAnimation) {
            ft.setCustomAnimations(
                    AnimRes.slide_in,
                    AnimRes.slide_out,
                    AnimRes.slide_in,
                    AnimRes.slide_out
            );

            if (keepHistory) {
                ft.addToBackStack(null);
            }
        } else {
            ft.setCustomAnimations(
                    AnimRes.fade_in,
                    AnimRes.fade_out,
                    AnimRes.fade_in,
                    AnimRes.fade_out
            );
        }

        ft.replace(resourceId, fragment);
        ft.commit();
    }

    public void removeFragment(Fragment fragment, int resourceId, boolean allowHistory) {
        if (fragment == null) return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // With allowHistory, getSupportFragmentManager().popBackStack() is also called after ft.commit().
        if (allowHistory) {
            ft.setCustomAnimations(
                    AnimRes.slide_in,
                    AnimRes.slide_out,
                    AnimRes.slide_in,
                    AnimRes.slide_out
            );
            ft.remove(fragment);
            ft.commit();
            // Also pops the most recent back stack entry; popBackStack is queued like the commit.
            getSupportFragmentManager().popBackStack();
        } else {
            ft.setCustomAnimations(
                    AnimRes.fade_in,
                    AnimRes.fade_out,
                    AnimRes.fade_in,
                    AnimRes.fade_out
            );
            ft.remove(fragment);
            ft.commit();
        }
    }

    public void removeFragment(Fragment fragment, int resourceId, boolean allowHistory, boolean allowReverseTransition) {
        if (fragment == null) return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (allowHistory) {
            ft.setCustomAnimations(
                    AnimRes.slide_in,
                    AnimRes.slide_out,
                    AnimRes.slide_in,
                    AnimRes.slide_out
            );
            ft.remove(fragment);
            ft.commit();

            // getSupportFragmentManager().popBackStack() runs only when both flags are true.
            if (allowReverseTransition) {
                getSupportFragmentManager().popBackStack();
            }

        } else {
            ft.setCustomAnimations(
                    AnimRes.fade_in,
                    AnimRes.fade_out,
                    AnimRes.fade_in,
                    AnimRes.fade_out
            );
            ft.remove(fragment);
            ft.commit();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // A fresh store is built each time, so only what saveState puts in survives; the current
        // state object is not carried over by itself.
        StateStore retained = new StateStore();
        saveState(retained);
        return retained;
    }

    /**
     * The default saves nothing; override it to put values that onCreate will find in getState()
     * after recreation.
     */
    protected void saveState(StateStore state) {}

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent intent
    ) {

        try{
            // Without a helper or a billing helper the method returns here, before
            // super.onActivityResult.
            if ( adsHelper == null ) return;
            if ( adsHelper.getBillingHelper() == null ) return;

            // True means the billing helper consumed the result, so super is skipped.
            boolean iabHandled = adsHelper.getBillingHelper().handleActivityResult(requestCode, resultCode, intent);

            if (!iabHandled) {
                super.onActivityResult(
                        requestCode,
                        resultCode,
                        intent
                );
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException from billing is logged and not rethrown.
            Log.e("TG_BASE_ACTIVITY", "IAP Object Failure");
        }


    }

    abstract protected void initViews();

    abstract protected int getLayoutId();

    /**
     * Returns this activity typed as FragmentActivity, for callers that need only that type.
     */
    public FragmentActivity getSupportHost() {
        return this;
    }

    public StateStore getState() {
        return state;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each lifecycle event is emitted after its super call; start and stop send no event.
        lifecycleSubject.onNext(5);
    }

    @Override
    public void onPause() {
        super.onPause();
        lifecycleSubject.onNext(2);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        lifecycleSubject.onNext(3);
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleSubject.onNext(4);
    }

}
