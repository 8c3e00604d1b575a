/*
 * Mutable state holder that groups a SexModel, a BanData, a Bitmap and two boolean flags; each
 * accessor only reads or replaces one field, with no checks or side effects, so callers share and
 * change the held objects directly.
 */
package com.lanritia;

import android.graphics.Bitmap;

import com.chat.ruletka.R;
import com.model.commonModels.SexModel;

public final class BanModel {

    private SexModel sexModel;

    private BanData banData;

    private boolean isLargeScreen;

    private Bitmap bitmap;

    private boolean unbanForKidsDisabled;

    /**
     * Starts with a SexModel built from 0 and the male avatar drawable, a fresh BanData and
     * unbanForKidsDisabled set to true; isLargeScreen starts false and bitmap starts null.
     */
    public BanModel() {
        sexModel = new SexModel(0, R.drawable.avatar_male);
        unbanForKidsDisabled = true;
        banData = new BanData();
    }

    public SexModel getSexModel() {
        return sexModel;
    }

    public void setSexModel(SexModel sexModel) {
        this.sexModel = sexModel;
    }

    public BanData getBanData() {
        return banData;
    }

    public void setBanData(BanData banData) {
        this.banData = banData;
    }

    public boolean isLargeScreen() {
        return isLargeScreen;
    }

    public void setLargeScreen(boolean isLargeScreen) {
        this.isLargeScreen = isLargeScreen;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean getUnbanForKidsDisabled() {
        return unbanForKidsDisabled;
    }

    public void setUnbanForKidsDisabled(boolean unbanForKidsDisabled) {
        this.unbanForKidsDisabled = unbanForKidsDisabled;
    }
}
