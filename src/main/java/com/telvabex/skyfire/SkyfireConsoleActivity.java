/*
 * Shows the user's CPA account and Skyfire subscription state, and lets the user sign in, start a
 * trial or turn Skyfire on or off. onCreate wires the account row, the subscription row and the
 * switch. onResume and taps on the rows go through confirmCredentials or addCpaAccount, whose
 * AccountManager callbacks later update the two detail labels and clear operationInProgress.
 * startSkyfireTrial asks CpaManager for the trial feature and reports the outcome in a dialog.
 * Subscription state is read from the SkyfireManager singleton (subscribed, trial, days, status)
 * after parseSubscriptions has read the CPA profile.
 */
package com.telvabex.skyfire;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.toolbox.Volley;
import com.telvabex.tpeandroid.R;

import app.cpa.CpaManager;
import app.skyfire.SkyfireManager;

import java.io.IOException;

public class SkyfireConsoleActivity extends AppCompatActivity {
    /**
     * Both detail labels are assigned in onCreate and written later by the click handlers and the
     * AccountManager callbacks, so they must be set before any of those can run.
     */
    public TextView accountDetailView, subscriptionDetailView;
    /**
     * Starts disabled in onCreate and onResume; only a successful confirmCredentials enables it.
     */
    public Switch  skyfireSwitch;
    /**
     * Set only after confirmCredentials gets a confirmed result; while true, tapping the account
     * row does nothing.
     */
    public boolean signedIn = false;
    /**
     * Set to true before an account operation starts and back to false by the callbacks, so that a
     * second tap on either row is ignored while the first operation is pending.
     */
    public boolean operationInProgress = false;
    /**
     * Both row click handlers check this together with operationInProgress; while it is true, taps
     * on either row do nothing.
     */
    public boolean actionsLocked = false;

    /**
     * Starts the AccountManager add-account flow for the CPA account type, passing the same string
     * as the account type and as the auth token type. Passing this activity lets AccountManager
     * start the authenticator's own screen.
     */
    public final void addCpaAccount() {
        AccountManagerCallback<Bundle> addAccountCallback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> result) {
                // The callback only logs the result or the exception; the labels are updated later
                // by onResume or a later tap, not here.
                try {
                    Bundle asyncResult = result.getResult();
                    Log.v("SkyfireConsoleActivity","AccountManagerFuture result received: " + asyncResult.toString());
                } catch (OperationCanceledException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (AuthenticatorException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on every caught failure, so the rows accept taps again
                    // whatever the outcome.
                    operationInProgress = false;
                }
            }
        };

        Activity activity = this;
        String cpaConnectorAccountType = "com.telvabex.cpa";

        AccountManager am = AccountManager.get(this);
        am.addAccount(cpaConnectorAccountType, cpaConnectorAccountType,
                null, null, activity,
                addAccountCallback, null);
    }

    /**
     * Picks an identifier and requests the trial feature from CpaManager. Every reply, success or
     * failure, ends in a non-cancelable dialog with a single OK button.
     */
    public final void startSkyfireTrial() {
        // Get an email to use for Skyfire. We will borrow either
        // the first existing Google account address on the device, or
        // the device serial number as a fallback approach.

        String deviceIdentifier = null;
        // The name of the first Google account is used when one exists. For example, with two
        // Google accounts only accts[0] is sent.
        Account[] accts = AccountManager.get(this).getAccountsByType("com.google");
        if (accts.length > 0) {
            deviceIdentifier = accts[0].name;
        } else {
            try {
                // Reads Build.SERIAL by reflection. If the lookup throws, deviceIdentifier stays
                // null and is passed to fetchFeatures as null.
                deviceIdentifier = (String) Build.class.getField("SERIAL").get(null);
            } catch (Exception e) {
                // No serial available; the identifier stays unset.
            }
        }

        final SkyfireConsoleActivity consoleActivity = this;
        CpaManager.getInstance().fetchFeatures("skyfire-trial-ios",
                deviceIdentifier, new CpaManager.FeaturesCallback() {
                    @Override
                    public void onResult(boolean succeeded, String result) {
                        // Prepare the dialog for the result that came back.

                        AlertDialog.Builder dialogBuilder =
                                new AlertDialog.Builder(consoleActivity);
                        dialogBuilder.setTitle(R.string.skyfire);
                        dialogBuilder.setCancelable(false);
                        dialogBuilder.setPositiveButton(R.string.ok, null);
                        dialogBuilder.setIcon(R.drawable.ic_menu_skyfire);

                        // On success the subscription state is parsed again from the CPA profile
                        // before the label is set, so later reads of SkyfireManager see the new
                        // state.
                        if (succeeded) {
                            SkyfireManager.getInstance().parseSubscriptions(CpaManager.getInstance().profile);
                            dialogBuilder.setMessage(getString(R.string.skyfireTrialStarted));
                            subscriptionDetailView.setText(getString(R.string.subscriptionStatusTrial));
                        } else {
                            // The failure text from CpaManager is placed into the localized error
                            // string through String.format.
                            dialogBuilder.setMessage(String.format(getString(R.string.startSkyfireTrialError), result));

                            // Puts the label back according to the current status. A status other
                            // than 0, 1 or 2 leaves the "processing" text set by the tap handler.
                            switch (SkyfireManager.getInstance().status) {
                                case 1:
                                    if (!SkyfireManager.getInstance().subscribed) {
                                        subscriptionDetailView.setText(getString(R.string.subscriptionStatusNotSubscribed));
                                    } else if (SkyfireManager.getInstance().days != 1) {
                                        subscriptionDetailView.setText(getString(R.string.subscriptionStatusSkyfireBasic));
                                    } else {
                                        subscriptionDetailView.setText(getString(R.string.subscriptionStatusSkyfirePlus));
                                    }

                                    break;

                                case 0:
                                case 2:
                                    subscriptionDetailView.setText(getString(R.string.startTrial));
                                    break;
                            }

                        }

                        // Show the appropriate dialog to the user
                        // based on the result.
                        dialogBuilder.create().show();
                    }


                }
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skyfire_console);

        Toolbar tbar = findViewById(R.id.toolbar_actionbar);

        setSupportActionBar(tbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SkyfireManager.getInstance().context = this;
        SkyfireManager.getInstance().queue = Volley.newRequestQueue(this);

        final AccountManager accountManager = AccountManager.get(this);

        // Both rows share the same field layout, so look up the label
        // and detail views within each row and set the label as well.

        View signedInView = findViewById(R.id.rdiSignedInAs);

        signedInView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while an operation is pending or actions are locked. Once
                // signedIn is true, tapping the account row also does nothing.
                if (!operationInProgress && !actionsLocked) {
                    if (!signedIn) {
                        accountDetailView.setText(getString(R.string.signInInProgress));
                        operationInProgress = true;

                        // With no CPA account, the add-account flow runs. Otherwise the first
                        // account's credentials are confirmed, and that callback updates both
                        // labels.
                        Account[] accounts = accountManager.getAccountsByType("com.telvabex.cpa");
                        if (accounts.length == 0) {
                            addCpaAccount();
                        } else {
                            confirmCredentials(accountManager, accounts[0]);
                        }
                    }

                }
            }
        });

        TextView label = signedInView.findViewById(R.id.tvLabel);
        label.setText(getString(R.string.account));

        accountDetailView = signedInView.findViewById(R.id.tvDetail);
        accountDetailView.setText(getString(R.string.subscriptionStatusChecking));

        View subscriptionView = findViewById(R.id.rdiSubscription);

        subscriptionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!operationInProgress && !actionsLocked) {
                    // The action depends on SkyfireManager's status and chooses between three
                    // paths: an info dialog, signing in, or starting a trial.
                    switch (SkyfireManager.getInstance().status) {
                        case 1:
                            // With status 1 and no subscription, a dialog explains that the trial
                            // was already used. With status 1 and a subscription, the tap does
                            // nothing.
                            if (!SkyfireManager.getInstance().subscribed) {
                                AlertDialog.Builder notEligibleBuilder =
                                        new AlertDialog.Builder(SkyfireConsoleActivity.this);

                                notEligibleBuilder.setTitle(R.string.startTrial);
                                notEligibleBuilder.setCancelable(false);
                                notEligibleBuilder.setPositiveButton(R.string.ok, null);
                                notEligibleBuilder.setMessage(getString(R.string.trialAlreadyStartedOrCompleted));
                                notEligibleBuilder.setIcon(R.drawable.ic_menu_skyfire);
                                notEligibleBuilder.create().show();
                            }

                            break;

                        // Same sign-in path as the account row, but reached from the subscription
                        // row.
                        case 0:
                            operationInProgress = true;
                            Account[] accounts = accountManager.getAccountsByType("com.telvabex.cpa");
                            if (accounts.length == 0) {
                                addCpaAccount();
                            } else {
                                confirmCredentials(accountManager, accounts[0]);
                            }
                            // Because the AccountManager callback runs later, this text stays on
                            // screen until confirmCredentials' callback replaces it. After
                            // addCpaAccount, it stays until the activity resumes.
                            subscriptionDetailView.setText(getString(R.string.processingTransaction));
                            break;

                        // Starts the trial directly, without first checking for an account.
                        case 2:
                            subscriptionDetailView.setText(getString(R.string.processingTransaction));
                            startSkyfireTrial();
                            break;
                    }
                }

            }
        });

        label = subscriptionView.findViewById(R.id.tvLabel);
        label.setText(getString(R.string.subscription));

        subscriptionDetailView = subscriptionView.findViewById(R.id.tvDetail);
        subscriptionDetailView.setText(getString(R.string.subscriptionStatusChecking));

        skyfireSwitch = findViewById(R.id.switchEnableSkyfire);

        /*
         * Initialize switch to whatever we've stored in shared preferences as the mode
         */

        Context skyfireContext = SkyfireManager.getInstance().context;
        SharedPreferences sharedPreferences = skyfireContext.getSharedPreferences("skyfire", Context.MODE_PRIVATE);

        // Defaults to enabled when no value has been saved under "skyfire.enabled".
        skyfireSwitch.setChecked(sharedPreferences.getBoolean("skyfire.enabled", true));
        // Pushes the stored mode into SkyfireManager once, before the listener is attached, so the
        // setChecked call above does not trigger the listener.
        SkyfireManager.getInstance().setEnabled(skyfireSwitch.isChecked());
        // The switch stays locked until confirmCredentials confirms the account and enables it.
        skyfireSwitch.setEnabled(false);

        skyfireSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean mode) {
                // Each user toggle is passed straight to SkyfireManager; this class does not write
                // the preference itself.
                SkyfireManager.getInstance().setEnabled(mode);
            }
        });
    }

    /**
     * Runs on every return to the screen, including after the add-account or confirm flows
     * launched above, so the labels are refreshed each time.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("SkyfireConsoleActivity", "onResume()");

        AccountManager accountManager = AccountManager.get(this);

        Account[] accounts = accountManager.getAccountsByType("com.telvabex.cpa");
        // With no CPA account, the screen shows the signed-out state without any network or
        // account call. The subscription row then offers a trial only if SkyfireManager reports
        // that the user never subscribed.
        if (accounts.length == 0) {
            signedIn = false;
            skyfireSwitch.setEnabled(false);
            accountDetailView.setText(getResources().getString(R.string.signInSignUp));

            subscriptionDetailView.setText("");

            if (!SkyfireManager.getInstance().hasEverSubscribed()) {
                subscriptionDetailView.setText(getString(R.string.startTrial));
            } else {
                subscriptionDetailView.setText(R.string.signIn);
            }
        } else {
            // With an account present, its credentials are confirmed again on every resume, and
            // the callback sets both labels.
            confirmCredentials(accountManager, accounts[0]);
        }
    }

    /**
     * Asks the authenticator to confirm the account's credentials, with this activity passed as
     * the host for any prompt. The callback sets the signed-in and subscription labels, the
     * typefaces and the switch, and always clears operationInProgress.
     */
    public final void confirmCredentials(AccountManager am, final Account account) {
        AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> result) {
                Bundle bundle = null;
                try {
                    bundle = result.getResult();
                    // Only the keys are logged; the bundle may carry an auth token.
                    Log.v("SkyfireConsoleActivity", "AccountManagerFuture result received: " + bundle.keySet());

                    // The auth token is read but not kept.
                    bundle.getString(AccountManager.KEY_AUTHTOKEN);
                    // Credentials the authenticator did not confirm sign out and take the failure
                    // path below.
                    signedIn = bundle.getBoolean(AccountManager.KEY_BOOLEAN_RESULT);
                    if (!signedIn) {
                        skyfireSwitch.setEnabled(false);
                        // The exception is caught by the AuthenticatorException handler below, so
                        // an unconfirmed result shows the same italic "tap to sign in" state as a
                        // real authenticator error.
                        throw new AuthenticatorException("credentials not confirmed");
                    }
                    // The label shows the account name that the authenticator returned in the
                    // result bundle.
                    accountDetailView.setText(bundle.getString(AccountManager.KEY_ACCOUNT_NAME));

                    // Refresh the subscription state from the CPA profile and show it.

                    SkyfireManager instance = SkyfireManager.getInstance();
                    // The state is parsed again from the CPA profile on each confirmation, so the
                    // flags read below reflect that profile.
                    instance.parseSubscriptions(CpaManager.getInstance().profile);

                    String subscriptionStatus = null;
                    // The rules are: subscribed and in a trial shows Trial; subscribed with days
                    // == 1 shows Plus; subscribed with any other days value shows Basic; not
                    // subscribed with status 1 shows Not subscribed; anything else offers a trial.
                    if (instance.subscribed) {
                        if (instance.trial) {
                            subscriptionStatus = getResources().getString(R.string.subscriptionStatusTrial);
                        } else {
                            if (instance.days == 1) {
                                subscriptionStatus = getResources().getString(R.string.subscriptionStatusSkyfirePlus);
                            } else {
                                subscriptionStatus = getResources().getString(R.string.subscriptionStatusSkyfireBasic);
                            }
                        }
                    } else {
                        if (SkyfireManager.getInstance().status == 1) {
                            subscriptionStatus = getResources().getString(R.string.subscriptionStatusNotSubscribed);
                        } else {
                            subscriptionStatus = getResources().getString(R.string.startTrial);
                        }
                    }

                    subscriptionDetailView.setText(subscriptionStatus);
                } catch (OperationCanceledException e) {
                    // Each failure handler resets the labels the same way. Account shows "tap to
                    // sign in", and subscription shows "unknown" if the user ever subscribed,
                    // otherwise "start trial". Both labels turn italic.
                    e.printStackTrace();
                    accountDetailView.setText(getString(R.string.statusTapToSignIn));

                    if (SkyfireManager.getInstance().hasEverSubscribed()) {
                        subscriptionDetailView.setText(getString(R.string.statusUnknown));
                    } else {
                        subscriptionDetailView.setText(getString(R.string.startTrial));
                    }

                    accountDetailView.setTypeface(null, Typeface.ITALIC);
                    subscriptionDetailView.setTypeface(null, Typeface.ITALIC);

                    // Returning here skips the success steps below, so the switch keeps its
                    // current enabled state.
                    operationInProgress = false;
                    return;
                } catch (IOException e) {
                    e.printStackTrace();

                    accountDetailView.setText(getString(R.string.statusTapToSignIn));

                    if (SkyfireManager.getInstance().hasEverSubscribed()) {
                        subscriptionDetailView.setText(getString(R.string.statusUnknown));
                    } else {
                        subscriptionDetailView.setText(getString(R.string.startTrial));
                    }

                    accountDetailView.setTypeface(null, Typeface.ITALIC);
                    subscriptionDetailView.setTypeface(null, Typeface.ITALIC);
                    operationInProgress = false;
                    return;
                } catch (AuthenticatorException e) {
                    e.printStackTrace();

                    accountDetailView.setText(getString(R.string.statusTapToSignIn));

                    if (SkyfireManager.getInstance().hasEverSubscribed()) {
                        subscriptionDetailView.setText(getString(R.string.statusUnknown));
                    } else {
                        subscriptionDetailView.setText(getString(R.string.startTrial));
                    }

                    accountDetailView.setTypeface(null, Typeface.ITALIC);
                    subscriptionDetailView.setTypeface(null, Typeface.ITALIC);

                    operationInProgress = false;
                    return;
                } catch (Throwable e) {
                    // Any other throwable gets the same label reset and unlocks the rows before it
                    // is rethrown.
                    accountDetailView.setText(getString(R.string.statusTapToSignIn));

                    if (SkyfireManager.getInstance().hasEverSubscribed()) {
                        subscriptionDetailView.setText(getString(R.string.statusUnknown));
                    } else {
                        subscriptionDetailView.setText(getString(R.string.startTrial));
                    }

                    accountDetailView.setTypeface(null, Typeface.ITALIC);
                    subscriptionDetailView.setTypeface(null, Typeface.ITALIC);
                    operationInProgress = false;
                    throw e;
                }

                // Reached only when confirmation succeeded; both labels go back from italic to the
                // normal typeface.
                accountDetailView.setTypeface(null, Typeface.NORMAL);
                subscriptionDetailView.setTypeface(null, Typeface.NORMAL);
                // This is the only place the switch becomes usable.
                skyfireSwitch.setEnabled(true);
                operationInProgress = false;
            }
        };

        // Hands the request to AccountManager; the callback runs later, so this method returns
        // before any label changes.
        am.confirmCredentials(account, null, this, callback, null);
    }
}
