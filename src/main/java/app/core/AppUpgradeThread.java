/*
 * Runs app.upgradeToCurrentApiVersion() on its own thread once start() is called; calling run()
 * directly would do the upgrade on the caller's thread.
 */
package app.core;

import com.belsanex.shared.App;

/**
 * Thread to upgrade application.
 */
public class AppUpgradeThread extends Thread {
    /**
     * Constructor
     * @param app Application.
     */
    public AppUpgradeThread(final App app) {
        this.app = app;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Thread#run()
     */
    @Override
    public void run() {
        app.upgradeToCurrentApiVersion();
    }

    /**
     * Application to upgrade.
     */
    public final App app;
}
