/*
 * A list fragment that adds nothing of its own; creation runs only the framework's default setup.
 */
package renbenor.android.timetab.ui;

import android.app.ListFragment;
import android.os.Bundle;

public class CoursesSchedulesFragment extends ListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
