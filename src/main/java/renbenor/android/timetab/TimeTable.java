/*
 * Pairs a timetable's id with its name; toString returns the name, so an ArrayAdapter showing
 * TimeTable objects displays the name text.
 */
package renbenor.android.timetab;

public class TimeTable {

    private String mTimeTableName;
    private int mTimeTableId;

    public TimeTable(int timeTableId, String timeTableName) {
        mTimeTableId = timeTableId;
        mTimeTableName = timeTableName;
    }

    public int getTimeTableId() {
        return mTimeTableId;
    }

    public String getTimeTableName() {
        return mTimeTableName;
    }

    @Override
    public String toString(){
        return getTimeTableName();
    }

}
