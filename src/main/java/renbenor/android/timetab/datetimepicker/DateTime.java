package renbenor.android.timetab.datetimepicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A picked date and time, written as "yyyy-MM-dd HH:mm" (24-hour, ASCII digits).
 */
public class DateTime {

    private Date mDate;

    public DateTime(Date date) {
        mDate = date;
    }

    /**
     * @return the date as "yyyy-MM-dd HH:mm", e.g. "2014-03-15 14:30"
     */
    public String getDateString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(mDate);
    }
}
