/*
 * Holds one task tied to a course, with its due date packed into a long as the digits
 * yyyyMMddHHmm. The constructors that take a date turn it into a string and slice fixed positions
 * into year, month, day, hour and minute fields, which the getters expose. getTaskMonth makes the
 * month zero-based. Constructors without a date leave those fields at 0.
 */
package renbenor.android.timetab;

public class Tasks {

    private String mTaskCourseName, mCourseInitials, mTaskTitle;
    private int mCourseColor, mTaskId;
    private long mTaskDate, mTaskYear, mTaskMonth, mTaskDay, mTaskHour, mTaskMinute, mTimeCompleted;

    /**
     * taskDate must print as at least twelve digits, because a shorter value makes substring throw
     * StringIndexOutOfBoundsException. mTimeCompleted is set only here.
     */
    public Tasks( int taskId, String taskTitle,String courseName, long taskDate, int courseColor, String initials, long timeCompleted){
        mTaskTitle = taskTitle;
        mTaskCourseName = courseName;
        mTaskDate = taskDate;
        mCourseColor = courseColor;
        mCourseInitials = initials;
        mTaskId = taskId;
        mTimeCompleted = timeCompleted;


        mTaskTitle = taskTitle;
        // Positions 0-4, 4-6, 6-8, 8-10 and 10-12 give year, month, day, hour and minute, so a
        // value ending in 1430 yields hour 14 and minute 30.
        mTaskYear = Long.parseLong(Long.toString(mTaskDate).substring(0, 4));
        mTaskMonth = Long.parseLong(Long.toString(mTaskDate).substring(4, 6));
        mTaskDay = Long.parseLong(Long.toString(mTaskDate).substring(6, 8));
        mTaskHour = Long.parseLong(Long.toString(mTaskDate).substring(8, 10));
        mTaskMinute = Long.parseLong(Long.toString(mTaskDate).substring(10, 12));
    }

    /**
     * Parses the same twelve-digit layout but does not store taskDate, color or initials, so
     * getTaskDate returns 0 and getCourseInitials returns null.
     */
    public Tasks(int taskId, String taskTitle, String courseName, long taskDate){
        mTaskId = taskId;
        mTaskCourseName = courseName;
        mTaskTitle = taskTitle;

        mTaskYear = Long.parseLong(Long.toString(taskDate).substring(0, 4));
        mTaskMonth = Long.parseLong(Long.toString(taskDate).substring(4, 6));
        mTaskDay = Long.parseLong(Long.toString(taskDate).substring(6, 8));
        mTaskHour = Long.parseLong(Long.toString(taskDate).substring(8, 10));
        mTaskMinute = Long.parseLong(Long.toString(taskDate).substring(10, 12));
    }

    /**
     * Only id, course name, initials and color are set, so getTaskTitle returns null here.
     */
    public Tasks( int taskId, String courseName, String initials, int courseColor){
        mTaskId = taskId;
        mTaskCourseName = courseName;
        mCourseInitials = initials;
        mCourseColor = courseColor;
    }

    public Tasks( String courseName, String initials, int courseColor){
        mTaskCourseName = courseName;
        mCourseInitials = initials;
        mCourseColor = courseColor;
    }

    public long getTaskYear(){
        return mTaskYear;
    }

    /**
     * Returns the month zero-based, so a stored 03 gives 2.
     */
    public long getTaskMonth(){
        return mTaskMonth - 1;
    }

    public long getTaskDay(){
        return mTaskDay;
    }

    public long getTaskHour(){
        return mTaskHour;
    }

    public long getTaskMinute(){
        return mTaskMinute;
    }

    public int getTaskId(){
        return mTaskId;
    }

    public String getCourseInitials(){
        return mCourseInitials;
    }

    public int getCourseColor(){
        return mCourseColor;
    }

    public String getTaskTitle(){
        return mTaskTitle;
    }

    public long getTaskDate(){
        return mTaskDate;
    }

    public String getTaskCourseName(){
        return mTaskCourseName;
    }

    public long getTimeCompleted(){
        return mTimeCompleted;
    }

}
