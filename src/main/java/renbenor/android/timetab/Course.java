/*
 * Holds one course's name, initials, lecturer, color and id as read-only values for the list and
 * spinner adapters. Values are fixed at construction, and there are no setters.
 */
package renbenor.android.timetab;

public class Course {

    private int mCourseId;
    private String mCourseInitials, mCourseName, mCourseLecturer;
    private int mCourseColor;

    public Course( String courseName, int courseId, String courseLecturer, String initials, int courseColor) {
        mCourseName = courseName;
        mCourseLecturer = courseLecturer;
        mCourseColor = courseColor;
        mCourseInitials = initials;
        mCourseId = courseId;
    }

    /**
     * Leaves the id at 0 and the lecturer null, so getCourseId and getCourseLecturer return those
     * defaults.
     */
    public Course( String courseName, String initials, int courseColor) {
        mCourseName = courseName;
        mCourseColor = courseColor;
        mCourseInitials = initials;
    }

    public int getCourseId() {
        return mCourseId;
    }

    public int getCourseColor() {
        return mCourseColor;
    }

    public String getCourseInitials() {
        return mCourseInitials;
    }

    public String getCourseName() {
        return mCourseName;
    }

    public String getCourseLecturer() {
        return mCourseLecturer;
    }
}
