/*
 * Supplies shared preference code with a new FootballGamePreference and the column list its
 * positional cursor reader expects.
 */
package com.belsanex.football.data;

import com.belsanex.shared.Data.GamePreference;
import com.belsanex.shared.Data.IGamePreferenceFactory;

public class FootballGamePreferenceFactory implements IGamePreferenceFactory {

	public <T extends GamePreference> T makeGamePreference() {
		return (T) new FootballGamePreference();
	}
	public String getColumnList() {
		return FootballGamePreference.SELECT_COLUMN_LIST;
	}
}
