package renbenor.android.timetab;

public class Exams {

    private int mExamsId, mExamsIdentifier;
    private String mExamsName, mExamsInitials, mExamsLocation;
    private long mExamsYear, mExamsMonth, mExamsDay, mExamsHour, mExamsMinute, mExamsDate, mExamsTime;

    public Exams (int examsId, String examsName, String examsLocation,long examsDate, long examsTime,String examsInitials, int examsIdentifier){
        mExamsId = examsId;
        mExamsName = examsName;
        mExamsDate = examsDate;
        mExamsIdentifier = examsIdentifier;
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
        String examsTim = Long.toString(mExamsTime);
        while (examsTim.length() < 4){
            examsTim = "0" + examsTim;
        }
        mExamsHour = Long.parseLong(examsTim.substring(0, 2));
        String examsMinute = examsTim.substring(2, 4);
        mExamsMinute = Long.parseLong(examsMinute);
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
     * Only name, initials and identifier are set. The adapters use the identifier as a color, and
     * all date fields stay 0.
     */
    public Exams(String examsName, String examsInitials, int examsIdentifier){
        mExamsName = examsName;
        mExamsIdentifier = examsIdentifier;
        mExamsInitials = examsInitials;
    }

    public long getExamsTime(){ return mExamsTime; }

    public long getExamsDate(){ return mExamsDate; }

    public int getExamsIdentifier(){
        return mExamsIdentifier;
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
