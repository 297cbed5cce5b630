/*
 * Lists the schedule rows of one course in the selected timetable and lets the user delete, edit
 * or share them, hosted by CourseProfileActivity. onAttach stores the host, which onCreate then
 * needs for preferences, the timetable id and the course name read from the launching intent.
 * onCreateView wires the views and starts GetSchedules, which fills mCourseSchedule off the UI
 * thread and then builds the adapter and sizes the selection arrays. A tap records mItemPosition
 * for the delete, edit and share buttons, while the modal multi-choice mode tracks ids and
 * positions for bulk delete. Edit runs GetCourses, which looks up the course's index and opens
 * CourseScheduleEdit with the row's values as extras.
 */
package renbenor.android.timetab.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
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
import renbenor.android.timetab.adapter.SchedulesCourseProfileAdapter;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TabbedFragment extends Fragment {
	/**
	 * Intent extra keys that GetCourses writes when it opens CourseScheduleEdit.
	 */
	public final static String COURSESCHEDULENAMEKEY =    "course_schedule_name";
	public final static String COURSESCHEDULEIDKEY =      "course_schedule_id";
	public final static String COURSESCHEDULESTARTTIMEKEY = "course_schedule_starttime";
	public final static String COURSESCHEDULEENDTIMEKEY   = "course_schedule_endtime";
	public final static String COURSESCHEDULELOCATION   = "course_schedule_location";
	public final static String COURSEPOSITIONKEY =        "course_schedule_key";
	public final static String COURSESCHEDULEDAYID =      "course_day_id";


	/**
	 * Backing list shared with the adapter; getCoursesForDay refills it in place, and removals
	 * through the adapter act on the same rows.
	 */
	private List<CourseSchedule> mCourseSchedule;
	private SchedulesCourseProfileAdapter mSchedulesListViewAdapter;
	private TimeTabStateManager mStateManager;
	private TimeTabDatabase mTimeTabDatabase;
	private SharedPreferences mSharedPreferences;
	private Intent mIntent;
	private int mTimeTableId;
	/**
	 * Passed to GetSchedules, whose doInBackground does not read its parameter.
	 */
	private int mDayNumber;
	private String mCourseName;

	private ListView mScheduleListView;
	private LinearLayout mLinearLayout;
	private Animation mAnimUtils;
	private ImageButton mDeleteButton;
	private ImageButton mEditButton;
	private ImageButton mShareButton;
	private CourseProfileActivity mCPA;
	/**
	 * Row most recently tapped; the delete, share and single edit actions all read it.
	 */
	private int mItemPosition;
	private MenuItem mEditMenuItem;
	/**
	 * Indexed by list position and sized to the list in GetSchedules.onPostExecute; a slot holds
	 * the row id while checked and -1 once unchecked.
	 */
	private int mSelectedItemsId[];
	private int mSelectedPositions[];
	/**
	 * Count of checked rows in the current action mode; it decides whether the edit item is shown
	 * and is reset when the mode ends.
	 */
	private int mNumberOfSelections = 0;
	private int mPosition;




	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCourseSchedule = new ArrayList<>();
		// mCPA is already set here because onAttach runs before onCreate.
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mCPA);
		mStateManager = new TimeTabStateManager(mCPA);
		mTimeTabDatabase = new TimeTabDatabase(mCPA);
		mTimeTableId = mStateManager.getSelectedTimeTableId();
		mIntent = mCPA.getIntent();
		mCourseName = mIntent.getStringExtra("coursename");
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.mCPA = (CourseProfileActivity) activity;
	}



	private void hideLinearLayout() {
		// The bar is made INVISIBLE before the fade starts, so its final state is set even while
		// the animation is still playing.
		mAnimUtils = AnimationUtils.loadAnimation(mCPA, R.anim.fade_out);
		mLinearLayout.setVisibility(View.INVISIBLE);
		mLinearLayout.startAnimation(mAnimUtils);
	}

	private void alertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mCPA);
		builder.setTitle("Delete Confirmation");
		builder.setMessage("Are you sure you want to delete this schedule?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				mTimeTabDatabase = new TimeTabDatabase(mCPA);
				// Runs only on Yes: the database row is deleted by its schedule id, then the same
				// item is removed from the adapter and so from mCourseSchedule.
				mTimeTabDatabase.deleteSchedule(mSchedulesListViewAdapter.getItem(mItemPosition).getCourseScheduleId());
				mSchedulesListViewAdapter.remove(mSchedulesListViewAdapter.getItem(mItemPosition));
				mTimeTabDatabase.close();
			}
		});
		builder.setNegativeButton("No", null);
		builder.create().show();
	}

	private String getDayName(final int dayId) {
		// dayId must be 0 to 6, with 0 giving Sunday; any other value throws
		// ArrayIndexOutOfBoundsException.
		String [] daysNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
		return daysNames[dayId];
	}

    @Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tabbed_course_profile, container, false);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.list_viewclick);
		mScheduleListView = (ListView) view.findViewById(R.id.tab_listview);
		mDeleteButton = (ImageButton) view.findViewById(R.id.delete_schedule);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each button hides the bar first and then acts on the row in mItemPosition.
				hideLinearLayout();
				alertDialog();
			}
		});

		mEditButton = (ImageButton) view.findViewById(R.id.edit_schedule);
		mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideLinearLayout();
				// The position goes through GetCourses, which finds the course index before the
				// edit screen opens.
				new GetCourses().execute(mItemPosition);
			}
		});

		mShareButton = (ImageButton) view.findViewById(R.id.share_schedule);
		mShareButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				hideLinearLayout();
				share();
			}

			private void share() {
				// Builds plain labelled lines from the tapped row, for example "Day: Monday" for
				// dayId 1.
				CourseSchedule courseSchedule = mSchedulesListViewAdapter.getItem(mItemPosition);
				String dayName = getDayName(courseSchedule.getDayId());
				// create the send intent
				Intent shareIntent =
						new Intent(android.content.Intent.ACTION_SEND);

				shareIntent.setType("text/html");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						"Course Name: " + courseSchedule.getCourseName() +
								"\nLocation: " + courseSchedule.getCourseLocation() +
								"\nDay: " + dayName +
								"\nStart Time: " + courseSchedule.getStartTime() +
								"\nEnd Time: " + courseSchedule.getEndTime());

				// Show a chooser for the share intent
				startActivity(Intent.createChooser(shareIntent, "Share via"));
			}

		});
		// Loads the rows asynchronously; the adapter and selection arrays exist only after
		// onPostExecute runs.
		new GetSchedules().execute(mDayNumber);
		mScheduleListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

        @Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press after marking the row selected.
                view.setSelected(true);
                return true;
            }
        });

        // Toggle the action bar below the list with a fade animation
		mScheduleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bar's visibility decides which fade is loaded, so each tap flips it between
                // shown and hidden.
                mItemPosition = position;
				if (mLinearLayout.getVisibility() == View.VISIBLE) {
					mAnimUtils = AnimationUtils.loadAnimation(mCPA ,R.anim.fade_out);
					mLinearLayout.setVisibility(View.INVISIBLE);
				} else if (mLinearLayout.getVisibility() == View.INVISIBLE) {
					mAnimUtils = AnimationUtils.loadAnimation(mCPA ,R.anim.fade_in);
					mLinearLayout.setVisibility(View.VISIBLE);
				}
				mLinearLayout.startAnimation(mAnimUtils);
			}
		});

		mScheduleListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		mScheduleListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
			public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
				switch (item.getItemId()) {

					case R.id.action_delete:

						AlertDialog.Builder builder = new AlertDialog.Builder(mCPA);
						builder.setTitle("Delete Confirmation");
						builder.setMessage("Are you sure you want to delete this schedule?");
						builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Walks from the last position down, so if removing a row shrinks
								// the list, the lower positions still to be read keep their index.
								// Only the rows checked now, when Yes is pressed, are deleted.
								SparseBooleanArray checkedRows = mScheduleListView.getCheckedItemPositions();
								mTimeTabDatabase = new TimeTabDatabase(mCPA);
								for (int i = mCourseSchedule.size() - 1; i >= 0; i--) {
									// Skip rows that are not checked
									if (!checkedRows.get(i)) {
										continue;
									}
									// mSelectedPositions[i] equals i for a checked row, so this
									// fetches row i; the database id comes from the parallel
									// mSelectedItemsId slot.
									CourseSchedule courseSchedule = mCourseSchedule.get(mSelectedPositions[i]);
									// The row leaves the adapter only if the database reports the
									// delete succeeded.
									if (mTimeTabDatabase.deleteSchedule(mSelectedItemsId[i])) {
										mSchedulesListViewAdapter.remove(courseSchedule);
									}
								}
								mTimeTabDatabase.close();
								mode.finish();
							}
						});
						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

                            @Override
							public void onClick(DialogInterface dialog, int which) {
								mode.finish();
							}
						});

						AlertDialog dialog = builder.create();
						dialog.show();
						break;
					case R.id.action_edit:
						SparseBooleanArray checkedRows = mScheduleListView.getCheckedItemPositions();
						// indexOfValue(true) gives the first checked entry, so edit acts on the
						// lowest checked position; the edit item is visible only while one row is
						// checked.
						mPosition = checkedRows.keyAt(checkedRows.indexOfValue(true));
						new GetCourses().execute(mPosition);
						break;
					default:
						break;
				}

				return true;
			}

            @Override
			public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
				return true;
			}

            @Override
			public void onDestroyActionMode(final ActionMode mode) {
				// Resetting here keeps the next action mode counting from zero.
				mNumberOfSelections = 0;
			}

            @Override
			public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.tabbed, menu);
				// Kept so onItemCheckedStateChanged can hide or show edit as the selection count
				// changes.
				mEditMenuItem = menu.findItem(R.id.action_edit);
				return true;
			}

			@Override
            public void onItemCheckedStateChanged(final ActionMode mode, final int position, final long id, final boolean checked) {
                if (checked) {
                    mNumberOfSelections++;
                    // Edit is hidden once a second row is checked and shown again when the count
                    // drops back to one.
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
                // The title shows the count in white and is left unchanged when the count reaches
                // zero.
                if (mNumberOfSelections != 0) {
                    mode.setTitle(newTitle);
                }
            }
        });
		return view;
	}

	@SuppressLint("DefaultLocale")
	private void getCoursesForDay() {
		// Cleared first so a reload does not append duplicates to the list the adapter shares.
		mCourseSchedule.clear();

		mTimeTabDatabase = new TimeTabDatabase(mCPA);
		Cursor cursor = mTimeTabDatabase.getCourseSchedules(mCourseName, mTimeTableId);
		if (cursor != null) {
			int courseId;
			String courseName;
			String courseLoc;
			String startTime;
			String endTime;
			StringBuffer initials = null;
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				courseId = cursor.getInt(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_ID.toString()));
				courseName = cursor.getString(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_COURSE.toString()));
				// The course colour is stored in preferences under the course name; 0 is used when
				// none is saved.
				int courseColor = mSharedPreferences.getInt(courseName, 0);
				courseLoc = cursor.getString(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_LOC.toString()));
				// Each part is zero-padded to two digits, so hour 9 and minute 5 give "09:05".
				String startMinutes = String.format("%02d", cursor.getLong(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_ST_MIN.toString())));
				String startHour = String.format("%02d", cursor.getLong(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_ST_HR.toString())));
				String endMinutes = String.format("%02d", cursor.getLong(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_END_MIN.toString())));
				String endHour = String.format(   "%02d", cursor.getLong(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_END_HR.toString())), Locale.getDefault());
				StringBuffer startBuffer = new StringBuffer(startHour + ":" + startMinutes);
				StringBuffer endBuffer = new StringBuffer(endHour   + ":" + endMinutes);
				startTime = startBuffer.toString();
				endTime = endBuffer.toString();
				int dayId = cursor.getInt(cursor.getColumnIndex(TimeTabConstants.COURSE_SCH_DAY_ID.toString()));

				// Build short initials from the course name
				if (courseName.length() <= 3) {
					initials = new StringBuffer(courseName.toUpperCase(Locale.getDefault()));
				} else if (courseName.length() > 3) {
					String firstInitials;
					firstInitials = courseName.substring(0, 1).toUpperCase(Locale.getDefault());
					initials = new StringBuffer(firstInitials);
					if (courseName.contains(" ")) {
						int index = courseName.indexOf(" ");
						String ini = courseName.substring(index);
						try {
							// Connector case, e.g. "Introduction to Programming": ini is " to
							// Programming", whose trimmed first three characters contain "to";
							// getIndexOfString returns 4, sb starts at "Programming" and is cut to
							// "P", giving "IP".
							if (ini.length() > 2 && (ini.startsWith(" and ") || ini.substring(0, 3).trim().contains("to") || ini.substring(0,3).trim().contains("of") || ini.substring(0,3).trim().contains("in"))) {
								int regIndex = getIndexOfString(ini);
								StringBuffer sb = new StringBuffer(ini.substring(regIndex, ini.length()));
								if (sb.length() != 0) {
									initials.append(sb.delete(1, sb.length()).toString().toUpperCase(Locale.getDefault()));
								}
							} else {
								// Otherwise, e.g. "Linear Algebra Two": " A" adds "A"; secondIndex
								// is 0, so anotherIni is "Algebra Two", and the text after its
								// space adds "T", giving "LAT". "Data Structures" stops at "DS"
								// because no further space exists.
								initials.append(ini.substring(0, 2).toUpperCase(Locale.getDefault()).trim());
								int secondIndex = ini.indexOf(" ");
								String anotherIni = ini.trim().substring(secondIndex);
								if (anotherIni.contains(" ")) {
									if (!anotherIni.contains("&")) {
										int thirdIndex = anotherIni.indexOf(" ");
										initials.append(anotherIni.substring(thirdIndex).substring(0, 2).toUpperCase(Locale.getDefault()).trim());
									}
								}
							}

						} catch (StringIndexOutOfBoundsException ignored) {}
					}
				}
				mCourseSchedule.add(new CourseSchedule(courseId, courseName, courseLoc,
						startTime, endTime, initials.toString(), dayId, courseColor));
				cursor.moveToNext();
			}
			cursor.close();
		// Database closing happens only inside the null check; the cursor is closed just before
		// it.
		mTimeTabDatabase.close();
		}
	}


	/**
	 * Returns the offset just past a connector word: 4 for " to ", " in " or " of ", 5 for " and
	 * ", else 1; " to " etc. are checked before " and ".
	 */
	private int getIndexOfString(String string) {

		String to = " to ";
		String and = " and ";
		String in = " in ";
		String of = " of ";
		int index;
		if (string.contains(to)|| string.contains(in) || string.contains(of)) {
			index = 4;
		} else if (string.contains(and)) {
			index = 5;
		} else {
			index = 1;
		}
		return index;
	}


    private class GetSchedules extends AsyncTask<Integer, Void, Void> {
        @Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Progress shows before the load and is hidden in onPostExecute once the adapter is
			// set.
			mCPA.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void doInBackground(Integer... params) {
			getCoursesForDay();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Adapter creation happens here on the UI thread after the list is filled, and the
			// selection arrays are sized to match it.
			mSchedulesListViewAdapter = new SchedulesCourseProfileAdapter(mCPA, mCourseSchedule);
			mScheduleListView.setAdapter(mSchedulesListViewAdapter);
            mSelectedItemsId = new int[mCourseSchedule.size()];
            mSelectedPositions = new int[mCourseSchedule.size()];
			mCPA.setProgressBarIndeterminateVisibility(false);
		}
	}

	private class GetCourses extends AsyncTask<Integer, Void, Integer> {
		/**
		 * Set in doInBackground and read in onPostExecute to fill the edit extras.
		 */
		CourseSchedule cs;
		@Override
		protected Integer doInBackground(Integer... params) {

			cs = mSchedulesListViewAdapter.getItem(params[0]);

			mTimeTabDatabase = new TimeTabDatabase(mCPA);
			// Walks the timetable's course names in cursor order; the index of the first name
			// equal to the row's course becomes the result.
			Cursor mCursor = mTimeTabDatabase.getCourseName(mTimeTableId);
			int i = 0;
			if (mCursor != null) {
				if (mCursor.moveToFirst()) {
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
			}
			mCursor.close();
			mTimeTabDatabase.close();
			// null means no course name matched; onPostExecute then opens the edit screen with
			// none of the row extras.
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			Intent intent = new Intent(mCPA, CourseScheduleEdit.class);
			if (result != null) {
				intent.putExtra(TabbedFragments.class.getSimpleName(), TabbedFragments.class.getSimpleName());
				intent.putExtra(COURSESCHEDULEIDKEY,        cs.getCourseScheduleId());
				intent.putExtra(COURSESCHEDULENAMEKEY,      cs.getCourseName());
				intent.putExtra(COURSESCHEDULESTARTTIMEKEY, cs.getStartTime());
				intent.putExtra(COURSESCHEDULEENDTIMEKEY,   cs.getEndTime());
				intent.putExtra(COURSESCHEDULELOCATION,     cs.getCourseLocation());
				intent.putExtra(COURSEPOSITIONKEY,          result);
				intent.putExtra(COURSESCHEDULEDAYID,        cs.getDayId());
			}
			startActivity(intent);
		}
	}

}
