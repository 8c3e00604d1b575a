/*
 * Stores a user identity record as encrypted JSON in several places and reads it back. The copies
 * are kept under a list of directories on an external storage path, in one file in application
 * storage, and in one SharedPreferences entry. updateFSData, called by the constructor, fills the
 * shared static directory list with five fixed names plus the device's Android ID, and also its
 * device ID when the phone-state permission is granted. The read methods decrypt each copy in
 * turn, choose one result, record which copies failed, and report back through a handler. The
 * write method encrypts the record once and writes it to the application file and, optionally, to
 * every listed directory, recording each write failure as a bit in a static mask.
 */
package com.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.model.commonModels.UserData;
import com.utils.BitUtils;
import com.utils.FileUtils;
import com.utils.RC4;

import crypto.CryptoKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLocalStorage {
    public UserLocalStorage(Activity activity){
        this.activity = activity;
        updateFSData();
    }

    /**
     * Static bit masks shared by all instances; each bit stands for one entry of files.
     * jsonFilesModified marks copies that could not be decrypted, and jsonFilesWritten marks
     * writes that failed.
     */
    public static int jsonFilesModified;
    public static int jsonFilesWritten;
    /**
     * Static and rebuilt by every constructor call, so each instance works with the list built
     * most recently.
     */
    public static ArrayList<String> files = new ArrayList<String>();
    public String imei;
    public String phoneNumber;
    public String TAG = "storagelog";
    public Activity activity;

    /**
     * Only ever set to true, and only when every external write in one call fails; no code here
     * resets it to false.
     */
    public  boolean isFilesNotWritten = false;

    /**
     * Turns the checked JSONException into an unchecked RuntimeException, so a bad key or value
     * stops the write call.
     */
    public static void jsonPut(JSONObject obj, String key, Object val){
        try{
            obj.put(key, val);
        }catch(JSONException err){
            throw new RuntimeException(err);
        }
    }

    public void readDataFromExtStorage(ReadLocalStorageHandler handler){
        // last file crc status
        // file not exist
        // has data

        boolean lastFileNotWritten = false;
        boolean isFileNotExist = false;
        boolean hasData = false;


        String envPath = FileUtils.getEnvPath(activity);
        int filesLen = files.size();
        String userIdStr = null;

        try{
            SharedPreferences sharedPreferences = activity.getSharedPreferences("omeTv", Context.MODE_PRIVATE);
            // The stored preference value is decrypted first. It acts as the fallback and is
            // replaced by any external file that decrypts successfully.
            userIdStr = RC4.decryptData(sharedPreferences.getString("userId",null), CryptoKeys.key);
            if(userIdStr == null){
                lastFileNotWritten = true;
            }
        }catch (Exception e){}

        try {
            for (int i = 0; i < filesLen; i++) {
                // The path is envPath followed by the directory name and "/data". An exception
                // from any file ends the loop, so later files are neither read nor marked.
                StringBuilder data = FileUtils.readFile(envPath+files.get(i)+"/data", CryptoKeys.dataFile, activity);
                String decrypedData;
                if(data == null){
                    isFileNotExist = true;
                    lastFileNotWritten = true;
                }else{
                    decrypedData = RC4.decryptData(data.toString(), CryptoKeys.key);
                    if(decrypedData == null) {
                        lastFileNotWritten = true;
                        // The bit position is filesLen-1-i, so with seven entries index 0 uses
                        // position 6 and the last entry uses position 0.
                        jsonFilesModified = BitUtils.setBit(jsonFilesModified, filesLen - 1 - i, true);
                    }else{
                        // The last copy that decrypts successfully wins.
                        userIdStr = decrypedData;
                        jsonFilesModified = BitUtils.setBit(jsonFilesModified, filesLen - 1 - i, false);
                    }
                }
            }
        } catch (Exception e){
            Log.e(TAG, String.valueOf(e));
        }

        UserData userData = null;
        JSONObject json = null;
        if(userIdStr != null){
            try {
                json = new JSONObject(userIdStr);

                userData = UserConverter.fromJsonString(userIdStr);
                // hasData is set only when the text parses as JSON and also converts to UserData.
                hasData = true;
            } catch (JSONException e) {
                Log.e(TAG, String.valueOf(e));
            } catch (IOException e) {
                Log.e(TAG, String.valueOf(e));
            }
        }

        // lastFileNotWritten is true when the preference was missing or any listed copy was
        // missing or could not be decrypted.
        handler.result(userData, json, jsonFilesModified, isFileNotExist, hasData, lastFileNotWritten);
    }

    public void readDataFromExtStorageAndApplicationStorage(ReadLocalStorageHandler handler){
        // last file crc status
        // file not exist
        // has data

        boolean lastFileNotWritten = false;
        boolean isFileNotExist = false;
        boolean hasData = false;


        String envPath = FileUtils.getEnvPath(activity);
        String envPathApplication = FileUtils.getEnvPathApplication(activity);
        int filesLen = files.size();
        String userIdStr = null;

        try{
            SharedPreferences sharedPreferences = activity.getSharedPreferences("omeTv", Context.MODE_PRIVATE);
            userIdStr = RC4.decryptData(sharedPreferences.getString("userId",null), CryptoKeys.key);

        }catch (Exception e){}

        // A copy read from application storage replaces the preference value as the fallback.
        if( envPathApplication != null){
            try {
                StringBuilder data = FileUtils.readFile(envPathApplication+"userContent/data", CryptoKeys.dataFile, activity);
                String decrypedData;
                if(data == null){
                    isFileNotExist = true;
                    lastFileNotWritten = true;
                }else{
                    decrypedData = RC4.decryptData(data.toString(), CryptoKeys.key);
                    if(decrypedData == null) {
                        lastFileNotWritten = true;
                        // set isFileNotExist true on crypt error
                        isFileNotExist = true;
                    }else{
                        userIdStr = decrypedData;

                    }
                }
            } catch (Exception e){
                Log.e(TAG, String.valueOf(e));
            }
        }

        String finalCorrectId = null;
        boolean isOriginalDataCorrupted = false;
        // Each external copy is read separately. The last one that decrypts becomes the candidate,
        // and a missing or undecryptable copy marks the external set as corrupted.
        for (int i = 0; i < filesLen; i++) {
            try {
                StringBuilder data = FileUtils.readFile(envPath+files.get(i)+"/data", CryptoKeys.dataFile, activity);
                String decrypedData;
                if(data == null){
                    isOriginalDataCorrupted = true;
                }else{
                    decrypedData = RC4.decryptData(data.toString(), CryptoKeys.key);
                    if(decrypedData == null) {
                        isOriginalDataCorrupted = true;
                    }else{
                        finalCorrectId = decrypedData;

                    }
                }
            } catch (Exception e){
                Log.e(TAG, String.valueOf(e));
                // An exception, unlike a missing file, stops reading the remaining external
                // copies.
                break;
            }
        }

        // The fallback replaces the external result when the application copy failed or any
        // external copy failed. Example: three external copies are good but the fourth is missing,
        // so the fallback is used if one is available.
        if((isFileNotExist || isOriginalDataCorrupted) && userIdStr != null){
            finalCorrectId = userIdStr;
        }

        UserData userData = null;
        JSONObject json = null;
        if(finalCorrectId != null){
            try {
                json = new JSONObject(finalCorrectId);

                userData = UserConverter.fromJsonString(finalCorrectId);
                hasData = true;
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e));
            }
        }

        // The fourth argument here carries the external corruption flag. jsonFilesModified is not
        // updated by this method, so it still holds the value from the last readDataFromExtStorage
        // call.
        handler.result(userData, json, jsonFilesModified, isOriginalDataCorrupted, hasData, lastFileNotWritten);
    }

    public void updateFSData(){
        if (files != null) {
            files.clear();
            files = null;
        }

        // The five fixed directory names always come first, so index 0 is the first directory that
        // writes target.
        files = new ArrayList<String>(Arrays.asList(".appsCache",".sys", "._sysCache", ".apps","DCIM"));

        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            String provideDeviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The Android ID is used as a directory name only when it is non-empty.
            if (!(provideDeviceId == null || provideDeviceId.equals(""))) {
                files.add(provideDeviceId);

            }
        } catch (Exception e) {
            Log.e(TAG, "android_id: error");
        }

        try{
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // Without the permission, the method returns before imei and phoneNumber are read,
                // so both keep their earlier values.
                return;
            }
            imei = telephonyManager.getDeviceId();
            if (!(imei == null || imei.equals(""))) {
                files.add(imei);
            }
            phoneNumber = telephonyManager.getLine1Number();
        }catch (Exception e){
            Log.e(TAG, "telephonyManager: error");
        }
    }

    public void writeDataToExtStorage(UserData udata, boolean rewriteAliveFiles, WriteLocalStorageHandler handler){
        boolean isFirstFileWr = false;

        String envPath = FileUtils.getEnvPath(activity);
        String envPathApplication = FileUtils.getEnvPathApplication(activity);
        // With an empty user ID, no record is built. The literal "test" is written to the first
        // directory only to check whether that write succeeds, and the handler gets a null JSON
        // object.
        if(udata.getUserID().equals("")){
            isFirstFileWr = FileUtils.writeFile(envPath + files.get(0) + "/data", "test", activity);
            handler.result(udata, null, jsonFilesWritten, isFirstFileWr, false);
            return;
        }

        JSONObject jobj = new JSONObject();
        jsonPut(jobj, "UserId", udata.getUserID());
        jsonPut(jobj, "Hmac", udata.getHmac());
        jsonPut(jobj, "InitalAddr", udata.getInitalAddr());
        jsonPut(jobj, "CreatedAt", udata.getCreatedAt());

        int filesLen = files.size();


        // create string for store
        String copiedString = RC4.encryptData(jobj.toString(), CryptoKeys.key);

        //write to application storage

        FileUtils.writeFile(envPathApplication + "userContent/data", copiedString, activity);

        if(rewriteAliveFiles == true){
            int writeFailCount = 0;
            // writing to files
            for(int i = 0; i < filesLen; i++){
                boolean lastWrStatus = FileUtils.writeFile(envPath + files.get(i) + "/data", copiedString, activity);
                try{
                    // A failed write sets its bit, using the same filesLen-1-i position as the
                    // read path.
                    jsonFilesWritten = BitUtils.setBit(jsonFilesWritten, filesLen-1-i, !lastWrStatus);
                } catch (Exception e){
                    Log.e(TAG, String.valueOf(e));
                }
                if(i == 0){
                    // Only the first directory's result is reported to the handler as
                    // isFirstFileWr.
                    isFirstFileWr = lastWrStatus;
                }

                if(!lastWrStatus) writeFailCount++;
            }
            if(writeFailCount == filesLen) isFilesNotWritten = true;
        }

        // When rewriteAliveFiles is false, only the application copy is written, and
        // jsonFilesWritten and isFilesNotWritten keep their earlier values.
        handler.result(udata, jobj, jsonFilesWritten, isFirstFileWr, isFilesNotWritten);
    }
}
