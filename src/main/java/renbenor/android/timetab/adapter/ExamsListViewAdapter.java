/*
 * Binds Exams objects to schedules_listview rows showing color, initials, name, location and a
 * formatted date and time. The raw date from getExamsDate is sliced as yyyyMMdd and rebuilt as
 * day-month-year, with a short month name from getMonthName. Hour and minute come from the parsed
 * getters. Rows are recycled through a ViewHolder in the view tag and animated by direction
 * against mPosition, and getItemId returns the exam id.
 */
package renbenor.android.timetab.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import renbenor.android.timetab.Exams;
import renbenor.android.timetab.R;

import java.util.List;

public class ExamsListViewAdapter extends ArrayAdapter<Exams> {

    private List<Exams> mExamsData;
    private Context mContext;
    private final String JAN = "Jan", FEB = "Feb", MAR = "Mar", APR = "Apr", MAY = "May", JUN = "June",
            JUL = "July", AUG = "Aug", SEP = "Sept", OCT = "Oct", NOV = "Nov", DEC = "Dec";
/**
 * Last bound position, -1 so the first row slides up.
 */
private int mPosition=-1;
    public ExamsListViewAdapter(Context context, List<Exams> examsData) {
        super(context, R.layout.schedules_listview, examsData);
        mExamsData = examsData;
        mContext = context;
    }

    /**
     * String.format below runs without an explicit Locale; the annotation silences the lint check
     * for that.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.schedules_listview, parent, false);
            viewHolder.colorIdentifier = (LinearLayout) convertView.findViewById(R.id.course_scolor_initials);
            viewHolder.examsDateAndTime = (TextView) convertView.findViewById(R.id.schedule_coursetime);
            viewHolder.examsLocation = (TextView) convertView.findViewById(R.id.schedule_courselocation);
            viewHolder.examsName = (TextView) convertView.findViewById(R.id.schedule_coursename);
            viewHolder.examsInitials = (TextView) convertView.findViewById(R.id.scourse_initials);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Animation animation = AnimationUtils.loadAnimation(mContext, (position > mPosition) ?
                R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        mPosition = position;

        Exams exams = mExamsData.get(position);
        viewHolder.colorIdentifier.setBackgroundColor(exams.getCourseColor());
        // Needs exams built with the raw date, since a date of 0 prints as one digit and
        // substring(4, 6) throws.
        String examsDate = Long.toString(exams.getExamsDate());
        int month = Integer.parseInt(examsDate.substring(4, 6));
        String monthName = getMonthName(month);
        // For date digits whose month part is 09 and day part is 07, the text starts "07-Sept-"
        // and ends with the four year digits.
        String date = examsDate.substring(6, 8).concat("-").concat(monthName).concat("-").concat(examsDate.substring(0, 4));
        // %02d pads to two digits, so hour 9 and minute 5 become "09:05".
        String time = String.format("%02d",exams.getExamsHour()).concat(":").concat(String.format("%02d", exams.getExamsMinute()));
        viewHolder.examsDateAndTime.setText(date + " " + time);
        viewHolder.examsInitials.setText(exams.getExamsInitials());
        viewHolder.examsLocation.setText("@ " + exams.getExamsLocation());
        viewHolder.examsName.setText(exams.getExamsName());
        return convertView;
    }

    private class ViewHolder {
        LinearLayout colorIdentifier;
        TextView examsDateAndTime, examsLocation, examsName, examsInitials;
    }

    @Override
    public long getItemId(int position) {
        // Click callbacks receive the exam id, which is 0 for exams built without one.
        return mExamsData.get(position).getExamsId();
    }

    /**
     * Maps 1-12 to short English month names; any other value falls through the switch and returns
     * an empty string, which leaves the month blank in the date text.
     */
    private String getMonthName(int month) {
        String monthName = "";
        switch (month) {
            case 1:
                monthName = "Jan";
                break;
            case 2:
                monthName = "Feb";
                break;
            case 3:
                monthName = "Mar";
                break;
            case 4:
                monthName = "Apr";
                break;
            case 5:
                monthName = "May";
                break;
            case 6:
                monthName = "June";
                break;
            case 7:
                monthName = "July";
                break;
            case 8:
                monthName = "Aug";
                break;
            case 9:
                monthName = "Sept";
                break;
            case 10:
                monthName = "Oct";
                break;
            case 11:
                monthName = "Nov";
                break;
            case 12:
                monthName = "Dec";
                break;
        }
        return monthName;
    }
}
