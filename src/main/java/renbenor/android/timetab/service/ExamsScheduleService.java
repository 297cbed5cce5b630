/*
 * Checks the stored exams against the user's reminder settings and posts a notification for each
 * exam whose reminder time matches the current moment. onStartCommand reads the enable flag and
 * the day, hour and minute settings into fields, then starts GetExamsData. GetExamsData loads the
 * exam rows on a background thread and passes the list to onPostExecute on the main thread. There
 * each exam's reminder time is built from those fields. On a match, makeNotification takes the
 * course name from mExamsCourse, so the loop must set that field before the call.
 */
package renbenor.android.timetab.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;

import renbenor.android.timetab.Exams;
import renbenor.android.timetab.R;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.ui.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ExamsScheduleService extends Service {
	private Context mContext;
	private TimeTabDatabase mTimeTabDatabase;
	private SharedPreferences mSharedPreferences;
	private boolean mExamsScheduleNotify;
	private int mExamsDayBefore;
	private int mExamsMinutesBefore;
	private int mExamsHoursBefore;
	private String mExamsCourse;
	private int mExamsYear;
	private int mExamsMonth;
	private int mExamsDay;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		// Read on each start rather than in onCreate, so a changed setting applies at the next
		// start; when it is off, nothing is loaded or posted.
		mExamsScheduleNotify = mSharedPreferences.getBoolean(getString(R.string.exams_notification), false);
		
		if (mExamsScheduleNotify) {
			mExamsDayBefore = mSharedPreferences.getInt("exams_edittext_key", 0);
			mExamsMinutesBefore = mSharedPreferences.getInt("exams_timepickermin_key", 0);
			mExamsHoursBefore = mSharedPreferences.getInt("exams_timepickerhour_key", 0);
			
			new GetExamsData().execute();
		}
		
		return START_STICKY;
	}
	
	private void makeNotification(int examsId) {
		final String DAYS;
		
		// "Day" covers 0 and 1, and "Days" is used only above 1; with 3 set, the text reads "3
		// Days to <course>'s exams".
		if (mExamsDayBefore > 1) {
			DAYS = "Days";
		} else {
			DAYS = "Day";
		}
		
		Intent examsNotificationIntent = new Intent(this, MainActivity.class);
		examsNotificationIntent.putExtra("exams", 2);
		// Request code 2 keeps this PendingIntent apart from TasksScheduleService's (request code
		// 0), so FLAG_UPDATE_CURRENT replaces only the extras of an earlier exam reminder.
		PendingIntent resultIntent = PendingIntent.getActivity(this, 2, examsNotificationIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.ic_timetab_glowpad)
			.setContentTitle("Exams Notification")
			.setContentIntent(resultIntent)
			.setContentText(mExamsDayBefore + " " + DAYS + " to "
					+ mExamsCourse + "'s exams");
		Notification notification = notificationBuilder.build();
		// Plain assignment leaves auto-cancel as the only flag, so a tap both opens MainActivity
		// and dismisses the notification.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Tagged "exams" with the exam's id, so each exam keeps its own notification, apart from
		// the task reminders.
		mNotificationManager.notify("exams", examsId, notification);
	}
	
	private class GetExamsData extends AsyncTask<Void, Void, ArrayList<Exams>> {
		private ArrayList<Exams> mExamsData = new ArrayList<Exams>();
		private Calendar mCalendar;
		
		@Override
		protected ArrayList<Exams> doInBackground(Void... params) {
			mTimeTabDatabase = new TimeTabDatabase(mContext);
			
			if (mTimeTabDatabase.checkForExamsSchedules()) {
				Cursor cursor = mTimeTabDatabase.getExamsData();
				
				// An empty result skips the loop, so the list returned is empty and onPostExecute
				// posts nothing.
				if (cursor != null && cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						int examsId = cursor.getInt(cursor.getColumnIndex(TimeTabConstants.EXAMS_ID.toString()));
						String examsCourse = cursor.getString(cursor.getColumnIndex(TimeTabConstants.EXAMS_COURSE.toString()));
						String examsLocation = cursor.getString(cursor.getColumnIndex(TimeTabConstants.EXAM_PLACE.toString()));
						long examsDate = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.EXAM_DATE.toString()));
						long examsTime = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.EXAM_TIME.toString()));
						
						mExamsData.add(new Exams(examsId, examsCourse, examsLocation, examsDate, examsTime, null, 0));
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
			mTimeTabDatabase.close();
			
			return mExamsData;
		}
		
		@Override
		protected void onPostExecute(ArrayList<Exams> data) {
			super.onPostExecute(data);
			
			if (data.size() != 0) {
				for (int i = 0; i < data.size(); i++) {
					mExamsCourse = data.get(i).getExamsName();
					mExamsYear = (int) data.get(i).getExamsYear();
					mExamsMonth = (int) data.get(i).getExamsMonth();
					mExamsDay = (int) data.get(i).getExamsDay();
					// Only the day is offset by the setting. The hour and minute settings are not
					// offsets but become the time of day: 2 days, 9 and 30 for an exam on the 10th
					// give the 8th at 09:30.
					mExamsDay = mExamsDay - mExamsDayBefore;
					
					// A fresh Calendar starts at the current instant, and set() replaces year
					// through minute while seconds and milliseconds keep the values from now. The
					// default lenient Calendar rolls a day of 0 or below into the previous month,
					// so day 2 minus 3 becomes the second-last day of that month.
					mCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
					mCalendar.set(mExamsYear, mExamsMonth, mExamsDay, 
							mExamsHoursBefore, mExamsMinutesBefore);
					
					// The relative span from now to the reminder is reduced to its digits. Only
					// digits that read as 0, as for a span counted as 0 seconds, fire the
					// notification. Wording with no digits gives an empty string and is skipped.
					final String examsRemainingString = DateUtils.getRelativeTimeSpanString(mCalendar.getTime().getTime(), 
							new Date().getTime(), DateUtils.SECOND_IN_MILLIS).toString().replaceAll("[\\D]", "");
					if (!examsRemainingString.isEmpty() && Integer.parseInt(examsRemainingString) == 0) {
						makeNotification(data.get(i).getExamsId());
					}
				}
			}
		}
	}
}
