/*
 * Lists the courses of the selected timetable so the user can pick the one an exam belongs to,
 * publishing the pick in shared preferences under COURSE_SELECTED for ExamsFragment to read.
 * onAttach stores the host activity, which onCreate then uses for preferences, the database and
 * the state manager. On a fresh start onCreate clears any earlier pick. onActivityCreated loads
 * the course names and builds items with colour and initials from preferences, or offers a dialog
 * when getCourses returns null.
 */
package renbenor.android.timetab.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import renbenor.android.timetab.Exams;
import renbenor.android.timetab.adapter.ExamsListFragmentAdapter;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ExamsListFragment extends ListFragment {

	private ExamsActivity mExamsActivity;

	private SharedPreferences mSharedPreferences;

	private TimeTabStateManager mStateManager;

	private TimeTabDatabase mTimeTabDatabase;

	private List<Exams> mData;

	private String[] mCourseNames;

	private String mCourseSelected;
	private int mCourseSelectedPosition;
	private int mTimeTableId;

	/**
	 * Bundle key for the clicked position.
	 */
	public static final String LISTVIEW_SELECTION = "ExamsSchedulesListFragment";
	/**
	 * Preference key shared with ExamsFragment, which reads the course name from it on save.
	 */
	public static final String COURSE_SELECTED = "ExamsSchedulesListFragmentCourse";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mData = new ArrayList<Exams>();

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mExamsActivity);
		mTimeTabDatabase = new TimeTabDatabase(mExamsActivity);
		mStateManager = new TimeTabStateManager(mExamsActivity);
		
		mTimeTableId = mStateManager.getSelectedTimeTableId();
		// A fresh start removes any stale pick, so saving fails with a toast until an item is
		// clicked. After recreation only the position is restored and the stored name is kept.
		if (savedInstanceState != null)
			mCourseSelectedPosition = savedInstanceState.getInt(LISTVIEW_SELECTION);
		else
			mSharedPreferences.edit().remove(COURSE_SELECTED).commit();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Kept so onSaveInstanceState can store it across recreation.
		mCourseSelectedPosition = position;

		mCourseSelected = ((Exams) l.getAdapter().getItem(position))
				.getExamsName();
		mSharedPreferences.edit().putString(COURSE_SELECTED, mCourseSelected)
				.commit();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mExamsActivity = (ExamsActivity) activity;

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(LISTVIEW_SELECTION, mCourseSelectedPosition);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mStateManager = new TimeTabStateManager(mExamsActivity);

		// Only null triggers the dialog; an empty array would give an empty list.
		mCourseNames = mTimeTabDatabase.getCourses(mTimeTableId);

		if (mCourseNames != null) {

			mExamsActivity.setProgressBarIndeterminateVisibility(true);

			for (int i = 0; i < mCourseNames.length; i++) {

				final String courseName = mCourseNames[i];
				// Colour is looked up by course name and defaults to 0.
				int courseColor = mSharedPreferences.getInt(courseName, 0);

				// The initials key is the name plus the loop index, for example "Math" at index 2
				// reads "Math2", so it depends on the order getCourses returns.
				String courseInitials = mSharedPreferences.getString(
						courseName + Integer.toString(i), "");

				mData.add(new Exams(courseName, courseInitials, courseColor));

			}

			// The database is closed after its only query, on both branches.
			mTimeTabDatabase.close();
			setListAdapter(new ExamsListFragmentAdapter(mExamsActivity, mData));

			mExamsActivity.setProgressBarIndeterminateVisibility(false);

			// Create a highlight for the selected list item
			ListView lv = getListView();
			lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// The position is 0 when no item has been clicked, else the one clicked or saved.
			lv.setSelection(mCourseSelectedPosition);
		} else {

			mTimeTabDatabase.close();
			AlertDialog.Builder builder = new AlertDialog.Builder(
					mExamsActivity);
			builder.setTitle("No course to be scheduled");
			builder.setMessage("Please no course has been saved so far, will you like to add a course in the course catalog?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(mExamsActivity, MainActivity.class);
					// Yes opens the main screen with the "course" extra and leaves the task in
					// place.
					intent.putExtra("course", 3);
					startActivity(intent);
				}
			});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// No clears the task and opens the main screen with the same "exams" extra
					// ExamsFragment uses.
					startActivity(new Intent(mExamsActivity,
							MainActivity.class).setFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("exams", 2));
				}
			});

			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
