/*
 * Holds one scheduled class session for a course in one of two shapes. One shape has display
 * strings for start and end time, with a day id, color and row id. The other has numeric start and
 * end hours and minutes. Each constructor fills only its own shape, so getters for the other shape
 * return null or 0.
 */
package renbenor.android.timetab;

public class CourseSchedule {

    private String mCourseName, mCourseScheduleLocation, mStartTime, mEndTime, mInitials;
    private int mDayId, mScheduleColor, mCourseScheduleId;
    private long mStartHour, mStartMin, mEndMin, mEndHour;

    public final static String TAG = CourseSchedule.class.getSimpleName();
    /**
     * Start and end times arrive as ready-made strings and are stored as given, with no parsing.
     */
    public CourseSchedule(int courseScheduleId, String courseName,String scheduleLocation, String startTime, String endTime,
                          String initials, int dayId, int courseColor){
        mCourseScheduleId = courseScheduleId;
        mCourseName = courseName;
        mCourseScheduleLocation = scheduleLocation;
        mStartTime = startTime;
        mEndTime = endTime;
        mInitials = initials;
        mDayId = dayId;
        mScheduleColor = courseColor;
    }

    /**
     * Takes the end minute before the end hour, unlike the start pair, so callers must pass the
     * arguments in this order.
     */
    public CourseSchedule(String courseName,String scheduleLocation, long startHour, long startMin, long endMin, long endHour){
        mCourseName = courseName;
        mCourseScheduleLocation = scheduleLocation;
        mStartHour = startHour;
        mStartMin = startMin;
        mEndMin = endMin;
        mEndHour = endHour;
    }
    public int getCourseScheduleId(){
        return mCourseScheduleId;
    }
    public long getStartHour(){
        return mStartHour;
    }
    public long getStartMin(){
        return mStartMin;
    }
    public String getCourseName(){
        return mCourseName;
    }
    public String getStartTime(){
        return mStartTime;
    }
    public String getCourseLocation(){
        return mCourseScheduleLocation;
    }
    public String getEndTime(){ return mEndTime; }
    public int getScheduleColor(){
        return mScheduleColor;
    }
    public int getDayId(){
        return mDayId;
    }
    public String getInitials(){ return mInitials; }
    public long getEndMin(){
        return mEndMin;
    }
    public long getEndHour(){
        return mEndHour;
    }
}
