package renbenor.android.timetab.constants;

/**
 * The names of the database tables and columns and of the private preferences file. Every
 * caller reads them through toString(). All primary keys are "_id": the schedule table is
 * reached through both COURSE_ID and COURSE_SCH_ID.
 */
public enum TimeTabConstants {

    // time table table
    TIMETABLE("timetable"),
    TIMETABLE_ID("_id"),
    TIMETABLE_NAME("timetable_name"),

    // courses table
    COURSE("course"),
    COURSE_ID("_id"),
    COURSE_NAME("course_name"),
    COURSE_LECTURER("course_lecturer"),
    COURSE_COLOR("course_color"),
    COURSE_TIMETABLE_ID("course_timetable_id"),
    COURSE_ID_API("course_id_api"),

    // course schedules table
    COURSE_SCHEDULER("course_scheduler"),
    COURSE_SCH_ID("_id"),
    COURSE_SCH_COURSE("course_sch_course"),
    COURSE_SCH_LOC("course_sch_loc"),
    COURSE_SCH_DAY_ID("course_sch_day_id"),
    COURSE_SCH_ST_HR("course_sch_st_hr"),
    COURSE_SCH_ST_MIN("course_sch_st_min"),
    COURSE_SCH_END_HR("course_sch_end_hr"),
    COURSE_SCH_END_MIN("course_sch_end_min"),
    COURSE_SCH_NOTE("course_sch_note"),

    // exams table
    EXAMS("exams"),
    EXAMS_ID("_id"),
    EXAMS_COURSE("exams_course"),
    EXAM_PLACE("exam_place"),
    EXAM_DATE("exam_date"),
    EXAM_TIME("exam_time"),

    // tasks table
    TASKS("tasks"),
    TASK_ID("_id"),
    TASK_TITLE("task_title"),
    TASK_COURSE("task_course"),
    TASK_DATE("task_date"),
    TASK_STATE("task_state"),
    TASK_TIME_COMPLETED("task_time_completed"),
    TASK_TIMETABLE_ID("task_timetable_id"),

    // time constraints table
    TIME_CONSTRAINTS("time_constraints"),
    CONSTRAINT_ID("_id"),
    CONSTRAINT_VALUE("constraint_value"),
    CONSTRAINT_DAYID("constraint_dayid"),
    CONSTRAINT_TIMETABLEID("constraint_timetableid"),
    CONSTRAINT_STARTTIME("constraint_starttime"),
    CONSTRAINT_ENDTIME("constraint_endtime"),

    // private preferences file
    PREFERENCE_NAME("timetab_state");

    private final String mName;

    TimeTabConstants(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
