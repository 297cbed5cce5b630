/*
 * Shows the stored exams as a list and lets the user add, edit, share and delete them. After the
 * fragment is attached and created, onCreateView wires the views and starts GetSavedExams. That
 * task reads every exam row into mExams in the background, then installs an ExamsListViewAdapter
 * and sizes mSelectedItemsId to match. A tap on a row records its position and toggles a panel
 * whose share, edit and delete buttons act on that row. Long-press selection opens an action mode
 * that can edit one checked row or delete the checked rows. Edits go through editExams, which
 * hands the exam's values to ExamsEdit, and deletions end by asking MainActivity to rebuild the
 * exams fragment.
 */
package renbenor.android.timetab.ui;

import android.annotation.SuppressLint;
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

import renbenor.android.timetab.Exams;
import renbenor.android.timetab.R;
import renbenor.android.timetab.actionbutton.AddFloatingActionButton;
import renbenor.android.timetab.adapter.ExamsListViewAdapter;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class ExamFragment extends Fragment {

    /**
     * Intent extra keys under which editExams passes the chosen exam's id, name, time, date,
     * location and course index to ExamsEdit.
     */
    public static final String EXAMSID = "examsid";
    public static final String EXAMSNAME = "examsname";
    public static final String EXAMSHOUR = "examshour";
    public static final String EXAMSMINUTE = "examsminute";
    public static final String EXAMSDAY = "examsday";
    public static final String EXAMSMONTH = "examsmonth";
    public static final String EXAMSYEAR = "examsyear";
    public static final String EXAMSLOCATION = "examslocation";
    public static final String EXAMSCOURSEPOSITION = "examscourseposition";

    /**
     * Host activity, cast in onAttach; onCreate and the click handlers use it as the Context and
     * to call createExamsFragment, so they rely on onAttach having run first.
     */
    private MainActivity activity;
    /**
     * Action panel holding the share, delete and edit buttons; tapping a row shows or hides it.
     */
    private LinearLayout mLinearLayout;
    private ImageButton mShareButton;
    private ImageButton mDeleteButton;
    private ImageButton mEditButton;
    private ListView mExamsListView;
    private Animation mAnimUtils;
    private TimeTabDatabase mTimeTabDatabase;
    private SharedPreferences mSharedPreferences;
    private List<Exams> mExams;
    private ExamsListViewAdapter mExamsListViewAdapter;
    /**
     * Position of the row last tapped; the panel's share, delete and edit buttons all act on this
     * row.
     */
    private int mItemPosition;
    /**
     * Row handed to editExams, copied either from mItemPosition or from the first checked row in
     * action mode.
     */
    private int mPosition;
    /**
     * Selected timetable read in onCreate; only editExams uses it, to look up that timetable's
     * course names.
     */
    private int mTimeTableId;
    /**
     * Number of rows checked in the current action mode; it drives the title count and whether
     * Edit is shown.
     */
    private int mNumberOfSelections;
    /**
     * Indexed by list position: holds the row id of each checked row and -1 once a row is
     * unchecked. It is allocated in onPostExecute with one slot per loaded exam.
     */
    private int[] mSelectedItemsId;
    private AddFloatingActionButton mFloatingActionButton;
    private TimeTabStateManager mStateManager;
    /**
     * Edit action of the action-mode menu, hidden while more than one row is checked.
     */
    private MenuItem mEditMenuItem;



    /**
     * Asks for confirmation, then deletes the exam at mItemPosition by its id, opening and closing
     * a database helper just for that call; "No" only dismisses the dialog.
     */
    private void alertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Delete Confirmation");
        builder.setMessage("Are you sure you want to delete this schedule?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                mTimeTabDatabase = new TimeTabDatabase(activity);
                mTimeTabDatabase.deleteExams(mExamsListViewAdapter.getItem(mItemPosition).getExamsId());
                mTimeTabDatabase.close();
                // The exams list is rebuilt after deleting, so it reflects the database.
                activity.createExamsFragment();
            }
        });
        builder.setNegativeButton("No", null);
        builder.create().show();
    }

    /**
     * Fades the action panel out and makes it invisible; each panel button calls this first, so
     * the panel is closed before its dialog, edit screen or share chooser appears.
     */
    private void hideLinearLayout() {
        mAnimUtils = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
        mLinearLayout.startAnimation(mAnimUtils);
        mLinearLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment lifecycle calls onAttach before onCreate, so activity is already set here;
        // course colours are later read from these default preferences, keyed by course name.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        mExams = new ArrayList<Exams>();
        mStateManager = new TimeTabStateManager(activity);
        mTimeTableId = mStateManager.getSelectedTimeTableId();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.course_listview_, container, false);

        mLinearLayout = (LinearLayout) view.findViewById(R.id.list_viewclick);
        mExamsListView = (ListView) view.findViewById(R.id.tt_listview);

        // Opens ExamsActivity with no extras; FLAG_ACTIVITY_CLEAR_TOP finishes any activities
        // above an existing ExamsActivity instance in the task.
        mFloatingActionButton = (AddFloatingActionButton) view.findViewById(R.id.add_flow_button);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ExamsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        mDeleteButton = (ImageButton) view.findViewById(R.id.delete_schedule);
        mDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLinearLayout();
                alertDialog();
            }
        });

        mEditButton = (ImageButton) view.findViewById(R.id.edit_schedule);
        mEditButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideLinearLayout();
                // Copies the tapped row into mPosition, the field editExams reads.
                mPosition = mItemPosition;
                editExams();
            }
        });

        mShareButton = (ImageButton) view.findViewById(R.id.share_schedule);
        mShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                hideLinearLayout();
                // The shared text lists name, location, then year-month-day hour:minute, built by
                // plain string concatenation.
                Exams exams = mExamsListViewAdapter.getItem(mItemPosition);
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("text/html");
                share_intent.putExtra(Intent.EXTRA_SUBJECT, "Exams Details");
                // 1 is added to the stored month, so a month of 0 shows as 1; numbers are not
                // padded, so hour 9 and minute 5 give "9:5".
                share_intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Course Name: "
                                + exams.getExamsName()
                                + "\nLocation: "
                                + exams.getExamsLocation()
                                + "\nExams Date and Time: "
                                + exams.getExamsYear()
                                + "-"
                                + (exams.getExamsMonth() + 1L) + "-"
                                + exams.getExamsDay()
                                + " "
                                + exams.getExamsHour()
                                + ":"
                                + exams.getExamsMinute());
                startActivity(Intent.createChooser(share_intent, "Share via"));
            }
        });

        // The adapter is created only when this task finishes, so mExamsListViewAdapter and
        // mSelectedItemsId stay null until then.
        new GetSavedExams().execute();

        mExamsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mItemPosition = position;

                // Toggles the panel: visible becomes invisible with a fade-out, and invisible
                // becomes visible with a fade-in. If the panel is GONE, neither branch runs and
                // the animation last stored in mAnimUtils is started again.
                if (mLinearLayout.getVisibility() == View.VISIBLE) {
                    mAnimUtils = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
                    mLinearLayout.setVisibility(View.INVISIBLE);

                } else if (mLinearLayout.getVisibility() == View.INVISIBLE) {
                    mAnimUtils = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
                    mLinearLayout.setVisibility(View.VISIBLE);
                }

                mLinearLayout.startAnimation(mAnimUtils);
            }
        });

        mExamsListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the pressed row as selected and returns true so the long press counts as
                // handled.
                view.setSelected(true);
                return true;
            }
        });

        // Multiple-choice modal mode lets a long press start an action mode in which rows are
        // checked; the listener below tracks those checks.
        mExamsListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mExamsListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Reset here so the next selection session counts from zero and deletes no row
                // checked in an earlier one.
                mNumberOfSelections = 0;
                // The array keeps the length set in onPostExecute, with every slot back at 0.
                mSelectedItemsId = new int[mSelectedItemsId.length];
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflates the action menu and keeps the Edit item so onItemCheckedStateChanged
                // can hide or show it.
                mode.getMenuInflater().inflate(R.menu.tabbed, menu);
                mEditMenuItem = menu.findItem(R.id.action_edit);
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {

                    case R.id.action_edit:
                        // getCheckedItemPositions can hold false entries for rows checked and then
                        // unchecked, so the first true value is searched for. With {2:false,
                        // 5:true}, indexOfValue(true) is 1 and keyAt(1) gives position 5.
                        SparseBooleanArray checkedRows = mExamsListView.getCheckedItemPositions();
                        mPosition = checkedRows.keyAt(checkedRows.indexOfValue(true));
                        editExams();
                        break;

                    case R.id.action_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle("Delete Confirmation");
                        builder.setMessage("Are you sure you want to delete this exams schedule?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Passes every slot of mSelectedItemsId, from the last index down
                                // to 0, to deleteExams, so slots for rows not checked pass -1 or
                                // 0. The action mode is then finished and the fragment recreated
                                // through createExamsFragment.
                                mTimeTabDatabase = new TimeTabDatabase(activity);
                                for (int i = mExams.size() - 1; i >= 0; i--) {
                                    mTimeTabDatabase.deleteExams(mSelectedItemsId[i]);
                                }
                                mTimeTabDatabase.close();
                                mode.finish();
                                activity.createExamsFragment();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining only ends the action mode, which resets the selection
                                // counters in onDestroyActionMode.
                                mode.finish();
                            }
                        });
                        builder.create().show();
                        break;
                }
                return true;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Checking two rows raises the count to 2 and hides Edit; unchecking one brings it
                // back to 1 and shows Edit again. Each check stores the row id, cast to int, at
                // its position, and each uncheck stores -1.
                if (checked) {
                    mNumberOfSelections++;
                    if (mNumberOfSelections > 1) {
                        mEditMenuItem.setVisible(false);
                    }
                    mSelectedItemsId[position] = (int) id;
                } else {
                    mNumberOfSelections--;
                    if (mNumberOfSelections == 1) {
                        mEditMenuItem.setVisible(true);
                    }
                    mSelectedItemsId[position] = -1;
                }

                // The title shows the count in white, with a ForegroundColorSpan spanning the
                // whole string.
                String nos = Integer.toString(mNumberOfSelections);
                Spannable showinwhite = new SpannableString(nos);
                showinwhite.setSpan(new ForegroundColorSpan(Color.WHITE), 0, showinwhite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mode.setTitle(showinwhite);

            }
        });
        return view;
    }

    /**
     * Opens ExamsEdit for the exam at mPosition, after first finding where the exam's course sits
     * among the selected timetable's course names.
     */
    private void editExams() {
        // mPosition is the row to edit: the tapped row (panel) or the checked row (action mode).
        Exams exams = mExamsListViewAdapter.getItem(mPosition);
        Intent intent = new Intent(activity, ExamsEdit.class);
        mTimeTabDatabase = new TimeTabDatabase(activity);
        // Counts rows until a course name equals the exam name. With courses Math, Physics, Chem
        // and exam Physics, coursePosition is 1; if none matches, it ends at the row count, 3.
        Cursor cursor = mTimeTabDatabase.getCourseName(mTimeTableId);
        int coursePosition = 0;
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                String courseName = cursor.getString(cursor.getColumnIndex(TimeTabConstants.COURSE_NAME.toString()));
                if (courseName.contentEquals(exams.getExamsName())) {
                    break;
                }
                coursePosition++;
                cursor.moveToNext();
            }
        }
        cursor.close();
        mTimeTabDatabase.close();
        intent.putExtra(EXAMSID, exams.getExamsId());
        intent.putExtra(EXAMSNAME, exams.getExamsName());
        intent.putExtra(EXAMSHOUR, exams.getExamsHour());
        intent.putExtra(EXAMSMINUTE, exams.getExamsMinute());
        intent.putExtra(EXAMSDAY, exams.getExamsDay());
        intent.putExtra(EXAMSMONTH, exams.getExamsMonth());
        intent.putExtra(EXAMSYEAR, exams.getExamsYear());
        intent.putExtra(EXAMSLOCATION, exams.getExamsLocation());
        intent.putExtra(EXAMSCOURSEPOSITION, coursePosition);
        // FLAG_ACTIVITY_NEW_TASK together with FLAG_ACTIVITY_CLEAR_TASK clears the task the edit
        // activity starts in before launching it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Loads exams off the UI thread, then builds the adapter on the UI thread; the activity's
     * progress indicator is shown while the task runs.
     */
    private class GetSavedExams extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Void doInBackground(Void... params) {
            getExamsData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mExamsListViewAdapter = new ExamsListViewAdapter(activity, mExams);
            mExamsListView.setAdapter(mExamsListViewAdapter);
            // One slot per loaded exam, so the positions reported in action mode index straight
            // into the array.
            mSelectedItemsId = new int[mExamsListViewAdapter.getCount()];
            activity.setProgressBarIndeterminateVisibility(false);
        }
    }

    /**
     * Reads every exam row and resolves its colour from preferences by course name, red if unset.
     * It then builds short icon text from the course name and appends an Exams object to mExams;
     * it runs on the background thread of GetSavedExams.
     */
    private void getExamsData() {
        mTimeTabDatabase = new TimeTabDatabase(activity);
        Cursor cursor = mTimeTabDatabase.getExamsData();
        // Reassigned for every row by one of the two branches below, since every name length is
        // either at most 3 or greater.
        StringBuffer sb = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int examsId = cursor.getInt(cursor.getColumnIndex(TimeTabConstants.EXAMS_ID.toString()));
                    String examsCourse = cursor.getString(cursor.getColumnIndex(TimeTabConstants.EXAMS_COURSE.toString()));
                    int examsColor = mSharedPreferences.getInt(examsCourse, Color.RED);
                    String examsLocation = cursor.getString(cursor.getColumnIndex(TimeTabConstants.EXAM_PLACE.toString()));
                    long examsDate = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.EXAM_DATE.toString()));
                    long examsTime = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.EXAM_TIME.toString()));

                    String material_icon_name = null;

                    // Short course names are used whole; longer ones are reduced to initials,
                    // skipping joining words such as "and", "to", "of" and "in".
                    if (examsCourse.length() <= 3) {
                        // "Art" becomes "ART"; an empty name gives empty icon text.
                        material_icon_name = examsCourse
                                .toUpperCase(Locale.getDefault());
                        sb = new StringBuffer(material_icon_name);
                    } else if (examsCourse.length() > 3) {
                        // Longer names start from their first letter; with no space, "Biology"
                        // gives just "B".
                        material_icon_name = examsCourse.substring(0, 1).toUpperCase(Locale.getDefault());
                        sb = new StringBuffer(material_icon_name);
                        if (examsCourse.contains(" ")) {
                            int temp = examsCourse.indexOf(" ");
                            // course keeps the leading space, e.g. " Science" for "Computer
                            // Science".
                            String course = examsCourse.substring(temp);
                            try {
                                // Joining word straight after the first word: for "Introduction to
                                // Programming", course is " to Programming" and its first three
                                // characters trim to "to". getIndexOfString then returns 4, and
                                // "Programming" reduced to "P" gives "IP".
                                if (course.length() > 2 && (course.startsWith(" and ") || course.substring(0, 3).trim().contains("to") || course.substring(0, 3).trim().contains("of") || course.substring(0, 3).trim().contains("in"))) {
                                    int lastIndex = getIndexOfString(course);
                                    StringBuffer getpart = new StringBuffer(course.substring(lastIndex, course.length()));

                                    if (getpart.length() != 0) {
                                        int size = getpart.length();
                                        // delete(1, size) keeps only the first character of the
                                        // word after the joining word.
                                        sb.append(getpart.delete(1, size).toString().toUpperCase(Locale.getDefault()));
                                    }
                                } else {
                                    // Otherwise the second word's initial is added, then a third
                                    // word's initial if the rest has a space and no "&". "Computer
                                    // Science" gives "CS"; "Data Structures Lab" gives "DSL",
                                    // since course2 is "Structures Lab" and its second word begins
                                    // with "L".
                                    sb.append(course.substring(0, 2).toUpperCase(Locale.getDefault()).trim());
                                    int temp2 = course.indexOf(" ");
                                    String course2 = course.trim().substring(temp2);
                                    if (course2.contains(" ") && !course2.contains("&")) {
                                        int temp3 = course2.indexOf(" ");
                                        String course3 = course2.substring(temp3).substring(0, 2);
                                        sb.append(course3.toUpperCase(Locale.getDefault()).trim());
                                    }
                                }
                            } catch (StringIndexOutOfBoundsException e) {
                                // A name whose pieces are too short for these substrings keeps
                                // whatever letters were appended before the exception.
                                e.printStackTrace();
                            }
                        }
                    }
                    Exams exams = new Exams(examsId, examsCourse, examsLocation, examsDate, examsTime, sb.toString(), examsColor);
                    mExams.add(exams);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        mTimeTabDatabase.close();
    }

    /**
     * Returns the offset in course, which begins with a space, of the word after the joining word:
     * 4 past " to ", " in " or " of ", 5 past " and ", and otherwise 1 to skip the leading space.
     * The words are checked in that order anywhere in course, not only at its start.
     */
    private int getIndexOfString(String course) {
        String to = " to ";
        String and = " and ";
        String in = " in ";
        String of = " of ";

        if (course.contains(to)) {
            return 4;
        } else if (course.contains(in)) {
            return 4;
        } else if (course.contains(of)) {
            return 4;
        } else if (course.contains(and)) {
            return 5;
        } else {
            return 1;
        }
    }

    /**
     * Creates the fragment with no arguments; onCreate reads the timetable from
     * TimeTabStateManager instead.
     */
    public static Fragment newInstance() {
        return new ExamFragment();
    }

}
