/*
 * Signs the user in and registers this device. It checks that both fields are filled, then runs a
 * LoginTask that calls RestMethods.authorizeDevice off the UI thread. The task returns null on
 * success, with the token kept on the task, or else the message to show. mLoginTask is non-null
 * exactly while a sign-in runs, which blocks a second one, and onDestroy cancels it. The
 * create-account and forgot-password buttons open their paths through AndroidHelper.launchUri2.
 */
package com.belsanex.shared.activities;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import app.helper.AndroidHelper;
import app.helper.Flags;
import app.helper.LogUtils;
import app.network.RestMethods;

import com.belsanex.shared.Data.AuthorizeDeviceResponse;
import com.belsanex.shared.R;
import com.belsanex.shared.service.ServiceCallException;
import com.belsanex.shared.service.ServiceCallNotAuthorizedException;

/**
 * Sign-in screen. It authorizes this device with the user's email and password and stores the
 * email and the device token it gets back, then finishes with RESULT_OK. A failed sign-in shows
 * the error and stays on the screen.
 */
public class LoginActivity extends StatwareBaseActivity implements View.OnClickListener {

    public static final String TAG = "ds.sh.LoginActivity";

    /**
     * Paths handed to AndroidHelper.launchUri2 by the two link buttons.
     */
    public static final String CREATE_ACCOUNT_PATH = "/dashboard/Account/Create";
    public static final String FORGOT_PASSWORD_PATH = "/dashboard/Account/ForgotPassword";

    public EditText mEmail;
    public EditText mPassword;
    public Button mContinue;

    /**
     * Set in signIn, then cleared in onPostExecute or onDestroy.
     */
    @Nullable
    public LoginTask mLoginTask;
    /**
     * Shown in onPreExecute; onPostExecute dismisses and clears it.
     */
    @Nullable
    public ProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sendScreenViewToMetrics(TAG);

        setContentView(R.layout.login_activity);
        mEmail = findViewById(R.id.login_email);
        mPassword = findViewById(R.id.login_pass);
        mContinue = findViewById(R.id.login_continue);

        // Signing out keeps the email, so it is filled in again here.
        String email = AndroidHelper.getEmail();
        if (!LogUtils.isEmpty(email)) {
            mEmail.setText(email);
        }

        mContinue.setOnClickListener(this);
        findViewById(R.id.login_create).setOnClickListener(this);
        findViewById(R.id.login_forgotpassword).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (mLoginTask != null) {
            // cancel(false) lets a running request finish, but AsyncTask then calls onCancelled
            // instead of onPostExecute, so nothing is saved and no dialog opens once the screen is
            // gone.
            mLoginTask.cancel(false);
            mLoginTask = null;
        }
        if (mProgressDialog != null) {
            // The progress dialog must not outlive the window of the destroyed activity.
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.login_continue) {
            signIn();
        } else if (id == R.id.login_create) {
            AndroidHelper.launchUri2(this, CREATE_ACCOUNT_PATH, null);
        } else if (id == R.id.login_forgotpassword) {
            AndroidHelper.launchUri2(this, FORGOT_PASSWORD_PATH, null);
        }
    }

    private void signIn() {
        // One sign-in at a time.
        if (mLoginTask != null) {
            return;
        }

        // The email is trimmed but the password is not, so spaces in a password count.
        String email = mEmail.getText().toString().trim();
        String password = mPassword.getText().toString();

        // The first empty field gets the error and the focus, and no task is started.
        if (LogUtils.isEmpty(email)) {
            mEmail.setError(getString(R.string.err_login_email_required));
            mEmail.requestFocus();
            return;
        }
        if (LogUtils.isEmpty(password)) {
            mPassword.setError(getString(R.string.err_login_password_required));
            mPassword.requestFocus();
            return;
        }

        mLoginTask = new LoginTask(email, password);
        mLoginTask.execute();
    }

    /**
     * Authorizes the device off the UI thread. The result is null on success, else the error to
     * show.
     */
    private class LoginTask extends AsyncTask<Void, Void, String> {
        public final String email;
        public final String password;
        @Nullable
        public String deviceToken;

        public LoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {
            // The disabled button and the non-null mLoginTask together stop a second submission
            // while this one runs.
            mContinue.setEnabled(false);
            mProgressDialog = AndroidHelper.showProgressDialog(LoginActivity.this);
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                AuthorizeDeviceResponse response = RestMethods.authorizeDevice(email, password);
                if (response.hasErrors()) {
                    // Errors reported by the service are shown as the text of its response status.
                    return response.getResponseStatus().toString(false);
                }
                // A reply without errors but without a token still counts as a failed sign-in.
                if (LogUtils.isEmpty(response.DeviceToken)) {
                    return getString(R.string.err_login_failed);
                }
                // Kept on the task because doInBackground returns only the error; onPostExecute
                // reads it on success.
                deviceToken = response.DeviceToken;
                return null;
            } catch (ServiceCallNotAuthorizedException e) {
                // The service answers a wrong email or password with 401.
                return getString(R.string.err_login_invalid);
            } catch (ServiceCallException e) {
                if (!Flags.quiet) {
                    Log.w(TAG, "Sign-in failed", e);
                }
                // Other service failures show the exception's message, or the generic failure text
                // when that message is blank.
                return LogUtils.isBlank(e.getMessage()) ? getString(R.string.err_login_failed) : e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            // Cleared first so the user can try again after an error.
            mLoginTask = null;
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mContinue.setEnabled(true);

            if (error == null) {
                // Credentials are stored only on success, on the UI thread, before the screen
                // finishes with RESULT_OK.
                AndroidHelper.saveCredentials(email, deviceToken);
                setResult(RESULT_OK);
                finish();
            } else if (!isFinishing()) {
                AndroidHelper.showDialog(LoginActivity.this, getString(R.string.hdr_error), error);
            }
        }
    }
}
