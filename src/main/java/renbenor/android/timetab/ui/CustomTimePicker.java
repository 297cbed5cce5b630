package renbenor.android.timetab.ui;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * Time picker dialog used to set the start and end times of a course schedule.
 */
public class CustomTimePicker extends TimePickerDialog {

    public CustomTimePicker(Context context, TimePickerDialog.OnTimeSetListener listener,
            int hourOfDay, int minute, boolean is24HourView) {
        super(context, listener, hourOfDay, minute, is24HourView);
    }
}
