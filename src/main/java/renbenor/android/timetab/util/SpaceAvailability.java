package renbenor.android.timetab.util;

public final class SpaceAvailability {

    private static final long MININMILLISEC = 60000;
    /**
     * The int product is 86,400,000, which fits before widening to long.
     */
    public static final long MILLISECINADAY = 1000 * 60 * 60 * 24;
    public static final long MILLISECINANHOUR = 1000 * 60 * 60;


    public static long getDurationInMillis(long startHour, long startMin, long endHour, long endMin){
        long startTimeInMillis = convertToMillisHr(startHour) + convertToMillisMin(startMin);
        long endTimeInMillis = convertToMillisHr(endHour) + convertToMillisMin(endMin);
        // Negative when the end is before the start; for example, 9:30 to 11:00 gives 5,400,000.
        return endTimeInMillis - startTimeInMillis;
    }
    public static long getTimeInMillis(long hour, long min){
        return convertToMillisHr(hour) + convertToMillisMin(min);
    }

    public static long convertToMillisMin(long minute){
        return minute * 60 * 1000;
    }

    public static long convertToMillisHr(long hours){

        return hours * 60 * 60 * 1000;
    }

    public static boolean checkForAvailability(long startHour, long startMin, long endHour, long endMin,
                                               long courseStartHour, long courseStartMin, long courseEndHour, long courseEndMin) {

        long startTimeInMillis = convertToMillisHr(startHour) + convertToMillisMin(startMin);
        long endTimeInMillis = convertToMillisHr(endHour) + convertToMillisMin(endMin);

        long courseStartTime = convertToMillisHr(courseStartHour) + convertToMillisMin(courseStartMin);
        long courseEndTime = convertToMillisHr(courseEndHour) + convertToMillisMin(courseEndMin);

        // When start equals end, the loop body never runs and the slot counts as available.
        if (startTimeInMillis <= endTimeInMillis) {
            /** Check for availability from start time to end time in increment of 1 minute.
             *  Check if any of these timings matches timings of an assigned course.
             * */
            long currentTimeInMillis = startTimeInMillis + MININMILLISEC;
            // Checks each minute after the start up to and including the end; the start minute
            // itself is never compared. All values are whole minutes, so the counter reaches the
            // stop value exactly.
            while (currentTimeInMillis != endTimeInMillis + MININMILLISEC) {
                // A minute on either course boundary, or inside the course, makes the slot
                // unavailable.
                if (currentTimeInMillis == courseStartTime
                        || (currentTimeInMillis > courseStartTime && currentTimeInMillis < courseEndTime)) {
                    return false;
                } else if (currentTimeInMillis == courseEndTime) {
                    return false;
                }
                currentTimeInMillis += MININMILLISEC;
            }
            return true;
        } else {
            /** Check for availability from start time back towards end time in decrement of 1 minute.
             *  Check if any of these timings matches timings of an assigned course.
             * */
            long currentTimeInMillis = startTimeInMillis + MININMILLISEC;
            while (currentTimeInMillis != endTimeInMillis + MININMILLISEC) {
                if (currentTimeInMillis == courseStartTime) {
                    return false;
                } else if (currentTimeInMillis == courseEndTime) {
                    return false;
                }
                currentTimeInMillis -= MININMILLISEC;
            }
            return true;
        }
    }
}
