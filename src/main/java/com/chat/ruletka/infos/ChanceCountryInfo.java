/*
 * Pairs a country code with a float chance; it holds data only.
 */
package com.chat.ruletka.infos;

public class ChanceCountryInfo {
    public String countryCode;
    public float chance     ;
}
