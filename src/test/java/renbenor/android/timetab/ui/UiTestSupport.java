package renbenor.android.timetab.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TimePicker;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import renbenor.android.timetab.R;

import static org.junit.Assert.assertEquals;

/**
 * Drives the screens as a user does: background loads run inline, dialogs and action modes are
 * clicked through.
 */
final class UiTestSupport {

    private UiTestSupport() {
    }

    /** Runs every AsyncTask's background step on the calling thread. Call before starting a screen. */
    static void inlineBackgroundTasks() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Holds back each AsyncTask's background step from now on, in the list returned. */
    static List<Runnable> holdBackgroundTasks() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    /** Runs the held background steps, then what they post to the main thread. */
    static void runHeld(List<Runnable> held) {
        for (Runnable step : new ArrayList<>(held)) {
            step.run();
        }
        idle();
    }

    /** Starts MainActivity, with the intent given or none, and runs its first loads. */
    static MainActivity startMain(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    /** A view of the section that MainActivity's content frame shows (the hidden home pager has the same ids). */
    static View section(MainActivity main, int id) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView().findViewById(id);
    }

    /** The view of a pager's page. */
    static View page(ViewPager pager, int position) {
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    /** Starts the activity that the given one started last, checking its class, as the system does. */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return next;
    }

    /** Taps the form's date row and sets the date-time picker it opens (month 0-based). */
    static void pickDateTime(Activity form, View root, int year, int month, int day, int hour,
                             int minute) {
        tapRow((ListView) root.findViewById(R.id.starttime_listview), 0);
        AlertDialog picker = (AlertDialog) ((DialogFragment) form.getFragmentManager()
                .findFragmentByTag("date_time_picker")).getDialog();
        View pickers = picker.getWindow().getDecorView();
        find(pickers, DatePicker.class).updateDate(year, month, day);
        find(pickers, TimePicker.class).setHour(hour);
        find(pickers, TimePicker.class).setMinute(minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs what is posted to the main looper, the AsyncTasks' results included. */
    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE...) of the latest alert dialog. */
    static void clickAlertButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        idle();
    }

    /** Taps a list row. */
    static void tapRow(ListView list, int position) {
        Shadows.shadowOf(list).performItemClick(position);
        idle();
    }

    /** Long-presses a list row. */
    static void longPressRow(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list,
                list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getAdapter().getItemId(position));
        idle();
    }

    /** Checks list rows, which starts the list's action mode. */
    static void checkRows(ListView list, int... positions) {
        for (int position : positions) {
            list.setItemChecked(position, true);
        }
        idle();
    }

    /** Clicks an item of the list's action mode, as a tap on the contextual action bar does. */
    static void clickActionItem(ListView list, int itemId) {
        ActionMode mode = ReflectionHelpers.getField(list, "mChoiceActionMode");
        ActionMode.Callback callback = ReflectionHelpers.getField(list, "mMultiChoiceModeCallback");
        callback.onActionItemClicked(mode, mode.getMenu().findItem(itemId));
        idle();
    }
}
