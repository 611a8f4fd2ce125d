/*
 * Int constants in two numbering runs: REQUEST_ values count 1 to 11 and RESPONSE_ values count 1
 * to 13, so equal numbers recur across the runs and only the side a value is compared on tells
 * them apart.
 */
package com.dalvetia.calendar.values;

public class Codes {

    public static final int REQUEST_ADD = 1;
    public static final int REQUEST_EDIT = 2;
    public static final int REQUEST_SEARCH = 3;
    public static final int REQUEST_LOGIN = 4;
    public static final int REQUEST_REGISTER = 5;
    public static final int REQUEST_LUNAR = 6;
    public static final int REQUEST_ADD_EVENT = 7;
    public static final int REQUEST_LIST_EVENT = 8;
    public static final int REQUEST_PERSONAL = 9;
    public static final int REQUEST_CARD = 10;
    public static final int REQUEST_SETTING = 11;

    public static final int RESPONSE_NOTE = 1;
    public static final int RESPONSE_REMIND = 2;
    public static final int RESPONSE_ALARM = 3;
    public static final int RESPONSE_BACKLOG = 4;
    public static final int RESPONSE_LOGIN = 5;
    public static final int RESPONSE_REGISTER = 6;
    public static final int RESPONSE_LUNAR = 7;
    /**
     * Same value, 7, as RESPONSE_LUNAR, so a check against either constant also matches the other.
     */
    public static final int RESPONSE_ADD_EVENT = 7;
    public static final int RESPONSE_LIST_EVENT = 8;
    public static final int RESPONSE_CHOOSE_IMAGE = 9;
    public static final int RESPONSE_PERSONAL = 10;
    public static final int RESPONSE_CARD = 11;
    public static final int RESPONSE_SPECIAL_DAY = 12;
    public static final int RESPONSE_DIARY = 13;

    /**
     * Set at 100, above both runs, so it equals no other constant here.
     */
    public static final int REQUEST_PERMISSION = 100;

}
