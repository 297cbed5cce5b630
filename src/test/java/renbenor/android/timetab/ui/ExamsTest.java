/*
 * Drives the exam screens end to end through Robolectric. Each test stores rows straight into
 * TimeTabDatabase, then opens MainActivity's Exams section or a course profile's Exams page. It
 * works the list, the row panel, the action mode and the ExamsActivity and ExamsEdit forms.
 * Results are checked through the stored rows printed by savedExams, the toasts and the next
 * started intent. Background tasks run inline from setUp, so a click followed by idle() leaves the
 * database written. Landscape tests split each form into a course ListFragment and a form
 * fragment.
 */
package renbenor.android.timetab.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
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
import org.robolectric.shadows.ShadowToast;

import renbenor.android.timetab.R;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.service.ExamsScheduleService;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renbenor.android.timetab.ui.UiTestSupport.*;

/** The exam jobs, driven from MainActivity's Exams section (drawer position 2). */
@RunWith(RobolectricTestRunner.class)
public class ExamsTest {

    /**
     * Reassigned whenever a flow comes back to MainActivity, because exams() and section() read
     * the screen held here.
     */
    private MainActivity mActivity;
    /**
     * Writes through this handle appear in the app's screens, because the app is only started
     * after the rows are inserted.
     */
    private TimeTabDatabase mDatabase;

    @Before
    public void setUp() {
        // Set before any screen starts; the test for taps made while courses load switches to
        // holdBackgroundTasks and then calls this again to resume.
        inlineBackgroundTasks();
        mDatabase = new TimeTabDatabase(RuntimeEnvironment.getApplication());
    }

    /** Starts the app and opens its Exams section. */
    private void openExams() {
        mActivity = startMain(null);
        // Tapping the drawer row puts ExamFragment in content_frame, which backToExams later
        // checks for.
        tapRow((ListView) mActivity.findViewById(R.id.left_drawer), 2);
    }

    /** Stores Maths and Physics and a Physics exam, then opens Exams. */
    private void openExamsWithAPhysicsExam() {
        // Maths is inserted first, so Physics, the exam's course, sits at position 1 in the
        // portrait spinner and in the landscape course list. The edit tests assert that position
        // and then pick Maths at 0.
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoCourseTable("Physics", "Dr Obi", 0, 0, 1);
        mDatabase.insertIntoExamsTable("Physics", "Lab", 20261218, 930);
        openExams();
    }

    private ListView exams() {
        // Looked up afresh on each call, so after a form returns it reads the list of the
        // MainActivity now held in mActivity.
        return (ListView) section(mActivity, R.id.tt_listview);
    }

    private static String dateRow(View root) {
        // The forms show their date and time as the first row of this list, formatted yyyy-MM-dd
        // HH:mm, for example "2026-12-18 09:30".
        return (String) ((ListView) root.findViewById(R.id.starttime_listview)).getAdapter().getItem(0);
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Each exam as "course|location|date|time", in id order. */
    private String savedExams() {
        // Cursor columns 1, 3, 4 and 2 are printed as course, location, date and time. An exam
        // stored as ("Maths", "Hall B", 20261218, 930) prints "Maths|Hall B|20261218|930;", and an
        // empty table prints "".
        Cursor c = mDatabase.getExamsData();
        StringBuilder rows = new StringBuilder();
        while (c.moveToNext()) {
            rows.append(c.getString(1)).append('|').append(c.getString(3)).append('|')
                    .append(c.getLong(4)).append('|').append(c.getLong(2)).append(';');
        }
        c.close();
        return rows.toString();
    }

    /** Checks that a form went back to the Exams section, and opens it. */
    private void backToExams(Activity form) {
        // Peeking leaves the intent queued, so follow can still start MainActivity from it.
        Intent intent = shadowOf(form).peekNextStartedActivity();
        // A value of 2 matches the Exams row of the drawer; the default of 0 makes a missing extra
        // fail here.
        assertEquals(2, intent.getIntExtra("exams", 0));
        mActivity = follow(form, MainActivity.class);
        assertTrue(mActivity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof ExamFragment);
    }

    @Test
    public void listsTheExams() {
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        mDatabase.insertIntoExamsTable("Physics", "Lab", 20270105, 1400);
        openExams();
        assertEquals(2, exams().getAdapter().getCount());
        View row = exams().getAdapter().getView(0, null, exams());
        assertEquals("Maths", ((TextView) row.findViewById(R.id.schedule_coursename)).getText());
        // The list turns date 20261218 and time 930 into "18-Dec-2026 09:30", with a zero-padded
        // hour and a short month name.
        assertEquals("18-Dec-2026 09:30", ((TextView) row.findViewById(R.id.schedule_coursetime)).getText());
        assertEquals("@ Hall B", ((TextView) row.findViewById(R.id.schedule_courselocation)).getText());
    }

    @Test
    public void addsAnExam() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        openExams();
        section(mActivity, R.id.add_flow_button).performClick();
        ExamsActivity form = follow(mActivity, ExamsActivity.class);
        View root = form.getWindow().getDecorView();
        type(root, R.id.exams_location, "Hall B");
        // Months are zero-based, so 11 is December. The save stores date 20261218 and time 9 * 100
        // + 30 = 930, which savedExams prints below.
        pickDateTime(form, root, 2026, 11, 18, 9, 30);
        assertEquals("2026-12-18 09:30", dateRow(root));
        root.findViewById(R.id.save_flatbutton).performClick();
        idle();

        assertEquals("Maths|Hall B|20261218|930;", savedExams());
        backToExams(form);
        assertEquals(1, exams().getAdapter().getCount());
    }

    @Test
    public void refusesAnEmptyLocationAndOffersTheCatalogueWithoutACourse() {
        openExams();
        section(mActivity, R.id.add_flow_button).performClick();
        ExamsActivity form = follow(mActivity, ExamsActivity.class);
        // With no course stored, opening the form brings up this dialog before the form can be
        // used.
        assertEquals("No course to be scheduled",
                shadowOf((AlertDialog) latestDialog()).getTitle().toString());
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        // Accepting the dialog sends the user to MainActivity with CoursesFragment shown, so a
        // course can be added.
        MainActivity catalogue = follow(form, MainActivity.class);
        assertTrue(catalogue.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof CoursesFragment);

        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        // Built directly once a course exists, so the Maths course fills the form and only the
        // empty location can stop the save.
        form = Robolectric.buildActivity(ExamsActivity.class).setup().get();
        View root = form.getWindow().getDecorView();
        root.findViewById(R.id.save_flatbutton).performClick();
        idle();
        // An empty location is refused with an error on its field, and nothing is stored.
        assertNotNull(((EditText) root.findViewById(R.id.exams_location)).getError());
        assertEquals("", savedExams());
    }

    @Test
    public void refusesToSaveAnExamWithoutACourse() {
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        ExamsActivity form = Robolectric.buildActivity(ExamsActivity.class).setup().get();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        // back from the catalogue without adding a course
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        type(form.getWindow().getDecorView(), R.id.exams_location, "Lab");
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertEquals("No course to be scheduled", ShadowToast.getTextOfLatestToast());

        // the exam's course is gone, so the edit form has none either
        openExams();
        tapRow(exams(), 0);
        section(mActivity, R.id.edit_schedule).performClick();
        ExamsEdit edit = follow(mActivity, ExamsEdit.class);
        // Clears the earlier toast, so the assertion below can only see a toast from the edit
        // form.
        ShadowToast.reset();
        edit.findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertEquals("No course to be scheduled", ShadowToast.getTextOfLatestToast());
        assertEquals("Maths|Hall B|20261218|930;", savedExams());
    }

    @Test
    @Config(qualifiers = "land")
    public void theLandscapeFormsTakeNoCourseThatAnEarlierFormLeft() {
        // as earlier landscape forms left them, with Physics picked
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(ExamsListFragment.COURSE_SELECTED, "Physics")
                .putString(ExamsEditListFragment.COURSE_SELECTED, "Physics").commit();
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        openExams();
        section(mActivity, R.id.add_flow_button).performClick();
        ExamsActivity add = follow(mActivity, ExamsActivity.class);
        // Back leaves the no-course dialog unanswered, so no catalogue opens and the form stays
        // without a course.
        latestDialog().onBackPressed();
        // In landscape the fields sit in the exams_schedules fragment's view rather than in the
        // activity's own layout.
        View root = add.getFragmentManager().findFragmentById(R.id.exams_schedules).getView();
        type(root, R.id.exams_location, "Lab");
        root.findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertEquals("Please select a course", ShadowToast.getTextOfLatestToast());

        checkRows(exams(), 0);
        clickActionItem(exams(), R.id.action_edit);
        ExamsEdit edit = follow(mActivity, ExamsEdit.class);
        // Declining the edit form's no-course dialog keeps the test on the form with no course
        // picked.
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE);
        edit.getFragmentManager().findFragmentById(R.id.exams_edit_fragment).getView()
                .findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertEquals("No course to be scheduled", ShadowToast.getTextOfLatestToast());
        assertEquals("Maths|Hall B|20261218|930;", savedExams());
    }

    @Test
    public void editsAnExamFromItsRowPanel() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoExamsTable("Maths", "Lab", 20261201, 800);
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        openExams();
        // Rows follow id order, so row 1 is the second Maths exam, and the form preloads its date
        // as "2026-12-18 09:30".
        tapRow(exams(), 1);
        section(mActivity, R.id.edit_schedule).performClick();
        ExamsEdit form = follow(mActivity, ExamsEdit.class);
        View root = form.getWindow().getDecorView();
        assertEquals("2026-12-18 09:30", dateRow(root));
        type(root, R.id.exams_location, "Hall C");
        // January 7, 2027 at 14:05 is stored as date 20270107 and time 14 * 100 + 5 = 1405.
        pickDateTime(form, root, 2027, 0, 7, 14, 5);
        root.findViewById(R.id.save_flatbutton).performClick();
        idle();

        // The first exam is unchanged, which shows the update touched only the row that was
        // picked.
        assertEquals("Maths|Lab|20261201|800;Maths|Hall C|20270107|1405;", savedExams());
        backToExams(form);
    }

    /** Taps the first row three times, then Share: the row panel shows, hides, shows and hides. */
    private static void togglesTheRowPanel(ListView list, View panel, View share) {
        // Each tap on the same row flips the panel between VISIBLE and INVISIBLE. Share then hides
        // it, even while it starts the chooser.
        for (int visibility : new int[] {View.VISIBLE, View.INVISIBLE, View.VISIBLE}) {
            tapRow(list, 0);
            assertEquals(visibility, panel.getVisibility());
        }
        share.performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void aRowTapShowsTheRowPanelAndTheNextTapOrAPanelButtonHidesIt() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        openExams();
        togglesTheRowPanel(exams(), section(mActivity, R.id.list_viewclick),
                section(mActivity, R.id.share_schedule));
        // The same toggling is checked on the course profile's Exams page, page 1 of its pager.
        View page = page(openProfileExams(), 1);
        togglesTheRowPanel((ListView) page.findViewById(R.id.tt_listview),
                page.findViewById(R.id.list_viewclick), page.findViewById(R.id.share_schedule));
    }

    @Test
    public void anExamUpdateReturnsToMainOnAClearedTask() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        openExams();
        tapRow(exams(), 0);
        section(mActivity, R.id.edit_schedule).performClick();
        ExamsEdit form = follow(mActivity, ExamsEdit.class);
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
        // Both flags are masked out, so any other flags on the intent do not affect the check; the
        // update must start MainActivity with NEW_TASK and CLEAR_TASK set.
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        assertEquals(flags, shadowOf(form).peekNextStartedActivity().getFlags() & flags);
    }

    @Test
    public void anExamUpdateTappedWhileTheCoursesLoadIsRefusedAndTheNextOneSaves() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        openExams();
        tapRow(exams(), 0);
        section(mActivity, R.id.edit_schedule).performClick();
        // Held before the form is built, so the form's course load waits in loads instead of
        // running.
        List<Runnable> loads = holdBackgroundTasks();
        ExamsEdit form = Robolectric.buildActivity(ExamsEdit.class,
                shadowOf(mActivity).getNextStartedActivity()).setup().get();
        type(form.getWindow().getDecorView(), R.id.exams_location, "Hall C");
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
        // Saving before the courses arrive is refused with this toast, and nothing is written yet.
        assertEquals("No course to be scheduled", ShadowToast.getTextOfLatestToast());

        inlineBackgroundTasks();
        // Running the held load delivers the courses. The same save then reports "Updated" and
        // stores the typed location under Maths.
        loads.get(0).run();
        idle();
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertEquals("Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Maths|Hall C|20261218|930;", savedExams());
    }

    @Test
    public void deletesOneExamFromItsPanelAndSeveralThroughTheActionMode() {
        // The Maths schedules are checked after the exam deletes, to show that deleting an exam
        // leaves a course's class schedules alone.
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", 1, 9, 0, 10, 0, "", 1);
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", 2, 9, 0, 10, 0, "", 1);
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        mDatabase.insertIntoExamsTable("Physics", "Lab", 20270105, 1400);
        mDatabase.insertIntoExamsTable("Art", "Studio", 20270106, 1000);
        openExams();
        // Row 1 in id order is the Physics exam, so only that exam goes.
        tapRow(exams(), 1);
        section(mActivity, R.id.delete_schedule).performClick();
        idle();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Maths|Hall B|20261218|930;Art|Studio|20270106|1000;", savedExams());
        assertEquals(2, mDatabase.getCourseSchedules("Maths", 1).getCount());
        assertEquals(2, exams().getAdapter().getCount());

        // The two remaining rows are checked, and the action mode deletes both after a single
        // confirmation.
        checkRows(exams(), 0, 1);
        clickActionItem(exams(), R.id.action_delete);
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("", savedExams());
        assertEquals(0, exams().getAdapter().getCount());
    }

    @Test
    public void theActionModeDeletesOnlyTheRowsCheckedNow() {
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        mDatabase.insertIntoExamsTable("Physics", "Lab", 20270105, 1400);
        openExams();
        checkRows(exams(), 0);
        clickActionItem(exams(), R.id.action_delete);
        // The declined delete must not leave row 0 selected: only row 1, checked next, is deleted,
        // and Maths survives.
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE);
        checkRows(exams(), 1);
        clickActionItem(exams(), R.id.action_delete);
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Maths|Hall B|20261218|930;", savedExams());
    }

    @Test
    public void sharesAnExam() {
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        openExams();
        tapRow(exams(), 0);
        section(mActivity, R.id.share_schedule).performClick();
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text writes the hour without padding, "9:30", unlike the "09:30" shown in the
        // list and forms.
        assertEquals("Course Name: Maths\nLocation: Hall B\nExams Date and Time: 2026-12-18 9:30",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aCourseProfileEditsDeletesAndSharesItsExams() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", 1, 9, 0, 10, 0, "", 1);
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        mDatabase.insertIntoExamsTable("Maths", "Hall C", 20270105, 1400);
        mActivity = startMain(null);
        // Drawer row 3 lists the courses, and tapping the first one starts CourseProfileActivity;
        // pager page 1 holds that course's exams.
        tapRow((ListView) mActivity.findViewById(R.id.left_drawer), 3);
        tapRow((ListView) section(mActivity, R.id.tt_listview), 0);
        CourseProfileActivity profile = follow(mActivity, CourseProfileActivity.class);
        ViewPager pager = (ViewPager) profile.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);
        idle();
        View page = page(pager, 1);
        ListView list = (ListView) page.findViewById(R.id.tt_listview);

        // Row 1 is the Hall C exam, the later of the two in id order, which the share text and the
        // delete below both use.
        tapRow(list, 1);
        page.findViewById(R.id.share_schedule).performClick();
        Intent share = shadowOf(profile).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Course Name: Maths\nLocation: Hall C"));

        page.findViewById(R.id.delete_schedule).performClick();
        idle();
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Maths|Hall B|20261218|930;", savedExams());
        // The course's one class schedule is still there after the exam delete.
        assertEquals(1, mDatabase.getCourseSchedules("Maths", 1).getCount());

        // The list is looked up again after the delete, and its row 0 is now the remaining Hall B
        // exam.
        list = (ListView) page(pager, 1).findViewById(R.id.tt_listview);
        checkRows(list, 0);
        clickActionItem(list, R.id.action_edit);
        ExamsEdit form = follow(profile, ExamsEdit.class);
        // Editing through the action mode fills the form with the checked exam's location.
        assertEquals("Hall B", ((EditText) form.findViewById(R.id.exams_location)).getText().toString());
    }

    /** Opens the first course's profile on its Exams page. */
    private ViewPager openProfileExams() {
        mActivity = startMain(null);
        tapRow((ListView) mActivity.findViewById(R.id.left_drawer), 3);
        tapRow((ListView) section(mActivity, R.id.tt_listview), 0);
        ViewPager pager = (ViewPager) follow(mActivity, CourseProfileActivity.class).findViewById(R.id.pager);
        // false switches without a smooth scroll, and idle() then lets the page's views load
        // before tests read them.
        pager.setCurrentItem(1, false);
        idle();
        return pager;
    }

    @Test
    public void aCourseProfileDeletesOnlyTheExamsCheckedNow() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        mDatabase.insertIntoExamsTable("Maths", "Hall C", 20270105, 1400);
        ListView list = (ListView) page(openProfileExams(), 1).findViewById(R.id.tt_listview);
        checkRows(list, 0);
        clickActionItem(list, R.id.action_delete);
        clickAlertButton(DialogInterface.BUTTON_NEGATIVE);
        checkRows(list, 1);
        clickActionItem(list, R.id.action_delete);
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Maths|Hall B|20261218|930;", savedExams());
    }

    private static CharSequence initials(ListView list) {
        View row = list.getAdapter().getView(0, null, list);
        // Reads the initials badge of the first row.
        return ((TextView) row.findViewById(R.id.scourse_initials)).getText();
    }

    @Test
    public void theExamsOfACourseWhoseSecondWordIsOneLetterShowBothInitials() {
        mDatabase.insertIntoCourseTable("Maths A", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoExamsTable("Maths A", "Hall B", 20261218, 930);
        openExams();
        // "Maths A" gives "MA": the second word's single letter still counts as an initial, both
        // in the Exams section and on the profile page.
        assertEquals("MA", initials(exams()));
        assertEquals("MA", initials((ListView) page(openProfileExams(), 1).findViewById(R.id.tt_listview)));
    }

    @Test
    @Config(qualifiers = "land")
    public void addsAnExamInLandscapeOnceACourseIsPicked() {
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);
        mDatabase.insertIntoCourseTable("Physics", "Dr Obi", 0, 0, 1);
        openExams();
        section(mActivity, R.id.add_flow_button).performClick();
        ExamsActivity form = follow(mActivity, ExamsActivity.class);
        View root = form.getFragmentManager().findFragmentById(R.id.exams_schedules).getView();
        type(root, R.id.exams_location, "Lab");
        pickDateTime(form, root, 2027, 0, 5, 14, 0);
        root.findViewById(R.id.save_flatbutton).performClick();
        idle();
        // In landscape the course comes from the list fragment, and nothing is picked until a row
        // is tapped, so the first save is refused.
        assertEquals("Please select a course", ShadowToast.getTextOfLatestToast());
        assertEquals("", savedExams());

        android.app.ListFragment courses = (android.app.ListFragment) form.getFragmentManager()
                .findFragmentByTag("ExamsListFragment");
        // Row 1 is Physics, the second course inserted. The saved date comes from 2027, 0, 5, 14,
        // 0, giving 20270105 and 1400.
        tapRow(courses.getListView(), 1);
        root.findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertEquals("Physics|Lab|20270105|1400;", savedExams());
        backToExams(form);
    }

    @Test
    @Config(qualifiers = "land")
    public void editsAnExamInLandscapeThroughTheActionMode() {
        openExamsWithAPhysicsExam();
        checkRows(exams(), 0);
        clickActionItem(exams(), R.id.action_edit);
        ExamsEdit form = follow(mActivity, ExamsEdit.class);
        View root = form.getFragmentManager().findFragmentById(R.id.exams_edit_fragment).getView();
        assertEquals("2026-12-18 09:30", dateRow(root));
        android.app.ListFragment courses = (android.app.ListFragment) form.getFragmentManager()
                .findFragmentByTag("ExamsEditListFragment");
        // The list preselects Physics at position 1, because that is the course of the exam being
        // edited.
        assertEquals(1, courses.getListView().getCheckedItemPosition());

        tapRow(courses.getListView(), 0);
        type(root, R.id.exams_location, "Hall C");
        root.findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertEquals("Maths|Hall C|20261218|930;", savedExams());
        backToExams(form);
    }

    @Test
    @Config(qualifiers = "land")
    public void aCoursePickedInLandscapeOutlivesARecreation() {
        openExamsWithAPhysicsExam();
        checkRows(exams(), 0);
        clickActionItem(exams(), R.id.action_edit);
        ActivityController<ExamsEdit> controller = Robolectric.buildActivity(ExamsEdit.class,
                shadowOf(mActivity).getNextStartedActivity()).setup();
        idle();
        tapRow(((android.app.ListFragment) controller.get().getFragmentManager()
                .findFragmentByTag("ExamsEditListFragment")).getListView(), 0);
        // Maths was picked at row 0 before the recreation. The save stores Maths, so the pick must
        // outlive the activity being rebuilt.
        controller.recreate();
        idle();
        controller.get().getFragmentManager().findFragmentById(R.id.exams_edit_fragment).getView()
                .findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertEquals("Maths|Lab|20261218|930;", savedExams());
    }

    @Test
    public void listsAndRemindsOfAnExamBeforeOneOClock() {
        // A time of 5 means 00:05, and the list pads it to "00:05" below.
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 5);
        openExams();
        View row = exams().getAdapter().getView(0, null, exams());
        assertEquals("18-Dec-2026 00:05", ((TextView) row.findViewById(R.id.schedule_coursetime)).getText());
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putBoolean(mActivity.getString(R.string.exams_notification), true).commit();
        // the reminder service reads every exam, and threw for 00:00 to 00:09
        Robolectric.buildService(ExamsScheduleService.class).create().startCommand(0, 1);
        idle();
    }

    @Test
    public void editsAnExamsCourseInPortrait() {
        openExamsWithAPhysicsExam();
        tapRow(exams(), 0);
        section(mActivity, R.id.edit_schedule).performClick();
        ExamsEdit form = follow(mActivity, ExamsEdit.class);
        Spinner courses = (Spinner) form.findViewById(R.id.exams_course);
        // The spinner preselects Physics at position 1; choosing 0 moves the exam to Maths and
        // leaves the other fields as they were.
        assertEquals(1, courses.getSelectedItemPosition());
        courses.setSelection(0);
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertEquals("Maths|Lab|20261218|930;", savedExams());
    }

    @Test
    public void theNoCourseDialogsMustBeAnsweredAndTheCourseAddedReachesTheExamForm() {
        Activity form = null;
        // Each form opens its no-course dialog with no course stored, and Back must not close it.
        // After the loop, form is the ExamsActivity, the last screen built.
        for (Class<? extends Activity> screen : Arrays.asList(TasksActivity.class,
                CourseScheduleActivity.class, ExamsActivity.class)) {
            form = Robolectric.buildActivity(screen).setup().get();
            idle();
            latestDialog().onBackPressed();
            assertTrue(latestDialog().isShowing());
        }
        clickAlertButton(DialogInterface.BUTTON_POSITIVE);
        // The request is peeked before follow so it can be passed back to receiveResult along with
        // the catalogue's result code.
        Intent request = shadowOf(form).peekNextStartedActivity();
        MainActivity catalogue = follow(form, MainActivity.class);
        section(catalogue, R.id.add_flow_button).performClick();
        type(latestDialog().getWindow().getDecorView(), R.id.course_name, "Maths");
        latestDialog().findViewById(R.id.save_flatbutton).performClick();
        // The catalogue's result reaches the form as if the user returned from it, so the course
        // just added becomes the form's course and the save below stores it.
        shadowOf(form).receiveResult(request, shadowOf(catalogue).getResultCode(), null);
        type(form.getWindow().getDecorView(), R.id.exams_location, "Hall B");
        form.findViewById(R.id.save_flatbutton).performClick();
        idle();
        assertTrue(savedExams().startsWith("Maths|Hall B|"));
    }
}
