/*
 * Settings screen for the signed-in account. It shows the email and version and binds the
 * analytics, network and sync-notification checkboxes to settings stored through AndroidHelper. It
 * also offers sign-out, database reset, sync status, endpoint editing and an app update check.
 * Every confirmation dialog is built once in createDialogs and handed to the framework's
 * managed-dialog calls through onCreateDialog, keyed by the DLG_ constants, and onPrepareDialog
 * refreshes the sync-status dialog before each showing. Sign-out and reset both end in
 * resetDatabase, and the update check runs as an inner task whose callbacks report by toast or
 * dialog.
 */
package com.belsanex.shared.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.helper.AndroidHelper;
import app.helper.Flags;
import app.helper.LogUtils;

import com.belsanex.shared.App;
import com.belsanex.shared.Data.Idb;
import com.belsanex.shared.Data.VersionsResponse;
import com.belsanex.shared.R;
import com.belsanex.shared.eula.EulaActivity;
import com.belsanex.shared.service.AppUpdateService;
import com.belsanex.shared.service.IAppUpdateService;
import com.belsanex.shared.sync.SyncUtilities;
import com.belsanex.shared.sync.SyncWorkManager;
import com.google.inject.Inject;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.Date;
import java.util.Locale;

import roboguice.RoboGuice;

@Instrumented
@SuppressWarnings(
{
  "deprecation"
})
public class Preferences extends StatwareBaseActivity
{

  public static final String TAG = "ds.sh.Preferences";
  // These ids are passed to showDialog and matched in onCreateDialog, so each must be distinct or
  // a click would open the wrong prebuilt dialog.
  public static final int DLG_ENDPOINT = 3;
  public static final int DLG_RESETDB = 33;
  public static final int DLG_SIGNOUT = 23;
  public static final int DLG_ALLOWNETWORK = 21;
  public static final int DLG_CODE = 35;
  public static final int DLG_SYNCSTATUS = 168;

  // Built on the first newer-version result and reused afterwards with only its message replaced.
  public AlertDialog dlgAppUpdate;
  public AlertDialog dlgSignout;
  public AlertDialog dlgResetDb;
  public AlertDialog dlgAllowNetwork;
  public AlertDialog dlgCode;
  public AlertDialog dlgEndpoint;
  public AlertDialog dlgSyncStatus;

  // Kept as a field because the allow-network dialog's cancel listener has to reset it to the
  // stored setting.
  public CheckBox chkAllowNetwork;
  @Inject
  @NonNull
  public SyncUtilities gSyncUtilities;

  @Inject
  @NonNull
  public SyncWorkManager gSyncWorkManager;

  @Inject
  @NonNull
  public IAppUpdateService gAppUpdateSvc;

  // Non-null while an update check is in flight. The update button uses it to refuse a second
  // concurrent check, and each of the task's callbacks sets it back to null.
  @Nullable
  public UpdateCheckTask mUpdateAvailableAsyncTask;


  @Override
  public void onCreate(final Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    sendScreenViewToMetrics(TAG);

    setContentView(R.layout.preferences);

    final ActionBar ab = getSupportActionBar();
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setHomeButtonEnabled(true);

    TextView tc = findViewById(R.id.preferences_email);
    Button btnSignout = findViewById(R.id.preferences_changeusername);
    Button btnReset = findViewById(R.id.preferences_resetdb);
    Button btnEndpoint = findViewById(R.id.preferences_endpoint);
    Button btnSync = findViewById(R.id.preferences_syncstatus);
    Button btnUpdate = findViewById(R.id.preferences_app_update);

    Button btnShowFirstSync = findViewById(R.id.preferences_showFirstSyncActivity);
    Button btnShowEula = findViewById(R.id.preferences_showEulaActivity);

    CheckBox chkGa = findViewById(R.id.preferences_allowga);
    chkAllowNetwork = findViewById(R.id.preferences_allownetwork);
    CheckBox chkShow = findViewById(R.id.preferences_showsync);
    TextView ver = findViewById(R.id.version);

    // Special debug only items, for making it possible to check the first sync, and the eula screens without needing a new login
    if ((btnShowEula != null) && (btnShowFirstSync != null))
    {
      // The debug items are only made visible here, and the block is skipped when either shortcut
      // lookup returns null. Outside debug mode, the allow-network checkbox and both buttons keep
      // the visibility the layout gives them.
      if (App.mContext.isDebugMode())
      {
        chkAllowNetwork.setVisibility(View.VISIBLE);

        btnShowEula.setVisibility(View.VISIBLE);
        btnShowEula.setOnClickListener(v -> startActivity(new Intent(Preferences.this, EulaActivity.class)));

        btnShowFirstSync.setVisibility(View.VISIBLE);
        btnShowFirstSync.setOnClickListener(v -> startActivity(new Intent(Preferences.this, FirstSyncActivity.class)));
      }
    }

    tc.setText(AndroidHelper.getEmail());

    String versionNumber = "v" + AndroidHelper.getSoftwareVersion() + (App.mContext.isDebugMode() ? " DEBUG" : "");

    ver.setText(versionNumber);

    // The GA checkbox is always shown unchecked.
    chkGa.setChecked(false);
    chkAllowNetwork.setChecked(AndroidHelper.isNetworkAllowed());
    chkShow.setChecked(AndroidHelper.isSyncNotificationShown());

    // The dialogs must exist before the listeners below can show them, because onCreateDialog only
    // returns these prebuilt instances.
    createDialogs();

    // Button Listeners
    btnSignout.setOnClickListener(v -> showDialog(DLG_SIGNOUT));

    btnReset.setOnClickListener(v -> showDialog(DLG_RESETDB));

    btnEndpoint.setOnClickListener(v -> showDialog(DLG_CODE));

    btnSync.setOnClickListener(v -> showDialog(DLG_SYNCSTATUS));

    btnUpdate.setOnClickListener(v ->
    {
      // A tap while a check is running only shows a toast. Once a callback clears the field, the
      // next tap starts a new check.
      if (mUpdateAvailableAsyncTask == null)
      {
        mUpdateAvailableAsyncTask = new UpdateCheckTask(gAppUpdateSvc);
        mUpdateAvailableAsyncTask.execute();
      }
      else
      {
        Toast.makeText(Preferences.this,
            "App Update check already running...", Toast.LENGTH_SHORT).show();
      }
    });

    // OnClick listeners
    chkGa.setOnClickListener(new AllowGaClickListener());

    // The listener is attached only when the checkbox was made visible in debug mode, so in other
    // builds a click changes nothing.
    if (chkAllowNetwork.getVisibility() == View.VISIBLE)
    {
      chkAllowNetwork.setOnClickListener(v ->
      {
        // Turning networking on is stored at once. Turning it off is stored only if the user
        // confirms in the allow-network dialog, whose cancel path re-checks the box from the
        // stored value.
        if (chkAllowNetwork.isChecked())
        {
          AndroidHelper.setNetworkAllowed(chkAllowNetwork.isChecked());
          Toast.makeText(Preferences.this, "Network communication enabled.", Toast.LENGTH_SHORT).show();
        }
        else
        {
          Preferences.this.showDialog(DLG_ALLOWNETWORK);
        }
      });
    }


    chkShow.setOnClickListener(new ShowSyncClickListener());
  }

  // Builds every dialog the screen shows. The sign-out, reset, allow-network and code dialogs come
  // from one shared builder, sync status from a second builder, and the endpoint dialog from its
  // own. The endpoint input view is inflated once, so its two fields persist between showings and
  // start out filled with the stored REST and dashboard URLs.
  private void createDialogs()
  {
    final AlertDialog.Builder dlgBldrSimple = new AlertDialog.Builder(this);

    createDialogSignout(dlgBldrSimple);
    createDialogReset(dlgBldrSimple);
    createDialogAllowNetwork(dlgBldrSimple);

    final AlertDialog.Builder dlgBldrMessage = new AlertDialog.Builder(this);

    createDialogSyncStatus(dlgBldrMessage);

    final LayoutInflater factory = LayoutInflater.from(this);

    // We're gonna test the code first
    final View ecView = factory.inflate(R.layout.preferences_endpoint_code, null);

    // Endpoint inputs
    final View eiView = factory.inflate(R.layout.preferences_endpoint_input, null);
    final EditText resturl = eiView.findViewById(R.id.preferences_resturl_input_edit);
    resturl.setText(AndroidHelper.getRestUrl());
    final EditText dashurl = eiView.findViewById(R.id.preferences_dashboardurl_input_edit);
    dashurl.setText(AndroidHelper.getDashboardUrl());

    // Add on click listeners for canned links
    eiView.findViewById(R.id.preferences_endpoint_production).setOnClickListener(v ->
    {
      resturl.setText("https://api.scoresync.example/v1.2");
      dashurl.setText("https://dashboard.scoresync.example");
    });
    eiView.findViewById(R.id.preferences_endpoint_staging).setOnClickListener(v ->
    {
      resturl.setText("https://api-stage.scoresync.example/v1.2");
      dashurl.setText("https://dashboard-stage.scoresync.example");
    });

    // Gate in front of the endpoint editor. The trimmed input is compared with a string resource,
    // and the field is cleared either way so the next showing starts empty. Only a match opens the
    // endpoint dialog.
    dlgCode = dlgBldrSimple.setTitle(R.string.preferences_dlg_code_hdr).setMessage(R.string.preferences_dlg_code_msg).setCancelable(false).setPositiveButton(android.R.string.ok, (dialog, id) ->
    {
      final EditText ecViewText = ecView.findViewById(R.id.preferences_endpoints_code);

      String code = ecViewText.getText().toString().trim();

      ecViewText.setText("");

      String reqcode = getResources().getString(R.string.preferences_dlg_code);

      if (reqcode.equals(code))
      {
        dialog.dismiss();
        Preferences.this.showDialog(DLG_ENDPOINT);
      }
      else
      {
        final String msg = getResources().getString(R.string.preferences_dlg_invalid);
        // On a wrong code, the same text is used as both title and message, and the endpoint
        // dialog stays closed.
        AndroidHelper.showDialog(Preferences.this, msg, msg);
        dialog.dismiss();
      }
    }).setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel()).setView(ecView).create();

    // On OK, both URLs must pass checkEndpoint. If either differs from the stored value, the auth
    // token and the saved email and password are blanked before the new URLs are stored. Re-saving
    // identical URLs leaves the session intact, and a rejected pair changes nothing.
    dlgEndpoint = new AlertDialog.Builder(this).setTitle(R.string.preferences_dlg_endpoint_hdr).setMessage(R.string.preferences_dlg_endpoint_msg).setCancelable(true).setPositiveButton(android.R.string.ok, (dialog, id) ->
    {
      String rest = resturl.getText().toString();
      String dash = dashurl.getText().toString();
      if (checkEndpoint(rest) && checkEndpoint(dash))
      {
        if (AndroidHelper.getRestUrl().equals(rest) == false || AndroidHelper.getDashboardUrl().equals(dash) == false)
        {
          AndroidHelper.setAuthToken("");
          AndroidHelper.saveCredentials("", "");

          AndroidHelper.setRestUrl(rest);
          AndroidHelper.setDashboardUrl(dash);
        }
        Toast.makeText(Preferences.this, "New endpoints saved.", Toast.LENGTH_SHORT).show();
        Log.i(TAG, "New endpoints saved: " + rest + " and " + dash);
      }
      else
      {
        Toast.makeText(Preferences.this, "Invalid endpoints", Toast.LENGTH_SHORT).show();
        Log.i(TAG, "New endpoints rejected: " + rest + " and " + dash);
      }
      dialog.dismiss();
    }).setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel()).setOnCancelListener(d ->
    {
      // Cancel, whether by button or back, puts the stored URLs back into the persistent fields,
      // so abandoned edits don't reappear on the next showing.
      resturl.setText(AndroidHelper.getRestUrl());
      dashurl.setText(AndroidHelper.getDashboardUrl());
    }).setView(eiView).create();
  }

  // Accepts known hosts or http URLs, without a trailing slash
  private boolean checkEndpoint(@Nullable final String endpoint)
  {
    boolean returnCode = false;

    // Null or blank input is rejected before any upper-casing.
    if (LogUtils.isBlank(endpoint))
    {
      returnCode = false;
    }
    else
    {
      final String uc = endpoint.toUpperCase(Locale.US);
      if ((uc.contains(".SCORESYNC.EXAMPLE") || uc.contains(".STATSDEV.EXAMPLE") || uc.contains("192.168") || uc.contains("HTTP")) && (!uc.endsWith("/")))
      {
        returnCode = true;
      }
    }

    return returnCode;
  }

  @Override
  public Dialog onCreateDialog(final int id)
  {
    // Returns the instances built in createDialogs, and an unknown id yields null.
    switch (id)
    {
      case DLG_RESETDB:
        return dlgResetDb;
      case DLG_SIGNOUT:
        return dlgSignout;
      case DLG_ENDPOINT:
        return dlgEndpoint;
      case DLG_ALLOWNETWORK:
        return dlgAllowNetwork;
      case DLG_CODE:
        return dlgCode;
      case DLG_SYNCSTATUS:
        return dlgSyncStatus;
    }
    return null;
  }

  @Override
  public void onPrepareDialog(final int id, @NonNull final Dialog dialog, final Bundle args)
  {
    // Runs before every showing of the sync-status dialog and replaces the placeholder message
    // with a fresh status dump of the database and sync managers.
    if (id == DLG_SYNCSTATUS)
    {
      final AlertDialog d = (AlertDialog) dialog;
      final String syncStatus = SyncUtilities.dump(database, gSyncUtilities, gSyncWorkManager);

      d.setMessage(syncStatus);

      boolean clearAnyway;

      try
      {
        clearAnyway = gSyncWorkManager.isRunning();
      }
      catch (final Exception e)
      {
        if (!Flags.quiet)
        {
          Log.e(TAG, e.getLocalizedMessage(), e);
        }
        clearAnyway = true;
      }

      // Force Sync is enabled only when the sync worker is not running. If the running check
      // throws, the code treats the worker as running and disables the button.
      d.getButton(DialogInterface.BUTTON_NEUTRAL).setEnabled(!clearAnyway);
    }
    super.onPrepareDialog(id, dialog, args);
  }

  private void createDialogSignout(@NonNull final AlertDialog.Builder dlgBldr)
  {
    // Confirming keeps the email but blanks the saved password and the token. It then wipes local
    // data through resetDatabase and finishes with RESULT_OK for the caller.
    dlgSignout = dlgBldr.setTitle("Signout").setMessage("Are you sure you want to signout?\n\nAny data that has not been synchronized will be deleted.\n\nThis action is irreversible.").setCancelable(false).setPositiveButton(android.R.string.yes, (dialog, id) ->
    {
      AndroidHelper.saveCredentials(AndroidHelper.getEmail(), "");
      AndroidHelper.setAuthToken("");

      resetDatabase();

      setResult(RESULT_OK);
      finish();
    }).setNegativeButton(android.R.string.no, (dialog, id) -> dialog.cancel()).create();
  }

  private void createDialogReset(@NonNull final AlertDialog.Builder dlgBldr)
  {
    // Confirming only calls resetDatabase, and the screen stays open.
    dlgResetDb = dlgBldr.setTitle("Reset Database").setMessage("Are you sure you want to reset your database?\n\nAll of the game data on your device that hasn't been synced to the cloud will be lost.").setCancelable(false).setPositiveButton(android.R.string.yes, (dialog, id) -> resetDatabase()).setNegativeButton(android.R.string.no, (dialog, id) -> dialog.cancel()).create();
  }

  private void createDialogAllowNetwork(@NonNull final AlertDialog.Builder dlgBldr)
  {
    // Disable stores networking as off. Both Cancel and back go through the cancel listener, which
    // syncs the checkbox with the stored setting so it shows checked again.
    dlgAllowNetwork = dlgBldr.setTitle("Disable network communication?").setMessage("If you click Disable, data can not be sent to or from ScoreSync, so you will not get reports, your data will not be backed up, nor will the stats show on the ScoreSync or NFHS Network sites.").setCancelable(true).setPositiveButton(R.string.btn_disable, (dialog, id) ->
    {
      AndroidHelper.setNetworkAllowed(false);
      Toast.makeText(Preferences.this, "Network communication disabled. Data will not be sent to ScoreSync.", Toast.LENGTH_LONG).show();
    }).setNegativeButton(android.R.string.cancel, (dialog, id) -> dialog.cancel()).setOnCancelListener(dialog -> chkAllowNetwork.setChecked(AndroidHelper.isNetworkAllowed())).create();
  }

  private void createDialogSyncStatus(@NonNull final AlertDialog.Builder dlgBldr)
  {
    // Close only dismisses. Force Sync fetches SyncUtilities from the injector and starts a full
    // sync with forced push, and View Log opens the sync log screen. The neutral button's enabled
    // state is set later in onPrepareDialog.
    dlgSyncStatus = dlgBldr.setTitle(R.string.btn_syncstatus).setMessage("Unknown status. Try again.").setCancelable(true).setNegativeButton("Close", (dialog, id) -> dialog.dismiss()).setNeutralButton("Force Sync", (dialog, id) ->
    {
      RoboGuice.getInjector(this).getInstance(SyncUtilities.class).fullSyncWithForcePush();
      dialog.dismiss();
    }).setPositiveButton("View Log", (dialog, id) ->
    {
      startActivity(new Intent(this, SyncLogActivity.class));
      dialog.dismiss();
    }).create();
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull final MenuItem item)
  {
    // Only the up arrow is handled, by closing the screen.
    boolean handled = false;
    switch (item.getItemId())
    {
      case android.R.id.home:
        finish();
        handled = true;
        break;
    }

    return handled;
  }

  // The order of steps matters. A running sync is cancelled first, and a failure there is only
  // logged. Then the first-sync flags are cleared, the last successful sync is set to one
  // millisecond after the epoch, the database is deleted, and an interactive full sync refills it
  // from the server.
  private void resetDatabase()
  {
    try
    {
      if (gSyncWorkManager.isRunning())
      {
        gSyncUtilities.cancelSync();
      }
    }
    catch (final Exception e)
    {
      final String logMsg = e.getLocalizedMessage();
      if (!Flags.quiet)
      {
        Log.w(TAG, logMsg, e);
      }
    }

    // clear out first sync stuff
    AndroidHelper.setFirstTeamSync(false);
    AndroidHelper.setFirstGameSync(false);
    AndroidHelper.setFirstPlayerSync(false);
    AndroidHelper.setFirstSync(false);
    AndroidHelper.setLastSuccessfulSync(new Date(1L));

    final Idb db = injector.getInstance(Idb.class);
    // A failed delete is only logged, and only when INFO logging is enabled for the tag. The full
    // sync still starts.
    final boolean successful = db.deleteDatabase();
    if (Log.isLoggable(TAG, Log.INFO))
    {
      final String msg = "DELETE database " + (successful ? "successful" : "failed");
      if (!Flags.quiet)
      {
        Log.i(TAG, msg);
      }
    }

    gSyncUtilities.interactiveFullSync();
    Toast.makeText(this, "Database cleared. Reloading data from server...", Toast.LENGTH_LONG).show();
  }

  // On every click, writes the checkbox's new state straight into the stored sync-notification
  // setting.
  private static class ShowSyncClickListener implements View.OnClickListener
  {

    @Override
    public void onClick(@Nullable final View v)
    {
      if (v != null)
      {
        AndroidHelper.setSyncNotificationShown(((CheckBox) v).isChecked());
      }
    }
  }

  // Writes the checkbox state into the analytics setting on each click. Since the box always opens
  // unchecked, the first click after opening stores true.
  private static class AllowGaClickListener implements View.OnClickListener
  {
    @Override
    public void onClick(@Nullable final View v)
    {
      if (v != null)
      {
        AndroidHelper.setGoogleAnalyticsEnabled(((CheckBox) v).isChecked());
      }
    }
  }

  // Connects the shared version-check task to this screen. Each callback clears
  // mUpdateAvailableAsyncTask so the update button can start another check.
  private class UpdateCheckTask extends AppUpdateService.VersionCheckTask
  {

    public UpdateCheckTask(final IAppUpdateService appUpdateSvc)
    {
      super(appUpdateSvc);
    }

    @Override
    public void onCheckFailed()
    {
      // A failed check frees the field and shows a toast suggesting a network or support problem.
      mUpdateAvailableAsyncTask = null;
      Toast.makeText(Preferences.this,
          "App update check failed; check your network connection or contact support", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancelled()
    {
      // A cancelled check only frees the field and shows nothing.
      mUpdateAvailableAsyncTask = null;
    }

    @Override
    public void onVersionReceived(@NonNull final VersionsResponse response)
    {
      mUpdateAvailableAsyncTask = null;

      if (isFinishing())
      {
        // Don't show an update dialog if the activity already finished.
        return;
      }

      int currentVersion = gAppUpdateSvc.getCurrentVersionCode();
      int latestVersion = response.VersionCode;

      // Compares integer version codes. With a current code of 42, a latest of 41 reports a newer
      // local build, 42 reports a match, and only 43 or more falls through to the update prompt.
      if (latestVersion < currentVersion)
      {
        Toast.makeText(Preferences.this, "The current version of the app is newer than the publicly available version", Toast.LENGTH_SHORT).show();
        return;
      }
      else if (latestVersion == currentVersion)
      {
        if (!Flags.quiet)
        {
          Log.i(TAG, "The current version of the app matches the publicly available version");
        }


        Toast.makeText(Preferences.this, "The current version of the app matches the publicly available version", Toast.LENGTH_SHORT).show();
        return;
      }

      String desiredPlatform = "Android";
      // A platform other than "Android" is only logged, and the update prompt is still shown.
      if (!desiredPlatform.equals(response.Platform))
      {
        final String msg = "Platform field in version check was not valid for this app: " + response.Platform;
        if (!Flags.quiet)
        {
          Log.e(TAG, msg);
        }
      }

      final String msg = String.format(Locale.US, "The current version of the app (%d) is older than the publicly available version (%d)", currentVersion, response.VersionCode);
      if (!Flags.quiet)
      {
        Log.i(TAG, msg);
      }
      Toast.makeText(Preferences.this, String.format(Locale.US, "The current version of the app (%d) is older than the publicly available version (%d)", currentVersion, response.VersionCode), Toast.LENGTH_SHORT).show();
      // The dialog is built once, with a yes action that opens the response's link and no action
      // on no. Later results only replace its message.
      if (dlgAppUpdate == null)
      {
        dlgAppUpdate = AndroidHelper.createDialog(Preferences.this,
            getString(R.string.dlg_update_available_title),
            getString(R.string.dlg_update_available_body, response.Version,
                response.FriendlyName, response.TextMessage),
            getString(R.string.dlg_update_available_yes),
            getString(R.string.dlg_update_available_no),
            (dialog, which) ->
            {
              AndroidHelper.launchUri2(Preferences.this, response.LinkUrl, null);
            }, null);
      }
      else
      {
        dlgAppUpdate.setMessage(getString(R.string.dlg_update_available_body,
            response.Version, response.FriendlyName, response.TextMessage));
      }
      if (dlgAppUpdate != null)
      {
        dlgAppUpdate.show();
      }
    }
  }

}
