/*
 * Wires RoboGuice into the activity lifecycle: members are injected before the platform onCreate,
 * view members after each content change, and the injector is torn down on destroy. Each step also
 * fires the matching RoboGuice event through eventManager, so registered observers run.
 */
package com.belsanex.shared.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.inject.Inject;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.activity.event.OnContentChangedEvent;
import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.EventManager;
import roboguice.inject.ContentViewListener;
import roboguice.inject.RoboInjector;
import roboguice.util.RoboContext;

/**
 * An androidx AppCompatActivity that RoboGuice injects, as roboguice.activity.RoboActionBarActivity
 * does for the old support library: @Inject members in onCreate, @InjectView members once the
 * content view is set.
 */
public class RoboActionBarActivity extends AppCompatActivity implements RoboContext {
    protected EventManager eventManager;
    /**
     * Returned by getScopedObjectMap as this activity's store of scoped objects.
     */
    protected HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

    /**
     * Never read here; injecting it creates a ContentViewListener for this activity.
     */
    @Inject
    ContentViewListener ignored;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final RoboInjector injector = RoboGuice.getInjector(this);
        eventManager = injector.getInstance(EventManager.class);
        // Injected before super.onCreate, so a subclass can use its @Inject fields right after
        // calling super.onCreate, as OpponentPickerActivity does with gDatabase.
        injector.injectMembersWithoutViews(this);
        super.onCreate(savedInstanceState);
        eventManager.fire(new OnCreateEvent<RoboActionBarActivity>(this, savedInstanceState));
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Runs after setContentView, so @InjectView fields stay null until the subclass sets its
        // content.
        RoboGuice.getInjector(this).injectViewMembers(this);
        eventManager.fire(new OnContentChangedEvent(this));
    }

    @Override
    protected void onDestroy() {
        // The nested finally blocks make sure the injector is destroyed and super.onDestroy runs
        // even when an observer of the destroy event throws.
        try {
            eventManager.fire(new OnDestroyEvent<RoboActionBarActivity>(this));
        } finally {
            try {
                RoboGuice.destroyInjector(this);
            } finally {
                super.onDestroy();
            }
        }
    }

    @Override
    public Map<Key<?>, Object> getScopedObjectMap() {
        return scopedObjects;
    }
}
