package renbenor.android.timetab.adapter;

import android.content.Context;

import renbenor.android.timetab.CourseSchedule;
import renbenor.android.timetab.R;

import java.util.List;

/**
 * A course's schedule rows in its profile: the rows of SchedulesListViewAdapter with the day name.
 */
public class SchedulesCourseProfileAdapter extends SchedulesListViewAdapter {

    public SchedulesCourseProfileAdapter(Context context, List<CourseSchedule> courseScheduleData) {
        super(context, courseScheduleData, R.layout.schedule_course_profile);
    }
}
