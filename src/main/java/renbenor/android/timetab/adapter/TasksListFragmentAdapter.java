package renbenor.android.timetab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import renbenor.android.timetab.R;
import renbenor.android.timetab.Tasks;

import java.util.List;

/**
 * Binds a task's course colour, initials and shortened course name into each row.
 */
public class TasksListFragmentAdapter extends ArrayAdapter<Tasks> {

	/**Static view Placeholder for TasksListFragmentAdapter Views*/
	private class ViewHolder{

		TextView courseName;
		TextView initials;/**short form of course name*/
		RelativeLayout colorIdentifier; /**shows background color of the Course Item*/

	}

	/**UI Context for the TasksListFragmentAdapter*/
	private Context mContext;

	/**Holds task data*/
	private List<Tasks> mData;

	/**Position compared against to choose the list animation*/
	private int mPosition = -1;

	public TasksListFragmentAdapter(Context context, List<Tasks> tasksData) {

		super(context, R.layout.listfragment_adapter, tasksData);
		mContext = context;
		mData = tasksData;
	}

	/** Returns the task ID*/
	@Override
	public long getItemId(int position) {
		return mData.get(position).getTaskId();
	}

	/** Displays the content of a {@link Tasks} in a view*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			// attachToRoot is false; the list attaches the row itself.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.listfragment_adapter, parent, false);// This needs to be flaged false 
			holder.colorIdentifier = (RelativeLayout) convertView.findViewById(R.id.course_scolor_initials);
			holder.courseName = (TextView) convertView.findViewById(R.id.courseName);
			holder.initials = (TextView) convertView.findViewById(R.id.course_initials);
			// The holder is kept on the row so recycled rows reuse the found views.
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
		mPosition = position;

		// A null course name throws at length().
		String courseName = mData.get(position).getTaskCourseName();
		// Names over 15 characters keep their first 15 and get " ..." added. A 20-character name
		// shows as 19.
		if(courseName.length() > 15){ 
			courseName = courseName.substring(0, 15).concat(" ...");

		}
		holder.colorIdentifier.setBackgroundColor(mData.get(position).getCourseColor());
		holder.courseName.setText(courseName);
		holder.initials.setText(mData.get(position).getCourseInitials());

		return convertView;
	}
}
