/*
 * Fills an about list: getView inflates a row with two texts or reuses a recycled one through the
 * ViewHolder kept in its tag, sets both texts from the lists at the same position, and slides the
 * row in. The slide direction depends on mPosition, the last position bound, so moving down the
 * list plays one animation and moving back plays the other.
 */
package renbenor.android.timetab.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import renbenor.android.timetab.R;

import java.util.List;

/**
 * About rows: row i shows mainTexts[i] over subTexts[i]. The main list sets the row count, so the
 * sub list needs at least as many entries.
 */
public class AboutAdapter extends ArrayAdapter<String> {

    private Context mContext;
    private List<String> mMainTexts;
    private List<String> mSubTexts;
    /**
     * Starts at -1, so the first row bound, position 0, counts as moving down and slides up from
     * the bottom.
     */
    private int mPosition = -1;

    public AboutAdapter(Context context, List<String> mainTexts, List<String> subTexts) {
        super(context, R.layout.custom_about_listview, mainTexts);
        mContext = context;
        mMainTexts = mainTexts;
        mSubTexts = subTexts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.custom_about_listview, parent, false);
            viewHolder.mainText = (TextView) convertView.findViewById(R.id.maintext);
            viewHolder.subText = (TextView) convertView.findViewById(R.id.subtext);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Example: after row 5, row 6 gets up_from_bottom and row 4 gets down_from_top; binding
        // row 5 again also gets down_from_top, since the test is strictly greater.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > mPosition) ?
                R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(animation);
        mPosition = position;

        viewHolder.mainText.setText(mMainTexts.get(position));
        viewHolder.subText.setText(mSubTexts.get(position));
        return convertView;
    }

    private class ViewHolder {
        TextView mainText, subText;
    }
}
