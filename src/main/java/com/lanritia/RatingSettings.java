/*
 * Plain holder for a RatingModel, a connection count, a connection time and a filled flag; unlike
 * com.syvitra.RatingSettings it keeps no timer and runs no rating logic.
 */
package com.lanritia;

import com.services.RatingModel;

public final class RatingSettings {

    private RatingModel ratingModel;
    private int currentConnectionCount;
    private int currentConnectionTime;
    private boolean isFilled;

    /**
     * Only the RatingModel is created here; both counters start at 0, isFilled starts false, and
     * the setters accept any value.
     */
    public RatingSettings() {
        ratingModel = new RatingModel();
    }

    public RatingModel getRatingModel() {
        return ratingModel;
    }

    public void setRatingModel(RatingModel ratingModel) {
        this.ratingModel = ratingModel;
    }

    public int getCurrentConnectionCount() {
        return currentConnectionCount;
    }

    public void setCurrentConnectionCount(int currentConnectionCount) {
        this.currentConnectionCount = currentConnectionCount;
    }

    public int getCurrentConnectionTime() {
        return currentConnectionTime;
    }

    public void setCurrentConnectionTime(int currentConnectionTime) {
        this.currentConnectionTime = currentConnectionTime;
    }

    public boolean isFilled() {
        return isFilled;
    }

    public void setFilled(boolean isFilled) {
        this.isFilled = isFilled;
    }
}
