/*
 * Lets the user schedule an exam for a course in the selected timetable. In portrait it builds a
 * form with a course spinner, a location field and a one-row date/time list; in landscape it only
 * hosts ExamsFragment. The row starts at the current moment and is replaced by the picker
 * callback. saveExams parses that row into numeric date and time values and inserts them on a
 * background task, then returns to MainActivity. Course names are loaded in onCreate and reloaded
 * when the course-adding screen returns OK.
 */
package renbenor.android.timetab.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import renbenor.android.timetab.R;
import renbenor.android.timetab.adapter.TimeListViewAdapter;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.datetimepicker.DateTime;
import renbenor.android.timetab.datetimepicker.DateTimePicker;
import renbenor.android.timetab.datetimepicker.SimpleDateTimePicker;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("NewApi")
public class ExamsActivity extends Activity {

	private ListView mStartDateAndTime;
	private Calendar mCalendar=Calendar.getInstance();
	private Spinner mCourses;
	private EditText mLocation;
	/**
	 * In portrait this holds one string, the displayed date/time row; the picker callback replaces
	 * it and saveExams reads index 0.
	 */
	private List<String> mTimeData;
	private TimeListViewAdapter mTimeListViewAdapter;
	/**
	 * Zero-pads each field to at least two digits, e.g. month 3 becomes "03" and minute 7 becomes
	 * "07"; four-digit years are unchanged.
	 */
	private final static String FORMAT="%02d";
	private TimeTabDatabase mTimeTabDatabase;
	/**
	 * Static, so shared by every instance; saveExams sets both just before the insert task that
	 * reads them starts.
	 */
	private static long mDate,mStartTime;
	private TimeTabStateManager mStateManager;
	private int mTimeTableId;
	/**
	 * Clears and re-adds so the list keeps exactly one row, and saveExams later parses whatever
	 * string is stored here.
	 */
	private DateTimePicker.OnDateTimeSetListener click= new DateTimePicker.OnDateTimeSetListener() {
		@Override
		public void DateTimeSet(Date date) {
			DateTime dateTime = new DateTime(date);
			mTimeData.clear();
			mTimeData.add(dateTime.getDateString());
			mTimeListViewAdapter.notifyDataSetChanged();
		}		
	};
	private String mCourseNames[];
	
	public static final int INTENTRESULT = 100;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mStateManager=new TimeTabStateManager(this);
		mTimeTableId=mStateManager.getSelectedTimeTableId();
		mTimeTabDatabase = new TimeTabDatabase(this);
		mCourseNames=mTimeTabDatabase.getCourses(mTimeTableId);		
		setContentView(R.layout.exams_layout_activity);
		// Landscape shows the fragment and skips building the form widgets and the row list.
		if(isMultiPane()){
		showExamsFragment();}
		else{
		mTimeData=new ArrayList<String>();
		// Calendar.MONTH is zero-based, hence the +1; hour 9 and minute 5 give "09:05" after the
		// date part.
		String date=new StringBuilder(String.format(FORMAT,mCalendar.get(Calendar.YEAR))).append("-").append(String.format(FORMAT,mCalendar.get(Calendar.MONTH)+1)).append("-")
				.append(String.format(FORMAT,mCalendar.get(Calendar.DAY_OF_MONTH))).append(" ").append(String.format(FORMAT,mCalendar.get(Calendar.HOUR_OF_DAY)))
				.append(":").append(String.format(FORMAT,mCalendar.get(Calendar.MINUTE))).toString();
		mTimeData.add(date);		
		mTimeListViewAdapter = new TimeListViewAdapter(this,mTimeData,"Set Exams Date and Time");
		mCourses=(Spinner)findViewById(R.id.exams_course);
		mLocation=(EditText)findViewById(R.id.exams_location);
		mStartDateAndTime=(ListView)findViewById(R.id.starttime_listview);
		mStartDateAndTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDateTimePicker();				
			}
		});
		mStartDateAndTime.setAdapter(mTimeListViewAdapter);
		// Without courses the spinner gets no adapter, so a non-cancelable dialog makes the user
		// either open MainActivity with extra "course"=3 for a result, or leave.
		if(mCourseNames==null || mCourseNames.length==0){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setTitle("No course to be scheduled");
		    builder.setMessage("Please no course has been saved so far, will you like to add a course in the course catalog?");
		    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent= new Intent(ExamsActivity.this,MainActivity.class);
					intent.putExtra("course",3);
					startActivityForResult(intent,INTENTRESULT);
				}
			});
		    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					gotoMainActivity();					
				}
			});
		    builder.setCancelable(false);
		    AlertDialog dialog = builder.create();
		    dialog.show();
		}else
		mCourses.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mCourseNames));	
	}
	}
		
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from the course screen reloads names and refills the spinner;
		// the database is closed in every case.
		if(requestCode==INTENTRESULT && resultCode==RESULT_OK){
			mCourseNames=mTimeTabDatabase.getCourses(mTimeTableId);
			mCourses.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, mCourseNames));
		}
		mTimeTabDatabase.close();
	}
	
	@Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
            	gotoMainActivity();
                break;
        }
        // Returns true for every item, so the menu event is always consumed.
        return true;
    }
	
	/**
	 * Cancels the Save Exams Operation 
	 */
	public void cancelSave(View view){
		gotoMainActivity();
	}
	
	private void gotoMainActivity(){
		// NEW_TASK with CLEAR_TASK empties the back stack, so Back cannot return to this form;
		// extra "exams"=2 is passed to MainActivity.
		startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
				.putExtra("exams", 2));
	}
	
	/**
	 *  Saves the Exams Schedules
	 */
	public void saveExams(View view) {
		// The selection is null when the spinner has no adapter or no items, which stops the save
		// before parsing.
		if (mCourses.getSelectedItem() == null) {
			Toast.makeText(this, "No course to be scheduled", Toast.LENGTH_SHORT).show();
			return;
		}
		final String course = mCourses.getSelectedItem().toString();
		final String location = mLocation.getText().toString();
		// Both values come from the same row string and are parsed before the location check.
		mDate=getDate(mTimeData.get(0));
		mStartTime=getTime(mTimeData.get(0));
		if (location.isEmpty())
			showErrorAndAnimate(mLocation);
		else {
			// The insert runs off the UI thread on a fresh database object stored in the field,
			// which onPostExecute then closes. "Inserted" shows only on true, but navigation
			// happens either way.
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					mTimeTabDatabase = new TimeTabDatabase(ExamsActivity.this);
					return mTimeTabDatabase.insertIntoExamsTable(course,location,mDate,mStartTime);
				}
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					if (result)
						Toast.makeText(ExamsActivity.this, "Inserted",
							Toast.LENGTH_SHORT).show();
					mTimeTabDatabase.close();
					startActivity(new Intent(ExamsActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
							.putExtra("exams", 2));					

				}
			}.execute();
		}
	}
	/**
	 * Gets the date in YYYYMMDD format from the string that has the date and time in it
	 */
	private long getDate(String dateString){		
		// Strips every non-digit, so "yyyy-MM-dd HH:mm" becomes twelve digits and the first eight
		// give yyyyMMdd; fewer than eight digits makes substring throw.
		String s= dateString.replaceAll("[\\D]", "").substring(0,8);
		return Long.parseLong(s);
	}

	/**
	 * Gets the time in HHMM format from the string that has the date and time in it
	 */
	private long getTime(String dateString){		
		// Takes digits 8 to 11, so "09:05" yields "0905" and parses to 905, losing the leading
		// zero.
		String s= dateString.replaceAll("[\\D]", "").substring(8,12);
		return Long.parseLong(s);
	}
	
	private void showErrorAndAnimate(EditText editText) {
		// Shakes the field and shows the empty-field error; the caller then skips the insert.
		final Animation shake = AnimationUtils.loadAnimation(this,R.anim.shake);
		editText.setAnimation(shake);
		editText.setError(getString(R.string.please_this_field_can_t_be_empty));
	}
	private void showDateTimePicker(){
		final SimpleDateTimePicker simpleDateTimePicker = SimpleDateTimePicker
				.make("Set Date & Time title", new Date(), click,getFragmentManager());
		simpleDateTimePicker.show();
	}
	private boolean isMultiPane(){
		// Landscape orientation is treated as the multi-pane layout.
		return  ((getResources().getConfiguration().orientation)==Configuration.ORIENTATION_LANDSCAPE);
	}
	public void showExamsFragment() {
		 ExamsFragment examsFragment = ((ExamsFragment)getFragmentManager().findFragmentById(R.id.exams_schedules));		 
		 // A fragment is added only when the container has none, so a fragment restored after
		 // recreation is reused instead of replaced.
		 if (examsFragment == null) {
			 examsFragment = ExamsFragment.newInstance();			 
			 final FragmentTransaction ft = getFragmentManager().beginTransaction();
	            ft.setCustomAnimations(R.anim.bounce_in_down, R.anim.slide_out_right);
	            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	            ft.replace(R.id.exams_schedules,examsFragment);
	            ft.commit();
	        }
	    
	}

}
