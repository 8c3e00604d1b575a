/*
 * Opens MainActivity's report-abuse popup with a square picture of the remote video. If no remote
 * frame has been added yet, it passes a black BITMAP_SIZE square. Otherwise it registers a frame
 * listener on remoteRender that center-crops the next frame to BITMAP_SIZE on the UI thread, shows
 * the popup and then removes itself.
 */
package com.chat.ruletka;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.utils.BitmapUtils;

class ShowReportAbuseRunnable implements Runnable{
    final MainActivity activity;

    ShowReportAbuseRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.logDebug("show showReportAbuseView");
        activity.logDebug("get Frame is ready");
        Bitmap.Config conf = Bitmap.Config.ARGB_8888; // see other conf types
        if(!activity.firstRemoteFrameIsAdded){
            // no remote frame yet: report with a black placeholder image
            Bitmap myBitmap = Bitmap.createBitmap(PublicHeaderDef.BITMAP_SIZE, PublicHeaderDef.BITMAP_SIZE, conf);
            myBitmap.eraseColor(Color.BLACK);
            Bitmap remoteBitmap = BitmapUtils.scaleBitmap(myBitmap, PublicHeaderDef.BITMAP_SIZE, PublicHeaderDef.BITMAP_SIZE);

            activity.addReportAbusePopupWithBitmap(remoteBitmap);
        }else{
            // Stored on the activity so the lambda can remove the same listener instance after the
            // first frame it receives.
            activity.frameListener = bitmap -> activity.runOnUiThread(() -> {
                Bitmap remoteBitmap = BitmapUtils.scaleBitmapCenterCrop(bitmap, PublicHeaderDef.BITMAP_SIZE, PublicHeaderDef.BITMAP_SIZE);

                activity.addReportAbusePopupWithBitmap(remoteBitmap);
                activity.remoteRender.removeFrameListener(activity.frameListener);
            });
            // A scale of 1f asks for frames at the renderer's full resolution before cropping.
            activity.remoteRender.addFrameListener(activity.frameListener, 1f);
        }
    }
}
