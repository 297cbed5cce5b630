/*
 * Robolectric tests of adding, editing, deleting and sharing weekday schedules, started from
 * MainActivity's home pager or from a course profile, in portrait and, under the "land" qualifier,
 * in landscape. Forms that a tap starts are not run by Robolectric; follow() builds them from the
 * recorded intent. The tests fill forms and time pickers, save, and read the stored row back
 * through onlySchedule, which prints times without zero padding. Panel tests wait for the fade
 * with ShadowLooper and then send real touch events, so they exercise hit testing rather than a
 * direct performClick.
 */
package renbenor.android.timetab.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import renbenor.android.timetab.R;
import renbenor.android.timetab.database.TimeTabDatabase;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renbenor.android.timetab.ui.UiTestSupport.*;

/** The weekday schedule jobs, driven from MainActivity's home pager (Monday is page 0, day 1). */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

    /**
     * The day number passed to insertIntoSchedulesTable and to the day spinner; its schedules show
     * on page 0 of the home pager.
     */
    private static final int MONDAY = 1;

    private TimeTabDatabase mDatabase;
    private MainActivity mHome;

    @Before
    public void setUp() {
        // Switched on before any activity is built, so the form and list loads finish before
        // assertions; the destroy test holds them back instead.
        inlineBackgroundTasks();
        mDatabase = new TimeTabDatabase(RuntimeEnvironment.getApplication());
    }

    /** The Monday page of the home pager. */
    private View monday() {
        ViewPager pager = (ViewPager) mHome.findViewById(R.id.pager);
        return page(pager, 0);
    }

    private ListView mondayList() {
        return (ListView) monday().findViewById(R.id.tab_listview);
    }

    /** Taps a Monday row, then a button of the panel that the tap shows. */
    private void rowPanel(int position, int buttonId) {
        // A tap on a row shows its panel of edit, delete and share buttons, and idle() runs the
        // work the button's click posts.
        tapRow(mondayList(), position);
        monday().findViewById(buttonId).performClick();
        idle();
    }

    /** Opens the course profile of the first course, as a tap in the Courses section does. */
    private CourseProfileActivity openProfile() {
        mHome = startMain(null);
        // Drawer row 3 opens the courses section, whose row 0 is the first course.
        tapRow((ListView) mHome.findViewById(R.id.left_drawer), 3);
        tapRow((ListView) section(mHome, R.id.tt_listview), 0);
        return follow(mHome, CourseProfileActivity.class);
    }

    private static View profileSchedules(CourseProfileActivity profile) {
        // Page 0 of the profile pager holds the course's schedules.
        return page((ViewPager) profile.findViewById(R.id.pager), 0);
    }

    /** Deletes through the action mode the rows checked, confirming or cancelling. */
    private static void contextualDelete(ListView list, int answer, int... positions) {
        // Checking rows starts the action mode; answer is a dialog button constant, so one helper
        // serves both confirm and cancel.
        checkRows(list, positions);
        clickActionItem(list, R.id.action_delete);
        clickAlertButton(answer);
    }

    /** Touches the panel's Delete button where it lies in the window, once its fade has ended. */
    private static void touchPanelDelete(Activity activity, View page) {
        // A second on the main looper lets the panel's fade finish; the touch then goes to the
        // decor view at the button's window position, 5 pixels in from its corner, so it lands
        // only if a view there takes the touch.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int[] at = new int[2];
        page.findViewById(R.id.delete_schedule).getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
        }
        idle();
    }


    private CourseScheduleActivity openAddForm() {
        mHome = startMain(null);
        // The add button on the Monday page starts CourseScheduleActivity.
        monday().findViewById(R.id.add_flow_button).performClick();
        return follow(mHome, CourseScheduleActivity.class);
    }

    /** Sets a time through the picker that a tap on the time row opens. */
    private static void pickTime(View form, int listId, int hour, int minute) {
        // Row 0 of the time list opens a TimePickerDialog; the time is set on it and then
        // accepted.
        tapRow((ListView) form.findViewById(listId), 0);
        ((TimePickerDialog) latestDialog()).updateTime(hour, minute);
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Start minutes are always 0 and end minutes always 30, so fill(form, MONDAY, "Hall A", 9, 10)
     * gives 9:00-10:30, which reads back as "9:0-10:30". The day spinner position is the day
     * number itself.
     */
    private static void fill(View form, int day, String location, int startHour, int endHour) {
        ((Spinner) form.findViewById(R.id.course_schedule_day)).setSelection(day);
        ((EditText) form.findViewById(R.id.course_schedule_location)).setText(location);
        pickTime(form, R.id.starttime_listview, startHour, 0);
        pickTime(form, R.id.endtime_listview, endHour, 30);
    }

    private static View root(Activity activity) {
        // The content root finds views in portrait forms, where no fragment pane splits the
        // screen.
        return activity.findViewById(android.R.id.content);
    }

    private static void save(View form) {
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
    }

    /** Course, location, start and end of a day's only schedule. */
    private String onlySchedule(int day) {
        // Reads timetable 1 and requires exactly one row on that day. Columns 1 and 2 are course
        // and location, and columns 4 to 7 are start hour, start minute, end hour and end minute.
        Cursor cursor = mDatabase.getCourseSchedules(day, 1);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        String row = cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getInt(4) + ":"
                + cursor.getInt(5) + "-" + cursor.getInt(6) + ":" + cursor.getInt(7);
        cursor.close();
        return row;
    }

    private void seedMathsOnMonday() {
        // Maths in timetable 1 with one Monday slot from 9:00 to 10:00; several tests build on
        // these rows.
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", MONDAY, 9, 0, 10, 0, "", 1);
    }

    @Test
    public void aRowsInitialsTakeAOneLetterSecondWord() {
        mDatabase.insertIntoSchedulesTable("Maths A", "Hall A", MONDAY, 9, 0, 10, 0, "", 1);
        mHome = startMain(null);
        ListView list = mondayList();
        // "Maths A" yields "MA", so a second word of only one letter still gives its letter;
        // getView is called with a null convertView to build a fresh row.
        assertEquals("MA", ((TextView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.scourse_initials)).getText().toString());
    }

    @Test
    public void addsAScheduleThatShowsOnItsDay() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        // With one stored course the form's course spinner already holds Maths.
        CourseScheduleActivity form = openAddForm();
        fill(root(form), MONDAY, "Hall A", 9, 10);
        save(root(form));

        assertEquals("Maths Hall A 9:0-10:30", onlySchedule(MONDAY));
        // Saving starts MainActivity; starting it from that intent shows the new Monday row.
        mHome = startMain(shadowOf(form).getNextStartedActivity());
        assertEquals(1, mondayList().getAdapter().getCount());
    }

    @Test
    public void theStartRowKeepsItsTimeOnceTheEndIsSet() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        View form = root(openAddForm());
        fill(form, MONDAY, "Hall A", 9, 10);
        // After the end time is picked, the start row still shows its own value, zero padded as
        // "09:00".
        assertEquals("09:00", ((ListView) form.findViewById(R.id.starttime_listview)).getAdapter().getItem(0));
    }

    @Test
    public void addRefusesAnEmptyLocationAndAClashingSlot() {
        seedMathsOnMonday();
        mDatabase.insertIntoCourseTable("Physics", "Dr Obi", 0, 0, 1);
        CourseScheduleActivity form = openAddForm();
        ((Spinner) form.findViewById(R.id.course_schedule_course)).setSelection(1);
        // An empty location sets an error on its field and nothing is saved.
        fill(root(form), MONDAY, "", 9, 10);
        save(root(form));
        assertNotNull(((EditText) form.findViewById(R.id.course_schedule_location)).getError());

        ((EditText) form.findViewById(R.id.course_schedule_location)).setText("Lab");
        // Lab at 9:00-10:00 clashes with Maths, so a toast names the clash and only Maths's row
        // remains.
        save(root(form));
        assertEquals("You have Maths @ 9:0-10:0", ShadowToast.getTextOfLatestToast());
        assertEquals("Maths Hall A 9:0-10:0", onlySchedule(MONDAY));
    }

    @Test
    public void addRefusesASlotThatStartsWithALongerCourse() {
        seedMathsOnMonday();
        mDatabase.insertIntoCourseTable("Physics", "Dr Obi", 0, 0, 1);
        CourseScheduleActivity form = openAddForm();
        ((Spinner) form.findViewById(R.id.course_schedule_course)).setSelection(1);
        // End 9 with the fixed 30 minutes gives 9:30, which still overlaps Maths's slot and is
        // refused.
        fill(root(form), MONDAY, "Lab", 9, 9); // 9:00-9:30, inside Maths 9:00-10:00
        save(root(form));
        assertEquals("Maths Hall A 9:0-10:0", onlySchedule(MONDAY));
    }

    @Test
    public void addWithNoCourseOffersTheCourseCatalogue() {
        // With no course stored, opening the form shows a dialog at once, and its positive button
        // leads to the courses section.
        CourseScheduleActivity form = openAddForm();
        assertTrue(latestDialog().isShowing());
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);

        mHome = startMain(shadowOf(form).getNextStartedActivity());
        assertTrue(mHome.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof CoursesFragment);
    }

    @Test
    public void saveWithNoCourseSaysSoInsteadOfCrashing() {
        CourseScheduleActivity form = openAddForm();
        // The negative button returns to the form, and saving there gives a toast instead of
        // crashing.
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE); // then Back to the form
        ((EditText) form.findViewById(R.id.course_schedule_location)).setText("Hall A");
        save(root(form));
        assertEquals("No course to be scheduled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "land")
    public void leavingTheFormsWhileNoCourseLoadsOpensNoDialog() {
        mHome = startMain(null);
        monday().findViewById(R.id.add_flow_button).performClick();
        Intent add = shadowOf(mHome).getNextStartedActivity();
        // Built with the same start and end extras that the home pager puts on its edit intent.
        Intent edit = new Intent(mHome, CourseScheduleEdit.class) // as the home pager sends it
                .putExtra("course_schedule_starttime", "09:00")
                .putExtra("course_schedule_endtime", "10:00");
        // Both forms queue a course load, and the loads are held while each activity is set up and
        // destroyed; exactly two are held.
        List<Runnable> loads = holdBackgroundTasks();
        Robolectric.buildActivity(CourseScheduleActivity.class, add).setup().pause().stop().destroy();
        Robolectric.buildActivity(CourseScheduleEdit.class, edit).setup().pause().stop().destroy();
        assertEquals(2, loads.size());
        // Running the loads after both forms are gone must not show the no-course dialog.
        runHeld(loads);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "land")
    public void addsInLandscapeOnceACourseIsPicked() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        // A stale COURSE_SELECTED value written by an earlier form must not count as picking a
        // course in this one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(CourseSchedulesListFragment.COURSE_SELECTED, "Maths").commit(); // an earlier form's
        CourseScheduleActivity form = openAddForm();
        View pane = form.getFragmentManager().findFragmentById(R.id.course_schedules).getView();
        fill(pane, MONDAY, "Hall A", 9, 10);
        save(pane);
        // Without a tap in the course list, save refuses with a toast and stores nothing.
        assertEquals("Please select a course", ShadowToast.getTextOfLatestToast());
        assertEquals(0, mDatabase.getCourseSchedules(MONDAY, 1).getCount());

        // Tapping row 0 of the course list fragment picks Maths, and the same pane then saves.
        tapRow(((android.app.ListFragment) form.getFragmentManager()
                .findFragmentByTag("CourseSchedulesListFragment")).getListView(), 0);
        save(pane);

        assertEquals("Maths Hall A 9:0-10:30", onlySchedule(MONDAY));
        // A successful save goes on to MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "land")
    public void addsInLandscapeTheTimesTheRowsShow() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        CourseScheduleActivity form = openAddForm();
        View pane = form.getFragmentManager().findFragmentById(R.id.course_schedules).getView();
        tapRow(((android.app.ListFragment) form.getFragmentManager()
                .findFragmentByTag("CourseSchedulesListFragment")).getListView(), 0);
        ((Spinner) pane.findViewById(R.id.course_schedule_day)).setSelection(MONDAY);
        ((EditText) pane.findViewById(R.id.course_schedule_location)).setText("Hall A");
        ListView start = (ListView) pane.findViewById(R.id.starttime_listview);
        // The text of the start row is kept so the test can check that exactly this time is saved.
        String shown = (String) start.getAdapter().getItem(0);
        // Picking the end time must leave the shown start text unchanged.
        pickTime(pane, R.id.endtime_listview, 23, 59);
        assertEquals(shown, start.getAdapter().getItem(0));
        tapRow(start, 0);
        // Cancelling the start picker sets no new time, so the saved start has to be the one
        // shown.
        latestDialog().cancel(); // the start picker is left without a time
        idle();
        save(pane);

        // Turns the "HH:MM" text into minutes; for example, "08:15" gives 8 * 60 + 15 = 495, which
        // reads back as "8:15".
        int minutes = Integer.parseInt(shown.substring(0, 2)) * 60 + Integer.parseInt(shown.substring(3));
        assertEquals("Maths Hall A " + minutes / 60 + ":" + minutes % 60 + "-23:59", onlySchedule(MONDAY));
        // The database wrapper's private SQLiteDatabase is taken by reflection so the
        // time_constraints table can be queried directly.
        SQLiteDatabase db = ReflectionHelpers.getField(mDatabase, "mDatabase");
        Cursor constraint = db.rawQuery("SELECT constraint_starttime FROM time_constraints", null);
        constraint.moveToFirst();
        // The constraint start is stored in milliseconds; 495 minutes gives 495 * 60000 =
        // 29700000.
        assertEquals(minutes * 60000L, constraint.getLong(0));
        constraint.close();
    }

    @Test
    public void editsAScheduleFromItsPanelKeepingTheShownTimes() {
        seedMathsOnMonday();
        mHome = startMain(null);
        // The panel's edit button opens the edit form filled with the row's course, location and
        // times.
        rowPanel(0, R.id.edit_schedule);
        CourseScheduleEdit form = follow(mHome, CourseScheduleEdit.class);
        EditText location = (EditText) form.findViewById(R.id.course_schedule_location);
        assertEquals("Hall A", location.getText().toString());
        location.setText("Hall B");
        save(root(form));

        assertEquals("Maths Hall B 9:0-10:0", onlySchedule(MONDAY));
    }

    @Test
    public void editMovesAScheduleToAnotherCourse() {
        seedMathsOnMonday();
        mDatabase.insertIntoCourseTable("Physics", "Dr Obi", 0, 0, 1);
        mHome = startMain(null);
        rowPanel(0, R.id.edit_schedule);
        CourseScheduleEdit form = follow(mHome, CourseScheduleEdit.class);
        ((Spinner) form.findViewById(R.id.course_schedule_course)).setSelection(1);
        // Spinner position 1 is Physics, the second course stored; the slot moves to it and keeps
        // its location and times.
        save(root(form));

        assertEquals("Physics Hall A 9:0-10:0", onlySchedule(MONDAY));
    }

    @Test
    @Config(qualifiers = "land")
    public void editsInLandscapeThroughTheActionMode() {
        seedMathsOnMonday();
        mHome = startMain(null);
        // In landscape the action mode edit opens a form whose editing pane is the fragment with
        // id schedules.
        checkRows(mondayList(), 0);
        clickActionItem(mondayList(), R.id.action_edit);
        CourseScheduleEdit form = follow(mHome, CourseScheduleEdit.class);
        View pane = form.getFragmentManager().findFragmentById(R.id.schedules).getView();
        assertEquals("Hall A", ((EditText) pane.findViewById(R.id.course_schedule_location))
                .getText().toString());
        ((EditText) pane.findViewById(R.id.course_schedule_location)).setText("Hall B");
        // The end becomes 11:00 (minute 0), while the start stays at 9:00.
        pickTime(pane, R.id.endtime_listview, 11, 0);
        save(pane);

        assertEquals("Maths Hall B 9:0-11:0", onlySchedule(MONDAY));
    }

    @Test
    @Config(qualifiers = "land")
    public void editInLandscapeKeepsTheCoursePickedAcrossARotation() {
        editMondaysMathsWithPhysicsStored();
        ActivityController<CourseScheduleEdit> form = Robolectric.buildActivity(
                CourseScheduleEdit.class, shadowOf(mHome).getNextStartedActivity()).setup();
        idle();
        // Row 1 of the course list is Physics; after recreate() it must still be checked and held
        // in COURSE_SELECTED.
        tapRow(courseList(form.get()), 1);
        form.recreate();
        idle();
        assertTrue(courseList(form.get()).isItemChecked(1));
        assertEquals("Physics", PreferenceManager.getDefaultSharedPreferences(form.get())
                .getString(ScheduleListFragment.COURSE_SELECTED, "")); // the course Save takes
    }

    /** Stores Maths on Monday and Physics, then edits the Monday row through the action mode. */
    private void editMondaysMathsWithPhysicsStored() {
        // Leaves the edit intent recorded on mHome for the caller to follow or build.
        seedMathsOnMonday();
        mDatabase.insertIntoCourseTable("Physics", "Dr Obi", 0, 0, 1);
        mHome = startMain(null);
        checkRows(mondayList(), 0);
        clickActionItem(mondayList(), R.id.action_edit);
    }

    private static ListView courseList(CourseScheduleEdit form) {
        // The course list fragment is found by its tag because it has no container id in this
        // test.
        return ((android.app.ListFragment) form.getFragmentManager()
                .findFragmentByTag("ScheduleListFragment")).getListView();
    }

    @Test
    @Config(qualifiers = "land")
    public void editsInLandscapeMovingAScheduleToAnotherCourse() {
        editMondaysMathsWithPhysicsStored();
        CourseScheduleEdit form = follow(mHome, CourseScheduleEdit.class);
        // Picking Physics in the list before saving moves the Monday slot to it.
        tapRow(courseList(form), 1);
        save(form.getFragmentManager().findFragmentById(R.id.schedules).getView());

        assertEquals("Physics Hall A 9:0-10:0", onlySchedule(MONDAY));
    }

    @Test
    public void deletesOneScheduleFromItsPanelAfterConfirmation() {
        seedMathsOnMonday();
        mDatabase.insertIntoSchedulesTable("Maths", "Lab", MONDAY, 11, 0, 12, 0, "", 1);
        mHome = startMain(null);
        // Row 1 is the 11:00 Lab slot; it goes only after the confirmation's positive button.
        rowPanel(1, R.id.delete_schedule);
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Maths Hall A 9:0-10:0", onlySchedule(MONDAY));
        assertEquals(1, mondayList().getAdapter().getCount());
    }

    @Test
    public void deletesTheCheckedSchedulesThroughTheActionMode() {
        seedMathsOnMonday();
        mDatabase.insertIntoSchedulesTable("Maths", "Lab", MONDAY, 11, 0, 12, 0, "", 1);
        mDatabase.insertIntoSchedulesTable("Maths", "Hall C", MONDAY, 14, 0, 15, 0, "", 1);
        mHome = startMain(null);
        checkRows(mondayList(), 0, 1, 2);
        // Row 0 is checked and then unchecked, so only rows 1 and 2 are deleted and Hall A is
        // kept.
        mondayList().setItemChecked(0, false); // checked, then unchecked: kept
        clickActionItem(mondayList(), R.id.action_delete);
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);

        assertEquals("Maths Hall A 9:0-10:0", onlySchedule(MONDAY));
        assertEquals(1, mondayList().getAdapter().getCount());
    }

    @Test
    public void aContextualDeleteTakesOnlyTheRowsCheckedAtYes() {
        seedMathsOnMonday();
        mDatabase.insertIntoSchedulesTable("Maths", "Lab", MONDAY, 11, 0, 12, 0, "", 1);
        mHome = startMain(null);
        // The cancelled delete had row 0 checked, and the confirmed one row 1, so only Lab goes
        // and Hall A stays.
        contextualDelete(mondayList(), AlertDialog.BUTTON_NEGATIVE, 0);
        contextualDelete(mondayList(), AlertDialog.BUTTON_POSITIVE, 1);

        assertEquals("Maths Hall A 9:0-10:0", onlySchedule(MONDAY));
    }

    @Test
    public void courseProfileDeletesAScheduleFromItsPanelAndOnlyTheRowsCheckedAtYes() {
        seedMathsOnMonday();
        mDatabase.insertIntoSchedulesTable("Maths", "Lab", MONDAY, 11, 0, 12, 0, "", 1);
        mDatabase.insertIntoSchedulesTable("Maths", "Hall C", MONDAY, 14, 0, 15, 0, "", 1);
        CourseProfileActivity profile = openProfile();
        ListView list = (ListView) profileSchedules(profile).findViewById(R.id.tab_listview);
        // Row 2 is the 14:00 Hall C slot, deleted through the profile's panel before the same two
        // contextual deletes are run there.
        tapRow(list, 2);
        profileSchedules(profile).findViewById(R.id.delete_schedule).performClick();
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(2, list.getAdapter().getCount());

        contextualDelete(list, AlertDialog.BUTTON_NEGATIVE, 0);
        contextualDelete(list, AlertDialog.BUTTON_POSITIVE, 1);
        assertEquals("Maths Hall A 9:0-10:0", onlySchedule(MONDAY));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void sharesAScheduleThroughTheChooser() {
        seedMathsOnMonday();
        mHome = startMain(null);
        rowPanel(0, R.id.share_schedule);

        // Share starts a chooser; the text is carried by the Intent in its EXTRA_INTENT, with
        // zero-padded times.
        Intent chooser = shadowOf(mHome).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Course Name: Maths\nLocation: Hall A\nDay: Monday\nStart Time: 09:00\n"
                + "End Time: 10:00", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theRowPanelTakesNoTapsOnceFadedOut() {
        seedMathsOnMonday();
        mHome = startMain(null);
        rowPanel(0, R.id.share_schedule);
        // Once the share click is done and the fade is over, a touch where Delete was must open no
        // dialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the fade-out ends
        int[] at = new int[2];
        monday().findViewById(R.id.delete_schedule).getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mHome.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
        }
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aSecondTapOnARowHidesItsPanel() {
        seedMathsOnMonday();
        mHome = startMain(null);
        // The second tap hides the panel, so the later touch on Delete opens nothing, on the home
        // page and in the profile alike.
        tapRow(mondayList(), 0);
        tapRow(mondayList(), 0);
        touchPanelDelete(mHome, monday());
        CourseProfileActivity profile = openProfile();
        ListView list = (ListView) profileSchedules(profile).findViewById(R.id.tab_listview);
        tapRow(list, 0);
        tapRow(list, 0);
        touchPanelDelete(profile, profileSchedules(profile));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
