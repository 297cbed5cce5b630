package renbenor.android.timetab.datetimepicker;

import android.app.FragmentManager;

import java.util.Date;

/**
 * Shows a {@link DateTimePicker} dialog through a FragmentManager.
 */
public class SimpleDateTimePicker {

    private String mTitle;
    private Date mInitialDate;
    private DateTimePicker.OnDateTimeSetListener mListener;
    private FragmentManager mFragmentManager;

    private SimpleDateTimePicker(String title, Date initialDate,
            DateTimePicker.OnDateTimeSetListener listener, FragmentManager fragmentManager) {
        mTitle = title;
        mInitialDate = initialDate;
        mListener = listener;
        mFragmentManager = fragmentManager;
    }

    /**
     * Makes a picker with the given title and initial date; {@link #show()} opens it.
     */
    public static SimpleDateTimePicker make(String title, Date initialDate,
            DateTimePicker.OnDateTimeSetListener listener, FragmentManager fragmentManager) {
        return new SimpleDateTimePicker(title, initialDate, listener, fragmentManager);
    }

    public void show() {
        DateTimePicker.newInstance(mTitle, mInitialDate, mListener)
                .show(mFragmentManager, "date_time_picker");
    }
}
