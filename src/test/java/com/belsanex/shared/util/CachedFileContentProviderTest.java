/*
 * Checks the app's cached-file content provider through the application's ContentResolver. A file
 * under the phone-style cache folder, built inside a temp folder, is served with its bytes and a
 * text/plain type. Paths that lead outside that folder are refused with FileNotFoundException. A
 * URI is the provider's authority followed by the file's absolute path.
 */
package com.belsanex.shared.util;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.belsanex.football.AppHost;
import com.belsanex.shared.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/**
 * Another app reads a file of this app's cache by its content URI. A phone keeps the cache
 * under /data/user/0/com.belsanex.football/cache, which is what the provider allows; Robolectric's
 * own data folder is named otherwise, so the files here sit under that phone layout in a temp folder.
 */
@RunWith(RobolectricTestRunner.class)
public class CachedFileContentProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    ContentResolver resolver;
    File cache;

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Builds temp/data/user/0/com.belsanex.football/cache. Test files go in there, since that
        // is the folder the provider allows.
        cache = folder.newFolder("data", "user", "0", "com.belsanex.football", "cache");
    }

    Uri uriOf(String path) {
        String sport = RuntimeEnvironment.getApplication().getString(R.string.sport_lower);
        // The authority depends on the sport string, so the URI follows whichever sport resources
        // the build has.
        return Uri.parse("content://" + CachedFileContentProvider.getAuthority(sport) + path);
    }

    @Test
    public void servesACachedFileByItsUri() throws Exception {
        File log = new File(cache, "sync.2026-50.log");
        Files.write(log.toPath(), "08:00:00 INFO sync done".getBytes(StandardCharsets.UTF_8));
        Uri uri = uriOf(log.getAbsolutePath());

        // With this build's sport string, the authority is com.belsanex.football.shareprovider,
        // and the absolute path follows it unchanged.
        assertEquals("content://com.belsanex.football.shareprovider" + log.getAbsolutePath(), uri.toString());
        assertEquals("text/plain", resolver.getType(uri));
        try (ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "r");
             FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            assertEquals("08:00:00 INFO sync done", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void refusesFilesOutsideTheAppsFolder() throws Exception {
        File other = folder.newFolder("data", "user", "0", "com.other.app");
        File secret = new File(other, "secret.txt");
        Files.write(secret.toPath(), "x".getBytes(StandardCharsets.UTF_8));
        String[] paths = {
                secret.getAbsolutePath(),
                cache.getAbsolutePath() + "/../../com.other.app/secret.txt",
        };
        for (String path : paths) {
            try {
                // If a path is served, its descriptor is closed before fail reports it. A refused
                // path throws before close is reached.
                resolver.openFileDescriptor(uriOf(path), "r").close();
                fail("served " + path);
            } catch (FileNotFoundException expected) {
                // refused
            }
        }
    }
}
