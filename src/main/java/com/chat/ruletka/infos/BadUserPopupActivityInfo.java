/*
 * Holds one set of bad-user popup settings. UserInfo sorts these by type and picks one by
 * userType, coutries or room, and stringTypeToInt turns a text level into the matching type
 * constant.
 */
package com.chat.ruletka.infos;

import com.chat.ruletka.PublicHeaderDef;

public class BadUserPopupActivityInfo {
    public int step       = 0;
    public int type       = 0;
    public int maxTimeLimit       = 0;
    public int pictureTracehold = 0;
    public int connectionLimit =0;
    public int userType = 0;
    public String[] coutries = null;
    public String room = null;


    /**
     * Maps "easy", "medium" and "hard" to their constants and any other string to -1; a null
     * string makes the switch throw NullPointerException.
     */
    public static int stringTypeToInt(String stringType) {
        int intType =-1;
        switch (stringType) {
            case "easy":
                intType = PublicHeaderDef.BadUserPopupActivityInfoType.EASY;
                break;
            case "medium":
                intType = PublicHeaderDef.BadUserPopupActivityInfoType.MEDIUM;
                break;
            case "hard":
                intType = PublicHeaderDef.BadUserPopupActivityInfoType.HARD;
                break;
        }
        return intType;
    }

}
