/*
 * A ListFragment subclass that adds no members or behaviour of its own.
 */
package renbenor.android.timetab.ui;

import android.support.v4.app.ListFragment;

public class CourseExamsFragment extends ListFragment {
}
