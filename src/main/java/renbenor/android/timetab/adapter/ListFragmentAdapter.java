/*
 * Binds CourseScheduleListFragment items to listfragment_adapter rows with a course color block, a
 * shortened course name and the initials. It follows the same pattern as ExamsListFragmentAdapter:
 * a ViewHolder is cached in the row tag, and a slide animation is chosen against the last bound
 * position in mPosition.
 */
package renbenor.android.timetab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import renbenor.android.timetab.CourseScheduleListFragment;
import renbenor.android.timetab.R;

import java.util.List;

public class ListFragmentAdapter extends ArrayAdapter<CourseScheduleListFragment> {

    private Context mContext;
    private List<CourseScheduleListFragment> mData;
    /**
     * Starts at -1 so the first bound row, position 0, slides up from the bottom.
     */
    private int mPosition = -1;

    public ListFragmentAdapter(Context context, List<CourseScheduleListFragment> data) {
        super(context, R.layout.listfragment_adapter, data);
        mContext = context;
        mData = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.listfragment_adapter, parent, false);
            viewHolder.colorIdentifier = (RelativeLayout) convertView.findViewById(R.id.course_scolor_initials);
            viewHolder.courseName = (TextView) convertView.findViewById(R.id.courseName);
            viewHolder.initials = (TextView) convertView.findViewById(R.id.course_initials);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Going to a higher position than the last one plays up_from_bottom, otherwise
        // down_from_top; the position is then saved for the next call.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > mPosition) ?
                R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        mPosition = position;

        viewHolder.colorIdentifier.setBackgroundColor(mData.get(position).getCourseColor());


        String course = mData.get(position).getCourseName();
        // Names longer than 15 characters are cut to 15 and given " ...", while a 15-character
        // name stays as it is.
        if (course.length() > 15) {
            course = course.substring(0, 15).concat(" ...");
        }
        viewHolder.courseName.setText(course);
        viewHolder.initials.setText(mData.get(position).getCourseInitials());
        return convertView;
    }


    private class ViewHolder {
        TextView courseName, initials;
        RelativeLayout colorIdentifier;
    }
}
