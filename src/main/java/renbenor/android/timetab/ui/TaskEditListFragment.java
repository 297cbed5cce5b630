/*
 * Lists the selected timetable's courses so the user can pick the course of the task being edited
 * inside TaskEdit. onCreate reads the timetable id and the task's course position from the host's
 * intent, and onActivityCreated starts GetCourses. GetCourses turns the course cursor into Tasks
 * rows off the UI thread. When loading ends, the row at the stored position is checked and its
 * course name is saved in default SharedPreferences under COURSE_SELECTED; a later row click
 * overwrites that value. With no courses, a dialog offers to open the course catalog.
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

import renbenor.android.timetab.Tasks;
import renbenor.android.timetab.adapter.TasksListFragmentAdapter;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.List;

public class TaskEditListFragment extends ListFragment
{
	private Cursor mCourseNames;
	private List<Tasks> mData;
	private ListView mListView;
	private TimeTabDatabase mTimeTabDatabase;
	private SharedPreferences mSharedPreferences;
	private TimeTabStateManager mStateManager;
	private String mCourseSelected;
	private Intent mIntent;
	private int mCoursePosition, mTimeTableId;
	private TaskEdit mTaskEdit;
	public static final String COURSE_SELECTED = "task_edit_course";
	public static final String LISTVIEW_SELECTION = "task_edit_course_";

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// The cast ties this fragment to TaskEdit; any other host throws ClassCastException here.
		mTaskEdit = (TaskEdit) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mStateManager = new TimeTabStateManager(mTaskEdit);
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mTaskEdit);
		mIntent = mTaskEdit.getIntent();
		mCoursePosition = mIntent.getIntExtra("task_course_position", 0);
		mTimeTableId = mStateManager.getSelectedTimeTableId();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		v.setSelected(true);
		Tasks course = (Tasks) l.getAdapter().getItem(position);
		mCourseSelected = course.getTaskCourseName();
		// commit writes synchronously, so the chosen course is stored before the click handler
		// returns.
		mSharedPreferences.edit().putString(COURSE_SELECTED, mCourseSelected)
				.commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		mData = new ArrayList<Tasks>();
		mListView = getListView();
		// Single-choice mode lets setItemChecked in onPostExecute highlight one row.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		new GetCourses().execute(mTimeTableId);

	}

	private class GetCourses extends AsyncTask<Integer, Void, Void>
	{

		@Override
		protected void onPreExecute()
		{
			mTaskEdit.setProgressBarIndeterminateVisibility(true);
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Integer... params)
		{
			mTimeTabDatabase = new TimeTabDatabase(mTaskEdit);
			mCourseNames = mTimeTabDatabase.getCoursesForFragment(params[0]);

			String courseName = null;
			int courseId, color, i = 0;
			String courseInitials = null;

			// A null or empty cursor leaves mData empty, which leads to the no-course dialog.
			if (mCourseNames != null && mCourseNames.moveToFirst())
			{
				while (!mCourseNames.isAfterLast())
				{
					courseName = mCourseNames.getString(mCourseNames
							.getColumnIndex(TimeTabConstants.COURSE_NAME
									.toString()));

					// Colour is read from preferences keyed by the course name and defaults to 0
					// when absent.
					color = mSharedPreferences.getInt(courseName, 0);

					courseId = mCourseNames.getInt(mCourseNames
							.getColumnIndex(TimeTabConstants.COURSE_ID
									.toString()));

					// Initials are keyed by course name plus row index, so "Math" in row 2 reads
					// key "Math2"; a missing key gives an empty string.
					courseInitials = mSharedPreferences.getString(courseName
							+ Integer.toString(i), "");

					mData.add(new Tasks(courseId, courseName, courseInitials, color));
					i++;
					mCourseNames.moveToNext();
				}

			}
			// Both the cursor and the database are closed on the worker thread, before the UI step
			// runs.
			if (mCourseNames != null)
				mCourseNames.close();
			mTimeTabDatabase.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{

			super.onPostExecute(result);
			// The screen was left or rotated while loading: no dialog or list for it.
			if (!isAdded())
				return;
			if (!mData.isEmpty())
				setListAdapter(new TasksListFragmentAdapter(mTaskEdit, mData));
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mTaskEdit);
				builder.setTitle("No course to be scheduled");
				builder.setMessage("Please no course has been saved so far, will you like to add a course in the course catalog?");
				builder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								Intent intent = new Intent(mTaskEdit,
										MainActivity.class);
								// Yes starts MainActivity with "course" set to 3; No only
								// dismisses the dialog.
								intent.putExtra("course", 3);
								startActivity(intent);
							}
						});
				builder.setNegativeButton("No", null);
				AlertDialog dialog = builder.create();
				dialog.show();
			}

			mListView.setItemChecked(mCoursePosition, true);
			// The bounds check skips the preference write when the position lies past the loaded
			// list, such as position 3 with two courses, leaving any earlier COURSE_SELECTED value
			// in place.
			if (mCoursePosition < mData.size())
			{
				mSharedPreferences
						.edit()
						.putString(COURSE_SELECTED,
								mData.get(mCoursePosition).getTaskCourseName())
						.commit();
			}

			mTaskEdit.setProgressBarIndeterminateVisibility(false);
		}
	}
}
