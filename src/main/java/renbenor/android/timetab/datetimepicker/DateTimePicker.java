/*
 * Builds a dialog with a spinner-style date picker above a 24-hour time picker, both starting from
 * the date passed to newInstance. The title and the start time travel in the fragment arguments,
 * while the listener is only a field. On OK, the two pickers are merged into one Calendar and the
 * resulting Date is passed to the listener.
 */
package renbenor.android.timetab.datetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog with a date picker and a 24-hour time picker. OK hands the picked date to the
 * {@link OnDateTimeSetListener}; Cancel closes it.
 */
public class DateTimePicker extends DialogFragment {

    /**
     * Receives the date and time picked in the dialog.
     */
    public interface OnDateTimeSetListener {
        /**
         * Gets the chosen moment as a Date with seconds and milliseconds set to zero.
         */
        void DateTimeSet(Date date);
    }

    private static final String ARG_TITLE = "title";
    private static final String ARG_DATE = "date";

    private OnDateTimeSetListener mListener;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    /**
     * The date is stored as epoch milliseconds in the arguments, which survive the fragment being
     * recreated. The listener is not stored there.
     */
    static DateTimePicker newInstance(String title, Date initialDate,
            OnDateTimeSetListener listener) {
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putLong(ARG_DATE, initialDate.getTime());
        DateTimePicker picker = new DateTimePicker();
        picker.setArguments(args);
        picker.mListener = listener;
        return picker;
    }

    /**
     * setCalendarViewShown, setCurrentHour and setCurrentMinute are deprecated APIs, hence the
     * suppression.
     */
    @SuppressWarnings("deprecation")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // Calendar uses the default time zone, so the pickers show the local date and time of the
        // given instant.
        calendar.setTimeInMillis(getArguments().getLong(ARG_DATE));

        mDatePicker = new DatePicker(getActivity());
        // Hides the calendar grid so only the date spinners show.
        mDatePicker.setCalendarViewShown(false);
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        mTimePicker = new TimePicker(getActivity());
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(mDatePicker);
        layout.addView(mTimePicker);
        // The two pickers stacked together can be taller than a small or landscape screen, so the
        // scroll view keeps both reachable.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(layout);

        return new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getString(ARG_TITLE))
                .setView(scrollView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Commits a value still being typed into a spinner.
                        mDatePicker.clearFocus();
                        mTimePicker.clearFocus();
                        Calendar picked = Calendar.getInstance();
                        // Clearing first drops the current seconds and milliseconds that
                        // getInstance would otherwise keep.
                        picked.clear();
                        // DatePicker months are zero-based like Calendar's, so 15 March 2014 at
                        // 14:30 arrives as (2014, 2, 15, 14, 30) and needs no shift.
                        picked.set(mDatePicker.getYear(), mDatePicker.getMonth(),
                                mDatePicker.getDayOfMonth(), mTimePicker.getCurrentHour(),
                                mTimePicker.getCurrentMinute());
                        // A dialog recreated by the system (e.g. after rotation) has lost its listener.
                        if (mListener != null) {
                            mListener.DateTimeSet(picked.getTime());
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
