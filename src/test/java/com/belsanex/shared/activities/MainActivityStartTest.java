package com.belsanex.shared.activities;

import android.content.Intent;
import android.database.Cursor;

import com.belsanex.football.AppHost;
import com.belsanex.football.FootballApplication;
import com.belsanex.shared.eula.EulaActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's start: the Application and launcher activity from the manifest, injection, database. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.installProviders();
    }

    @Test
    public void startOpensTheDatabaseAndAsksForTheEula() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FootballApplication);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertNotNull(activity.gSyncUtilities);
        assertTrue(activity.database.isOpen());
        try (Cursor cursor = activity.database.rawQuery("SELECT count(*) FROM teams", null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals(0, cursor.getInt(0));
        }
        assertEquals(14, activity.database.getVersion());
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(EulaActivity.class.getName(), next.getComponent().getClassName());
    }
}
