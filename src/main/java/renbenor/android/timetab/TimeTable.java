package renbenor.android.timetab;

public class TimeTable {

    private String mTimeTableName;
    private int mTimeTableId;

    public TimeTable(int timeTableId, String timeTabName) {
        mTimeTableId = timeTableId;
        mTimeTableName = timeTabName;
    }

    public int getTimeTableId() {
        return mTimeTableId;
    }

    public String getTimeTableName() {
        return mTimeTableName;
    }

    /**
     * ArrayAdapter displays items through toString, so the timetable name is shown.
     */
    @Override
    public String toString(){
        return getTimeTableName();
    }

}
