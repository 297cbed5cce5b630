/*
 * Adapts a list of CourseSchedule objects to rows for a ListView. Each row is inflated from the
 * layout the constructor chose, and its child views are cached in a ViewHolder kept as the row's
 * tag, so recycled rows skip the lookups. Each bind slides the row up or down depending on whether
 * the position grew since the previous bind. getItemId reports the schedule's database id instead
 * of the list position.
 */
package renbenor.android.timetab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import renbenor.android.timetab.CourseSchedule;
import renbenor.android.timetab.R;

import java.util.List;

/**
 * Schedule rows of one day: colour strip with initials, course name, start-end time and location,
 * and the day name where the row layout has one. Row ids are schedule ids, so click callbacks
 * receive the schedule id.
 */
public class SchedulesListViewAdapter extends ArrayAdapter<CourseSchedule> {

    private Context mContext;
    private List<CourseSchedule> mScheduleData;
    /**
     * The row layout this adapter inflates. The public constructor uses schedules_listview, and
     * subclasses pass their own.
     */
    private int mRowLayout;
    /**
     * Day names by day id, 0 is Sunday.
     */
    private String[] mDays;
    /**
     * The last rendered position. Starting at -1 makes the first row slide up from the bottom.
     */
    private int mPosition = -1;

    public SchedulesListViewAdapter(Context context, List<CourseSchedule> courseScheduleData) {
        this(context, courseScheduleData, R.layout.schedules_listview);
    }

    /**
     * Lets a subclass reuse the binding with a different row layout. The layout still needs the
     * ids looked up in getView, except schedule_courseday, which may be absent.
     */
    protected SchedulesListViewAdapter(Context context, List<CourseSchedule> courseScheduleData,
                                       int rowLayout) {
        super(context, rowLayout, courseScheduleData);
        mScheduleData = courseScheduleData;
        mContext = context;
        mRowLayout = rowLayout;
        // Loaded once per adapter. A schedule's day id must lie inside this array, or the binding
        // in getView throws.
        mDays = context.getResources().getStringArray(R.array.days);
    }

    @Override
    public long getItemId(int position) {
        // Lets list click callbacks receive the schedule id. A row whose schedule has id 7 passes
        // 7, whatever its position.
        return mScheduleData.get(position).getCourseScheduleId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(mRowLayout, parent, false);
            viewHolder.colorIdentifier = (LinearLayout) convertView.findViewById(R.id.course_scolor_initials);
            viewHolder.courseDay = (TextView) convertView.findViewById(R.id.schedule_courseday);
            viewHolder.courseTime = (TextView) convertView.findViewById(R.id.schedule_coursetime);
            viewHolder.courseLocation = (TextView) convertView.findViewById(R.id.schedule_courselocation);
            viewHolder.courseName = (TextView) convertView.findViewById(R.id.schedule_coursename);
            viewHolder.courseInitials = (TextView) convertView.findViewById(R.id.scourse_initials);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Scrolling down binds rising positions and gets up_from_bottom. Going back to a smaller
        // position, for example 3 after 8, gets down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > mPosition) ?
                R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        mPosition = position;

        CourseSchedule courseSchedule = mScheduleData.get(position);
        viewHolder.colorIdentifier.setBackgroundColor(courseSchedule.getScheduleColor());
        viewHolder.courseInitials.setText(courseSchedule.getInitials());
        viewHolder.courseName.setText(courseSchedule.getCourseName());
        // findViewById returns null when the row layout has no day view, so rows without one just
        // skip the day name.
        if (viewHolder.courseDay != null) {
            viewHolder.courseDay.setText(mDays[courseSchedule.getDayId()]);
        }
        // Start and end are joined as "start - end", and the location gets an "@ " prefix.
        viewHolder.courseTime.setText(courseSchedule.getStartTime() + " - " + courseSchedule.getEndTime());
        viewHolder.courseLocation.setText("@ " + courseSchedule.getCourseLocation());
        return convertView;
    }

    private class ViewHolder {
        LinearLayout colorIdentifier;
        TextView courseDay, courseTime, courseLocation, courseName, courseInitials;
    }
}
