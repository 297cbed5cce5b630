package renbenor.android.timetab.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import renbenor.android.timetab.constants.TimeTabConstants;

/**
 * The <code>TimeTabDatabase</code> holds a public class representation
 * of the <code>TimeTabDatabaseHelper</code> and provides the means for
 * a caller to open to access the database.
 */
public class TimeTabDatabase {

    // debugging
    public static final String TAG = TimeTabDatabase.class.getSimpleName();

    /**
     * The trailing space separates the keyword from the table name appended after it.
     */
    private static final String DELETE_ALL = "DELETE FROM ";
    // context variables
    private Context mContext;

    // database variables
    private TimeTabDatabaseHelper mDatabaseHelper;
    /**
     * Opened once in the constructor and shared by every method. open() is private and only the
     * constructor calls it.
     */
    private SQLiteDatabase mDatabase;
    /**
     * Rebuilt by every insert and update, so no column from an earlier call carries over into the
     * next write.
     */
    private ContentValues mContentValues;

    // data container
    private Cursor mCursor;

    /**
     * Class constructor
     * @param context context of the caller
     */
    public TimeTabDatabase(Context context){

        // instantiate context variable
        mContext = context;

        // instantiate the our in-house database helper
        mDatabaseHelper = new TimeTabDatabaseHelper(mContext);

        // open the database
        open();
    }

    /**
     * Method that opens the open method from our in-house database
     * helper and instantiates SQLiteDatabase object
     * @throws SQLException the exception if open fails
     */
    private void open() throws SQLException {

        // getWritableDatabase creates the database file through the helper when it does not exist
        // yet. It also runs the helper's create or upgrade step before returning.
        mDatabase = mDatabaseHelper.getWritableDatabase();
    }

    /**
     * A method responsible for deleting the contents of the
     * specified database table
     * @param table - the table whose values to be deleted
     */
    public void deleteTables(String table) {
        // An empty name is skipped, and a null name throws NullPointerException here. The name is
        // concatenated unquoted into SQL, so it must be an existing table name.
        if(!table.isEmpty()) {
            // A DELETE with no WHERE removes every row but keeps the table and its schema.
            mDatabase.execSQL(DELETE_ALL + table);
        }
    }

    /**
     * A method responsible for closing database
     */
    public void close(){
        // The database is never reopened on this instance, so every later call here fails. Create
        // a new TimeTabDatabase instead.
        mDatabase.close();
    }

    /**
     * Checks if the database is closed
     * @return true if database is closed, false otherwise
     */
    public boolean isClosed(){
        // Becomes true after close() and stays true for the rest of this instance's life.
        return  !mDatabase.isOpen();
    }

    /**
     * This method deletes all details of a specific time
     * table with the provided identifier from the time table
     * table and associated courses, tasks and course schedules.
     * @param ttIdentifier the id of the particular time table
     *                     to delete its details
     * @return true if delete has been successful and false
     * otherwise
     */
    public boolean deleteTimeTable(int ttIdentifier){

        // flag variable
        boolean dbDeleted;

        // delete from time table table
        String whereClause = TimeTabConstants.TIMETABLE_ID.toString() +
                "=?";
        String[] whereArgs = new String[] {Integer.toString(ttIdentifier)};
        dbDeleted = mDatabase.delete(TimeTabConstants.TIMETABLE.toString(),
                whereClause, whereArgs) > 0;

        // if database was deleted
        if(dbDeleted){

            // delete from courses table
            whereClause = TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                    "=?";
            // whereArgs still holds the timetable id, and the schedule table is filtered by the
            // same COURSE_TIMETABLE_ID clause as the courses table. These child deletes only run
            // when a timetable row was actually removed.
            mDatabase.delete(TimeTabConstants.COURSE.toString(), whereClause,
                    whereArgs);

            // delete from course schedules table
            mDatabase.delete(TimeTabConstants.COURSE_SCHEDULER.toString(),
                    whereClause, whereArgs);

            // delete from tasks table
            whereClause = TimeTabConstants.TASK_TIMETABLE_ID.toString() + "=?";
            // Tasks keep their timetable under their own column, TASK_TIMETABLE_ID. The counts
            // from the three child deletes are ignored, so the result reflects only the timetable
            // row. Exam and constraint rows are not touched here.
            mDatabase.delete(TimeTabConstants.TASKS.toString(), whereClause,
                    whereArgs);
        }

        // true means at least one timetable row matched the id. With no match, nothing else is
        // deleted and false is returned.
        return dbDeleted;
    }

    /**
     * This method deletes all details of a course from the courses table
     * with the provided identifier
     * @param courseId the id of the course whose details are to be deleted
     * @return true if the delete has been successful and false otherwise
     */
    public boolean deleteCourse(int courseId){

        // delete course from courses table
        String whereClause = TimeTabConstants.COURSE_ID.toString() + "=?";
        String[] whereArgs = new String[] {Integer.toString(courseId)};
        // Only the course row goes. Schedules, tasks and exams refer to the course by name and are
        // removed through the name-based delete methods.
        return mDatabase.delete(TimeTabConstants.COURSE.toString(),
                whereClause, whereArgs) > 0;
    }

    /**
     * This method deletes an entire row from the database which is specified
     * by the rowId
     * @param rowId specifies the row of the database to be deleted
     * @param tableName the table name where the row exits
     */
    public void deleteTableRow(String tableName, String rowIdColumnName, int rowId){
        if((!tableName.isEmpty()) && (!rowIdColumnName.isEmpty())){
            // Both names are concatenated unquoted, so they must be real table and column names.
            // The row id is an int, giving a clause such as "col=5".
            mDatabase.delete(tableName, rowIdColumnName + "=" + rowId, null);
        }
    }

    /**
     * This method inserts the content of the contentValues into the specified
     * database table.
     * @param tableName the table name where the values are to be inserted into
     * @param columnName the name of the column to assign the value of contentValues to
     * @param values the value of the column to assign to columnName
     */
    public void createTimeTable(String tableName, String columnName, String values){
        mContentValues = new ContentValues();
        mContentValues.put(columnName, values);

        // The insert result is not returned, so callers cannot tell whether a row was added.
        mDatabase.insert(tableName, null, mContentValues);
    }

    /**
     * This method retrieves all the time table names (table in the database)
     * @param tableName name of the table whose columns are to be retrieved.
     * @param columnName name of the column whose values are to be retrieved.
     * @return the retrieved time table names, or null if the query failed
     */
    public String[] getTTNames(String tableName, String columnName){
        // columns to retrieve
        String[] columns = new String[]{ columnName };

        // Stays null if the query throws SQLException, so null signals a failed read.
        String[] timeTables = null;

        try {
            mCursor = mDatabase.query(tableName, columns, null, null, null, null,
                    null);

            if(mCursor != null) {
                // The array is sized to the full row count of the table before any row is read.
                timeTables = new String[mCursor.getCount()];

                mCursor.moveToFirst();
                while(!mCursor.isAfterLast()){
                    for(int index = 0; index < mCursor.getCount(); index++){
                        timeTables[index] = mCursor.getString(mCursor.getColumnIndex(columnName));
                        mCursor.moveToNext();
                    }
                }
            }

            mCursor.close();
        } catch (SQLException e){
            timeTables = null;
        }

        return timeTables;
    }

    /**
     * This method retrieves all the values of the given column from the
     * specified table.
     * @param tableName the name of the table to retrieve the column's value from
     * @param columnName the name of the column to retrieve.
     * @return the cursor of the column table
     */
    public Cursor getTimeTableId(String tableName, String columnName){
        // columns to retrieve
        String[] columns = new String[]{ columnName };

        // The returned cursor is also kept in mCursor. Any later query on this instance overwrites
        // that field without closing it, so the caller owns this cursor and must close it.
        mCursor = mDatabase.query(tableName, columns, null, null, null, null, null);

        return mCursor;
    }

    /**
     * This method returns the identifier of the last time table
     * in the given table
     * @param tableName name of the table whose columns are to be retrieved.
     * @param columnName name of the column whose values are to be retrieved.
     * @return int id of the last time table, 0 if there is none
     */
    public int getTTId(String tableName, String columnName){

        // timetable identifier
        int ttIdentifier = 0;

        // columns to retrieve
        String[] columns = new String[]{ columnName };

        // There is no ORDER BY, so the "last" row is whichever row SQLite returns last.
        mCursor = mDatabase.query(tableName, columns, null, null, null, null, null);

        // if there is a result, retrieve time table identifier
        if(mCursor != null && mCursor.moveToLast()){
            // Without a matching row, ttIdentifier keeps 0, which is also the value returned for
            // an empty table.
            ttIdentifier = mCursor.getInt(mCursor.getColumnIndex(columnName));
        }

        mCursor.close();

        return ttIdentifier;
    }

    public boolean deleteExams(int examsId){
        String whereClause = TimeTabConstants.EXAMS_ID.toString() + "=?";
        String[] whereArgs = new String[] { Integer.toString(examsId) };
        return mDatabase.delete(TimeTabConstants.EXAMS.toString(), whereClause,
                whereArgs) > 0;
    }

    /**
     * This method deletes a course schedule with the specified identifier
     * @param courseScheduleId the identifier of the course schedule
     * @return true if the delete is successful, false otherwise
     */
    public boolean deleteSchedule(int courseScheduleId){
        // Rows are matched on COURSE_ID in the schedule table, not on COURSE_SCH_ID, so every
        // schedule row holding that value is removed. The int is concatenated into the clause, so
        // it can only ever be digits.
        return mDatabase.delete(TimeTabConstants.COURSE_SCHEDULER.toString(),
                TimeTabConstants.COURSE_ID.toString() + "=" + courseScheduleId, null) > 0;
    }

    /**
     * A cursor of course ids for one timetable, owned and closed by the caller.
     */
    public Cursor getCourseId(int timeTableId){
        // columns to retrieve
        String[] columns = new String[]{TimeTabConstants.COURSE_ID.toString()};

        String selection = TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =? ";

        String[] selectionArgs = new String[] { Integer.toString(timeTableId)};

        mCursor = mDatabase.query(TimeTabConstants.COURSE.toString(), columns, selection,
                selectionArgs, null, null, null);

        return mCursor;
    }

    /**
     * Returns the name of a course with the ID provided
     * @param courseId the integer id of the course to retrieve
     * @return the string name of the course. Returns empty string if a
     * course with the given id does not exist
     */
    public String getCourseName(int timeTableId, int courseId){

        // The empty string is returned when no course matches both ids.
        String courseName = "";

        // columns to retrieve
        String[] columns = new String[]{TimeTabConstants.COURSE_NAME.toString()};

        // Both the course id and the timetable id must match. A course id that belongs to another
        // timetable therefore yields the empty string.
        String selection = TimeTabConstants.COURSE_ID.toString() +
                " =? AND " + TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =? ";

        String[] selectionArgs = new String[] { Integer.toString(courseId),
                Integer.toString(timeTableId)};

        // This overload has a trailing limit argument, passed as null, meaning no row limit.
        mCursor = mDatabase.query(TimeTabConstants.COURSE.toString(), columns, selection,
                selectionArgs, null, null, null, null);

        if(mCursor != null){
            if(mCursor.moveToFirst()){
                // call the course with name
                courseName = mCursor.getString(mCursor.getColumnIndex(
                        TimeTabConstants.COURSE_NAME.toString()));
            }
        }

        mCursor.close();

        return courseName;
    }

    /**
     * A cursor of course names for one timetable, in no set order. The caller closes it.
     */
    public Cursor getCourseName(int timeTableId){
        // columns to retrieve
        String[] columns = new String[]{TimeTabConstants.COURSE_NAME.toString()};

        String selection = TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =? ";
        String[] selectionArgs = new String[]{ Integer.toString(timeTableId)};

        mCursor = mDatabase.query(TimeTabConstants.COURSE.toString(), columns, selection,
                selectionArgs, null, null, null);

        return mCursor;
    }

    /**
     * A cursor of lecturer names for one timetable. The caller closes it.
     */
    public Cursor getCourseLecturer(int timeTableId){
        // columns to retrieve
        String[] columns = new String[]{TimeTabConstants.COURSE_LECTURER.toString()};

        String selection = TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =? ";
        String[] selectionArgs = new String[] { Integer.toString(timeTableId)};

        mCursor = mDatabase.query(TimeTabConstants.COURSE.toString(), columns, selection,
                selectionArgs, null, null, null);

        return mCursor;
    }

    /**
     * A cursor of course colours for one timetable. The caller closes it.
     */
    public Cursor getCoursesColor(int timetableId){
        // columns to retrieve
        String[] columns = new String[]{TimeTabConstants.COURSE_COLOR.toString()};

        String selection = TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =? ";
        String[] selectionArgs = new String[] { Integer.toString(timetableId)};

        mCursor = mDatabase.query(TimeTabConstants.COURSE.toString(), columns, selection,
                selectionArgs, null, null, null);

        return mCursor;
    }

    /**
     * Insert data into courses table in the database.
     *
     * @param courseName - The name of the course to be stored
     * @param courseLecturer - The lecturer of the course to be stored
     * @param courseColor - The color of the course to be stored
     * @return true if data stored successfully, false otherwise.
     */
    public boolean insertIntoCourseTable(String courseName, String courseLecturer,
                                         int courseApiId, int courseColor, int ttID){
        // instantiate content values object
        mContentValues = new ContentValues();

        // push data to course table
        mContentValues.put(TimeTabConstants.COURSE_NAME.toString(), courseName);
        mContentValues.put(TimeTabConstants.COURSE_LECTURER.toString(), courseLecturer);
        mContentValues.put(TimeTabConstants.COURSE_COLOR.toString(), courseColor);
        mContentValues.put(TimeTabConstants.COURSE_TIMETABLE_ID.toString(), ttID);
        // The API id is stored as an int here but looked up by getCourse as a string.
        mContentValues.put(TimeTabConstants.COURSE_ID_API.toString(), courseApiId);

        // insert returns -1 on failure, so true means a new course row exists.
        return (mDatabase.insert(TimeTabConstants.COURSE.toString(), null,
                mContentValues) != -1);
    }

    /**
     * Check for duplicates of a course before adding it to the courses table.
     * This enables the check to be made before any insert to the database is made.
     *
     * @param courseName - the course to be searched for while checking.
     * @return true if the course does not exist, false otherwise.
     */
    public boolean checkForDuplicates(String courseName){

        // flag variable
        boolean isCourseUnique = true;

        // get all columns meant to be retrieved from the database
        String[] columns = new String[] { TimeTabConstants.COURSE_NAME.toString()};

        // the where clause for a select request
        String whereClause = TimeTabConstants.COURSE_NAME.toString() + "=?";

        // the argument placed in the where clause
        String[] whereArgs = new String[] {courseName};

        // retrieve the data from the table
        mCursor = mDatabase.query(TimeTabConstants.COURSE.toString(), columns,
                whereClause, whereArgs, null, null, null);

        // if result was retrieve.
        if(mCursor != null && mCursor.moveToFirst()){
            // course already exits, so course is not unique
            isCourseUnique = false;
        } else {
            // otherwise close the cursor
           mCursor.close();
        }

        // The name is compared across all timetables, so a course with this name in another
        // timetable also makes the result false.
        return isCourseUnique;
    }

    /**
     * Retrieves the names of all the courses of a particular time table.
     *
     * @return the name of the course whose information has been placed in the
     * course table.
     */
    public String[] getCourses(int timeTableId){

        // holds the courses retrieved from the table
        String[] courses = null;

        // get the column of the table which the data should be retrieved from
        String columnName = TimeTabConstants.COURSE_NAME.toString();
        String[] columns = new String[] {columnName};

        String selection = TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =? ";
        String[] selectionArgs = new String[] { Integer.toString(timeTableId)};

        // assign the result of the queried courses to the cursor
        mCursor = mDatabase.query(TimeTabConstants.COURSE.toString(), columns, selection,
                selectionArgs, null, null, null);

        // if a course exists in the table
        if(mCursor != null && mCursor.moveToFirst()) {
            // initialize the array with the number of result retrieved
            courses = new String[mCursor.getCount()];

            // initialize the index variable
            int index = 0;

            // loop and assign the name of the retrieve course to the array
            while (!mCursor.isAfterLast()) {
                // index only advances once per row, so it stays below getCount() for the whole
                // loop.
                courses[index] = mCursor.getString(mCursor.getColumnIndex(columns[0]));
                index++;
                mCursor.moveToNext();
            }
        }

        // courses stays null, not an empty array, when the timetable has no courses. Callers must
        // check for null before using the array.
        mCursor.close();

        // return the retrieved course
        return courses;
    }

    /**
     * A cursor of names and ids for one timetable. The caller closes it.
     */
    public Cursor getCoursesForFragment(int timeTableId){

        // get the column of the table which the data should be retrieved from
        String[] columns = new String[] {TimeTabConstants.COURSE_NAME.toString(),
                TimeTabConstants.COURSE_ID.toString()};

        String selection = TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =? ";
        String[] selectionArgs = new String[] { Integer.toString(timeTableId)};

        // assign the result of the queried courses to the cursor
        mCursor = mDatabase.query(TimeTabConstants.COURSE.toString(), columns, selection,
                selectionArgs, null, null, null);

        return mCursor;
    }

    /**
     * A method responsible for inserting values into the exams table in the database
     *
     * @param examsName - The name of the course that has the exam
     * @param examsLocation - The location of the exams
     * @param examsDate - The time in long value of the exam
     * @return true if the insert is successful and false otherwise
     */
    public boolean insertIntoExamsTable(String examsName,
                                        String examsLocation, long examsDate, long examsTime){

        // instantiate content values object
        mContentValues = new ContentValues();

        // push data to exams table
        mContentValues.put(TimeTabConstants.EXAMS_COURSE.toString(), examsName);
        mContentValues.put(TimeTabConstants.EXAM_PLACE.toString(), examsLocation);
        mContentValues.put(TimeTabConstants.EXAM_DATE.toString(), examsDate);
        // Date and time are stored in separate long columns.
        mContentValues.put(TimeTabConstants.EXAM_TIME.toString(), examsTime);

        // return successfull or not successful insert
        return (mDatabase.insert(TimeTabConstants.EXAMS.toString(), null,
                mContentValues) != -1);
    }

    /**
     * A method responsible for adding details into the course
     * schedules table.
     *
     * @param courseSchCourse  - the course schedule course
     * @param courseSchLoc     - the location of the course schedule
     * @param courseSchDay     - the day of the week
     * @param courseSchStHr    - the course schedule start hour
     * @param courseSchStMin   - the course schedule start minute
     * @param courseSchEndHr   - the course schedule end hour
     * @param courseSchEndMin  - the course schedule end minute
     * @param courseSchNote    - the course schedule notes
     * @return true if the query is successfully run, false otherwise
     */
    public boolean insertIntoSchedulesTable(String courseSchCourse,
                                            String courseSchLoc, int courseSchDay, long courseSchStHr,
                                            long courseSchStMin, long courseSchEndHr, long courseSchEndMin,
                                            String courseSchNote, int timeTableId){

        // instantiate content values object
        mContentValues = new ContentValues();

        // push data to course schedules table
        mContentValues.put(TimeTabConstants.COURSE_SCH_COURSE.toString(), courseSchCourse);
        mContentValues.put(TimeTabConstants.COURSE_SCH_LOC.toString(), courseSchLoc);
        mContentValues.put(TimeTabConstants.COURSE_SCH_DAY_ID.toString(), courseSchDay);
        mContentValues.put(TimeTabConstants.COURSE_SCH_ST_HR.toString(), courseSchStHr);
        mContentValues.put(TimeTabConstants.COURSE_SCH_ST_MIN.toString(), courseSchStMin);
        mContentValues.put(TimeTabConstants.COURSE_SCH_END_HR.toString(), courseSchEndHr);
        mContentValues.put(TimeTabConstants.COURSE_SCH_END_MIN.toString(), courseSchEndMin);
        mContentValues.put(TimeTabConstants.COURSE_SCH_NOTE.toString(), courseSchNote);
        // The schedule row stores its timetable under COURSE_TIMETABLE_ID, the same column name
        // the courses table uses. That is why deleteTimeTable, checkForSchedules and the schedule
        // queries filter the schedule table on COURSE_TIMETABLE_ID.
        mContentValues.put(TimeTabConstants.COURSE_TIMETABLE_ID.toString(), timeTableId);

        // return successful or not successful insert
        return (mDatabase.insert(TimeTabConstants.COURSE_SCHEDULER.toString(), null,
                mContentValues) != -1);
    }

    /**
     * Returns the schedules of one course in one timetable, sorted by start hour and then start
     * minute through columns[4] and columns[5]. The caller owns the cursor and must close it.
     */
    public Cursor getCourseSchedule(int timeTableId, String course){

        // columns to retrieve
        String[] columns = new String[] {
                TimeTabConstants.COURSE_ID.toString(),
                TimeTabConstants.COURSE_SCH_COURSE.toString(),
                TimeTabConstants.COURSE_SCH_LOC.toString(),
                TimeTabConstants.COURSE_SCH_DAY_ID.toString(),
                TimeTabConstants.COURSE_SCH_ST_HR.toString(),
                TimeTabConstants.COURSE_SCH_ST_MIN.toString(),
                TimeTabConstants.COURSE_SCH_END_HR.toString(),
                TimeTabConstants.COURSE_SCH_END_MIN.toString(),
                TimeTabConstants.COURSE_SCH_NOTE.toString()
        };

        // string formatting of the selection
        String selection = TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =? AND " + TimeTabConstants.COURSE_SCH_COURSE.toString() + " =? ";

        // selection arguments.
        String[] selectionArgs = new String[] {Integer.toString(timeTableId), course};

        // sort order
        String sortOrder = columns[4] + " ASC," + columns[5] + " ASC";

        // execute query and pass on cursor
        mCursor = mDatabase.query(TimeTabConstants.COURSE_SCHEDULER.toString(), columns,
                selection, selectionArgs, null,
                null, sortOrder);

        return mCursor;
    }

    /**
     * A method responsible for returning all the course schedules for each
     * day of the week
     * @param dayFromBtn the day of the week from the repeat button
     * @param timeTableId the reference number
     * @return a Cursor object that contains all the schedules
     */
    public Cursor getCourseSchedules(int dayFromBtn, int timeTableId){
        // columns to retrieve
        String[] columns = new String[] {
                TimeTabConstants.COURSE_ID.toString(),
                TimeTabConstants.COURSE_SCH_COURSE.toString(),
                TimeTabConstants.COURSE_SCH_LOC.toString(),
                TimeTabConstants.COURSE_SCH_DAY_ID.toString(),
                TimeTabConstants.COURSE_SCH_ST_HR.toString(),
                TimeTabConstants.COURSE_SCH_ST_MIN.toString(),
                TimeTabConstants.COURSE_SCH_END_HR.toString(),
                TimeTabConstants.COURSE_SCH_END_MIN.toString(),
                TimeTabConstants.COURSE_SCH_NOTE.toString()
        };

        String selection = TimeTabConstants.COURSE_SCH_DAY_ID.toString() +
                " =? AND " + TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =? ";

        String[] selectionArgs = new String[] { Integer.toString(dayFromBtn), Integer.toString(
                timeTableId)};

        // columns[4] and columns[5] are the start hour and start minute, so rows come earliest
        // start first, for example 8:45, 9:05, 9:30. Reordering the columns array changes the sort
        // key.
        String sortOrder = columns[4] + " ASC," + columns[5] + " ASC";

        // run the query
        mCursor = mDatabase.query(TimeTabConstants.COURSE_SCHEDULER.toString(), columns,
                selection, selectionArgs, null,
                null, sortOrder);

        //check if cursor is not null
        if(mCursor != null){
            return mCursor;
        } else {
            return null;
        }

    }

    /**
     * A method responsible for returning all the course schedules of
     * a particular course
     * @param course the course whose schedule is to be retrieved
     * @param timeTableId the reference number
     * @return a Cursor object that contains all the schedules
     */
    public Cursor getCourseSchedules(String course, int timeTableId){
        // columns to retrieve
        String[] columns = new String[] {
                TimeTabConstants.COURSE_ID.toString(),
                TimeTabConstants.COURSE_SCH_COURSE.toString(),
                TimeTabConstants.COURSE_SCH_LOC.toString(),
                TimeTabConstants.COURSE_SCH_DAY_ID.toString(),
                TimeTabConstants.COURSE_SCH_ST_HR.toString(),
                TimeTabConstants.COURSE_SCH_ST_MIN.toString(),
                TimeTabConstants.COURSE_SCH_END_HR.toString(),
                TimeTabConstants.COURSE_SCH_END_MIN.toString(),
                TimeTabConstants.COURSE_SCH_NOTE.toString()
        };

        String selection = TimeTabConstants.COURSE_SCH_COURSE.toString() +
                " =? AND " + TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =? ";

        String[] selectionArgs = new String[] { course, Integer.toString(
                timeTableId)};

        // Same ordering as the day query: start hour, then start minute. It depends on the
        // positions of those two entries in columns.
        String sortOrder = columns[4] + " ASC," + columns[5] + " ASC";

        // run the query
        mCursor = mDatabase.query(TimeTabConstants.COURSE_SCHEDULER.toString(), columns,
                selection, selectionArgs, null,
                null, sortOrder);

        //check if cursor is not null
        if(mCursor != null){
            return mCursor;
        } else {
            return null;
        }

    }

    /**
     * A method responsible for adding details into the contraints
     * table. The constraints table stores constraint values (time
     * durations used to place constraints between tasks and course schedules
     * when the tasks are autoscheduled)
     * @param constraintVal the constraint value to be added
     * @param constraintDay the day of the week corresponding to the
     *                      constraint value
     * @return true if successful, false otherwise
     */
    public boolean insertIntoConstraintTable(long constraintVal, int constraintDay, int timeTableId,
                                             long startTime, long endTime){
        // instantiate content values object
        mContentValues = new ContentValues();

        // push data to constraints table
        mContentValues.put(TimeTabConstants.CONSTRAINT_VALUE.toString(), constraintVal);
        mContentValues.put(TimeTabConstants.CONSTRAINT_DAYID.toString(), constraintDay);
        mContentValues.put(TimeTabConstants.CONSTRAINT_TIMETABLEID.toString(), timeTableId);
        mContentValues.put(TimeTabConstants.CONSTRAINT_ENDTIME.toString(), endTime);
        // ContentValues are unordered, so the order of these put calls does not affect the stored
        // row.
        mContentValues.put(TimeTabConstants.CONSTRAINT_STARTTIME.toString(), startTime);

        // return successful or not successful insert
        return (mDatabase.insert(TimeTabConstants.TIME_CONSTRAINTS.toString(), null,
                mContentValues) > 0);
    }

    /**
     * A method responsible for retrieving the constraint value in
     * constraint table using the attached DayID
     * @param constraintDay the day of the week of the constraint
     * @return the cursor of the constraint value
     */
    public Cursor getConstraintsValue(int constraintDay, int timeTableId){
        // columns to retrieve
        String[] columns = new String[] {
                TimeTabConstants.CONSTRAINT_VALUE.toString()
        };

        String selection = TimeTabConstants.CONSTRAINT_DAYID.toString() +
                " =? AND " + TimeTabConstants.CONSTRAINT_TIMETABLEID.toString() +
                " =? ";
        String[] selectionArgs = new String[] { Integer.toString(constraintDay),
                Integer.toString(timeTableId)};

        // Returns the constraint values for one day and timetable. The caller closes the cursor.
        mCursor = mDatabase.query(TimeTabConstants.TIME_CONSTRAINTS.toString(), columns,
                selection, selectionArgs, null, null, null);

        // get the value returned
        return mCursor;
    }

    /**
     * A method responsible for getting the information related to the
     * exams of a particular course
     * @return Cursor object that contains the Exams
     */
    public Cursor getExamsData(String course){
        // columns to retrieve
        String[] columns = new String[] {
                TimeTabConstants.EXAMS_ID.toString(),
                TimeTabConstants.EXAMS_COURSE.toString(),
                TimeTabConstants.EXAM_TIME.toString(),
                TimeTabConstants.EXAM_PLACE.toString(),
                TimeTabConstants.EXAM_DATE.toString()
        };

        // prepare the where clause and args
        String selection = TimeTabConstants.EXAMS_COURSE.toString() + "=?";
        // Exams are matched by course name alone, across all timetables.
        String[] selectionArgs = new String[] { course };

        mCursor = mDatabase.query(TimeTabConstants.EXAMS.toString(), columns,
                selection, selectionArgs, null,
                null, null);

        // return the result
        if(mCursor != null){
            return mCursor;
        } else {
            return null;
        }
    }

    public Cursor getStartAndEnd(int day, int timeTableID){

        //columns to retrieve
        String[] columns = new String[] {
                TimeTabConstants.COURSE_SCH_COURSE.toString(),
                TimeTabConstants.COURSE_SCH_END_HR.toString(),
                TimeTabConstants.COURSE_SCH_END_MIN.toString(),
                TimeTabConstants.COURSE_SCH_ST_HR.toString(),
                TimeTabConstants.COURSE_SCH_ST_MIN.toString(),
        };

        // prepare the where clause and args
        String selection = TimeTabConstants.COURSE_SCH_DAY_ID.toString() +
                " =? AND " + TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =? ";
        String[] selectionArgs = new String[] { Integer.toString(day), Integer.toString(
                timeTableID)};

        // Unsorted start and end parts of each schedule on one day in one timetable. The caller
        // closes the cursor.
        mCursor = mDatabase.query(TimeTabConstants.COURSE_SCHEDULER.toString(), columns,
                selection, selectionArgs, null,
                null, null);

        return mCursor;
    }

    /**
     * A method responsible for getting the information related to all the
     * exams scheduled
     * @return Cursor object that contains the Exams
     */
    public Cursor getExamsData(){
        // columns to retrieve
        String[] columns = new String[] {
                TimeTabConstants.EXAMS_ID.toString(),
                TimeTabConstants.EXAMS_COURSE.toString(),
                TimeTabConstants.EXAM_TIME.toString(),
                TimeTabConstants.EXAM_PLACE.toString(),
                TimeTabConstants.EXAM_DATE.toString()
        };

        // Every exam row, unsorted. The caller closes the cursor.
        mCursor = mDatabase.query(TimeTabConstants.EXAMS.toString(), columns,
                null, null, null,
                null, null, null);

        // return the result
        if(mCursor != null){
            return mCursor;
        } else {
            return null;
        }
    }


    /**
     * A method responsible for checking if task schedules exists
     * @return true if task schedules exists, otherwise false
     */
    public boolean checkForTaskSchedules(int timeTableId){

        // flag variable
        boolean schedulesExist = false;

        // columns to retrieve
        String[] columns = new String[] { TimeTabConstants.TASK_ID.toString()};

        // the where clause for a select request
        String whereClause = TimeTabConstants.TASK_TIMETABLE_ID.toString() + " =? ";

        // the argument placed in the where clause
        String[] whereArgs = new String[] {Integer.toString(timeTableId)};

        // retrieve the data from the table
        mCursor = mDatabase.query(TimeTabConstants.TASKS.toString(), columns,
                whereClause, whereArgs, null, null, null);

        if(mCursor != null){
            if(mCursor.moveToFirst()){
                schedulesExist = true;
            } else {
                schedulesExist = true;
            }
        }

        // close the cursor
        mCursor.close();
        return schedulesExist;
    }

    /**
     * A method responsible for checking if there are exams scheduled
     * @return true if there are exams scheduled, otherwise false
     */
    public boolean checkForExamsSchedules(){

        // flag variable
        boolean schedulesExist = false;

        // columns to retrieve
        String[] columns = new String[] { TimeTabConstants.EXAMS_ID.toString()};

        // retrieve the data from the table
        mCursor = mDatabase.query(TimeTabConstants.EXAMS.toString(), columns,
                null, null, null, null, null);

        if(mCursor != null){
            if(mCursor.moveToFirst()){
                schedulesExist = true;
            } else {
                schedulesExist = true;
            }
        }

        // close the cursor
        mCursor.close();
        return schedulesExist;
    }




    /**
     * A method to check if the endTime supplied is abiding by any
     * time constraints
     * @param dayOfTheWeek the day of thw week the time inputs were
     *                     supplied
     * @param endTime the endTime of the task or course schedule to
     *                be entered
     * @return true if the endTime is not breaking any time constraints
     * and false otherwise
     */
    public boolean checkForEndTimeConstraint(int dayOfTheWeek, int timeTableID,
                                             long endTime){

        // flag variable
        boolean allow = false;

        // retrieve the data from the table
        String[] columns = new String[] { TimeTabConstants.CONSTRAINT_ID.toString()};
        // Any constraint on the same day and timetable whose start time is strictly later than
        // endTime makes the check return false. For example, endTime 600 is rejected by a
        // constraint starting at 700 but not by one starting at exactly 600. With no constraint
        // rows for that day and timetable, the result is true.
        String selection = TimeTabConstants.CONSTRAINT_DAYID.toString()+
                " =? AND "+ TimeTabConstants.CONSTRAINT_TIMETABLEID.toString()
                +" =? AND "+ TimeTabConstants.CONSTRAINT_STARTTIME.toString()
                + " >? ";
        String[] selectionArgs = new String[]{Integer.toString(dayOfTheWeek),
                Integer.toString(timeTableID),Long.toString(endTime)};

        mCursor =mDatabase.query(TimeTabConstants.TIME_CONSTRAINTS.toString(),
                columns,selection,selectionArgs,null,null,null);

        // if result was retrieved.
        if(mCursor != null && mCursor.moveToFirst()){
            // a constraint is broken
            allow = false;
        } else {
            // otherwise close the cursor
            mCursor.close();
            allow = true;
        }

        return allow;
    }

    /**
     * A method to check if the startTime supplied is abiding by any
     * time constraints
     * @param dayInQuestion the day of thw week the time inputs were
     *                     supplied
     * @param startTime the startTime of the task or course schedule
     *                  to be entered
     * @return true if the startTime is not breaking any time constraints
     * and false otherwise
     */
    public boolean checkForStartTimeConstraints(int dayInQuestion,
                                                int timeTableID, long startTime){
        // flag variable
        boolean allow = false;

        // retrieve the data from the table
        String[] columns = new String[] { TimeTabConstants.CONSTRAINT_ID.toString()};
        // Any constraint on the same day and timetable whose end time is strictly earlier than
        // startTime makes the check return false. For example, startTime 500 is rejected by a
        // constraint ending at 400 but not by one ending at 500.
        String selection = TimeTabConstants.CONSTRAINT_DAYID.toString()+
                " =? AND "+ TimeTabConstants.CONSTRAINT_TIMETABLEID.toString()
                +" =? AND "+ TimeTabConstants.CONSTRAINT_ENDTIME.toString()
                + " <? ";
        String[] selectionArgs = new String[]{Integer.toString(dayInQuestion),
                Integer.toString(timeTableID),Long.toString(startTime)};

        mCursor =mDatabase.query(TimeTabConstants.TIME_CONSTRAINTS.toString(),
                columns,selection,selectionArgs,null,null,null);

        // if result was retrieved.
        if(mCursor != null && mCursor.moveToFirst()){
            // a constraint is broken
            allow = false;
        } else {
            // otherwise close the cursor
            mCursor.close();
            allow = true;
        }

        return allow;
    }

    /**
     * This method checks for course schedules in a particular day
     * @param dayFromBtn the particular day in question in integer
     *                   notation
     * @return true if there are course schedules in that day, false otherwise
     */
    public boolean checkForSchedules(int dayFromBtn, int timeTableId){
        // flag variable
        boolean itExists = false;

        // retrieve the data from the table
        String[] columns = new String[] { TimeTabConstants.COURSE_SCH_ID.toString()};
        // The schedule table is filtered on COURSE_TIMETABLE_ID, the column name shared with the
        // courses table.
        String selection = TimeTabConstants.COURSE_SCH_DAY_ID.toString() +
                " =? AND "+ TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =? ";
        String[] selectionArgs = new String[]{Integer.toString(dayFromBtn), Integer.toString(
                timeTableId)};

        mCursor =mDatabase.query(TimeTabConstants.COURSE_SCHEDULER.toString(),
                columns,selection,selectionArgs,null,null,null);

        // if result was retrieved.
        if(mCursor != null && mCursor.moveToFirst()){
            // a schedule exists for that day
            itExists = true;
            // The cursor is closed on both branches, since only its row presence was needed.
            mCursor.close();
        } else {
            // otherwise close the cursor
            mCursor.close();
            itExists = false;
        }

        return itExists;
    }

    /**
     * This method retrieves all the tasks related to a particular
     * course from the tasks table
     *
     * @param timetableId the timetable reference ID
     * @param course the course title
     * @return Cursor object containing the tasks
     */
    public Cursor getTasks(int timetableId, String course){

        // columns to retrieve
        String[] columns = new String[] {TimeTabConstants.TASK_ID.toString(),
                TimeTabConstants.TASK_TITLE.toString(),
                TimeTabConstants.TASK_COURSE.toString(),
                TimeTabConstants.TASK_DATE.toString(),
                TimeTabConstants.TASK_TIME_COMPLETED.toString()
        };

        String selection = TimeTabConstants.TASK_COURSE.toString() +
                " =? AND " + TimeTabConstants.TASK_TIMETABLE_ID.toString() +
                " =? ";

        // Long.toString of an int yields the same digits as Integer.toString, so the bound text
        // matches ids stored from either type.
        String[] selectionArgs = new String[] { course,
                Long.toString(timetableId)};

        mCursor = mDatabase.query(TimeTabConstants.TASKS.toString(),
                columns, selection, selectionArgs, null, null, null, null);

        return mCursor;
    }

    /**
     * A method responsible for getting all the uncompleted
     * or completed tasks depending on the parameters passed into
     * it
     *
     * @param state the state of the tasks we want to retrieve
     * @return the tasks
     */
    public Cursor getTasks(long state, long timetableId){
        // columns to retrieve
        String[] columns = new String[] {TimeTabConstants.TASK_ID.toString(),
                TimeTabConstants.TASK_TITLE.toString(),
                TimeTabConstants.TASK_COURSE.toString(),
                TimeTabConstants.TASK_DATE.toString(),
                TimeTabConstants.TASK_TIME_COMPLETED.toString()
        };

        String selection = TimeTabConstants.TASK_STATE.toString() +
                " =? AND " + TimeTabConstants.TASK_TIMETABLE_ID.toString() +
                " =? ";

        // Both the state and the timetable must match. The caller chooses which state value to
        // list.
        String[] selectionArgs = new String[] { Long.toString(state),
                Long.toString(timetableId)};

        mCursor = mDatabase.query(TimeTabConstants.TASKS.toString(),
                columns, selection, selectionArgs, null, null, null, null);

        return mCursor;
    }

    public Cursor getTask(long timetableID){

        // columns to retrieve
        String[] columns = new String[] {TimeTabConstants.TASK_ID.toString(),
                TimeTabConstants.TASK_TITLE.toString(),
                TimeTabConstants.TASK_COURSE.toString(),
                TimeTabConstants.TASK_DATE.toString()
        };

        String selection = TimeTabConstants.TASK_STATE.toString() +
                " =? AND " + TimeTabConstants.TASK_TIMETABLE_ID.toString() +
                " =? ";

        // Returns only rows whose TASK_STATE is 0 for the given timetable. TASK_TIME_COMPLETED is
        // not among the columns.
        String[] selectionArgs = new String[] { Integer.toString(0),
                Long.toString(timetableID)};

        mCursor = mDatabase.query(TimeTabConstants.TASKS.toString(),
                columns, selection, selectionArgs, null, null, null);

        return mCursor;
    }


    /**
     * This method adds a task to the tasks table
     *
     * @param title the title of the task
     * @param course the course related to the task
     * @param taskDate the date the task was added
     * @param timeTableID the timetable reference ID
     * @return true if the operation was successful and false
     * otherwise
     */
    public boolean createATask(String title, String course, long taskDate,
                               long taskState, long timeTableID){
        // initialize contentValues
        mContentValues = new ContentValues();

        // TASK_TIME_COMPLETED is not set on creation. It keeps its column default until updateTask
        // writes it.
        mContentValues.put(TimeTabConstants.TASK_TITLE.toString(), title);
        mContentValues.put(TimeTabConstants.TASK_COURSE.toString(), course);
        mContentValues.put(TimeTabConstants.TASK_DATE.toString(), taskDate);
        mContentValues.put(TimeTabConstants.TASK_STATE.toString(), taskState);
        mContentValues.put(TimeTabConstants.TASK_TIMETABLE_ID.toString(), timeTableID);

        // insert returns -1 on failure, so true means a new row was created.
        return mDatabase.insert(TimeTabConstants.TASKS.toString(), null, mContentValues)
                != -1;
    }

    /**
     * This method deletes a task from the task table using the
     * task key given
     *
     * @param taskKey the task key of the task to be deleted
     * @return true if the deletion is successful and false
     * otherwise
     */
    public boolean deleteTask(int taskKey){
        // The int key is concatenated into the clause. The result is true when one or more rows
        // were deleted.
        return mDatabase.delete(TimeTabConstants.TASKS.toString(),
                TimeTabConstants.TASK_ID.toString() + "=" +
                        taskKey, null) != 0;
    }

    /**
     * A method responsible for retrieving all tasks dates, and
     * course
     * @param timetableId the timetable reference ID
     * @return a Cursor object that contains the details retrieved
     */
    public Cursor getTasksDate(int timetableId){

        // columns to retrieve
        String[] columns = new String[]{
                TimeTabConstants.TASK_COURSE.toString(),
                TimeTabConstants.TASK_DATE.toString(),
                TimeTabConstants.TASK_TITLE.toString()};

        //the selection
        String selection = TimeTabConstants.TASK_TIMETABLE_ID.toString() + "=?";

        // Every task of the timetable, in no particular order. The caller closes the cursor.
        String[] selectionArgs = new String[] {Integer.toString(timetableId)};

        //call the query
        mCursor = mDatabase.query(TimeTabConstants.TASKS.toString(), columns,
                selection, selectionArgs, null, null, null, null);

        // return the cursor
        return mCursor;
    }

    /**
     * A method responsible for deleting all the rows in the
     * course schedule table using the course name attached to the schedule
     * @param course the course name supplied
     * @return true if delete is successful, false otherwise
     */
    public boolean deletCourseSchedule(String course){
        // prepare the parameters
        String where = TimeTabConstants.COURSE_SCH_COURSE.toString() + "=?";
        String[] args = new String[] {course};

        // Matches on course name only, so schedules with this name are removed from every
        // timetable. true means at least one row was deleted.
        return mDatabase.delete(
                TimeTabConstants.COURSE_SCHEDULER.toString(), where, args) != 0;

    }

    /**
     * A method responsible for deleting all the rows in the
     * exams table using the course name attached to the schedule
     * @param course the course name supplied
     * @return true if delete is successful, false otherwise
     */
    public boolean deleteExams(String course){
        // prepare the parameters
        String where = TimeTabConstants.EXAMS_COURSE.toString() + "=?";
        String[] args = new String[] {course};

        // Matches on course name only, so exams for that name are removed regardless of timetable.
        return mDatabase.delete(
                TimeTabConstants.EXAMS.toString(), where, args) != 0;

    }

    /**
     * A method responsible for deleting all the rows in the
     * tasks table using the course name attached to the schedule
     * @param course the course name supplied
     * @return true if delete is successful, false otherwise
     */
    public boolean deleteTask(String course){
        // prepare the parameters
        String where = TimeTabConstants.TASK_COURSE.toString() + "=?";
        String[] args = new String[] {course};

        // Matches on course name only, across all timetables, unlike the timetable-scoped task
        // queries.
        return mDatabase.delete(
                TimeTabConstants.TASKS.toString(), where, args) != 0;

    }

    /**
     * A method responsible for checking if the time inputed for a particular
     * day in the course scheduler table clashes with those in the table
     * @param day the day of  week
     * @param startHr the hour of the day
     * @param startMin the minute of the hour
     * @param endHr the hour of the day
     * @param endMin the minute of the hour
     * @return true if there is no clash and false if there is
     */
    public boolean checkForContraints(int day, int startHr,
                                      int startMin, int endHr, int endMin){

        // flag variable
        boolean isFree = false;

        // prepare items for arguments

        String[] selectionArgs = new String[] { Integer.toString(day),
                Integer.toString(startHr), Integer.toString(startMin)};

        // columns to retrieve
        String[] columns = new String[] { TimeTabConstants.COURSE_SCH_DAY_ID.toString(),
                TimeTabConstants.COURSE_SCH_ST_HR.toString(),
                TimeTabConstants.COURSE_SCH_ST_MIN.toString()};

        // string formatting of the selection
        String selection = TimeTabConstants.COURSE_SCH_DAY_ID.toString()
                + " =? AND " + TimeTabConstants.COURSE_SCH_ST_HR.toString() +
                " =? AND " + TimeTabConstants.COURSE_SCH_ST_MIN.toString() +
                " =? ";

        // retrieve the data from the table
        mCursor = mDatabase.query(TimeTabConstants.COURSE_SCHEDULER.toString(), columns,
                selection, selectionArgs, null, null, null);

        // if result was retrieved.
        if(mCursor != null && mCursor.moveToFirst()){
            // a schedule already starts at that time, so there is a clash
            isFree = false;
        } else {
            // otherwise close the cursor
            mCursor.close();
            // Only a schedule on the same day that starts at exactly startHr:startMin counts as a
            // clash, and it is searched in every timetable. endHr and endMin do not enter the
            // query.
            isFree = true;
        }

        return isFree;
    }

    /**
     * This method updates a particular database table row in
     * time tab table
     * @param timeTableId the identifier of the table row to be updated
     * @param name the name to be assigned to that particular timetable
     * @return true if the update is successful, false otherwise
     */
    public boolean updateTimeTable(int timeTableId, String name){

        // prepare the whereClause
        String whereClause = TimeTabConstants.TIMETABLE_ID.toString() + " =? ";

        // the values to replace the keys in the where clause
        String[] whereArgs = new String[] {Integer.toString(timeTableId)};

        // prepare the new values to be added into the table
        mContentValues = new ContentValues();

        // Only the name is written; the id and every child row stay unchanged.
        mContentValues.put(TimeTabConstants.TIMETABLE_NAME.toString(), name);

        // update returns the number of matched rows, so false means no timetable had that id.
        return mDatabase.update(TimeTabConstants.TIMETABLE.toString(), mContentValues,
                whereClause, whereArgs) > 0;
    }

    /**
     * A method responsible for updating a particular course row in
     * the courses table
     * @param courseId the identifier of the course to be updated
     * @param courseName the new name of the course
     * @param courseLecturer the new name of the course lecturer
     * @param courseColor the color assigned to that course by the user
     * @param timeTableId the timetable reference ID
     * @return true if the update was successful and false otherwise
     */
    public boolean updateCourse(int courseId, int timeTableId, String courseName,
                                String courseLecturer, int courseColor ){
        // prepare the whereClause
        String whereClause = TimeTabConstants.COURSE_ID.toString() + " =? AND " +
                TimeTabConstants.COURSE_TIMETABLE_ID.toString() + " =? ";

        // the values to replace the keys in the where clause
        String[] whereArgs = new String[] {Integer.toString(courseId),
                Integer.toString(timeTableId)};

        // prepare the new values to be added into the table
        mContentValues = new ContentValues();

        // Only name, lecturer and colour change; the API id and the timetable stay as they were.
        // Schedules, tasks and exams store the course by name and are not touched by this update.
        mContentValues.put(TimeTabConstants.COURSE_NAME.toString(), courseName);
        mContentValues.put(TimeTabConstants.COURSE_LECTURER.toString(), courseLecturer);
        mContentValues.put(TimeTabConstants.COURSE_COLOR.toString(), courseColor);

        // true when a course with this id exists in this timetable and was updated.
        return mDatabase.update(TimeTabConstants.COURSE.toString(), mContentValues,
                whereClause, whereArgs) > 0;
    }

    /**
     * A method responsible for updating a particular row in the course schedule
     * table
     * @param courseSchedId the course schedule id to be updated
     * @param courseSchedule the course schedule course
     * @param location the location of the course schedule
     * @param dayId an integer representation of the day of the week
     * @param startTimeHr the start time of the course schedule
     * @param startTimeMin the start time minute of the course schedule
     * @param endTimeHr the end time of the course schedule
     * @param endTimeMin the end time minute of the course schedule
     * @param timeTableId the timetable reference id
     * @return true if update was successful and false otherwise
     */
    public boolean updateCourseSchedule(int courseSchedId, int timeTableId,
                                        String courseSchedule,
                                        String location, int dayId,
                                        long startTimeHr, long startTimeMin,
                                        long endTimeHr, long endTimeMin){

        // prepare the whereClause
        String whereClause = TimeTabConstants.COURSE_SCH_ID.toString()
                + "=? AND " + TimeTabConstants.COURSE_TIMETABLE_ID.toString() +
                " =?";
        // The row must match both the schedule id and the timetable id, or nothing is updated.
        String[] whereArgs = new String[] { Integer.toString(courseSchedId),
                Integer.toString(timeTableId)};

        //content values for course schedule table
        mContentValues = new ContentValues();

        // insert into table
        mContentValues.put(TimeTabConstants.COURSE_SCH_COURSE.toString(),
                courseSchedule);
        mContentValues.put(TimeTabConstants.COURSE_SCH_LOC.toString(), location);
        mContentValues.put(TimeTabConstants.COURSE_SCH_DAY_ID.toString(), dayId);
        mContentValues.put(TimeTabConstants.COURSE_SCH_ST_HR.toString(), startTimeHr);
        mContentValues.put(TimeTabConstants.COURSE_SCH_ST_MIN.toString(), startTimeMin);
        mContentValues.put(TimeTabConstants.COURSE_SCH_END_HR.toString(), endTimeHr);
        // COURSE_SCH_NOTE is not part of this update, so an existing note is kept.
        mContentValues.put(TimeTabConstants.COURSE_SCH_END_MIN.toString(), endTimeMin);

        // update the table and return the result
        return mDatabase.update(TimeTabConstants.COURSE_SCHEDULER.toString(),
                mContentValues, whereClause, whereArgs) > 0;
    }

    /**
     * Updates an exam in the exam table using the examId
     * @param examId the identifier of the exam
     * @param exam the new exam name
     * @param location the new location of the exam
     * @param date the new date of the exam
     * @param time the new time of the exam
     * @return true if the update is successful and false otherwise
     */
    public boolean updateExam(int examId, String exam, String location, long date, long time){

        // prepare the whereClause
        String whereClause = TimeTabConstants.EXAMS_ID.toString() + "=?";
        // Exams are matched by EXAMS_ID alone, with no timetable filter.
        String[] whereArgs = new String[] { Integer.toString(examId)};

        //content values for exam table
        mContentValues = new ContentValues();

        // insert into table
        mContentValues.put(TimeTabConstants.EXAMS_COURSE.toString(), exam);
        mContentValues.put(TimeTabConstants.EXAM_PLACE.toString(), location);
        mContentValues.put(TimeTabConstants.EXAM_DATE.toString(), date);
        mContentValues.put(TimeTabConstants.EXAM_TIME.toString(), time);

        // update the table and return the result
        return mDatabase.update(TimeTabConstants.EXAMS.toString(),
                mContentValues, whereClause, whereArgs) > 0;
    }

    /**
     * A method responsible for updating a particular task with
     * the specified information
     *
     * @param taskId the identifier of the task to be updated
     * @param title the title of the task
     * @param course the course assigned to the task
     * @param date the date inputed by the user
     * @param state the state of the task (whether completed or not)
     * @param timeCompleted the time the task was completed
     * @param timeTableId the timetable reference ID
     * @return true if updated was successful and false otherwise
     */
    public boolean updateTask(int taskId, int timeTableId, String title, String course,
                              long date, long state, long timeCompleted){
        // prepare the whereClause
        String whereClause = TimeTabConstants.TASK_ID.toString() + "=? AND " +
                TimeTabConstants.TASK_TIMETABLE_ID.toString() + " =? ";
        String[] whereArgs = new String[] { Integer.toString(taskId),
                Integer.toString(timeTableId)};

        //content values for tasks table
        mContentValues = new ContentValues();

        // insert into table
        mContentValues.put(TimeTabConstants.TASK_TITLE.toString(), title);
        mContentValues.put(TimeTabConstants.TASK_COURSE.toString(), course);
        mContentValues.put(TimeTabConstants.TASK_DATE.toString(), date);
        mContentValues.put(TimeTabConstants.TASK_STATE.toString(), state);
        // The completion time is always written, so the caller must pass the existing value to
        // keep it.
        mContentValues.put(TimeTabConstants.TASK_TIME_COMPLETED.toString(),
                timeCompleted);

        // update the table and return the result
        return mDatabase.update(TimeTabConstants.TASKS.toString(),
                mContentValues, whereClause, whereArgs) > 0;
    }

    /**
     * This method retrieves only the course name specific to
     * a particular course
     * @param apiID the API ID of the course
     * @return the name of the particular course
     */
    public String getCourse(String apiID){
        // columns to retrieve
        String[] columns = new String[] {TimeTabConstants.COURSE_NAME.toString()};

        // The API id is matched as text and without a timetable filter. When several courses share
        // it, the first row returned wins.
        String selection = TimeTabConstants.COURSE_ID_API.toString() +
                " =? ";
        String[] selectionArgs = new String[] { apiID};

        mCursor = mDatabase.query(TimeTabConstants.COURSE.toString(), columns, selection,
                selectionArgs, null, null, null);

        // course name
        String course = "";

        // get course
        if(mCursor != null){
            if(mCursor.moveToFirst()){
                // call the course with name
                course = mCursor.getString(mCursor.getColumnIndex(
                        TimeTabConstants.COURSE_NAME.toString()));
            }
        }

        // course keeps the empty string when no course has this API id.
        mCursor.close();

        return course;
    }
}
