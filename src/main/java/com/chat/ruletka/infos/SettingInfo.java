package com.chat.ruletka.infos;

/**
 * One row of the settings list. settingType is PublicHeaderDef.SETTING_TYPE (1 language, 2
 * translate), resID the row's icon drawable.
 */
public class SettingInfo {
    public int settingType;
    public int resID;
    public String messageText;
}
