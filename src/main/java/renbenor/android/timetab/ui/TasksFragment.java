/*
 * Shows the tasks of the selected timetable in a list that a spinner switches between uncompleted
 * and completed tasks. Each switch starts a GetTasks load, which reads the database off the main
 * thread into Tasks objects with a short course label, then swaps in a new TasksAdapter. Tapping a
 * row records its position and fades in a bar whose delete, edit and share buttons act on that
 * row. A long press opens a multi-select action mode to mark rows done, delete them or edit one.
 * onCreate depends on onAttach having stored the activity first.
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
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import renbenor.android.timetab.R;
import renbenor.android.timetab.Tasks;
import renbenor.android.timetab.actionbutton.AddFloatingActionButton;
import renbenor.android.timetab.adapter.TasksAdapter;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TasksFragment extends Fragment {

    /**
     * Status codes passed to GetTasks, the database query and TasksAdapter. Their values also
     * equal the spinner positions ("Uncompleted" is 0, "Completed" is 1), which onCreateActionMode
     * relies on.
     */
    public static final int UNCOMPLETED = 0;
    public static final int COMPLETED = 1;

    /**
     * Keys for the extras that editAction puts on the TaskEdit intent.
     */
    public static final String TASKNAME = "taskname";
    public static final String TASKID = "taskid";
    public static final String TASKDAY = "taskday";
    public static final String TASKHOUR = "taskhour";
    public static final String TASKMINUTE = "taskminute";
    public static final String TASKMONTH = "taskmonth";
    public static final String TASKTITLE = "tasktitle";
    public static final String TASKYEAR = "taskyear";
    public static final String TASKCOURSEPOSITION = "task_course_position";
    private TimeTabStateManager mStateManager;
    private int mTimeTableId;
    private TimeTabDatabase mTimeTabDatabase;
    private ListView mTaskListView;
    private TasksAdapter mTasksAdapter;
    private Spinner mTaskSpinner;
    private ArrayAdapter<String> mTaskSpinnerAdapter;
    /**
     * Stays -1 until the spinner first reports a selection. The row click handler only toggles the
     * button bar while this is not 1 (completed).
     */
    private int mTaskSpinnerPosition = -1;
    private List<Tasks> mTasksList;
    private SharedPreferences mSharedPreferences;
    private MainActivity mMainActivity;
    private int mNumberOfSelections = 0;
    /**
     * Both arrays are indexed by list position and are reallocated to the adapter's row count
     * after each load. mSelectedItemsId holds the row id reported by the list for each checked
     * position.
     */
    private int[] mSelectedItems;
    private int[] mSelectedItemsId;
    private MenuItem mActionEdit, mActionDone;
    /**
     * Row position that editAction reads. It is copied from mItemPosition or from the first
     * checked row just before each call.
     */
    private int mPosition;
    private LinearLayout mLinearLayout;
    private ImageButton mDeleteButton, mEditButton, mShareButton;
    private Animation mAnimUtils;
    /**
     * Position of the row tapped last. The delete, edit and share buttons all act on this row.
     */
    private int mItemPosition;
    private AddFloatingActionButton mAddFloatingActionButton;

    private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // The progress indicator is switched off again at the end of GetTasks.onPostExecute.
            getActivity().setProgressBarIndeterminateVisibility(true);
            switch (position){
                case 0:
                    // The background load reads into its own list. onPostExecute puts it in the
                    // shown list and builds a new adapter over it.
                    mTaskSpinnerPosition = 0;
                    new GetTasks().execute(UNCOMPLETED);
                    break;
                case 1:
                    mTaskSpinnerPosition = 1;
                    new GetTasks().execute(COMPLETED);
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }


    };

    public TasksFragment (){}

    public static TasksFragment newInstance(){
        return new TasksFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mMainActivity is already set here because the fragment lifecycle calls onAttach before
        // onCreate.
        mStateManager = new TimeTabStateManager(mMainActivity);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mMainActivity);

        // Read once per fragment. Every query and update below uses this timetable id.
        mTimeTableId = mStateManager.getSelectedTimeTableId();

        // Created once and never replaced. onPostExecute refills this same list, so the
        // action-mode handlers can index into it by list position.
        mTasksList = new ArrayList<>();
    }

    /**
     * Display a delete dialog
     */
    private void alertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
        builder.setTitle("Delete Confirmation");
        builder.setMessage("Are you sure you want to delete this schedule?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mTimeTabDatabase = new TimeTabDatabase(mMainActivity);
                // Deletes by the task id of the last tapped row, not by its list position.
                mTimeTabDatabase.deleteTask(mTasksAdapter.getItem(mItemPosition).getTaskId());
                mTimeTabDatabase.close();
                // Control returns to the activity here instead of reloading the list in place.
                mMainActivity.createTaskFragment();
            }
        });
        builder.setNegativeButton("No", null);
        builder.create().show();
    }

    /**
     * Hide the linear layout that displays three buttons
     */
    private void hideLinearLayout (){
        mAnimUtils = AnimationUtils.loadAnimation(mMainActivity, R.anim.fade_out);
        // The visibility is set before the fade starts, so the row click handler sees INVISIBLE
        // and fades the bar in on the next tap.
        mLinearLayout.setVisibility(View.INVISIBLE);
        mLinearLayout.startAnimation(mAnimUtils);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.task_layout, container, false);
        mTaskSpinner = (Spinner) view.findViewById(R.id.task_spinner);

        mAddFloatingActionButton = (AddFloatingActionButton) view.findViewById(R.id.add_flow_button);
        mAddFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent (mMainActivity, TasksActivity.class);
                // NEW_TASK with CLEAR_TOP removes any TasksActivity instances above an existing
                // one in the stack before it is shown.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        mLinearLayout = (LinearLayout) view.findViewById(R.id.list_viewclick);

        mDeleteButton = (ImageButton) view.findViewById(R.id.delete_schedule);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLinearLayout();
                alertDialog();
            }
        });

        mEditButton = (ImageButton) view.findViewById(R.id.edit_schedule);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLinearLayout();
                // editAction reads mPosition, so the tapped row is copied there first.
                mPosition = mItemPosition;
                editAction();
            }
        });

        mShareButton = (ImageButton) view.findViewById(R.id.share_schedule);
        mShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideLinearLayout();
                Tasks task = mTasksAdapter.getItem(mItemPosition);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Task Details");
                // The month is shown plus one, so a stored month of 0 with year 2020, day 5, hour
                // 9 and minute 7 reads "2020-1-5 9:7". The fields are not zero-padded.
                intent.putExtra(Intent.EXTRA_TEXT, "Task Title: " + task.getTaskTitle()
                +"\nCourse Name: " + task.getTaskCourseName() + "\nTask Date: " + task.getTaskYear()
                +"-" + (task.getTaskMonth() + 1) + "-" + task.getTaskDay() + " " + task.getTaskHour()
                +":" + task.getTaskMinute());

                startActivity(Intent.createChooser(intent, "Share via"));
            }
        });

        // The order of these labels must match UNCOMPLETED and COMPLETED, because spinner
        // positions are used directly as status codes.
        mTaskSpinnerAdapter = new ArrayAdapter<String>(getActivity() , android.R.layout.simple_spinner_item
        , new String[]{"Uncompleted", "Completed"});

        mTaskSpinner.setAdapter(mTaskSpinnerAdapter);
        mTaskSpinner.setOnItemSelectedListener(mItemSelectedListener);

        mTaskListView = (ListView) view.findViewById(R.id.task_listview);
        mTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The position is recorded even on the completed list, where the bar stays hidden.
                mItemPosition = i;

               if (mTaskSpinnerPosition != 1) {
                   // Each tap flips the bar between visible and invisible and plays the matching
                   // fade. A bar in any other visibility state is left as it is.
                   if (mLinearLayout.getVisibility() == View.VISIBLE) {
                       mAnimUtils = AnimationUtils.loadAnimation(mMainActivity, R.anim.fade_out);
                       mLinearLayout.setVisibility(View.INVISIBLE);
                   } else if (mLinearLayout.getVisibility() == View.INVISIBLE) {
                       mAnimUtils = AnimationUtils.loadAnimation(mMainActivity, R.anim.fade_in);
                       mLinearLayout.setVisibility(View.VISIBLE);
                   }
                   mLinearLayout.startAnimation(mAnimUtils);
               }

            }
        });

        mTaskListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Returning true marks the long press as handled by this listener.
                view.setSelected(true);
                return true;
            }
        });

        // Modal multiple choice makes checking rows open the action mode below. That mode updates
        // the selection arrays through onItemCheckedStateChanged.
        mTaskListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mTaskListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

                actionMode.getMenuInflater().inflate(R.menu.therest, menu);
                mActionEdit = menu.findItem(R.id.action_edit);
                mActionDone = menu.findItem(R.id.action_done);

                // On the completed list only the delete action stays visible.
                if (mTaskSpinner.getSelectedItemPosition() == COMPLETED) {
                    mActionEdit.setVisible(false);
                    mActionDone.setVisible(false);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false means the menu built in onCreateActionMode is not changed
                // afterwards.
                return false;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
                int id = menuItem.getItemId();

                switch (id) {
                    case R.id.action_done:
                        mTimeTabDatabase = new TimeTabDatabase(mMainActivity);
                        // The sparse array can keep entries for positions that were unchecked
                        // again, with the value false. Those entries are skipped.
                        SparseBooleanArray checkedPositions = mTaskListView.getCheckedItemPositions();
                        for (int i = 0; i < checkedPositions.size(); i++) {
                            if (!checkedPositions.valueAt(i)) {
                                continue;
                            }
                            Tasks task = mTasksList.get(checkedPositions.keyAt(i));
                            int taskId = task.getTaskId();
                            String taskTitle = task.getTaskTitle();
                            String taskCourseName = task.getTaskCourseName();
                            long date = task.getTaskDate();

                            // Rewrites the task with its existing title, course and date, setting
                            // its status to COMPLETED and its completion time to the current time
                            // in milliseconds.
                            mTimeTabDatabase.updateTask(taskId, mTimeTableId, taskTitle, taskCourseName, date, COMPLETED, new Date().getTime());
                        }
                        mTimeTabDatabase.close();
                        mMainActivity.createTaskFragment();
                        actionMode.finish();
                        break;
                    case R.id.action_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
                        builder.setTitle("Delete Confirmation");
                        builder.setMessage("Are you sure you want to delete this task schedule?");
                        builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                mTimeTabDatabase = new TimeTabDatabase(mMainActivity);
                                // Walks from the last list index down to 0. It passes each slot of
                                // mSelectedItemsId to deleteTask, and the action mode ends before
                                // the database is closed.
                                for (int s = mTasksList.size() - 1; s >= 0; s--) {
                                    mTimeTabDatabase.deleteTask(mSelectedItemsId[s]);
                                }
                                actionMode.finish();
                                mTimeTabDatabase.close();
                                mMainActivity.createTaskFragment();
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                actionMode.finish();
                            }
                        });

                        builder.create().show();
                        break;
                    case R.id.action_edit:
                        SparseBooleanArray checkedRows = mTaskListView.getCheckedItemPositions();
                        // indexOfValue(true) finds the first checked entry, and keyAt turns it
                        // into a list position. The edit action is only visible while exactly one
                        // row is checked.
                        mPosition = checkedRows.keyAt(checkedRows.indexOfValue(true));
                        editAction();
                        actionMode.finish();
                        break;
                }
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // The counter and the checked ids are reset when the action mode ends, so a later
                // delete takes only the rows checked in its own action mode.
                mNumberOfSelections = 0;
                // The id array is resized to the current row count, so it still matches the list
                // indices after a reload.
                mSelectedItemsId = new int[mTasksAdapter.getCount()];
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
                // The count drives the edit action: it is hidden once a second row is checked and
                // shown again when the count drops back to 1.
                if (b){
                    mNumberOfSelections += 1;
                    if (mNumberOfSelections > 1){
                        mActionEdit.setVisible(false);
                    }
                    // i is the list position and l the row id from the adapter. Both are stored at
                    // index i and cleared to -1 when the row is unchecked.
                    mSelectedItems[i] = i;
                    mSelectedItemsId[i] = (int) l;
                } else {
                    mNumberOfSelections -= 1;
                    if (mNumberOfSelections == 1) {
                        mActionEdit.setVisible(true);
                    }
                    mSelectedItems[i] = -1;
                    mSelectedItemsId[i] = -1;
                }

                String numberOfSelection = Integer.toString(mNumberOfSelections);
                Spannable newActionBarTitle = new SpannableString(numberOfSelection);
                // The action mode title shows the current selection count, drawn in white.
                newActionBarTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, newActionBarTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionMode.setTitle(newActionBarTitle);
            }
        });

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the fragment to be hosted only by MainActivity.
        mMainActivity = (MainActivity) activity;
    }

    /**
     * Loads one status of tasks into its own list off the main thread. Then, on the main thread, it
     * puts them in mTasksList, attaches a new adapter and resets the selection arrays.
     */
    private class GetTasks extends AsyncTask<Integer, Void, Integer> {

        private Cursor mCursor;
        private List<Tasks> mLoadedTasks = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {

            // A separate database object is opened for this load and closed before returning. The
            // field is shared with the other handlers that reopen it.
            mTimeTabDatabase = new TimeTabDatabase(mMainActivity);

            switch (integers[0]) {
                case TasksFragment.UNCOMPLETED:
                    mCursor = mTimeTabDatabase.getTasks(UNCOMPLETED, mTimeTableId);
                    getTasks(mCursor, mLoadedTasks);

                    mCursor.close();
                    mTimeTabDatabase.close();
                    return UNCOMPLETED;
                case TasksFragment.COMPLETED:
                    mCursor = mTimeTabDatabase.getTasks(COMPLETED, mTimeTableId);
                    getTasks(mCursor, mLoadedTasks);

                    mCursor.close();
                    mTimeTabDatabase.close();
                    return COMPLETED;
                default:
                    break;
            }

            // Only reached for a code other than 0 or 1. onPostExecute then matches no case and
            // keeps the previous adapter.
            return 100;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The list is refilled here on the main thread, so the adapter's list changes only on
            // the UI thread.
            mTasksList.clear();
            mTasksList.addAll(mLoadedTasks);

            switch (integer){
                case UNCOMPLETED:
                    mTasksAdapter = new TasksAdapter(mMainActivity, mTasksList, UNCOMPLETED);
                    break;
                case COMPLETED:
                    mTasksAdapter = new TasksAdapter(mMainActivity, mTasksList, COMPLETED);
                    break;
            }
            mTaskListView.setAdapter(mTasksAdapter);
            // Fresh selection arrays match the new row count. Without this,
            // onItemCheckedStateChanged could index past the end after the list grows.
            mSelectedItems = new int[mTasksAdapter.getCount()];
            mSelectedItemsId = new int[mTasksAdapter.getCount()];
            mMainActivity.setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Read the tasks from the cursor into the given list, building the initials of each task's course.
     */
    private void getTasks (Cursor cursor, List<Tasks> tasksList){

        // A null cursor leaves the list unchanged.
        if (cursor != null) {
            StringBuffer shortName = null;
            if (cursor.moveToFirst()) {
               while (cursor.isAfterLast() == false){
                   int taskId = cursor.getInt(cursor.getColumnIndex(TimeTabConstants.TASK_ID.toString()));
                   String taskTitle = cursor.getString(cursor.getColumnIndex(TimeTabConstants.TASK_TITLE.toString()));
                   String taskCourseName = cursor.getString(cursor.getColumnIndex(TimeTabConstants.TASK_COURSE.toString()));
                   long taskDate = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.TASK_DATE.toString()));
                   long taskTimeCompleted = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.TASK_TIME_COMPLETED.toString()));
                   // The colour is stored in default preferences under the course name itself. It
                   // falls back to red when no entry exists.
                   int taskColor = mSharedPreferences.getInt(taskCourseName, Color.RED);
                   // Names of up to three characters are used whole in upper case, so "art" gives
                   // "ART". Longer names without a space give only their first letter, so
                   // "Biology" gives "B".
                   if (taskCourseName.length() <= 3){
                       shortName = new StringBuffer(taskCourseName.toUpperCase(Locale.getDefault()));
                   } else if (taskCourseName.length() > 3){
                       String first = taskCourseName.substring(0,1).toUpperCase(Locale.getDefault());
                       shortName = new StringBuffer(first);
                       if (taskCourseName.contains(" ")) {
                           int index = taskCourseName.indexOf(" ");
                           String rest = taskCourseName.substring(index);
                               // Text after the first space shorter than three characters
                               // takes the first branch, so "Math 1" gives "M1".
                               try {
                                   // For "Introduction to Programming", rest is " to Programming"
                                   // and its first three characters trimmed are "to", so the else
                                   // branch runs. For "Computer Science", rest " Science" takes
                                   // this branch and appends "S", giving "CS".
                                   if (rest.length() <= 2 || !(rest.startsWith(" and ") || rest.substring(0, 3).trim().contains("to")
                                           || rest.substring(0, 3).trim().contains("of") || rest.substring(0, 3).trim().contains("in"))){
                                       shortName.append(rest.substring(0, 2).toUpperCase(Locale.getDefault()).trim());

                                       // rest still starts with a space here, so secondIndex is 0.
                                       // After trimming, trimmedRest is the whole rest of the name, and
                                       // its first space marks the third word.
                                       int secondIndex = rest.indexOf(" ");
                                       rest = rest.trim();
                                       String trimmedRest = rest.substring(secondIndex);

                                       // For "Data Structures and Algorithms", trimmedRest is
                                       // "Structures and Algorithms". Its first space leads to "
                                       // and", so "A" is appended, giving "DSA". A name containing
                                       // "&" gets no third letter.
                                       if (trimmedRest.contains(" ") && !trimmedRest.contains("&")) {
                                           int thirdIndex = trimmedRest.indexOf(" ");

                                           shortName.append(trimmedRest.substring(thirdIndex).substring(0,2).toUpperCase(Locale.getDefault()).trim());
                                       }

                                   } else {
                                       // For " to Programming", getIndexOfString returns 4,
                                       // leaving "Programming". Only its first letter is kept,
                                       // giving "IP".
                                       int indexOfString = getIndexOfString(rest);
                                       StringBuffer nextWord = new StringBuffer(rest.substring(indexOfString, rest.length()));

                                       if (nextWord.length() != 0){
                                           shortName.append(nextWord.delete(1, nextWord.length()).toString().toUpperCase(Locale.getDefault()));
                                       }
                                   }
                                } catch (StringIndexOutOfBoundsException e){
                                   // A name ending in a space, such as "Math ", leaves rest as "
                                   // ". The two-character substring then throws, and the task
                                   // keeps just "M" as its short name.
                                   e.printStackTrace();
                               }
                           }
                      }
                   // shortName is rebuilt on every row by one of the two length branches, so each
                   // task gets its own label.
                   tasksList.add(new Tasks(taskId, taskTitle, taskCourseName, taskDate, taskColor, shortName.toString(), taskTimeCompleted));
                   cursor.moveToNext();
               }
            }
        }
    }

    /**
     * Get the number of characters to skip over a connecting word
     * (" to ", " in ", " of " or " and ") contained in the string.
     *
     * @param string the string to check
     * @return 4 for " to ", " in " or " of ", 5 for " and ", otherwise 1
     */
    private int getIndexOfString (String string){
        String to = " to ";
        String and = " and ";
        String in = " in ";
        String of = " of ";

        // Checks run in a fixed order and test containment anywhere in the string, not only at its
        // start. When none match, 1 is returned, which just skips the leading space of rest.
        return string.contains(to) ? 4 : string.contains(in) ? 4 : string.contains(of) ? 4: string.contains(and) ? 5 : 1;
    }

    /**
     * Getting the data of a chosen task to be edited.
     */
    private void editAction (){
        // mPosition indexes the current adapter, so it must be a valid row of the list loaded
        // last.
        Tasks task = mTasksAdapter.getItem(mPosition);
        mTimeTabDatabase = new TimeTabDatabase(mMainActivity);
        Cursor mCursor = mTimeTabDatabase.getCourseName(mTimeTableId);
        // i counts the course rows before the one whose name equals the task's course. If no row
        // matches, i ends equal to the number of course rows.
        int i = 0;
        if (mCursor != null) {
            if (mCursor.moveToFirst()) {
                while (mCursor.isAfterLast() == false) {
                    String courseName = mCursor.getString(mCursor.getColumnIndex(TimeTabConstants.COURSE_NAME.toString()));

                    if (task.getTaskCourseName().contentEquals(courseName)){
                        break;
                    }

                    i++;
                    mCursor.moveToNext();
                }
            }
        }
        mCursor.close();
        mTimeTabDatabase.close();
        Intent intent = new Intent(mMainActivity, TaskEdit.class);
        intent.putExtra(TASKNAME, task.getTaskCourseName());
        intent.putExtra(TASKID, task.getTaskId());
        intent.putExtra(TASKDAY, task.getTaskDay());
        intent.putExtra(TASKHOUR, task.getTaskHour());
        intent.putExtra(TASKMINUTE, task.getTaskMinute());
        intent.putExtra(TASKMONTH, task.getTaskMonth());
        intent.putExtra(TASKTITLE, task.getTaskTitle());
        intent.putExtra(TASKYEAR, task.getTaskYear());
        // The course's row index in getCourseName's order, passed so the edit screen can preselect
        // that course.
        intent.putExtra(TASKCOURSEPOSITION, i);
        startActivity(intent);
    }
}
