/*
 * Shows an about screen whose rows come from two string-array resources and turns taps on rows 1
 * to 5 into outside actions. Those actions are the store listing, the website, an email draft, a
 * Facebook profile and a Twitter profile. onCreate fills the two lists through
 * loadStringIntoArrayAdapter before giving them to AboutAdapter. The click listener sends each
 * position to a helper that starts a view intent. The store, Twitter and Facebook helpers fall
 * back to a web page when the preferred app is missing. The action bar's home item returns to
 * MainActivity.
 */
package renbenor.android.timetab.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import renbenor.android.timetab.R;
import renbenor.android.timetab.adapter.AboutAdapter;

import java.util.ArrayList;
import java.util.List;

public class AboutActivity extends Activity {
	/**
	 * Constants
	 */
	private static final String RENBENOR_EMAIL = "contact@studio.example";
	private static final String RENBENOR_FACEBOOK_ID = "FACEBOOK_PROFILE_ID";
	private static final String RENBENOR_WEBSITE = "http://www.studio.example";
	/**
	 * Selectors that tell loadStringIntoArrayAdapter which list a string array is appended to.
	 */
	private static final int MAINABOUTTEXT = 1;
	private static final int SUBABOUTTEXT = 2;
	
	/**
	 * Lists
	 */
	private List<String> mMainAboutText;
	private List<String> mSubAboutText;
	
	/**
	 * String arrays
	 */
	private String[] mMainAboutTextArray;
	private String[] mSubAboutTextArray;
	
	/**
	 * ListView
	 */
	private ListView mAboutListView;
	
	/**
	 * Shared by the website and store helpers, each of which overwrites it before starting it.
	 */
	private Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		/**
		 * Lists which are going to be sent to the adapter
		 */
		mMainAboutText = new ArrayList<String>();
		mSubAboutText = new ArrayList<String>();

		/**
		 * This is used by MainAbout TextViews
		 */
		mMainAboutTextArray = getResources().getStringArray(R.array.mainabouttext);
		// The loader appends to the list fields, so those lists must exist before these calls, and
		// both must be filled before the adapter is built below.
		loadStringIntoArrayAdapter(mMainAboutTextArray, MAINABOUTTEXT);

		/**
		 * This is used by SubAbout TextViews
		 */
		mSubAboutTextArray = getResources().getStringArray(R.array.subabouttext);
		loadStringIntoArrayAdapter(mSubAboutTextArray, SUBABOUTTEXT);

		/**
		 * Initializing the listview
		 */
		mAboutListView = (ListView) findViewById(R.id.list);
		AboutAdapter aboutAdapter = new AboutAdapter(this, mMainAboutText, mSubAboutText);
		mAboutListView.setAdapter(aboutAdapter);

		mAboutListView.setOnItemClickListener(mOnItemClickListener);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// No items are added here; the only item the handler below acts on is the action bar's
		// home button.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(AboutActivity.this, MainActivity.class);
			// CLEAR_TOP finishes the activities above an existing MainActivity in the task instead
			// of stacking another one over this screen.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			result = true;
			break;		
		}
		
		return result;
	}
	
	/**
	 * The OnItemClick listener for
	 * the ListView
	 *
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 and any position above 5 fall through with no action.
			switch (position) {
			case 1:
				callPlayStoreApp();
				break;
				
			case 2:
				openRenbenorWebsite();
				break;
				
			case 3:
				emailToRenbenor();
				break;
				
			case 4:
				callFacebookApp();
				break;
				
			case 5:
				callTwitterApp();
				break;
			}
		}	
		
		private void openRenbenorWebsite() {
			Uri uri = Uri.parse(RENBENOR_WEBSITE);
			mIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(mIntent);
		}

		private void callTwitterApp() {
			// The app's own URI scheme is tried first. When no activity handles it, startActivity
			// throws ActivityNotFoundException and the web profile opens instead.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=studioapp"));
			
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/!#/studioapp")));
			}
		}

		private void callFacebookApp() {
			PackageManager packageManager = getApplicationContext().getPackageManager();
			 
			try {
			    // Throws NameNotFoundException when the Facebook app is absent, which falls back
			    // to the web page.
			    packageManager.getPackageInfo("com.facebook.katana", 0);
			    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + RENBENOR_FACEBOOK_ID));
			    startActivity(facebookIntent);
			} catch (PackageManager.NameNotFoundException e) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + RENBENOR_FACEBOOK_ID)));
			} catch (ActivityNotFoundException e1) {
				// Reached when the installed app is found but no activity takes the profile URI;
				// the tap then only logs the stack trace.
				e1.printStackTrace();
			}
		}

		private void callPlayStoreApp() {
			// The listing is keyed by this app's own package name, and the web listing below is
			// used when no store app handles the market scheme.
			Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
			mIntent = new Intent(Intent.ACTION_VIEW, uri);
			
			try {
				startActivity(mIntent);
			} catch (ActivityNotFoundException e) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName()));
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Appends every element of stringArray to the list chosen by aboutText. A null array or an
	 * unknown selector leaves both lists unchanged, and repeated calls add duplicates.
	 */
	private void loadStringIntoArrayAdapter(String[] stringArray, int aboutText) {
		
		if (stringArray != null) {
			switch (aboutText) {
			case MAINABOUTTEXT:
				for (String mainAboutText : stringArray) {
					mMainAboutText.add(mainAboutText);
				}
				break;
				
			case SUBABOUTTEXT:
				for (String subAboutText : stringArray) {
					mSubAboutText.add(subAboutText);
				}
				break;
			}
		}
	}
	
	protected void emailToRenbenor() {
		try {
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);  
			// The intent names one mail app's compose activity directly, so if that app is absent
			// the catch only logs and nothing opens.
			sendIntent.setClassName("com.google.android.gm", 
					"com.google.android.gm.ComposeActivityGmail");
			sendIntent.setDataAndType(Uri.parse("mailto:" + RENBENOR_EMAIL), "text/plain");
			sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {RENBENOR_EMAIL});
			startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
