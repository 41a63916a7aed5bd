/*
 * Callback for a changed up-down button value, with its range.
 */
package app.controls;

import com.belsanex.shared.controls.UpDownButton;

public interface UpDownListener
{
    void onValueChanged(UpDownButton which, int minValue, int maxValue, int value);
}
