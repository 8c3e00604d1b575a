/*
 * Reads the voice call stream volume from AudioManager and passes it to a VolumeHandler. The
 * constructor reports it once through volumeAtStart, and each onChange reports it again through
 * volumeChanged.
 */
package com.dormelio;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Reports the voice call stream volume to a {@link VolumeHandler}
 * when created and on every observed change.
 */
public class SettingsContentObserver extends ContentObserver {
    Context context;
    public interface VolumeHandler {
        void volumeChanged(int currentVolume);
        void volumeAtStart(int currentVolume);
    }
    VolumeHandler volumeHandler;

    /**
     * The VolumeHandler must be non-null here, because volumeAtStart is called on it before the
     * constructor returns.
     */
    public SettingsContentObserver(Context c, Handler handler, VolumeHandler volumeHandler) {
        super(handler);
        this.volumeHandler = volumeHandler;
        context = c;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        volumeHandler.volumeAtStart(currentVolume);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // The volume is read fresh from AudioManager on each change, so the value passed on is the
        // current level, whatever the change was; selfChange is only passed to super.
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        if (volumeHandler != null) {
            volumeHandler.volumeChanged(currentVolume);
        }
    }
}
