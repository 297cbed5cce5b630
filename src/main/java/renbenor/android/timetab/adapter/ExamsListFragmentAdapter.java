/*
 * Binds Exams objects to listfragment_adapter rows that show a color block, a shortened exam name
 * and the initials. Row views are cached in a ViewHolder kept in the view tag. Each bind plays a
 * slide animation chosen by comparing the position with the last bound one in mPosition.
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

import renbenor.android.timetab.Exams;
import renbenor.android.timetab.R;

import java.util.List;

public class ExamsListFragmentAdapter extends ArrayAdapter<Exams> {

    private Context mContext;
    private List<Exams> mData;
    /**
     * Last bound position; starting at -1 makes the first row slide up from the bottom.
     */
    private int mPosition = -1;

    public ExamsListFragmentAdapter(Context context, List<Exams> data) {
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


        Animation animation = AnimationUtils.loadAnimation(mContext, (position > mPosition) ?
                R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        mPosition = position;

        String examsName = mData.get(position).getExamsName();
        // Names over 15 characters keep their first 15 and gain " ...", so a 20-character name
        // becomes 19 characters; names of 15 or fewer are shown whole.
        if (examsName.length() > 15) {
            examsName = examsName.substring(0, 15).concat(" ...");
        }
        // Every bound field is set on each call, so a recycled row shows nothing left over from
        // its previous item.
        viewHolder.colorIdentifier.setBackgroundColor(mData.get(position).getCourseColor());
        viewHolder.courseName.setText(examsName);
        viewHolder.initials.setText(mData.get(position).getExamsInitials());
        return convertView;
    }


    private class ViewHolder {
        TextView courseName, initials;
        RelativeLayout colorIdentifier;
    }
}
