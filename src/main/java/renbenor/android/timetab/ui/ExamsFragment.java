/*
 * Lets the user enter an exam's location and date-time, then stores them for the course picked in
 * ExamsListFragment and returns to the main screen. onAttach and onCreate capture the host
 * activity, context and default preferences before onCreateView builds a one-item list holding the
 * current time as "yyyy-MM-dd HH:mm". Tapping that item opens a picker whose listener replaces the
 * item. Save reads the course name stored under ExamsListFragment.COURSE_SELECTED, splits the
 * shown string into date and time numbers, and inserts them on a background task before navigating
 * back.
 */
package renbenor.android.timetab.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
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

@SuppressLint("NewApi")
public class ExamsFragment extends Fragment {

	private FButton mSaveButton;
	private FButton mCancelButton;

	private Context mContext;
	private ExamsActivity mExamsActivity;
	private SharedPreferences mSharedPreferences;
	private TimeListViewAdapter mTimeListViewAdapter;
	private TimeTabDatabase mTimeTabDatabase;

	private EditText mLocation;
	private ListView mStartDateAndTime;

	private List<String> mTimeData;

	/**
	 * Filled by saveExams from the digits of the single list entry: the first eight digits give
	 * the date, the next four the time.
	 */
	private long mDate;
	private long mStartTime;

	/**
	 * Pads to at least two digits, so month 3 becomes "03" while a four-digit year passes
	 * unchanged.
	 */
	private static final String FORMAT = "%02d";

	/**
	 * Created with the fragment, so the default shown is the moment the fragment was constructed,
	 * not when its view is redrawn.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.exams_layout_, container, false);
		// The list always holds exactly one entry; both this setup and the picker listener keep it
		// that way, and saveExams reads index 0.
		mTimeData = new ArrayList<String>();

		// Current date and time as "yyyy-MM-dd HH:mm"
		String date = String.format(FORMAT, mCalendar.get(Calendar.YEAR)) + "-"
				+ String.format(FORMAT, mCalendar.get(Calendar.MONTH) + 1)
				+ "-"
				+ String.format(FORMAT, mCalendar.get(Calendar.DAY_OF_MONTH))
				+ " "
				+ String.format(FORMAT, mCalendar.get(Calendar.HOUR_OF_DAY))
				+ ":" + String.format(FORMAT, mCalendar.get(Calendar.MINUTE));

		mTimeData.add(date);
		// mExamsActivity is already set here because onAttach runs before onCreateView.
		mTimeListViewAdapter = new TimeListViewAdapter(mExamsActivity,
				mTimeData, "Set Exams Date and Time");

		mLocation = (EditText) view.findViewById(R.id.exams_location);
		mStartDateAndTime = (ListView) view
				.findViewById(R.id.starttime_listview);

		mStartDateAndTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDateTimePicker();
			}
		});

		mStartDateAndTime.setAdapter(mTimeListViewAdapter);

		mSaveButton = (FButton) view.findViewById(R.id.save_flatbutton);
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

	/**
	 * Clears the list and adds the picked value, so the one-entry rule holds. getDate and getTime
	 * expect its digits in year, month, day, hour, minute order.
	 */
	private DateTimePicker.OnDateTimeSetListener click = new DateTimePicker.OnDateTimeSetListener() {

		@Override
		public void DateTimeSet(Date date) {

			DateTime dateTime = new DateTime(date);
			mTimeData.clear();
			mTimeData.add(dateTime.getDateString());
			mTimeListViewAdapter.notifyDataSetChanged();

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity doubles as the context for toasts, intents and the database.
		mContext = getActivity();
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mExamsActivity = (ExamsActivity) activity;
	}

	public static ExamsFragment newInstance() {
		return new ExamsFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			gotoMainActivity();
			break;
		default:
			break;
		}
		// Returns true for every item, including ones not handled.
		return true;
	}

	/**
	 * Used by Cancel, the home button and the end of a save. setFlags replaces any flags on the
	 * intent with only these two.
	 */
	private void gotoMainActivity() {
		startActivity(new Intent(mContext, MainActivity.class).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("exams", 2));
	}

	private void saveExams() {

		// Parsed before any validation, so the entry must contain at least 12 digits or substring
		// throws StringIndexOutOfBoundsException.
		mDate = getDate(mTimeData.get(0));
		mStartTime = getTime(mTimeData.get(0));

		// Empty when no course has been clicked, which leads to the toast below.
		final String courseName = mSharedPreferences.getString(
				ExamsListFragment.COURSE_SELECTED, "");
		final String location = mLocation.getText().toString();

		// Location is checked first, so when both are missing only the field error shows.
		if (location.isEmpty()) {
			showErrorAndAnimate(mLocation);
		} else if (courseName.isEmpty()) {
			Toast.makeText(mContext, "Please select a course", Toast.LENGTH_SHORT)
					.show();
		} else {

			AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					mExamsActivity.setProgressBarIndeterminateVisibility(true);
				}

				@Override
				protected Boolean doInBackground(Void... params) {

					// Opened on the background thread but kept in a field so onPostExecute can
					// close it on the main thread.
					mTimeTabDatabase = new TimeTabDatabase(mContext);

					// Reads the same preference key again instead of using courseName.
					return mTimeTabDatabase.insertIntoExamsTable(
							mSharedPreferences.getString(
									ExamsListFragment.COURSE_SELECTED, ""),
							location, mDate, mStartTime);
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);

					if (!result) {
						Toast.makeText(mContext, "Not inserted", Toast.LENGTH_SHORT).show();
					}

					// Navigation to the main screen happens whatever the insert returned; a failure
					// shows a toast.
					mTimeTabDatabase.close();
					mExamsActivity.setProgressBarIndeterminateVisibility(false);
					gotoMainActivity();
				}
			};

			task.execute();

		}

	}

	private long getDate(String value) {
		// Removing every non-digit turns "yyyy-MM-dd HH:mm" into twelve digits yyyyMMddHHmm; the
		// first eight are kept as the date number.
		String digits = value.replaceAll("[\\D]", "").substring(0, 8);
		long date = Long.parseLong(digits);
		// The original string serves as the log tag.
		Log.v(value, date + "");
		return date;
	}

	private long getTime(String value) {
		// Digits 8 to 11 are hour and minute, so "09:05" becomes "0905" and parses to 905.
		value = value.replaceAll("[\\D]", "").substring(8, 12);
		return Long.parseLong(value);
	}

	private void showErrorAndAnimate(EditText editText) {
		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		editText.setAnimation(shake);
		editText.setError("Please this field can't be empty");
	}

	private void showDateTimePicker() {
		// The picker always opens at the current moment, not at the value already shown.
		SimpleDateTimePicker.make("Set Exams Date and Time", new Date(), click,
				getFragmentManager()).show();
	}

}
