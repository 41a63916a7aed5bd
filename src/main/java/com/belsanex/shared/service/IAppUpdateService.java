/*
 * Declares what an update check needs to know: the latest available version, which may be null,
 * the installed version's name and code, and whether a check is due.
 */
package com.belsanex.shared.service;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsanex.shared.Data.VersionsResponse;

@Keep()
public interface IAppUpdateService {
    @Nullable
    VersionsResponse getLatestVersion();

    @NonNull
    String getCurrentVersionName();

    int getCurrentVersionCode();

    boolean shouldCheck();
}
