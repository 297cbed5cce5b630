package renbenor.android.timetab.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ActionMode;
import android.widget.ListView;

import org.robolectric.Shadows;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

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
