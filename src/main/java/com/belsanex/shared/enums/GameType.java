/*
 * Kinds of game: regular, scrimmage or tournament.
 */
package com.belsanex.shared.enums;

public enum GameType {
    Regular,
    Scrimmage,
    Tournament
}
