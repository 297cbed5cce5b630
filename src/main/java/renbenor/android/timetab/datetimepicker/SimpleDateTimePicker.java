package renbenor.android.timetab.datetimepicker;

import android.app.FragmentManager;

import java.util.Date;

/**
 * Shows a {@link DateTimePicker} dialog through a FragmentManager.
 */
public class SimpleDateTimePicker {

    private DateTimePicker mPicker;
    private FragmentManager mFragmentManager;

    private SimpleDateTimePicker(DateTimePicker picker, FragmentManager fragmentManager) {
        mPicker = picker;
        mFragmentManager = fragmentManager;
    }

    /**
     * Makes a picker with the given title and initial date; {@link #show()} opens it.
     */
    public static SimpleDateTimePicker make(String title, Date initialDate,
            DateTimePicker.OnDateTimeSetListener listener, FragmentManager fragmentManager) {
        return new SimpleDateTimePicker(DateTimePicker.newInstance(title, initialDate, listener),
                fragmentManager);
    }

    public void show() {
        mPicker.show(mFragmentManager, "date_time_picker");
    }
}
