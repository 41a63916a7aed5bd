/*
 * Supplies the football sport name and a debug flag to the shared app base, and holds one lazily
 * built GameState for static access.
 */
package com.belsanex.football;

import com.belsanex.football.data.GameState;
import com.belsanex.shared.App;

import roboguice.RoboGuice;

/**
 * Implementation for product = Football
 */
public class FootballApplication extends App
{
    public static GameState gameState;

    /**
     * Creates the GameState on the first call and fills its fields through the injector tied to
     * mContext; later calls return that same object.
     */
    public static GameState getGameState()
    {
        if (gameState == null)
        {
            gameState = new GameState();
            RoboGuice.getInjector(mContext).injectMembers(gameState);
        }

        return gameState;
    }

    @Override
    public String getSport() { return getString(R.string.Football); }

    @Override
    public boolean isDebugMode() {
        return false;
    }
}
