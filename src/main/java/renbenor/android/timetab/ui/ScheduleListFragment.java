/*
 * Shows the courses of the selected timetable in a single-choice list and records the chosen
 * course name in preferences under its own COURSE_SELECTED key. onAttach sets up the host
 * CourseScheduleEdit, the preferences, the database and the timetable id. onCreate picks the
 * starting position from an intent extra or saved state. onActivityCreated installs an empty
 * adapter and starts GetCourses, which reads rows off the main thread; on the main thread it then
 * fills the list, checks the starting position and writes its course name, or offers a dialog when
 * there are no rows.
 */
package renbenor.android.timetab.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import renbenor.android.timetab.CourseScheduleListFragment;
import renbenor.android.timetab.adapter.ListFragmentAdapter;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListFragment extends ListFragment {

	/**
	 * These keys differ from the exam list's, so a pick made in one list does not affect the
	 * other.
	 */
	public static final String LISTVIEW_SELECTION = "SchedulesListFragment";
	public static final String COURSE_SELECTED = "SchedulesListFragmentCourse";

	private SharedPreferences mSharedPreferences;

	private TimeTabStateManager mStateManager;

	private TimeTabDatabase mTimeTabDatabase;

	private ListView mListView;

	private List<CourseScheduleListFragment> mData;

	/**
	 * Opened and closed inside GetCourses.doInBackground.
	 */
	private Cursor mCourseNames;

	private String mCourseSelected;

	/**
	 * Follows clicks and is what onSaveInstanceState stores.
	 */
	private int mCourseSelectedPosition;

	private int mTimeTableId;

	/**
	 * The starting position; GetCourses checks it and stores its course name once the rows are
	 * loaded.
	 */
	private int mCoursePosition;

	private CourseScheduleEdit mCSEdit;

	private Intent mIntent;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt(LISTVIEW_SELECTION, mCourseSelectedPosition);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mCSEdit = (CourseScheduleEdit) activity;
		// Created on attach, so a re-attach starts from an empty list.
		mData = new ArrayList<CourseScheduleListFragment>();

		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mCSEdit);
		mTimeTabDatabase = new TimeTabDatabase(mCSEdit);
		mStateManager = new TimeTabStateManager(mCSEdit);

		// Read once here and passed to GetCourses as its only parameter.
		mTimeTableId = mStateManager.getSelectedTimeTableId();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mIntent = mCSEdit.getIntent();
		// Without the extra, position 0 is preselected; after a rotation, the position saved then.
		mCoursePosition = mIntent.getIntExtra("course_schedule_key", 0);
		if (savedInstanceState != null) {
			mCoursePosition = savedInstanceState.getInt(LISTVIEW_SELECTION);
		}
		mCourseSelectedPosition = mCoursePosition;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		mCourseSelectedPosition = position;
		v.setSelected(true);
		CourseScheduleListFragment cl = (CourseScheduleListFragment) l
				.getAdapter().getItem(position);

		mCourseSelected = cl.getCourseName();
		mSharedPreferences.edit()
				.putString(COURSE_SELECTED, mCourseSelected).commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mListView = getListView();

		// An empty adapter lets the list exist before the rows arrive; onPostExecute replaces it
		// with one over the filled mData.
		setListAdapter(new ListFragmentAdapter(getActivity(), mData));

		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		new GetCourses().execute(mTimeTableId);
	}

	private class GetCourses extends AsyncTask<Integer, Void, List<CourseScheduleListFragment>> {

		@Override
		protected void onPreExecute() {

			mCSEdit.setProgressBarIndeterminateVisibility(true);

			super.onPreExecute();
		}

		@Override
		protected List<CourseScheduleListFragment> doInBackground(Integer... params) {

			// Filled here and added to the shown mData on the main thread, in onPostExecute.
			List<CourseScheduleListFragment> courses = new ArrayList<CourseScheduleListFragment>();
			// Called with the timetable id that onActivityCreated passed to execute.
			mCourseNames = mTimeTabDatabase.getCoursesForFragment(params[0]);

			String courseName;
			// Index used in the preference key of the course initials
			int i = 0;

			// A null cursor or one with no rows leaves courses empty, and onPostExecute answers that
			// with the dialog.
			if (mCourseNames != null && mCourseNames.moveToFirst()) {
				while (!mCourseNames.isAfterLast()) {

					courseName = mCourseNames
							.getString(mCourseNames
									.getColumnIndex(TimeTabConstants.COURSE_NAME
											.toString()));

					int courseColor = mSharedPreferences
							.getInt(courseName, 0);

					int courseId = mCourseNames.getInt(mCourseNames
							.getColumnIndex(TimeTabConstants.COURSE_ID
									.toString()));

					// Uses the same key scheme as the exam list: course name plus row index.
					String courseInitials = mSharedPreferences.getString(
							courseName + Integer.toString(i), "");

					courses.add(new CourseScheduleListFragment(courseId,
							courseName, courseColor, courseInitials));
					// Counts only rows that were read, matching the position in the list.
					++i;

					mCourseNames.moveToNext();
				}
			}

			// Closed only after every row has been copied into courses; a null cursor is skipped.
			if (mCourseNames != null) {
				mCourseNames.close();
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

			// Lists are changed here on the main thread instead of in doInBackground.
			mData.addAll(result);
			if (!mData.isEmpty()) {
				mListView.setAdapter(new ListFragmentAdapter(mCSEdit, mData));
			} else {

				AlertDialog.Builder builder = new AlertDialog.Builder(mCSEdit);
				builder.setTitle("No course to be scheduled");
				builder.setMessage("Please no course has been saved so far, will you like to add a course in the course catalog?");
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								Intent intent = new Intent(mCSEdit,
										MainActivity.class);
								intent.putExtra("course", 3);
								startActivity(intent);
							}
						});

				// No only dismisses the dialog.
				builder.setNegativeButton("No", null);

				AlertDialog dialog = builder.create();
				dialog.show();
			}

			mListView.setItemChecked(mCoursePosition, true);
			// The name is written only for a position that exists, so with no rows the earlier
			// stored value stays.
			if (mCoursePosition >= 0 && mCoursePosition < mData.size()) {
				mSharedPreferences
						.edit()
						.putString(
								COURSE_SELECTED,
								mData.get(mCoursePosition)
										.getCourseName()).commit();
			}
			mCSEdit.setProgressBarIndeterminateVisibility(false);
		}

	}
}
