package renbenor.android.timetab.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.Calendar;
import java.util.Locale;

/**
 * <p>
 * This receiver class is invoked when the system boots. This class sets alarms to invoke {@link renbenor.android.timetab.service.CourseScheduleService},
 * {@link renbenor.android.timetab.service.ExamsScheduleService} and {@link renbenor.android.timetab.service.TasksScheduleService} when there are schedules for them.
 * </p>
 * 
 */
public class BootCompletedReceiver extends BroadcastReceiver {

	/**
	 * Created with the receiver instance, so every getDayOfWeek() call reports the day at that
	 * moment, not a later one.
	 */
	private Calendar mCalendar = Calendar.getInstance(Locale.getDefault());

	private TimeTabStateManager mStateManager;

	/**
	 * <p>
	 * Used to store the current selected time table Id.
	 * </p>
	 */
	private int mTimeTabId;

	/**
	 * Database used to get the values stored in it.
	 */
	private TimeTabDatabase mTimeTabDatabase;

	@Override
	public void onReceive(Context context, Intent intent) {

		mStateManager = new TimeTabStateManager(context);
		mTimeTabId = mStateManager.getSelectedTimeTableId();
		mTimeTabDatabase = new TimeTabDatabase(context);
		// Each service gets an alarm only if it has something to handle. Courses are checked for
		// today only; exams are not filtered by time table.
		if (mTimeTabDatabase.checkForSchedules(getDayOfWeek(), mTimeTabId)) {
			repeatCourseShceuldeServiceCall(context);
		}
		if (mTimeTabDatabase.checkForExamsSchedules()) {
			repeatExamsServiceCall(context);
		}

		if (mTimeTabDatabase.checkForTaskSchedules(mTimeTabId)) {
			repeatTaskServiceCall(context);
		}

	}

	/**
	 * <p>
	 * Method to set the repeating alarm that starts {@link renbenor.android.timetab.service.CourseScheduleService}.
	 * </p>
	 * 
	 */
	private void repeatCourseShceuldeServiceCall(Context context) {
		Intent intent = new Intent(context, CourseScheduleService.class);
		repeatService(context, intent);
	}

	private void repeatTaskServiceCall(Context context) {
		Intent intent = new Intent(context, TasksScheduleService.class);
		repeatService(context, intent);
	}

	private void repeatExamsServiceCall(Context context) {
		Intent intent = new Intent(context, ExamsScheduleService.class);
		repeatService(context, intent);
	}

	private void repeatService(Context context, Intent intent) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long ONE_SECOND_INTERVAL = 1000;
		// Each service class gives a different component, so the three alarms do not replace each
		// other even with request code 0. FLAG_CANCEL_CURRENT replaces an earlier alarm for the
		// same service.
		PendingIntent sevicePendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// Wakes the device, fires immediately and then every 1000 ms.
		manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), ONE_SECOND_INTERVAL, sevicePendingIntent);

	}

	/**
	 * <p>
	 * For a given Day (Date), a number is returned in the range (0-6) based on the Day resident in that date.
	 * </p>
	 * 
	 * @return an int
	 */
	private int getDayOfWeek() {
		// DAY_OF_WEEK runs from SUNDAY = 1 to SATURDAY = 7, so Sunday gives 0 and Saturday gives
		// 6.
		return (mCalendar.get(Calendar.DAY_OF_WEEK) - 1);
	}

}
