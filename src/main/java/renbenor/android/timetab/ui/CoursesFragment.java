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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import renbenor.android.timetab.Course;
import renbenor.android.timetab.R;
import renbenor.android.timetab.actionbutton.AddFloatingActionButton;
import renbenor.android.timetab.adapter.CourseListViewAdapter;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * This class displays the courses of a particular time table
 */
public class CoursesFragment extends Fragment {

    /*pass in course name*/
    public static final String COURSENAME = "coursename";
    /*pass initials through intent*/
    public static final String COURSEINI = "course_initials";
    /*pass color of course through intent*/
    public static final String COURSECOLOR = "course_color";
    /*pass lecturer through intent*/
    public static final String COURSELECTURER = "lecturer";
    /*A tag identifier for this**/
    public static final String COURSES = "courses";

    /*Used to display all the created courses**/
    private ListView mCourseListView;
    private CourseListViewAdapter mCourseAdapter;

    private SharedPreferences mSharedPreferences;
    /**
     * The button to add a new course
     */
    private AddFloatingActionButton mFloatingButton;

    /**
     * The List of Course Details
     * Will include Course Name, Course Color and Course Initials
     * along side the other specification
     */
    private List<Course> mCourses;

    /**
     * A number representing the id of the Timetable
     */
    private int mTimeTabId;

    /**
     * A list representing the names of the courses
     * in the Timetable
     */
    private List<String> mCourseNames;

    /**
     * A list representing the Colors of the courses
     * in the Timetable
     */
    private List<Integer> mCourseColor;

    /**
     * A list representing the Ids of the courses
     * in the Timetable
     */
    private List<Integer> mCourseId;

    /**
     * A list representing the lecturers of the courses
     * in the Timetable
     */
    private List<String> mCourseLecturer;

    /**
     * Cursor over the database results
     */
    private Cursor mCursor;

    /**
     * Reference to the main activity instance
     */
    private MainActivity mMainActivity;

    /**
     * Database instances
     */
    private TimeTabDatabase mTTDatabase;

    private TimeTabStateManager mStateManager;

    private int[] mSelectedItems;

    private int mNumberOfSelections = 0;

    private int mPosition;

    /**
     * Reference to the edit item of the contextual action menu
     */
    private MenuItem mEditMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // Inflated without attaching to the container; the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.course_listview_, container, false);

        mFloatingButton = (AddFloatingActionButton) view.findViewById(R.id.add_flow_button);

        mFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mMainActivity is set in onAttach, which runs before onCreateView, so it is
                // available here.
                mMainActivity.showAddCoursesDialog();
            }
        });

        mCourseListView = (ListView) view.findViewById(R.id.tt_listview);

        // Started only after mCourseListView is assigned, because onPostExecute sets the adapter
        // on it.
        new GetCourses().execute();

        mCourseListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mCourses, which is filled in the same order as the adapter
                // built from it.
                Intent intent = new Intent(mMainActivity, CourseProfileActivity.class);
                intent.putExtra(COURSENAME, mCourses.get(position).getCourseName());
                intent.putExtra(COURSEINI, mCourses.get(position).getCourseInitials());
                intent.putExtra(COURSECOLOR, mCourses.get(position).getCourseColor());
                // Clears any activities above an existing CourseProfileActivity so that one
                // instance is brought back to the front.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        mCourseListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        // Modal multiple choice starts the contextual action mode when an item is long pressed.
        mCourseListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        /*
         * Implementation of the MultiChoiceModeListener on the Course List View
         */
        mCourseListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Resets the selection state so the next action mode starts with no checked items.
                mNumberOfSelections = 0;
                mPosition = -1;
                // A fresh array of zeros, one slot per course position, replaces the ids from the
                // finished mode.
                mSelectedItems = new int[mCourses.size()];
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.tabbed, menu);
                mEditMenu = menu.findItem(R.id.action_edit);
                return true;
            }

            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

                // Opened per action; the delete path closes it only in the dialog callbacks, since
                // the deletion runs later.
                mTTDatabase = new TimeTabDatabase(getActivity());

                switch (item.getItemId()) {
                    case R.id.action_edit:
                        // Edit is only visible while one course is checked: the single true entry.
                        SparseBooleanArray checkedRows = mCourseListView.getCheckedItemPositions();
                        mPosition = checkedRows.keyAt(checkedRows.indexOfValue(true));
                        Course course = (Course) mCourseAdapter.getItem(mPosition);
                        mMainActivity.showAddCoursesDialog(course.getCourseId(),
                                course.getCourseName(), course.getCourseLecturer(),
                                course.getCourseColor());
                        mTTDatabase.close();
                        mode.finish();
                        break;
                    case R.id.action_delete:
                        AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
                        builder.setTitle("Delete Confirmation");
                        builder.setMessage("Are you sure you want to delete this course?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Walks every position from last to first and reads the id stored
                                // for it in mSelectedItems.
                                for (int i = mCourses.size() - 1; i >= 0; i--) {
                                    int courseId = mSelectedItems[i];
                                    // The name is read before deleteCourse removes the row,
                                    // because the schedule, exams and tasks are deleted by course
                                    // name.
                                    String courseName = mTTDatabase.getCourseName(mTimeTabId,
                                            courseId);
                                    boolean deleted = mTTDatabase.deleteCourse(courseId);
                                    //Delete the schedule as well
                                    if (deleted) {
                                        mTTDatabase.deletCourseSchedule(courseName);
                                        mTTDatabase.deleteExams(courseName);
                                        mTTDatabase.deleteTask(courseName);
                                    }
                                }
                                mode.finish();
                                mTTDatabase.close();
                                //Update the Courses Fragment
                                mMainActivity.createCourseFragment();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mode.finish();
                                mTTDatabase.close();
                            }
                        });
                        builder.create().show();
                        break;
                }
                return true;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                if (checked) {
                    mNumberOfSelections = mNumberOfSelections + 1;
                    // Stores the adapter row id by list position; an unchecked slot is set back to
                    // -1.
                    mSelectedItems[position] = (int) id;
                    //Editing is only possible for a single selection
                    if (mNumberOfSelections > 1) {
                        // The edit item is hidden once two or more courses are checked.
                        mEditMenu.setVisible(false);
                    }
                } else {
                    mNumberOfSelections = mNumberOfSelections - 1;
                    // Dropping back to one checked course shows the edit item again.
                    if (mNumberOfSelections == 1) {
                        mEditMenu.setVisible(true);
                    }
                    mSelectedItems[position] = -1;
                }
                // The action mode title shows the checked count, for example "2".
                String title = Integer.toString(mNumberOfSelections);
                Spannable newTitle = new SpannableString(title);
                //Change Color of the title
                newTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, newTitle.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                //Set the number of selections
                mode.setTitle(newTitle);
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onCreateView starts GetCourses, so createCourse always has a list
        // to add to.
        mCourses = new ArrayList<>();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        mStateManager = new TimeTabStateManager(getActivity());
        // The timetable whose courses are shown is read once, when the fragment is created.
        mTimeTabId = mStateManager.getSelectedTimeTableId();
    }
    /*
     * AsyncTask to get the courses of this particular time table
     */
    private class GetCourses extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mMainActivity.setProgressBarIndeterminateVisibility(true);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs the four queries and builds mCourses off the main thread.
            createCourse();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            mCourseAdapter = new CourseListViewAdapter(mMainActivity, mCourses);
            mCourseListView.setAdapter(mCourseAdapter);
            mMainActivity.setProgressBarIndeterminateVisibility(false);
            // One slot per loaded course; selections cannot happen before the adapter exists, so
            // the array is set here.
            mSelectedItems = new int[mCourses.size()];
        }
    }

    /**
     * Creates an instance of the courses in this timetable
     */
    public void createCourse() {
        //Create a list of each course to be created
        getCourseColor(mTimeTabId);
        // The four lists are matched by index, so each query must return the same courses in the
        // same order.
        getCourseName(mTimeTabId);
        getCourseLecturer(mTimeTabId);
        getCourseId(mTimeTabId);

        StringBuffer initials = null;

        // Only mCourseNames is created even when its cursor is empty; the other lists exist only
        // if their query returned rows, so they are read only when names exist.
        if (mCourseNames.size() != 0) {

            for (int i = 0; i < mCourseNames.size(); i++) {
                String courseName = mCourseNames.get(i);
                int courseColor = mCourseColor.get(i);
                String courseLecturer = mCourseLecturer.get(i);
                int courseId = mCourseId.get(i);

                // Names of up to three characters become the initials in upper case, for example
                // "Art" gives "ART".
                if (courseName.length() <= 3) {
                    initials = new StringBuffer(courseName.toUpperCase(Locale.getDefault()));
                } else if (courseName.length() > 3) {
                    // Longer names start with their first letter; a name without a space, such as
                    // "Physics", gives just "P".
                    String firstInitials = courseName.substring(0, 1).toUpperCase(Locale.getDefault());
                    initials = new StringBuffer(firstInitials);
                    if (courseName.contains(" ")) {
                        int index = courseName.indexOf(" ");
                        // ini keeps the leading space, for example " Science" for "Computer
                        // Science".
                        String ini = courseName.substring(index);
                        try {
                            // ini is tested for a joining word: " and " at its start, or "to", "of"
                            // or "in" in its first three characters, trimmed, as in " to Programming".
                            if (ini.length() > 2 && (ini.startsWith(" and ") || ini.substring(0, 3).trim().contains("to") ||
                                    ini.substring(0, 3).trim().contains("of") ||
                                    ini.substring(0, 3).trim().contains("in"))) {
                                // Skips past the joining word; "Introduction to Programming" gives
                                // ini " to Programming", index 4, so "P" is added and the initials
                                // are "IP".
                                int regIndex = getIndexOfString(ini);
                                StringBuffer sb = new StringBuffer(ini.substring(regIndex, ini.length()));
                                if (sb.length() != 0) {
                                    initials.append(sb.delete(1, sb.length()).toString().toUpperCase(Locale.getDefault()));
                                }
                            } else {
                                // Adds the first letter of the second word; "Computer Science"
                                // gives "CS".
                                initials.append(ini.substring(0, 2).toUpperCase(Locale.getDefault()).trim());
                                // ini starts with the space, so secondIndex is 0 and anotherIni is
                                // ini without its leading space.
                                int secondIndex = ini.indexOf(" ");
                                String anotherIni = ini.trim().substring(secondIndex);

                                // A third word adds its first letter unless the rest contains "&";
                                // "Software Engineering Lab" gives "SEL".
                                if (anotherIni.contains(" ") && !anotherIni.contains("&")) {
                                    int thirdIndex = anotherIni.indexOf(" ");
                                    initials.append(anotherIni.substring(thirdIndex).substring(0, 2).toUpperCase(Locale.getDefault()).trim());
                                }
                            }
                        } catch (StringIndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Stored under the course name followed by its position, for example "Physics0";
                // commit writes synchronously on this background thread.
                mSharedPreferences.edit().putString(courseName + Integer.toString(i),
                        initials.toString()).commit();

                mCourses.add(new Course(courseName, courseId, courseLecturer, initials.toString(), courseColor));
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity; any other activity fails this cast.
        mMainActivity = (MainActivity) activity;
    }

    private int getIndexOfString(String string) {
        // Each joining word is matched with spaces on both sides.
        String to = " to ";
        String and = " and ";
        String in = " in ";
        String of = " of ";
        int i = 1;
        if (string.contains(to) || string.contains(in) || string.contains(of)) {
            // Returns the length of the matched word plus its spaces, 4 for " to ", " in " or " of
            // ", so the substring starts at the next word.
            i = 4;
        } else if (string.contains(and)) {
            // Five characters cover " and ".
            i = 5;
        }
        // With no full match, 1 skips only the leading space of ini.
        return i;
    }

    /**
     * Gets the name of the Courses in the TimeTab
     *
     * @param ttId Specifies the timetable to get the courses for
     */
    private void getCourseName(int ttId) {
        String course;
        // Created before the query so that createCourse can test its size even when no course is
        // found.
        mCourseNames = new ArrayList<String>();
        mTTDatabase = new TimeTabDatabase(mMainActivity.getApplicationContext());
        // Rows are read in cursor order; createCourse pairs them by index with the color, lecturer
        // and id lists.
        mCursor = mTTDatabase.getCourseName(ttId);
        if (mCursor != null) {
            //Start from the first value on the cursor
            if (mCursor.moveToFirst()) {
                //Keep going through the records until the last one
                while (!mCursor.isAfterLast()) {
                    //Get the value of the course table
                    course = mCursor.getString(mCursor.getColumnIndex(TimeTabConstants.COURSE_NAME.toString()));
                    //Add to the List
                    mCourseNames.add(course);
                    mCursor.moveToNext();
                }
            }
        }
        //Close the opened cursor
        mCursor.close();
        //Close the opened database
        mTTDatabase.close();
    }

    /*
     *Gets the lecturer of the courses in the time table
     */
    private void getCourseLecturer(int ttID) {
        mTTDatabase = new TimeTabDatabase(mMainActivity);
        mCursor = mTTDatabase.getCourseLecturer(ttID);
        String courseLecturer;
        if (mCursor != null) {
            //Start from the first value on the cursor
            if (mCursor.moveToFirst()) {
                //Start the Array List
                mCourseLecturer = new ArrayList<String>();
                //Keep going through the records until the last
                //cursor
                while (!mCursor.isAfterLast()) {
                    //Get the value of the course table
                    courseLecturer = mCursor.getString(mCursor.getColumnIndex(TimeTabConstants.COURSE_LECTURER.toString()));
                    //Add to the List
                    mCourseLecturer.add(courseLecturer);
                    mCursor.moveToNext();
                }
            }
        }
        //Close the opened cursor
        mCursor.close();
        //Close the opened database
        mTTDatabase.close();
    }

    /*
     * Gets the id of the courses in the time table
     */
    private void getCourseId(int ttID) {
        mTTDatabase = new TimeTabDatabase(mMainActivity);
        mCursor = mTTDatabase.getCourseId(ttID);
        int courseId;
        if (mCursor != null) {
            //Start from the first value on the cursor
            if (mCursor.moveToFirst()) {
                //Start the Array List
                mCourseId = new ArrayList<Integer>();
                //Keep going through the records until the last
                //cursor
                while (!mCursor.isAfterLast()) {
                    //Get the value of the course table
                    courseId = mCursor.getInt(mCursor.getColumnIndex(TimeTabConstants.COURSE_ID.toString()));
                    //Add to the List
                    mCourseId.add(courseId);
                    mCursor.moveToNext();
                }
            }
        }
        //Close the opened cursor
        mCursor.close();
        //Close the opened database
        mTTDatabase.close();
    }

    /**
     * Gets the color of the Courses in this timetab
     *
     * @param ttID The time table to fetch the color for
     */
    private void getCourseColor(int ttID) {
        mTTDatabase = new TimeTabDatabase(mMainActivity);
        mCursor = mTTDatabase.getCoursesColor(ttID);
        int courseColor;
        if (mCursor != null) {
            //Start from the first value on the cursor
            if (mCursor.moveToFirst()) {
                //Start the Array List
                mCourseColor = new ArrayList<Integer>();
                //Keep going through the records until the last
                //cursor
                while (!mCursor.isAfterLast()) {
                    //Get the value of the course table
                    courseColor = mCursor.getInt(mCursor.getColumnIndex(TimeTabConstants.COURSE_COLOR.toString()));
                    //Add to the List
                    mCourseColor.add(courseColor);
                    mCursor.moveToNext();
                }
            }
        }
        //Close the opened cursor
        mCursor.close();
        //Close the opened database
        mTTDatabase.close();
    }

    /**
     * Takes no arguments; the timetable id is read from TimeTabStateManager in onCreate.
     */
    public static CoursesFragment newInstance() {
        return new CoursesFragment();
    }

}
