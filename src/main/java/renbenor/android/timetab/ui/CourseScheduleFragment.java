/*
 * Collects one course schedule entry (day, location, start and end time) and saves it for the
 * timetable chosen in TimeTabStateManager once it fits the day. The course itself is not picked
 * here: saveSchedules reads the name that CourseSchedulesListFragment stored in default shared
 * preferences under COURSE_SELECTED. Tapping either one-row time list opens a picker whose
 * listener stores the hour and minute in the fragment's fields and redraws that row. On save, the
 * SaveSchedules task reads the form on the main thread and checks the day's used time and each of
 * its existing schedules in the background. It then inserts the schedule and its constraint row
 * and returns to MainActivity.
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
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class CourseScheduleFragment extends Fragment {
	// DATABASE
	private TimeTabDatabase mTimeTabDatabase;

	/**
	 * Captured once when the fragment is created, so the initial time rows, the default day and
	 * the fallback times in onPreExecute all use this moment, not the moment of saving.
	 */
	private Calendar mCalendar = Calendar.getInstance(TimeZone.getDefault(),
			Locale.getDefault());

	// Spinner
	private Spinner mDaySpinner;

	// LOCATION
	private EditText mLocation;

	private ListView mCourseStartTime, mCourseEndTime;

	/**
	 * The start adapter is built on mSData and the end adapter on mEData. Each time listener clears
	 * and refills its own list with one "HH:mm" entry before notifying its own adapter.
	 */
	private TimeListViewAdapter mSTListViewAdapter, mETListViewAdapter;

	/**
	 * Set to true once a time is set in the matching picker. While false, onPreExecute uses
	 * mCalendar's time instead.
	 */
	private boolean mIsStartTimeValid = false, mIsEndTimeValid = false;

	// Start and End times
	private long mStartHour, mStartMin;

	/**
	 * Like mStartHour and mStartMin, these hold the picker's hour of day (0 to 23) and minute, or
	 * mCalendar's values when onPreExecute fills them in because no time was picked.
	 */
	private long mEndHour, mEndMin;

	private TimeTabStateManager mStateManager;

	/**
	 * Read once in onCreate; every query and insert in SaveSchedules is scoped to this timetable.
	 */
	private int mTimeTableId;

	/**
	 * Set in onAttach, which runs before onCreate, so onCreate can already use it for the state
	 * manager and preferences. The cast means this fragment can only be attached to a
	 * CourseScheduleActivity.
	 */
	private CourseScheduleActivity mActivity;

	private List<String> mSData, mEData;

	private SharedPreferences mSharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStateManager = new TimeTabStateManager(mActivity);
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mActivity);
		mTimeTableId = mStateManager.getSelectedTimeTableId();
	}

	public void onResume() {
		super.onResume();
	}

	public static CourseScheduleFragment newInstance() {
		return new CourseScheduleFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Get the layout
		View v = inflater.inflate(R.layout.schedule_layout_, container, false);

		// Set spinner layout
		mDaySpinner = (Spinner) v.findViewById(R.id.course_schedule_day);
		// Spinner positions are used directly as the day id in SaveSchedules, so the order of
		// R.array.days defines the stored day numbering.
		mDaySpinner.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_spinner_dropdown_item, getActivity()
						.getResources().getStringArray(R.array.days)));
		// getDayOfWeek returns the spinner position for today; for example, a Wednesday
		// (DAY_OF_WEEK 4) gives 4 - 1 = 3.
		mDaySpinner.setSelection(getDayOfWeek(), true);
		// Location
		mLocation = (EditText) v.findViewById(R.id.course_schedule_location);

		// Start time listview
		mCourseStartTime = (ListView) v.findViewById(R.id.starttime_listview);
		// The list holds a single row, so any tap opens the start picker and the position is
		// ignored.
		mCourseStartTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showStartCustomTimePicker();

			}

		});
		// End time listview
		mCourseEndTime = (ListView) v.findViewById(R.id.endtime_listview);
		mCourseEndTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showEndCustomTimePicker();

			}

		});
		// %02d pads both parts to two digits, so at 9:05 the row reads "09:05".
		mSData = new ArrayList<String>();
		// Initialize start time shown in the listview
		mSData.add(String.format("%02d",
				mCalendar.get(Calendar.HOUR_OF_DAY))
				+ ":"
				+ String.format("%02d", mCalendar.get(Calendar.MINUTE)));
		// Set start time listview adapter
		mSTListViewAdapter = new TimeListViewAdapter(mActivity, mSData,
				"Set Start Time");
		mCourseStartTime.setAdapter(mSTListViewAdapter);
		// Set end time listview adapter
		mEData = new ArrayList<String>(mSData);
		// mEData is a separate copy of mSData, so the end listener can clear and refill it without
		// touching the start row.
		mETListViewAdapter = new TimeListViewAdapter(mActivity, mEData,
				"Set End Time");
		mCourseEndTime.setAdapter(mETListViewAdapter);
		// Cancel schedule
		FButton cancel = (FButton) v.findViewById(R.id.cancel_flatbutton);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Cancel();
			}

		});
		// Save schedule
		FButton saveSchedules = (FButton) v.findViewById(R.id.save_flatbutton);
		saveSchedules.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveSchedules();

			}

		});
		return v;

	}

	/**
	 * Alert Dialog for selecting start time
	 */
	private TimePickerDialog.OnTimeSetListener mSetStartTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Only the fields and the row change here; the time is checked against existing
			// schedules only when the save task runs.
			mStartHour = hourOfDay;
			mStartMin = minute;
			mIsStartTimeValid = true;
			// Clearing before adding keeps the list at exactly one row, however often a time is
			// picked.
			mSData.clear();
			mSData.add(String.format("%02d", mStartHour)
					+ ":" + String.format("%02d", mStartMin));
			mSTListViewAdapter.notifyDataSetChanged();
		}

	};
	/**
	 * Alert Dialog for selecting end time
	 */
	private TimePickerDialog.OnTimeSetListener mSetEndTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mEndHour = hourOfDay;
			mEndMin = minute;
			mIsEndTimeValid = true;
			mEData.clear();
			mEData.add(String.format("%02d", mEndHour) + ":"
					+ String.format("%02d", mEndMin));
			mETListViewAdapter.notifyDataSetChanged();
		}

	};

	private void showStartCustomTimePicker() {
		// The dialog opens at the current clock time from a fresh Calendar, not at the time
		// already shown in the row.
		CustomTimePicker timePicker = new CustomTimePicker(getActivity(),
				mSetStartTimeListener, Calendar.getInstance().get(
						Calendar.HOUR_OF_DAY), Calendar.getInstance().get(
						Calendar.MINUTE), true);
		timePicker.setTitle("Set Start Time");
		timePicker.show();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (CourseScheduleActivity) activity;
	}

	private void showEndCustomTimePicker() {
		// Same as the start picker, but the result goes to mSetEndTimeListener and the end row.
		CustomTimePicker timePicker = new CustomTimePicker(getActivity(),
				mSetEndTimeListener, Calendar.getInstance().get(
						Calendar.HOUR_OF_DAY), Calendar.getInstance().get(
						Calendar.MINUTE), true);
		timePicker.setTitle("Set End Time");
		timePicker.show();

	}

	/**
	 * Returns to the main screen, clearing activities above it.
	 */
	public void Cancel() {
		Intent intent = new Intent(mActivity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Validates the input and saves the schedule in the background.
	 */
	public void saveSchedules() {
		// Check
		if (mSharedPreferences.getString(
				CourseSchedulesListFragment.COURSE_SELECTED, "").isEmpty()) {
			// An empty string, which is also the default when the key is missing, means no course
			// has been tapped in CourseSchedulesListFragment.
			Toast.makeText(getActivity(), "Please select a course",
					Toast.LENGTH_SHORT).show();
			return;
		} else if (mLocation.getText().toString().isEmpty()) {
			// The times need no check here because onPreExecute fills in defaults for any time
			// that was not picked.
			showErrorAndAnimate(mLocation);
			return;
		}
		// A new task is created on each click because an AsyncTask instance can execute only once.
		new SaveSchedules().execute();
	}

	private void showErrorAndAnimate(EditText editText) {
		Animation shake = AnimationUtils
				.loadAnimation(getActivity(), R.anim.shake);
		editText.setAnimation(shake);
		editText.setError("Please this field can't be empty");
	}
	/**
	 * 
	 * @return zero-based day of the week
	 */
	private int getDayOfWeek() {
		// DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so subtracting 1 gives 0 to 6.
		return mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
	}
	/**
	 * Field initializers run when the task is constructed in saveSchedules, before onPreExecute
	 * fills in default times, so onPreExecute sets startTime and endTime again after them.
	 */
	private class SaveSchedules extends AsyncTask<Void, Void, Boolean> {

		/**
		 * The day spinner's position, read in onPreExecute.
		 */
		int dayId;

		// Start and End hours and times
		long startHour = SpaceAvailability.convertToMillisHr(mStartHour);
		long startMin = SpaceAvailability.convertToMillisMin(mStartMin);
		long endHour = SpaceAvailability.convertToMillisHr(mEndHour);
		long endMin = SpaceAvailability.convertToMillisMin(mEndMin);

		long startTime = startHour + startMin;
		long endTime = endHour + endMin;

		// Course Name and location
		String courseName, location, course;

		/**
		 * Filled from each schedule row in saveSchedule. After a clash they still describe the
		 * clashing row, which onPostExecute shows in its toast.
		 */
		long courseStartHour, courseStartMin, courseEndHour, courseEndMin;

		// Number of hours consumed
		long millisConsumed = 0;

		/**
		 * 
		 * @return whether the day still has time left
		 */
		private boolean hasTimeLeftInDay() {
			// Opens its own database handle and closes it before returning, so saveSchedule opens
			// a separate one afterwards.
			mTimeTabDatabase = new TimeTabDatabase(mActivity);
			Cursor cursor = mTimeTabDatabase.getConstraintsValue(dayId,
					mTimeTableId);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// Sums the stored durations of all constraint rows for this day and
						// timetable. For example, rows of 3600000 and 5400000 give 9000000, which
						// leaves 77400000 of a 86400000 ms day, so the result is true. Only a
						// strictly positive remainder counts: a fully used day gives false.
						millisConsumed += cursor.getLong(cursor
								.getColumnIndex(TimeTabConstants.CONSTRAINT_VALUE.toString()));
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
			mTimeTabDatabase.close();
			// 86400000 ms in a day
			return (SpaceAvailability.MILLISECINADAY - millisConsumed) > 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// All view and preference reads happen here on the main thread, before doInBackground
			// runs.
			dayId = mDaySpinner.getSelectedItemPosition();
			courseName = mSharedPreferences.getString(
					CourseSchedulesListFragment.COURSE_SELECTED, "");
			location = mLocation.getText().toString();
			// Set end time to time now if not updated
			if (!mIsEndTimeValid) {
				// If neither time was picked and mCalendar reads 14:30, both start and end become
				// 14:30, giving an entry of zero length.
				mEndHour = mCalendar.get(Calendar.HOUR_OF_DAY);
				mEndMin = mCalendar.get(Calendar.MINUTE);
			}
			// Set start time to time now if not updated
			if (!mIsStartTimeValid) {
				mStartHour = mCalendar.get(Calendar.HOUR_OF_DAY);
				mStartMin = mCalendar.get(Calendar.MINUTE);
			}
			// These values replace those from the field initializers, and they are what
			// onPostExecute stores in the constraint row.
			startTime = SpaceAvailability.getTimeInMillis(mStartHour, mStartMin);
			endTime = SpaceAvailability.getTimeInMillis(mEndHour, mEndMin);
			// Hidden again at the end of onPostExecute, whatever the outcome.
			mActivity.setProgressBarIndeterminateVisibility(true);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#doInBackground(Params[])
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// Runs on a worker thread and reads only the database and fields that onPreExecute has
			// set.
			return saveSchedule();
		}

		/**
		 * Checks that the new schedule doesn't clash with the day's schedules.
		 */
		private boolean saveSchedule() {
			// Stays true unless the day is full or a clash is found; a day with no schedules
			// counts as available.
			boolean hasTimeEnough = true;
			if (hasTimeLeftInDay()) {
				mTimeTabDatabase = new TimeTabDatabase(mActivity);
				Cursor cursor = mTimeTabDatabase.getCourseSchedules(dayId,
						mTimeTableId);
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						courseStartHour = cursor.getLong(cursor
								.getColumnIndex(TimeTabConstants.COURSE_SCH_ST_HR.toString()));
						courseStartMin = cursor.getLong(cursor
								.getColumnIndex(TimeTabConstants.COURSE_SCH_ST_MIN.toString()));
						courseEndHour = cursor.getLong(cursor
								.getColumnIndex(TimeTabConstants.COURSE_SCH_END_HR.toString()));
						courseEndMin = cursor.getLong(cursor
								.getColumnIndex(TimeTabConstants.COURSE_SCH_END_MIN.toString()));
						course = cursor.getString(cursor
								.getColumnIndex(TimeTabConstants.COURSE_SCH_COURSE.toString()));
						// On the first row where checkForAvailability returns false, both handles
						// are closed and the loop stops, so the course fields keep describing that
						// row.
						if (!SpaceAvailability.checkForAvailability(mStartHour,
								mStartMin, mEndHour, mEndMin, courseStartHour,
								courseStartMin, courseEndHour, courseEndMin)) {
							hasTimeEnough = false;
							cursor.close();
							mTimeTabDatabase.close();
							return false;
						} else {
							hasTimeEnough = true;
						}
						cursor.moveToNext();
					}
				}
				cursor.close();
				mTimeTabDatabase.close();
			} else {
				hasTimeEnough = false;
			}
			return hasTimeEnough;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// Inserts happen on the main thread once the checks pass. The schedule is stored
				// first with its raw hour and minute, then a constraint row with its duration and
				// millisecond start and end, which later hasTimeLeftInDay calls add up.
				mTimeTabDatabase = new TimeTabDatabase(mActivity);
				// Insert the course schedule data into the database
				mTimeTabDatabase.insertIntoSchedulesTable(courseName, location,
						dayId, mStartHour, mStartMin, mEndHour, mEndMin, "",
						mTimeTableId);
				// Update the database
				mTimeTabDatabase.insertIntoConstraintTable(SpaceAvailability
						.getDurationInMillis(mStartHour, mStartMin, mEndHour,
								mEndMin), dayId, mTimeTableId, startTime,
						endTime);
				mTimeTabDatabase.close();
				// On success the form closes by returning to MainActivity.
				Cancel();
			} else {
				// Minutes print without padding, so a clash from 9:05 to 10:00 reads "9:5-10:0".
				Toast.makeText(mActivity, "You have " + course + " @ "
						+ courseStartHour + ":" + courseStartMin + "-"
						+ courseEndHour + ":" + courseEndMin, Toast.LENGTH_SHORT)
						.show();
			}
			// Reached on both outcomes, so the progress indicator shown in onPreExecute is always
			// hidden again.
			mActivity.setProgressBarIndeterminateVisibility(false);
		}

	}

}
