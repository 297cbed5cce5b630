/*
 * Settings screen fragment that builds its preferences from an XML resource, then tints the host
 * activity's window background and shows an up arrow on its action bar.
 */
package renbenor.android.timetab.preference;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import renbenor.android.timetab.R;

public class SettingsPreference extends PreferenceFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.settings_preference);
		// Needs an attached host activity with an action bar, since both are reached through
		// getActivity().
		getActivity().getWindow().setBackgroundDrawableResource(R.color.blue_transparent);
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
	}

}
