package app.football.dialog;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.helper.Flags;

import app.webview.BaseDialogFragment;

import com.belsanex.football.R;
import com.belsanex.football.controls.YardlineSelector;
import com.belsanex.football.data.DownDistanceYardline;
import com.belsanex.shared.controls.UpDownButton;

import roboguice.RoboGuice;

/**
 * A dialog where the user can select a down, distance, and yardline for football.
 */
public class DownDistanceYardlineDialog extends BaseDialogFragment implements View.OnClickListener
{
	public Button okButton;
	public Button cancelButton;
	
	public UpDownButton downPicker;
	public UpDownButton tensPicker;
	public UpDownButton onesPicker;
	public YardlineSelector yardlineSelector;
	
	public OnDownDistanceYardlineListener listener;
	
	//Data members which hold the initial values of the controls. Backing fields for the arguments (args) bundle.
	public int down;
	public int yardsToGo;
	public int yardLine;
	public int fieldLength;
	
	@Override
	public void onClick(View view) {
		if(view.equals(okButton))
		{
			this.down = downPicker.getValue();
			// Distance is rebuilt from the two digit pickers, e.g. tens 1 and ones 5 give 15
			// yards.
			this.yardsToGo = (tensPicker.getValue() * 10) + onesPicker.getValue();
			yardLine = yardlineSelector.getEndYardline();
			
			//See which listener should be notified.
			Fragment parentFragment = this.getTargetFragment();
			// A listener set directly takes priority; the target fragment is used only when none
			// was set.
			if(this.listener == null && parentFragment instanceof OnDownDistanceYardlineListener)
				this.listener = (OnDownDistanceYardlineListener)parentFragment;
			
			//Return input value back to the listener.
			if(this.listener != null) {
				DownDistanceYardline result = new DownDistanceYardline(this.down, this.yardsToGo, this.yardLine);
				this.listener.onFinishDownDistanceYardlineDialog(result);
			}
		}
		//Dismiss the dialog for both the cancel and ok button clicks.
		if(view.equals(cancelButton) || view.equals(okButton))
			this.dismiss();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//Inflate the xml layout for this fragment.
		View v = inflater.inflate(R.layout.dialog_downdistanceyardline, container, false);
		
		//Assign a title to the dialog and make it fill the screen width.
		Window window = this.getDialog().getWindow();
		window.setTitle(this.getString(R.string.dialog_title_ddy));
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		
		okButton = v.findViewById(R.id.button_downddyedialog_ok);
		cancelButton = v.findViewById(R.id.button_downddyedialog_cancel);
		downPicker = v.findViewById(R.id.numberpicker_downddyedialog_down);
		tensPicker = v.findViewById(R.id.numberpicker_downddyedialog_distance10s);
		onesPicker = v.findViewById(R.id.numberpicker_downddyedialog_distance1s);
		yardlineSelector = v.findViewById(R.id.yardlineselector_downddyedialog_yardline);
		
		return v;
	}
	
	@Override
	public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
		// View injection runs before the null checks below so that injected views are in place
		// when checked.
		RoboGuice.getInjector(this.getActivity()).injectViewMembers(this);
		
		final Bundle args = this.getArguments();
		if(args != null) {
			this.down = args.getInt("ARGS_DOWN", 0);
			this.yardsToGo = args.getInt("ARGS_YARDS_TO_GO", 0);
			this.yardLine = args.getInt("ARGS_YARD_LINE", 0);
			// Field length defaults to 100 when the argument is missing; the other values default
			// to 0.
			this.fieldLength = args.getInt("ARGS_FIELD_LENGTH", 100);
		}
		
		// dismiss() does not return from this method, so return explicitly before the possibly
		// null views are used.
		if(okButton == null || cancelButton == null || downPicker == null) {
			if(!Flags.quiet)
				Log.e("ds.football.DdyDialog", "null views in DownDistanceYardlineDialog::onViewCreated");
			
			Toast.makeText(this.getContext(), "Error inflating views. Please contact support.", Toast.LENGTH_SHORT).show();
			this.dismiss();
			return;
		}
		
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		if(this.downPicker != null) {
			// Maximum is set before minimum, limiting the down to 1 through 4.
			this.downPicker.setMaxValue(4);
			this.downPicker.setMinValue(1);
			//Set the current value of the picker to the initial value given in the arguments.
			this.downPicker.setValue(this.down, 0);
		}
		
		//Split the distance across the tens and ones pickers.
		this.tensPicker.setValue((int)Math.floor((double)this.yardsToGo / 10), 0);
		this.onesPicker.setValue(this.yardsToGo % 10, 0);
		
		//Configure the yardline selector.
		this.yardlineSelector.configure(this.fieldLength, this.yardLine, this.yardLine, 1);
	}
}
