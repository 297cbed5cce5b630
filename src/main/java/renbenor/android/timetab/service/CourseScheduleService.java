package renbenor.android.timetab.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import renbenor.android.timetab.CourseSchedule;
import renbenor.android.timetab.R;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;
import renbenor.android.timetab.ui.AlarmView;
import renbenor.android.timetab.ui.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A <code>Service</code> that performs the actions based on whether the user has scheduled a lecture. This service just perform lookup and display the alarm if there is a scheduled lecture.
 * 
 * 
 */

@SuppressLint("NewApi")
public class CourseScheduleService extends Service {
	/**
	 * Tag used to store and retreive mute deactivate state.
	 */
	private static final String MUTE = "Mute";

	/**
	 * Tag used to store and retreive vibrate deactivate state.
	 */
	private static final String VIBRATE = "Vibrate";

	/**
	 * Constant used to uniquely identify this service.
	 */
	public final static int SERVICE_ID = 1;

	/**
	 * Reference of the current Time table Id.
	 */
	private int mTimeTableId;

	/**
	 * Calendar to retreive the Current time details.
	 */
	private Calendar mCalendar;

	/**
	 * Remaining minutes for the lecture.
	 */
	private int mRemMinutes;

	/**
	 * Remaining hours for the lecture.
	 */
	private int mRemHour;

	/***
	 * Starting hour of the lecture.
	 */
	private int mCourseStartHour;

	/**
	 * Current Minute.
	 */
	private int mCurrentMin;

	/**
	 * Current Hour
	 */
	private int mCurrentHour;

	/**
	 * Current saved Ringer configuration is cached to be set again after the lecture ends.
	 */
	private int mPreviousRingerMode;

	/**
	 * Current Minute cached.
	 */
	private int mPreviousMin;

	/**
	 * End (hour * 60 + minute) of the lecture at whose start automute set the ringer, -1 if none.
	 */
	private int mMutedCourseEnd = -1;

	/**
	 * The lecture is ending hour.
	 */
	private int mCourseEndHour;

	/**
	 * End minute of the lecture.
	 */
	private int mCourseEndMin;

	/**
	 * Starting minute of the lecture.
	 */
	private int mCourseStartMin;

	/**
	 * Reference to store the course name.
	 */
	private String mCourseName;

	/**
	 * Reference to store the course location.
	 */
	private String mCourseLocation;

	/**
	 * An instance of {@link SharedPreferences}.
	 */
	private SharedPreferences mSharedPreferences;

	/**
	 * {@code Boolean} value used to show or dismiss notification for CourseSchedules.
	 */
	private boolean mCourseScheduleNotify;

	/**
	 * Minutes Before Notification tag from the shared preferences.
	 */
	private String mMinutesBeforeNotification;

	/**
	 * Used to get the Time table from database.
	 */
	private TimeTabStateManager mStateManager;

	/**
	 * Used to access the database.
	 */
	private TimeTabDatabase mTimeTabDatabase;

	/**
	 * An {@code ArrayList} of {@link CourseSchedule} named as mCoursesList.
	 */
	private ArrayList<CourseSchedule> mCoursesList = null;

	/**
	 * An {@code AudioManager} instance.
	 */
	private AudioManager mAudioManager;

	/**
	 * An instance of {@link android.content.Context}.
	 */
	private Context mContext;


	/**
	 * Initialises mPreviousMin to the current minute, so the first database query runs only after
	 * the next minute change.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		mStateManager = new TimeTabStateManager(mContext);
		mTimeTableId = mStateManager.getSelectedTimeTableId();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		setPreviousTime();
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Replaced by the mode just before automute sets the ringer, which setToPreviousRingMode()
		// later restores.
		mPreviousRingerMode = mAudioManager.getRingerMode();
	}

	/**
	 * Method to store the previous time.
	 */
	private void setPreviousTime() {
		mCalendar = Calendar.getInstance();
		mPreviousMin = mCalendar.get(Calendar.MINUTE);
	}

	/**
	 * <p>
	 * This method helps you to identify the alarm to be set.
	 * </p>
	 * 
	 */
	private void calcRemainingMin() {
		// Works out the reminder time. Example: start 9:05 with a lead of "10" gives -5, which
		// becomes 8:55. A start of 0:05 wraps the hour from -1 to 23. Only one hour of wrap is
		// applied, and a non-numeric preference throws NumberFormatException.
		mRemMinutes = mCourseStartMin - Integer.parseInt(mMinutesBeforeNotification);
		if (mRemMinutes >= 0) {
			mRemHour = mCourseStartHour;
		} else {
			mRemMinutes += 60;
			mRemHour = mCourseStartHour - 1;
			if (mRemHour < 0) {
				mRemHour += 24;
			}
		}
	}

	private boolean checkHour() {
		if (mCurrentHour == mRemHour) {
			return true;
		}
		return false;
	}

	private boolean checkMin() {
		mCalendar = Calendar.getInstance();
		mCurrentMin = mCalendar.get(Calendar.MINUTE);
		if (mCurrentMin == mRemMinutes) {
			return true;
		}
		return false;
	}

	/**
	 * Method checks whether the current time matches the time set to notify the user.
	 * 
	 * @return <code>true</code> if the time matches otherwise returns <code>false</code>.
	 */
	private boolean isTime() {
		mCalendar = Calendar.getInstance();
		mCurrentMin = mCalendar.get(Calendar.MINUTE);
		mCurrentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		if ((mCurrentHour == mCourseStartHour) && (mCurrentMin == mCourseStartMin)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true at most once per minute and resets the cached minute when it does. This keeps a
	 * frequently repeating start from querying the database more than once in the same minute.
	 */
	private boolean checkTimeChange() {
		boolean minuteChange = false;
		mCalendar = Calendar.getInstance();

		mCurrentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		mCurrentMin = mCalendar.get(Calendar.MINUTE);

		if(mPreviousMin == mCurrentMin){
			Log.v("Time Change", "No Change");
		}
		if (mPreviousMin != mCurrentMin) {
			Log.v("Time Change", "Change");
			minuteChange = true;
			setPreviousTime();
		}
		return minuteChange;
	}

	/**
	 * Method checks whether the current {@code Course} has ended or not.
	 * 
	 * @return <code>true</code> if the current {@code Course} has ended otherwise returns <code>false</code>.
	 */
	private boolean hasCourseEnded() {
		mCalendar = Calendar.getInstance();
		mCurrentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
		mCurrentMin = mCalendar.get(Calendar.MINUTE);

		// Compares the hour first, then the minute; the end minute itself still counts as running.
		// Example: end 10:30 is ended only from 10:31 or from 11:00.
		if ((mCurrentHour > mCourseEndHour) || ((mCurrentHour == mCourseEndHour) && (mCurrentMin > mCourseEndMin))) {
			return true;
		}
		return false;
	}

	/**
	 * Method used to set the previous ringer mode which was last set by the user or default.
	 */
	private void setToPreviousRingMode() {
		mAudioManager.setRingerMode(mPreviousRingerMode);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Both the notification switch and a schedule for today must be present before any work
		// starts.
		mCourseScheduleNotify = mSharedPreferences.getBoolean(getString(R.string.schedule_notification), false);
		TimeTabDatabase database = new TimeTabDatabase(mContext);
		// The day of week of this run, Sunday = 0 to Saturday = 6.
		int dayId = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		if (mCourseScheduleNotify && database.checkForSchedules(dayId, mTimeTableId)) {
			// The lead time is stored as a string preference and defaults to one minute.
			mMinutesBeforeNotification = mSharedPreferences.getString(getString(R.string.minutes), "1");
			if (checkTimeChange()) {
				new GetCourseSchedulesFromDatabase().execute(new Integer[] { dayId, mTimeTableId });
			}
		}
		// This instance is closed at once; the background task opens its own.
		database.close();

		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * {@code AsyncTask} used to retreive the {@link renbenor.android.timetab.CourseSchedule} from the database based on the current selected day of week and time table id.
	 */
	private class GetCourseSchedulesFromDatabase extends AsyncTask<Integer, Void, ArrayList<CourseSchedule>> {

		@Override
		protected ArrayList<CourseSchedule> doInBackground(Integer... params) {

			return getSchedules(params);
		}

		private ArrayList<CourseSchedule> getSchedules(Integer... params) {

			mTimeTabDatabase = new TimeTabDatabase(CourseScheduleService.this);
			mCoursesList = new ArrayList<CourseSchedule>();
			CourseSchedule coureSchedule;
			// checkForSchedules may leave the database closed, so it is reopened before reading
			// the cursor.
			if (mTimeTabDatabase.checkForSchedules(params[0], params[1])) {
				if (mTimeTabDatabase.isClosed()) {
					mTimeTabDatabase = new TimeTabDatabase(CourseScheduleService.this);
				}
				Cursor cursor = mTimeTabDatabase.getCourseSchedules(params[0], params[1]);
				if (cursor != null) {
					// MOVING TO THE FIRST DATA.
					cursor.moveToFirst();
					String courseName;
					String courseLoc;
					long startMin;
					long startHr;
					long endMin;
					long endHour;
					// ONLY IF THE DATA IS AVAILABLE UNDER GIVEN ID'S IT STARTS PLACINGS THEM.
					while (!cursor.isAfterLast()) {
						courseName = cursor.getString(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_COURSE
								.toString()));
						courseLoc = cursor.getString(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_LOC.toString()));
						startMin = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_ST_MIN.toString()));
						startHr = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_ST_HR.toString()));
						endMin = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_END_MIN.toString()));
						endHour = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_END_HR.toString()));

						// The constructor receives the end minute before the end hour.
						coureSchedule = new CourseSchedule(courseName, courseLoc, startHr, startMin, endMin, endHour);
						mCoursesList.add(coureSchedule);
						cursor.moveToNext();
					}
					cursor.close();
				}
			}
			mTimeTabDatabase.close();
			return mCoursesList;
		}

		@Override
		protected void onPostExecute(ArrayList<CourseSchedule> result) {
			if (!result.isEmpty()) {
				for (int i = 0; i < result.size(); i++) {
					mCourseStartHour = (int) result.get(i).getStartHour();
					mCourseStartMin = (int) result.get(i).getStartMin();
					mCourseEndMin = (int) result.get(i).getEndMin();
					mCourseEndHour = (int) result.get(i).getEndHour();
					mCourseName = result.get(i).getCourseName();
					mCourseLocation = result.get(i).getCourseLocation();
					calcRemainingMin();
					// PUTTING CURRENT HOUR DETAILS INTO CURRENT HOUR VARIABLE.
					mCalendar = Calendar.getInstance();
					mCurrentHour = mCalendar.get(Calendar.HOUR_OF_DAY);
					// CHECKING WHETHER THE CURRENT HOUR OF THE DAY MATCHES THE
					// REFERENCE HOUR'S ONE AND THEN PROCEEDING.
					if (checkHour()) {
						// IF THE CURRENT HOUR MATCHES THE REFERENCE HOUR'S ONE
						// THEN WE GET THE CURRENT MINUTES VALUE.
						mCurrentMin = mCalendar.get(Calendar.MINUTE);
						// IF THE CURRENT MINUTES MATCHES THE REFERENCE MINUTES
						// VALUE THEN WE START THE AlarmView ACTIVITY.
						if (checkMin()) {
							Intent alarmIntent = new Intent(CourseScheduleService.this, AlarmView.class);
							// Starting an activity from a service context needs a new task.
							alarmIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							alarmIntent.putExtra("course_name", mCourseName);
							alarmIntent.putExtra("course_location", mCourseLocation);
							alarmIntent.putExtra("minute_left", mMinutesBeforeNotification);
							startActivity(alarmIntent);
						}
					}

					if (isTime()) {
						// A fixed id means a later lecture notice replaces an earlier one.
						final int NOTIFICATION_ID = 12345;
						Intent targetIntent = new Intent(CourseScheduleService.this, MainActivity.class);
						PendingIntent contentIntent = PendingIntent.getActivity(CourseScheduleService.this, 0,
								targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(CourseScheduleService.this)
								.setSmallIcon(R.drawable.ic_timetab_glowpad).setContentTitle("Lecture Notice")
								.setContentText("You have " + mCourseName + "\n@ " + mCourseLocation)
								.setContentIntent(contentIntent);

						Notification noti = nBuilder.build();
						NotificationManager nManager = (NotificationManager) getSystemService(
								NOTIFICATION_SERVICE);
						// The notice is dismissed when the user taps it.
						noti.flags |= Notification.FLAG_AUTO_CANCEL;
						nManager.notify(NOTIFICATION_ID, noti);
						// SET VIBRATION AND RINGER MODE ACCORDING TO THE USER'S SAVED PREFERENCE.
						if (mSharedPreferences.getBoolean(getString(R.string.automute_profile), false)) {
							String ringerPreference=mSharedPreferences.getString(getString(R.string.automute), "default");
							if (mMutedCourseEnd == -1) {
								mPreviousRingerMode = mAudioManager.getRingerMode();
							}
							// Only the values "Mute" and "Vibrate" change the ringer; any other
							// value leaves it as it is.
							if(ringerPreference.contentEquals(MUTE)){
								mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
								mMutedCourseEnd = mCourseEndHour * 60 + mCourseEndMin;
							}else if(ringerPreference.contentEquals(VIBRATE)){
								mAudioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
								mMutedCourseEnd = mCourseEndHour * 60 + mCourseEndMin;
							}
						
						}

					}
					// The saved ringer mode is restored once the lecture that automute muted has ended.
					if (mMutedCourseEnd == mCourseEndHour * 60 + mCourseEndMin && hasCourseEnded()) {
						setToPreviousRingMode();
						mMutedCourseEnd = -1;
					}
				}
			}
		}

	}

}
