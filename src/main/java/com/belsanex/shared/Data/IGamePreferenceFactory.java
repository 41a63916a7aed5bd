/*
 * Supplies GamePreference instances and the column list their queries select.
 */
package com.belsanex.shared.Data;

public interface IGamePreferenceFactory {
    String getColumnList();

    <T extends GamePreference> T makeGamePreference();
}
