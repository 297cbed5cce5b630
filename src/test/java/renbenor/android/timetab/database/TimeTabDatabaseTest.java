/*
 * Checks TimeTabDatabase on Robolectric's application context. A fresh database holds only the
 * default timetable. Rows written through the insert methods come back from the matching queries
 * with their column values. Deleting a timetable removes its courses, schedules and tasks but
 * leaves another timetable's course in place.
 */
package renbenor.android.timetab.database;

import android.database.Cursor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renbenor.android.timetab.constants.TimeTabConstants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TimeTabDatabaseTest {

    private TimeTabDatabase mDatabase;

    @Before
    public void setUp() {
        // A new helper for each test; Robolectric gives every test a fresh application, so no rows
        // carry over from an earlier test.
        mDatabase = new TimeTabDatabase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void freshDatabaseHoldsTheDefaultTimetableWithIdOne() {
        assertArrayEquals(new String[] {"Default"}, mDatabase.getTTNames(
                TimeTabConstants.TIMETABLE.toString(), TimeTabConstants.TIMETABLE_NAME.toString()));
        // The default timetable has id 1, which is the timetable argument every other insert and
        // query in these tests passes.
        assertEquals(1, mDatabase.getTTId(TimeTabConstants.TIMETABLE.toString(),
                TimeTabConstants.TIMETABLE_ID.toString()));
    }

    @Test
    public void writtenRowsComeBackFromTheQueries() {
        assertTrue(mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0xFF33B5E5, 1));
        // The third argument, 1 here, is what getCourseSchedules(1, 1) matches below, as 2 is in
        // the delete test; 9, 30, 11, 0 give a 9:30 to 11:00 slot, and the 30 is read back as
        // COURSE_SCH_ST_MIN.
        assertTrue(mDatabase.insertIntoSchedulesTable("Maths", "Hall A", 1, 9, 30, 11, 0, "", 1));
        // Date and time are stored as plain numbers, yyyyMMdd and hhmm, and come back unchanged:
        // 20261218 and 930.
        assertTrue(mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930));
        // The date 202612181200 packs yyyyMMddHHmm into a long, and the 0 comes back as
        // TASK_TIME_COMPLETED.
        assertTrue(mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1));

        assertArrayEquals(new String[] {"Maths"}, mDatabase.getCourses(1));

        Cursor schedule = mDatabase.getCourseSchedules(1, 1);
        assertTrue(schedule.moveToFirst());
        assertEquals("Hall A", schedule.getString(schedule.getColumnIndex(
                TimeTabConstants.COURSE_SCH_LOC.toString())));
        assertEquals(30, schedule.getInt(schedule.getColumnIndex(
                TimeTabConstants.COURSE_SCH_ST_MIN.toString())));
        // the schedule's id is read under both names
        assertTrue(schedule.getInt(schedule.getColumnIndex(TimeTabConstants.COURSE_SCH_ID.toString())) > 0);
        schedule.close();

        Cursor exam = mDatabase.getExamsData("Maths");
        assertTrue(exam.moveToFirst());
        assertEquals(20261218, exam.getInt(exam.getColumnIndex(TimeTabConstants.EXAM_DATE.toString())));
        assertEquals(930, exam.getInt(exam.getColumnIndex(TimeTabConstants.EXAM_TIME.toString())));
        exam.close();

        Cursor task = mDatabase.getTasks(0L, 1L);
        assertTrue(task.moveToFirst());
        assertEquals("Essay", task.getString(task.getColumnIndex(TimeTabConstants.TASK_TITLE.toString())));
        assertEquals(202612181200L, task.getLong(task.getColumnIndex(TimeTabConstants.TASK_DATE.toString())));
        assertEquals(0, task.getLong(task.getColumnIndex(TimeTabConstants.TASK_TIME_COMPLETED.toString())));
        task.close();
    }

    @Test
    public void deleteTimeTableRemovesItsCoursesSchedulesAndTasks() {
        mDatabase.createTimeTable(TimeTabConstants.TIMETABLE.toString(),
                TimeTabConstants.TIMETABLE_NAME.toString(), "Second");
        // Right after "Second" is created, getTTId returns that timetable's id, and every row
        // below is filed under it.
        int second = mDatabase.getTTId(TimeTabConstants.TIMETABLE.toString(),
                TimeTabConstants.TIMETABLE_ID.toString());
        mDatabase.insertIntoCourseTable("Physics", "Dr Obi", 0, 0, second);
        mDatabase.insertIntoSchedulesTable("Physics", "Lab", 2, 8, 0, 9, 0, "", second);
        mDatabase.createATask("Report", "Physics", 202612190800L, 0, second);
        // A course in the default timetable shows that the delete is limited to the rows of the
        // timetable being deleted.
        mDatabase.insertIntoCourseTable("Maths", "Dr Ade", 0, 0, 1);

        assertTrue(mDatabase.deleteTimeTable(second));

        assertArrayEquals(new String[] {"Default"}, mDatabase.getTTNames(
                TimeTabConstants.TIMETABLE.toString(), TimeTabConstants.TIMETABLE_NAME.toString()));
        // getCourses gives null, not an empty array, once a timetable has no courses.
        assertNull(mDatabase.getCourses(second));
        assertEquals(0, mDatabase.getCourseSchedules(2, second).getCount());
        assertEquals(0, mDatabase.getTasks(0L, second).getCount());
        assertArrayEquals(new String[] {"Maths"}, mDatabase.getCourses(1));
    }
}
