/*
 * Robolectric tests that drive the task screens as a user does: MainActivity's tasks section, the
 * add form TasksActivity, the edit form TaskEdit and a course profile's tasks page, in portrait
 * and landscape. Each test seeds rows straight into the database and opens a screen through the
 * UiTestSupport helpers. It then taps, checks rows and clicks dialogs, and verifies both the list
 * adapters and the stored rows read back with tasksOf. Background loads run inline from setUp,
 * except where a test holds them to order them against spinner picks, a rotation or a destroyed
 * activity. Due dates are yyyyMMddHHmm longs: for example 202612181200 is shown as "18-Dec-2026
 * 12:00".
 */
package renbenor.android.timetab.ui;

import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.Menu;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import renbenor.android.timetab.R;
import renbenor.android.timetab.database.TimeTabDatabase;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renbenor.android.timetab.ui.UiTestSupport.*;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /**
     * The MainActivity started last, by openTasks or openProfileTasks; tasks() and every
     * section(mActivity, ...) call read whichever one is current.
     */
    private MainActivity mActivity;
    /**
     * Opened on the application context, the database the screens use: rows seeded here show once
     * a screen loads, and rows a screen writes can be read back with tasksOf.
     */
    private TimeTabDatabase mDatabase;

    @Before
    public void setUp() {
        // Must come before any screen starts, so each load finishes within the start call and its
        // idle; tests that need to reorder loads switch to holdBackgroundTasks later.
        inlineBackgroundTasks();
        mDatabase = new TimeTabDatabase(RuntimeEnvironment.getApplication());
    }

    /** Starts MainActivity on its Tasks section. */
    private void openTasks() {
        mActivity = startMain(null);
        // The tap goes through the drawer's click listener and then idles, so the section's first
        // load has run before this helper returns.
        tapRow((ListView) mActivity.findViewById(R.id.left_drawer), 1);
    }

    private ListView tasks() {
        // Looked up through content_frame's fragment on every call, so after a reload the current
        // list view is read.
        return (ListView) section(mActivity, R.id.task_listview);
    }

    private void seedCourses() {
        // Maths is inserted first, so it is row 0 of the course list that openProfileTasks taps.
        // Physics is position 1 in the form's course spinner and in the landscape course lists,
        // which is why the tests pick 1 to choose it.
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoCourseTable("Physics", "Dr Obi", 0, 0, 1);
    }

    /** Rows of the given state: title, course, due date and completion time. */
    private String tasksOf(int state) {
        Cursor cursor = mDatabase.getTasks((long) state, 1L);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            // Each row becomes "title,course,due,completed;". For example, one new task gives "Lab
            // report,Physics,202612181200,0;", and no rows give "", which tests use to prove
            // nothing was stored.
            rows.append(cursor.getString(1)).append(',').append(cursor.getString(2)).append(',')
                    .append(cursor.getLong(3)).append(',').append(cursor.getLong(4)).append(';');
        }
        // Closed before returning, since a test calls this several times.
        cursor.close();
        return rows.toString();
    }

    private static String dateLine(ListView list, int position) {
        // Builds a fresh row view from the adapter with no recycled view. It reads the
        // course_lecturer text, which in task rows holds the due date or the "Completed: " line.
        return ((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(R.id.course_lecturer)).getText().toString();
    }

    @Test
    public void listsUncompletedOrCompletedTasksAsTheSpinnerPicks() {
        mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1);
        mDatabase.createATask("Lab report", "Physics", 202612190900L, 0, 1);
        // State 1 makes Quiz completed, so the default uncompleted view lists only Essay and Lab
        // report.
        mDatabase.createATask("Quiz", "Maths", 202612011000L, 1, 1);
        openTasks();
        assertEquals(2, tasks().getAdapter().getCount());
        // The stored 202612181200 is formatted for the row as "18-Dec-2026 12:00".
        assertEquals("18-Dec-2026 12:00", dateLine(tasks(), 0));

        ((Spinner) section(mActivity, R.id.task_spinner)).setSelection(1);
        // The spinner change starts a new load; idle delivers its result before the count is read.
        idle();
        assertEquals(1, tasks().getAdapter().getCount());
        // A completed row shows its completion line in place of the due date.
        assertTrue(dateLine(tasks(), 0).startsWith("Completed: "));
    }

    @Test
    public void aSecondSpinnerPickWhileTheFirstLoadsListsOnlyItsOwnTasks() {
        mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1);
        mDatabase.createATask("Quiz", "Maths", 202612011000L, 1, 1);
        openTasks();
        // From here on each load is held, so the loads started by both picks wait, the
        // completed-tasks load queued ahead of the uncompleted one.
        List<Runnable> loads = holdBackgroundTasks();
        Spinner spinner = (Spinner) section(mActivity, R.id.task_spinner);
        spinner.setSelection(1);
        idle();
        spinner.setSelection(0);
        idle();
        // Both loads finish together; the list must end with the last pick's single uncompleted
        // row, neither Quiz nor both rows.
        runHeld(loads);
        assertEquals(1, tasks().getAdapter().getCount());
        assertEquals("18-Dec-2026 12:00", dateLine(tasks(), 0));
    }

    @Test
    public void addsATask() {
        seedCourses();
        openTasks();
        // add_flow_button starts TasksActivity; follow builds it from the recorded intent.
        section(mActivity, R.id.add_flow_button).performClick();
        TasksActivity form = follow(mActivity, TasksActivity.class);
        ((Spinner) form.findViewById(R.id.task_course)).setSelection(1);
        ((EditText) form.findViewById(R.id.task_title)).setText("Lab report");
        // Month 11 is December because months are 0-based, so the saved due value is 202612181200.
        pickDateTime(form, form.getWindow().getDecorView(), 2026, 11, 18, 12, 0);
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();

        // Spinner position 1 picked Physics, and a new task's completion column is 0.
        assertEquals("Lab report,Physics,202612181200,0;", tasksOf(0));
        // Saving starts MainActivity; its tasks list already shows the new task, so it opens on
        // the Tasks section.
        MainActivity main = follow(form, MainActivity.class);
        ListView list = (ListView) main.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame).getView().findViewById(R.id.task_listview);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void addRefusesAnEmptyTitleAndOffersTheCatalogueWithoutCourses() {
        // Built directly with no courses seeded, so the form's course load finds none.
        TasksActivity form = Robolectric.buildActivity(TasksActivity.class).setup().get();
        idle();
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
        // The empty title gets an error and tasksOf(0) stays "", so nothing was written.
        assertNotNull(((EditText) form.findViewById(R.id.task_title)).getError());
        assertEquals("", tasksOf(0));

        // The empty course load opens this alert; its positive button starts MainActivity, whose
        // "Courses" title shows which section it opened on.
        assertEquals("No course saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        MainActivity main = follow(form, MainActivity.class);
        assertEquals("Courses", main.getTitle().toString());
    }

    @Test
    public void addWithoutCoursesRefusesASavedTitle() {
        TasksActivity form = Robolectric.buildActivity(TasksActivity.class).setup().get();
        idle();
        // The positive button starts MainActivity, but this form stays usable for the save below.
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        ((EditText) form.findViewById(R.id.task_title)).setText("Essay");
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
        // With a title but no course, the save is refused with this toast instead of the title
        // error.
        assertEquals("No course to be scheduled", ShadowToast.getTextOfLatestToast());
        assertEquals("", tasksOf(0));
    }

    @Test
    public void editsATaskFromItsRowPanelAndLeavesItOpen() {
        seedCourses();
        mDatabase.createATask("Quiz", "Maths", 202612021000L, 0, 1);
        mDatabase.createATask("Essay", "Maths", 202612011000L, 0, 1);
        openTasks();
        // Row 1 holds Essay, the second inserted task, as the title check below proves; the tap
        // opens its row panel with edit_schedule.
        tapRow(tasks(), 1);
        section(mActivity, R.id.edit_schedule).performClick();
        TaskEdit form = follow(mActivity, TaskEdit.class);
        EditText title = (EditText) form.findViewById(R.id.task_title);
        assertEquals("Essay", title.getText().toString());
        title.setText("Long essay");
        ((Spinner) form.findViewById(R.id.task_course)).setSelection(1);
        pickDateTime(form, form.getWindow().getDecorView(), 2026, 11, 18, 12, 0);
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();

        // Still two rows with Quiz untouched, so the edit replaced Essay's title, course and due
        // date in place instead of adding a task.
        assertEquals("Quiz,Maths,202612021000,0;Long essay,Physics,202612181200,0;", tasksOf(0));
        assertEquals(MainActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowTapTogglesTheRowPanelAndAPanelButtonHidesIt() {
        seedCourses();
        mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1);
        openTasks();
        // Run once on the main tasks section and once on a course profile's tasks page, each with
        // the panel and share button from its own view.
        assertPanelToggles(tasks(), section(mActivity, R.id.list_viewclick),
                section(mActivity, R.id.share_schedule));
        CourseProfileActivity profile = openProfileTasks();
        assertPanelToggles((ListView) profileTasks(profile, R.id.task_listview),
                profileTasks(profile, R.id.list_viewclick), profileTasks(profile, R.id.share_schedule));
    }

    private static void assertPanelToggles(ListView list, View panel, View share) {
        tapRow(list, 0);
        assertEquals(View.VISIBLE, panel.getVisibility());
        tapRow(list, 0);
        // A second tap on the same row hides the panel again, as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        tapRow(list, 0);
        // The row is reopened first, so this checks that the share button itself hides the panel.
        share.performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void marksCheckedTasksDone() {
        mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1);
        mDatabase.createATask("Lab report", "Physics", 202612190900L, 0, 1);
        mDatabase.createATask("Quiz", "Maths", 202612011000L, 0, 1);
        openTasks();
        // Rows follow insertion order here: rows 0 and 2 are Essay and Quiz, leaving Lab report
        // due.
        checkRows(tasks(), 0, 2);
        clickActionItem(tasks(), R.id.action_done);

        // The list reloads after the action without reopening the section, so its count drops from
        // 3 to 1.
        assertEquals(1, tasks().getAdapter().getCount());
        ((Spinner) section(mActivity, R.id.task_spinner)).setSelection(1);
        idle();
        assertEquals(2, tasks().getAdapter().getCount());
        assertEquals("Lab report,Physics,202612190900,0;", tasksOf(0));
    }

    @Test
    public void deletesATaskFromItsPanelAndSeveralThroughTheActionMode() {
        mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1);
        mDatabase.createATask("Lab report", "Physics", 202612190900L, 0, 1);
        mDatabase.createATask("Quiz", "Maths", 202612011000L, 0, 1);
        mDatabase.createATask("Poster", "Maths", 202612021000L, 0, 1);
        openTasks();
        // Row 1 is Lab report; confirming the panel delete leaves Essay, Quiz and Poster.
        tapRow(tasks(), 1);
        section(mActivity, R.id.delete_schedule).performClick();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, tasks().getAdapter().getCount());

        // Of those three rows, 0 and 2 are Essay and Poster, so after confirming only Quiz
        // remains.
        checkRows(tasks(), 0, 2);
        clickActionItem(tasks(), R.id.action_delete);
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Quiz,Maths,202612011000,0;", tasksOf(0));
        assertEquals(1, tasks().getAdapter().getCount());
    }

    @Test
    public void contextualDeleteTakesOnlyTheRowsCheckedInItsOwnActionMode() {
        seedCourses();
        mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1);
        mDatabase.createATask("Quiz", "Maths", 202612011000L, 0, 1);
        mDatabase.createATask("Poster", "Maths", 202612021000L, 0, 1);
        openTasks();
        // Row 0 is Essay and row 1 is Quiz; Essay surviving shows that the check made in the
        // closed mode was dropped.
        deleteAfterAClosedActionMode(tasks());
        assertEquals("Essay,Maths,202612181200,0;Poster,Maths,202612021000,0;", tasksOf(0));
        // The profile lists Maths' remaining tasks, Essay and Poster, so the same steps delete
        // only Poster.
        CourseProfileActivity profile = openProfileTasks();
        deleteAfterAClosedActionMode((ListView) profileTasks(profile, R.id.task_listview));
        assertEquals("Essay,Maths,202612181200,0;", tasksOf(0));
    }

    /** Checks row 0 and closes the action mode, then checks row 1 and deletes it. */
    private static void deleteAfterAClosedActionMode(ListView list) {
        checkRows(list, 0);
        ((ActionMode) ReflectionHelpers.getField(list, "mChoiceActionMode")).finish();
        checkRows(list, 1);
        clickActionItem(list, R.id.action_delete);
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void sharesATaskFromItsPanel() {
        mDatabase.createATask("Essay", "Maths", 202612181205L, 0, 1);
        openTasks();
        tapRow(tasks(), 0);
        section(mActivity, R.id.share_schedule).performClick();

        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The share text uses its own date form: 202612181205 becomes "2026-12-18 12:5", with the
        // minute unpadded.
        assertEquals("Task Title: Essay\nCourse Name: Maths\nTask Date: 2026-12-18 12:5",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the course profile of the first course on its tasks page. */
    private CourseProfileActivity openProfileTasks() {
        mActivity = startMain(null);
        // A tap on drawer row 3 shows the course list, and its row 0 (Maths, the first seeded
        // course) opens that course's profile.
        tapRow((ListView) mActivity.findViewById(R.id.left_drawer), 3);
        tapRow((ListView) section(mActivity, R.id.tt_listview), 0);
        CourseProfileActivity profile = follow(mActivity, CourseProfileActivity.class);
        ((ViewPager) profile.findViewById(R.id.pager)).setCurrentItem(2, false);
        idle();
        return profile;
    }

    private static View profileTasks(CourseProfileActivity profile, int id) {
        ViewPager pager = (ViewPager) profile.findViewById(R.id.pager);
        // Fetched through the pager's adapter on each call, so reads after a reload see the page's
        // current list.
        return page(pager, 2).findViewById(id);
    }

    @Test
    public void courseProfileShowsTasksAsDueOrCompletedAndEditsAndSharesThem() {
        seedCourses();
        mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1);
        mDatabase.createATask("Quiz", "Maths", 202612011000L, 0, 1);
        // Marks task 2, Quiz, completed with a completion time, so the profile has one due and one
        // completed Maths task.
        mDatabase.updateTask(2, 1, "Quiz", "Maths", 202612011000L, 1, 1764583200000L);
        CourseProfileActivity profile = openProfileTasks();
        ListView list = (ListView) profileTasks(profile, R.id.task_listview);
        // Unlike the main section, the profile lists due and completed tasks together, here with
        // the due one first.
        assertEquals("18-Dec-2026 12:00", dateLine(list, 0));
        assertTrue(dateLine(list, 1).startsWith("Completed: "));

        tapRow(list, 0);
        profileTasks(profile, R.id.share_schedule).performClick();
        // The chooser's EXTRA_INTENT carries the send intent with the task text.
        Intent send = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Task Title: Essay\n"));

        tapRow(list, 1);
        profileTasks(profile, R.id.edit_schedule).performClick();
        // Row 1 is the completed Quiz; its panel still opens TaskEdit with the title filled in.
        TaskEdit form = follow(profile, TaskEdit.class);
        assertEquals("Quiz", ((EditText) form.findViewById(R.id.task_title)).getText().toString());
    }

    @Test
    public void courseProfileDeletesATaskFromItsPanelAndSeveralThroughTheActionMode() {
        seedCourses();
        mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1);
        mDatabase.createATask("Quiz", "Maths", 202612011000L, 0, 1);
        mDatabase.createATask("Poster", "Maths", 202612021000L, 0, 1);
        mDatabase.createATask("Lab report", "Physics", 202612190900L, 0, 1);
        CourseProfileActivity profile = openProfileTasks();
        // The profile lists only Maths tasks (Essay, Quiz, Poster), so row 1 is Quiz.
        tapRow((ListView) profileTasks(profile, R.id.task_listview), 1);
        profileTasks(profile, R.id.delete_schedule).performClick();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Essay,Maths,202612181200,0;Poster,Maths,202612021000,0;"
                + "Lab report,Physics,202612190900,0;", tasksOf(0));

        ListView list = (ListView) profileTasks(profile, R.id.task_listview);
        checkRows(list, 0, 1);
        clickActionItem(list, R.id.action_delete);
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Lab report,Physics,202612190900,0;", tasksOf(0));
        // Lab report belongs to Physics, so it stays stored while the Maths profile list is empty.
        assertEquals(0, ((ListView) profileTasks(profile, R.id.task_listview)).getAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void addsATaskInLandscapeOnlyWithACoursePicked() {
        seedCourses();
        // A leftover course under COURSE_SELECTED; the test proves that a stored value alone does
        // not count as a pick in a new form.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(TasksListFragment.COURSE_SELECTED, "Maths").commit(); // an earlier form's
        openTasks();
        section(mActivity, R.id.add_flow_button).performClick();
        TasksActivity form = follow(mActivity, TasksActivity.class);
        ((EditText) form.findViewById(R.id.task_title)).setText("Lab report");
        pickDateTime(form, form.getWindow().getDecorView(), 2026, 11, 18, 12, 0);
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertEquals("Please select a course", ShadowToast.getTextOfLatestToast());
        assertEquals("", tasksOf(0));

        // In landscape the form shows courses in TasksListFragment, and row 1 picks Physics; the
        // title and date from before the refused save are kept.
        tapRow(((ListFragment) form.getFragmentManager().findFragmentByTag("TasksListFragment"))
                .getListView(), 1);
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertEquals("Lab report,Physics,202612181200,0;", tasksOf(0));
        assertEquals(MainActivity.class.getName(),
                shadowOf(form).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "land")
    public void leavingTheLandscapeEditWhileNoCourseLoadsOpensNoDialog() {
        // Held before the activity is built, so TaskEdit's course load is still pending when the
        // activity is destroyed.
        List<Runnable> loads = holdBackgroundTasks();
        Robolectric.buildActivity(TaskEdit.class).setup().pause().stop().destroy();
        runHeld(loads);
        // With no courses, the late result finds none; no alert dialog may be opened for the
        // destroyed activity.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeCourseListSurvivesARotationDuringItsLoad() {
        seedCourses();
        List<Runnable> loads = holdBackgroundTasks();
        ActivityController<TasksActivity> form = Robolectric.buildActivity(TasksActivity.class).setup();
        // The load started by the first instance is still held when recreate replaces the
        // activity, as a rotation does.
        form.recreate();
        runHeld(loads);
        // The held load's two courses must reach the recreated activity's list fragment.
        assertEquals(2, ((ListFragment) form.get().getFragmentManager()
                .findFragmentByTag("TasksListFragment")).getListAdapter().getCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void editsATaskInLandscapeFromTheActionMode() {
        seedCourses();
        mDatabase.createATask("Essay", "Maths", 202612011000L, 0, 1);
        openTasks();
        // A single checked row offers action_edit, which opens TaskEdit for that task.
        checkRows(tasks(), 0);
        clickActionItem(tasks(), R.id.action_edit);
        TaskEdit form = follow(mActivity, TaskEdit.class);
        EditText title = (EditText) form.findViewById(R.id.task_title);
        assertEquals("Essay", title.getText().toString());
        title.setText("Long essay");
        // In landscape TaskEdit's course list is TaskEditListFragment, and row 1 picks Physics.
        tapRow(((ListFragment) form.getFragmentManager().findFragmentByTag("TaskEditListFragment"))
                .getListView(), 1);
        pickDateTime(form, form.getWindow().getDecorView(), 2026, 11, 18, 12, 0);
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();

        assertEquals("Long essay,Physics,202612181200,0;", tasksOf(0));
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeUpdateStaysWithoutACourseAndLeavesOnceWithOne() {
        mDatabase.createATask("Essay", "Maths", 202612011000L, 0, 1);
        // Essay, the first created task, has id 1; the extras are read by TaskEdit as the task to
        // edit.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), TaskEdit.class)
                .putExtra("taskid", 1).putExtra("tasktitle", "Essay");
        TaskEdit form = Robolectric.buildActivity(TaskEdit.class, edit).setup().get();
        idle();
        // With no courses the form opens an alert; its negative button dismisses it and keeps the
        // form open.
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE);
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertEquals("Please select a course", ShadowToast.getTextOfLatestToast());
        // The save is refused and no activity is started.
        assertNull(shadowOf(form).getNextStartedActivity());

        seedCourses();
        // A new form after seeding; no course row is tapped, yet the save goes through.
        form = Robolectric.buildActivity(TaskEdit.class, edit).setup().get();
        idle();
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertNotNull(shadowOf(form).getNextStartedActivity());
        // The second poll is null, so the save started exactly one activity.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void courseProfilePanelDeleteReloadsTheTasksAndExamsPages() {
        seedCourses();
        mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1);
        // A Maths exam, so the profile's page 1 list has one row to delete.
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        CourseProfileActivity profile = openProfileTasks();
        tapRow((ListView) profileTasks(profile, R.id.task_listview), 0);
        profileTasks(profile, R.id.delete_schedule).performClick();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        // After the panel delete the tasks page reloads to empty.
        assertEquals(0, ((ListView) profileTasks(profile, R.id.task_listview)).getAdapter().getCount());

        ViewPager pager = (ViewPager) profile.findViewById(R.id.pager);
        // Page 1 holds the exam list with its own panel; its delete must reload that page too.
        tapRow((ListView) page(pager, 1).findViewById(R.id.tt_listview), 0);
        page(pager, 1).findViewById(R.id.delete_schedule).performClick();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, ((ListView) page(pager, 1).findViewById(R.id.tt_listview)).getAdapter().getCount());
    }

    @Test
    public void courseProfileOffersEditAndDoneAndMarksACheckedTaskDone() {
        seedCourses();
        mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1);
        CourseProfileActivity profile = openProfileTasks();
        ListView list = (ListView) profileTasks(profile, R.id.task_listview);
        checkRows(list, 0);
        // The action mode's menu, read through the list's private field.
        Menu bar = ((ActionMode) ReflectionHelpers.getField(list, "mChoiceActionMode")).getMenu();
        assertTrue(bar.findItem(R.id.action_edit).isVisible());
        assertTrue(bar.findItem(R.id.action_done).isVisible());
        clickActionItem(list, R.id.action_done);
        // The done action leaves no uncompleted task stored.
        assertEquals("", tasksOf(0));
        // The profile list reloads and keeps the task, now showing its completion line.
        assertTrue(dateLine((ListView) profileTasks(profile, R.id.task_listview), 0).startsWith("Completed: "));
    }
}
