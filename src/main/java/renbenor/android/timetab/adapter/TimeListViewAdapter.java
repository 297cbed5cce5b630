/*
 * Fills list rows with one shared heading over the time string at each position; rows are inflated
 * once and then reused through the ViewHolder stored in each view's tag. mPosition records the
 * last position bound, so getView picks an upward slide when the list moves down and a downward
 * slide when it moves back.
 */
package renbenor.android.timetab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import renbenor.android.timetab.R;

import java.util.List;

/**
 * Time or date-and-time rows, each shown under the same heading. The adapter reads the caller's
 * list, so a caller may clear and refill it and then call notifyDataSetChanged.
 */
public class TimeListViewAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private List<String> mTimeData;
    private String mHeading;
    /**
     * Starts at -1 so that binding position 0 first counts as moving forward.
     */
    private int mPosition = -1;

    public TimeListViewAdapter(Context context, List<String> timeData, String heading) {
        super(context, R.layout.time_listview, timeData);
        mContext = context;
        mTimeData = timeData;
        mHeading = heading;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.time_listview, parent, false);
            viewHolder.heading = (TextView) convertView.findViewById(R.id.time_heading);
            viewHolder.time = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Example: binding row 3 and then row 2 plays down_from_top for row 2, while row 2 and
        // then row 3 plays up_from_bottom.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > mPosition) ?
                R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        mPosition = position;

        viewHolder.heading.setText(mHeading);
        // mTimeData is the caller's own list, so after a refill the new strings are read here at
        // the next bind.
        viewHolder.time.setText(mTimeData.get(position));
        return convertView;
    }

    private class ViewHolder {
        TextView heading, time;
    }
}
