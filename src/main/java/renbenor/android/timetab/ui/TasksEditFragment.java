/*
 * Edits an existing task: the hosting activity's intent supplies the task's id, title and due
 * date, which are shown in a title field and a one-row list. Picking a new date replaces that row.
 * Update writes the title, chosen course and date to the database on a background thread and then
 * returns to MainActivity. The date is shared as the single string in mTimeData: the adapter
 * displays it, the picker listener overwrites it, and saveTask parses it back into a number.
 * onAttach must run before onCreate because every later step uses mTaskEdit as its context.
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

public class TasksEditFragment extends Fragment {

    /**
     * Hosting activity, set in onAttach; serves as the Context for the database, preferences,
     * toasts and intents, and as the source of the launching intent.
     */
    private TaskEdit mTaskEdit;

    private EditText mTitle;
    private ListView mTimeListView;
    private FButton mUpdateButton;
    private FButton mCancelButton;

    private TimeListViewAdapter mTimeListViewAdapter;

    private TimeTabDatabase mTimeTabDatabase;
    private TimeTabStateManager mStateManager;

    /**
     * Always holds exactly one date string, and the adapter is built on this same list. Clearing
     * and re-adding, then notifying the adapter, is how the displayed row is refreshed.
     */
    private List<String> mTimeData;

	private Intent mIntent;

    private long mTaskDay, mTaskMonth, mTaskYear, mTaskHour, mTaskMinute;
    private String mTaskTitle;
    private String mCourseName;
    private int mTimeTableId;

	private SharedPreferences mSharedPreferences;
    /**
     * Pads each numeric field to at least two digits, e.g. month 3 becomes "03" and minute 5
     * becomes "05", so the date string has a fixed digit layout.
     */
    private static final String FORMAT = "%02d";

    public static TasksEditFragment newInstance() {
        return new TasksEditFragment();
    }

    public TasksEditFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement TaskEdit.
        mTaskEdit = (TaskEdit) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTimeData = new ArrayList<String>();
        mTimeTabDatabase = new TimeTabDatabase(mTaskEdit);
        mStateManager = new TimeTabStateManager(mTaskEdit);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mTaskEdit);

        mTimeTableId = mStateManager.getSelectedTimeTableId();

        mIntent = mTaskEdit.getIntent();

        mTaskYear = mIntent.getLongExtra("taskyear", Calendar.getInstance().get(Calendar.YEAR));
        // The +1 is applied to the extra as well as to the default, so the extra is expected
        // 0-based like Calendar.MONTH. An extra of 0 becomes 1 and is shown as "01".
        mTaskMonth = mIntent.getLongExtra("taskmonth", Calendar.getInstance().get(Calendar.MONTH)) + 1;
        mTaskDay = mIntent.getLongExtra("taskday", Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		mTaskHour = mIntent.getLongExtra("taskhour", Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        mTaskMinute = mIntent.getLongExtra("taskminute", Calendar.getInstance().get(Calendar.MINUTE));
		mTaskTitle = mIntent.getStringExtra("tasktitle");

		// Produces year-month-day hour:minute. With a four-digit year this yields exactly twelve
		// digits, which getDate relies on.
		mTimeData.add(String.format(FORMAT, mTaskYear) + "-" + String.format(FORMAT, mTaskMonth) + "-" + String.format(FORMAT, mTaskDay) +
                    " " + String.format(FORMAT, mTaskHour) + ":" + String.format(FORMAT, mTaskMinute));

        mTimeListViewAdapter = new TimeListViewAdapter(mTaskEdit, mTimeData, "Set Due Date and Time");
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.task_fragment, container, false);

        mTitle = (EditText) rootView.findViewById(R.id.task_title);
		mTitle.setText(mTaskTitle);
        mTimeListView = (ListView) rootView.findViewById(R.id.starttime_listview);
        mTimeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The picker always opens at the current time, not at the task's stored date. Its
                // result arrives through mDateTimeListener.
                SimpleDateTimePicker
                        .make("Set Task Due Date and Time", new Date(), mDateTimeListener, getFragmentManager())
                        .show();
            }
        });
        mTimeListView.setAdapter(mTimeListViewAdapter);
        mUpdateButton = (FButton) rootView.findViewById(R.id.save_flatbutton);
        mUpdateButton.setText("Update");
        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTask();
            }
        });


        mCancelButton = (FButton) rootView.findViewById(R.id.cancel_flatbutton);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cancel();
            }
        });
        return rootView;
    }

    private DateTimePicker.OnDateTimeSetListener mDateTimeListener = new DateTimePicker.OnDateTimeSetListener() {
        @Override
        public void DateTimeSet(Date date) {
            // Swaps the single displayed date for the picked one. This keeps mTimeData at one
            // element, which saveTask reads by index 0.
            DateTime time = new DateTime(date);
            mTimeData.clear();
            mTimeData.add(time.getDateString());
            mTimeListViewAdapter.notifyDataSetChanged();
        }
    };

	/**
	 * Strips every non-digit and parses the first twelve digits as a long. For example, a
	 * "yyyy-MM-dd HH:mm" string becomes the number yyyyMMddHHmm. Fewer than twelve digits throws
	 * StringIndexOutOfBoundsException.
	 */
	private long getDate(String date){
		String digits = date;
		digits = digits.replaceAll("[\\D]", "");
		String firstTwelveDigits = digits.substring(0, 12);
		return Long.parseLong(firstTwelveDigits);
	}

    private void saveTask() {
        final String title = mTitle.getText().toString();
        // An empty title blocks saving. The field shakes and shows an error instead.
        if (title.isEmpty()) {
			animateEditText(mTitle);
        } else {
			// The date is parsed before the course check, so a malformed date string fails even
			// when no course is selected.
			final long date = getDate(mTimeData.get(0));
            // An empty "task_edit_course" preference means no course is chosen, and then no update is
            // started.
            mCourseName = mSharedPreferences.getString(TaskEditListFragment.COURSE_SELECTED, "");
            if (mCourseName.isEmpty()) {
                Toast.makeText(mTaskEdit, "Please select a course", Toast.LENGTH_SHORT).show();
            } else {
                // Runs the database update off the main thread. onPostExecute then runs on the
                // main thread, where toasts and starting activities are allowed.
                new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        mTimeTabDatabase = new TimeTabDatabase(mTaskEdit);
                        // A missing "taskid" extra falls back to 0.
                        boolean status = mTimeTabDatabase.updateTask(mIntent.getIntExtra("taskid", 0),
								mTimeTableId, title, mCourseName, date, 0, 0);
                        if (status) {
                            return true;
                        } else {
                            return false;
                        }
                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        // A failed update shows no message but still navigates back, so the user
                        // is not told the change was lost.
                        if (result) {
                            Toast.makeText(mTaskEdit, "Updated", Toast.LENGTH_SHORT).show();
                        }
                        // CLEAR_TOP brings an existing MainActivity to the front and finishes the
                        // activities above it, including this editor.
                        Intent backIntent = new Intent(mTaskEdit, MainActivity.class);
                        backIntent.putExtra("tasks", 1);
                        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        backIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(backIntent);
                    }
                }.execute();
            }
        }
    }

	/**
	 * Leaves without saving, using the same navigation back to MainActivity as a completed update.
	 */
	private void Cancel() {
		Intent intent = new Intent(mTaskEdit, MainActivity.class);
        intent.putExtra("tasks", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
	}

    /**
     * Loads the shake animation and sets the empty-field error on the given field. Saving does not
     * continue after this.
     */
    private void animateEditText(EditText editText){
        Animation anim = AnimationUtils.loadAnimation(mTaskEdit, R.anim.shake);
        editText.startAnimation(anim);
        editText.setError(getString(R.string.please_this_field_can_t_be_empty));
    }

}
