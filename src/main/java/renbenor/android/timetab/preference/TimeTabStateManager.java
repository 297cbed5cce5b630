package renbenor.android.timetab.preference;

import android.content.Context;
import android.content.SharedPreferences;

import renbenor.android.timetab.constants.TimeTabConstants;

/**
 * Reads and writes app state in one private preferences file, committing each value as it is
 * saved.
 */
public class TimeTabStateManager {

	/**
	 * KEY to store and retrieve Hours left for the current day.
	 */
	private final static String NUMBEROFHOURSINADAY = "number_of_hours";

	/***
	 * KEY to store and retrieve name of the user given Time table.
	 */
	private final static String TIMETABLENAME = "timetable_name";

	/**
	 * KEY to store and retrieve the Id of the Selected Time table in the DrawerList.
	 */
	private final static String SELECTED_TIMETABLE_ID = "selected_timetable_id";

	/***
	 * Tag used to detect the selected item in the DrawerList.
	 */
	private final static String DRAWER_SELECTED_ITEM = "drawer_selected_item";

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;

	public TimeTabStateManager(Context context) {
		// Private mode, so only this app can read the file.
		mSharedPreferences = context.getSharedPreferences(TimeTabConstants.PREFERENCE_NAME.toString(), Context.MODE_PRIVATE);
	}

	public void saveHoursLeft(int hoursValue) {
		mEditor = mSharedPreferences.edit();
		mEditor.putInt(NUMBEROFHOURSINADAY, hoursValue);

		// commit() writes synchronously before returning; its success flag is ignored here.
		mEditor.commit();
	}

	public void saveTimeTableName(String ttName) {
		mEditor = mSharedPreferences.edit();
		mEditor.putString(TIMETABLENAME, ttName);

		mEditor.commit();
	}

	public String getTTName() {
		// Returns "Default" until a name has been saved.
		return mSharedPreferences.getString(TIMETABLENAME, "Default");
	}

	/***
	 * Method used to get the current left hour.
	 * 
	 * @return an integer.
	 */
	public int getHoursLeft() {
		// Falls back to 24 when nothing has been saved yet.
		return mSharedPreferences.getInt(NUMBEROFHOURSINADAY, 24);
	}

	/***
	 * Method used to save the current selected time table Id.
	 * 
	 * @param timeTableId
	 *            Time table Id
	 */
	public void saveSelectedTimeTableId(int timeTableId) {
		mEditor = mSharedPreferences.edit();
		mEditor.putInt(SELECTED_TIMETABLE_ID, timeTableId);

		mEditor.commit();
	}

	/**
	 * Method to store the current selected item in the DrawerList.
	 * 
	 * @param position
	 *            Integer field.
	 */
	public void saveDrawerSelectedPosition(int position) {
		mEditor = mSharedPreferences.edit();
		mEditor.putInt(DRAWER_SELECTED_ITEM, position);

		mEditor.commit();
	}

	/**
	 * Method to get the current selected item in the DrawerList.
	 * 
	 * @return Integer field.
	 */
	public int getDrawerSelectedItem() {
		// Falls back to the first drawer item, position 0.
		return mSharedPreferences.getInt(DRAWER_SELECTED_ITEM, 0);
	}

	/***
	 * Method used to get the currently selected Time table Id.
	 * 
	 * @return Time table Id
	 */
	public int getSelectedTimeTableId() {
		// Falls back to time table id 1 when no selection has been saved.
		return mSharedPreferences.getInt(SELECTED_TIMETABLE_ID, 1);
	}
}
