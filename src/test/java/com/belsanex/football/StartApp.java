/*
 * Starts the app once, the way a phone launcher would, and reports what ends up on the screen. The
 * launcher activity is found by asking the package manager for the MAIN/LAUNCHER activities of
 * this package. Each activity is then built with its intent, the main looper is idled, and the
 * next intent it started is followed in turn. The last activity shown has its visible texts
 * printed from a walk of the view tree, and its decor view is drawn into a PNG file.
 */
package com.belsanex.football;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The app's start under Robolectric, the host here: does what a phone does and no more. Robolectric
 * creates the Application named in the manifest; this adds the manifest's providers, points the app at
 * the stub web service, starts the manifest's launcher activity, follows the screens it opens, prints
 * the texts on the screen and writes target/screenshots/start.png.
 * Run it with the README's start command; it is not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.installProviders();
        StubServer server = AppHost.startServer();
        System.out.println("Stub web service at " + server.getRestUrl());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Only the first launcher found is used, and an empty list throws here. setClassName
        // changes main itself, so next and main are one Intent.
        Intent next = main.setClassName(RuntimeEnvironment.getApplication(), launchers.get(0).activityInfo.name);
        Activity shown = null;
        // At most five screens are followed, so screens that keep starting each other cannot loop
        // forever.
        for (int depth = 0; next != null && depth < 5; depth++) {
            System.out.println("Starting " + next.getComponent().getClassName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            shown = Robolectric.buildActivity(cls, next).setup().get();
            // Idling runs the work the activity posted, such as starting its next screen, before
            // the shadow is asked for it.
            ShadowLooper.idleMainLooper();
            next = Shadows.shadowOf(shown).getNextStartedActivity();
            // An intent without a component is resolved outside the app and has no class to build,
            // so the walk stops here.
            if (next != null && next.getComponent() == null) {
                System.out.println("Opens outside the app: " + next);
                next = null;
            }
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("On the screen (" + shown.getClass().getName() + "):");
        printTexts(root);
        writeScreenshot(root, new File("target/screenshots/start.png"));
        server.stop();
    }

    static void printTexts(View view) {
        // A hidden view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    static void writeScreenshot(View root, File file) throws Exception {
        // Each side is at least 1 because createBitmap rejects zero sizes; a root with no size
        // gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}
