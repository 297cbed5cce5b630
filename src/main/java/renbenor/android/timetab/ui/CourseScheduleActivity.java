/*
 * Lets the user pick a day, course, location and start and end time for a class in the selected
 * timetable, and saves it after checking it against that day's existing entries. In portrait,
 * onCreate wires up two spinners, two single-row time lists that open pickers, and a save button;
 * in landscape it only shows CourseScheduleFragment. The picker listeners store hour and minute
 * fields. The save listener fills in unset times with the current time and starts SaveSchedules,
 * whose background step sums the day's stored durations and checks each existing schedule for
 * overlap. onPostExecute then either inserts a schedule row and a constraint row and returns to
 * MainActivity, or toasts the conflicting course.
 */
package renbenor.android.timetab.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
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

public class CourseScheduleActivity extends Activity {

	// For formatting the time setting.
	private static final String STRINGFORMAT = "%02d";

	private Spinner mDaySpinner, mCourseSpinner;

	private EditText mLocation;

	private String mCourses[];

	/**
	 * Picked start and end hour and minute; both being 0 together is read as "not picked" by the
	 * save listener, which then substitutes the current time.
	 */
	private long mStartHour, mStartMin, mEndHour, mEndMin;

	private List<String> mTimeData, mEndTimeData;

	/**
	 * Snapshot of the current time that getDayOfWeek reads for the default day; onCreate takes a
	 * fresh instance again before formatting the default time.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	private ListView mStartTimeListView, mEndTimeListView;

	private TimeListViewAdapter mStartTimeListViewAdapter,
			mEndTimeListViewAdapter;

	private TimeTabStateManager mStateManager;

	/**
	 * Timetable that every query and insert is scoped to; it is only assigned in the portrait
	 * branch of onCreate.
	 */
	private int mTimeTableId;
	
	private TimeTabDatabase mTimeTabDatabase;
	
	private FButton mSaveFlatButton;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.schedule_layout);

		// Landscape hands the screen to the fragment, so none of the widgets, the state manager or
		// mTimeTableId below are set up in that case.
		if (isMultiPane()) {
			showFragments();
		} else {
			mStateManager = new TimeTabStateManager(this);
			mTimeTableId = mStateManager.getSelectedTimeTableId();

			
			
			mDaySpinner = (Spinner) findViewById(R.id.course_schedule_day);
			mDaySpinner.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_dropdown_item,
					getResources().getStringArray(R.array.days)));

			mCourseSpinner = (Spinner) findViewById(R.id.course_schedule_course);

			// Must run after mCourseSpinner and mTimeTableId are assigned, since it fills that
			// spinner with the courses of that timetable.
			getCourseInfo();
			
			mDaySpinner.setSelection(getDayOfWeek());
			
			mLocation = (EditText) findViewById(R.id.course_schedule_location);

			mStartTimeListView = (ListView) findViewById(R.id.starttime_listview);
			// mTimeData backs the start adapter and mEndTimeData, a copy, the end adapter, so each
			// time replaces the single entry of its own list view only.
			mTimeData = new ArrayList<String>();

			mCalendar = Calendar.getInstance();
			// The default shown time is now, zero-padded by STRINGFORMAT, so 9 h 5 min becomes
			// "09:05".
			String time = (String
					.format(STRINGFORMAT, mCalendar.get(Calendar.HOUR_OF_DAY))
					+ ":" + (String.format(STRINGFORMAT,
							mCalendar.get(Calendar.MINUTE))));
			mTimeData.add(time);
			mStartTimeListViewAdapter = new TimeListViewAdapter(this, mTimeData,
					"Set Start Time");
			mStartTimeListView.setAdapter(mStartTimeListViewAdapter);
			mStartTimeListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							showStartCustomTimePicker();
						}
					});

			mEndTimeListView = (ListView) findViewById(R.id.endtime_listview);
			mEndTimeListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							showEndCustomTimePicker();

						}
					});
			// The copy is taken after the default time is added, so both lists start out showing
			// the same current time.
			mEndTimeData = new ArrayList<String>(mTimeData);
			mEndTimeListViewAdapter = new TimeListViewAdapter(this, mEndTimeData,
					"Set End Time");
			mEndTimeListView.setAdapter(mEndTimeListViewAdapter);

			mSaveFlatButton = (FButton) findViewById(R.id.save_flatbutton);
			mSaveFlatButton.setOnClickListener(mSaveListener);
		}

	}

	private void getCourseInfo() {
		mTimeTabDatabase = new TimeTabDatabase(this);
		mCourses = mTimeTabDatabase.getCourses(mTimeTableId);
		// A null array means there are no courses; the non-cancelable dialog makes the user go
		// either to MainActivity with extra "course" set to 3 or back through gotoMainActivity.
		if (mCourses == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("No course to be scheduled");
			builder.setMessage("Please no course has been saved so far, will you like to add a course in the course catalog?");
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent i = new Intent(CourseScheduleActivity.this,
									MainActivity.class);
							i.putExtra("course", 3);
							startActivity(i);

						}
					});
			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							gotoMainActivity();
						}
					});
			builder.setCancelable(false);
			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			mCourseSpinner.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, mCourses));
		}

		// Closed on both paths; the spinner adapter keeps the array that was already read.
		mTimeTabDatabase.close();
	}

	/**
	 * The picker is given the current hour and minute, not the last chosen start, and reports back
	 * through mSetStartTimeListener.
	 */
	private void showStartCustomTimePicker() {
		CustomTimePicker timePicker = new CustomTimePicker(this,
				mSetStartTimeListener, Calendar.getInstance().get(
						Calendar.HOUR_OF_DAY), Calendar.getInstance().get(
						Calendar.MINUTE), true);
		timePicker.setTitle("Set Start Time");
		timePicker.show();
	}

	private void showEndCustomTimePicker() {
		CustomTimePicker timePicker = new CustomTimePicker(this,
				mSetEndTimeListener, Calendar.getInstance().get(
						Calendar.HOUR_OF_DAY), Calendar.getInstance().get(
						Calendar.MINUTE), true);
		timePicker.setTitle("Set End Time");
		timePicker.show();
	}

	private View.OnClickListener mSaveListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With an empty or missing course list there is no selection, so saving stops here
			// before onPreExecute would call toString on null.
			if (mCourseSpinner.getSelectedItem() == null) {
				Toast.makeText(CourseScheduleActivity.this, "No course to be scheduled",
						Toast.LENGTH_SHORT).show();
				return;
			}
			String location = mLocation.getText().toString();
			if (location.isEmpty()) {
				showErrorAndAnimate(mLocation);
			} else {
				// Both being zero is treated as unset, so a picked 00:00 is also replaced by the
				// current time.
				if (mStartHour == 0 && mStartMin == 0) {
					mStartMin = Calendar.getInstance().get(Calendar.MINUTE);
					mStartHour = Calendar.getInstance().get(
							Calendar.HOUR_OF_DAY);
				}
				if (mEndHour == 0 && mEndMin == 0) {
					mEndMin = Calendar.getInstance().get(Calendar.MINUTE);
					mEndHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				}

				// The times must be final before this line, because the task's instance
				// initializer reads them when it is constructed.
				new SaveSchedules().execute();
				
			}

		}
	};

	private TimePickerDialog.OnTimeSetListener mSetStartTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mStartHour = hourOfDay;
			mStartMin = minute;
			String time = String.format(STRINGFORMAT, mStartHour)
					+ ":"
					+ (String.format(STRINGFORMAT, mStartMin));
			// The list holds exactly one entry; clearing before adding keeps it at one row.
			mTimeData.clear();
			mTimeData.add(time);
			mStartTimeListViewAdapter.notifyDataSetChanged();
		}
	};

	private TimePickerDialog.OnTimeSetListener mSetEndTimeListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mEndHour = hourOfDay;
			mEndMin = minute;
			String time = String.format(STRINGFORMAT, mEndHour)
					+ ":"
					+ (String.format(STRINGFORMAT, mEndMin));
			mEndTimeData.clear();
			mEndTimeData.add(time);
			mEndTimeListViewAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Discards the form without saving and returns to MainActivity.
	 */
	public void cancelSchedule(View v) {
		gotoMainActivity();
	}

	/**
	 * NEW_TASK with CLEAR_TOP brings an existing MainActivity forward and drops the activities
	 * above it; it is shared by cancel, home and the dialog's "No" button.
	 */
	private void gotoMainActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MainActivity.TAG, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Shakes the field and sets its inline error; no save is started.
	 */
	private void showErrorAndAnimate(EditText editText) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		editText.setAnimation(shake);
		editText.setError("Please this field can't be empty");
	}

	/**
	 * Calendar numbers Sunday as 1, so subtracting 1 gives a 0-based spinner position, Sunday 0
	 * through Saturday 6.
	 */
	private int getDayOfWeek() {
		return (mCalendar.get(Calendar.DAY_OF_WEEK) - 1);
	}

	private boolean isMultiPane() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			gotoMainActivity();
			break;
		}
		// Returns true for every item, so no selection falls through to default handling.
		return true;
	}

	@SuppressLint("NewApi")
	public void showFragments() {
		CourseScheduleFragment fragment = (CourseScheduleFragment) getFragmentManager()
				.findFragmentById(R.id.course_schedules);

		// A new fragment is created and committed only when the container is empty, so a fragment
		// already present is kept.
		if (fragment == null) {
			fragment = CourseScheduleFragment.newInstance();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			transaction.setCustomAnimations(R.anim.bounce_in_down,
					R.anim.slide_out_right);
			transaction.replace(R.id.course_schedules, fragment);
			transaction.commit();

		}
	}
	
	/**
	 * Validates the new entry off the UI thread and writes it on success; each save builds a new
	 * instance.
	 */
	private class SaveSchedules extends AsyncTask<Void, Void, Boolean> {

		long millisConsumed = 0,startHour, startMin, endHour, endMin, startTime, endTime;

		int dayId;

		String courseName, location;

		long courseStartHour, courseStartMin, courseEndHour, courseEndMin;

		String course;
		{
			// This instance initializer runs on the UI thread at construction and converts the
			// picked values through SpaceAvailability, summing them into startTime and endTime for
			// the constraint row.
			startHour = SpaceAvailability.convertToMillisHr(mStartHour);
			startMin = SpaceAvailability.convertToMillisMin(mStartMin);
			endHour = SpaceAvailability.convertToMillisHr(mEndHour);
			endMin = SpaceAvailability.convertToMillisMin(mEndMin);

			startTime = startHour + startMin;
			endTime = endHour + endMin;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Widget values are read here on the UI thread, so doInBackground never touches views.
			dayId = mDaySpinner.getSelectedItemPosition();
			courseName = mCourseSpinner.getSelectedItem()
					.toString();
			location = mLocation.getText().toString();
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return saveSchedule();
		}

		/**
		 * Sums the stored duration of every constraint row for this day and timetable, returning
		 * true only while the sum stays below MILLISECINADAY.
		 */
		private boolean hasTimeLeftInDay() {
			mTimeTabDatabase = new TimeTabDatabase(getApplicationContext());
			Cursor cursor = mTimeTabDatabase.getConstraintsValue(dayId,
					mTimeTableId);
			// A null or empty cursor leaves millisConsumed at 0, so a day with no entries has
			// room.
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					millisConsumed += cursor.getLong(cursor
							.getColumnIndex(TimeTabConstants.CONSTRAINT_VALUE
									.toString()));
					cursor.moveToNext();
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			mTimeTabDatabase.close();

			// 86400000 ms = one full day
			return ((SpaceAvailability.MILLISECINADAY - millisConsumed) > 0 ? true
					: false);
		}

		/**
		 * Compares the new times against each existing schedule of the same day and timetable and
		 * stops at the first one checkForAvailability rejects.
		 */
		private boolean saveSchedule() {
			if (hasTimeLeftInDay()) {
				mTimeTabDatabase = new TimeTabDatabase(CourseScheduleActivity.this);
				Cursor cursor = mTimeTabDatabase.getCourseSchedules(dayId, mTimeTableId);
				if (cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						// These are fields so that on a conflict they still hold the clashing
						// entry when onPostExecute builds its toast.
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
						
						course = cursor.getString(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_COURSE.toString()));
						 
						// The raw hours and minutes are passed here, not the summed values from
						// the initializer.
						if (!SpaceAvailability.checkForAvailability(mStartHour,
								mStartMin, mEndHour, mEndMin, courseStartHour,
								courseStartMin, courseEndHour, courseEndMin)) {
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
			} else {
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Both rows are written only on success; the schedule row gets an empty string in the
			// slot after the end minute.
			if (result) {
				mTimeTabDatabase = new TimeTabDatabase(CourseScheduleActivity.this);
				mTimeTabDatabase.insertIntoSchedulesTable(courseName,
						location, dayId, mStartHour, mStartMin,
						mEndHour, mEndMin, "", mTimeTableId);

				// The duration stored here is what hasTimeLeftInDay sums on later saves.
				mTimeTabDatabase
						.insertIntoConstraintTable(SpaceAvailability
								.getDurationInMillis(mStartHour,
										mStartMin, mEndHour,
										mEndMin), dayId,
								mTimeTableId, startTime, endTime);
				mTimeTabDatabase.close();

				startActivity(new Intent(CourseScheduleActivity.this,
						MainActivity.class)
						.putExtra(MainActivity.TAG, 0)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			} else {
				// The numbers are concatenated without padding, so a clash from 9:05 to 10:00
				// reads "9:5-10:0".
				Toast.makeText(
						CourseScheduleActivity.this,
						"You have " + course + " @ " + courseStartHour
								+ ":" + courseStartMin + "-" + courseEndHour
								+ ":" + courseEndMin, Toast.LENGTH_SHORT)
						.show();
			}
		}
		
	}
}
