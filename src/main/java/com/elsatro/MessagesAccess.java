package com.elsatro;

/**
 * User-facing message strings. The no-internet dialog in MainActivity uses
 * noInternetTryAgainConnection, and its location-permission dialog allowLocationPermission.
 */
public class MessagesAccess
{
    public static String noInternetConnection = "Please check your internet connection & try again later.";
    public static String noInternetTryAgainConnection = "Please check your internet connection.";
    public static String allowLocationPermission = "Please allow location access for this app in Settings, then try again.";
}
