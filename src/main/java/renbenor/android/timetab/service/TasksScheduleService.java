/*
 * Posts a "due" notification for each task of the selected timetable whose reminder time matches
 * the current moment. The timetable id is read once in onCreate, while the enable flag and the
 * day, hour and minute settings are reread on every start command. GetTasksData then loads the
 * tasks on a background thread, passing 0 and that id as parameters. onPostExecute, on the main
 * thread, builds each reminder time and, on a match, stores the task's title in mTaskTitle, the
 * field makeNotification builds its text from.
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

import renbenor.android.timetab.R;
import renbenor.android.timetab.Tasks;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;
import renbenor.android.timetab.ui.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TasksScheduleService extends Service {
	private Context mContext;
	private TimeTabDatabase mTimeTabDatabase;
	private SharedPreferences mSharedPreferences;
	private TimeTabStateManager mStateManager;
	/**
	 * Fixed when the service is created, so selecting another timetable later does not change this
	 * instance's queries until the service is created again.
	 */
	private int mTimeTabId;
	private boolean mTasksScheduleNotify;
	private int mTaskDayBefore;
	private int mTaskMinuteBefore;
	private int mTaskHourBefore;
	private String mTaskTitle;
	private int mTasksYear;
	private int mTasksMonth;
	private int mTasksDay;
	
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		
		mStateManager = new TimeTabStateManager(mContext);
		mTimeTabId = mStateManager.getSelectedTimeTableId();
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) { 
		mTasksScheduleNotify = mSharedPreferences.getBoolean(getString(R.string.task_notification), 
				false);
		
		if (mTasksScheduleNotify) {
			mTaskDayBefore = mSharedPreferences.getInt("task_edittext_key", 0);
			mTaskHourBefore = mSharedPreferences.getInt("task_timepickerhour_key", 0);
			mTaskMinuteBefore = mSharedPreferences.getInt("task_timepickermin_key", 0);
			
			// doInBackground reads these by position: the first goes to both the existence check
			// and the query, and the second is the timetable id, so their order must stay.
			new GetTasksData().execute(0, mTimeTabId);
		}
		
		return START_STICKY;
	}
	
	private void makeNotification(int taskId) {
		Intent taskNotificationIntent = new Intent(this, MainActivity.class);
		taskNotificationIntent.putExtra("tasks", 1);
		// Request code 0, apart from ExamsScheduleService's 2, so FLAG_UPDATE_CURRENT replaces only
		// the extras of an earlier task reminder.
		PendingIntent resultIntent = PendingIntent.getActivity(this, 0, taskNotificationIntent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.ic_timetab_glowpad)
			.setContentTitle("Task Notification")
			.setContentIntent(resultIntent)
			.setContentText(mTaskTitle + " is due");
		Notification notification = notificationBuilder.build();
		// OR-ing keeps any flags the builder set and adds auto-cancel, so a tap dismisses the
		// notification as well as opening MainActivity.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Tagged "tasks" with the task's id, so each task keeps its own notification, apart from
		// the exam reminders.
		mNotificationManager.notify("tasks", taskId, notification);
	}
	
	private class GetTasksData extends AsyncTask<Integer, Void, ArrayList<Tasks>> {
		private ArrayList<Tasks> mTaskData = new ArrayList<Tasks>();
		private Calendar mCalendar;

		@Override
		protected ArrayList<Tasks> doInBackground(Integer... params) {
			mTimeTabDatabase = new TimeTabDatabase(mContext);
			
			// When this check fails no cursor is opened, yet the database is still closed below
			// and an empty list is returned.
			if (mTimeTabDatabase.checkForTaskSchedules(params[0])) {
				Cursor cursor = mTimeTabDatabase.getTasks(params[0], params[1]);
				
				if (cursor != null && cursor.moveToFirst()) {
					while (!cursor.isAfterLast()) {
						int taskId = cursor.getInt(cursor.getColumnIndex(TimeTabConstants.TASK_ID.toString()));
						long taskDate = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.TASK_DATE.toString()));
						String taskTitle = cursor.getString(cursor.getColumnIndex(TimeTabConstants.TASK_TITLE.toString()));
						String courseName = cursor.getString(cursor.getColumnIndex(TimeTabConstants.TASK_COURSE.toString()));
						
						mTaskData.add(new Tasks(taskId, taskTitle, courseName, taskDate));
						cursor.moveToNext();
					}
				}
				cursor.close();
			}
			mTimeTabDatabase.close();
			
			return mTaskData;
		}

		@Override
		protected void onPostExecute(ArrayList<Tasks> list) {
			super.onPostExecute(list);
			
			if (!list.isEmpty()) {
				for (int i = 0; i < list.size(); i++) {
					mTaskTitle = list.get(i).getTaskTitle();
					
					mTasksYear = (int) list.get(i).getTaskYear();
					mTasksMonth = (int) list.get(i).getTaskMonth();
					mTasksDay = (int) list.get(i).getTaskDay();
					// As with exams, only the day is offset: 1 day before with hour 18 and minute
					// 0 turns a task due on the 5th into the 4th at 18:00. The lenient Calendar
					// moves a day of 0 or below into the previous month.
					mTasksDay = mTasksDay - mTaskDayBefore;
					
					mCalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
					mCalendar.set(mTasksYear, mTasksMonth, mTasksDay, 
							mTaskHourBefore, mTaskMinuteBefore);
					
					// The span from now to the reminder is kept only as digits, so a match needs
					// digits that read as 0, as for a span counted as 0 seconds; "in 5 minutes"
					// gives 5 and is skipped.
					final String taskRemainingString = DateUtils.getRelativeTimeSpanString(mCalendar.getTime().getTime(), 
							new Date().getTime(), DateUtils.SECOND_IN_MILLIS).toString().replaceAll("[\\D]", "");
					
					// Relative spans such as "Tomorrow" contain no digits
					if (!taskRemainingString.isEmpty() && Integer.parseInt(taskRemainingString) == 0) {
						makeNotification(list.get(i).getTaskId());
					}
				}
			}
		}
	}
}
