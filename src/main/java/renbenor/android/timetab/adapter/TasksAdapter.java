/*
 * Binds each Tasks item to a row of a task list, reusing rows through a ViewHolder kept in the
 * view's tag. getView slides each row in from the direction of scrolling and fills in the course
 * colour, initials, name and title. It fills the date line according to mWhich, which is fixed at
 * construction: the due date and time, a relative completion time, or either one depending on
 * whether the task is complete. The due date is a long whose decimal digits are split by position,
 * and getMonthName turns the month digits into a short name.
 */
package renbenor.android.timetab.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import renbenor.android.timetab.R;
import renbenor.android.timetab.Tasks;
import renbenor.android.timetab.ui.TasksCourseProfile;
import renbenor.android.timetab.ui.TasksFragment;

import java.util.Date;
import java.util.List;

public class TasksAdapter extends ArrayAdapter<Tasks> {

	/**Static view Placeholder for TasksAdapter Views*/
	private class ViewHolder{
		TextView courseInitials;
		TextView courseName;
		TextView taskDateAndTime;
		TextView taskTitle;
		LinearLayout colorIdentifier;
	}

	/**UI Context for the TasksAdapter*/
	private Context mContext;

	/**Holds task data*/
	private List<Tasks> mTasksData;

	/**
	 * Month names returned by getMonthName, in order from index 0 to 11.
	 */
	private final String JAN = "Jan";private final String FEB = "Feb";private final String MAR = "Mar";
	private final String APR = "Apr";private final String MAY = "May";private final String JUN = "June";
	private final String JUL = "July";private final String AUG = "Aug";private final String SEP = "Sept";
	private final String OCT = "Oct";private final String NOV = "Nov";private final String DEC = "Dec";

	/**Position compared against to choose the list animation*/
	private int mPosition = -1;

	/**Determines which time should be shown: time of completion or task date and time*/
	private int mWhich;

	public TasksAdapter(Context context, List<Tasks> tasksData, int which) {

		// The same list goes to ArrayAdapter, so the row count and mTasksData.get(position) use
		// the same items.
		super(context, R.layout.task_listview, tasksData);
		mTasksData = tasksData;
		mContext = context;
		mWhich = which;
	}

	/** Returns the task ID*/
	@Override
	public long getItemId(int position) {
		// Row ids are the tasks' own ids rather than their positions.
		return mTasksData.get(position).getTaskId();
	}

	/** Displays the content of a {@link Tasks} in a view*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A new row is inflated only when there is no recycled one. The holder is stored in the
		// tag so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.task_listview, parent, false);// This needs to be flaged false 
			holder.courseInitials = (TextView) convertView.findViewById(R.id.course_initials);
			holder.colorIdentifier = (LinearLayout) convertView.findViewById(R.id.course_color_initials);
			// The date or completion text is shown in the view with id course_lecturer.
			holder.taskDateAndTime = (TextView) convertView.findViewById(R.id.course_lecturer);
			holder.taskTitle = (TextView) convertView.findViewById(R.id.task_name);
			holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/**For animating the list view*/
		Animation animation = AnimationUtils.loadAnimation(
				mContext,
				(position > mPosition) ? R.anim.up_from_bottom
						: R.anim.down_from_top);
		convertView.startAnimation(animation);
		// The last position starts at -1, so row 0 counts as moving down. Later, a larger position
		// plays up_from_bottom and a smaller or equal one plays down_from_top.
		mPosition = position;

		Tasks tasks = mTasksData.get(position);		
		// The digits are read as yyyyMMddHHmm. For example, 201503071430 becomes "07-Mar-2015
		// 14:30". Fewer than 12 digits throw in substring.
		String taskDate = Long.toString(tasks.getTaskDate());
		// The month digits run 01 to 12, so subtracting one gives getMonthName's 0 to 11.
		int montNumber = Integer.parseInt(taskDate.substring(4, 6)) - 1;
		String monthName = getMonthName(montNumber);

		String date = taskDate.substring(6, 8).concat("-").concat(monthName).concat("-")
				.concat(taskDate.substring(0, 4));
		String time = taskDate.substring(8, 10).concat(":").concat(taskDate.substring(10, 12));

		holder.colorIdentifier.setBackgroundColor(tasks.getCourseColor());
		holder.courseInitials.setText(tasks.getCourseInitials());
		holder.courseName.setText(tasks.getTaskCourseName());

		long timeCompleted = tasks.getTimeCompleted();
		// The completion time is measured against the current clock at bind time, for example "5
		// minutes ago".
		String completionTime = DateUtils.getRelativeTimeSpanString(timeCompleted, 
				new Date().getTime(), 
				DateUtils.SECOND_IN_MILLIS).toString();

		switch(mWhich){
		case TasksFragment.UNCOMPLETED:holder.taskDateAndTime.setText(date + " " + time);break;
		case TasksFragment.COMPLETED:holder.taskDateAndTime.setText("Completed: "+completionTime);break;
		//The is for the dueTasks: shows a task schedule as due if task is not complete and as complete if task is complete
		case TasksCourseProfile.TASKSCOURSEPROFILEACTIVITY:
			// A completion time above zero marks the task as done.
			if(mTasksData.get(position).getTimeCompleted() > 0){
				holder.taskDateAndTime.setText("Completed: "+completionTime);
			}else{
				holder.taskDateAndTime.setText(date + " " + time);
			}
			break;
		}
		holder.taskTitle.setText(tasks.getTaskTitle());

		return convertView;
	}

	/**Converts the month number to month name*/
	private String getMonthName(int montNumber) {
		String monthName = "";
		// Any number outside 0 to 11 returns the empty string.
		switch(montNumber){
		case 0:monthName = JAN;break;
		case 1:monthName = FEB;break;
		case 2:monthName = MAR;break;
		case 3:monthName = APR;break;
		case 4:monthName = MAY;break;
		case 5:monthName = JUN;break;
		case 6:monthName = JUL;break;
		case 7:monthName = AUG;break;
		case 8:monthName = SEP;break;
		case 9:monthName = OCT;break;
		case 10:monthName = NOV;break;		
		case 11:monthName = DEC;break;		
		}
		
		return monthName;
	}
}
