/*
 * Holds the server endpoint and the fixed values sent with the login request.
 */
package com.example.keyverificationonline;

public class Config {
    public static String BASE_URL = "http://203.0.113.10:82/HttpApiGb.ashx";
    public static String PASSWORD = "0";
    public static String APP_VERSION = "4";
}
