/*
 * Guice provider that supplies the GameState returned by FootballApplication.getGameState rather
 * than constructing one.
 */
package com.belsanex.football.data;

import com.belsanex.football.FootballApplication;
import com.google.inject.Provider;

public class GameStateProvider implements Provider<GameState> {

    public GameStateProvider() {
    }

    @Override
    public GameState get() {
        return FootballApplication.getGameState();
    }
}
