/*
 * Robolectric tests that drive MainActivity the way a user would, through its drawer, dialogs,
 * action mode and pager, and then check the results in a TimeTabDatabase opened on the same
 * application, in the default shared preferences and in list adapters. Where a test needs data, it
 * writes rows straight into mDatabase before start(), so the activity's first load already sees
 * them. It then opens a section by tapping a drawer row (0 for the home schedules, 3 for courses,
 * 4 for timetables), acts through the dialogs and reads the outcome back. Helpers from
 * UiTestSupport handle activity start, taps, dialogs and idling, and idle() follows clicks so the
 * work they post runs before any assertion.
 */
package renbenor.android.timetab.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import renbenor.android.timetab.CourseSchedule;
import renbenor.android.timetab.R;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renbenor.android.timetab.ui.UiTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set by start() or directly by a test; the helpers below read it, so an activity must be
     * started before they are called.
     */
    private MainActivity mActivity;
    /**
     * Opened on the application context, so rows written here before start() are the rows the
     * activity loads.
     */
    private TimeTabDatabase mDatabase;

    @Before
    public void setUp() {
        // Runs before any activity is built, so the loads each screen starts finish before the
        // test asserts; only the load-order test switches this off for a while.
        inlineBackgroundTasks();
        mDatabase = new TimeTabDatabase(RuntimeEnvironment.getApplication());
    }

    /**
     * A null intent starts MainActivity on its default section.
     */
    private void start() {
        mActivity = startMain(null);
    }

    /** Opens a drawer section as a tap on its row does. */
    private void openSection(int position) {
        // The drawer positions used here are 0 for the home schedules, 3 for courses and 4 for
        // timetables.
        tapRow((ListView) mActivity.findViewById(R.id.left_drawer), position);
    }


    /**
     * Both the courses section and the timetables section use the list id tt_listview, so the same
     * lookup serves either one.
     */
    private ListView list(int id) {
        return (ListView) section(mActivity, id);
    }

    /**
     * Returns the names in stored order; the first entry is "Default", which exists before any
     * test adds a timetable.
     */
    private String[] timetableNames() {
        return mDatabase.getTTNames(TimeTabConstants.TIMETABLE.toString(),
                TimeTabConstants.TIMETABLE_NAME.toString());
    }

    /** Types into the latest dialog's field and presses its save button. */
    private void save(int fieldId, String text) {
        ((EditText) latestDialog().findViewById(fieldId)).setText(text);
        latestDialog().findViewById(R.id.save_flatbutton).performClick();
        // Lets the save and the list refresh it posts run, so a following read of the database or
        // adapter sees the new row.
        idle();
    }

    /**
     * Opens the timetables section once, then adds each name through its own dialog; an empty name
     * leaves that dialog open, which callers must dismiss.
     */
    private void addTimetables(String... names) {
        openSection(4);
        for (String name : names) {
            section(mActivity, R.id.add_flow_button).performClick();
            save(R.id.timetable_name, name);
        }
    }

    private void longPressTimetable(int position) {
        longPressRow(list(R.id.tt_listview), position);
    }

    /**
     * The lecturer is typed first because save() types the name and then presses the button.
     */
    private void addCourse(String name, String lecturer) {
        section(mActivity, R.id.add_flow_button).performClick();
        ((EditText) latestDialog().findViewById(R.id.course_lecturer)).setText(lecturer);
        save(R.id.course_name, name);
    }

    @Test
    public void createsTimetablesAndRefusesAnEmptyName() {
        start();
        // An empty name is refused with an error on the field and the dialog stays open, so it is
        // dismissed before the next add.
        addTimetables("");
        EditText name = (EditText) latestDialog().findViewById(R.id.timetable_name);
        assertNotNull(name.getError());
        assertTrue(latestDialog().isShowing());
        latestDialog().dismiss();

        addTimetables("Semester 1", "Semester 2");

        // The two added names follow "Default", and the adapter shows all three.
        assertArrayEquals(new String[] {"Default", "Semester 1", "Semester 2"}, timetableNames());
        assertEquals(3, list(R.id.tt_listview).getAdapter().getCount());
    }

    @Test
    public void selectsATimetable() {
        start();
        addTimetables("Semester 1");
        // Row 1 is "Semester 1"; the assertion below shows it is stored with id 2, after Default.
        tapRow(list(R.id.tt_listview), 1);

        TimeTabStateManager state = new TimeTabStateManager(mActivity);
        assertEquals(2, state.getSelectedTimeTableId());
        assertEquals("Semester 1", state.getTTName());
    }

    @Test
    public void renamesTheLongPressedTimetable() {
        start();
        addTimetables("Semester 1", "Semester 2");
        // Position 2 is "Semester 2". Options item 0 opens the rename dialog already filled with
        // the current name.
        longPressTimetable(2);
        ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        options.clickOnItem(0);
        idle();
        assertEquals("Semester 2",
                ((EditText) latestDialog().findViewById(R.id.timetable_name)).getText().toString());
        save(R.id.timetable_name, "Spring");

        assertArrayEquals(new String[] {"Default", "Semester 1", "Spring"}, timetableNames());
    }

    @Test
    public void deletesATimetableButNotTheDefaultOrTheSelectedOne() {
        start();
        addTimetables("Semester 1", "Semester 2");
        // Options item 1 is delete; for the Default row at position 0 it only shows a toast.
        longPressTimetable(0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("You can't delete the default timetable", ShadowToast.getTextOfLatestToast());

        // Marks Semester 1 (id 2) as selected directly in the state store, so deleting row 1 is
        // refused too.
        new TimeTabStateManager(mActivity).saveSelectedTimeTableId(2);
        longPressTimetable(1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("You can't delete the selected timetable", ShadowToast.getTextOfLatestToast());

        // Semester 2 is neither default nor selected, so delete asks for confirmation and removes
        // it only on the positive button.
        longPressTimetable(2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);

        assertArrayEquals(new String[] {"Default", "Semester 1"}, timetableNames());
        assertEquals(2, list(R.id.tt_listview).getAdapter().getCount());
    }

    @Test
    public void addsCoursesAndRefusesAnEmptyOrDuplicateName() {
        start();
        openSection(3);
        // An empty course name sets an error on the name field and leaves the dialog open.
        addCourse("", "Nobody");
        assertNotNull(((EditText) latestDialog().findViewById(R.id.course_name)).getError());
        latestDialog().dismiss();

        addCourse("Maths", "Dr Ade");
        addCourse("Physics", "Dr Obi");
        // A second "Maths" is refused with a toast, and the open dialog is dismissed before the
        // checks.
        addCourse("Maths", "Dr Eze");
        assertEquals("This course already exists", ShadowToast.getTextOfLatestToast());
        latestDialog().dismiss();

        // Timetable 1 is Default; only the two distinct names were stored, in insertion order.
        assertArrayEquals(new String[] {"Maths", "Physics"}, mDatabase.getCourses(1));
        assertEquals(2, list(R.id.tt_listview).getAdapter().getCount());
        // the screens read a course's colour under its name
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mActivity).contains("Physics"));
    }

    @Test
    public void aRecycledCourseRowTakesTheInitialsColorOfItsOwnCourse() {
        mDatabase.insertIntoCourseTable("Art", "Dr Ade", 0, Color.WHITE, 1); // white strip: blue initials
        // Nineteen more rows make the list longer than the screen, so scrolling has to reuse row
        // views.
        for (int i = 1; i < 20; i++) {
            mDatabase.insertIntoCourseTable("Course " + i, "Dr Obi", 0, 0xFF33B5E5, 1);
        }
        start();
        openSection(3);
        ListView courses = list(R.id.tt_listview);
        // After half a screen of scrolling the first visible position is above 0, so Art is off
        // screen and the view that showed it is reused. Every visible course has the blue strip,
        // so each initials text must be white and none may keep Art's colour.
        courses.scrollListBy(courses.getHeight() / 2); // Art's row goes off the top and comes back lower
        assertTrue(courses.getFirstVisiblePosition() > 0);
        for (int i = 0; i < courses.getChildCount(); i++) {
            TextView initials = (TextView) courses.getChildAt(i).findViewById(R.id.course_initials);
            assertEquals(Color.WHITE, initials.getCurrentTextColor());
        }
    }

    @Test
    public void leavingTheCoursesBeforeTheyLoadDoesNotCrashTheLoad() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        start();
        // The course loads queued while the courses section opens are held back, then the test
        // switches to timetables and only afterwards runs them; the late load must neither crash
        // nor touch the timetables list, which still shows just Default.
        List<Runnable> loads = holdBackgroundTasks();
        openSection(3);
        inlineBackgroundTasks();
        openSection(4);
        runHeld(loads);
        assertEquals(1, list(R.id.tt_listview).getAdapter().getCount());
    }

    @Test
    public void editsACourse() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0xFF33B5E5, 1);
        start();
        openSection(3);
        // Checking row 0 starts the action mode whose edit item opens the course dialog.
        checkRows(list(R.id.tt_listview), 0);
        clickActionItem(list(R.id.tt_listview), R.id.action_edit);
        assertEquals("Maths", ((EditText) latestDialog().findViewById(R.id.course_name)).getText().toString());
        ((Spinner) latestDialog().findViewById(R.id.course_color)).setSelection(3);
        ((EditText) latestDialog().findViewById(R.id.course_lecturer)).setText("Prof Ade");
        latestDialog().findViewById(R.id.save_flatbutton).performClick();
        idle();

        // The course seeded above is the only one, so it has id 1.
        Cursor lecturer = mDatabase.getCourseLecturer(1);
        assertTrue(lecturer.moveToFirst());
        assertEquals("Prof Ade", lecturer.getString(0));
        lecturer.close();
        // Colour spinner position 3 ends up stored as 0xFFFF4444, under the course name as key.
        assertEquals(0xFFFF4444, PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("Maths", 0));
    }

    @Test
    public void deletesACourseWithItsSchedulesExamsAndTasks() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        // course id 2 in timetable 1, so swapped ids find no course
        mDatabase.insertIntoCourseTable("Physics", "Dr Obi", 0, 0, 1);
        // The schedule, exam and task are all tied to Physics by name, and deleting the course
        // must remove all three.
        mDatabase.insertIntoSchedulesTable("Physics", "Lab", 1, 9, 0, 10, 0, "", 1);
        mDatabase.insertIntoExamsTable("Physics", "Hall B", 20261218, 930);
        mDatabase.createATask("Report", "Physics", 202612181200L, 0, 1);
        start();
        openSection(3);
        // Row 1 is Physics, checked to start the action mode.
        checkRows(list(R.id.tt_listview), 1);
        clickActionItem(list(R.id.tt_listview), R.id.action_delete);
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);

        assertArrayEquals(new String[] {"Maths"}, mDatabase.getCourses(1));
        assertEquals(0, mDatabase.getCourseSchedules("Physics", 1).getCount());
        assertEquals(0, mDatabase.getExamsData("Physics").getCount());
        assertEquals(0, mDatabase.getTasks(1, "Physics").getCount());
    }

    @Test
    public void opensACourseProfileListingItsSchedulesExamsAndTasks() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", 1, 9, 0, 10, 0, "", 1);
        mDatabase.insertIntoSchedulesTable("Maths", "Hall C", 3, 9, 0, 10, 0, "", 1);
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1);
        start();
        openSection(3);
        // The tap only records the intent; the profile is built from that intent by hand below.
        tapRow(list(R.id.tt_listview), 0);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(CourseProfileActivity.class.getName(), intent.getComponent().getClassName());

        CourseProfileActivity profile = Robolectric.buildActivity(CourseProfileActivity.class, intent)
                .setup().get();
        idle();
        assertEquals("Maths", profile.getTitle().toString());
        ViewPager pager = (ViewPager) profile.findViewById(R.id.pager);
        // Page 0 lists the two schedules and page 1 the single exam; page 2 exists only after the
        // pager moves to it, since a ViewPager keeps one page on each side of the current one by
        // default.
        assertEquals(2, pageList(pager, 0, R.id.tab_listview).getAdapter().getCount());
        assertEquals(1, pageList(pager, 1, R.id.tt_listview).getAdapter().getCount());
        pager.setCurrentItem(2, false);
        idle();
        assertEquals(1, pageList(pager, 2, R.id.task_listview).getAdapter().getCount());
    }

    @Test
    public void homeShowsEachDaysSchedulesOnItsOwnTab() {
        // Day 1 has one schedule and day 2 has two, so each page's count shows which day it lists.
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", 1, 9, 0, 10, 0, "", 1);
        mDatabase.insertIntoSchedulesTable("Physics", "Lab", 2, 8, 0, 9, 0, "", 1);
        mDatabase.insertIntoSchedulesTable("Physics", "Lab", 2, 11, 0, 12, 0, "", 1);
        start();
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.pager);
        PagerAdapter adapter = pager.getAdapter();
        // Seven pages, with Monday on page 0 and Sunday on page 6.
        assertEquals(7, adapter.getCount());
        assertEquals("Monday", adapter.getPageTitle(0));
        assertEquals("Sunday", adapter.getPageTitle(6));

        assertEquals(1, pageList(pager, 0, R.id.tab_listview).getAdapter().getCount());
        assertEquals(2, pageList(pager, 1, R.id.tab_listview).getAdapter().getCount());
        // Moving to page 6 creates it; no schedule is stored for Sunday, so its list is empty.
        pager.setCurrentItem(6, false);
        idle();
        assertEquals(0, pageList(pager, 6, R.id.tab_listview).getAdapter().getCount());
    }

    @Test
    public void todaysCourseListOpensOnTodaysCourses() {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives the
        // 0-for-Sunday numbering the schedules use; on a Tuesday, 3 - 1 = 2.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", today, 9, 0, 10, 0, "", 1);
        // A plain host Activity shows that TabbedListFragment loads today's courses on its own,
        // outside MainActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.getFragmentManager().beginTransaction()
                .add(android.R.id.content, new TabbedListFragment()).commitNow();
        idle();
        ListView courses = (ListView) host.findViewById(android.R.id.list);
        assertEquals("Maths", courses.getAdapter().getItem(0));
        assertTrue(courses.isShown());
    }

    @Test
    public void schedulesOpenAfterMainWasStartedOnAnotherSection() {
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", 1, 9, 0, 10, 0, "", 1);
        // The "tasks" extra starts MainActivity on another section; opening the home section
        // afterwards must still give Monday its schedule.
        mActivity = startMain(new Intent().putExtra("tasks", 1));
        openSection(0);
        ViewPager pager = (ViewPager) mActivity.findViewById(R.id.pager);
        assertEquals(1, pageList(pager, 0, R.id.tab_listview).getAdapter().getCount());
    }

    @Test
    public void rotationKeepsEachPageOnItsOwnDay() {
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", 1, 9, 0, 10, 0, "", 1);
        // Day 0 holds Physics, so a pager that mixes up days after a rotation would show Physics
        // on the Monday page.
        mDatabase.insertIntoSchedulesTable("Physics", "Lab", 0, 8, 0, 9, 0, "", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The configuration change recreates the activity, and the rebuilt pager's page 0 must
        // still list Monday's Maths.
        controller.configurationChange(landscape);
        idle();

        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.pager);
        ListView monday = pageList(pager, 0, R.id.tab_listview);
        assertEquals("Maths", ((CourseSchedule) monday.getAdapter().getItem(0)).getCourseName());
    }

    @Test
    public void aHomeRestoredAfterProcessDeathKeepsEachPageOnItsOwnDay() {
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", 1, 9, 0, 10, 0, "", 1);
        mDatabase.insertIntoSchedulesTable("Physics", "Lab", 0, 8, 0, 9, 0, "", 1);
        Bundle saved = new Bundle();
        // The first activity's state goes into the bundle, and a fresh activity set up from that
        // bundle restores it as it would after process death.
        Robolectric.buildActivity(MainActivity.class).setup().saveInstanceState(saved);
        idle();
        MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        idle();

        ViewPager pager = (ViewPager) restored.findViewById(R.id.pager);
        ListView monday = pageList(pager, 0, R.id.tab_listview);
        assertEquals("Maths", ((CourseSchedule) monday.getAdapter().getItem(0)).getCourseName());
    }

    @Test
    public void theActionBarIsDarkForTheContextualBarsWhiteCount() {
        start();
        TypedValue light = new TypedValue();
        mActivity.getActionBar().getThemedContext().getTheme()
                .resolveAttribute(android.R.attr.isLightTheme, light, true);
        // A value of 0 for isLightTheme means the action bar's themed context is dark.
        assertEquals(0, light.data);
    }

    /**
     * Finds a list inside the page the pager built at the given position.
     */
    private static ListView pageList(ViewPager pager, int position, int listId) {
        return (ListView) page(pager, position).findViewById(listId);
    }

    @Test
    public void contextualEditOpensTheCourseStillChecked() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoCourseTable("Physics", "Dr Obi", 0, 0, 1);
        start();
        openSection(3);
        // Row 0 is checked, and tapping row 1 twice checks and then unchecks it, so row 0 alone
        // stays checked, activated and with a background, and edit opens Maths.
        checkRows(list(R.id.tt_listview), 0);
        tapRow(list(R.id.tt_listview), 1);
        tapRow(list(R.id.tt_listview), 1);
        View checked = list(R.id.tt_listview).getChildAt(0);
        assertTrue(checked.isActivated() && checked.getBackground() != null);
        clickActionItem(list(R.id.tt_listview), R.id.action_edit);
        assertEquals("Maths", ((EditText) latestDialog().findViewById(R.id.course_name)).getText().toString());
    }
}
