/*
 * Shows the exams stored for one course inside CourseProfileActivity and lets the user share, edit
 * or delete them. onAttach stores the host activity, which onCreate then uses for preferences, the
 * selected timetable id and the course name from the activity's intent. onCreateView wires the
 * views and starts GetSavedExams, which fills mExams from the database on a background thread and
 * hands it to the adapter on the UI thread. A single tap toggles a panel whose buttons act on the
 * tapped row, while the list's modal multi-choice mode offers edit for one checked row and delete
 * for several. Edits go to ExamsEdit through intent extras named by the public key constants, and
 * after a delete the host's getExamsFragment is called.
 */
package renbenor.android.timetab.ui;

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

import renbenor.android.timetab.Exams;
import renbenor.android.timetab.R;
import renbenor.android.timetab.adapter.ExamsListViewAdapter;
import renbenor.android.timetab.constants.TimeTabConstants;
import renbenor.android.timetab.database.TimeTabDatabase;
import renbenor.android.timetab.preference.TimeTabStateManager;

import java.util.ArrayList;
import java.util.List;

public class ExamsCourseProfile extends Fragment {

	/**
	 * Panel toggled by row taps; each of the delete, edit and share buttons hides it again before
	 * acting.
	 */
	private LinearLayout mLinearLayout;
	private CourseProfileActivity mCourseProfileActivity;
	private Intent mIntent;
	private ListView mExamsListView;
	/**
	 * Rows loaded by getExamsData; the same list is handed to the adapter, so a list position
	 * indexes both.
	 */
	private List<Exams> mExams;
	private Animation mAnimUtils;
	private ExamsListViewAdapter mExamsListViewAdapter;
	private String mCourseName;
	private SharedPreferences mSharedPreferences;
	private TimeTabDatabase mTimeTabDatabase;
	/**
	 * Keys of the extras that editExams puts on the ExamsEdit intent.
	 */
	public static final String EXAMSID = "examsid";
	public static final String EXAMSNAME = "examsname";
	public static final String EXAMSHOUR = "examshour";
	public static final String EXAMSMINUTE = "examsminute";
	public static final String EXAMSDAY = "examsday";
	public static final String EXAMSMONTH = "examsmonth";
	public static final String EXAMSYEAR = "examsyear";
	public static final String EXAMSLOCATION = "examslocation";
	public static final String EXAMSCOURSEPOSITION = "examscourseposition";
	private TimeTabStateManager mStateManager;
	/**
	 * Read once in onCreate; editExams uses it to look up the course names of the selected
	 * timetable.
	 */
	private int mTimeTableId;
	/**
	 * Last tapped row; the panel buttons and the single-row delete dialog read it when they run,
	 * not when the tap happened.
	 */
	private int mItemPosition;
	private ImageButton mDeleteButton;
	private ImageButton mEditButton;
	private ImageButton mShareButton;
	/**
	 * Per list position, the id the list reported when that row was checked, or -1 once unchecked;
	 * it is sized to the row count only after loading finishes.
	 */
	private int[] mSelectedItemsId;
	private MenuItem mEditMenuItem;
	/**
	 * Rows checked in the current action mode; drives the mode's title and whether edit is
	 * offered.
	 */
	private int mNumberOfSelections;
	/**
	 * Row that editExams opens, copied from mItemPosition by the panel's edit button or taken from
	 * the checked rows in action mode.
	 */
	private int mPosition;

	/**
	 * Loads exams off the UI thread; the adapter and selection array are built in onPostExecute
	 * because they need the finished list and touch views on the UI thread.
	 */
	private class GetSavedExams extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			mCourseProfileActivity
					.setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected Void doInBackground(Void... params) {

			getExamsData();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// The adapter wraps the same mExams list the background step filled.
			mExamsListViewAdapter = new ExamsListViewAdapter(
					mCourseProfileActivity, mExams);

			mExamsListView.setAdapter(mExamsListViewAdapter);

			// One slot per loaded row, so a row position from the checked-state callback indexes
			// it directly.
			mSelectedItemsId = new int[mExamsListViewAdapter.getCount()];

			mCourseProfileActivity
					.setProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Asks before deleting the single row at mItemPosition, then deletes it by its exams id and
	 * calls the host's getExamsFragment.
	 */
	private void alertDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				mCourseProfileActivity);
		builder.setTitle("Delete Confirmation");
		builder.setMessage("Are you sure you want to delete this schedule?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// A new database object is opened for this delete and closed right after it.
				mTimeTabDatabase = new TimeTabDatabase(mCourseProfileActivity);
				mTimeTabDatabase.deleteExams((((Exams) mExamsListViewAdapter
						.getItem(mItemPosition)).getExamsId()));
				mTimeTabDatabase.close();
				mCourseProfileActivity.getExamsFragment();
			}
		});

		builder.setNegativeButton("No", null);

		AlertDialog alert = builder.create();
        alert.show();
	}

	private void hideLinearLayout() {

		mAnimUtils = AnimationUtils.loadAnimation(mCourseProfileActivity,
				R.anim.fade_out);
		mLinearLayout.startAnimation(mAnimUtils);
		// INVISIBLE rather than GONE matters because the tap handler only toggles between VISIBLE
		// and INVISIBLE.
		mLinearLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// mCourseProfileActivity is already set here because onAttach runs before onCreate.
		mSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(mCourseProfileActivity);

		mExams = new ArrayList<Exams>();
		mStateManager = new TimeTabStateManager(
				mCourseProfileActivity);

		mTimeTableId = mStateManager.getSelectedTimeTableId();

		mIntent = mCourseProfileActivity.getIntent();

		// Names the course whose exams getExamsData queries.
		mCourseName = mIntent.getStringExtra("coursename");
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		mCourseProfileActivity = (CourseProfileActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.exams_course_profie, container,
				false);

		mLinearLayout = (LinearLayout) view.findViewById(R.id.list_viewclick);
		mExamsListView = (ListView) view.findViewById(R.id.tt_listview);

		mDeleteButton = (ImageButton) view.findViewById(R.id.delete_schedule);
		mDeleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				hideLinearLayout();
				alertDialog();
			}
		});

		mEditButton = (ImageButton) view.findViewById(R.id.edit_schedule);
		mEditButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				hideLinearLayout();
				// editExams reads mPosition, so the tapped row is copied in first.
				mPosition = mItemPosition;
				editExams();
			}
		});

		mShareButton = (ImageButton) view.findViewById(R.id.share_schedule);
		mShareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				hideLinearLayout();

				// Shares the row last tapped, read from the adapter at click time.
				Exams examsInstance = (Exams) mExamsListViewAdapter
						.getItem(mItemPosition);
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/html");
				shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Exams Details");
				// The month is stored one lower than shown, so a stored 0 prints as 1; parts are
				// not zero padded, so 9:05 prints as 9:5.
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Course Name: "
						+ examsInstance.getExamsName() + "\n"
						+ "Location: "
						+ examsInstance.getExamsLocation() + "\n"
						+ "Exams Date and Time: "
						+ examsInstance.getExamsYear()
						+ "-"
						+ (examsInstance.getExamsMonth() + 1) + "-"
						+ examsInstance.getExamsDay() + " "
						+ examsInstance.getExamsHour()
						+ ":"
						+ examsInstance.getExamsMinute());
				startActivity(Intent.createChooser(shareIntent,
						"Share via"));
			}
		});

		new GetSavedExams().execute();

		mExamsListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Stored even when this tap hides the panel, so the buttons act on the
						// latest row tapped.
						mItemPosition = position;

						// A tap fades the action bar out if shown and in if hidden.
						if (mLinearLayout.getVisibility() == View.VISIBLE) {

							mAnimUtils = AnimationUtils.loadAnimation(
									mCourseProfileActivity,
									R.anim.fade_out);
							mLinearLayout.setVisibility(View.INVISIBLE);
						} else if (mLinearLayout.getVisibility() == View.INVISIBLE) {

							mAnimUtils = AnimationUtils.loadAnimation(
									mCourseProfileActivity, R.anim.fade_in);
							mLinearLayout.setVisibility(View.VISIBLE);
						}

						mLinearLayout.startAnimation(mAnimUtils);
					}
				});

		mExamsListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						// Returning true consumes the long press after marking the row view
						// selected.
						view.setSelected(true);

						return true;
					}
				});

		mExamsListView
				.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);

		mExamsListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

			@Override
			public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

				return true;
			}

			@Override
			public void onDestroyActionMode(ActionMode mode) {

				// Only the count is reset; mSelectedItemsId keeps its ids until rows are
				// unchecked.
				mNumberOfSelections = 0;
			}

			@Override
			public boolean onCreateActionMode(ActionMode mode, Menu menu) {

				// Inflate the menu for the CAB
				MenuInflater inflater = mode.getMenuInflater();
				inflater.inflate(R.menu.tabbed, menu);

				// Kept so the checked-state callback can hide edit when more than one row is
				// checked.
				mEditMenuItem = menu.findItem(R.id.action_edit);

				return true;
			}

			@Override
			public boolean onActionItemClicked(ActionMode mode,
											   MenuItem item) {

				switch (item.getItemId()) {
					case R.id.action_edit:
						SparseBooleanArray checkedRows = mExamsListView.getCheckedItemPositions();
						// The checked array can hold false entries for rows unchecked earlier, so
						// the first true value is searched: for {2:false, 5:true} indexOfValue
						// gives 1 and keyAt gives row 5.
						mPosition = checkedRows.keyAt(checkedRows.indexOfValue(true));
						editExams();
						break;
					case R.id.action_delete:
						// The rows checked now: finishing the action mode below clears the list's own.
						final SparseBooleanArray checkedExams = mExamsListView.getCheckedItemPositions().clone();
						AlertDialog.Builder builder = new AlertDialog.Builder(
								mCourseProfileActivity);
						builder.setTitle("Delete Confirmation");
						builder.setMessage("Are you sure you want to delete this exams schedule?");
						builder.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {

											mTimeTabDatabase = new TimeTabDatabase(
													mCourseProfileActivity);
										// Walks the selection array from its end and passes the
										// slot of each checked row to deleteExams.
										for (int i = mExams.size() - 1; i >= 0; i--)
											if (checkedExams.get(i))
												mTimeTabDatabase
														.deleteExams((mSelectedItemsId[i]));
										mTimeTabDatabase.close();

											mCourseProfileActivity
													.getExamsFragment();
									}
								});

						builder.setNegativeButton("No", null);

						AlertDialog alert = builder.create();

						alert.show();
						break;
					default:
						break;
				}

				mTimeTabDatabase.close();
				mode.finish(); // Action picked, so close the CAB
				return true;
			}

			@Override
			public void onItemCheckedStateChanged(ActionMode mode,
												  int position, long id, boolean checked) {

				if (checked == true) {

					mNumberOfSelections++;

					// Edit applies to one row only: it is hidden at two checks and shown again
					// when the count falls back to one.
					if (mNumberOfSelections > 1)
						mEditMenuItem.setVisible(false);

					// The list's id for this row, later passed to deleteExams when several rows
					// are deleted.
					mSelectedItemsId[position] = (int) id;
				} else {

					mNumberOfSelections--;

					if (mNumberOfSelections == 1)
						mEditMenuItem.setVisible(true);

					mSelectedItemsId[position] = -1;
				}

				// The title shows the count in white, for example "3" for three checked rows.
				CharSequence text = Integer.toString(mNumberOfSelections);
				Spannable WordtoSpan = new SpannableString(text);
				WordtoSpan.setSpan(new ForegroundColorSpan(Color.WHITE), 0,
						WordtoSpan.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				mode.setTitle(WordtoSpan);
			}

		});

		return view;
	}

	/**
	 * Opens ExamsEdit for the row at mPosition, passing its fields and the index of its course
	 * among the selected timetable's course names.
	 */
	private void editExams() {

		Exams examsInstance = (Exams) mExamsListViewAdapter
				.getItem(mPosition);

		Intent intent = new Intent(mCourseProfileActivity,
				ExamsEdit.class);
		mTimeTabDatabase = new TimeTabDatabase(mCourseProfileActivity);
		Cursor cursor = mTimeTabDatabase.getCourseName(mTimeTableId);
		// Counts rows skipped before the name match: for courses Math, Physics, Chem and an exam
		// of Physics it ends at 1; with no match it ends at the row count.
		int coursePosition = 0;
		if (cursor != null) {

			if (cursor.moveToFirst()) {

				while (cursor.isAfterLast() == false) {

					String courseName = cursor
							.getString(cursor
									.getColumnIndex(TimeTabConstants.COURSE_NAME
											.toString()));
					if (courseName.contentEquals(examsInstance
							.getExamsName())) {
						break;
					}

					cursor.moveToNext();
                    coursePosition++;
				}
			}
		}

		cursor.close();
		mTimeTabDatabase.close();

		intent.putExtra(EXAMSID, examsInstance.getExamsId());
		intent.putExtra(EXAMSNAME, examsInstance.getExamsName());
		intent.putExtra(EXAMSHOUR, examsInstance.getExamsHour());
		intent.putExtra(EXAMSMINUTE, examsInstance.getExamsMinute());
		intent.putExtra(EXAMSDAY, examsInstance.getExamsDay());
		intent.putExtra(EXAMSMONTH, examsInstance.getExamsMonth());
		intent.putExtra(EXAMSYEAR, examsInstance.getExamsYear());
		intent.putExtra(EXAMSLOCATION, examsInstance.getExamsLocation());
		intent.putExtra(EXAMSCOURSEPOSITION, coursePosition);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// CLEAR_TOP closes activities above an ExamsEdit already running in the task instead of
		// stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Runs on the background thread: rebuilds mExams from the course's exam rows, giving each a
	 * colour and a short upper-case label.
	 */
	private void getExamsData() {

		mTimeTabDatabase = new TimeTabDatabase(mCourseProfileActivity);
		Cursor cursor = mTimeTabDatabase.getExamsData(mCourseName);
		// Cleared first so a reload replaces rows rather than appending them.
		mExams.clear();
		if (cursor != null) {

			if (cursor.moveToFirst()) {

				while (cursor.isAfterLast() == false) {

					int examsId = cursor.getInt(cursor
							.getColumnIndex(TimeTabConstants.EXAMS_ID
									.toString()));

					String examsCourse = cursor
							.getString(cursor
									.getColumnIndex(TimeTabConstants.EXAMS_COURSE
											.toString()));

					// Colour saved under the course name in the default preferences, red if none
					// is saved.
					int courseColor = mSharedPreferences.getInt(examsCourse,
							Color.RED);

					String examsLocation = cursor
							.getString(cursor
									.getColumnIndex(TimeTabConstants.EXAM_PLACE
											.toString()));

					long examsDate = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.EXAM_DATE.toString()));

					long startTimeInMiliSeconds = cursor.getLong(cursor.getColumnIndex(TimeTabConstants.EXAM_TIME.toString()));

					StringBuffer string = new StringBuffer(examsCourse);

					// Names of three characters or fewer become the label in upper case, for
					// example "art" gives "ART".
					if (examsCourse.length() <= 3) {

						string = new StringBuffer(examsCourse.toUpperCase());
					} else if (examsCourse.length() > 3) {

						// Longer names start with their upper-case first letter; a name with no
						// space stays at that, for example "Biology" gives "B".
						String firstString = examsCourse.substring(0, 1).toUpperCase();

						string = new StringBuffer(firstString);

						if (examsCourse.contains(" ")) {

						int index = examsCourse.indexOf(" ");

						// Keeps the leading space, so the second word starts at index 1.
						String substring = examsCourse.substring(index);

						// Looks only at the two characters after the first space, so any word
						// starting with one of these letters takes this branch. A second word of
						// one character goes to the else branch. Example: "Introduction
						// to Physics" gives "I", then getIndexOfString skips " to " and "P" is
						// added, giving "IP".
						if (substring.length() > 2 && (substring.startsWith(" and ")
								|| substring.substring(0, 3).trim().contains("to")
								|| substring.substring(0, 3).trim().contains("of")
								|| substring.substring(0, 3).trim().contains("in"))) {

							int lastIndex = 0;

							// Offset past the connecting word, or 1 when none of the full patterns
							// is present, which picks the second word's first letter: "Data
							// integration" gives "DI".
							lastIndex = getIndexOfString(substring);

							StringBuffer stringBuffer = new StringBuffer(substring.substring(lastIndex, substring.length()));

							// Empty when the offset reaches the end, as for a name ending in " and
							// ", and then nothing is added.
							if (stringBuffer.length() != 0) {

								stringBuffer.delete(1, stringBuffer.length());

								string.append(stringBuffer.toString().toUpperCase());
							}

						} else {

							// The first two characters are the space and the next letter, so the
							// trim leaves one letter.
							String stringToUpperCase = substring.substring(0, 2).toUpperCase().trim();
							string.append(stringToUpperCase);

							// indexOf finds the leading space at 0, so after the trim the
							// substring from 0 is the rest of the name from the second word.
							int index2 = substring.indexOf(" ");
							substring = substring.trim();
							substring = substring.substring(index2);
							// Adds the third word's first letter unless the rest holds "&":
							// "Computer Science Basics" gives "CSB", while "Arts & Crafts" stops
							// at "A&".
							if (substring.contains(" ")
									&& !substring.contains("&")) {

								index2 = substring.indexOf(" ");

								substring = substring.substring(index2);

								substring = substring.substring(0, 2)
										.toUpperCase().trim();
								

								string.append(substring);
							}
						}
					 }
					}

					// The label and colour travel with the row into the adapter.
					mExams.add(new Exams(examsId, examsCourse,
							examsLocation, examsDate, startTimeInMiliSeconds,
							string.toString(), courseColor));

					cursor.moveToNext();
				}
			}
		}

		cursor.close();
		mTimeTabDatabase.close();
	}

	/**
	 * Returns where the word after a connecting word starts in a substring beginning with a space:
	 * 4 for " to ", " in " or " of ", 5 for " and ", otherwise 1. Each pattern is searched
	 * anywhere in the substring, and the three four-character ones are tested first. Example: " of
	 * Art" gives 4, the index of "A".
	 */
	private int getIndexOfString(String substring) {

		int lastIndex;

		String toString = " to ";
		String andString = " and ";
		String inString = " in ";
		String ofString = " of ";

		if (substring.contains(toString) || substring.contains(inString)
				|| substring.contains(ofString)) {

			lastIndex = 4;
		} else if (substring.contains(andString)) {

			lastIndex = 5;
		} else {

			lastIndex = 1;
		}
		
		return lastIndex;
	}

	/**
	 * Returns a fresh fragment with no arguments; its state comes from the host activity in
	 * onAttach and onCreate.
	 */
	public static Fragment newInstance() {

		return new ExamsCourseProfile();
	}
}
