/*
 * Serves files read-only to other apps through a content URI whose authority is built from the
 * app's sport string resource. onCreate must run first: it registers the authority with a
 * UriMatcher and compiles two patterns, one for the whole raw URI and one for the resolved file
 * path. openFile hands out a descriptor only when the raw URI matches, its path resolves
 * canonically, and the resolved path still sits under the "com.belsanex.<sport>" directory; every
 * other case throws FileNotFoundException. getType names a MIME type for log files and databases,
 * and query, insert, delete and update do nothing.
 */
package com.belsanex.shared.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.annotation.NonNull;

import app.text.MessageBuilder;
import app.helper.Flags;
import app.helper.LogUtils;

import com.belsanex.shared.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Pattern;

public final class CachedFileContentProvider extends ContentProvider
{
    public static final String TAG = "ds.sh.CachedFileProvide";

    /**
     * Caches the first authority built in the static sAuthority, so later calls return that value
     * even if they pass a different sport; for example, sport "x" gives
     * "com.belsanex.x.shareprovider".
     */
    public static String getAuthority(@NonNull final String sport)
    {
        if (LogUtils.isEmpty(sAuthority))
        {
            sAuthority = String.format(Locale.US, AUTHORITY, sport);
        }
        return sAuthority;
    }

    @Override
    public boolean onCreate()
    {
        final String sport = getContext().getString(R.string.sport_lower);
        // Registers every single-segment path under the authority with code 34.
        uriMatcher.addURI(getAuthority(sport), "*", URI_MATCHER_CODE);
        // The raw URI must name a path containing "/com.belsanex.<sport>/" with at least one
        // segment on each side.
        regExMatcher = Pattern.compile("content://" + getAuthority(sport) + String.format(Locale.US, "/.+/com.belsanex.%s/.+", sport));
        // Checked against the resolved path, so ".." segments and links cannot escape the
        // directory; for example, "/a/com.belsanex.s/../../etc/f" passes the raw check but
        // resolves to "/etc/f" and is rejected.
        canonicalPathMatcher = Pattern.compile("/.+/" + Pattern.quote("com.belsanex." + sport) + "/.+");

        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(@NonNull final Uri uri, @NonNull final String mode) throws FileNotFoundException
    {
        // A URI with no path segments is rejected before any pattern is tried, with a warning
        // logged unless Flags.quiet is set.
        if (uri.getPathSegments().size() < 1) {
            final String msg = MessageBuilder.concat("Unsupported uri because of too few segments: ", uri);
            if (!Flags.quiet) {
                Log.w(TAG, msg);
            }
            throw new FileNotFoundException(MessageBuilder.concat("Unsupported uri: ", uri));
        }

        String path = uri.getPath();
        // Matches the full URI string, scheme and authority included, not just the path.
        if (regExMatcher.matcher(uri.toString()).matches())
        {
            final String canonicalPath;
            try
            {
                // Canonicalising resolves ".." and symbolic links; its IOException is rethrown as
                // FileNotFoundException because that is the only checked exception openFile
                // declares.
                canonicalPath = new File(path).getCanonicalPath();
            }
            catch (IOException e)
            {
                throw new FileNotFoundException(MessageBuilder.concat("Unsupported uri: ", uri));
            }
            if (canonicalPathMatcher.matcher(canonicalPath).matches())
            {
                // Always opened read-only, whatever mode the caller asked for.
                return ParcelFileDescriptor.open(new File(canonicalPath), ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }

         // Reached when either pattern fails to match.
         final String msg = MessageBuilder.concat("Unsupported uri ", uri);
         if (!Flags.quiet) {
             Log.w(TAG, msg);
         }

        // else throw exception
        throw new FileNotFoundException(MessageBuilder.concat("Unsupported uri: ", uri));
    }

    @Override
    public Cursor query(@NonNull final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder)
    {
        return null;
    }

    @Override
    public String getType(@NonNull final Uri uri)
    {
        // The ".log" test runs first, so a log file under "/databases/" is reported as text/plain;
        // any other name gets null.
        if (uri.getLastPathSegment().endsWith(".log"))
        {
            return "text/plain";
        }
        else if (uri.toString().contains("/databases/"))
        {
            return "application/x-sqlite3";
        }

        return null;
    }

    @Override
    public Uri insert(@NonNull final Uri uri, final ContentValues values)
    {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    /**
     * Empty until getAuthority first fills it; shared across all instances.
     */
    public static String sAuthority = "";
    public final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    public static final String AUTHORITY = "com.belsanex.%s.shareprovider";
    public static final int URI_MATCHER_CODE = 34;
    /**
     * Null until onCreate compiles it.
     */
    public Pattern regExMatcher;
    private Pattern canonicalPathMatcher;
}
