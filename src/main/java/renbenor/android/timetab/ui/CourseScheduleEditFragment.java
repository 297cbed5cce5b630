/*
 * Lets the user edit one existing course schedule: the day, location and start and end times
 * arrive as intent extras and prefill a day spinner, a location field and two single-row time
 * lists. Tapping a time row opens a 24-hour picker, and its listener stores the chosen hour and
 * minute in fields and rewrites that row. Update checks that a course is selected in shared
 * preferences and that the location is not empty. It then runs an AsyncTask that scans the other
 * schedules on that day in the selected timetable for a time clash. With no clash the database row
 * is updated and the home activity opens; otherwise a toast names the clashing course and its
 * times.
 */
package renbenor.android.timetab.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import renbenor.android.timetab.R;
import renbenor.android.timetab.adapter.TimeListViewAdapter;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.flatbutton.FButton;
import renbenor.android.timetab.preference.TimeTabStateManager;
import renbenor.android.timetab.util.SpaceAvailability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A Fragment to Edit course schedules by  EditText, Spinner, ListView, FButton. 
 * 
 * @see ListView
 * @see TimeListViewAdapter
 * @see EditText
 * @see FButton
 *
 */
@SuppressLint("NewApi")
public class CourseScheduleEditFragment extends Fragment {
	/**
	 * Set in onAttach, which the framework calls before onCreate, so onCreate and onCreateView can
	 * already use it as the hosting CourseScheduleEdit.
	 */
	private CourseScheduleEdit mActivity;
	private Intent mIntent;
	private TimeTabDatabase mTimeTabDatabase;
	private TimeTabStateManager mStateManager;
	private SharedPreferences mSharedPreferences;

	private Spinner mDaySpinner;
	private EditText mLocation;

	/**
	 * Chosen times kept as separate hour and minute numbers: seeded from the intent strings in
	 * onCreateView, overwritten by the picker listeners, then read by UpdateSchedule for both the
	 * clash check and the database update.
	 */
	private long mStartHour;
	private long mStartMin;
	private long mEndHour;
	private long mEndMin;

	private String mStartTimeString;
	private String mEndTimeString;
	private String mLocationString;
	
	private int mTimeTableId;
	private int mScheduleDayId;
	private int mScheduleId;
	
	private ListView mCourseStartTime;
	private ListView mCourseEndTime;
	private List<String> mSData;
	private List<String> mEData;
	private TimeListViewAdapter mSTListViewAdapter;
	private TimeListViewAdapter mETListViewAdapter;
	
	/**
	 * Become true as soon as a picker dialog is shown, not when a time is picked; UpdateSchedule
	 * only replaces a 00:00 time with the current time while the matching flag is still false.
	 */
	private boolean mIsStartTimeValid = false;
	private boolean mIsEndTimeValid = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
		mStateManager = new TimeTabStateManager(mActivity);
		mTimeTableId = mStateManager.getSelectedTimeTableId();
		
		mIntent = mActivity.getIntent();
		
		// Missing extras give 0 for both ids and null for the strings; the day id is used directly
		// as the spinner position, and the schedule id selects the row to update and is excluded
		// from the clash check.
		mScheduleDayId = mIntent.getIntExtra("course_day_id", 0);
		mLocationString = mIntent.getStringExtra("course_schedule_location");
		mStartTimeString = mIntent.getStringExtra("course_schedule_starttime");
		mEndTimeString = mIntent.getStringExtra("course_schedule_endtime");
		mScheduleId =  mIntent.getIntExtra("course_schedule_id", 0);
		
	}
	
	

	@Override
	public void onResume() {
		super.onResume();		
	}

	/**
	 * generate a fragment .
	 * <br>
	 * use as
	 * <br>
	 * CourseScheduleEditFragment.newInstance()
	 * 
	 * @return a new fragment
	 */
	public static CourseScheduleEditFragment newInstance() {
		return new CourseScheduleEditFragment();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.schedule_layout_, container,
				false);
		
		mDaySpinner = (Spinner) view.findViewById(R.id.course_schedule_day);
		mDaySpinner.setAdapter(new ArrayAdapter<String>(mActivity,
				android.R.layout.simple_spinner_dropdown_item, getActivity()
						.getResources().getStringArray(R.array.days)));

		//set Spinner selected  Day to last selected Day.
		mDaySpinner.setSelection(mScheduleDayId,true);
		
		mLocation = (EditText) view
				.findViewById(R.id.course_schedule_location);
		mLocation.setText(mLocationString); // fill in the last edited location
		mCourseStartTime = (ListView) view.findViewById(R.id.starttime_listview);
		mCourseStartTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showStartCustomTimePicker();
			}
		});


		mCourseEndTime = (ListView) view.findViewById(R.id.endtime_listview);
		mCourseEndTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showEndCustomTimePicker();
			}
		});
		//fill listViews with previous start n end time so that you can
		//edit the time in time picker.
		mSData = new ArrayList<String>();
		// Each list holds exactly one entry, the current time text, which the picker listeners
		// replace in place, so a tap on either list always opens its picker.
		mSData.add(mStartTimeString);
		// Expects a two-digit hour, one separator character, then the minutes, the same form the
		// listeners write: "09:30" gives hour 9 and minute 30.
		mStartHour = Long.parseLong(mStartTimeString.substring(0,2));
		mStartMin = Long.parseLong(mStartTimeString.substring(3));
		mSTListViewAdapter = new TimeListViewAdapter(mActivity, mSData,"Edit Start Time");
        mCourseStartTime.setAdapter(mSTListViewAdapter);
        


		mEData = new ArrayList<String>();
		mEData.add(mEndTimeString);
		mEndHour =  Long.parseLong(mEndTimeString.substring(0,2));
		mEndMin = Long.parseLong(mEndTimeString.substring(3));
		mETListViewAdapter = new TimeListViewAdapter(mActivity, mEData,"Edit End Time");
		mCourseEndTime.setAdapter(mETListViewAdapter);
		
	
		FButton cancel = (FButton) view
				.findViewById(R.id.cancel_flatbutton);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Cancel();
			}
		});

		FButton storeSchedules = (FButton) view
				.findViewById(R.id.save_flatbutton);
		storeSchedules.setText("Update");
		storeSchedules.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveSchedules();
			}
		});
		return view;
	}


	private void showStartCustomTimePicker() {
		// The dialog starts at the current clock time rather than the stored start time, runs in
		// 24-hour mode (the final true) and reports through mSetStartTimeListener.
		CustomTimePicker ctp = new CustomTimePicker(getActivity(),
				mSetStartTimeListener, Calendar.getInstance().get(
						Calendar.HOUR_OF_DAY), Calendar.getInstance().get(
						Calendar.MINUTE), true);
		ctp.setTitle("Set Start Time");
		ctp.show();
		// Set right after show, so closing the dialog without picking still marks the start time
		// as chosen.
		mIsStartTimeValid = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (CourseScheduleEdit) activity;
	}

	private void showEndCustomTimePicker() {
		CustomTimePicker ctp = new CustomTimePicker(getActivity(),
				mSetEndTimeListener, Calendar.getInstance().get(
						Calendar.HOUR_OF_DAY), Calendar.getInstance().get(
						Calendar.MINUTE), true);
		ctp.setTitle("Set End Time");
		ctp.show();
		mIsEndTimeValid = true;
	}

	public void Cancel() {
		// These two flags start MainActivity in a fresh task and clear the existing one, so
		// pressing back does not return to this editor.
		Intent intent = new Intent(mActivity,MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);	
	}
	
	public void saveSchedules(){
		//Don't save if there are empty fields or no course selected
		if(mSharedPreferences.getString("SchedulesListFragmentCourse", "").isEmpty()){
			Toast.makeText(getActivity(), "Please select a course", Toast.LENGTH_SHORT).show();
		}else if(mLocation.getText().toString().isEmpty()){
			showErrorAndAnimate(mLocation);		
		}else{
			//update if no time conflict.
			mActivity.setProgressBarIndeterminateVisibility(true);
			// Constructing the task runs its field initializers here on the UI thread, capturing
			// the location text and the spinner position before the background work begins.
			new UpdateSchedule().execute();
		}
	}


	private TimePickerDialog.OnTimeSetListener mSetStartTimeListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute)
		{
			//save time until save schedule clicked.
			mStartHour = hourOfDay;
			mStartMin = minute;
			//update listview
			mSData.clear();//empty
			// Clearing and re-adding keeps the list at one row; %02d pads each part, so hour 7 and
			// minute 5 become "07:05", the form onCreateView parses.
			mSData.add(String.format("%02d", mStartHour)+":"+String.format("%02d", mStartMin));//refill
			mSTListViewAdapter.notifyDataSetChanged();
				
		}
	};

	private TimePickerDialog.OnTimeSetListener mSetEndTimeListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			//save time until save schedule clicked.
			mEndHour = hourOfDay;
			mEndMin = minute;

			//update list
			mEData.clear();//empty
			// Same one-row refresh as the start listener, applied to the end time list.
			mEData.add(String.format("%02d", mEndHour)+":"+String.format("%02d", mEndMin));//refill
			mETListViewAdapter.notifyDataSetChanged();
			
		}
	};
	/**
	 * Marks the field with an error message and attaches the shake animation loaded from
	 * R.anim.shake.
	 */
	private void showErrorAndAnimate(EditText editText){
		Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
		editText.setAnimation(shake);
		editText.setError("Please this field can't be empty");
	}
	
	/**
	 * Runs the clash check off the UI thread and applies the update back on it. The course and
	 * time fields hold the last row read, which after a clash is the clashing schedule shown in
	 * the onPostExecute message.
	 */
	private class UpdateSchedule extends AsyncTask<Void, Void, Boolean>{
		String location =   mLocation.getText().toString(); 
		String course;
		
		int dayId =  mDaySpinner.getSelectedItemPosition();
		
		
		long courseStartHour; 
		long courseStartMin;
		long courseEndHour; 
		long courseEndMin;
		String courseName; 
		
		@Override
		protected void onPreExecute() {
            super.onPreExecute();
            mActivity.setProgressBarIndeterminateVisibility(true);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			mTimeTabDatabase = new TimeTabDatabase(mActivity);
			// The course name comes from the same preference key checked in saveSchedules and is
			// what gets stored with the schedule.
			courseName =  mSharedPreferences.getString("SchedulesListFragmentCourse", "");
			
			// set to current time if time not selected.
			if (!mIsStartTimeValid && mStartMin == 0 && mStartHour == 0) {
				mStartHour = Calendar.getInstance().get(
						Calendar.HOUR_OF_DAY);
				mStartMin = Calendar.getInstance().get(
						Calendar.MINUTE);
			}

			if (!mIsEndTimeValid && mEndHour == 0 && mEndMin == 0) {
				mEndHour =  Calendar.getInstance().get(
						Calendar.HOUR_OF_DAY);
				mEndMin = Calendar.getInstance().get(Calendar.MINUTE);
			}
			// Fetches every schedule for the selected day position and the current timetable; an
			// empty cursor skips the loop and counts as no clash.
			Cursor cursor = mTimeTabDatabase
					.getCourseSchedules(dayId,mTimeTableId);
			// check for clash in time of scheduling
			if (cursor.moveToFirst()) {
				// loop to check for space availability
				while (!cursor.isAfterLast()) {
					 courseStartHour = cursor
							.getLong(cursor
									.getColumnIndex(TimeTabConstants.COURSE_SCH_ST_HR
											.toString()));
					 courseStartMin = cursor
							.getLong(cursor
									.getColumnIndex(TimeTabConstants.COURSE_SCH_ST_MIN
											.toString()));
					 courseEndHour = cursor
							.getLong(cursor
									.getColumnIndex(TimeTabConstants.COURSE_SCH_END_HR
											.toString()));
					 courseEndMin = cursor
							.getLong(cursor
									.getColumnIndex(TimeTabConstants.COURSE_SCH_END_MIN
											.toString()));
					 course = cursor
							.getString(cursor
									.getColumnIndex(TimeTabConstants.COURSE_SCH_COURSE
											.toString()));
					
					// The schedule being edited (by its id) and rows whose course name equals the
					// selected course are skipped, so the course cannot clash with itself or its own
					// existing slots on this day.
					if (!(courseName.contentEquals(course)) && cursor.getInt(cursor.getColumnIndex(
							TimeTabConstants.COURSE_SCH_ID.toString())) != mScheduleId) {// allow updates on the same course
						// A false result from SpaceAvailability means the two time ranges
						// conflict; the cursor and database are closed before this early return,
						// just as on the normal exit below.
						if (!SpaceAvailability.checkForAvailability(mStartHour, mStartMin,
								mEndHour, mEndMin, courseStartHour, courseStartMin,courseEndHour, courseEndMin)) {
							cursor.close();
							mTimeTabDatabase.close();
							return false;
						}
					}

					cursor.moveToNext();
				}
				
			}
			cursor.close();
			mTimeTabDatabase.close();
			return true;
		}
		/**
		 * Runs on the UI thread after the check and opens a fresh database instance, because
		 * doInBackground closed its own.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			mTimeTabDatabase = new TimeTabDatabase(mActivity);
			mActivity.setProgressBarIndeterminateVisibility(false);
			if(result){
				// The Updated toast appears only when updateCourseSchedule reports success, but
				// home is opened either way once no clash was found.
				if(mTimeTabDatabase.updateCourseSchedule(mScheduleId, mTimeTableId,
								courseName, location, dayId, mStartHour, mStartMin,
								 mEndHour, mEndMin)){
					Toast.makeText(mActivity, "Updated", Toast.LENGTH_SHORT).show();
				}
				
				//send to home 
				startActivity(new Intent(mActivity,MainActivity.class).putExtra(MainActivity.TAG, 0));
				
			}else{
				// Built from the fields left by the clashing row, for example "You have Math @
				// 08:00-09:30".
				Toast.makeText(
						mActivity,
						"You have " + course + " @ "+String.format("%02d", courseStartHour)+":"+String.format("%02d", courseStartMin)+"-"+
								String.format("%02d",courseEndHour)+":"+String.format("%02d",courseEndMin), Toast.LENGTH_SHORT)
						.show();
			}
			
			mTimeTabDatabase.close();
			mActivity.setProgressBarIndeterminateVisibility(false);
		}
		
	}
	
	

}
