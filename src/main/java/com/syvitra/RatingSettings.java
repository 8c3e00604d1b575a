/*
 * Decides when to show a rating prompt by counting ended connections and timing the current one,
 * then signals a bound RatingSettingsViewModel. proccessStart, processEnd and processStop each
 * check startWatchReviewFlow and the RatingModel's review type, and start and end also check the
 * connection count, before calling fillProcess. fillProcess compares the nested main-thread Timer
 * with the model's connection time. Once isFilled is set, fillProcess only stops the timer.
 * processStop with a non-stop review type sets skipEnd, so the next qualifying processEnd skips
 * its check.
 */
package com.syvitra;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.services.RatingModel;
import com.services.RatingState;

public final class RatingSettings {

    private RatingModel ratingModel;
    private int currentConnectionCount;
    private boolean isFilled;
    /**
     * Set by processStop and reset by the next processEnd that passes its gates; an end call that
     * returns early leaves it set.
     */
    private boolean skipEnd;
    private boolean startWatchReviewFlow;
    private RatingSettingsViewModel ratingSettingsViewModel;
    private Timer timer;

    public RatingSettings() {
        ratingModel = new RatingModel();
        timer = new Timer();
    }

    public RatingModel getRatingModel() {
        return ratingModel;
    }

    public void setRatingModel(RatingModel ratingModel) {
        this.ratingModel = ratingModel;
    }

    public RatingSettingsViewModel getRatingSettingsViewModel() {
        return ratingSettingsViewModel;
    }

    public void setRatingSettingsViewModel(RatingSettingsViewModel ratingSettingsViewModel) {
        this.ratingSettingsViewModel = ratingSettingsViewModel;
    }

    public void setStartWatchReviewFlow(boolean startWatchReviewFlow) {
        this.startWatchReviewFlow = startWatchReviewFlow;
    }

    public boolean getStartWatchReviewFlow() {
        return startWatchReviewFlow;
    }

    /**
     * Stopping first resets seconds and removes any pending tick, so a restart counts from zero
     * instead of being ignored by start's isRunning guard.
     */
    public void startTimer() {
        timer.stop();
        timer.start();
    }

    /**
     * isFilled is set whether or not a view model is bound, and later fillProcess calls then only
     * stop the timer.
     */
    private void showRatingPopup() {
        this.isFilled = true;
        RatingSettingsViewModel viewModel = ratingSettingsViewModel;
        if (viewModel != null) {
            viewModel.updateData(true);
        }
    }

    private void fillProcess() {
        Log.d("ReviewFlow", "fillProcess");
        if (isFilled) {
            timer.stop();
            return;
        }
        // With connectionTime 60, a timer at 45 seconds shows nothing and one at 60 shows the
        // popup; a value of -1 skips the duration check.
        if (ratingModel.getConnectionTime() == -1) {
            showRatingPopup();
        } else if (ratingModel.getConnectionTime() <= timer.getSeconds()) {
            showRatingPopup();
        }
        // Reset whether or not the popup showed: with connectionCount 3, three more processEnd
        // calls are needed before the next check.
        currentConnectionCount = 0;
    }

    public void proccessStart() {
        Log.d("ReviewFlow", "proccessStart - " + startWatchReviewFlow);
        if (!startWatchReviewFlow) {
            return;
        }
        // Checks the count without incrementing it.
        if (currentConnectionCount < ratingModel.getConnectionCount()) {
            return;
        }
        if (ratingModel.getReviewType() != RatingState.StopAndNext.getValue() && ratingModel.getReviewType() != RatingState.NextOnly.getValue()) {
            return;
        }
        fillProcess();
    }

    public void processEnd() {
        Log.d("ReviewFlow", "processEnd " + currentConnectionCount + "  - " + startWatchReviewFlow);
        if (!startWatchReviewFlow) {
            timer.stop();
            return;
        }
        currentConnectionCount++;
        if (currentConnectionCount < ratingModel.getConnectionCount()) {
            timer.stop();
            return;
        }
        if (ratingModel.getReviewType() != RatingState.StopAndNext.getValue() && ratingModel.getReviewType() != RatingState.NextOnly.getValue()) {
            timer.stop();
            return;
        }
        if (!skipEnd) {
            fillProcess();
        } else {
            skipEnd = false;
        }
        timer.stop();
    }

    public void processStop() {
        Log.d("ReviewFlow", "processStop - " + startWatchReviewFlow);
        if (!startWatchReviewFlow) {
            timer.stop();
        } else if (ratingModel.getReviewType() == RatingState.StopAndNext.getValue() || ratingModel.getReviewType() == RatingState.StopOnly.getValue()) {
            fillProcess();
        } else {
            skipEnd = true;
        }
    }

    public static final class Timer {
        private final long oneSecond = 1000;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private boolean isRunning;
        private final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The first run is posted with no delay, so seconds reads 1 at once and then grows
                // by one each second.
                seconds++;
                Log.d("ReviewFlow", "Timer  - " + seconds);
                handler.postDelayed(this, oneSecond);
            }
        };
        private int seconds;

        public Timer() {
        }

        public final int getSeconds() {
            return seconds;
        }

        public final void setSeconds(int seconds) {
            this.seconds = seconds;
        }

        public final void start() {
            if (!isRunning) {
                handler.postDelayed(runnable, 0L);
                isRunning = true;
            }
        }

        public final void stop() {
            seconds = 0;
            if (isRunning) {
                handler.removeCallbacks(runnable);
                isRunning = false;
            }
        }
    }
}
