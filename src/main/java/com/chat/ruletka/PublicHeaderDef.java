/*
 * Holds the app's shared visual and network settings as public static fields, plus nested
 * int-constant classes and enums used as type codes. Colors are parsed once from hex strings when
 * the class loads. The size fields start as dp values, and convertDpToPxs rewrites them in place
 * as pixels, so it multiplies whatever they hold at the time. resetParams puts the dp values back
 * and should run before each new conversion; otherwise a second call scales an already converted
 * value again.
 */
package com.chat.ruletka;

import android.content.Context;
import android.graphics.Color;

public class PublicHeaderDef {
    public static int AVATAR_WIDTH = 0;
    public static int BUTTON_ICON_WIDTH = 0;
    /**
     * Colors come from Color.parseColor, which accepts #RRGGBB or #AARRGGBB. A malformed string
     * would throw while the class first loads and fail its static initialization.
     */
    public static int BACKGRUND_COLOR = Color.parseColor("#e8f0f5");
    public static int BACKGRUND_COLOR2 = Color.parseColor("#f5f5f5");
    /**
     * This is a dp value until convertDpToPxs turns it into pixels, and resetParams restores it to
     * 12.
     */
    public static int ALERT_WINDOW_MARGIN = 12;
    public static int BITMAP_SIZE = 160;
    /**
     * The initial 9 never survives conversion, because convertDpToPxs sets 4 or 8 pixels depending
     * on screen density and copies that into BORD_OFFSET_BUTTON.
     */
    public static int BORD_OFFSET = 9;
    public static int BORD_OFFSET_BUTTON = 9;
    /**
     * With eight hex digits the first pair is alpha, so 0x33 is 51 of 255, which gives black at
     * about 20% opacity.
     */
    public static int BLACK_COLOR_15 = Color.parseColor("#33000000");
    public static int BORDER_COLOR = Color.parseColor("#e1e1e1");
    public static int LangRequestCode = 1236;
    /**
     * Alpha 0x7D is 125 of 255, which gives white at just under half opacity.
     */
    public static int HALF_WHITE_COLOR = Color.parseColor("#7Dffffff");
    public static int BUTTON_GREY_COLOR_BOTTOM_BORDER = Color.parseColor("#c4c4c4");
    public static int BUTTON_GREY_COLOR_BOTTOM_GRAD = Color.parseColor("#f3f3f3");
    public static int BUTTON_GREY_COLOR_BOTTOM_HL_BORDER = Color.parseColor("#dadada");
    public static int BUTTON_GREY_COLOR_CENTER_GRAD = Color.parseColor("#f3f3f3");
    public static int BUTTON_GREY_COLOR_TOP_BORDER = Color.parseColor("#d8d8d8");
    public static int BUTTON_GREY_COLOR_TOP_GRAD = Color.parseColor("#f3f3f3");
    public static int BUTTON_GREY_COLOR_TOP_HL_BORDER = Color.parseColor("#fefefe");
    public static int BUTTON_GREY_COLOR_VERT_BORDER = Color.parseColor("#d0d0d0");
    public static int BUTTON_START_COLOR_BOTTOM_BORDER = Color.parseColor("#9fdcc4");
    public static int BUTTON_START_COLOR_BOTTOM_BORDER2 = Color.parseColor("#50b58d");
    public static int BUTTON_START_COLOR_BOTTOM_GRAD = Color.parseColor("#8ad1b5");
    public static int BUTTON_START_COLOR_CENTER_GRAD = Color.parseColor("#51b58e");
    public static int BUTTON_START_COLOR_TOP_BORDER = Color.parseColor("#42a77f");
    public static int BUTTON_START_COLOR_TOP_GRAD = Color.parseColor("#68c19e");
    public static int BUTTON_START_COLOR_DIS = Color.parseColor("#537dbb");
    public static int BUTTON_START_DISABLE_COLOR = Color.parseColor("#6b90c5");
    public static int BUTTON_STOP_COLOR_BOTTOM_BORDER = Color.parseColor("#f6a88f");
    public static int BUTTON_STOP_COLOR_BOTTOM_GRAD = Color.parseColor("#f4987b");
    public static int BUTTON_STOP_COLOR_CENTER_GRAD = Color.parseColor("#ee6c44");
    public static int BUTTON_STOP_COLOR_TOP_BORDER = Color.parseColor("#e15e36");
    public static int BUTTON_STOP_COLOR_TOP_GRAD = Color.parseColor("#f17e5b");
    public static int BUTTON_STOP_COLOR_DIS = Color.parseColor("#d1706f");
    public static int BUTTON_STOP_DISABLE_COLOR = Color.parseColor("#d37675");
    public static String API_URL_UNBAN = "https://filter.example/api/v1/bans/unban/";
    public static String API_URL_REGULAR_BAD_WORDS = "https://filter.example/9iZF8CzgS8jC7SkBRfrCcA";
    /**
     * Unlike most fields here it is package-private and final, so only this package reads it and
     * nothing can reassign it.
     */
    static final String SKU_UNBAN = "unban";
    public static int consmoothtime = 10;
    public static String MSG = "Msg";
    public static int ORIGIN_ID = 3015;
    public static int ID_CLASH_ERROR = 4;
    public static int HEADER_COLOR = Color.parseColor("#1d53a0");
    public static int HEADER_COLOR_TOP_LIN_GRAD = Color.parseColor("#48000000");
    /**
     * It starts at 48, but resetParams sets 67 on tablets and 51 otherwise. RulesActivity uses the
     * value directly as pixels for its header height and its offsets.
     */
    public static int HEADER_HEIGHT = 48;
    /**
     * INPUT_HEIGHT, INPUT_HOR_MARGIN, INPUT_HOR_MARGIN2 and INPUT_MARGIN are four of the six
     * fields that convertDpToPxs rescales.
     */
    public static int INPUT_HEIGHT = 39;
    public static int INPUT_HOR_MARGIN = 7;
    public static int INPUT_HOR_MARGIN2 = 7;
    public static int INPUT_MARGIN = 4;
    /**
     * Alpha 0x4C (76 of 255) gives black at about 30% for hint text, and the next field's 0x26 is
     * about 15%.
     */
    public static int HINT_TEXT_COLOR = Color.parseColor("#4C000000");
    public static int HINT_TEXT_COLOR1 = Color.parseColor("#26000000");
    public static String kDefaultRoomWorld = "world";
    public static int LINK_TEXT_COLOR = Color.parseColor("#1c54a5");
    public static int LOADER_COLOR = Color.parseColor("#25b1d1");
    /**
     * ListCountryRequestCode, RulesRequestCode and LangRequestCode (1234, 1235, 1236) must stay
     * distinct so activity results can be told apart.
     */
    public static int ListCountryRequestCode = 1234;
    public static int RulesRequestCode = 1235;
    public static int DIVIDER_COLOR = Color.parseColor("#e0e0e0");
    public static int TAP_COUNTRY_HL_COLOR = Color.parseColor("#d2ddec");
    public static int MAX_CAM_W = 640;
    public static int MAX_CAM_H = 480;
    public static int MAX_CAM_FPS = 30;
    public static int REP_PIC_STACK = 10;
    public static int NOTIFICATION_BG_COLOR = Color.parseColor("#1d53a0");
    public static int SEND_BUTTON_TOP_GRAIDENT_COLOR = Color.parseColor("#3869B0");
    public static int SEND_BUTTON_BOTTOM_GRAIDENT_COLOR = Color.parseColor("#194A91");
    public static int SHADOW_OFFSET_BOTTOM = 6;
    public static int SHADOW_OFFSET_HORIZONTAL = 2;
    public static String allCountriesFileName = "emoji_1f30e";
    public static String allCountriesVectorFileName = "emoji_vector_1f30e";
    public static String API_CHAT_RULES = "https://rules.example/api/v1/pages/chatroulette_rules";
    public static int previewSize = 32;
    public static String API_CHAT_URL_LOGIN = "wss://chat.example:8080/ws";
    public static int RED_SHADOW_BUTTON = Color.parseColor("#92111a");
    public static int GREEN_SHADOW_BUTTON = Color.parseColor("#002c72");
    public static int TEXT_COLOR_OTHER_USER = Color.parseColor("#b74342");
    public static int REPORT_ABUSE_COLOR = Color.parseColor("#b74342");
    /**
     * RulesActivity also uses this color to tint its loading spinner.
     */
    public static int TEXT_COLOR_SELF_USER = Color.parseColor("#1c54a5");
    public static int TEXT_COLOR_SYS_BUBBLE = Color.parseColor("#ffffff");
    public static int TEXT_COLOR_OTHER_USER_BUBBLE = Color.parseColor("#ffffff");
    public static int TEXT_COLOR_SELF_USER_BUBBLE = Color.parseColor("#ffffff");
    public static int TEXT_COLOR_75 = Color.parseColor("#d9000000");
    public static int TEXT_COLOR_87 = Color.parseColor("#BF000000");
    public static int MALE_MESSAGE_BACKGROUND_COLOR = Color.parseColor("#E2EDF5");
    public static int FEMALE_MESSAGE_BACKGROUND_COLOR = Color.parseColor("#F5E6F6");
    public static int UNKNOW_MESSAGE_BACKGROUND_COLOR = Color.parseColor("#EAEAEA");


    /**
     * Replaces six dp fields with Math.round(dp × density) through px. At density 2.0,
     * INPUT_HEIGHT 39 becomes 78, and at 1.5, 39 × 1.5 = 58.5 rounds to 59. Because it reads the
     * current field values, a second call without resetParams would turn 78 into 156.
     */
    public static void convertDpToPxs(Context context) {
        INPUT_MARGIN = px(INPUT_MARGIN, context);
        INPUT_HEIGHT = px(INPUT_HEIGHT, context);
        HEADER_HEIGHT = px(HEADER_HEIGHT, context);
        INPUT_HOR_MARGIN = px(INPUT_HOR_MARGIN, context);
        ALERT_WINDOW_MARGIN = px(ALERT_WINDOW_MARGIN, context);
        INPUT_HOR_MARGIN2 = px(INPUT_HOR_MARGIN2, context);
        // for shadow
        if (px(1, context) == 1) {
            SHADOW_OFFSET_BOTTOM = 3;
            BORD_OFFSET = 4;
        } else {
            SHADOW_OFFSET_BOTTOM = 6;
            BORD_OFFSET = 8;
        }
        // Keeps the button offset equal to the general border offset on both branches.
        BORD_OFFSET_BUTTON = BORD_OFFSET;
    }

    /**
     * Rounds to the nearest pixel, so 22 dp at density 2.625 is 57.75 and gives 58.
     */
    public static int px(float dps, Context context) {
        return Math.round(dps * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Restores the dp values that convertDpToPxs consumes, so the pair can run again.
     * MainActivity.isTablet must already be set because it picks the header height. The shadow and
     * border offsets need no reset because convertDpToPxs assigns them outright.
     */
    public static void resetParams() {
        INPUT_MARGIN = 4;
        INPUT_HEIGHT = 39;
        HEADER_HEIGHT = MainActivity.isTablet ? 67 : 51;
        INPUT_HOR_MARGIN = 7;
        ALERT_WINDOW_MARGIN = 12;
        INPUT_HOR_MARGIN2 = 7;
    }

    /**
     * These are plain int codes rather than enums, so they can be stored and compared as numbers,
     * and the other nested constant classes below work the same way.
     */
    public static class ObserverType {
        public static final int Unknow = 0;
        public static final int User = 1;
        public static final int Admin = 2;
    }

    /**
     * NO_UPDATE is -1 so that it stays apart from the four update codes, 0 to 3.
     */
    public static class AppUpdatePosition {
        public static final int NO_UPDATE = -1;
        public static final int UPDATE_AT_START_WITH_VERSION = 0;
        public static final int UPDATE_AT_UNBAN_WITH_VERSION = 1;
        public static final int UPDATE_AT_START_IGNORE_VERSION = 2;
        public static final int UPDATE_AT_UNBAN_IGNORE_VERSION = 3;
    }

    public static class ButtonType {
        public static final int STOP = 0;
        public static final int START = 1;
        public static final int GREY = 2;
        public static final int FILTER = 3;
        public static final int SEX = 4;
        public static final int SEND = 5;
    }

    public static class BadUserPopupActivityInfoType {
        public static final int EASY = 0;
        public static final int MEDIUM = 1;
        public static final int HARD = 2;

    }

    public static class SETTING_TYPE

    {
        public static final int UNKNOW = 0;
        public static final int LANG = 1;
        public static final int TRANS = 2;
    }

    public static class MESSAGE_TRANSLATION_STATE {
        public static final int UNKNOW = 0;
        public static final int TRANSLATED = 1;
        public static final int WAITING = 2;
        public static final int NOT_TRANSLATED = 3;
    }

    /**
     * SysMess, UserType and UserAlign are real enums, unlike the int-code classes above.
     */
    public enum SysMess {
        CONNECTED,
        WELCOME,
        FITLER_SEARCHING,
        STOP,
        NETERR,
        UNKNOW
    }

    public enum UserType {
        OTHER,
        SELF,
        SYS
    }

    public enum UserAlign {
        RIGHT,
        LEFT,
        UNKNOW
    }

    public static class ViewPosition {
        public static final int START_APP = 0;
        public static final int UNBAN_WINDOW = 1;
    }

    public static class DataTemplate {
        public static final int UNBAN = 0;
    }
}
