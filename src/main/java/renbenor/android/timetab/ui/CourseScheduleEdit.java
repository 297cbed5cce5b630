/*
 * Lets the user edit one existing course schedule entry (course, day, location, start and end
 * time) of the selected timetable. In portrait, onCreate fills the form from intent extras and
 * starts GetCourseInfo, which loads the timetable's courses off the UI thread and then fills the
 * course spinner. The time pickers write the chosen times into the mStartHour, mStartMin, mEndHour
 * and mEndMin fields. The save listener validates the form and runs UpdateCourse, which checks the
 * day's other schedules for an overlap before writing the update and returning to MainActivity. In
 * landscape the activity only hosts CourseScheduleEditFragment, and none of the form fields are
 * set up.
 */
package renbenor.android.timetab.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import renbenor.android.timetab.Course;
import renbenor.android.timetab.R;
import renbenor.android.timetab.adapter.CourseScheduleSpinner;
import renbenor.android.timetab.adapter.TimeListViewAdapter;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.flatbutton.FButton;
import renbenor.android.timetab.preference.TimeTabStateManager;
import renbenor.android.timetab.util.SpaceAvailability;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CourseScheduleEdit extends Activity {

	/** Static String; Helps format to display 0 before time. */
	private static final String STRINGFORMAT = "%02d";

	/** The intent object. */
	private Intent intent;

	/** Integer; holds Time Table Id. */
	private int mTimeTableId;

	/** Integer; holds CourseSchedule Id. */
	private int mCourseScheduleId;

	/** Integer; holds the day Id. */
	private int mScheduleDayId;

	/** List that holds the start time. */
	private List<String> mSTimeData;

	/** Long; holds Course start time hour. */
	private long mStartHour;

	/** Long; holds Course start time minute. */
	private long mStartMin;

	/** Long; holds Course end time hour. */
	private long mEndHour;

	/** Long; holds Course end time minute. */
	private long mEndMin;

	/** Instance of TimeTabDatabase class. */
	private TimeTabDatabase mTimeTabDatabase;

	/** Input field for the Course location. */
	private EditText mLocation;

	/** Time list view adapter instance for start course time. */
	private TimeListViewAdapter mStartAdapter;

	/** Time list view adapter instance for course end time. */
	private TimeListViewAdapter mEndAdapter;

	/** List that holds the end time. */
	private List<String> mETimeData;

	/** SharePreference instance to access share preferences. */
	private SharedPreferences mSharedPreferences;

	/** Instance of TimeTabStateManager class. */
	private TimeTabStateManager mStateManager;

	/** List of courses data. */
	private List<Course> mData;

	/** Course schedule day spinner. */
	private Spinner mDaySpinner;

	/** Setup Listview for start course times. */
	private ListView mStartTime;

	/** Setup Listview for end course times. */
	private ListView mEndTime;

	/** String name for Course start time. */
	private String mStartTimeString;

	/** String name for Course end time. */
	private String mEndTimeString;

	/** String array for courses. */
	public static String[] mCourses;

	/** Course schedule course spinner. */
	private Spinner mCourseSpinner;

	/** FButton instance named save. */
	private FButton mSaveButton;

	/** Integer; holds course position. */
	private int mCoursePosition;

	private View.OnClickListener mSaveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String mLoc = mLocation.getText().toString();
			if (mLoc.isEmpty()) {

				// An empty location shows an error on the field and nothing is saved.
				showErrorAndAnimate(mLocation);

			} else {
				// mStartHour and mStartMin hold the start time the form shows. A start of 00:00
				// counts as no time and is replaced by the current time.
				if (mStartHour == 0 && mStartMin == 0) {
					mStartMin = Calendar.getInstance().get(Calendar.MINUTE);
					mStartHour = Calendar.getInstance()
							.get(Calendar.HOUR_OF_DAY);
				}
				// If both times are unset at 14:30, both become 14:30.
				if (mEndHour == 0 && mEndMin == 0) {
					mEndMin = Calendar.getInstance().get(Calendar.MINUTE);
					mEndHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				}
				// UpdateCourse reads the spinners and location in onPreExecute, on the UI thread,
				// before the background check.
				new UpdateCourse().execute();
			}

		}
	};

	private TimePickerDialog.OnTimeSetListener mSetStartTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mSTimeData.clear();
			mStartHour = hourOfDay;
			mStartMin = minute;
			// Picking 9 and 5 gives "09:05"; notifyDataSetChanged makes the ListView redraw the
			// replaced row.
			mSTimeData.add(String.format(STRINGFORMAT, mStartHour) + ":"
					+ String.format(STRINGFORMAT, mStartMin));
			mStartAdapter.notifyDataSetChanged();
		}
	};

	private TimePickerDialog.OnTimeSetListener mSetEndTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mEndHour = hourOfDay;
			mEndMin = minute;
			mETimeData.clear();
			mETimeData.add(String.format(STRINGFORMAT, mEndHour) + ":"
					+ String.format(STRINGFORMAT, mEndMin));
			mEndAdapter.notifyDataSetChanged();
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra(MainActivity.TAG, 0);
			// CLEAR_TOP removes any activities above an existing MainActivity, so Up returns to it
			// instead of stacking a new one. The method returns true for every item.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView; it enables the action bar progress indicator toggled by
		// the AsyncTasks.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.schedule_edit);

		// Landscape takes this branch only, so the listeners, lists and adapters below stay unset.
		if (isMultiPane()) {
			showFragments();
		} else {

			mSTimeData = new ArrayList<>();
			mETimeData = new ArrayList<>();

			mStateManager = new TimeTabStateManager(this);
			mTimeTableId = mStateManager.getSelectedTimeTableId();

			intent = getIntent();

			// Must be set before GetCourseInfo runs, because getCourseInfo reads course initials
			// and colours from these preferences.
			mSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(this);

			mData = new ArrayList<>();

			mDaySpinner = (Spinner) findViewById(R.id.course_schedule_day);
			mDaySpinner.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item, getResources()
							.getStringArray(R.array.days)));

			mSaveButton = (FButton) findViewById(R.id.save_flatbutton);
			mSaveButton.setText("Update");
			mSaveButton.setOnClickListener(mSaveListener);

			mCourseSpinner = (Spinner) findViewById(R.id.course_schedule_course);

			mLocation = (EditText) findViewById(R.id.course_schedule_location);

			mStartTime = (ListView) findViewById(R.id.starttime_listview);
			mStartTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Expects "HH:MM": substring(0, 2) is the hour and substring(3) the minutes,
					// so "09:45" opens the picker at 9 and 45.
					showStartCustomTimePicker(
							Integer.parseInt(mStartTimeString.substring(0, 2)),
							Integer.parseInt((mStartTimeString.substring(3))));
				}
			});

			mEndTime = (ListView) findViewById(R.id.endtime_listview);
			mEndTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					showEndCustomTimePicker(Integer.parseInt(mEndTimeString
							.substring(0, 2)), Integer
							.parseInt((mEndTimeString.substring(3))));
				}
			});

			// The form is filled only when the intent carries the TabbedFragments extra equal to
			// that class's simple name; otherwise the ids and times stay 0 and neither time
			// adapter is created.
			String intentName = intent
					.getStringExtra(TabbedFragments.class.getSimpleName());
			if (intentName != null
					&& intentName.contentEquals(TabbedFragments.class
							.getSimpleName())) {
				String courseLocation = intent
						.getStringExtra("course_schedule_location");
				mCourseScheduleId = intent.getIntExtra(
						"course_schedule_id", 0);
				mStartTimeString = intent
						.getStringExtra("course_schedule_starttime");
				mEndTimeString = intent
						.getStringExtra("course_schedule_endtime");
				// "13:20" gives hour 13 and minute 20.
				mStartHour = Long.parseLong(mStartTimeString.substring(0, 2));
				mStartMin = Long.parseLong(mStartTimeString.substring(3));
				mEndHour = Long.parseLong(mEndTimeString.substring(0, 2));
				mEndMin = Long.parseLong(mEndTimeString.substring(3));
				mScheduleDayId = intent.getIntExtra(
						"course_day_id", 0);
				mCoursePosition = intent.getIntExtra(
						"course_schedule_key", 0);

				// The spinner position doubles as the day id, which UpdateCourse reads back as
				// dayId.
				mDaySpinner.setSelection(mScheduleDayId);

				mSTimeData.add(mStartTimeString);
				mStartAdapter = new TimeListViewAdapter(this, mSTimeData,
						"Edit Start Time");
				mStartTime.setAdapter(mStartAdapter);

				// The adapter keeps this list, so the row added next still appears once setAdapter
				// is called.
				mEndAdapter = new TimeListViewAdapter(this, mETimeData,
						"Edit End Time");
				mETimeData.add(mEndTimeString);
				mEndTime.setAdapter(mEndAdapter);

				mLocation.setText(courseLocation);
			}

			// Runs in both cases, loading the courses of the selected timetable.
			new GetCourseInfo().execute(mTimeTableId);
		}

	}

	private class GetCourseInfo extends AsyncTask<Integer, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			getCourseInfo(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapter is built only after mData is filled; the selection is set after the
			// adapter so the intended course is shown.
			mCourseSpinner.setAdapter(new CourseScheduleSpinner(
					CourseScheduleEdit.this,
					android.R.layout.simple_spinner_item, mData, mCourses));
			mCourseSpinner.setSelection(mCoursePosition);
			setProgressBarIndeterminateVisibility(false);
		}

	}

	/**
	 * onPreExecute takes a snapshot of the form. doInBackground returns false at the first clash.
	 * onPostExecute then either saves and navigates, or shows the clashing slot.
	 */
	private class UpdateCourse extends AsyncTask<Void, Void, Boolean> {

		int dayId;
		String courseName;
		String location;
		long courseStartHour;
		long courseStartMin;
		long courseEndHour;
		long courseEndMin;
		/**
		 * Hold the last row read; after a clash they describe the clashing schedule for the
		 * message.
		 */
		String course;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
			mTimeTabDatabase = new TimeTabDatabase(CourseScheduleEdit.this);
			dayId = mDaySpinner.getSelectedItemPosition();
			// The selected item's toString is compared with each row's course column below.
			courseName = mCourseSpinner.getSelectedItem().toString();
			location = mLocation.getText().toString();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			mTimeTabDatabase = new TimeTabDatabase(CourseScheduleEdit.this);
			// All schedules of the chosen day in the current timetable, including the one being
			// edited.
			Cursor cursor = mTimeTabDatabase.getCourseSchedules(dayId,
					mTimeTableId);

			/** Check the day's other course schedules for a time clash. */
			if (cursor.moveToFirst()) {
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

					// The schedule being edited (by its id) and rows with the same course name are
					// skipped, so it never clashes with itself, whatever course it is given. Other
					// slots of that course on this day are skipped as well.
					if (!courseName.contentEquals(course)
							&& cursor.getInt(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_ID
									.toString())) != mCourseScheduleId
							&& !SpaceAvailability.checkForAvailability(
									mStartHour, mStartMin, mEndHour, mEndMin,
									courseStartHour, courseStartMin,
									courseEndHour, courseEndMin)) {
						// Both are closed before the early return as well as after the loop.
						cursor.close();
						mTimeTabDatabase.close();
						return false;
					}
					cursor.moveToNext();
				}
			}

			cursor.close();
			mTimeTabDatabase.close();

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			mTimeTabDatabase = new TimeTabDatabase(getApplicationContext());

			if (result) {
				// The toast appears only if the update reports success; navigation back to
				// MainActivity happens either way.
				if (mTimeTabDatabase.updateCourseSchedule(mCourseScheduleId,
						mTimeTableId, courseName, location, dayId, mStartHour,
						mStartMin, mEndHour, mEndMin)) {

					Toast.makeText(CourseScheduleEdit.this, "Updated",
							Toast.LENGTH_SHORT).show();
				}
				startActivity(new Intent(CourseScheduleEdit.this,
						MainActivity.class)
						.putExtra(MainActivity.TAG, 0)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else {
				// Formats the clashing row, e.g. "You have Math @ 09:00-10:30".
				Toast.makeText(
						CourseScheduleEdit.this,
						"You have " + course + " @ "
								+ String.format(STRINGFORMAT, courseStartHour)
								+ ":"
								+ String.format(STRINGFORMAT, courseStartMin)
								+ "-"
								+ String.format(STRINGFORMAT, courseEndHour)
								+ ":"
								+ String.format(STRINGFORMAT, courseEndMin),
						Toast.LENGTH_SHORT).show();
			}

			setProgressBarIndeterminateVisibility(false);
			mTimeTabDatabase.close();
		}
	}

	/**
	 * Runs on the GetCourseInfo worker thread. Initials are stored under the course name plus its
	 * index, so "Math" at index 2 uses "Math2"; the colour uses the bare name. Missing keys yield
	 * "" and 0. Entries are appended, since mData is not cleared here.
	 */
	private void getCourseInfo(int ttId) {
		mTimeTabDatabase = new TimeTabDatabase(this);
		mCourses = mTimeTabDatabase.getCourses(ttId);
		if (mCourses != null && !(mCourses.length == 0)) {
			for (int i = 0; i < mCourses.length; i++) {
				String course = mCourses[i];
				String initials = mSharedPreferences.getString(course
						+ Integer.toString(i), "");
				int color = mSharedPreferences.getInt(course, 0);
				mData.add(new Course(course, initials, color));
			}
		}
		mTimeTabDatabase.close();
	}

	private void showStartCustomTimePicker(int hour, int minute) {
		// The chosen time is delivered to mSetStartTimeListener, which updates the fields and the
		// list row.
		CustomTimePicker mTimePicker = new CustomTimePicker(this,
				mSetStartTimeListener, hour, minute, true);
		mTimePicker.setTitle("Set Start Time");
		mTimePicker.show();
	}

	private void showEndCustomTimePicker(int hour, int minute) {
		// The chosen time is delivered to mSetEndTimeListener.
		CustomTimePicker mTimePicker = new CustomTimePicker(this,
				mSetEndTimeListener, hour, minute, true);
		mTimePicker.setTitle("Set End Time");
		mTimePicker.show();
	}

	/**
	 * Takes a View so it can serve as a click handler. It returns to MainActivity without the
	 * flags the Up action sets.
	 */
	public void cancelSchedule(View view) {
		startActivity(new Intent(this, MainActivity.class).putExtra(
				MainActivity.TAG, 0));
	}

	private void showErrorAndAnimate(EditText editText) {
		// The shake is attached with setAnimation, and the error text is set on the same field.
		Animation animShake = AnimationUtils.loadAnimation(this, R.anim.shake);
		editText.setAnimation(animShake);
		editText.setError("Please this field can't be empty");
	}

	/**
	 * Landscape is treated as the multi-pane layout.
	 */
	private boolean isMultiPane() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	private void showFragments() {
		// Reuses a fragment already in the container, as after recreation; only when none exists
		// is a new one added with the enter and exit animations.
		CourseScheduleEditFragment cef = (CourseScheduleEditFragment) getFragmentManager()
				.findFragmentById(R.id.schedules);
		if (cef == null) {
			cef = CourseScheduleEditFragment.newInstance();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.bounce_in_down,
					R.anim.slide_out_right);
			ft.replace(R.id.schedules, cef);
			ft.commit();
		}

	}
}
