/*
 * Lists every timetable in a single-choice ListView and lets the user pick, rename or delete one.
 * onAttach must run first, because onCreate uses the MainActivity reference to build its helpers
 * and start GetTimeTableData. That task pairs timetable names and ids in the background, then
 * fills the list and checks the row of the stored timetable name. A tap saves the row's name and
 * id through TimeTabStateManager. A long press opens an options dialog that either starts a rename
 * through MainActivity, flagged in the static mIsUpdate, or deletes the timetable after several
 * guards and a confirmation.
 */
package renbenor.android.timetab.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import renbenor.android.timetab.R;
import renbenor.android.timetab.TimeTable;
import renbenor.android.timetab.actionbutton.AddFloatingActionButton;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.List;

public class TimeTableFragment extends Fragment{

	private AddFloatingActionButton mFloatingActionButton;
	private MainActivity mMainActivity;
	private TimeTabDatabase mTimeTabDatabase;
	private TimeTabStateManager mStateManager;
	private SharedPreferences mSharedPreferences;
	private ListView mTTListView;
	/**
	 * Cursor of timetable ids; it is read and closed within a single getTTInfo call.
	 */
	private Cursor mTimeTableIds;
	private String mTimeTableName;
	private String[] mTimeTableNames;
	/**
	 * Row whose name matches the stored timetable name; it stays 0 when no row matches.
	 */
	private int mTimeTablePosition;
	/**
	 * Parallel to mTimeTableNames: entry i holds the id and name shown at list row i.
	 */
	private List<TimeTable> mTimeTableData;
	/**
	 * Id of the selected timetable, read again on each long press; delete refuses a row with this
	 * id.
	 */
	private int mTimeTableId;
	private String mTTName;
	
	/**
	 * Static, so other code can read the last option chosen through isUpdate without holding this
	 * fragment; it keeps that value until the next option is picked.
	 */
	private static boolean mIsUpdate;
	public static final String TIMETABLEID = "TimeTableID";
	public static final String UPADTE = "update";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.timetab_listview, container, false);
		
		mFloatingActionButton = (AddFloatingActionButton) view.findViewById(R.id.add_flow_button);
		mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Pop up a dialog to create a new timetable
				mMainActivity.showAddTimeTableDialog();
			}
		});
		
		
		mTTListView = (ListView) view.findViewById(R.id.tt_listview); // initialize the list view
		// The adapter may not be set yet, so onPostExecute checks the row again after it sets the
		// adapter.
		mTTListView.setItemChecked(mTimeTablePosition, true);
		mTTListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mTTListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Both name and id go to the state manager, and onCreate reads them back, so the
				// tapped timetable is checked when the fragment is rebuilt.
				mStateManager.saveTimeTableName(mTimeTableData.get(position)
						.getTimeTableName()); // save the timetable name selected
				mStateManager.saveSelectedTimeTableId(mTimeTableData
						.get(position).getTimeTableId()); // save the selected time table id
				view.setSelected(true);
			}
		});
		
		mTTListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				// The long-pressed row's id is the one to rename; the selected id is kept for the
				// delete check.
				mTimeTableId = mStateManager.getSelectedTimeTableId();
				// The long-pressed row's id and the update flag are written before the options
				// dialog appears, and commit makes the writes synchronous.
				mSharedPreferences.edit().putInt(TIMETABLEID, mTimeTableData.get(position).getTimeTableId()).commit();
				mTimeTableName = mTimeTableData.get(position)
						.getTimeTableName();
				mTTListView.setSelection(position);
				mSharedPreferences.edit().putBoolean(UPADTE, true).commit();
				final int pos = position;
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setItems(R.array.timetable_options, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						
						case 0: // if update
							mIsUpdate = true;
							mMainActivity.showAddTimeTableDialog(mTimeTableName);
							break;
							
						case 1: // if delete
							mIsUpdate = false;
							
							// Row 0 is the first timetable in query order, and it can never be
							// deleted.
							if(pos == 0) {
								Toast.makeText(mMainActivity, "You can't delete the default timetable", Toast.LENGTH_SHORT).show();
							}
							
							else if(pos > 0) {
	
								// A row can be deleted only if it is neither row 0 nor the
								// timetable selected when the long press began. With ids [1,4,7]
								// and 7 selected, only row 1 (id 4) passes.
								if(mTimeTableData.get(pos).getTimeTableId() == mTimeTableId) {
							        Toast.makeText(mMainActivity, "You can't delete the selected timetable", Toast.LENGTH_SHORT).show();
								}
								
								else {
									 // Open dialog to confirm delete action 
							        new AlertDialog.Builder(mMainActivity)
								        .setTitle("Delete Confirmation")
								        .setMessage("Are you sure you want to delete the selected time table? All data associated with it will be deleted")
								        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
								            @Override
								            public void onClick(DialogInterface dialog, int which) { 
								            	// A fresh database helper is opened for this delete
								            	// and closed right after it.
								            	mTimeTabDatabase = new TimeTabDatabase(mMainActivity);
								                mTimeTabDatabase.deleteTimeTable(mTimeTableData.get(pos).getTimeTableId());
								                mTTListView.setItemChecked(0, true);
								                mTimeTabDatabase.close();
								                // This fragment does not reload its own list here,
								                // so MainActivity is asked to build the fragment
								                // again.
								                mMainActivity.createTimeTableFragment();
								
								            }
								         })
								         .setNegativeButton("No", null)
								         .create().show();
								 }
							}
						break;
							
						default:
							break;
						}
					}
				});
				
				AlertDialog dialog = builder.create();
				dialog.show();
					
				return true;
			}
		});
		
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mTimeTableData = new ArrayList<TimeTable>();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mMainActivity);
		mStateManager = new TimeTabStateManager(mMainActivity);
		mTimeTableId = mStateManager.getSelectedTimeTableId();
		mTTName = mStateManager.getTTName();
		new GetTimeTableData().execute();
	}


	private void getTimeTableNames() {
		// Opens its own database helper and closes it once the names are read; getTTInfo opens
		// another for the ids.
		mTimeTabDatabase = new TimeTabDatabase(mMainActivity);
		mTimeTableNames = mTimeTabDatabase.getTTNames(TimeTabConstants.TIMETABLE.toString(), TimeTabConstants.TIMETABLE_NAME.toString());
		mTimeTabDatabase.close();
	}
	
	/**
	 * Runs on the worker thread; it fills mTimeTableNames, mTimeTableData and mTimeTablePosition
	 * before onPostExecute reads them.
	 */
	private void getTTInfo() {
		getTimeTableNames();
		mTimeTabDatabase = new TimeTabDatabase(mMainActivity);
		// Names and ids come from two separate queries and are matched only by index. Both must
		// therefore return the same rows in the same order, and the id cursor must not have more
		// rows than there are names.
		mTimeTableIds = mTimeTabDatabase.getTimeTableId(TimeTabConstants.TIMETABLE.toString(), TimeTabConstants.TIMETABLE_ID.toString());
		
		int i = 0;
		
		if(mTimeTableIds != null && mTimeTableIds.moveToFirst()) {
			while(!mTimeTableIds.isAfterLast()) {
				int id = mTimeTableIds.getInt(mTimeTableIds.getColumnIndex(TimeTabConstants.TIMETABLE_ID.toString()));
				String name = mTimeTableNames[i];
				// If several names match, the last one wins. With names ["Default","Fall"] and a
				// stored name "Fall", the position becomes 1.
				if(name.contentEquals(mTTName))
				{
					mTimeTablePosition = i;
				}
				mTimeTableData.add(new TimeTable(id, name));
				i++;
			    mTimeTableIds.moveToNext();
			}
		}
		
		mTimeTableIds.close();
		mTimeTabDatabase.close();
		
	}
	
	
	public static boolean isUpdate() {
		return mIsUpdate;
	}
	
	
	public static TimeTableFragment newInstance() {
		return new TimeTableFragment();
	}
	
	private class GetTimeTableData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mMainActivity.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void doInBackground(Void... params) {
			getTTInfo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The adapter shows mTimeTableNames, whose order matches mTimeTableData, so a row
			// position indexes both.
			mTTListView.setAdapter(new ArrayAdapter<String>(mMainActivity, android.R.layout.simple_list_item_single_choice, mTimeTableNames));
			mTTListView.setItemChecked(mTimeTablePosition, true);
			mMainActivity.setProgressBarIndeterminateVisibility(false);
		}
		
		
	}
	
	

}
