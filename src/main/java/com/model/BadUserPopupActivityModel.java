/*
 * Public mutable fields with defaults, plus a static helper that maps the names easy, medium and
 * hard to 0, 1 and 2.
 */
package com.model;

public class BadUserPopupActivityModel {

    public int type;
    public int step = 0;
    public int maxTimeLimit = 0;
    public int pictureTracehold = 0;
    public int connectionLimit = 0;
    public int userType = 0;
    public String coutries[] = null;
    public String room = null;


    public static int stringTypeToInt(String stringType){

        // Case-sensitive; a null stringType throws NullPointerException.
        switch (stringType){
            case "easy": return 0;
            case "medium": return 1;
            case "hard": return 2;
        }

        // Any unmatched name, such as "expert", falls through to -1.
        return -1;
    }

}
