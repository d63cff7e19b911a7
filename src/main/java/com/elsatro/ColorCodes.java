/*
 * Turns a weather icon code into the hex color string that CurrentDayFragment hands to
 * Color.parseColor for its background.
 */
package com.elsatro;

public class ColorCodes
{
    /**
     * Matching is exact and case-sensitive. Each code ending in d shares its color with the same
     * code ending in n, so 01d and 01n both give #F26C4F. Any other string, including empty, falls
     * through to #1C1C1C, and null throws on the first equals.
     */
    public static String getColorCode(String value)
    {
        if (value.equals("01d"))
        return "#F26C4F";
        else if (value.equals("01n"))
            return "#F26C4F";
        else if (value.equals("02d"))
            return "#006880";
        else if (value.equals("02n"))
            return "#006880";
        else if (value.equals("03d"))
            return "#006880";
        else if (value.equals("03n"))
            return "#006880";
        else if (value.equals("04d"))
            return "#006880";
        else if (value.equals("04n"))
            return "#006880";
        else if (value.equals("09d"))
            return "#1C1C1C";
        else if (value.equals("09n"))
            return "#1C1C1C";
        else if (value.equals("10d"))
            return "#1C1C1C";
        else if (value.equals("10n"))
            return "#1C1C1C";
        else if (value.equals("11d"))
            return "#344C70";
        else if (value.equals("11n"))
            return "#344C70";
        else if (value.equals("13d"))
            return "#00D2DA";
        else if (value.equals("13n"))
            return "#00D2DA";
        else if (value.equals("50d"))
            return "#00112B";
        else if (value.equals("50n"))
            return "#00112B";
        else
            return "#1C1C1C";
    }
}
