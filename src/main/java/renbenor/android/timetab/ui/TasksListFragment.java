/*
 * Shows the courses of the selected timetable as a single-choice list and remembers which course
 * was picked. onCreate reads the timetable id from TimeTabStateManager and restores or clears the
 * picked position. onActivityCreated then starts GetCourses, which loads course names off the main
 * thread and turns them into Tasks rows with colour and initials read from default
 * SharedPreferences. A tap records both the row position, kept across recreation through the
 * saved-state bundle, and the course name, written to SharedPreferences. When the timetable has no
 * courses, a dialog sends the user on to MainActivity instead.
 */
package renbenor.android.timetab.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import renbenor.android.timetab.Tasks;
import renbenor.android.timetab.adapter.TasksListFragmentAdapter;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TasksListFragment extends ListFragment {

	private SharedPreferences mSharedPreferences;
	private TimeTabDatabase mTimeTabDatabase;
	private TimeTabStateManager mStateManager;
	/**
	 * Set in onAttach; GetCourses uses it for the progress spinner, the adapter and the dialogs.
	 */
	private TasksActivity mTaskAcitvity;
	private String mCourseSelected;
	/**
	 * -1 means no row picked; it is replaced by the saved value on recreation or by a tap.
	 */
	private int mCourseSelectedPosition = -1;
	private String[] mCourseNames;
	private List<Tasks> mData;
	private int mTimeTableId;
	private Context mContext;
	
	public static final String COURSE_SELECTED = "task_course";
	public static final String LISTVIEW_SELECTION = "task_course";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mContext = getActivity();
		mData = new ArrayList<Tasks>();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mTimeTabDatabase = new TimeTabDatabase(mContext);
		mStateManager = new TimeTabStateManager(mContext);
		
		mTimeTableId = mStateManager.getSelectedTimeTableId();
		if (savedInstanceState != null) {
			// Restores the tapped row so onPostExecute can check it again once the rows are
			// reloaded.
			mCourseSelectedPosition = savedInstanceState.getInt(LISTVIEW_SELECTION);
		} else {
			// A new form starts with no course picked, not the one an earlier form stored.
			mSharedPreferences.edit().remove(COURSE_SELECTED).commit();
		}
	}
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		mCourseSelectedPosition = position;
		// The name comes from the adapter's Tasks item at that row, so it matches what the user
		// sees.
		mCourseSelected = ((Tasks) l.getAdapter().getItem(position)).getTaskCourseName();
		// commit writes synchronously, so the stored name is in place as soon as the tap returns.
		mSharedPreferences.edit().putString(COURSE_SELECTED, mCourseSelected).commit();
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mTaskAcitvity = (TasksActivity) activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Started here rather than in onCreate because onPostExecute needs getListView, which
		// exists only once the view is built.
		new GetCourses().execute(mTimeTableId);
		
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(LISTVIEW_SELECTION, mCourseSelectedPosition);
	}
	
	
	private class GetCourses extends AsyncTask<Integer, Void, String[]> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			mTaskAcitvity.setProgressBarIndeterminateVisibility(true);
			
		}

		@Override
		protected String[] doInBackground(Integer... params) {
			// Runs on a worker thread; a null result is treated below as a timetable with no
			// courses.
			return mTimeTabDatabase.getCourses(params[0]);
		}
		
		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// The fragment may have been detached while the query ran, and then getListView and
			// the activity calls below cannot be used.
			if (!isAdded()) {
				return;
			}
			mCourseNames = result;
			
			if (mCourseNames != null) {
				for (int i = 0; i < mCourseNames.length; i++) {
					String courseName = mCourseNames[i];
					// A course's colour is stored under its bare name, and 0 is used when none was
					// saved.
					int courseColor = mSharedPreferences.getInt(courseName, 0);
					// Initials are keyed by name plus list index, so "Math" at index 2 is looked
					// up under "Math2"; a missing entry gives an empty string.
					String courseInitials = mSharedPreferences.getString(courseName +  Integer.toString(i), "");
					mData.add(new Tasks(courseName, courseInitials, courseColor));
				}
				
				setListAdapter(new TasksListFragmentAdapter(mTaskAcitvity, mData));
				
				getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				// Re-checks the row restored in onCreate or set by an earlier tap.
				getListView().setItemChecked(mCourseSelectedPosition, true);
				
			
			} else {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mTaskAcitvity);
				builder.setTitle("No course to be scheduled");
				builder.setMessage("Please no course has been saved so far, will you like to add a course in the course catalog?");
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mTaskAcitvity, MainActivity.class);
						intent.putExtra("course", 3);
						startActivity(intent);
					}
				});
				
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mTaskAcitvity, MainActivity.class);
						intent.putExtra(MainActivity.TAG, 1);
						// NEW_TASK with CLEAR_TOP drops any activities above an existing
						// MainActivity instead of stacking another copy.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
				
				AlertDialog dialog = builder.create();
				dialog.show();
				
			}
			mTaskAcitvity.setProgressBarIndeterminateVisibility(false);
			
		}

	}
	
	
}
