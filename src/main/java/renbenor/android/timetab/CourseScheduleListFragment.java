/*
 * Plain data holder, not an Android fragment, that carries a course's name, color, initials and id
 * for ListFragmentAdapter rows. It extends nothing and has no setters.
 */
package renbenor.android.timetab;

public class CourseScheduleListFragment {

    private String mCourseName, mCourseInitials;
    private int mCourseColor, mCourseId;

    /**
     * Leaves mCourseId at 0, so getCourseId returns 0 for every item made this way.
     */
    public CourseScheduleListFragment(String courseName, int courseColor, String courseInitials){
        mCourseName = courseName;
        mCourseColor = courseColor;
        mCourseInitials = courseInitials;
    }

    public CourseScheduleListFragment(int courseId, String courseName, int courseColor, String courseInitials){
        mCourseName = courseName;
        mCourseColor = courseColor;
        mCourseInitials = courseInitials;
        mCourseId = courseId;
    }

    public int getCourseId(){
        return mCourseId;
    }

    public String getCourseName(){
        return mCourseName;
    }

    public String getCourseInitials(){
        return mCourseInitials;
    }

    public int getCourseColor(){
        return mCourseColor;
    }
}
