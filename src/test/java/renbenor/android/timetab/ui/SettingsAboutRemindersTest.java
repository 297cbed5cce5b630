/*
 * Robolectric tests that drive the app from its menus, its boot broadcast and its reminder
 * services. They check what users see and what the app changes: stored preferences, scheduled
 * alarms, posted notifications, the alarm screen, its sound and the ringer mode. Each test gets
 * fresh handles to the application, the database and the default shared preferences. Times are set
 * in two ways. now() leaves most of a minute to work in. clockAt() moves the clock the app reads
 * by swapping the default time zone, and tearDown undoes that swap. The services are mostly
 * started directly with their intents, not through their alarms, and then the looper is drained so
 * their results can be asserted.
 */
package renbenor.android.timetab.ui;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.preference.PreferenceFragment;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import renbenor.android.timetab.R;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.dialogpreference.ExamsCustomDialogPreference;
import renbenor.android.timetab.glopadview.GlowPadView;
import renbenor.android.timetab.service.CourseScheduleService;
import renbenor.android.timetab.service.ExamsScheduleService;
import renbenor.android.timetab.service.TasksScheduleService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static renbenor.android.timetab.ui.UiTestSupport.*;

/**
 * Robolectric gives each test its own application, so database rows and preferences written in one
 * test are not seen by the next.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutRemindersTest {

    /**
     * The application context that every system service and string resource in these tests is read
     * from.
     */
    private Application mApp;
    /**
     * Used to seed lectures, exams and tasks before a service or the boot broadcast reads them.
     */
    private TimeTabDatabase mDatabase;
    /**
     * The default shared preferences, the store the settings screen writes to and the services
     * read their switches, lead times and reminder days from.
     */
    private SharedPreferences mPrefs;

    @Before
    public void setUp() {
        // This UiTestSupport helper is called before the application, database and preferences are
        // fetched.
        inlineBackgroundTasks();
        mApp = RuntimeEnvironment.getApplication();
        mDatabase = new TimeTabDatabase(mApp);
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mApp);
    }

    @After
    public void tearDown() {
        // clockAt replaces the JVM-wide default zone. Setting null here brings back the system
        // zone, so a shifted clock does not carry into the next test.
        TimeZone.setDefault(null);
    }

    /** Opens the settings from MainActivity's menu; returns the preference list. */
    private ListView openSettings() {
        // startMain with a null intent opens MainActivity as a launcher would. The settings menu
        // item then swaps a PreferenceFragment into the content frame, and the idle call lets that
        // transaction run.
        MainActivity main = startMain(null);
        shadowOf(main).clickMenuItem(R.id.action_settings);
        idle();
        PreferenceFragment settings = (PreferenceFragment) main.getFragmentManager()
                .findFragmentById(R.id.content_frame);
        // A PreferenceFragment shows its preferences in a ListView with the framework list id, and
        // each adapter item is a Preference, which rowOf depends on.
        return (ListView) settings.getView().findViewById(android.R.id.list);
    }

    /** The row of the preference with this key, or of this class. */
    private static int rowOf(ListView list, Object keyOrClass) {
        // Scans the adapter rows in order and returns the first match. A String matches a
        // preference key, and a Class matches a preference that is exactly that class, not a
        // subclass.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference preference = (Preference) list.getAdapter().getItem(i);
            if (keyOrClass.equals(preference.getKey()) || keyOrClass.equals(preference.getClass())) {
                return i;
            }
        }
        // Failing here names the missing key or class, so a renamed preference fails the test
        // plainly instead of tapping the wrong row.
        throw new AssertionError("no row " + keyOrClass);
    }

    /** Now, a few seconds away from the next minute so the services see the same minute. */
    private static Calendar now() {
        // From second 57 on, a service run could fall into the next minute and miss a time set
        // from this Calendar. Sleeping 4 seconds crosses into that next minute, leaving at least
        // 55 seconds before it ends.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 57) {
            try {
                Thread.sleep(4000);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return Calendar.getInstance();
    }

    /** Sets the clock the app reads (through the default time zone) to this time, a day from today. */
    private static void clockAt(int daysLater, int hour, int minute) {
        // One day is 86,400,000 ms. System.currentTimeMillis() % day is the UTC time of day, so
        // the offset turns it into the target time, daysLater days after today's UTC date.
        long day = 24 * 3600000L;
        // Example: at 15:30:00 UTC, clockAt(1, 9, 0) gives 86,400,000 + 32,400,000 + 1000 −
        // 55,800,000 = 63,001,000 ms. Local time is then 15:30:00 plus 17:30:01, which is 09:00:01
        // the next day. The int cast holds for offsets under about 24 days.
        long offset = daysLater * day + (hour * 60 + minute) * 60000L + 1000 - System.currentTimeMillis() % day;
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "clock"));
    }

    /** Runs the lecture service at this time, as its alarm does, looking the lectures up again. */
    private static void runAt(CourseScheduleService service, Intent intent, int daysLater, int hour, int minute) {
        // The clock must be set before onStartCommand runs, because the service reads the time
        // through the default zone during that call.
        clockAt(daysLater, hour, minute);
        // Resetting the stored minute to −1 makes the service treat each call as a new minute, so
        // it looks the lectures up again even when called twice in one real minute.
        ReflectionHelpers.setField(service, "mPreviousMin", -1);
        service.onStartCommand(intent, 0, 1);
        idle();
    }

    private static long date(Calendar day, int daysLater) {
        // Works on a copy so the caller's Calendar is not moved. Calendar.add carries day overflow
        // into the month and year.
        Calendar c = (Calendar) day.clone();
        c.add(Calendar.DAY_OF_MONTH, daysLater);
        // Packs the date as yyyymmdd, adding one because Calendar months start at zero. For
        // example, 18 December 2026 becomes 2026 × 10000 + 12 × 100 + 18 = 20261218, the form the
        // exams table and task due times use.
        return c.get(Calendar.YEAR) * 10000L + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    /** The intents of the alarms that are set. */
    private List<Intent> alarmIntents() {
        List<Intent> intents = new ArrayList<Intent>();
        // The shadow records every alarm set through AlarmManager. Each PendingIntent's saved
        // intent shows which service the alarm would start.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            intents.add(shadowOf(alarm.operation).getSavedIntent());
        }
        return intents;
    }

    private static Notification notification(int id) {
        // A null tag matches notifications posted with only an id, such as the lecture notice
        // 12345.
        return notification(null, id);
    }

    /**
     * Exam and task reminders are posted under a tag, so the same id, 1, is told apart by tag:
     * "exams" or "tasks".
     */
    private static Notification notification(String tag, int id) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(tag, id);
    }

    /** Taps the notification: the activity it opens, started. */
    private static MainActivity tap(Notification notification) {
        // The content intent is what a tap on the notification sends. The assertion checks that it
        // leads to MainActivity before that activity is launched with it.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return startMain(intent);
    }

    private static void startService(Class<? extends Service> service, Intent intent) {
        // Builds the service with its intent, runs onCreate and then one onStartCommand, as the
        // system does on a first start.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        idle();
    }

    @Test
    public void settingsOpenFromTheMenuAndStoreASwitchUnderItsKey() {
        ListView list = openSettings();
        // The row is found by the preference key string, so this tap toggles that switch from its
        // default of off.
        tapRow(list, rowOf(list, mApp.getString(R.string.schedule_notification)));

        assertTrue(mPrefs.getBoolean(mApp.getString(R.string.schedule_notification), false));
    }

    @Test
    public void examDaysDialogSavesZeroToThirtyButNotThirtyOne() {
        ListView list = openSettings();
        int row = rowOf(list, ExamsCustomDialogPreference.class);
        // 31 is tried first. That way the assertions just after it prove an out-of-range value
        // saves nothing, before the valid 30 writes the keys.
        for (String days : new String[] {"31", "30"}) {
            tapRow(list, row);
            ((EditText) latestDialog().findViewById(R.id.dialog_edittext)).setText(days);
            TimePicker time = (TimePicker) latestDialog().findViewById(R.id.dialog_timepicker);
            time.setCurrentHour(7);
            time.setCurrentMinute(45);
            // The positive button is where the dialog checks and saves the day count and the
            // picked time.
            clickAlertButton(DialogInterface.BUTTON_POSITIVE);
            if (days.equals("31")) {
                assertFalse(mPrefs.contains("exams_edittext_key"));
                assertFalse(mPrefs.contains("exams_timepickerhour_key"));
            }
        }
        // These values, read back from the plain keys, show that the number of days and the hour
        // and minute are saved as separate ints.
        assertEquals(30, mPrefs.getInt("exams_edittext_key", 0));
        assertEquals(7, mPrefs.getInt("exams_timepickerhour_key", 0));
        assertEquals(45, mPrefs.getInt("exams_timepickermin_key", 0));
    }

    @Test
    public void aboutListsItsRowsAndARowStartsItsIntent() {
        MainActivity main = startMain(null);
        shadowOf(main).clickMenuItem(R.id.action_about);
        // The About menu item starts AboutActivity through an intent, which is captured here and
        // built by hand so its list can be inspected.
        Intent intent = shadowOf(main).getNextStartedActivity();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        ListView list = (ListView) about.findViewById(R.id.list);
        assertEquals(6, list.getAdapter().getCount());
        // Builds row 2's view directly from the adapter to read the main and sub text that the
        // list would show.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Website", ((TextView) row.findViewById(R.id.maintext)).getText().toString());
        assertEquals("www.studio.example", ((TextView) row.findViewById(R.id.subtext)).getText().toString());

        tapRow(list, 2);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.studio.example", web.getDataString());
    }

    @Test
    public void bootSetsTheAlarmsOfTheThreeServices() {
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and the schedules table is given 0 to
        // 6 with Sunday as 0.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", today, 9, 0, 10, 0, "", 1);
        mDatabase.insertIntoExamsTable("Maths", "Hall B", 20261218, 930);
        // The due time is packed as yyyymmddhhmm, here noon on the exam's date.
        mDatabase.createATask("Essay", "Maths", 202612181200L, 0, 1);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        List<String> services = new ArrayList<String>();
        for (Intent intent : alarmIntents()) {
            services.add(intent.getComponent().getClassName());
        }
        assertTrue(services.containsAll(Arrays.asList(CourseScheduleService.class.getName(),
                ExamsScheduleService.class.getName(), TasksScheduleService.class.getName())));
        // Three alarms in total, with all three services present among them, means exactly one
        // alarm per service.
        assertEquals(3, services.size());
    }

    @Test
    public void lectureServiceOpensTheAlarmAtTheLeadTimeAndMutesWithTheNoticeAtTheStart() {
        mPrefs.edit().putBoolean(mApp.getString(R.string.schedule_notification), true)
                .putString(mApp.getString(R.string.minutes), "5")
                .putBoolean(mApp.getString(R.string.automute_profile), true)
                .putString(mApp.getString(R.string.automute), "Mute").commit();
        // A time safe from a minute change, so the lecture start times below match the minute in
        // which the service runs.
        Calendar now = now();
        int day = now.get(Calendar.DAY_OF_WEEK) - 1;
        Calendar soon = (Calendar) now.clone();
        soon.add(Calendar.MINUTE, 5);
        // Maths starts exactly the 5-minute lead time from now and runs to 23:59. It is the
        // lecture the alarm screen should announce.
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", day, soon.get(Calendar.HOUR_OF_DAY),
                soon.get(Calendar.MINUTE), 23, 59, "", 1);
        // Physics starts in the current minute. It is the lecture the start-of-lecture notice and
        // the automute should act on.
        mDatabase.insertIntoSchedulesTable("Physics", "Lab", day, now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE), 23, 59, "", 1);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent alarmIntent = null;
        // Keeps the last alarm intent aimed at CourseScheduleService and starts the service with
        // it, as its alarm would.
        for (Intent intent : alarmIntents()) {
            if (intent.getComponent().getClassName().equals(CourseScheduleService.class.getName())) {
                alarmIntent = intent;
            }
        }
        CourseScheduleService service = Robolectric.buildService(CourseScheduleService.class, alarmIntent)
                .create().get();
        // it looks the lectures up once a minute has passed since it was created
        ReflectionHelpers.setField(service, "mPreviousMin", -1);
        service.onStartCommand(alarmIntent, 0, 1);
        idle();

        Intent alarm = shadowOf(mApp).getNextStartedActivity();
        assertEquals(AlarmView.class.getName(), alarm.getComponent().getClassName());
        assertEquals("Maths", alarm.getStringExtra("course_name"));
        // The lead time is passed on as the same string it was stored as in the preferences.
        assertEquals("5", alarm.getStringExtra("minute_left"));
        Notification notice = notification(12345);
        assertEquals("Lecture Notice", shadowOf(notice).getContentTitle().toString());
        assertTrue(shadowOf(notice).getContentText().toString().contains("Physics"));
        assertEquals(AudioManager.RINGER_MODE_SILENT,
                ((AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        // Tapping the notice opens MainActivity, whose title is then the first drawer entry, the
        // section for lectures.
        assertEquals(mApp.getResources().getStringArray(R.array.drawer_list_items)[0],
                tap(notice).getTitle().toString());
    }

    @Test
    public void examReminderIsPostedTheSetDaysBeforeAtTheSetTime() {
        Calendar now = now();
        mPrefs.edit().putBoolean(mApp.getString(R.string.exams_notification), true)
                .putInt("exams_edittext_key", 2)
                .putInt("exams_timepickerhour_key", now.get(Calendar.HOUR_OF_DAY))
                .putInt("exams_timepickermin_key", now.get(Calendar.MINUTE)).commit();
        // The exam is dated two days ahead at 09:30, matching the 2-day setting. The reminder time
        // is set to the current minute, so one service run should post it.
        mDatabase.insertIntoExamsTable("Maths", "Hall B", date(now, 2), 930);
        startService(ExamsScheduleService.class, new Intent(mApp, ExamsScheduleService.class));

        Notification reminder = notification("exams", 1);
        assertEquals("Exams Notification", shadowOf(reminder).getContentTitle().toString());
        // The word Days is plural here for 2, while the same-time test expects Day for 1.
        assertEquals("2 Days to Maths's exams", shadowOf(reminder).getContentText().toString());
        assertEquals("Exams", tap(reminder).getTitle().toString());
    }

    @Test
    public void taskReminderIsPostedTheSetDaysBeforeAtTheSetTime() {
        Calendar now = now();
        mPrefs.edit().putBoolean(mApp.getString(R.string.task_notification), true)
                .putInt("task_edittext_key", 1)
                .putInt("task_timepickerhour_key", now.get(Calendar.HOUR_OF_DAY))
                .putInt("task_timepickermin_key", now.get(Calendar.MINUTE)).commit();
        // Due at noon tomorrow, matching the 1-day task setting.
        mDatabase.createATask("Essay", "Maths", date(now, 1) * 10000 + 1200, 0, 1);
        startService(TasksScheduleService.class, new Intent(mApp, TasksScheduleService.class));

        // The task reminder uses tag "tasks" and id 1, the same id as the first exam reminder. The
        // tag keeps the two apart.
        Notification reminder = notification("tasks", 1);
        assertEquals("Task Notification", shadowOf(reminder).getContentTitle().toString());
        assertEquals("Essay is due", shadowOf(reminder).getContentText().toString());
        assertEquals("Tasks", tap(reminder).getTitle().toString());
    }

    @Test
    public void remindersDueAtTheSameTimeAreAllShownAndEachOpensItsSection() {
        Calendar now = now();
        mPrefs.edit().putBoolean(mApp.getString(R.string.exams_notification), true)
                .putBoolean(mApp.getString(R.string.task_notification), true)
                .putInt("exams_edittext_key", 1).putInt("task_edittext_key", 1)
                .putInt("exams_timepickerhour_key", now.get(Calendar.HOUR_OF_DAY))
                .putInt("exams_timepickermin_key", now.get(Calendar.MINUTE))
                .putInt("task_timepickerhour_key", now.get(Calendar.HOUR_OF_DAY))
                .putInt("task_timepickermin_key", now.get(Calendar.MINUTE)).commit();
        // Two exams on the same day. They are expected as ids 1 and 2 under the "exams" tag, in
        // the order inserted, so neither reminder replaces the other.
        mDatabase.insertIntoExamsTable("Maths", "Hall B", date(now, 1), 930);
        mDatabase.insertIntoExamsTable("Physics", "Lab", date(now, 1), 1400);
        mDatabase.createATask("Essay", "Maths", date(now, 1) * 10000 + 1200, 0, 1);
        startService(ExamsScheduleService.class, new Intent(mApp, ExamsScheduleService.class));
        startService(TasksScheduleService.class, new Intent(mApp, TasksScheduleService.class));

        assertEquals("1 Day to Maths's exams", shadowOf(notification("exams", 1)).getContentText().toString());
        assertEquals("1 Day to Physics's exams", shadowOf(notification("exams", 2)).getContentText().toString());
        assertEquals("Essay is due", shadowOf(notification("tasks", 1)).getContentText().toString());
        // Only the first exam reminder is tapped. Each kind of reminder checks its own section
        // title in the single-reminder tests.
        assertEquals("Exams", tap(notification("exams", 1)).getTitle().toString());
    }

    @Test
    public void remindersStayQuietWithTheirSettingsOff() {
        Calendar now = now();
        // Every item is timed to fire now, but the three enabling switches are never set. Any
        // reminder that appears would therefore come from a service ignoring its switch.
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", now.get(Calendar.DAY_OF_WEEK) - 1,
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), 23, 59, "", 1);
        mDatabase.insertIntoExamsTable("Maths", "Hall B", date(now, 0), 930);
        mDatabase.createATask("Essay", "Maths", date(now, 0) * 10000 + 1200, 0, 1);
        // The reminder times match the current minute while the day counts are left unset.
        mPrefs.edit().putInt("exams_timepickerhour_key", now.get(Calendar.HOUR_OF_DAY))
                .putInt("exams_timepickermin_key", now.get(Calendar.MINUTE))
                .putInt("task_timepickerhour_key", now.get(Calendar.HOUR_OF_DAY))
                .putInt("task_timepickermin_key", now.get(Calendar.MINUTE)).commit();
        // The lecture service is given the weekday as an extra under MainActivity.TAG, the same
        // 0-based day the schedules table uses.
        Intent course = new Intent(mApp, CourseScheduleService.class)
                .putExtra(MainActivity.TAG, now.get(Calendar.DAY_OF_WEEK) - 1);
        CourseScheduleService service = Robolectric.buildService(CourseScheduleService.class, course)
                .create().get();
        ReflectionHelpers.setField(service, "mPreviousMin", -1);
        service.onStartCommand(course, 0, 1);
        startService(ExamsScheduleService.class, new Intent(mApp, ExamsScheduleService.class));
        startService(TasksScheduleService.class, new Intent(mApp, TasksScheduleService.class));

        // No alarm screen was started, and none of the lecture, exam or task notifications was
        // posted.
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertNull(notification(12345));
        assertNull(notification("exams", 1));
        assertNull(notification("tasks", 1));
    }

    /** Drags the glow pad's handle from its centre to (x, y) and lets it go. */
    private static void drag(GlowPadView pad, float x, float y) {
        // The handle starts from the view's centre, so targets are reached by moving outward from
        // the middle.
        float cx = pad.getWidth() / 2f;
        float cy = pad.getHeight() / 2f;
        // The events share down time 0, with event times 0, 10 and 20 ms, so they form one
        // gesture.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void alarmShowsTheLecturePlaysTheSoundAndClosesOnTheDismissTarget() {
        String sound = "content://media/internal/audio/media/7";
        mPrefs.edit().putString(mApp.getString(R.string.alarm_sound), sound).commit();
        // The shadow media player can only prepare sources it knows about. This registers the
        // stored sound with a 60-second length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(mApp, AlarmView.class).putExtra("course_name", "Maths")
                .putExtra("course_location", "Hall A").putExtra("minute_left", "5");
        AlarmView alarm = Robolectric.buildActivity(AlarmView.class, intent).setup().get();
        idle();
        assertEquals("You have Maths @ Hall A in 5 minutes",
                ((TextView) alarm.findViewById(R.id.you_have)).getText().toString());
        MediaPlayer player = ReflectionHelpers.getField(alarm, "mMediaPlayer");
        assertTrue(player.isPlaying());

        GlowPadView pad = (GlowPadView) alarm.findViewById(R.id.glow_pad_view);
        // The distance used for the dismiss target: half the shorter side of the pad minus 32 dp,
        // turned into pixels with the screen density.
        float ring = Math.min(pad.getWidth(), pad.getHeight()) / 2f
                - 32 * alarm.getResources().getDisplayMetrics().density;
        // let go short of the target: the alarm goes on
        drag(pad, pad.getWidth() / 2f + ring / 2, pad.getHeight() / 2f);
        assertFalse(alarm.isFinishing());
        assertTrue(player.isPlaying());

        // Releasing at the full distance to the right triggers dismiss. This finishes the activity
        // and leaves the player in the END state, meaning released.
        drag(pad, pad.getWidth() / 2f + ring, pad.getHeight() / 2f);
        assertTrue(alarm.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void alarmSoundRepeatsPastItsEnd() {
        String sound = "content://media/internal/audio/media/8";
        mPrefs.edit().putString(mApp.getString(R.string.alarm_sound), sound).commit();
        // A 4-second sound. Idling the looper for 6 seconds below moves past its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(4000, 0));
        AlarmView alarm = Robolectric.buildActivity(AlarmView.class, new Intent(mApp, AlarmView.class)
                .putExtra("course_name", "Maths").putExtra("minute_left", "5")).setup().get();
        MediaPlayer player = ReflectionHelpers.getField(alarm, "mMediaPlayer");
        // Advances the main looper's clock by 6 seconds so the player's completion is reached. If
        // the sound were not looped, the player would no longer be playing.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(player.isPlaying());
    }

    @Test
    public void alarmReleasesThePlayerItReplacesAndItsSoundOnBack() {
        String sound = "content://media/internal/audio/media/9";
        mPrefs.edit().putString(mApp.getString(R.string.alarm_sound), sound).commit();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(sound), new ShadowMediaPlayer.MediaInfo(4000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Records the shadow of every MediaPlayer created from here on, in the order they are
        // created.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ActivityController<AlarmView> alarm = Robolectric.buildActivity(AlarmView.class, new Intent(mApp,
                AlarmView.class).putExtra("course_name", "Maths").putExtra("minute_left", "5")).setup();
        // Two players are created during setup. The first one is already released by the time
        // setup ends.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        alarm.get().onBackPressed();
        // Back, then the rest of the lifecycle down to destroy. After that, the second player must
        // also be released.
        alarm.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void lectureServiceChecksTheDayItRunsOnNotTheBootDay() {
        mPrefs.edit().putBoolean(mApp.getString(R.string.schedule_notification), true).commit();
        // 08:00 on the boot day, before either lecture starts.
        clockAt(0, 8, 0);
        int bootDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        mDatabase.insertIntoSchedulesTable("Physics", "Lab", bootDay, 9, 0, 10, 0, "", 1);
        // Maths is on the next weekday. The % 7 makes Saturday (6) wrap round to Sunday (0).
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", (bootDay + 1) % 7, 9, 0, 10, 0, "", 1);
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The first scheduled alarm is taken as the lecture service's alarm and used to start it,
        // as the system would.
        Intent alarm = alarmIntents().get(0);
        CourseScheduleService service = Robolectric.buildService(CourseScheduleService.class, alarm).create().get();
        // The run takes place at 09:00 the next day. The notice must name Maths, the lecture for
        // that day, and not Physics, the boot day's lecture.
        runAt(service, alarm, 1, 9, 0);

        assertEquals("You have Maths\n@ Hall A", shadowOf(notification(12345)).getContentText().toString());
    }

    @Test
    public void automuteHoldsUntilItsLectureEndsAndLeavesAHandSetRingerAlone() {
        mPrefs.edit().putBoolean(mApp.getString(R.string.schedule_notification), true)
                .putBoolean(mApp.getString(R.string.automute_profile), true)
                .putString(mApp.getString(R.string.automute), "Mute").commit();
        // The clock is set before reading the weekday, so the lectures are filed under the app's
        // day and not the real one.
        clockAt(0, 12, 0);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        // Physics ended at 10:00, before this run, so it is already over. Maths, 12:00–13:00, is
        // the lecture the automute follows.
        mDatabase.insertIntoSchedulesTable("Physics", "Lab", day, 9, 0, 10, 0, "", 1);
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", day, 12, 0, 13, 0, "", 1);
        Intent intent = new Intent(mApp, CourseScheduleService.class);
        CourseScheduleService service = Robolectric.buildService(CourseScheduleService.class, intent).create().get();
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        runAt(service, intent, 0, 12, 0);
        // A second run within the lecture. The ringer has to stay silent, and not be restored by
        // the run after the one that muted it.
        runAt(service, intent, 0, 12, 1);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // One minute after Maths ends, the ringer goes back to the normal mode that was in place
        // before the mute.
        runAt(service, intent, 0, 13, 1);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());

        // With automute switched off, a ringer mode set by hand must be left alone on later runs.
        mPrefs.edit().putBoolean(mApp.getString(R.string.automute_profile), false).commit();
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        runAt(service, intent, 0, 13, 2);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void automuteRestoresTheRingerSetAfterTheServiceStarted() {
        mPrefs.edit().putBoolean(mApp.getString(R.string.schedule_notification), true)
                .putBoolean(mApp.getString(R.string.automute_profile), true)
                .putString(mApp.getString(R.string.automute), "Mute").commit();
        clockAt(0, 8, 0);
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
        mDatabase.insertIntoSchedulesTable("Maths", "Hall A", day, 12, 0, 13, 0, "", 1);
        Intent intent = new Intent(mApp, CourseScheduleService.class);
        CourseScheduleService service = Robolectric.buildService(CourseScheduleService.class, intent).create().get();
        AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
        // The ringer is set to vibrate after the service was created. The restore must return to
        // this mode rather than to the mode at creation.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        runAt(service, intent, 0, 12, 0);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        // After the lecture ends at 13:00, the 13:01 run puts back vibrate, the mode set before
        // the mute.
        runAt(service, intent, 0, 13, 1);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }
}
