/*
 * Drives SkyfireConsoleActivity against the local CPA endpoint, with one account of the CPA type
 * registered in the Robolectric account manager. open stores an auth token for the account, then
 * builds the screen and drains the looper. startTrial taps the subscription row and returns the
 * message of the dialog that answers. The tests check that a known token starts a trial and that
 * the switch state survives a new screen. Removing the account must lead to a sign-in message,
 * failed credential confirmation on resume must sign out, and an unknown token must be reported
 * and removed.
 */
package com.telvabex.skyfire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telvabex.tpeandroid.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;

import app.cpa.CpaManager;
import app.skyfire.SkyfireManager;
import app.sunmoon.AppSettings;

/** The console against the CPA stand-in (stubs/services, 127.0.0.1:8765; tokens in data/cpa.json). */
@RunWith(RobolectricTestRunner.class)
public class SkyfireConsoleActivityTest {

    /**
     * Account type used both for the authenticator and for the auth token entries.
     */
    private static final String TYPE = "com.telvabex.cpa";
    private final Account account = new Account("ada@example.com", TYPE);
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppSettings.getInstance(app).setServicesAddress("http://127.0.0.1:8765");
        // The Skyfire singleton and the CPA profile are static, so they are cleared to keep one
        // test's sign-in and subscription out of the next.
        SkyfireManager.instance = null;
        CpaManager.getInstance().profile = null;
        // The authenticator for this type has to be registered before the account is added.
        shadowOf(AccountManager.get(app)).addAuthenticator(TYPE);
        shadowOf(AccountManager.get(app)).addAccount(account);
    }

    private SkyfireConsoleActivity open(String token) {
        // The token must be stored before the activity is built, because the screen reads the
        // account during setup.
        AccountManager.get(app).setAuthToken(account, TYPE, token);
        SkyfireConsoleActivity activity = Robolectric.buildActivity(SkyfireConsoleActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the subscription row and waits for the dialog that reports the service's answer. */
    private String startTrial(SkyfireConsoleActivity activity) throws InterruptedException {
        activity.findViewById(R.id.rdiSubscription).performClick();
        // Up to 400 rounds of 25 ms, about 10 seconds, draining the looper until a dialog opens.
        for (int i = 0; i < 400 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void knownTokenStartsTheTrialAndTheSwitchIsKept() throws Exception {
        SkyfireConsoleActivity activity = open("a6f1c2e8-sky-7b3d");
        assertEquals("ada@example.com", activity.accountDetailView.getText().toString());
        assertTrue(activity.skyfireSwitch.isEnabled());
        assertEquals(activity.getString(R.string.startTrial), activity.subscriptionDetailView.getText().toString());

        assertEquals(activity.getString(R.string.skyfireTrialStarted), startTrial(activity));
        assertEquals(activity.getString(R.string.subscriptionStatusTrial), activity.subscriptionDetailView.getText().toString());
        assertTrue(SkyfireManager.getInstance().subscribed);

        // The switch is turned off on the first screen; a fresh screen built with the same token
        // must show it still off.
        activity.skyfireSwitch.setChecked(false);
        SkyfireConsoleActivity restarted = open("a6f1c2e8-sky-7b3d");
        assertFalse(restarted.skyfireSwitch.isChecked());
        assertEquals(activity.getString(R.string.subscriptionStatusTrial), restarted.subscriptionDetailView.getText().toString());
        // After the restart, the trial is kept with a days value of 0.
        assertTrue(SkyfireManager.getInstance().trial && SkyfireManager.getInstance().days == 0);
    }

    @Test
    public void trialAfterTheAccountWasRemovedAsksForSignIn() throws Exception {
        SkyfireConsoleActivity activity = open("a6f1c2e8-sky-7b3d");
        // The account goes away after the screen has loaded, so the trial request finds no
        // account; the sign-in message is then filled into the trial error text.
        shadowOf(AccountManager.get(app)).removeAllAccounts();
        assertEquals(String.format(activity.getString(R.string.startSkyfireTrialError),
                activity.getString(R.string.signInRequired)), startTrial(activity));
    }

    /** While confirms is false, the authenticator answers that the credentials were not confirmed. */
    @Implements(AccountManager.class)
    public static class ConfirmingAccountManager extends ShadowAccountManager {
        /**
         * Static, because Robolectric creates the shadow itself; the test sets it before each
         * phase.
         */
        static boolean confirms;

        @Implementation
        @Override
        protected AccountManagerFuture<Bundle> confirmCredentials(Account account, Bundle options, Activity activity,
                                                                 AccountManagerCallback<Bundle> callback, Handler handler) {
            Bundle wrongPassword = new Bundle();
            wrongPassword.putString(AccountManager.KEY_PASSWORD, "not the password");
            // When confirms is true the caller's options pass through; otherwise the password is
            // replaced so the check fails.
            return super.confirmCredentials(account, confirms ? options : wrongPassword, activity, callback, handler);
        }
    }

    @Test
    @Config(shadows = ConfirmingAccountManager.class)
    public void unconfirmedCredentialsSignOut() {
        // The first resume must confirm the credentials and leave the switch usable.
        ConfirmingAccountManager.confirms = true;
        AccountManager.get(app).setAuthToken(account, TYPE, "a6f1c2e8-sky-7b3d");
        ActivityController<SkyfireConsoleActivity> controller = Robolectric.buildActivity(SkyfireConsoleActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().skyfireSwitch.isEnabled());

        ConfirmingAccountManager.confirms = false;
        // The pause and resume cycle confirms the credentials again, now with the wrong password,
        // which must sign the screen out.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        SkyfireConsoleActivity activity = controller.get();
        assertEquals(activity.getString(R.string.statusTapToSignIn), activity.accountDetailView.getText().toString());
        assertFalse(activity.signedIn || activity.skyfireSwitch.isEnabled());
    }

    @Test
    public void unknownTokenShowsTheServiceMessageAndIsDropped() throws Exception {
        SkyfireConsoleActivity activity = open("token-the-service-does-not-know");

        // The service's own message is shown inside the trial error text.
        assertEquals(String.format(activity.getString(R.string.startSkyfireTrialError),
                "This sign-in is not known; please sign in again."), startTrial(activity));
        assertEquals(activity.getString(R.string.startTrial), activity.subscriptionDetailView.getText().toString());
        // The unknown token is cleared from the account manager, so a later open finds none
        // stored.
        assertNull(AccountManager.get(app).peekAuthToken(account, TYPE));
    }
}
