/*
 * Shows the tasks of one course (the host activity's "coursename" extra) in the selected timetable
 * and lets the user edit, delete, share or complete them. GetTasks reads the rows off the main
 * thread, turning each into a Tasks with a course colour and short initials, then binds a
 * TasksAdapter. Tapping a row records its position and toggles a panel whose buttons act on that
 * position; long-press selection opens an action mode whose edit, delete and done actions act on
 * the checked rows. Every database change closes its TimeTabDatabase and then calls the host's
 * getTaksFragment.
 */
package renbenor.android.timetab.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import renbenor.android.timetab.R;
import renbenor.android.timetab.Tasks;
import renbenor.android.timetab.adapter.TasksAdapter;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The host must be a CourseProfileActivity, because onAttach casts to it and every database,
 * dialog and intent call here uses that reference.
 */
public class TasksCourseProfile extends Fragment {

    /**
     * Extra keys under which editAction hands the chosen task's fields to TaskEdit.
     */
    public static final String TASKDAY = "taskday";
    public static final String TASKMONTH = "taskmonth";
    public static final String TASKYEAR = "taskyear";
    public static final String TASKHOUR = "taskhour";
    public static final String TASKMINUTE = "taskminute";
    public static final String TASKID = "taskid";
    public static final String TASKNAME = "taskname";
    public static final String TASKTITLE = "tasktitle";
    public static final String TASKCOURSEPOSITION = "task_course_position";
    /**
     * Values for a task's completion status; the done action writes COMPLETED through updateTask.
     */
    public static final int UNCOMPLETED = 0;
    public static final int COMPLETED = 1;
    /**
     * Passed as the third TasksAdapter argument when the list adapter is built.
     */
    public static final int TASKSCOURSEPROFILEACTIVITY = 3;


    private TimeTabStateManager mStateManager;
    private List<Tasks> mTasksList;
    private TasksAdapter mTasksAdapter;
    private int mTimeTableId;
    private TimeTabDatabase mTimeTabDatabase;
    private Intent mIntent;
    private String mCourseName;
    private ListView mTaskListView;
    /**
     * Set in onAttach, which the fragment lifecycle runs before onCreate, so onCreate can already
     * use it.
     */
    private CourseProfileActivity mCourseProfileAcivity;
    /**
     * Panel holding the edit, delete and share buttons; its visibility is the toggle state that
     * onItemClick reads.
     */
    private LinearLayout mLinearLayout;
    private Animation mAnimUtils;

    /**
     * Count of checked rows in the current action mode; edit is offered only while it is exactly
     * one.
     */
    private int mNumberOfSelections = 0;
    private ImageButton mEditButton, mDeleteButton, mShareButton;
    /**
     * mItemPosition is the last tapped row, read by the panel buttons; mPosition is the row
     * editAction opens.
     */
    private int mItemPosition, mPosition;
    /**
     * Both arrays are indexed by list position and sized to the adapter count in onPostExecute; a
     * cleared slot holds -1.
     */
    private int[] mSelectedItems, mSelectedItemsId;
    private MenuItem mActionEdit, mActionDone;
    private SharedPreferences mSharedPreferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStateManager = new TimeTabStateManager(mCourseProfileAcivity);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mCourseProfileAcivity);
        mTimeTableId = mStateManager.getSelectedTimeTableId();
        mTasksList = new ArrayList<Tasks>();
        mIntent = mCourseProfileAcivity.getIntent();

        // Filters the tasks query in GetTasks.
        mCourseName = mIntent.getStringExtra("coursename");
    }

    /**
     * Visibility is set to INVISIBLE before the fade starts, so the next tap on a row fades the
     * panel back in.
     */
    private void hideLinearLayout() {
        mAnimUtils = AnimationUtils.loadAnimation(mCourseProfileAcivity, R.anim.fade_out);
        mLinearLayout.setVisibility(View.INVISIBLE);
        mLinearLayout.startAnimation(mAnimUtils);
    }

    /**
     * Confirms and deletes the task at mItemPosition; that field is read when Yes is pressed, not
     * when the dialog opens.
     */
    private void alertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCourseProfileAcivity);
        builder.setTitle("Delete Confirmation");
        builder.setMessage("Are you sure you want to delete this schedule?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTimeTabDatabase = new TimeTabDatabase(mCourseProfileAcivity);
                mTimeTabDatabase.deleteTask(mTasksAdapter.getItem(mItemPosition).getTaskId());
                mTimeTabDatabase.close();
                mCourseProfileAcivity.getTaksFragment();
            }
        });
        builder.setNegativeButton("No", null);
        builder.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.task_layout_course_profile_activity, container, false);
        mLinearLayout = (LinearLayout) rootView.findViewById(R.id.list_viewclick);
        mDeleteButton = (ImageButton) rootView.findViewById(R.id.delete_schedule);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLinearLayout();
                alertDialog();

            }
        });

        mEditButton = (ImageButton) rootView.findViewById(R.id.edit_schedule);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideLinearLayout();
                // editAction reads mPosition, so the tapped row is copied there first.
                mPosition = mItemPosition;
                editAction();
            }
        });

        mShareButton = (ImageButton) rootView.findViewById(R.id.share_schedule);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                hideLinearLayout();
                Tasks tasks = mTasksAdapter.getItem(mItemPosition);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/html");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Task Details");
                // One is added to the stored month, and hour and minute are not padded, so hour 9
                // and minute 5 print as "9:5".
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Task Title: " + tasks.getTaskTitle()
                                + "\nCourse Name: " + tasks.getTaskCourseName() +
                                "\nTask Date: " + tasks.getTaskYear() + "-" + (tasks.getTaskMonth() + 1) +
                                "-" + tasks.getTaskDay() + " " + tasks.getTaskHour() + ":" + tasks.getTaskMinute()
                );
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        });
        mTaskListView = (ListView) rootView.findViewById(R.id.task_listview);
        mTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the toggle so that whichever panel button is pressed next acts on
                // this row.
                mItemPosition = position;
                // Tapping a row toggles the action panel by fading it out when visible and in when
                // invisible, and sets the visibility to match.
                if (mLinearLayout.getVisibility() == View.VISIBLE) {
                    mAnimUtils = AnimationUtils.loadAnimation(mCourseProfileAcivity, R.anim.fade_out);
                    mLinearLayout.setVisibility(View.INVISIBLE);
                } else if (mLinearLayout.getVisibility() == View.INVISIBLE) {
                    mAnimUtils = AnimationUtils.loadAnimation(mCourseProfileAcivity, R.anim.fade_in);
                    mLinearLayout.setVisibility(View.VISIBLE);

                }
                // Plays whichever fade the branch above loaded.
                mLinearLayout.startAnimation(mAnimUtils);
            }
        });
        // The adapter only exists after onPostExecute, so panel and action-mode code that calls
        // mTasksAdapter needs the load to have finished.
        new GetTasks().execute();
        mTaskListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                return true;
            }
        });

        // With multiple modal choice, checking rows starts the action mode that the listener below
        // drives.
        mTaskListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        mTaskListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false means the menu needs no change after it is created.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Resets the count so the next action mode starts from zero.
                mNumberOfSelections = 0;
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Keeps references to the edit and done items so onItemCheckedStateChanged can
                // hide and show edit.
                mode.getMenuInflater().inflate(R.menu.therest, menu);
                mActionEdit = menu.findItem(R.id.action_edit);
                mActionDone = menu.findItem(R.id.action_done);
                // Each action mode starts with no checked ids: the delete dialog's Yes, answered
                // after the mode ended, takes only the rows checked in that mode.
                mSelectedItemsId = new int[mTasksAdapter.getCount()];

                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                int id = item.getItemId();
                switch (id) {
                    case R.id.action_edit:
                        SparseBooleanArray checkedRows = mTaskListView.getCheckedItemPositions();
                        // Unchecked rows can stay in the array with a false value, so the first
                        // true entry is found; with {2:false, 5:true}, indexOfValue gives 1 and
                        // keyAt(1) is 5.
                        mPosition = checkedRows.keyAt(checkedRows.indexOfValue(true));
                        editAction();
                        break;

                    // The dialog outlives the action mode, since mode.finish below runs before the
                    // user answers.
                    case R.id.action_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(mCourseProfileAcivity);
                        builder.setTitle("Delete Confirmation");
                        builder.setMessage("Are you sure you want to delete this task schedule?");
                        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mTimeTabDatabase = new TimeTabDatabase(mCourseProfileAcivity);
                                // Walks every slot of mSelectedItemsId from the last list index
                                // down, passing each stored id to deleteTask.
                                for (int i = mTasksList.size() - 1; i >= 0; i--) {
                                    mTimeTabDatabase.deleteTask(mSelectedItemsId[i]);

                                }
                                mTimeTabDatabase.close();
                                mCourseProfileAcivity.getTaksFragment();

                            }
                        });
                        builder.setNegativeButton("No", null);
                        builder.create().show();


                        break;
                    case R.id.action_done:
                        mTimeTabDatabase = new TimeTabDatabase(mCourseProfileAcivity);
                        // Mark every checked task as completed now
                        SparseBooleanArray checkedPositions = mTaskListView.getCheckedItemPositions();
                        // Positions reported false were unchecked after being checked, so they are
                        // skipped.
                        for (int i = 0; checkedPositions != null && i < checkedPositions.size(); i++) {
                            if (!checkedPositions.valueAt(i)) continue;
                            // Checked positions index mTasksList directly because that list backs
                            // the adapter.
                            Tasks tasks = mTasksList.get(checkedPositions.keyAt(i));
                            int taskId = tasks.getTaskId();
                            String taskTitle = tasks.getTaskTitle();
                            String courseName = tasks.getTaskCourseName();
                            long taskDate = tasks.getTaskDate();
                            long taskTimeCompleted = new Date().getTime();
                            // The row is rewritten with its own title, course and date, plus the
                            // COMPLETED status and the current time in milliseconds.
                            mTimeTabDatabase.updateTask(taskId, mTimeTableId, taskTitle, courseName, taskDate, COMPLETED, taskTimeCompleted);
                        }
                        mTimeTabDatabase.close();
                        mCourseProfileAcivity.getTaksFragment();
                        break;
                }
                // Every action ends the mode, which runs onDestroyActionMode and resets the count.
                mode.finish();
                return true;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // Checking a third row takes the count from 2 to 3 with edit hidden; unchecking
                // back down to 1 shows edit again.
                if (checked) {
                    mNumberOfSelections++;
                    if (mNumberOfSelections > 1) {
                        mActionEdit.setVisible(false);
                    }

                    mSelectedItems[position] = position;
                    mSelectedItemsId[position] = (int) id;
                } else {
                    mNumberOfSelections--;
                    if (mNumberOfSelections == 1) mActionEdit.setVisible(true);
                    mSelectedItems[position] = -1;
                    mSelectedItemsId[position] = -1;
                }
                // The action-mode title shows the current count in white.
                String value = Integer.toString(mNumberOfSelections);
                Spannable title = new SpannableString(value);
                title.setSpan(new ForegroundColorSpan(Color.WHITE), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mode.setTitle(title);
            }
        });

        return rootView;

    }

    /**
     * Runs on the GetTasks background thread and refills mTasksList from the cursor; a null cursor
     * leaves the list empty.
     */
    private void getTasks(Cursor cursor) {
        int color;
        mTasksList.clear();
        if (cursor == null) return;
        StringBuffer shortName = null;
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                int taskId = cursor.getInt(cursor.getColumnIndex(TimeTabConstants.TASK_ID.toString()));
                String taskTitle = cursor.getString(cursor.getColumnIndex(TimeTabConstants.TASK_TITLE.toString()));
                String courseName = cursor.getString(cursor.getColumnIndex(TimeTabConstants.TASK_COURSE.toString()));
                long taskDate = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.TASK_DATE.toString()));
                long taskTimeCompleted = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.TASK_TIME_COMPLETED.toString()));
                // Course colours are stored in the default preferences under the course name; a
                // course with no stored colour shows red.
                color = mSharedPreferences.getInt(courseName, Color.RED);

                // Build the short course initials shown in the list
                if (courseName.length() <= 3) {
                    shortName = new StringBuffer(courseName.toUpperCase(Locale.getDefault()));
                } else if (courseName.length() > 3) {
                    String first = courseName.substring(0, 1).toUpperCase(Locale.getDefault());
                    shortName = new StringBuffer(first);
                    String rest;
                    int index;
                    if (courseName.contains(" ")) {
                        index = courseName.indexOf(" ");
                        // rest keeps the leading space, e.g. " Science", so substring(0, 3) is the
                        // space plus the next two letters.
                        rest = courseName.substring(index);
                        try {
                            // Checks whether the second word is a connective; for "History of
                            // Art", rest is " of Art" and its first three characters trim to "of".
                            if (rest.length() > 2 && ((rest.startsWith(" and ")) || (rest.substring(0, 3).trim().contains("to"))
                                    || (rest.substring(0, 3).trim().contains("of")) || (rest.substring(0, 3).trim().contains("in")))) {

                                // Continuing "History of Art": the offset is 4, nextWord is "Art",
                                // it is cut to "A", and the result is "HA".
                                int indexOfString = getIndexOfString(rest);
                                StringBuffer nextWord = new StringBuffer(rest.substring(indexOfString, rest.length()));
                                if (nextWord.length() != 0) {
                                    shortName.append(nextWord.delete(1, nextWord.length()).toString().toUpperCase(Locale.getDefault()));
                                }

                            } else {

                                // For "Computer Science", rest " Science" adds "S", giving "CS"
                                // once the branch below finds no third word.
                                shortName.append(rest.substring(0, 2).toUpperCase(Locale.getDefault()).trim());
                                int secondIndex = rest.indexOf(" ");
                                // secondIndex is always 0 here because rest starts with a space, so
                                // trimmedRest is rest without that space, e.g. "Structures Lab".
                                String trimmedRest = rest.trim().substring(secondIndex);
                                // For "Data Structures Lab", trimmedRest "Structures Lab" has a
                                // space, so " Lab" adds "L" and gives "DSL"; a name containing "&"
                                // stops after its second piece.
                                if (trimmedRest.contains(" ") && !trimmedRest.contains("&")) {
                                    int thirdIndex = trimmedRest.indexOf(" ");
                                    shortName.append(trimmedRest.substring(thirdIndex).substring(0, 2).toUpperCase(Locale.getDefault()).trim());
                                }
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                            e.printStackTrace();

                        }
                    }
                }
                // shortName is declared outside the loop, so an exception above keeps whatever
                // initials were built before it.
                mTasksList.add(new Tasks(taskId, taskTitle, courseName, taskDate, color,
                        shortName.toString(), taskTimeCompleted));
                cursor.moveToNext();

            }
        }


    }

    // Offset past a leading connective word such as " to " or " and "
    private int getIndexOfString(String string) {
        String to = " to ";
        String and = " and ";
        String in = " in ";
        String of = " of ";

        // Searches the whole string, not only its start; " to Physics" contains " to ", so 4 skips
        // past it to "Physics", and when no connective is found, 1 skips only the leading space.
        if ((string.contains(to)) || (string.contains(in)) || string.contains(of)) {
            return 4;
        } else if ((string.contains(and))) {
            return 5;
        }
        return 1;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the fragment is attached to any other activity type.
        mCourseProfileAcivity = (CourseProfileActivity) activity;
    }

    /**
     * Builds the task list off the main thread, then creates the adapter and selection arrays on
     * the main thread in onPostExecute.
     */
    private class GetTasks extends AsyncTask<Void, Void, Void> {
        private Cursor mCursor;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            mTimeTabDatabase = new TimeTabDatabase(mCourseProfileAcivity);
            mCursor = mTimeTabDatabase.getTasks(mTimeTableId, mCourseName);
            getTasks(mCursor);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mTasksAdapter = new TasksAdapter(mCourseProfileAcivity, mTasksList, TASKSCOURSEPROFILEACTIVITY);
            mTaskListView.setAdapter(mTasksAdapter);
            // Selection arrays are sized to the loaded count, one slot per list position.
            mSelectedItems = new int[mTasksAdapter.getCount()];
            mSelectedItemsId = new int[mTasksAdapter.getCount()];
            // Clears the host's indeterminate progress indicator once the list is shown.
            mCourseProfileAcivity.setProgressBarIndeterminateVisibility(false);

        }
    }

    /**
     * Opens TaskEdit for the task at mPosition, passing along its fields and the index of its
     * course among the timetable's course names.
     */
    private void editAction() {

        // mPosition is the row to edit: the tapped row (panel) or the checked row (action mode).
        Tasks tasks = mTasksAdapter.getItem(mPosition);
        mTimeTabDatabase = new TimeTabDatabase(mCourseProfileAcivity);
        Cursor mCursor = mTimeTabDatabase.getCourseName(mTimeTableId);
        int counter = 0;
        // Counts rows until the task's course matches; with courses Math, Physics, Art and a
        // Physics task, counter ends at 1, and with no match it equals the row count.
        if ((mCursor != null) && (mCursor.moveToFirst())) {
            while (!mCursor.isAfterLast()) {
                String courseName = mCursor.getString(mCursor.getColumnIndex(TimeTabConstants.COURSE_NAME.toString()));
                // The match is exact and case-sensitive.
                if (tasks.getTaskCourseName().contentEquals(courseName)) {
                    break;
                } else {
                    counter++;
                }
                mCursor.moveToNext();
            }
        }
        mCursor.close();
        mTimeTabDatabase.close();
        Intent intent = new Intent(mCourseProfileAcivity, TaskEdit.class);
        intent.putExtra(TASKNAME, tasks.getTaskCourseName());
        intent.putExtra(TASKID, tasks.getTaskId());
        intent.putExtra(TASKDAY, tasks.getTaskDay());
        intent.putExtra(TASKHOUR, tasks.getTaskHour());
        intent.putExtra(TASKMINUTE, tasks.getTaskMinute());
        intent.putExtra(TASKMONTH, tasks.getTaskMonth());
        intent.putExtra(TASKTITLE, tasks.getTaskTitle());
        intent.putExtra(TASKYEAR, tasks.getTaskYear());
        // TaskEdit receives the counter as the course's position in the same course-name query
        // order.
        intent.putExtra(TASKCOURSEPOSITION, counter);

        startActivity(intent);
    }

}
