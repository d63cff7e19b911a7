/*
 * Shared request base URLs, each ending in ? for appended parameters, and the preferences file
 * name.
 */
package com.elsatro;

public class HostUrl
{
    public static String apiUrlForcast = "https://api.openweathermap.org/data/2.5/forecast?";

    public static String apiUrlWeather = "https://api.openweathermap.org/data/2.5/weather?";

    public static String prefName = "weather_mainia";
}
