/*
 * Declares one callback that receives a finished DownDistanceYardline value.
 */
package app.football.dialog;

import com.belsanex.football.data.DownDistanceYardline;

public interface OnDownDistanceYardlineListener {
	void onFinishDownDistanceYardlineDialog(DownDistanceYardline inputText);
}
