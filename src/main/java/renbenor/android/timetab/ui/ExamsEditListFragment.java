/*
 * Shows the selected timetable's courses as a single-choice list beside the landscape edit form.
 * The chosen course name goes into default shared preferences under COURSE_SELECTED, where
 * ExamsEditFragment reads it when saving. onAttach captures the ExamsEdit host, and onCreate opens
 * the database and picks the starting position from saved state or the intent. onActivityCreated
 * then queries the courses, builds rows from stored colours and initials, and checks that
 * position. With no courses, it clears the key and offers to open the course catalog.
 */
package renbenor.android.timetab.ui;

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

public class ExamsEditListFragment extends ListFragment {

	private List<Exams> mData;
	private String mCourseSelected;
	/**
	 * Bundle key for the checked position across a recreation.
	 */
	public static final String LISTVIEW_SELECTION = "ExamsEditListFragment";
	/**
	 * Preference key shared with ExamsEditFragment for the chosen course name.
	 */
	public static final String COURSE_SELECTED = "ExamsEditListFragmentCourse";
	/**
	 * Tracks the checked row so onSaveInstanceState can store it.
	 */
	private int mCourseSelectedPosition;
	private TimeTabDatabase mTimeTabDatabase;
	private TimeTabStateManager mStateManager;
	private SharedPreferences mSharedPreferences;
	private ExamsEdit mExamsEdit;
	private String[] mCourseNames;
	private int mTimeTableId;
	private Intent mIntent;
	/**
	 * Starting position; a value past the end of the course list makes the preselection in
	 * onActivityCreated throw.
	 */
	private int mCoursePosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mData = new ArrayList<Exams>();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mExamsEdit);
		mTimeTabDatabase = new TimeTabDatabase(mExamsEdit);
		mStateManager = new TimeTabStateManager(mExamsEdit);
		mTimeTableId = mStateManager.getSelectedTimeTableId();
		mIntent = mExamsEdit.getIntent();
		// The position to preselect: the one saved before a recreation, else the exam's course,
		// defaulting to the first course.
		mCoursePosition = savedInstanceState == null ? mIntent.getIntExtra("examscourseposition", 0)
				: savedInstanceState.getInt(LISTVIEW_SELECTION);
		mCourseSelectedPosition = mCoursePosition;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		super.onListItemClick(l, v, position, id);
		mCourseSelectedPosition = position;
		mCourseSelected = ((Exams) l.getAdapter().getItem(position)).getExamsName();
		// commit writes synchronously, so the name is stored before a save can read it.
		mSharedPreferences.edit().putString(COURSE_SELECTED, mCourseSelected).commit();
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		mExamsEdit = (ExamsEdit) activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		super.onSaveInstanceState(outState);
		outState.putInt(LISTVIEW_SELECTION, mCourseSelectedPosition);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		mStateManager = new TimeTabStateManager(mExamsEdit);

		// The query runs on the UI thread; the database is closed in both branches below.
		mCourseNames = mTimeTabDatabase.getCourses(mTimeTableId);
		if (mCourseNames == null) {
			mTimeTabDatabase.close();
			// Removing the key makes ExamsEditFragment refuse to save.
			mSharedPreferences.edit().remove(COURSE_SELECTED).commit();
			AlertDialog.Builder builder = new AlertDialog.Builder(mExamsEdit);
			builder.setTitle("No course to be scheduled");
			builder.setMessage("Please no course has been saved so far, will you like to add a course in the course catalog?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent _intent = new Intent(mExamsEdit, MainActivity.class);
					// Extra "course" set to 3 is what MainActivity receives for the course
					// catalog.
					_intent.putExtra("course", 3);

					startActivity(_intent);
				}
			});
			builder.setNegativeButton("No", null);

			AlertDialog dialog = builder.create();
			dialog.show();
		} else {
			mExamsEdit.setProgressBarIndeterminateVisibility(true);

			for (int i = 0; i < mCourseNames.length; i++) {
				String name = mCourseNames[i];
				// The colour is stored under the course name and defaults to 0. The initials key
				// is the name plus the index, so "Math" at index 2 reads "Math2", defaulting to
				// empty.
				int color = mSharedPreferences.getInt(name, 0);
				String initials = mSharedPreferences.getString(name + String.valueOf(i), "");
				mData.add(new Exams(name, initials, color));
			}
			mTimeTabDatabase.close();

			setListAdapter(new ExamsListFragmentAdapter(getActivity(), mData));
			mExamsEdit.setProgressBarIndeterminateVisibility(false);

			ListView _listView = getListView();
			_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			/*
			 * Set this item to be selected as soon as the activity is loaded.
			 */
			_listView.setItemChecked(mCoursePosition, true);
			
			// Stores the preselected course's name so saving works without a click;
			// mCoursePosition must lie within mData, or get throws IndexOutOfBoundsException.
			mSharedPreferences.edit().putString(COURSE_SELECTED, mData.get(mCoursePosition).getExamsName()).commit();

		}
	}
}
