/*
 * Backs a spinner with two parallel lists. The closed spinner shows entries of the courses string
 * array through the default ArrayAdapter view, while each dropdown row shows the Course at the
 * same position in mCourseData. Both lists must be in the same order, and mCourseData needs at
 * least as many items as courses, or the dropdown throws.
 */
package renbenor.android.timetab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import renbenor.android.timetab.Course;
import renbenor.android.timetab.R;

import java.util.List;

public class CourseScheduleSpinner extends ArrayAdapter<String> {

    private Context mContext;
    private List<Course> mCourseData;

    public CourseScheduleSpinner(Context context, int resource,List<Course> data, String[] courses) {
        super(context, resource, courses);
        mContext = context;
        mCourseData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Keeps the default one-line view from the resource layout, showing the string from the
        // courses array.
        return super.getView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.course_spinner, parent, false);
            viewHolder.courseInitials = (TextView) convertView.findViewById(R.id.course_initials);
            viewHolder.courseName = (TextView) convertView.findViewById(R.id.course_name);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reads by position from mCourseData, not from the string array passed to super.
        Course course = mCourseData.get(position);
        viewHolder.courseName.setText(course.getCourseName());
        viewHolder.courseInitials.setText(course.getCourseInitials());
        return convertView;
    }

    private class ViewHolder {

        TextView courseInitials, courseName;

    }
}
