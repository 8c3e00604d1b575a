/*
 * Wraps the Play in-app review API in two steps: requestReview asks for a ReviewInfo and, on
 * success, launches the review flow with it. The handler's complete is called when the request
 * fails or the launched flow finishes. isProcessing drops repeat calls until one of those outcomes
 * clears it.
 */
package com.syvitra;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;

public final class ReviewManager {
    private final Context context;
    private final com.google.android.play.core.review.ReviewManager manager;
    private ReviewManagerHandler handler;
    /**
     * Set on entry to requestReview and cleared only in the two completion callbacks.
     */
    private boolean isProcessing;


    public interface ReviewManagerHandler {
        void complete();
    }

    public ReviewManager(Context context) {
        this.context = context;
        this.manager = ReviewManagerFactory.create(context);
    }

    public final Context getContext() {
        return this.context;
    }

    public final ReviewManagerHandler getHandler() {
        return handler;
    }

    public final void setHandler(ReviewManagerHandler reviewManagerHandler) {
        handler = reviewManagerHandler;
    }

    public final void requestReview(Activity activity) {
        if (isProcessing) {
            return;
        }
        isProcessing = true;
        Task<ReviewInfo> requestReviewFlow = manager.requestReviewFlow();
        // Listeners added without an executor run on the main thread.
        requestReviewFlow.addOnCompleteListener((task) -> {
            onReviewRequestCompleted(this, activity, task);
        });
    }

    private void requestInAppReview(Activity activity, ReviewInfo reviewInfo) {
        Task<Void> launchReviewFlow = manager.launchReviewFlow(activity, reviewInfo);
        launchReviewFlow.addOnCompleteListener((task) -> {
            onInAppReviewCompleted(this, task);
        });
    }

    /**
     * On failure, complete runs before the flag clears, so a requestReview made from inside
     * complete is dropped.
     */
    private static void onReviewRequestCompleted(ReviewManager reviewManager, Activity activity, Task task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
            reviewManager.requestInAppReview(activity, reviewInfo);
            return;
        }
        ReviewManagerHandler reviewManagerHandler = reviewManager.handler;
        if (reviewManagerHandler != null) {
            reviewManagerHandler.complete();
        }
        reviewManager.isProcessing = false;
    }

    private static void onInAppReviewCompleted(ReviewManager reviewManager, Task task) {
        // Cleared before complete runs, so complete may start a new request; the launch result is
        // only logged, and complete gets no outcome.
        reviewManager.isProcessing = false;
        ReviewManagerHandler reviewManagerHandler = reviewManager.handler;
        if (reviewManagerHandler != null) {
            reviewManagerHandler.complete();
        }
        Log.d("ReviewFlow", "complete ReviewFlow in requestInAppReview " + task.isSuccessful());
    }
}
