/*
 * Creates a new task from inside TasksActivity. The due date starts as the moment the fragment
 * object was constructed, formatted "yyyy-MM-dd HH:mm" as the only entry of mData; tapping that
 * row opens a date-time picker whose result replaces it. Save needs a non-empty title and a course
 * name stored in default SharedPreferences under "task_course". SaveTask then inserts the task on
 * a background thread. Both Save and Cancel end by starting MainActivity with "tasks" set to 1 in
 * a cleared task.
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
import android.view.LayoutInflater;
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
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class TaskFragment extends Fragment
{

	private FButton mSaveButton;
	private FButton mCancelButton;
	private EditText mTasksTitle;
	/**
	 * Set once when the fragment object is created and never refreshed, so the default due date is
	 * that moment, even if the view is inflated later.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private TimeTabDatabase mTimeTabDatabase;
	private ListView mTaskDate;
	private List<String> mData;
	private SharedPreferences mSharedPreferences;
	private TimeTabStateManager mStateManager;
	private Context mContext;
	static String format = "%02d";
	private int mTimeTableId;
	private TimeListViewAdapter mTimeListViewAdapter;
	/**
	 * Set in onAttach; the cast makes TasksActivity the only possible host.
	 */
	private TasksActivity mTaskActivity;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mTaskActivity = (TasksActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mStateManager = new TimeTabStateManager(mContext);
		mTimeTableId = mStateManager.getSelectedTimeTableId();
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.task_fragment, container, false);
		// A new list for each view; the adapter below and the picker listener both work on this
		// same list.
		mData = new ArrayList<String>();

		// Calendar months are zero-based, hence the + 1; HOUR_OF_DAY runs 0-23, so 2 PM shows as
		// "14".
		mData.add(String.format(format, mCalendar.get(Calendar.YEAR)) + "-"
				+ String.format(format, mCalendar.get(Calendar.MONTH) + 1)
				+ "-" + String.format(format, mCalendar.get(Calendar.DATE))
				+ " "
				+ String.format(format, mCalendar.get(Calendar.HOUR_OF_DAY))
				+ ":" + String.format(format, mCalendar.get(Calendar.MINUTE)));
		mSaveButton = (FButton) view.findViewById(R.id.save_flatbutton);
		mSaveButton.setOnClickListener(mButtonClickListener);

		mCancelButton = (FButton) view.findViewById(R.id.cancel_flatbutton);
		mCancelButton.setOnClickListener(mButtonClickListener);

		mTasksTitle = (EditText) view.findViewById(R.id.task_title);

		mTaskDate = (ListView) view.findViewById(R.id.starttime_listview);

		mTaskDate.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				SimpleDateTimePicker
						.make("Set Task Due Date and Time", new Date(),
								mDateTimeListener,
								getActivity().getFragmentManager()).show();
			}
		});
		mTimeListViewAdapter = new TimeListViewAdapter(mTaskActivity, mData,
				"Set Task Due Date and Time");
		mTaskDate.setAdapter(mTimeListViewAdapter);
		return view;
	}

	/**
	 * One listener serves both buttons and dispatches on the clicked view's id.
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.cancel_flatbutton:
				cancel();
				break;
			case R.id.save_flatbutton:
				saveTask();
				break;

			}
		}
	};

	public void cancel()
	{
		Intent intent = new Intent(mTaskActivity, MainActivity.class);
		intent.putExtra("tasks", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// CLEAR_TASK, used together with NEW_TASK, empties the whole task before MainActivity
		// starts, so Back doesn't return here.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private DateTimePicker.OnDateTimeSetListener mDateTimeListener = new DateTimePicker.OnDateTimeSetListener()
	{

		@Override
		public void DateTimeSet(Date date)
		{
			DateTime dt = new DateTime(date);
			mData.clear();
			mData.add(dt.getDateString());
			mTimeListViewAdapter.notifyDataSetChanged();
		}
	};

	private void saveTask()
	{
		final String title = mTasksTitle.getText().toString();
		if (title.isEmpty())
		{
			animateEditText(mTasksTitle);
		}
		else
		{
			final long due_date = getDate(mData.get(0));
			// The course comes from preferences rather than a widget. An absent key yields an
			// empty string, and the save is refused with a toast.
			final String course_name = mSharedPreferences.getString(
					"task_course", "");
			if (course_name.isEmpty())
			{
				Toast.makeText(mTaskActivity, "Please select a course",
						Toast.LENGTH_SHORT).show();
			}
			else
			{
				new SaveTask(title, course_name, due_date).execute();
			}

		}
	}

	/**
	 * Carries the title, course and due date captured on the UI thread into the background insert.
	 */
	private class SaveTask extends AsyncTask<Void, Void, Boolean>
	{
		private String mTitle, mCourseName;
		private long mDate;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			mTaskActivity.setProgressBarIndeterminateVisibility(true);
		}

		public SaveTask(String title, String course_name, long date)
		{
			mTitle = title;
			mCourseName = course_name;
			mDate = date;
		}

		@Override
		protected Boolean doInBackground(Void... params)
		{
			mTimeTabDatabase = new TimeTabDatabase(mContext);
			return mTimeTabDatabase.createATask(mTitle, mCourseName, mDate, 0,
					mTimeTableId);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);
			// A failed insert only adds a toast; the database is closed and the screen is left
			// either way.
			if (!result)
				Toast.makeText(mContext,
						"There was an error, Did you select a course?",
						Toast.LENGTH_LONG).show();
			mTaskActivity.setProgressBarIndeterminateVisibility(false);
			mTimeTabDatabase.close();
			Intent intent = new Intent(mTaskActivity, MainActivity.class);
			intent.putExtra("tasks", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	private long getDate(String date)
	{
		// Unlike TaskEdit's version, every digit is kept. "yyyy-MM-dd HH:mm" gives 12 digits, well
		// within long's 19-digit range, while a string with no digits makes parseLong throw.
		date = date.replaceAll("[\\D]", "");
		return Long.parseLong(date);
	}

	private void animateEditText(EditText t)
	{
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.shake);
		t.startAnimation(animation);
		t.setError(getString(R.string.please_this_field_can_t_be_empty));
	}

	/**
	 * Takes no arguments; onCreate gets all other state from the host activity and preferences.
	 */
	public static TaskFragment newInstance()
	{
		return new TaskFragment();
	}

}
