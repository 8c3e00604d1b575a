/*
 * Holds one user's identity fields and a creation time parsed from a timestamp string, and picks
 * which bad-user popup settings apply to that user. The caller sets the user type and the settings
 * list through setters and sets the static userCountry, which all instances share.
 * specifyBadUserPopupActivityInfo then stores the chosen entry in badUserPopupActivityInfo.
 */
package com.chat.ruletka.infos;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

public class UserInfo {
    /**
     * Static, so one country serves every UserInfo; specifyBadUserPopupActivityInfo does nothing
     * while it is null.
     */
    public static CountryInfo userCountry ;

    public String userId          = "";
    public Date   createdAt       = null;
    public String initalAddr      = "";

    public String createdAtStr    = "";
    public String hmac            = "";
    public Boolean preIsSelfCountry    = false;
    public Boolean isSelfCountry  = false;
    public Boolean isHideFilterButton = false;
    public Boolean isArabCountry = false;

    /**
     * -1 means not set; the selection below does nothing until setUserType supplies another value.
     */
    public int _userType                  = -1  ;
    public BadUserPopupActivityInfo badUserPopupActivityInfo = null;
    public int currentTime                = 0   ;
    public int currentConnectionStep      = 0   ;
    public String room                    = ""   ;
    public ArrayList<BadUserPopupActivityInfo> _list = null;
    /**
     * Sorts _list in place by ascending type, which reorders the caller's list, then walks it and
     * keeps the first entry matched by user type, user country or room. If nothing matches, the
     * field keeps its earlier value. Example: entries of type 0 (userType 5, countries ["DE"],
     * room "a") and type 1 (userType 3, empty countries); a user of type 3 from RU in room "b"
     * skips the first entry and selects the second.
     */
    public void specifyBadUserPopupActivityInfo(){

        if(( _userType != -1 )
                &&( userCountry != null )
                &&( _list != null )) {
            Collections.sort(_list, new Comparator<BadUserPopupActivityInfo>() {
                @Override
                public int compare(BadUserPopupActivityInfo a, BadUserPopupActivityInfo b) {
                    if (a.type < b.type) {
                        return -1;
                    } else if (a.type > b.type) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            });
            int len = _list.size();
            for (int i = 0; i < len; i++) {
                BadUserPopupActivityInfo badUserPopupActivityInfoTmp = _list.get(i);
                // Any of three tests can select an entry: same userType, a matching country, or
                // the same room.
                if (_userType == badUserPopupActivityInfoTmp.userType) {
                    badUserPopupActivityInfo = badUserPopupActivityInfoTmp;
                }
                // Each entry's coutries must be a non-null array; an empty one matches no country.
                int lenCountries = badUserPopupActivityInfoTmp.coutries.length;
                for (int j = 0; j < lenCountries; j++) {
                    if (userCountry.countryCode.equals(badUserPopupActivityInfoTmp.coutries[j])) {
                        badUserPopupActivityInfo = badUserPopupActivityInfoTmp;
                        break;
                    }
                }
                // The == test covers both rooms being null, where calling equals would not be
                // possible.
                if (room == badUserPopupActivityInfoTmp.room
                        || (room != null && room.equals(badUserPopupActivityInfoTmp.room))) {
                    badUserPopupActivityInfo = badUserPopupActivityInfoTmp;
                }

                // Stop at the first matching entry of the easiest type
                if (badUserPopupActivityInfo == null){
                    continue;
                }else {
                    // The list is sorted by type, so the first match is of the easiest type.
                    return;
                }
            }
        }
    }

    public void setUserType(int userType){this._userType=userType;}
    /**
     * The list is kept, not copied, and is later sorted in place.
     */
    public void setBadUserPopupActivityInfoList(ArrayList<BadUserPopupActivityInfo> list){this._list=list;}
    /**
     * The raw string is always kept. If parsing fails, createdAt becomes null. The trailing Z is
     * matched literally, and the time is read as UTC.
     */
    public void setCreatedAt(String stringDate){
        this.createdAtStr=stringDate;
        // A string without the ".SSS" fraction does not match this pattern, so it leaves createdAt
        // null.
        String df = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat sdf = new SimpleDateFormat(df);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d =null;
        try {
            d = sdf.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.createdAt = d;
    }
    public void setHmac(String hmac) {
        this.hmac=hmac;
    }
    public void setInitalAddr(String initialAddr) {
        this.initalAddr=initialAddr;
    }
    public void setUserId(String userId) {
        this.userId=userId;
    }


    public Date getCreatedAt() {
        return this.createdAt;
    }
    public String getHmac() {
        return this.hmac;
    }
    public String getInitialAddr() {
        return this.initalAddr;
    }
    public String getUserId() {
        return this.userId;
    }
}
