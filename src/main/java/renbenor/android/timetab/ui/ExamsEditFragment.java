/*
 * Provides the landscape edit form for an exam inside ExamsEdit. onAttach stores the host,
 * onCreate reads the exam's stored parts from the host's intent and formats them, and onCreateView
 * joins those strings into one date-time row and fills the location, so these must run in that
 * order. The course is not picked here. Saving reads the name that ExamsEditListFragment stored
 * under its COURSE_SELECTED preference key, checks it and the location, and UpdateExams then
 * writes the exam and returns to MainActivity.
 */
package renbenor.android.timetab.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import renbenor.android.timetab.R;
import renbenor.android.timetab.adapter.TimeListViewAdapter;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.datetimepicker.DateTime;
import renbenor.android.timetab.datetimepicker.DateTimePicker;
import renbenor.android.timetab.datetimepicker.SimpleDateTimePicker;
import renbenor.android.timetab.flatbutton.FButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ExamsEditFragment extends Fragment {

	/**
	 * Zero-pads each part to two digits, so 5 becomes "05".
	 */
	private static final String FORMAT = "%02d";
	private TimeTabDatabase mTimeTabDatabase;
	private EditText mLocation;
	/**
	 * Static, so shared by all fragment instances; saveExams sets them before UpdateExams reads
	 * them.
	 */
	private static long mDate, mStartTime;
	private ListView mStartDateAndTime;
	/**
	 * Holds one entry, the displayed date-time; saveExams parses index 0 and the picker callback
	 * replaces it.
	 */
	private List<String> mTimeData;
	private TimeListViewAdapter mTimeListViewAdapter;
	private Intent mIntent;
	private FButton mCancelButton;
	private FButton mSaveButton;
	private SharedPreferences mSharedPreferences;
	/**
	 * Host activity captured in onAttach; it is used as the context throughout, including in
	 * onCreate before the view exists.
	 */
	private ExamsEdit mExamsEdit;
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * Formatted parts filled in onCreate and joined in onCreateView into the initial row.
	 */
	private String mExamsYear;
	private String mExamsMonth;
	private String mExamsDay;
	private String mExamsHour;
	private String mExamsMinute;
	private String mExamsLocation;
	private int mExamsId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.exams_layout_, container, false);

		mTimeData = new ArrayList<String>();
		// Joined as year-month-day hour:minute, which gives the twelve digits that getDate and
		// getTime split.
		mTimeData.add(mExamsYear + "-" + mExamsMonth + "-" + mExamsDay + " " + mExamsHour + ":" + mExamsMinute);
		mTimeListViewAdapter = new TimeListViewAdapter(mExamsEdit, mTimeData, "Edit Exams Date and Time");
		mLocation = (EditText) view.findViewById(R.id.exams_location);
		mLocation.setText(mExamsLocation);
		mStartDateAndTime = (ListView) view.findViewById(R.id.starttime_listview);
		mStartDateAndTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				showDateTimePicker();
			}
		});
		mStartDateAndTime.setAdapter(mTimeListViewAdapter);
		mSaveButton = (FButton) view.findViewById(R.id.save_flatbutton);
		mSaveButton.setText("Update");
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				saveExams();
			}
		});

		mCancelButton = (FButton) view.findViewById(R.id.cancel_flatbutton);
		mCancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				gotoMainActivity();
			}
		});
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// These are the same default preferences the list fragment writes the chosen course into.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mExamsEdit);
		mIntent = mExamsEdit.getIntent();

		// Each extra falls back to the current calendar value; padding keeps single digits two
		// wide, so hour 9 becomes "09".
		mExamsYear = String.format(FORMAT, mIntent.getLongExtra("examsyear", mCalendar.get(Calendar.YEAR)));
		// One is added to the 0-based month, the extra or the fallback, so an extra of 2 shows as
		// 03.
		mExamsMonth = String.format(FORMAT, mIntent.getLongExtra("examsmonth", mCalendar.get(Calendar.MONTH)) + 1);
		mExamsDay = String.format(FORMAT, mIntent.getLongExtra("examsday", mCalendar.get(Calendar.DAY_OF_MONTH)));
		mExamsHour = String.format(FORMAT, mIntent.getLongExtra("examshour", mCalendar.get(Calendar.HOUR_OF_DAY)));
		mExamsMinute = String.format(FORMAT, mIntent.getLongExtra("examsminute", mCalendar.get(Calendar.MINUTE)));
		// Row id for the update; 0 when the extra is missing.
		mExamsId = mIntent.getIntExtra("examsid", 0);
		mExamsLocation = mIntent.getStringExtra("examslocation");
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// Casts the host, so this fragment only works attached to ExamsEdit; any other activity
		// raises ClassCastException.
		mExamsEdit = (ExamsEdit) activity;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				gotoMainActivity();
				break;
		}
		return true;
	}

	/**
	 * Take the user back to the main activity of the app.
	 */
	private void gotoMainActivity() {

		// CLEAR_TOP reuses an existing MainActivity in the back stack and finishes the activities
		// above it, unlike the host, which clears the whole task.
		startActivity(new Intent(mExamsEdit, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
				.putExtra("exams", 2));
	}

	/**
	 * Parsing comes before the checks, so a row with fewer than twelve digits throws even when the
	 * location is empty; the location is checked before the course, so only one message shows at a
	 * time.
	 */
	public void saveExams() {

		mStartTime = getTime(mTimeData.get(0));
		mDate = getDate(mTimeData.get(0));
		if (mLocation.getText().toString().isEmpty()) {
			showErrorAndAnimate(mLocation);
		} else if (mSharedPreferences.getString(ExamsEditListFragment.COURSE_SELECTED, "").isEmpty()) {
			Toast.makeText(mExamsEdit, "No course to be scheduled", Toast.LENGTH_SHORT).show();
		} else {
			new UpdateExams().execute();
		}
	}

	/**
	 * Opens the database in onPreExecute on the UI thread, updates in the background using the
	 * course name from preferences, and closes it in onPostExecute before navigating back.
	 */
	private class UpdateExams extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			mExamsEdit.setProgressBarIndeterminateVisibility(true);
			mTimeTabDatabase = new TimeTabDatabase(mExamsEdit);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return mTimeTabDatabase.updateExam(mExamsId,
					mSharedPreferences.getString(ExamsEditListFragment.COURSE_SELECTED, ""), mLocation.getText()
							.toString(), mDate, mStartTime) ? true : false;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			super.onPostExecute(result);
			mExamsEdit.setProgressBarIndeterminateVisibility(false);
			// Only success triggers the toast; closing and navigation run whatever the result.
			if (result)
				Toast.makeText(mExamsEdit, "Updated", Toast.LENGTH_SHORT).show();
			mTimeTabDatabase.close();
			gotoMainActivity();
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

		// Keeps the first eight digits left after stripping non-digits, the year, month and day;
		// fewer digits make substring throw.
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

		// Digits 8 to 11, the hour and minute; "07:45" gives 745 because parseLong drops the
		// leading zero.
		String _stripTime = time.replaceAll("[\\D]", "").substring(8, 12);
		return Long.parseLong(_stripTime);
	}

	/**
	 * Takes no arguments; its state comes from the host's intent in onCreate.
	 */
	public static ExamsEditFragment newInstance() {

		return new ExamsEditFragment();
	}

	/**
	 * Helper method to animate and show an error message to the user if a
	 * certain condition is not met.
	 * 
	 * @param view
	 *            The view to modify.
	 */
	private void showErrorAndAnimate(EditText view) {

		// Shakes the field and sets a literal error string rather than a resource.
		Animation _animation = AnimationUtils.loadAnimation(mExamsEdit, R.anim.shake);
		view.setAnimation(_animation);
		view.setError("Please this field can't be empty");
	}

	private void showDateTimePicker() {

		// The picker is seeded with the current moment, not the exam's stored time.
		Date date = new Date();
		SimpleDateTimePicker.make("Edit Exams Date & Time", date, click, getFragmentManager()).show();
	}

	/**
	 * Replaces the single row and refreshes it, so mTimeData stays at one entry.
	 */
	private DateTimePicker.OnDateTimeSetListener click = new DateTimePicker.OnDateTimeSetListener() {

		public void DateTimeSet(Date date) {

			DateTime dt = new DateTime(date);
			mTimeData.clear();
			mTimeData.add(dt.getDateString());
			mTimeListViewAdapter.notifyDataSetChanged();
		}
	};
}
