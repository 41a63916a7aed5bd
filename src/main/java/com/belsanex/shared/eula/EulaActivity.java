/*
 * Displays the license agreement, loaded in the background from an HTML asset, and records the
 * user's answer. onCreate binds the buttons and starts the loader, and onLoadFinished renders the
 * HTML into the text view. onClick sets the preference on accept and returns a result to the
 * caller either way.
 */
package com.belsanex.shared.eula;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.text.HtmlCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.eula.EulaLoader;
import app.helper.AndroidHelper;

import com.belsanex.shared.R;
import com.belsanex.shared.activities.StatwareBaseActivity;

/**
 * Shows the end-user license agreement. Accepting stores the "statware-eula" preference and
 * finishes with RESULT_OK; refusing (or going back) finishes with RESULT_CANCELED, which makes
 * MainActivity close the app.
 */
public class EulaActivity extends StatwareBaseActivity implements LoaderManager.LoaderCallbacks<String>,
        View.OnClickListener {

    public static final String TAG = "ds.sh.EulaActivity";

    /**
     * The preference MainActivity reads to decide whether the agreement has been accepted.
     */
    public static final String PREF_EULA_ACCEPTED = "statware-eula";

    /**
     * The agreement text, an HTML asset.
     */
    public static final String EULA_ASSET = "eula.html";

    /**
     * Identifies this activity's loader. initLoader reuses an existing loader with this id, so a
     * recreated activity reconnects to it instead of reading the asset again.
     */
    public static final int LOADER_ID = 1002;

    public TextView mEulaText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reported under the TAG string.
        sendScreenViewToMetrics(TAG);

        setContentView(R.layout.eula_activity);
        mEulaText = findViewById(R.id.eula_text);
        findViewById(R.id.eula_accept).setOnClickListener(this);
        findViewById(R.id.eula_refuse).setOnClickListener(this);

        // Started after the views are bound, because a result can be delivered straight away and
        // onLoadFinished writes into mEulaText.
        getSupportLoaderManager().initLoader(LOADER_ID, null, this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.eula_accept) {
            // Acceptance is recorded in the preference as well as in the result code.
            AndroidHelper.setPrefBoolean(PREF_EULA_ACCEPTED, true);
            setResult(RESULT_OK);
            finish();
        } else if (view.getId() == R.id.eula_refuse) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @NonNull
    @Override
    public Loader<String> onCreateLoader(int id, Bundle args) {
        return new EulaLoader(this, EULA_ASSET);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<String> loader, String data) {
        // A failed load (logged by the loader) leaves the text empty.
        if (data != null) {
            // FROM_HTML_MODE_LEGACY separates block elements with blank lines, as the older
            // Html.fromHtml did.
            mEulaText.setText(HtmlCompat.fromHtml(data, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
    }

    /**
     * There is nothing to release; the text view keeps the last text it was given.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<String> loader) {
    }
}
