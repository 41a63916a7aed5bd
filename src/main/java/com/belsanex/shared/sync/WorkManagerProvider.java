/*
 * Supplies Guice with a WorkManager from WorkManagerImpl.getInstance, using the injected Context,
 * for fields such as SyncWorkManager.gWorkManager.
 */
package com.belsanex.shared.sync;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.google.inject.Inject;
import com.google.inject.Provider;

public final class WorkManagerProvider implements Provider<WorkManager> {

    public final
    @NonNull
    Context
            ctx;

    @Inject
    public WorkManagerProvider(
            @NonNull final Context ctx
    ) {
        this.ctx = ctx;
    }

    @Override
    public WorkManager get() {
        // Each call asks WorkManagerImpl for its instance rather than caching one here.
        return WorkManagerImpl.getInstance(this.ctx);
    }
}
