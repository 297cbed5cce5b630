package renbenor.android.timetab.dialogpreference;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TimePicker;

import renbenor.android.timetab.R;

import java.util.Calendar;

/**
 * InflateParams is suppressed because the dialog layout is inflated with no parent; the dialog
 * supplies one.
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })

public class ExamsCustomDialogPreference extends Preference{

	/**Key for saving the EditText Value*/
	public static final String EDITTEXKEY = "exams_edittext_key";

	/**Key for saving the hour value in TimePicker*/
	public static final String TIMEPICKERHOUR_KEY = "exams_timepickerhour_key";

	/**Key for saving the minutes value in TimePicker*/
	public static final String TIMEPICKERMIN_KEY = "exams_timepickermin_key";

	/**Context of the activity that uses this object*/
	private Context mContext;

	/**SharedPreference which stores the user's preference for receiving exam notifications*/
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;

	/**the saved hour*/
	private int mHour;

	/**the saved minutes*/
	private int mMinute;

	/**the saved text*/
	private int mText;

	/**the edittext of the dialog*/
	private EditText mEditText;

	/**The timepicker layout of the dialog*/
	private TimePicker mTimePicker;

	/**listens for the OK button on the dialog*/
	private DialogInterface.OnClickListener mViewClickListener = new DialogInterface.OnClickListener(){
		@Override
		public void onClick(DialogInterface dialog, int which) {

			String text = mEditText.getText().toString();
			// An empty field closes the dialog without saving anything.
			if(text.isEmpty()){
				return;
			}
			// Assumes the field holds a plain integer.
			int editValue = Integer.parseInt(text);				
			// Saves only for 0 to 30 inclusive. Out of range, nothing is written, not even the
			// picked time.
			if(editValue <= 30 && editValue >=0){						
				mEditor = mSharedPreferences.edit();
				mEditor.putInt(EDITTEXKEY, editValue);
				mEditor.putInt(TIMEPICKERHOUR_KEY, mTimePicker.getCurrentHour());
				mEditor.putInt(TIMEPICKERMIN_KEY, mTimePicker.getCurrentMinute());
				// Writes days, hour and minute in one commit, so they are stored together.
				mEditor.commit();
			}

		}
	};

	public ExamsCustomDialogPreference(Context context, AttributeSet attr){
		this(context, attr, 0);
	}

	public ExamsCustomDialogPreference(Context context){
		this(context, null);
	}

	public ExamsCustomDialogPreference(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		mContext = context;
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		setSummary("Exams Notification Settings");

	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		return super.onCreateView(parent);
	}

	/**Called when this is clicked*/
	@Override
	protected void onClick() {
		super.onClick();
		getDialogView();
	}

	/**Sets and performs the functionality of the dialog*/
	private void getDialogView(){

		LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(R.layout.examsandtaskdialoglayout, null);
		mTimePicker = (TimePicker)view.findViewById(R.id.dialog_timepicker);
		mTimePicker.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
					
				String text = mEditText.getText().toString();
				if(!text.isEmpty()){					
					int enteredValue = Integer.parseInt(mEditText.getText().toString());				
					// The warning fires for values below 0 or above 30.
					if(enteredValue < 0 || enteredValue > 30 ){	
						editTextErrorAlert(mEditText);
					}
				}
				return true;
			}
		});

		// The touch listener above reads mEditText only when a touch arrives, so assigning it
		// after the listener was set still works.
		mEditText = (EditText)view.findViewById(R.id.dialog_edittext);
		mEditText.setOnFocusChangeListener( new View.OnFocusChangeListener() {            
			@Override
			public void onFocusChange( View v, boolean hasFocus ) {
				// Runs on gaining and on losing focus alike.
				editTextErrorAlert(v);
			}
		});

		mTimePicker.setIs24HourView(true);	
		// With nothing saved, the dialog opens on 0 days and the current hour and minute.
		mText = mSharedPreferences.getInt(EDITTEXKEY, 0);
		mHour = mSharedPreferences.getInt(TIMEPICKERHOUR_KEY, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
		mMinute = mSharedPreferences.getInt(TIMEPICKERMIN_KEY, Calendar.getInstance().get(Calendar.MINUTE));
		mEditText.setText(String.valueOf(mText));
		mTimePicker.setCurrentHour(mHour);
		mTimePicker.setCurrentMinute(mMinute);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setView(view);
		builder.setTitle("Exams Notification Settings");
		builder.setPositiveButton(android.R.string.ok, mViewClickListener);
		builder.setNegativeButton(android.R.string.cancel, null);

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**Shows an error if number of days of exams notification goes beyond the predetermined days*/
	private void editTextErrorAlert(View v) {
		String text = mEditText.getText().toString();
		if(text.isEmpty()){
			return;
		}
		int enteredValue = Integer.parseInt(text);				
		if(enteredValue < 0 || enteredValue > 30 ){	
			AnimateView(v);
		}			
	}

	/**Animates the TextView*/
	private void AnimateView(View v) {

		Animation shakeAnim;

		shakeAnim = AnimationUtils.loadAnimation(
				mContext, R.anim.shake);
		v.setAnimation(shakeAnim);

		// Only an EditText gets the error text; any other view only shakes.
		if( v instanceof EditText)
		((EditText)v).setError("Please number of days before exam shouldn't be more than 30");
	}

}
