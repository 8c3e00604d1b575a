/*
 * Builds and keeps, in static fields, the country lists the chat filter offers, a map of
 * per-country chances of being matched within one's own country, and a short list of country codes
 * for which a filter button is hidden. The constructor fills everything from fixed code arrays,
 * looks each display name up in a string resource named after the code, and derives each flag
 * image name from the code's letters. Remote config later replaces the chance map and the
 * hidden-button list through the two update methods. Several static methods first create an
 * instance on MainApplication.appContext if none exists yet.
 */
package com.chat.ruletka.infos;

import android.content.Context;
import android.util.Log;

import com.chat.ruletka.MainApplication;
import com.chat.ruletka.PublicHeaderDef;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * All state is static. Each construction overwrites the lists that every static method reads. The
 * lazy getters build an instance, on the application context, only when none exists yet.
 */
public class FilterCountriesAndRemoteConfig {
    /**
     * Set by the constructor; the lazy getters only test it for null and never read anything from
     * it.
     */
    private static FilterCountriesAndRemoteConfig sharedInstance;
    /**
     * Kept for the static methods that look up display names after construction.
     */
    private static Context mcontext;

    /**
     * Parallel arrays: countryFileNames[i] is the image name for countries[i], and the same holds
     * for the ru and ar pairs.
     */
    private static String[] countries;
    private static String[] countryFileNames;
    private static String[] ruCountries;
    private static String[] ruCountryFileNames;
    private static String[] arCountires;
    private static String[] arCountryFileNames;
    /**
     * Country code to chance, compared against Math.random() in rollConnectWithSelfCountry; codes
     * absent from it never get a self-country roll.
     */
    private static HashMap<String, Float> chanceCountriesList;
    private static ArrayList<CountryInfo> countriesList;
    private static ArrayList<CountryInfo> ruCountriesList;
    private static ArrayList<CountryInfo> arCountriesList;
    /**
     * Maps each uppercase letter from A to Z to the hex string used in image names;
     * createEmojiAlphabet fills it.
     */
    private static HashMap<Character, String> alphabet;

    public FilterCountriesAndRemoteConfig(Context context){
        mcontext = context;
        // Assigned before anything else so that getFileNameByCode and sortCountries, called below,
        // see an instance and do not start a nested construction.
        sharedInstance = this;
        // Index 0 must stay "ZZ", the all-countries entry, because the file-name loop and the sort
        // comparator both special-case it.
        countries = new String[]{"ZZ","AU","AR","BE","BG","BA","BR","GB","HU","VE","GR","DK","IL","IN","ID","IE","ES"
                ,"IT","CA","CN","CO","LV","LT","MK","MY","MX","NL","NZ","NO","PE","PL","PT","RO","RS","SK","SI"
                ,"US","TW","TH","TR","PH","FI","FR","HR","CZ","CL","SE","KR","JP","AT","DE","CH","BY","KZ","MD","RU","UA"};
        ruCountries = new String[]{"BY","KZ","MD","RU","UA"};
        arCountires = new String[]{"TR","AZ"};

        // Must run before the getFileNameByCode calls below, which read alphabet.
        createEmojiAlphabet();

        countryFileNames = new String[countries.length];
        for (int i=0; i<countries.length; i++) {
            // ZZ gets a fixed image name instead of one built from its letters.
            if (i==0){
                countryFileNames[i]="emoji_1f30e";
            }else {
                countryFileNames[i] = getFileNameByCode(countries[i]);
            }
        }
        ruCountryFileNames = new String[ruCountries.length];
        for (int i=0; i<ruCountries.length; i++) {
            ruCountryFileNames[i] = getFileNameByCode(ruCountries[i]);
        }
        arCountryFileNames = new String[arCountires.length];
        for (int i=0; i<arCountires.length; i++) {
            arCountryFileNames[i] = getFileNameByCode(arCountires[i]);
        }

        // Every construction replaces these lists and the chance map, so changes made by the
        // update methods or by findCountryCodeAndAddIfNotFound are lost when a new instance is
        // built.
        countriesList = new ArrayList<>();
        ruCountriesList = new ArrayList<>();
        arCountriesList = new ArrayList<>();
        chanceCountriesList = new HashMap<>();

        // Default chances of being connected with a user from the own country
        chanceCountriesList.put(
                "TR"
                ,0.90f);
        chanceCountriesList.put(
                "AZ"
                ,0.90f);
        chanceCountriesList.put(
                "PK"
                ,0.90f);
        chanceCountriesList.put(
                "IN"
                ,0.90f);
        chanceCountriesList.put(
                "AM"
                ,0.75f);
        chanceCountriesList.put(
                "GE"
                ,0.75f);
        chanceCountriesList.put(
                "IR"
                ,0.90f);
        chanceCountriesList.put(
                "AL"
                ,0.90f);

        for (int i=0; i<countries.length; i++) {
            CountryInfo activeCountry = new CountryInfo();
            activeCountry.countryCode = countries[i];
            activeCountry.emojiFileName = countryFileNames[i];
            // getIdentifier returns 0 when no string resource is named after the code, and
            // getString then throws Resources.NotFoundException, so every code in these arrays
            // needs a matching string resource.
            activeCountry.countryTranslatedName =context.getString(
                    context.getResources().getIdentifier(
                            countries[i]
                            , "string"
                            , context.getApplicationContext().getPackageName()
                    )
            );

            countriesList.add(activeCountry);
        }
        for (int i=0; i<ruCountries.length; i++) {
            CountryInfo activeCountry = new CountryInfo();
            activeCountry.countryCode = ruCountries[i];
            activeCountry.emojiFileName = ruCountryFileNames[i];
            activeCountry.countryTranslatedName =context.getString(
                    context.getResources().getIdentifier(
                            ruCountries[i]
                            , "string"
                            , context.getApplicationContext().getPackageName()
                    )
            );

            ruCountriesList.add(activeCountry);
        }
        for (int i=0; i<arCountires.length; i++) {
            CountryInfo activeCountry = new CountryInfo();
            activeCountry.countryCode = arCountires[i];
            activeCountry.emojiFileName = arCountryFileNames[i];
            activeCountry.countryTranslatedName =context.getString(
                    context.getResources().getIdentifier(
                            arCountires[i]
                            , "string"
                            , context.getApplicationContext().getPackageName()
                    )
            );
            arCountriesList.add(activeCountry);
        }

        // Only countriesList is sorted; the ru and ar lists keep array order.
        sortCountries();
    }

    /**
     * Replaces the hidden-button list with entries built from the given remote-config keys; an
     * empty set leaves no country hidden. It does not create an instance first, so one must
     * already exist, because it uses arCountriesList and mcontext.
     */
    public static void updateSearchDisabledCountries(Set<String> arabCountriesFromConfig){
        Log.w("logapp1", "updateSearchDisabledCountries");
        arCountriesList.clear();
        Iterator<String> it = arabCountriesFromConfig.iterator();
        while (it.hasNext()) {
            String f = it.next();
            CountryInfo activeCountryTmp = new CountryInfo();
            // Key "disableSearchButton_TR" becomes code "TR"; a key without the prefix is used
            // whole.
            activeCountryTmp.countryCode = f.replace("disableSearchButton_","");
            // A code with no string resource throws here, and the entries added before it stay in
            // the list.
            activeCountryTmp.countryTranslatedName =mcontext.getString(
                    mcontext.getResources().getIdentifier(
                            activeCountryTmp.countryCode
                            , "string"
                            , mcontext.getApplicationContext().getPackageName()
                    )
            );
            activeCountryTmp.emojiFileName = getFileNameByCode(activeCountryTmp.countryCode);
            arCountriesList.add(activeCountryTmp);
        }

    }

    public static void updateServersList(Set<String> servers){

    }

    /**
     * Drops every entry, defaults included, and reloads from remote config. The map key is the
     * config key with "chanceCountriesList_" removed, and the value is read with the full key:
     * "chanceCountriesList_IN" holding 0.5 stores IN mapped to 0.5f. An empty set leaves the map
     * empty, so every later roll returns false. An instance must already exist.
     */
    public static void updateChanceCountries(Set<String> chanceCountriesFromConfig, FirebaseRemoteConfig mFirebaseRemoteConfig){
        Log.w("logapp1", "updateChanceCountries");
        chanceCountriesList.clear();
        Iterator<String> it = chanceCountriesFromConfig.iterator();
        while (it.hasNext()) {
            String f = it.next();
            chanceCountriesList.put(
                    f.replace("chanceCountriesList_","")
                    ,(float)mFirebaseRemoteConfig.getDouble(f)
            );
        }
    }
    /**
     * Returns false at once for codes not in the chance map. Otherwise Math.random() gives a value
     * in [0,1), and the result is true when that value is below the chance: with TR at 0.90, a
     * roll of 0.42 gives true and a roll of 0.95 gives false.
     */
    public static boolean rollConnectWithSelfCountry(String countryCode){
        boolean selfcc=false;
        if (detectIsCustomChanceConnectionByCountryCode(countryCode)){
            float chanceF = chanceCountriesList.get(countryCode);
            double mix = Math.random();
            Log.e("logapp1","          "+chanceF+"    "+ mix);
            if (mix < chanceF) selfcc= true;
            else selfcc=false;
        }
        Log.e("logapp1","   "+countryCode+"       "+selfcc);
        return selfcc;
    }
    /**
     * True when the code has an entry in the chance map, whatever its value.
     */
    public static boolean detectIsCustomChanceConnectionByCountryCode(String countryCode){
        if (chanceCountriesList.containsKey(countryCode)){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Linear scan of arCountriesList for an exact, case-sensitive code match; countryCode must not
     * be null.
     */
    public static boolean detectIfUserToHideFilterbuttonByCountryCode(String countryCode) {
        if (sharedInstance==null){
            sharedInstance = new FilterCountriesAndRemoteConfig(MainApplication.appContext);
        }
        int iSize =arCountriesList.size();
        boolean res = false;
        for(int i=0; i< iSize; i++ ){
            if (countryCode.equals(arCountriesList.get(i).countryCode)) {
                res = true;
                break;
            }
        }
        return res;
    }
    /**
     * Sorts countriesList in place, with ZZ first and the rest by translated name ignoring case.
     * It runs after each construction and each addition, so callers holding the list from
     * getCountries see the new order.
     */
    public static void sortCountries(){
        if (sharedInstance==null){
            sharedInstance = new FilterCountriesAndRemoteConfig(MainApplication.appContext);
        }
        Collections.sort(countriesList, new Comparator<CountryInfo>() {
            @Override
            public int compare(CountryInfo countryInfo, CountryInfo otherInfo) {
                // "ZZ" (all countries) always comes first
                String code = countryInfo.countryCode;
                String otherCode = otherInfo.countryCode;
                if (code.equals("ZZ")) return -1;
                if (otherCode.equals("ZZ")) return 1;
                String name= countryInfo.countryTranslatedName;
                String otherName = otherInfo.countryTranslatedName;
                return name.compareToIgnoreCase(otherName);
            }
        });
    }
    /**
     * When theCode is already listed, nothing is added and the returned object is a fresh entry
     * with code ZZ and the all-countries image. Otherwise it builds an entry for theCode, adds it
     * and sorts the list again.
     */
    public static CountryInfo findCountryCodeAndAddIfNotFound(String theCode) {
        if (sharedInstance==null){
            sharedInstance = new FilterCountriesAndRemoteConfig(MainApplication.appContext);
        }
        CountryInfo addedCountryInfo = new CountryInfo();
        addedCountryInfo.countryCode = "ZZ";
        addedCountryInfo.emojiFileName=PublicHeaderDef.allCountriesFileName;
        int iSize =countriesList.size();
        for(int i=0; i< iSize; i++ ){
            String cc = countriesList.get(i).countryCode;
            if (cc.equals(theCode)) return addedCountryInfo;
        }
        boolean flagResNotFound= false;
        try {
            addedCountryInfo.countryCode = theCode;
            addedCountryInfo.emojiFileName = getFileNameByCode(theCode);
            addedCountryInfo.countryTranslatedName = mcontext.getString(
                    mcontext.getResources().getIdentifier(
                            theCode,
                            "string",
                            mcontext.getApplicationContext().getPackageName()
                    ));
        }catch (Exception ex){
            // countryCode and emojiFileName are already set to theCode's values at this point, so
            // the caller still gets them with a null name, but the entry is not added.
            flagResNotFound = true;
        }
        if(!flagResNotFound) {
            countriesList.add(addedCountryInfo);
            sortCountries();
        }
        return addedCountryInfo;
    }

    /**
     * Builds "emoji_" plus the alphabet strings of both letters joined by "_", so "AU" gives
     * "emoji_1f1e6_1f1fa". Any code whose length is not 2 gets the fixed fallback name.
     */
    public static String getFileNameByCode(String theCode) {
        if (sharedInstance==null){
            sharedInstance = new FilterCountriesAndRemoteConfig(MainApplication.appContext);
        }
        String fileName = "emoji_1f30e";
        if (theCode.length()==2){
            char firstLetter = theCode.charAt(0);
            char secondLetter = theCode.charAt(1);
            fileName="emoji_";
            fileName+=alphabet.get(firstLetter);
            fileName+="_";
            fileName+=alphabet.get(secondLetter);
        }
        return fileName;
    }
    /**
     * A maps to "1f1e6", and each later letter adds one in hex, ending with Z at "1f1ff".
     */
    public static void createEmojiAlphabet(){
        alphabet = new HashMap<>();
        alphabet.put('A',"1f1e6");
        alphabet.put('B',"1f1e7");
        alphabet.put('C',"1f1e8");
        alphabet.put('D',"1f1e9");
        alphabet.put('E',"1f1ea");
        alphabet.put('F',"1f1eb");
        alphabet.put('G',"1f1ec");
        alphabet.put('H',"1f1ed");
        alphabet.put('I',"1f1ee");
        alphabet.put('J',"1f1ef");
        alphabet.put('K',"1f1f0");
        alphabet.put('L',"1f1f1");
        alphabet.put('M',"1f1f2");
        alphabet.put('N',"1f1f3");
        alphabet.put('O',"1f1f4");
        alphabet.put('P',"1f1f5");
        alphabet.put('Q',"1f1f6");
        alphabet.put('R',"1f1f7");
        alphabet.put('S',"1f1f8");
        alphabet.put('T',"1f1f9");
        alphabet.put('U',"1f1fa");
        alphabet.put('V',"1f1fb");
        alphabet.put('W',"1f1fc");
        alphabet.put('X',"1f1fd");
        alphabet.put('Y',"1f1fe");
        alphabet.put('Z',"1f1ff");
    }
    /**
     * Marks every listed entry whose code equals cc as selected and clears the flag on all others,
     * so an unknown cc leaves none selected. It does not build an instance first, and cc must not
     * be null.
     */
    public static void setDefaultSelectedCountryByCode(String cc){
        int iSize =countriesList.size();
        for(int i=0; i< iSize; i++ ){
            String listedCode = countriesList.get(i).countryCode;
            if (cc.equals(listedCode)) {
                countriesList.get(i).selected=true;
            }else{
                countriesList.get(i).selected=false;
            }
        }
    }

    /**
     * Reports whether cc is in countriesList, as a boxed Boolean that this method never returns as
     * null.
     */
    public static Boolean findCountryInfoByCountryCode(String cc){
        if (sharedInstance==null){
            sharedInstance = new FilterCountriesAndRemoteConfig(MainApplication.appContext);
        }
        int iSize =countriesList.size();
        Boolean res = false;
        for(int i=0; i< iSize; i++ ){
            String listedCode = countriesList.get(i).countryCode;
            if (cc.equals(listedCode)) {res = true; break;}
        }
        return res;
    }

    /**
     * Returns a new CountryInfo, never an element of the list, so changing it does not touch the
     * shared list, and its selected flag is always false. Unknown codes get the ZZ default with an
     * empty name; a known code gets its name looked up again from resources.
     */
    public static CountryInfo getCountryInfoByCountryCode(String cc){
        if (sharedInstance==null){
            sharedInstance = new FilterCountriesAndRemoteConfig(MainApplication.appContext);
        }

        CountryInfo cci = new CountryInfo();
        cci.countryCode = "ZZ";
        cci.emojiFileName = PublicHeaderDef.allCountriesFileName;
        cci.countryTranslatedName = "";


        int iSize =countriesList.size();
        for(int i=0; i< iSize; i++ ){
            String listedCode = countriesList.get(i).countryCode;
            if (cc.equals(listedCode)) {
                cci.countryCode=countriesList.get(i).countryCode;
                cci.emojiFileName= countriesList.get(i).emojiFileName;
                cci.countryTranslatedName = mcontext.getString(
                        mcontext.getResources().getIdentifier(
                                cci.countryCode
                                , "string"
                                , mcontext.getApplicationContext().getPackageName()
                        ));
            }
        }
        return cci;
    }
    /**
     * Returns the shared list itself, so changes by the caller alter what every other method sees;
     * a later construction replaces it with a new list object.
     */
    public static ArrayList<CountryInfo> getRuCountries() {
        if (sharedInstance==null){
            sharedInstance = new FilterCountriesAndRemoteConfig(MainApplication.appContext);
        }
        return ruCountriesList;
    }
    /**
     * Also the live shared list, kept sorted by sortCountries.
     */
    public static ArrayList<CountryInfo> getCountries() {
        if (sharedInstance==null){
            sharedInstance = new FilterCountriesAndRemoteConfig(MainApplication.appContext);
        }
        return countriesList;
    }
}
