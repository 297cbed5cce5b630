/*
 * Shows one day's course schedules for the selected timetable as a list, and lets the user edit,
 * delete or share them. The day number comes from the fragment arguments. onCreateView starts
 * GetSchedules, which fills mCourseSchedule through getCoursesForDay off the UI thread, then binds
 * the adapter and sizes the selection arrays. A single tap stores the row in mItemPosition and
 * toggles a button panel whose edit, delete and share buttons act on that row. The modal
 * multi-choice mode edits one checked row or deletes several. Editing goes through GetCourses,
 * which finds the course's row index before opening CourseScheduleEdit.
 */
package renbenor.android.timetab.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import renbenor.android.timetab.CourseSchedule;
import renbenor.android.timetab.R;
import renbenor.android.timetab.actionbutton.AddFloatingActionButton;
import renbenor.android.timetab.adapter.SchedulesListViewAdapter;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class TabbedFragments extends Fragment {
	/**
	 * Finds where the chosen schedule's course name sits among the timetable's course-name rows.
	 * doInBackground returns the index of the first row whose name matches exactly, or null if
	 * none does. onPostExecute then opens CourseScheduleEdit, adding the schedule's fields and
	 * that index as extras only on a match.
	 */
	private class GetCourses extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Read from the adapter in doInBackground and reused by onPostExecute to fill the extras.
		 */
		CourseSchedule	cs;

		@Override
		protected Integer doInBackground(final Integer... params) {
			cs = (CourseSchedule) mSchedulesListViewAdapter.getItem(params[0]);
			mTimeTabDatabase = new TimeTabDatabase(activity);
			Cursor mCursor = mTimeTabDatabase.getCourseName(mTimeTableId);
			if (mCursor != null && mCursor.moveToFirst()) {
				// i counts the rows visited, so on a match it equals that row's zero-based
				// position in the cursor.
				int i = 0;
				while (!mCursor.isAfterLast()) {
					String course = mCursor.getString(mCursor.getColumnIndex(TimeTabConstants.COURSE_NAME.toString()));

					if (cs.getCourseName().contentEquals(course)) {
						mCursor.close();
						mTimeTabDatabase.close();
						return i;
					}
					i++;
					mCursor.moveToNext();
				}
			}
			mCursor.close();
			mTimeTabDatabase.close();
			return null;
		}

		@Override
		protected void onPostExecute(final Integer result) {
			super.onPostExecute(result);
			Intent intent = new Intent(activity, CourseScheduleEdit.class);

			if (result != null) {
				// Marks the request with this class's simple name, used as both key and value.
				intent.putExtra(TabbedFragments.class.getSimpleName(), TabbedFragments.class.getSimpleName());
				intent.putExtra(COURSESCHEDULEIDKEY, cs.getCourseScheduleId());
				intent.putExtra(COURSESCHEDULENAMEKEY, cs.getCourseName());
				intent.putExtra(COURSESCHEDULESTARTTIMEKEY, cs.getStartTime());
				intent.putExtra(COURSESCHEDULEENDTIMEKEY, cs.getEndTime());
				intent.putExtra(COURSESCHEDULELOCATION, cs.getCourseLocation());
				intent.putExtra(COURSEPOSITIONKEY, result);
				intent.putExtra(COURSESCHEDULEDAYID, cs.getDayId());
			}
			startActivity(intent);
		}
	}

	/**
	 * Loads the schedules for the day number passed to execute, with the activity's progress
	 * spinner shown before the load and hidden after it. The adapter and both selection arrays are
	 * rebuilt on the UI thread, so the arrays always have one slot per loaded row.
	 */
	private class GetSchedules extends AsyncTask<Integer, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void doInBackground(final Integer... params) {
			getCoursesForDay(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			super.onPostExecute(result);

			mSchedulesListViewAdapter = new SchedulesListViewAdapter(activity, mCourseSchedule);
			mScheduleListView.setAdapter(mSchedulesListViewAdapter);
			// Both arrays are indexed by list position and filled in by onItemCheckedStateChanged;
			// sizing them here keeps every checked position in range.
			mSelectedItemsId = new int[mCourseSchedule.size()];
			mSelectedPositions = new int[mCourseSchedule.size()];

			activity.setProgressBarIndeterminateVisibility(false);
		}
	}

	public static final String	ARG_SECTION_NUMBER				= "section_number";

	/**
	 * Day number handed to getCourseSchedules; it is stored in the arguments, so onCreate can
	 * restore it when the fragment is recreated through the no-argument constructor.
	 */
	private int					mDayNumber;

	private TimeTabDatabase		mTimeTabDatabase;
	private int					mTimeTableId;
	private TimeTabStateManager	mStateManager;
	private List<CourseSchedule>	mCourseSchedule;
	private ListView			mScheduleListView;
	private SchedulesListViewAdapter	mSchedulesListViewAdapter;

	private SharedPreferences	mSharedPreferences;

	public MainActivity			activity;
	/**
	 * Count of checked rows in multi-choice mode; it sets the action-mode title and whether Edit
	 * is visible, and is reset when the mode ends.
	 */
	private int					mNumberOfSelections		= 0;
	/**
	 * Per list position, the checked row's id, or -1 once that row is unchecked; the batch delete
	 * reads it.
	 */
	private int[]				mSelectedItemsId;
	/**
	 * Per list position, the position itself while checked, or -1 once unchecked.
	 */
	private int[]				mSelectedPositions;
	private int					mPosition;

	private MenuItem			mEditMenuItem;
	private LinearLayout		mLinearLayout;
	private ImageButton			mEditButton;
	private ImageButton			mDeleteButton;
	private ImageButton			mShareButton;
	/**
	 * Row of the last single tap; the panel's edit, delete and share buttons all act on it.
	 */
	private int					mItemPosition;

	private Animation			mAnimUtils;

	private AddFloatingActionButton	mFloatingButton;
	public static final String	COURSESCHEDULEIDKEY				= "course_schedule_id";
	public static final String	COURSESCHEDULENAMEKEY			= "course_schedule_name";
	public static final String	COURSESCHEDULESTARTTIMEKEY		= "course_schedule_starttime";
	public static final String	COURSESCHEDULEENDTIMEKEY		= "course_schedule_endtime";
	public static final String	COURSESCHEDULELOCATION			= "course_schedule_location";
	public static final String	COURSEPOSITIONKEY				= "course_schedule_key";
	public static final String	COURSESCHEDULEDAYID				= "course_day_id";

	public TabbedFragments() {
	}

	/**
	 * Maps tab positions 0 to 5 to day numbers 1 to 6, and position 6 to 0. For example, position
	 * 2 gives 3 and position 6 gives 0, which fits the Sunday-zero numbering TabbedListFragment
	 * derives from Calendar.
	 */
	public TabbedFragments(final int position) {
		if (position == 6) {
			int day = -1;
			mDayNumber = day + 1;
		} else {
			mDayNumber = position + 1;
		}
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, mDayNumber);
		setArguments(args);
	}

	/**
	 * Runs on the background thread and builds a new mCourseSchedule from the day's rows; an empty
	 * cursor yields an empty list. Each row becomes a CourseSchedule with zero-padded times, a
	 * colour and short initials.
	 */
	private void getCoursesForDay(final int day) {
		mTimeTabDatabase = new TimeTabDatabase(activity);
		int dayId;
		Cursor cursor = mTimeTabDatabase.getCourseSchedules(day, mTimeTableId);
		if (cursor != null) {
			mCourseSchedule = new ArrayList<CourseSchedule>();
			cursor.moveToFirst();
			StringBuffer initials = null;
			while (!cursor.isAfterLast()) {
				int courseId = cursor.getInt(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_ID.toString()));
				String courseName = cursor.getString(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_COURSE.toString()));
				// Colours are stored per course, keyed by the course name; a course without one
				// gets red.
				int courseColor = mSharedPreferences.getInt(courseName, Color.RED);
				String courseLoc = cursor.getString(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_LOC.toString()));

				// Each part is padded to two digits, so 9 hours and 5 minutes become 09:05.
				String startMin = String.format("%02d", cursor.getLong(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_ST_MIN.toString())));
				String startHr = String.format("%02d", cursor.getLong(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_ST_HR.toString())));
				String endMin = String.format("%02d", cursor.getLong(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_END_MIN.toString())));
				String endHr = String.format("%02d", cursor.getLong(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_END_HR.toString())), Locale.getDefault());

				StringBuffer startTime = new StringBuffer(startHr + ":" + startMin);
				StringBuffer endTime = new StringBuffer(endHr + ":" + endMin);
				dayId = cursor.getInt(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_DAY_ID.toString()));

				// Names of up to three characters are used whole in upper case, for example lab
				// gives LAB.
				if (courseName.length() <= 3) {
					initials = new StringBuffer(courseName.toUpperCase(Locale.getDefault()));
				} else if (courseName.length() > 3) {
					// Longer names start with their first letter in upper case; any further
					// letters come only from the words after the first space.
					String firstInitials = courseName.substring(0, 1).toUpperCase(Locale.getDefault());
					initials = new StringBuffer(firstInitials);

					if (courseName.contains(" ")) {
						int index = courseName.indexOf(" ");
						// ini keeps the leading space, so it begins with ' to', ' of', ' and' and
						// the like when a connector follows the first word.
						String ini = courseName.substring(index);
						try {
							// Check whether the next word is a connector like and, to, of, in
							if (ini.length() > 2 && (ini.startsWith(" and ") || ini.substring(0, 3).trim().contains("to") || ini.substring(0, 3).trim().contains("of") || ini.substring(0, 3).trim().contains("in"))) {
								// Connector branch: skip the connector and append the first letter
								// of the next word. For 'Introduction to Physics', ini is ' to
								// Physics', getIndexOfString returns 4, the tail is 'Physics' and
								// the initials become IP.
								int regIndex = getIndexOfString(ini);
								StringBuffer sb = new StringBuffer(ini.substring(regIndex, ini.length()));
								if (!(sb.length() == 0)) {
									initials.append(sb.delete(1, sb.length()).toString().toUpperCase(Locale.getDefault()));
								}
							} else {
								//Parse upto 2 characters
								initials.append(ini.substring(0, 2).toUpperCase(Locale.getDefault()).trim());

								// The letter after the space has just been appended. Because ini
								// starts with a space, secondIndex is 0 and anotherIni is the
								// trimmed tail. For 'Linear Algebra Two' this appends A;
								// anotherIni is then 'Algebra Two', and the letter after its
								// space, T, gives LAT.
								int secondIndex = ini.indexOf(" ");
								String anotherIni = ini.trim().substring(secondIndex);

								// A third letter is added only when the tail has another space and
								// contains no ampersand.
								if (anotherIni.contains(" ") && !anotherIni.contains("&")) {
									int thirdIndex = anotherIni.indexOf(" ");
									initials.append(anotherIni.substring(thirdIndex).substring(0, 2).toUpperCase(Locale.getDefault()).trim());
								}
							}
						} catch (StringIndexOutOfBoundsException e) {
							// A tail too short for the fixed substrings, such as a name ending in
							// a single space, throws here; the initials then keep whatever was
							// appended before the throw.
							e.printStackTrace();
						}
					}
				}
				mCourseSchedule.add(new CourseSchedule(courseId, courseName, courseLoc, startTime.toString(), endTime.toString(), initials.toString(), dayId, courseColor));
				cursor.moveToNext();
			}
			cursor.close();
			mTimeTabDatabase.close();
		}
	}

	/**
	 * Returns where the next word starts in a tail that begins with a connector: 4 after ' to ', '
	 * in ' or ' of ', 5 after ' and ', and otherwise 1, which drops only the leading space. The
	 * whole tail is searched, not just its start, and the three-letter connectors are tested
	 * before ' and '.
	 */
	private int getIndexOfString(final String string) {
		String to = " to ";
		String and = " and ";
		String in = " in ";
		String of = " of ";
		if (string.contains(to) || string.contains(in) || string.contains(of)) {
			return 4;
		} else if (string.contains(and)) {
			return 5;
		} else {
			return 1;
		}
	}

	@Override
	public void onAttach(final Activity myActivity) {
		super.onAttach(myActivity);
		// Kept for the async tasks, dialogs and intents, which all need the hosting MainActivity.
		activity = (MainActivity) myActivity;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments that hold ARG_SECTION_NUMBER, as the position constructor sets them.
		mDayNumber = getArguments().getInt(ARG_SECTION_NUMBER);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		mStateManager = new TimeTabStateManager(getActivity());
		// The timetable id scopes every query this fragment makes.
		mTimeTableId = mStateManager.getSelectedTimeTableId();
	}

	private void alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Delete Confirmation");
		builder.setMessage("Are you sure you want to delete this schedule?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				mTimeTabDatabase = new TimeTabDatabase(activity);
				// Deletes by the schedule id of the row last tapped, then calls the activity's
				// createHome.
				mTimeTabDatabase.deleteSchedule(((CourseSchedule) mSchedulesListViewAdapter.getItem(mItemPosition)).getCourseScheduleId());
				mTimeTabDatabase.close();
				activity.createHome();
			}
		});
		builder.setNegativeButton("No", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rereads the selected timetable id, since the fragment otherwise keeps the copy taken in
		// onCreate.
		mTimeTableId = mStateManager.getSelectedTimeTableId();
	}

	private String getDayName(final int dayId) {
		String[] dayName = new String[] { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		// Index 0 is Sunday, so dayId must be from 0 to 6.
		return dayName[dayId];
	}

	private void hideLinearLayout() {
		// Fades the action panel out; each panel button calls this before it acts.
		mAnimUtils = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
		mLinearLayout.setVisibility(View.INVISIBLE);
		mLinearLayout.startAnimation(mAnimUtils);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_tabbed, container, false);
		mLinearLayout = (LinearLayout) rootView.findViewById(R.id.list_viewclick);
		mScheduleListView = (ListView) rootView.findViewById(R.id.tab_listview);

		mDeleteButton = (ImageButton) rootView.findViewById(R.id.delete_schedule);
		// This button is for deleting a single clicked course on the List
		mDeleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				hideLinearLayout();
				alertDialog();
			}
		});

		mEditButton = (ImageButton) rootView.findViewById(R.id.edit_schedule);
		// This button is for editing course on single tap of course
		mEditButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				hideLinearLayout();
				new GetCourses().execute(mItemPosition);
			}
		});

		mShareButton = (ImageButton) rootView.findViewById(R.id.share_schedule);
		// Share an event as text
		mShareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				hideLinearLayout();
				share();
			}

			// Builds multi-line text with the row's name, location, day, start time and end time,
			// and offers it through the system chooser.
			private void share() {
				CourseSchedule cs = (CourseSchedule) mSchedulesListViewAdapter.getItem(mItemPosition);
				String day = getDayName(cs.getDayId());
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/html");
				intent.putExtra(Intent.EXTRA_TEXT, "Course Name: " + cs.getCourseName() + "\n" + "Location: " + cs.getCourseLocation() + "\n" + "Day: " + day + "\n" + "Start Time: " + cs.getStartTime() + "\n" + "End Time: " + cs.getEndTime());
				startActivity(Intent.createChooser(intent, "Share via"));
			}
		});

		mFloatingButton = (AddFloatingActionButton) rootView.findViewById(R.id.add_flow_button);
		mFloatingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(activity, CourseScheduleActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
			}
		});
		// Loading starts only after the list view exists, because onPostExecute binds the adapter
		// to mScheduleListView.
		new GetSchedules().execute(mDayNumber);

		mScheduleListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				view.setSelected(true);
				return true;
			}
		});

		mScheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Each tap records the row and flips the panel between visible and invisible with
				// the matching fade; a second tap, on any row, hides it again.
				mItemPosition = position;
				if (mLinearLayout.getVisibility() == View.VISIBLE) {
					mAnimUtils = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
					mLinearLayout.setVisibility(View.INVISIBLE);
				} else if (mLinearLayout.getVisibility() == View.INVISIBLE) {
					mAnimUtils = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
					mLinearLayout.setVisibility(View.VISIBLE);
				}
				mLinearLayout.startAnimation(mAnimUtils);
			}
		});

		// Multi-selection shows EDIT and DELETE actions;
		// EDIT is hidden while more than one item is selected.
		mScheduleListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		mScheduleListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
				return true;
			}

			@Override
			public void onDestroyActionMode(final ActionMode mode) {
				// Resets the count whenever the mode closes, whether through the dialog's finish
				// or by unchecking every row.
				mNumberOfSelections = 0;
			}

			@Override
			public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.tabbed, menu);
				// Kept so onItemCheckedStateChanged can hide Edit once two or more rows are
				// checked.
				mEditMenuItem = menu.findItem(R.id.action_edit);
				return true;
			}

			@Override
			public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
				switch (item.getItemId()) {
					case R.id.action_edit: {
						// Edit is only visible while exactly one row is checked: the single true entry.
						SparseBooleanArray checkedRows = mScheduleListView.getCheckedItemPositions();
						mPosition = checkedRows.keyAt(checkedRows.indexOfValue(true));
						new GetCourses().execute(mPosition);
						break;
					}
					case R.id.action_delete: {
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setTitle("Delete Confirmation");
						builder.setMessage("Are you sure you want to delete this schedule?");
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								// Reads the checked positions when Yes is pressed, then walks the
								// positions from the highest down. If a removal shifts later
								// items, the positions still to visit are all lower and stay
								// valid. A row leaves the adapter only when its database delete
								// reports success.
								SparseBooleanArray checkedRows = mScheduleListView.getCheckedItemPositions();
								mTimeTabDatabase = new TimeTabDatabase(activity);
								for (int i = mCourseSchedule.size() - 1; i >= 0; i--) {
									if (!checkedRows.get(i)) continue; // not checked when Yes is pressed
									CourseSchedule courseSchedule = mCourseSchedule.get(mSelectedPositions[i]);
									if (mTimeTabDatabase.deleteSchedule(mSelectedItemsId[i])) {
										mSchedulesListViewAdapter.remove(courseSchedule);
									}
								}
								mTimeTabDatabase.close();
								// Finishing the mode ends multi-selection and clears the checked
								// rows.
								mode.finish();
							}
						});
						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(final DialogInterface dialog, final int which) {
								mode.finish();
							}
						});
						AlertDialog dialog = builder.create();
						dialog.show();
						break;
					}
				}
				return true;
			}

			@Override
			public void onItemCheckedStateChanged(final ActionMode mode, final int position, final long id, final boolean checked) {
				// Both arrays are indexed by position, so position must be below the list size set
				// when the adapter was bound. For example, checking rows 0 and 2 gives a count of
				// 2 and hides Edit; unchecking row 2 brings the count to 1 and shows Edit again.
				if (checked) {
					mNumberOfSelections++;
					if (mNumberOfSelections > 1) {
						mEditMenuItem.setVisible(false);
					}
					mSelectedItemsId[position] = (int) id;
					mSelectedPositions[position] = position;
				} else {
					mNumberOfSelections--;
					if (mNumberOfSelections == 1) {
						mEditMenuItem.setVisible(true);
					}
					mSelectedItemsId[position] = -1;
					mSelectedPositions[position] = -1;
				}
				String title = Integer.toString(mNumberOfSelections);
				Spannable newTitle = new SpannableString(title);
				newTitle.setSpan(new ForegroundColorSpan(Color.WHITE), 0, newTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// At zero the title is left alone, since the modal mode finishes on its own once
				// nothing is checked.
				if (mNumberOfSelections != 0) {
					mode.setTitle(newTitle);
				}
			}
		});
		return rootView;
	}

	public boolean isLanscape() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
