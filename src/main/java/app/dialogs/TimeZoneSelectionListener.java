/*
 * Forwards each selection in an adapter view to the dialog by looking up the selected position in
 * the dialog's time zone list, so the view's items must follow that list's order. Clearing the
 * selection does nothing.
 */
package app.dialogs;

import android.view.View;
import android.widget.AdapterView;

import com.belsanex.shared.dialogs.GameDialog;

public class TimeZoneSelectionListener implements AdapterView.OnItemSelectedListener
{
    public final GameDialog dialog;
    
    public TimeZoneSelectionListener(GameDialog dialog)
    {
        this.dialog = dialog;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        dialog.timeZoneChanged(dialog.mTimeZoneList.get(position));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
    }
}
