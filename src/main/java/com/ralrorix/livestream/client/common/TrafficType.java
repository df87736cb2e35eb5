/*
 * Integer codes 0 to 3 for kinds of traffic plan, with display labels for the month, year and
 * concurrent-client plans.
 */
package com.ralrorix.livestream.client.common;

public class TrafficType {
    
    public static int TRAFFIC_ONE = 0;
    public static int TRAFFIC_MONTH = 1;
    public static int TRAFFIC_YEAR = 2;
    public static int TRAFFIC_MAX_CLIENT = 3;
    
    public static String TRAFFIC_MONTH_TIP = "包月套餐";
    public static String TRAFFIC_YEAR_TIP = "包年套餐";
    public static String TRAFFIC_MAX_CLIENT_TIP = "并发数套餐";
    
}
