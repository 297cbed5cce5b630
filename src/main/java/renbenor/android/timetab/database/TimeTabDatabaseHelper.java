/*
 * Opens the app's SQLite database through SQLiteOpenHelper, which calls onCreate only when the
 * database file does not exist yet. onCreate builds the six tables from the column names in
 * TimeTabConstants and then inserts the first timetable row. Every table has an autoincrementing
 * "_id" key.
 */
package renbenor.android.timetab.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import static renbenor.android.timetab.constants.TimeTabConstants.*;

/**
 * Creates the TimeTab tables and the default time table (id 1, "Default").
 */
class TimeTabDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "timetab.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade for existing databases, and
     * onUpgrade here changes nothing.
     */
    private static final int DATABASE_VERSION = 1;

    TimeTabDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TIMETABLE + " (" + TIMETABLE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TIMETABLE_NAME + " TEXT)");
        db.execSQL("CREATE TABLE " + COURSE + " (" + COURSE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COURSE_NAME + " TEXT, " + COURSE_LECTURER + " TEXT, " + COURSE_COLOR + " INTEGER, "
                + COURSE_TIMETABLE_ID + " INTEGER, " + COURSE_ID_API + " INTEGER)");
        // The schedule table reuses the course table's timetable column name for its own timetable
        // link.
        db.execSQL("CREATE TABLE " + COURSE_SCHEDULER + " (" + COURSE_SCH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COURSE_SCH_COURSE + " TEXT, " + COURSE_SCH_LOC + " TEXT, " + COURSE_SCH_DAY_ID + " INTEGER, "
                + COURSE_SCH_ST_HR + " INTEGER, " + COURSE_SCH_ST_MIN + " INTEGER, "
                + COURSE_SCH_END_HR + " INTEGER, " + COURSE_SCH_END_MIN + " INTEGER, "
                + COURSE_SCH_NOTE + " TEXT, " + COURSE_TIMETABLE_ID + " INTEGER)");
        db.execSQL("CREATE TABLE " + EXAMS + " (" + EXAMS_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + EXAMS_COURSE + " TEXT, " + EXAM_PLACE + " TEXT, " + EXAM_DATE + " INTEGER, "
                + EXAM_TIME + " INTEGER)");
        // Rows inserted without a completion time get 0 in task_time_completed.
        db.execSQL("CREATE TABLE " + TASKS + " (" + TASK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TASK_TITLE + " TEXT, " + TASK_COURSE + " TEXT, " + TASK_DATE + " INTEGER, "
                + TASK_STATE + " INTEGER, " + TASK_TIME_COMPLETED + " INTEGER DEFAULT 0, "
                + TASK_TIMETABLE_ID + " INTEGER)");
        db.execSQL("CREATE TABLE " + TIME_CONSTRAINTS + " (" + CONSTRAINT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CONSTRAINT_VALUE + " INTEGER, " + CONSTRAINT_DAYID + " INTEGER, "
                + CONSTRAINT_TIMETABLEID + " INTEGER, " + CONSTRAINT_STARTTIME + " INTEGER, "
                + CONSTRAINT_ENDTIME + " INTEGER)");

        // the default time table, id 1
        ContentValues values = new ContentValues();
        values.put(TIMETABLE_NAME.toString(), "Default");
        // The table is empty and autoincrementing at this point, so this first row gets id 1.
        // Other code falls back to timetable id 1.
        db.insert(TIMETABLE.toString(), null, values);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // version 1 is the only schema so far: nothing to upgrade
    }
}
