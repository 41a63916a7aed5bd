/*
 * Loads an asset's text on a background thread and caches it in result. Starting or forcing a load
 * delivers the cached text at once when it is non-empty, and otherwise runs the background read.
 * Stopping cancels a read in progress. A failed read is logged unless Flags.quiet is set, and then
 * returns whatever result already held.
 */
package app.eula;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.loader.content.AsyncTaskLoader;

import app.helper.AndroidHelper;
import app.helper.Flags;

import app.text.MessageBuilder;

import java.io.IOException;

import javax.annotation.Nullable;

import roboguice.util.Strings;

public class EulaLoader extends AsyncTaskLoader<String>
{
    private void e(String str, Throwable tr) {
        if (!Flags.quiet) {
            Log.e("EulaLoader", str, tr);
        }
    }

    @NonNull
    public final String assetName;
    @Nullable
    public String result;

    public EulaLoader(@NonNull Context context, @NonNull String assetName) {
        super(context);
        this.assetName = assetName;
    }

    @Override
    public String loadInBackground() {
        try {
            result = AndroidHelper.readAsset(assetName);
        } catch (IOException e) {
            e(MessageBuilder.start("Exception while loading asset string ").append(assetName).toString(), e);
        }
        return result;
    }

    @Override
    public void onForceLoad() {
        // Same check as in onStartLoading, so a forced reload does not re-read an asset that is
        // already loaded.
        if (Strings.isEmpty(result)) {
            super.onForceLoad();
        } else {
            deliverResult(result);
        }
    }

    @Override
    public void onStartLoading() {
        if (Strings.isEmpty(result)) {
            super.onForceLoad();
        } else {
            deliverResult(result);
        }
    }

    @Override
    public void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
