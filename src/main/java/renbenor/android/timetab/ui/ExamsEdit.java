/*
 * Edits one stored exam. In landscape it only hosts ExamsEditFragment. In portrait it fills its
 * own form from the launching intent's extras, loads the timetable's courses into a spinner on a
 * background task, and on save writes the course, location, date and time back through
 * UpdateExams. The date and time are kept as one "yyyy-mm-dd HH:mm" style string in mTimeData. The
 * picker callback replaces that string, and getDate and getTime split it into two numbers just
 * before the update. Update, cancel and home all start MainActivity with the extra "exams" set to
 * 2 and clear the task.
 */
package renbenor.android.timetab.ui;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.Toast;

import renbenor.android.timetab.R;
import renbenor.android.timetab.adapter.TimeListViewAdapter;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.datetimepicker.DateTime;
import renbenor.android.timetab.datetimepicker.DateTimePicker;
import renbenor.android.timetab.datetimepicker.SimpleDateTimePicker;
import renbenor.android.timetab.flatbutton.FButton;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExamsEdit extends Activity {

	/**
	 * Static, so these are shared by all instances; UpdateExams sets both on the UI thread in
	 * onPreExecute, before doInBackground reads them.
	 */
	private static long mDate, mStartTime;
	/**
	 * Holds the course names loaded by GetCourses; it stays null until that task finishes, and
	 * also when the timetable has no courses.
	 */
	public String[] mCourseData;
	/**
	 * In portrait this holds exactly one entry, the displayed date-time string. It is built in
	 * onCreate and replaced by the picker callback, and UpdateExams parses index 0.
	 */
	private List<String> mTimeData;
	private TimeListViewAdapter mTimeListViewAdapter;
	private TimeTabDatabase mTimeTabDatabase;
	private TimeTabStateManager mStateManager;
	private Intent mExamsEditIntent;
	/**
	 * Adds the edit fragment only when the manager has none in that container, so a recreated
	 * activity reuses the fragment the FragmentManager restored instead of stacking a second one.
	 */
	private void showFragments() {

		ExamsEditFragment _examsEditFragment = (ExamsEditFragment) getFragmentManager()
				.findFragmentById(R.id.exams_edit_fragment);
		if (_examsEditFragment == null) {
			_examsEditFragment = ExamsEditFragment.newInstance();
			FragmentTransaction _fragmentTransaction = getFragmentManager().beginTransaction();
			_fragmentTransaction.setCustomAnimations(R.anim.bounce_in_down, R.anim.slide_out_right);
			_fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			_fragmentTransaction.replace(R.id.exams_edit_fragment, _examsEditFragment);
			_fragmentTransaction.commit();
		}
	}

	/**
	 * Raw date parts from the intent; mStartMonth already has one added, so it is 1-based when
	 * formatted.
	 */
	private long mStartDay, mStartMonth, mStartYear, mStartHour, mStartMin;
	private String mExamsName;
	/**
	 * Row id passed to updateExam; it defaults to 0 when the intent lacks "examsid".
	 */
	private int mExamsId;
	private ListView mStartDateAndTime;
	private Spinner mCourses;
	private EditText mLocation;
	/**
	 * Selected timetable id from TimeTabStateManager, used to limit the course query.
	 */
	private int mTimeTableId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first; it enables
		// the title bar spinner that both tasks toggle.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.exams_edit);

		// Landscape hands the whole form to the fragment and skips the view setup below, so the
		// portrait-only fields stay unset in that case.
		if (isLandscape())
			showFragments();
		else {
			mTimeData = new ArrayList<String>();
			mExamsEditIntent = getIntent();
			mStateManager = new TimeTabStateManager(this);
			mTimeTableId = mStateManager.getSelectedTimeTableId();
			mCourses = (Spinner) findViewById(R.id.exams_course);
			mLocation = (EditText) findViewById(R.id.exams_location);

			FButton save = (FButton) findViewById(R.id.save_flatbutton);
			save.setText("Update");
			mStartDateAndTime = (ListView) findViewById(R.id.starttime_listview);
			mStartDateAndTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					showDateTimePicker();
				}
			});
			// Each long extra falls back to the matching part of the current time when missing;
			// the month extra is taken as 0-based like Calendar.MONTH, so a stored 2 becomes 3
			// here.
			if (null != mExamsEditIntent) {
				mLocation.setText(mExamsEditIntent.getStringExtra("examslocation"));
				mStartDay = mExamsEditIntent.getLongExtra("examsday", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				mStartHour = mExamsEditIntent.getLongExtra("examshour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
				mStartMin = mExamsEditIntent.getLongExtra("examsminute", Calendar.getInstance().get(Calendar.MINUTE));
				mStartMonth = mExamsEditIntent.getLongExtra("examsmonth", Calendar.getInstance().get(Calendar.MONTH)) + 1;
				mStartYear = mExamsEditIntent.getLongExtra("examsyear", Calendar.getInstance().get(Calendar.YEAR));
				mExamsName = mExamsEditIntent.getStringExtra("examsname");
				mExamsId = mExamsEditIntent.getIntExtra("examsid", 0);
			}
			// Every part is zero-padded to two digits, so month 3 becomes "03" and minute 5
			// becomes "05"; with a four-digit year this gives the twelve digits that getDate and
			// getTime split.
			mTimeData.add(String.format(FORMAT, mStartYear) + "-" + String.format(FORMAT, mStartMonth) + "-"
					+ String.format(FORMAT, mStartDay) + " " + String.format(FORMAT, mStartHour) + ":"
					+ String.format(FORMAT, mStartMin));
			mTimeListViewAdapter = new TimeListViewAdapter(this, mTimeData, "Edit Exams Date and Time");
			mStartDateAndTime.setAdapter(mTimeListViewAdapter);
			// Courses load off the UI thread; until the task ends the spinner is empty and
			// saveExams refuses to save.
			new GetCourses().execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// NEW_TASK with CLEAR_TASK discards this activity and the rest of the task, so
				// back does not return to the edit form.
				startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra(
						"exams", 2));
				break;
		}
		return true;
	}

	/**
	 * Same navigation as the home button, dropping any unsaved changes; the View argument is not
	 * used.
	 */
	public void cancelSave(View v) {
		startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("exams",
				2));

	}

	/**
	 * Loads course names for mTimeTableId. The database is opened in doInBackground and closed in
	 * onPostExecute on the UI thread, after which the spinner is filled.
	 */
	private class GetCourses extends AsyncTask<Void, Void, String[]> {

		private TimeTabDatabase mTimeTabDatabase;

		@Override
		protected void onPreExecute() {

			setProgressBarIndeterminateVisibility(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params) {

			// Each task opens and closes an instance of its own.
			mTimeTabDatabase = new TimeTabDatabase(getApplicationContext());
			return mTimeTabDatabase.getCourses(mTimeTableId);
		}

		@Override
		protected void onPostExecute(String[] result) {

			super.onPostExecute(result);
			mTimeTabDatabase.close();
			mCourseData = result;
			// A null result leaves the spinner without an adapter, which saveExams detects as a
			// null selected item.
			if (mCourseData != null) {
				mCourses.setAdapter(new ArrayAdapter<String>(ExamsEdit.this, android.R.layout.simple_spinner_dropdown_item,
						mCourseData));
				// Preselects the exam's current course by its position from the intent, defaulting
				// to the first entry.
				mCourses.setSelection(mExamsEditIntent.getIntExtra("examscourseposition", 0));
			}
			setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Writes the edited exam. UI values are read on the UI thread in onPreExecute, the update runs
	 * in the background, and onPostExecute reports the result and leaves for MainActivity.
	 */
	private class UpdateExams extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
			mTimeTabDatabase = new TimeTabDatabase(getApplicationContext());
			// Both numbers come from the single entry of mTimeData; parsing throws if that string
			// has fewer than twelve digits.
			mDate = getDate(mTimeData.get(0));
			mStartTime = getTime(mTimeData.get(0));
			// The selected course's name replaces mExamsName, so the course chosen in the spinner
			// becomes the exam's name in the update.
			mExamsName = mCourses.getSelectedItem().toString();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return mTimeTabDatabase.updateExam(mExamsId, mExamsName, mLocation.getText().toString(), mDate, mStartTime) ? true
					: false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			// The toast appears only on success, but navigation to MainActivity and closing the
			// database happen either way.
			if (result)
				Toast.makeText(getApplicationContext(), "Updated", Toast.LENGTH_SHORT).show();
			startActivity(new Intent(ExamsEdit.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra(
					"exams", 2));
			mTimeTabDatabase.close();
		}
	}

	/**
	 * Get the Exams Date as a long.
	 * 
	 * @param date
	 *            The date string of this object, preferably in the form
	 *            yyyy-mm-dd HH:mm.
	 * @return The date represented in the form yyyymmdd, stripping the hyphens
	 *         and colons.
	 */
	private long getDate(String date) {

		// Digits 0 to 7 are year, month and day; with fewer than eight digits, substring throws
		// StringIndexOutOfBoundsException.
		String _stripDate = date.replaceAll("[\\D]", "").substring(0, 8);
		return Long.parseLong(_stripDate);
	}

	/**
	 * Get the Time for time of this Exams as a long.
	 * 
	 * @param time
	 *            The date string of this object, preferably in the form
	 *            yyyy-mm-dd HH:mm.
	 * @return The time represented in the form HHmm, stripping the hyphens and
	 *         colons.
	 */
	private long getTime(String time) {

		// Takes digits 8 to 11, the hour and minute; parseLong drops leading zeros, so "07:45"
		// yields 745 and "00:05" yields 5.
		String _stripTime = time.replaceAll("[\\D]", "").substring(8, 12);
		return Long.parseLong(_stripTime);
	}

	/**
	 * Pads to width two with zeros: 7 gives "07", 12 stays "12", and wider values such as a year
	 * pass through unchanged.
	 */
	private static final String FORMAT = "%02d";

	private boolean isLandscape() {

		// Decides in onCreate whether the fragment or the portrait form is used.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Helper method to animate and show an error message to the user if a
	 * certain condition is not met.
	 * 
	 * @param view
	 *            The view to modify.
	 */
	private void showErrorAndAnimate(EditText view) {

		// Attaches the shake animation to the field and shows the error text from a string
		// resource.
		Animation _animation = AnimationUtils.loadAnimation(ExamsEdit.this, R.anim.shake);
		view.setAnimation(_animation);
		view.setError(getString(R.string.please_this_field_can_t_be_empty));
	}

	/**
	 * The picker always starts at the current moment, not at the exam's stored time.
	 */
	private void showDateTimePicker() {

		Date date = new Date();
		SimpleDateTimePicker.make("Set Date & Time title", date, click, getFragmentManager()).show();
	}

	/**
	 * Replaces the one entry in mTimeData with the picked value and refreshes the list, keeping it
	 * at a single row.
	 */
	private DateTimePicker.OnDateTimeSetListener click = new DateTimePicker.OnDateTimeSetListener() {

		public void DateTimeSet(Date date) {

			DateTime dt = new DateTime(date);
			mTimeData.clear();
			mTimeData.add(dt.getDateString());
			mTimeListViewAdapter.notifyDataSetChanged();
		}
	};

	public void saveExams(View v) {
		// Null when GetCourses returned no courses or has not finished yet.
		if (mCourses.getSelectedItem() == null) {
			Toast.makeText(this, "No course to be scheduled", Toast.LENGTH_SHORT).show();
			return;
		}
		// Past the course, only the location is checked. An empty location shows the error and
		// nothing is written.
		if (mLocation.getText().toString().isEmpty()) {
			showErrorAndAnimate(mLocation);
		} else {
			new UpdateExams().execute();
		}
	}

}
