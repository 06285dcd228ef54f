/*
 * Reads the duration that follows a keyword in a string, written as hours:minutes:seconds, and
 * returns it in seconds.
 */
package com.belvotia.typoplus.MT;

public class MTStringTimeToFloat
{
    public static float stringToSeconds(String string, String keyWord)
    {
        int index = string.indexOf(keyWord);
        // If the keyword is missing, the result is 0.
        if(index <= -1) return 0;
        string = string.substring(index + keyWord.length());

        float result = 0;

        String split[] = string.split(":");
        // Parts are read from the left, so "02:30" means 2 hours 30 minutes, which is 9000
        // seconds. "Time=01:02:03.5" with keyword "Time=" gives 3600 + 120 + 3.5 = 3723.5.
        if (split.length > 0) result += 60*60*Float.parseFloat(split[0]);
        if (split.length > 1) result += 60*Float.parseFloat(split[1]);
        if (split.length > 2) result += Float.parseFloat(split[2]);

        return result;
    }
}
