/*
 * Shows one course in a ViewPager of three tab pages, using the activity's title from the
 * "coursename" extra. showPages installs a new FragmentStatePagerAdapter each time, which discards
 * the old pages. getExamsFragment and getTaksFragment call it to rebuild the pages and land on
 * exams or tasks.
 */
package renbenor.android.timetab.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import renbenor.android.timetab.R;

/**
 * A course's profile, titled with its "coursename" extra: its schedules, exams and tasks, a page
 * each.
 */
public class CourseProfileActivity extends FragmentActivity {

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.tabbed_fragment);
        setTitle(getIntent().getStringExtra(CoursesFragment.COURSENAME));
        mViewPager = (ViewPager) findViewById(R.id.pager);
        showPages(0);
    }

    /**
     * Builds the three pages afresh, so each reloads its list, and shows the given one
     */
    private void showPages(int page) {
        final String[] titles = {getString(R.string.title_section1), getString(R.string.title_section2),
                getString(R.string.title_section3)};
        // A fresh adapter gets every page recreated through getItem rather than reused.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Page 0 is the schedule page, 1 exams and 2 tasks. The count comes from the three
                // titles, so positions above 2 never occur.
                switch (position) {
                    case 1:
                        return ExamsCourseProfile.newInstance();
                    case 2:
                        return new TasksCourseProfile();
                    default:
                        return new TabbedFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // Called after setAdapter, so it selects a page of the new adapter.
        mViewPager.setCurrentItem(page);
    }

    /**
     * Reloads the exams page
     */
    public void getExamsFragment() {
        showPages(1);
    }

    /**
     * Reloads the tasks page
     */
    public void getTaksFragment() {
        showPages(2);
    }
}
