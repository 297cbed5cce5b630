/*
 * Shows the timetable's courses as a single-choice list and saves the tapped course's name in
 * default shared preferences under COURSE_SELECTED, where CourseScheduleFragment reads it when
 * saving. On a fresh start, onCreate removes that key. onActivityCreated sets an adapter over the
 * empty mData and starts GetCourses. That task builds the rows from the database course names plus
 * each course's stored color and initials. When the loaded list is empty, a dialog offers two ways
 * back to MainActivity.
 */
package renbenor.android.timetab.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import renbenor.android.timetab.CourseScheduleListFragment;
import renbenor.android.timetab.adapter.ListFragmentAdapter;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CourseSchedulesListFragment extends ListFragment {

	/**
	 * Set in onAttach, before onCreate uses it. The cast ties this fragment to
	 * CourseScheduleActivity.
	 */
	private CourseScheduleActivity mCSActivity;

	private ListView mListView;

	private List<CourseScheduleListFragment> mData;

	private SharedPreferences mSharedPreferences;

	private TimeTabDatabase mTimeTabDatabase;

	private String[] mCourseNames;

	/**
	 * Written under LISTVIEW_SELECTION in onSaveInstanceState.
	 */
	private int mCourseSelectedPosition;

	private TimeTabStateManager mStateManager;

	private int mTimeTableId;

	/**
	 * Bundle key for the selected row's position.
	 */
	public static final String LISTVIEW_SELECTION = "CourseSchedulesListFragment";

	/**
	 * Preference key shared with CourseScheduleFragment; it holds the tapped course name.
	 */
	public static final String COURSE_SELECTED = "CourseSchedulesListFragmentCourse";

	private String mCourseSelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mData = new ArrayList<CourseScheduleListFragment>();
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mCSActivity);
		// One instance serves GetCourses on its worker thread.
		mTimeTabDatabase = new TimeTabDatabase(mCSActivity);
		mStateManager = new TimeTabStateManager(mCSActivity);
		mTimeTableId = mStateManager.getSelectedTimeTableId();
		// A new form starts with no course picked, not the one an earlier form stored.
		if (savedInstanceState == null)
			mSharedPreferences.edit().remove(COURSE_SELECTED).commit();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mCSActivity = (CourseScheduleActivity) activity;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(LISTVIEW_SELECTION, mCourseSelectedPosition);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Record the selected item
		mCourseSelectedPosition = position;
		// Highlight the selected item
		v.setSelected(true);
		// Get the selected item
		mCourseSelected = ((CourseScheduleListFragment) l.getAdapter().getItem(
				position)).getCourseName();
		// commit writes the value at once, so a later save reads the course that was just tapped.
		mSharedPreferences.edit().putString(COURSE_SELECTED, mCourseSelected)
				.commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView = getListView();
		// Starts with an adapter over the still-empty mData; onPostExecute installs a fresh one
		// after loading.
		setListAdapter(new ListFragmentAdapter(getActivity(), mData));
		// Single choice, so only one course at a time shows as chosen.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		new GetCourses().execute(mTimeTableId);
	}

	private class GetCourses extends AsyncTask<Integer, Void, List<CourseScheduleListFragment>> {

		@Override
		protected void onPreExecute() {
			mCSActivity.setProgressBarIndeterminateVisibility(true);
			super.onPreExecute();
		}

		@Override
		protected List<CourseScheduleListFragment> doInBackground(Integer... params) {

			// Filled here and added to the shown mData on the main thread, in onPostExecute.
			List<CourseScheduleListFragment> courses = new ArrayList<CourseScheduleListFragment>();
			// Get all the course names
			mCourseNames = mTimeTabDatabase.getCourses(params[0]);

			// Get the list of all courses with their corresponding colors
			if (mCourseNames != null) {
				for (int i = 0; i < mCourseNames.length; i++) {
					String courseName = mCourseNames[i];
					// The color is stored under the course name itself, defaulting to 0. The
					// initials are stored under the name followed by its index, so "Math" at index
					// 2 reads the key "Math2".
					int courseColor = mSharedPreferences.getInt(courseName, 0);
					String courseInitials = mSharedPreferences.getString(
							courseName + Integer.toString(i), "");
					courses.add(new CourseScheduleListFragment(courseName,
							courseColor, courseInitials));
				}
			} else {
				return courses;
			}
			return courses;
		}

		@Override
		protected void onPostExecute(List<CourseScheduleListFragment> result) {
			super.onPostExecute(result);
			// The screen was left or rotated while loading: no dialog or activity for it.
			if (!isAdded()) {
				return;
			}
			// Loaded rows are appended to mData, which the adapters wrap.
			mData.addAll(result);
			// No course names and an empty course list both lead to the dialog.
			if (!mData.isEmpty()) {
				mListView.setAdapter(new ListFragmentAdapter(mCSActivity,
						mData));
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						mCSActivity);
				builder.setTitle("No course to be scheduled");
				builder.setMessage("Please no course has been saved so far, "
						+ "will you like to add a course in the course catalog?");
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(mCSActivity,
										MainActivity.class);
								// Unlike the No branch, this adds no flags, so the new
								// MainActivity goes on top of this screen.
								intent.putExtra("course", 3);
								startActivity(intent);

							}
						});
				builder.setNegativeButton("No",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(mCSActivity,
										MainActivity.class);
								// Clears the activities above an existing MainActivity, as Cancel
								// does in CourseScheduleFragment, and passes 0 under
								// MainActivity.TAG.
								intent.putExtra(MainActivity.TAG, 0);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);

							}
						});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
			// Reached after both the list and the dialog outcomes, but not when the fragment was
			// no longer added.
			mCSActivity.setProgressBarIndeterminateVisibility(false);
		}

	};

}
