/*
 * Lets the user change an existing task. In portrait it fills the title from the launching intent
 * and builds the due date from the intent's date parts, showing it as one list row that opens a
 * date-time picker. It loads the timetable's course names into a spinner on a background thread.
 * Update writes the task back and starts MainActivity with the "tasks" extra set to 1. In
 * landscape the layout gets a TasksEditFragment instead, and the portrait fields are left unset.
 * The list mTaskDt is shared: the picker callback replaces its entry and saveTask parses it into
 * the stored due-date number.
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
import java.util.Date;
import java.util.List;

public class TaskEdit extends Activity
{
	private EditText mTasksTitle;
	private Spinner mTaskSpinner;
	private TimeTabDatabase mTimeTabDatabase;
	public String[] mCourses;
	private Intent mIntent;
	private int mTimeTableId;
	private TimeListViewAdapter mTimeListViewAdapter;
	/**
	 * Holds at most one formatted due-date string; the adapter displays it and saveTask reads
	 * index 0.
	 */
	private List<String> mTaskDt = new ArrayList<String>();
	private ListView mTaskDate;
	private TimeTabStateManager mStateManager;
	/**
	 * Zero-pads each date and time part to at least two digits: a month of 3 becomes "03", while a
	 * four-digit year passes unchanged.
	 */
	private static final String FORMAT = "%02d";

	public boolean isLanscape()
	{
		int orientation = getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Has to be requested before setContentView below, so the title bar can show the spinner
		// that the background tasks toggle.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.tasks_edit_layout);
		// In landscape the fragment does the editing, and the spinner, title, list and intent
		// fields below are never assigned.
		if (isLanscape())
		{
			showFragments();
		}
		else
		{
			mStateManager = new TimeTabStateManager(TaskEdit.this);
			mTimeTableId = mStateManager.getSelectedTimeTableId();
			mTaskSpinner = (Spinner) findViewById(R.id.task_course);
			mTasksTitle = (EditText) findViewById(R.id.task_title);
			mTaskDate = (ListView) findViewById(R.id.starttime_listview);
			FButton save = (FButton) findViewById(R.id.save_flatbutton);
			save.setText("Update");
			mTaskDate.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// The picker opens at the current moment, not at the task's stored due date;
					// its result arrives in mDateTimeListener.
					SimpleDateTimePicker.make("Set Task Due Date and Time",
							new Date(), mDateTimeListener, getFragmentManager())
							.show();
				}
			});
			mIntent = getIntent();
			if (mIntent != null)
			{
				mTasksTitle.setText(mIntent.getStringExtra("tasktitle"));
				// Builds "yyyy-MM-dd HH:mm" from the extras. The month extra is zero-based, hence
				// the + 1. A missing extra falls back to 0, so a missing month shows as "01".
				mTaskDt.add(String.format(FORMAT,
						mIntent.getLongExtra("taskyear", 0))
						+ "-"
						+ String.format(FORMAT,
								mIntent.getLongExtra("taskmonth", 0) + 1)
						+ "-"
						+ String.format(FORMAT,
								mIntent.getLongExtra("taskday", 0))
						+ " "
						+ String.format(FORMAT,
								mIntent.getLongExtra("taskhour", 0))
						+ ":"
						+ String.format(FORMAT,
								mIntent.getLongExtra("taskminute", 0)));
				mTimeListViewAdapter = new TimeListViewAdapter(TaskEdit.this,
						mTaskDt, "Set Task Due Date and Time");
				mTaskDate.setAdapter(mTimeListViewAdapter);
			}
			// Courses load off the UI thread; the spinner stays empty until onPostExecute fills
			// it.
			new GetCourses().execute();
		}
	}

	/**
	 * Opens the database in doInBackground and closes it in onPostExecute, so the shared
	 * mTimeTabDatabase field holds an open instance between the two steps.
	 */
	private class GetCourses extends AsyncTask<Void, Void, String[]>
	{
		@Override
		protected void onPreExecute()
		{
			setProgressBarIndeterminateVisibility(true);
			super.onPreExecute();
		}

		@Override
		protected String[] doInBackground(Void... params)
		{
			mTimeTabDatabase = new TimeTabDatabase(getApplicationContext());
			return mTimeTabDatabase.getCourses(mTimeTableId);
		}

		@Override
		protected void onPostExecute(String[] result)
		{
			super.onPostExecute(result);
			mTimeTabDatabase.close();
			setProgressBarIndeterminateVisibility(false);
			mCourses = result;
			mTaskSpinner.setAdapter(new ArrayAdapter<String>(TaskEdit.this,
					android.R.layout.simple_spinner_dropdown_item, mCourses));
			// Reselects the task's course by its index in the loaded list, falling back to the
			// first course when the extra is missing.
			mTaskSpinner.setSelection(mIntent.getIntExtra(
					"task_course_position", 0));
		}

	}

	private DateTimePicker.OnDateTimeSetListener mDateTimeListener = new DateTimePicker.OnDateTimeSetListener()
	{

		@Override
		public void DateTimeSet(Date date)
		{
			DateTime dt = new DateTime(date);
			// Clearing first keeps the list at one entry, so saveTask's get(0) reads the latest
			// pick.
			mTaskDt.clear();
			mTaskDt.add(dt.getDateString());
			mTimeListViewAdapter.notifyDataSetChanged();

		}
	};

	private long getDate(String date)
	{
		// Keeps the first 12 digits, so "yyyy-MM-dd HH:mm" becomes yyyyMMddHHmm, and parses them
		// as one number. A string with fewer than 12 digits makes substring throw.
		date = date.replaceAll("[\\D]", "").substring(0, 12);
		return Long.parseLong(date);
	}

	public void saveTask(View v)
	{
		final String title = mTasksTitle.getText().toString();
		// An empty title shakes the field and shows an error instead of saving.
		if (title.isEmpty())
		{
			animateEditText(mTasksTitle);
		}
		else
		{
			// Date and course are read on the UI thread and captured as finals for the background
			// update.
			final long due_date = getDate(mTaskDt.get(0));
			final String course_name = mTaskSpinner.getSelectedItem()
					.toString();
			new AsyncTask<Void, Void, Boolean>()
			{

				@Override
				protected void onPreExecute()
				{
					setProgressBarIndeterminateVisibility(true);
				}

				@Override
				protected Boolean doInBackground(Void... params)
				{
					mTimeTabDatabase = new TimeTabDatabase(TaskEdit.this);
					// "taskid" falls back to 0 when the extra is absent. The last argument is the
					// completion time, 0 for a task still open.
					return (mTimeTabDatabase.updateTask(
							mIntent.getIntExtra("taskid", 0), mTimeTableId,
							title, course_name, due_date, TasksFragment.UNCOMPLETED, 0)) ? true : false;
				}

				@Override
				protected void onPostExecute(Boolean result)
				{
					super.onPostExecute(result);
					// Success only adds the toast. Either way the user is sent to MainActivity,
					// and CLEAR_TOP closes any activities stacked above an existing MainActivity
					// in the task.
					if (result)
					{
						Toast.makeText(TaskEdit.this, "Updated",
								Toast.LENGTH_SHORT).show();
					}
					setProgressBarIndeterminateVisibility(false);
					Intent in = new Intent(TaskEdit.this, MainActivity.class);
					in.putExtra("tasks", 1);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				}

			}.execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			// The action-bar home button leads to the same place as Cancel, but without
			// FLAG_ACTIVITY_NEW_TASK.
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("tasks", 1);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;

		}

		// Returns true for every menu item, handled or not.
		return true;
	}

	public void Cancel(View v)
	{
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("tasks", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void animateEditText(EditText t)
	{
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.shake);
		t.startAnimation(animation);
		t.setError(getString(R.string.please_this_field_can_t_be_empty));

	}

	private void showFragments()
	{
		// Looks for an existing fragment first, so that after a configuration change restores
		// fragments a second copy isn't added.
		TasksEditFragment tasksEditFragment = (TasksEditFragment) getFragmentManager()
				.findFragmentById(R.id.tasks_schedules);
		if (tasksEditFragment == null)
		{
			tasksEditFragment = TasksEditFragment.newInstance();
			FragmentTransaction ft = getFragmentManager()
					.beginTransaction();
			ft.setCustomAnimations(R.anim.bounce_in_down,
					R.anim.slide_out_right);
			ft.replace(R.id.tasks_schedules, tasksEditFragment);
			ft.commit();
		}

	}
}
