/*
 * Binds a list of Course objects to rows of the course_listview layout. Each row's views are
 * cached in a ViewHolder stored as the row's tag, so recycled rows skip findViewById. Each bind
 * slides the row in from below or above, depending on whether its position is past the last one
 * drawn, which is tracked in mPosition. getItemId returns the course's id rather than the
 * position.
 */
package renbenor.android.timetab.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import renbenor.android.timetab.Course;
import renbenor.android.timetab.R;

import java.util.List;

public class CourseListViewAdapter extends ArrayAdapter<Course> {

    private Context mContext;
    private List<Course> mCourseData;
    /**
     * Position of the last row bound; -1 makes the first row, position 0, use the upward slide.
     */
    private int mPosition = -1;

    public CourseListViewAdapter(Context context, List<Course> courseData) {
        super(context, R.layout.course_listview, courseData);
        mCourseData = courseData;
        mContext = context;
    }

    @Override
    public long getItemId(int position) {
        // List item click callbacks receive this id, so it must match the course's stored id;
        // courses made with the three-argument constructor give 0.
        return mCourseData.get(position).getCourseId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.course_listview, parent, false);
            viewHolder.courseInitials = (TextView) convertView.findViewById(R.id.course_initials);
            viewHolder.colorIdentifier = (LinearLayout) convertView.findViewById(R.id.course_color_initials);
            viewHolder.courseLecturer = (TextView) convertView.findViewById(R.id.course_lecturer);
            viewHolder.courseName = (TextView) convertView.findViewById(R.id.course_name);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Moving to a higher position means scrolling down, so the row rises from the bottom;
        // otherwise it drops from the top. Binding 4 after 3 picks up_from_bottom, then binding 2
        // after 4 picks down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > mPosition) ?
                R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        mPosition = position;

        Course course = mCourseData.get(position);
        viewHolder.colorIdentifier.setBackgroundColor(course.getCourseColor());
        // For these three color values the initials are drawn in blue instead of the layout's white
        // text color; other courses get the white back, as a recycled row may still be blue.
        if (course.getCourseColor() == -394502 || course.getCourseColor() == Color.WHITE || course.getCourseColor() == -131330 ){
            viewHolder.courseInitials.setTextColor(Color.rgb(0, 107, 249));
        } else {
            viewHolder.courseInitials.setTextColor(Color.WHITE);
        }
        viewHolder.courseLecturer.setText(course.getCourseLecturer());
        viewHolder.courseName.setText(course.getCourseName());
        viewHolder.courseInitials.setText(course.getCourseInitials());
        return convertView;
    }

    private class ViewHolder {
        TextView courseInitials, courseLecturer, courseName;
        LinearLayout colorIdentifier;
    }
}
