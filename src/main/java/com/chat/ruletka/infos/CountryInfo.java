/*
 * Describes one country entry for lists: codes, display name, image name and a selection flag.
 */
package com.chat.ruletka.infos;

public class CountryInfo {
    public String countryCode;
    public String virtualCountryCode;
    public String countryTranslatedName;
    public String emojiFileName;
    public boolean selected=false;
}
