/*
 * Screen for scheduling a task: the user enters a title, picks a course and a date-time, then
 * saves. In landscape it only places a TaskFragment into the layout; in portrait it builds the
 * form itself. The list mTimeData holds the chosen date-time text shown by mTimeAdapter; the
 * picker listener replaces that text, and saveTask turns it into a number. Courses for the
 * timetable id read from the state manager are loaded off the UI thread by GetCourses. Saving also
 * runs in the background and then restarts MainActivity in a cleared task.
 */
package renbenor.android.timetab.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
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
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Allows the user to schedule a task.
 * 
 */
@SuppressLint("NewApi")
public class TasksActivity extends Activity {

	private Spinner mTaskSpinner;
	private TimeListViewAdapter mTimeAdapter;
	private ListView mStartListView;
	private EditText mTasksTitle;
	private int mTimeTableId;
	private TimeTabDatabase mTimeTabDatabase;
	private TimeTabStateManager mStateManager;
	private Calendar mCalendar = Calendar.getInstance();
	/**
	 * Pads each field to at least two digits, so a minute of 7 becomes "07", while a four-digit
	 * year is left as is.
	 */
	static String format = "%02d";
	/**
	 * In portrait this holds exactly one entry: the current time at first, then each picker
	 * result; saveTask reads index 0.
	 */
	List<String> mTimeData = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or the window rejects it; both background tasks rely on
		// it to show their progress spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.tasks_layout);
		
		// Only the portrait branch sets up the form fields and list below.
		if (isMultiPane()) {
			showFragments();
		} else {

			// Builds "yyyy-MM-dd HH:mm" from the current time; the month gets +1 because Calendar
			// counts months from 0.
			final String dateTime = new StringBuilder()
					.append(String.format(format, mCalendar.get(Calendar.YEAR)))
					.append("-")
					.append(String.format(format, mCalendar.get(Calendar.MONTH) + 1))
					.append("-")
					.append(String.format(format,mCalendar.get(Calendar.DAY_OF_MONTH)))
					.append(" ")
					.append(String.format(format,mCalendar.get(Calendar.HOUR_OF_DAY)))
					.append(":")
					.append(String.format(format,mCalendar.get(Calendar.MINUTE)))
					.toString();

			mTimeData.add(dateTime);
			mTimeAdapter = new TimeListViewAdapter(this, mTimeData,"Set Start Date and Time");
			
			mStartListView = (ListView) findViewById(R.id.starttime_listview);
			mStartListView.setAdapter(mTimeAdapter);
			mStartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The picker opens at the current moment and reports the chosen value to
					// mDateTimeListener.
					SimpleDateTimePicker.make("Set Task Due Date and Time",
							new Date(), mDateTimeListener , getFragmentManager()).show();
				}
			});

			mTaskSpinner = (Spinner) findViewById(R.id.task_course);
			mStateManager = new TimeTabStateManager(this);
			// This id selects which courses are loaded and is stored with the new task.
			mTimeTableId = mStateManager.getSelectedTimeTableId();
			mTasksTitle = (EditText) findViewById(R.id.task_title);
			new GetCourses().execute(mTimeTableId);
		}
	}

	/**
	 * Strips all non-digit characters from the date string and parses the
	 * remaining digits as a number.
	 * 
	 * @param date
	 *            formatted date string
	 * @return long
	 */
	private long getDate(String date) {
		// Keeps only the digits, so a "yyyy-MM-dd HH:mm" string becomes the twelve-digit number
		// yyyyMMddHHmm, which orders the same way as the times.
		String filterNumbers = date.replaceAll("[\\D]", "");
		filterNumbers = filterNumbers.substring(0);
		return Long.parseLong(filterNumbers);
	}

	/**
	 * Saves the task to the database
	 * 
	 * @param view
	 *            caller
	 */
	public void saveTask(View view) {
		final String title = mTasksTitle.getText().toString();

		// An empty title only shakes the field and shows an error; nothing is saved.
		if (title.isEmpty()) {
			animateEditText(mTasksTitle);
		} else {
			// The spinner has no item when the course list has not loaded or came back empty.
			if (mTaskSpinner.getSelectedItem() == null) {
				Toast.makeText(this, "No course to be scheduled", Toast.LENGTH_SHORT).show();
				return;
			}

			final long date = getDate(mTimeData.get(0));
			final String courseName = mTaskSpinner.getSelectedItem().toString();

			new AsyncTask<Void, Void, Boolean>() {

				@Override
				protected void onPreExecute() {
					setProgressBarIndeterminateVisibility(true);
				}

				@Override
				protected Boolean doInBackground(Void... params) {
					mTimeTabDatabase = new TimeTabDatabase(TasksActivity.this);

					// The database is closed on both the success and the failure path before the
					// result is returned.
					if (mTimeTabDatabase.createATask(title, courseName, date,0L, mTimeTableId)) {
						mTimeTabDatabase.close();
						return true;
					} else {
						mTimeTabDatabase.close();
						return false;
					}
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					setProgressBarIndeterminateVisibility(false);
					// Returns to MainActivity whatever the save result was.
					Intent intent = new Intent(TasksActivity.this,
							MainActivity.class);
					intent.putExtra("tasks", 1);
					// Together these flags clear the existing task so MainActivity becomes its
					// root and this screen is not left on the back stack.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(intent);
				}
			}.execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemID = item.getItemId();
		switch (itemID) {
		case android.R.id.home:
			gotoMainActivity();
			break;
		default:
			break;
		}
		// Returns true for every item, so all menu selections count as handled here.
		return true;
	}

	public void Cancel(View view) {
		gotoMainActivity();
	}

	private void gotoMainActivity() {
		Intent intent = new Intent(TasksActivity.this,
				MainActivity.class);
		intent.putExtra("tasks", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
	}

	private class GetCourses extends AsyncTask<Integer, Void, String[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}
		@Override
		protected String[] doInBackground(Integer... params) {
			mTimeTabDatabase = new TimeTabDatabase(TasksActivity.this);
			// A null result means no courses exist for this timetable, which onPostExecute handles
			// with a dialog.
			return mTimeTabDatabase.getCourses(params[0]);
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);

			setProgressBarIndeterminateVisibility(false);
			if (result != null) {
				// Fills the spinner so saveTask can read the selected course name.
				mTaskSpinner.setAdapter(new ArrayAdapter<String>(
						TasksActivity.this,
						android.R.layout.simple_spinner_dropdown_item, result));
			} else {
				final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						TasksActivity.this);
				alertDialog.setTitle("No course saved");
				alertDialog
						.setMessage("Please no course has been saved so far, will you like to add a course in the course catalog?");
				alertDialog.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										TasksActivity.this,
										MainActivity.class);
								// This intent adds no clearing flags, so this screen stays on the
								// back stack behind MainActivity.
								intent.putExtra("course", 3);
								startActivity(intent);
							}
						});

				alertDialog.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								gotoMainActivity();
							}
						});
				// The dialog cannot be dismissed by back or outside taps, so the user must choose
				// one of the two buttons.
				alertDialog.setCancelable(false);
				AlertDialog dialog = alertDialog.create();
				dialog.show();
			}
		}
	}

	private void animateEditText(EditText editText) {
		final Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		editText.startAnimation(shake);
		editText.setError(getString(R.string.please_this_field_can_t_be_empty));
	}

	private boolean isMultiPane() {
		// Landscape counts as multi-pane; any other orientation gets the single-screen form.
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public void showFragments(){
		TaskFragment tasks = (TaskFragment) getFragmentManager().findFragmentById(R.id.tasks_schedules);
		// Reuses a fragment the system already restored into the container, so a recreated
		// activity does not add a second copy.
		if (tasks == null) {
			tasks = TaskFragment.newInstance();
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setCustomAnimations(R.anim.bounce_in_down, R.anim.slide_out_right);
			ft.replace(R.id.tasks_schedules, tasks);
			ft.commit();
		}
	}
	
	private DateTimePicker.OnDateTimeSetListener mDateTimeListener = new DateTimePicker.OnDateTimeSetListener() {
		@Override
		public void DateTimeSet(Date date) {
			// Replaces the single list entry with the picked date's text and refreshes the list;
			// saveTask later parses this text with getDate.
			DateTime dateTime = new DateTime(date);
			mTimeData.clear();
			mTimeData.add(dateTime.getDateString());
			mTimeAdapter.notifyDataSetChanged();
		}
	};
}
