package renbenor.android.timetab;

public class Exams {

    private int mExamsId, mCourseColor;
    private String mExamsName, mExamsInitials, mExamsLocation;
    private long mExamsYear, mExamsMonth, mExamsDay, mExamsHour, mExamsMinute, mExamsDate, mExamsTime;

    public Exams (int examsId, String examsName, String examsLocation,long examsDate, long examsTime,String examsInitials, int courseColor){
        mExamsId = examsId;
        mExamsName = examsName;
        mExamsDate = examsDate;
        mCourseColor = courseColor;
        mExamsInitials = examsInitials;
        mExamsTime = examsTime;
        mExamsLocation = examsLocation;

        // examsDate must be an eight-digit yyyyMMdd number. Fewer digits make substring throw
        // StringIndexOutOfBoundsException.
        mExamsYear = Long.parseLong(Long.toString(mExamsDate).substring(0, 4));
        mExamsMonth = Long.parseLong(Long.toString(mExamsDate).substring(4, 6));
        mExamsDay = Long.parseLong(Long.toString(mExamsDate).substring(6, 8));
        // The time is stored as HHMM in a long, so leading zeros are lost. Zeros are put back up
        // to four digits, so 930 becomes "0930" and 30 becomes "0030".
        String timeDigits = Long.toString(mExamsTime);
        while (timeDigits.length() < 4){
            timeDigits = "0" + timeDigits;
        }
        mExamsHour = Long.parseLong(timeDigits.substring(0, 2));
        mExamsMinute = Long.parseLong(timeDigits.substring(2, 4));
    }

    /**
     * Id, location and the raw date and time stay unset.
     */
    public Exams (String examsName, String examsLocation,long examsDate, long examsTime){
        mExamsName = examsName;
        mExamsYear = Long.parseLong(Long.toString(examsDate).substring(0, 4));
        mExamsMonth = Long.parseLong(Long.toString(examsDate).substring(4, 6));
        mExamsDay = Long.parseLong(Long.toString(examsDate).substring(6, 8));
        mExamsHour = examsTime / 100;
        // examsTime is stored as HHMM
        mExamsMinute = examsTime % 100;
    }


    public long getExamsYear(){
        return mExamsYear;
    }

    /**
     * Stored months run from 1; this returns them from 0, matching java.util.Calendar.
     */
    public long getExamsMonth(){
        return mExamsMonth - 1;
    }

    public long getExamsDay(){
        return mExamsDay;
    }

    public long getExamsHour(){
        return mExamsHour;
    }

    public long getExamsMinute(){
        return mExamsMinute;
    }
    public int getExamsId(){
        return mExamsId;
    }

    /**
     * Only name, initials and course color are set, and all date fields stay 0.
     */
    public Exams(String examsName, String examsInitials, int courseColor){
        mExamsName = examsName;
        mCourseColor = courseColor;
        mExamsInitials = examsInitials;
    }

    public long getExamsTime(){ return mExamsTime; }

    public long getExamsDate(){ return mExamsDate; }

    public int getCourseColor(){
        return mCourseColor;
    }

    public String getExamsName(){
        return mExamsName;
    }

    public String getExamsInitials(){
        return mExamsInitials;
    }

    public String getExamsLocation(){
        return mExamsLocation;
    }


}
