/*
 * Lists the names of today's courses in the selected timetable. onCreate takes the context, the
 * timetable id and a database. onActivityCreated, once the list view exists, runs
 * GetCourseSchedules, which queries off the UI thread and binds a simple text adapter on the UI
 * thread.
 */
package renbenor.android.timetab.ui;

import android.app.ListFragment;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.Calendar;

public class TabbedListFragment extends ListFragment {
	/**
	 * Gets the course names for the current day of week
	 */
	private class GetCourseSchedules extends AsyncTask<Void, Void, ArrayList<String>> {
		private ArrayList<String>	mCourses;

		@Override
		protected ArrayList<String> doInBackground(final Void... params) {
			mCourses = new ArrayList<String>();

			// Queries with today's day number and the timetable id read in onCreate; the database
			// is closed after this one query.
			Cursor cursor = mTimeTabDatabase.getCourseSchedules(getDayOfWeek(), mTimeTabId);
			if (cursor != null && cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					String courseName = cursor.getString(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_COURSE.toString()));
					mCourses.add(courseName);
					cursor.moveToNext();
				}
			}
			cursor.close();
			mTimeTabDatabase.close();
			return mCourses;
		}

		@Override
		protected void onPostExecute(final ArrayList<String> result) {
			super.onPostExecute(result);
			// On an empty result no adapter is set and setListShown is never called, so the
			// fragment stays on its progress view.
			if (!result.isEmpty()) {
				mArrayAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, result);
				mListView.setAdapter(mArrayAdapter);
				// ListFragment hides its list, behind a progress spinner, until it is shown.
				setListShown(true);
			} 
		}
	}
	
	private ArrayAdapter<String>	mArrayAdapter;
	private TimeTabDatabase			mTimeTabDatabase;
	private TimeTabStateManager		mStateManager;
	private int						mTimeTabId;
	private ListView				mListView;
	private Context					mContext;
	private Calendar				mCalendar;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mStateManager = new TimeTabStateManager(mContext);
		mTimeTabDatabase = new TimeTabDatabase(mContext);
		mTimeTabId = mStateManager.getSelectedTimeTableId();
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this gives 0 to 6;
	 * Wednesday, 4, becomes 3.
	 */
	private int getDayOfWeek() {
		mCalendar = Calendar.getInstance();
		return mCalendar.get(Calendar.DAY_OF_WEEK) - 1;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list view exists from onCreateView on, not yet in onCreate.
		mListView = getListView();
		new GetCourseSchedules().execute();
	}
}
