/*
 * Hosts the app's sections behind a navigation drawer. A drawer click or an incoming intent leads
 * to selectItem, which either builds the home ViewPager of day tabs or hides the pager and puts a
 * section fragment into the content frame through the support fragment manager. Settings go into
 * the same frame through the framework fragment manager, so removeSection clears both before
 * anything new is shown. The timetable and course dialogs write through a short-lived
 * TimeTabDatabase, and then rebuild their section so its list reloads.
 */
package renbenor.android.timetab.ui;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import renbenor.android.timetab.R;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.SettingsPreference;
import renbenor.android.timetab.preference.TimeTabStateManager;

/**
 * The start: a navigation drawer over the sections. Drawer positions are the values the other
 * screens send back: 0 schedules (home), 1 tasks, 2 exams, 3 courses, 4 timetables.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Intent extra key of the section to open, and of the day of week for the schedule service
     */
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Intent extra keys the other screens send, each holding its section's drawer position
     */
    private static final String[] SECTION_KEYS = {TAG, "tasks", "exams", "course"};

    /**
     * The colours a course may take; their names are R.array.course_colors
     */
    private static final int[] COURSE_COLORS = {0xFF33B5E5, 0xFF99CC00, 0xFFFFBB33, 0xFFFF4444,
            0xFFAA66CC, 0xFF607D8B};

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    private String[] mDrawerItems;
    private ViewPager mViewPager;
    /**
     * Holds the selected timetable's id and name, which the course dialog and the timetable rename
     * read.
     */
    private TimeTabStateManager mStateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features can't be requested once content
        // exists.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_main);

        mStateManager = new TimeTabStateManager(this);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mDrawerItems = getResources().getStringArray(R.array.drawer_list_items);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.custom_drawer_list_items,
                R.id.drawer_textview, mDrawerItems));
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes after the switch, so it slides away over the new content.
                selectItem(position);
                mDrawerLayout.closeDrawer(mDrawerList);
            }
        });

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer,
                R.string.drawer_open, R.string.drawer_close);
        // Registers the toggle so the drawer indicator follows drawer opening and closing.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // A fresh launch without section extras gets the home screen.
        selectItem(getSection(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls see the one that just arrived.
        setIntent(intent);
        selectItem(getSection(intent));
    }

    /**
     * The drawer position that the intent's extras name, home without one
     */
    private int getSection(Intent intent) {
        // The keys are tried in array order and the first one present wins. An intent holding
        // "exams" with value 2 opens the exams section, and a key holding a non-int value yields
        // 0.
        for (String key : SECTION_KEYS) {
            if (intent.hasExtra(key)) {
                return intent.getIntExtra(key, 0);
            }
        }
        return 0;
    }

    private void selectItem(int position) {
        // Any position outside 1 to 4, such as 0 or 7, falls to the home screen.
        switch (position) {
            case 1:
                createTaskFragment();
                break;
            case 2:
                createExamsFragment();
                break;
            case 3:
                createCourseFragment();
                break;
            case 4:
                createTimeTableFragment();
                break;
            default:
                createHome();
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after the restored state is applied, so the indicator matches whether the drawer is
        // open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button first so it opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_settings:
                // The settings screen is a framework fragment, not a support one. The drawer's
                // checked row is left as it was.
                removeSection();
                mViewPager.setVisibility(View.GONE);
                getFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new SettingsPreference()).commit();
                setTitle(R.string.settings);
                return true;
            case R.id.action_about:
                startActivity(new Intent(this, AboutActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the settings goes home
        if (getFragmentManager().findFragmentById(R.id.content_frame) != null) {
            createHome();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Removes the section fragment and the settings from the content frame
     */
    private void removeSection() {
        // The content frame may hold a support fragment or a framework one, so both managers are
        // asked.
        Fragment section = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (section != null) {
            getSupportFragmentManager().beginTransaction().remove(section).commit();
        }
        android.app.Fragment settings = getFragmentManager().findFragmentById(R.id.content_frame);
        if (settings != null) {
            getFragmentManager().beginTransaction().remove(settings).commit();
        }
        // Runs the pending support transactions right away, so the removal takes effect before the
        // caller adds a fragment or sets the pager adapter.
        getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Shows a section's fragment in place of what the content frame shows
     */
    private void showSection(int position, Fragment fragment) {
        removeSection();
        // Hiding the pager leaves the content frame visible.
        mViewPager.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        markSection(position);
    }

    private void markSection(int position) {
        // The position indexes the drawer items, so it must be below their count.
        mDrawerList.setItemChecked(position, true);
        setTitle(mDrawerItems[position]);
    }

    /**
     * Shows the home screen afresh: the schedules of each day, Monday to Sunday, a tab each
     */
    public void createHome() {
        removeSection();
        final String[] days = getResources().getStringArray(R.array.days);
        mViewPager.setVisibility(View.VISIBLE);
        // a new adapter makes new pages, so each day reloads its schedules
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return new TabbedFragments(position);
            }

            @Override
            public int getCount() {
                return days.length;
            }

            // With seven day names, page 0 shows days[1] and page 6 shows days[7 % 7], which is
            // days[0].
            @Override
            public CharSequence getPageTitle(int position) {
                // days start on Sunday, the pages on Monday
                return days[(position + 1) % days.length];
            }
        });
        // Home is drawer position 0.
        markSection(0);
    }

    public void createTaskFragment() {
        showSection(1, TasksFragment.newInstance());
    }

    public void createExamsFragment() {
        showSection(2, ExamFragment.newInstance());
    }

    public void createCourseFragment() {
        showSection(3, CoursesFragment.newInstance());
    }

    public void createTimeTableFragment() {
        showSection(4, TimeTableFragment.newInstance());
    }

    /**
     * A dialog of the given form whose cancel button closes it
     */
    private Dialog createDialog(int layout, int title, int cancelId) {
        // Every form passes its own cancel button id, because the layouts differ.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(layout);
        dialog.setTitle(title);
        dialog.findViewById(cancelId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Refuses an empty field as the other forms do
     */
    private boolean isEmpty(EditText editText) {
        // A field of spaces counts as empty. Returning true lets the caller abort while the dialog
        // stays open.
        if (editText.getText().toString().trim().isEmpty()) {
            editText.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
            editText.setError(getString(R.string.please_this_field_can_t_be_empty));
            return true;
        }
        return false;
    }

    /**
     * Dialog that creates a timetable
     */
    public void showAddTimeTableDialog() {
        // An empty name with update false always creates a new timetable.
        showTimeTableDialog(false, "");
    }

    /**
     * Dialog that renames the timetable TimeTableFragment saved under its TIMETABLEID key, when
     * TimeTableFragment.isUpdate(); else it creates one
     */
    public void showAddTimeTableDialog(String timeTableName) {
        // The update flag is read from TimeTableFragment when the dialog opens.
        showTimeTableDialog(TimeTableFragment.isUpdate(), timeTableName);
    }

    private void showTimeTableDialog(final boolean update, String timeTableName) {
        final Dialog dialog = createDialog(R.layout.add_timetable_dialog,
                update ? R.string.edit_timetable : R.string.add_timetable, R.id.canceltt);
        final EditText name = (EditText) dialog.findViewById(R.id.timetable_name);
        name.setText(timeTableName);
        dialog.findViewById(R.id.save_flatbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmpty(name)) {
                    return;
                }
                TimeTabDatabase database = new TimeTabDatabase(MainActivity.this);
                if (update) {
                    // Falls back to id 1, the first timetable the database helper inserts.
                    int timeTableId = PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
                            .getInt(TimeTableFragment.TIMETABLEID, 1);
                    database.updateTimeTable(timeTableId, name.getText().toString().trim());
                    // the selected timetable keeps its name in the state manager
                    if (timeTableId == mStateManager.getSelectedTimeTableId()) {
                        mStateManager.saveTimeTableName(name.getText().toString().trim());
                    }
                } else {
                    // createTimeTable receives the table and column names along with the trimmed
                    // name.
                    database.createTimeTable(TimeTabConstants.TIMETABLE.toString(),
                            TimeTabConstants.TIMETABLE_NAME.toString(), name.getText().toString().trim());
                }
                database.close();
                dialog.dismiss();
                // Rebuilding the section reloads its list with the new or renamed timetable.
                createTimeTableFragment();
            }
        });
        dialog.show();
    }

    /**
     * Dialog that adds a course to the selected timetable
     */
    public void showAddCoursesDialog() {
        // Course id 0 selects the add path, and the spinner starts on the first colour.
        showAddCoursesDialog(0, "", "", COURSE_COLORS[0]);
    }

    /**
     * Dialog that edits a course, or adds one when courseId is 0
     */
    public void showAddCoursesDialog(final int courseId, String courseName, String courseLecturer,
                                     int courseColor) {
        final Dialog dialog = createDialog(R.layout.add_dialog,
                courseId == 0 ? R.string.adding_a_course : R.string.udating_a_course, R.id.cancel_flatbutton);
        final EditText name = (EditText) dialog.findViewById(R.id.course_name);
        final EditText lecturer = (EditText) dialog.findViewById(R.id.course_lecturer);
        final Spinner color = (Spinner) dialog.findViewById(R.id.course_color);
        name.setText(courseName);
        lecturer.setText(courseLecturer);
        ArrayAdapter<CharSequence> colors = ArrayAdapter.createFromResource(this,
                R.array.course_colors, android.R.layout.simple_spinner_item);
        colors.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        color.setAdapter(colors);
        // The loop has no break, so the last match wins. A colour not in the list leaves the
        // spinner at its default first item.
        for (int i = 0; i < COURSE_COLORS.length; i++) {
            if (COURSE_COLORS[i] == courseColor) {
                color.setSelection(i);
            }
        }
        dialog.findViewById(R.id.save_flatbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEmpty(name)) {
                    return;
                }
                String newName = name.getText().toString().trim();
                // Spinner positions index COURSE_COLORS, so R.array.course_colors must list the
                // names in the same order.
                int newColor = COURSE_COLORS[color.getSelectedItemPosition()];
                // New and edited courses both go into the currently selected timetable.
                int timeTableId = mStateManager.getSelectedTimeTableId();
                TimeTabDatabase database = new TimeTabDatabase(MainActivity.this);
                if (courseId == 0) {
                    // A false result counts as a duplicate name. The database is closed, a toast
                    // is shown, and the dialog stays open.
                    if (!database.checkForDuplicates(newName)) {
                        database.close();
                        Toast.makeText(MainActivity.this, "This course already exists",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    database.insertIntoCourseTable(newName, lecturer.getText().toString(), 0,
                            newColor, timeTableId);
                } else {
                    // The name is trimmed while the lecturer is saved as typed, both here and on
                    // insert.
                    database.updateCourse(courseId, timeTableId, newName,
                            lecturer.getText().toString(), newColor);
                }
                database.close();
                // Reports success to an activity that may have started this one for a result.
                setResult(RESULT_OK);
                // the screens read a course's colour under its name
                PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                        .putInt(newName, newColor).commit();
                dialog.dismiss();
                // Rebuilding the courses section reloads its list with the saved course.
                createCourseFragment();
            }
        });
        dialog.show();
    }
}
