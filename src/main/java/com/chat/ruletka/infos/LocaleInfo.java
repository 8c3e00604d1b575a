package com.chat.ruletka.infos;

/**
 * One row of the language picker: a language code and its name in that language.
 */
public class LocaleInfo {
    public String code;
    public String displayName;
    public boolean selected=false;

    public LocaleInfo(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }
}
