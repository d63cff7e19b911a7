package com.elsatro;

/**
 * User-facing message strings. The no-internet dialog in MainActivity uses
 * noInternetTryAgainConnection.
 */
public class MessagesAccess
{
    public static String noInternetConnection = "Please check your internet connection & try again later.";
    public static String noInternetTryAgainConnection = "Please check your internet connection.";
}
