/*
 * Login screen whose setupViews rebuilds the whole view tree, both from the constructor and from
 * onConfigurationChanged. It wires an agreement switch, two social login buttons, a splash image
 * and an online-user counter. The switch gates the buttons through setButtonsEnabled. Facebook
 * results reach LoginCallback through a CallbackManager registered with LoginManager.
 * splashFinished and lastOnline are not reset by a rebuild, so a rebuilt tree can skip the splash
 * and replay the last count. setOnline reveals the counter and starts a one-shot timer.
 */
package com.ui.view.socialLogin;

import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.core.content.res.ResourcesCompat;

import common.SafeAreaInsetsListener;

import login.LinkSpan;
import login.LoginCallback;
import login.LoginClickListener;
import login.LoginHandler;
import login.OnlineTimerTask;
import login.SocialLoginHandler;

import kotlin.jvm.internal.Intrinsics;
import com.chat.ruletka.R;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.ui.buttons.BorderedButtonLayout;
import com.ui.view.OnlineUsersView;
import com.utils.PixelUtils;
import com.utils.VersionChecker;
import com.utils.extensions.StringKt;

import java.util.Timer;

import strings.StringUtilsKt;

public final class SocialLoginView extends FrameLayout {
    public final String tag;
    /**
     * Last count given to setOnline, where 0 means none has arrived. After a rebuild, setupViews
     * passes a non-zero value to setOnline again once the splash has finished.
     */
    public long lastOnline;
    public boolean inProgress;
    /**
     * Set by hideSplashScreen and never cleared in this class. setupViews reads it to choose
     * between jumping the motion layout to its end and starting the rotate animation.
     */
    public boolean splashFinished;
    /**
     * A new instance replaces this on every setupViews call.
     */
    public CallbackManager callbackManager;
    public MotionLayout motionLayout;
    public ImageView additionalSplashScreen;
    public FrameLayout additionalSplashScreenContainer;
    public Switch agreementSwitch;
    public TextView agreementTextView;

    public BorderedButtonLayout vkButton;
    public BorderedButtonLayout facebookButton;


    public OnlineUsersView onlineUsersView;
    /**
     * One-shot timer created by restartOnlineTimer, which cancels any previous timer before it
     * schedules a new one.
     */
    public Timer timer;

    public LoginHandler loginHandler;
    public SocialLoginHandler socialLoginHandler;

    public static final int ZERO = 0;

    public SocialLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Intrinsics.checkNotNullParameter(context, "context");
        this.tag = "SocialLoginView";
        setupViews();
    }

    /**
     * Both states take the same first step: inProgress is cleared on each button and the button is
     * refreshed. The buttons are then made clickable only when the switch is checked. Any button
     * missing from the layout is skipped.
     */
    public final void setButtonsEnabled(boolean isChecked) {
        BorderedButtonLayout facebook = facebookButton;
        if (facebook != null) {
            facebook.inProgress = false;
            facebook.refreshLayout();
        }
        BorderedButtonLayout vk = vkButton;
        if (vk != null) {
            vk.inProgress = false;
            vk.refreshLayout();
        }
        if (facebookButton != null) {
            facebookButton.setClickable(isChecked);
        }
        if (vkButton != null) {
            vkButton.setClickable(isChecked);
        }
    }

    /**
     * Marks the splash as done, stops the rotate animation on the splash image and sets
     * motionLayout straight to its end state (progress 1.0) with no transition. It throws if
     * setupViews has not yet assigned the splash image or the motion layout.
     */
    public final void hideSplashScreen() {
        splashFinished = true;
        if (additionalSplashScreen != null) {
            additionalSplashScreen.clearAnimation();
            if (motionLayout != null) {
                motionLayout.setProgress(1.0f);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("motionLayout");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("additionalSplashScreen");
            throw null;
        }
    }

    public final void setupViews() {
        // Clearing the old tree first lets a rebuild from onConfigurationChanged replace the views
        // instead of stacking a second copy on top.
        removeAllViews();

        addView(View.inflate(new ContextThemeWrapper(getContext(), R.style.AppTheme),
                R.layout.social_login_layout,
                null
        ));

        // This is the only lookup allowed to be null. The others are passed to
        // Intrinsics.checkNotNullExpressionValue and then cast.
        onlineUsersView = findViewById(R.id.onlineUsersView);

        // checkNotNullExpressionValue throws if an id is missing from the inflated layout, so
        // these fields are non-null once setupViews returns.
        View agreementTextView = findViewById(R.id.textViewAgreement);
        Intrinsics.checkNotNullExpressionValue(agreementTextView, "findViewById(R.id.textViewAgreement)");
        this.agreementTextView = (TextView) agreementTextView;

        View agreementSwitch = findViewById(R.id.switchAgreement);
        Intrinsics.checkNotNullExpressionValue(agreementSwitch, "findViewById(R.id.switchAgreement)");
        this.agreementSwitch = (Switch) agreementSwitch;


        View additionalSplashScreen = findViewById(R.id.additionalSplashScreen);
        Intrinsics.checkNotNullExpressionValue(additionalSplashScreen, "findViewById(R.id.additionalSplashScreen)");
        this.additionalSplashScreen = (ImageView) additionalSplashScreen;

        View additionalSplashScreenContainer = findViewById((R.id.additionalSplashScreenContainer));
        Intrinsics.checkNotNullExpressionValue(additionalSplashScreenContainer, "findViewById((R.id.addit…alSplashScreenContainer))");
        this.additionalSplashScreenContainer = (FrameLayout) additionalSplashScreenContainer;

        View socialButtonLayout = findViewById(R.id.socialButtonLayout);
        Intrinsics.checkNotNullExpressionValue(socialButtonLayout, "findViewById(R.id.socialButtonLayout)");
        LinearLayout linearLayout = (LinearLayout) socialButtonLayout;

        View motionLayout = findViewById(R.id.motionLayout);
        Intrinsics.checkNotNullExpressionValue(motionLayout, "findViewById(R.id.motionLayout)");
        this.motionLayout = (MotionLayout) motionLayout;


        if (this.agreementSwitch != null) {
            this.agreementSwitch.setThumbDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_thumb_on_off, null));
            if (this.agreementSwitch != null) {
                this.agreementSwitch.setTrackDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ic_track_on, null));
                if (this.agreementSwitch != null) {
                    // The switch is checked before its change listener is attached below, so this
                    // starting state does not call setButtonsEnabled, and the buttons keep the
                    // clickability set in the layout.
                    this.agreementSwitch.setChecked(true);
                    this.facebookButton = (BorderedButtonLayout) findViewById(R.id.loginButtonFB);
                    this.vkButton = (BorderedButtonLayout) findViewById(R.id.loginButtonVK);
                    if (this.facebookButton != null) {
                        this.facebookButton.setDrawable(R.drawable.ic_fb_button);
                    }
                    if (this.vkButton != null) {
                        this.vkButton.setDrawable(R.drawable.ic_vk_button);
                    }
                    // When VersionChecker.checkIs12OrUp returns true, the splash image is resized
                    // to 144dp square, converted to pixels for the current display.
                    if (VersionChecker.checkIs12OrUp()) {
                        if (this.additionalSplashScreen != null) {
                            ViewGroup.LayoutParams layoutParams = this.additionalSplashScreen.getLayoutParams();
                            layoutParams.width = PixelUtils.convertDpToPixel(144.0f, getContext());
                            layoutParams.height = PixelUtils.convertDpToPixel(144.0f, getContext());
                            if (this.additionalSplashScreen != null) {
                                this.additionalSplashScreen.setLayoutParams(layoutParams);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("additionalSplashScreen");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("additionalSplashScreen");
                            throw null;
                        }
                    }
                    // After a configuration change that follows the end of the splash, the new
                    // tree jumps to its end state, and a stored non-zero count is passed to
                    // setOnline again. Before that point, the splash image starts the rotate
                    // animation instead.
                    if (this.splashFinished) {
                        hideSplashScreen();
                        long online = this.lastOnline;
                        if (online != 0) {
                            setOnline(online);
                        }
                    } else {
                        if (this.additionalSplashScreen != null) {
                            this.additionalSplashScreen.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("additionalSplashScreen");
                            throw null;
                        }
                    }
                    // Each call creates a fresh CallbackManager and registers a new LoginCallback
                    // with the LoginManager instance. Anyone who read getCallbackManager before a
                    // rebuild still holds the previous manager.
                    this.callbackManager = CallbackManager.Factory.create();
                    LoginManager.Companion.getInstance().registerCallback(this.callbackManager, new LoginCallback(this));
                    if (this.facebookButton != null) {
                        // The second argument tells the two buttons apart: 0 for loginButtonFB and
                        // 1 for loginButtonVK.
                        this.facebookButton.setOnClickListener(new LoginClickListener(this, 0));
                    }
                    if (this.vkButton != null) {
                        this.vkButton.setOnClickListener(new LoginClickListener(this, 1));
                    }
                    if (this.agreementSwitch != null) {
                        // Attached only after setChecked(true) above. From here on, each toggle
                        // calls setButtonsEnabled with the switch's new state.
                        this.agreementSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> setButtonsEnabled(isChecked));
                        if (VersionChecker.isApplySafeAreaPadding()) {
                            setOnApplyWindowInsetsListener(new SafeAreaInsetsListener(this, 3));
                        }

                        String agreementText = getResources().getString(
                                R.string.ia_podtvierzhdaiu_chto_mnie_uzhie_ispolnilos_18_liet_ia_prinimaiu_terms_polzovatielskoie_soghlashieniie_i_privacy_politiku_konfidientsialnosti);
                        Intrinsics.checkNotNullExpressionValue(agreementText, "resources.getString(R.st…tiku_konfidientsialnosti)");

                        if (this.agreementTextView != null) {
                            // LinkMovementMethod lets the clickable spans in the text receive
                            // taps. The highlight color of 0 set next is transparent, so a tapped
                            // link shows no highlight box.
                            this.agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

                            if (this.agreementTextView != null) {
                                this.agreementTextView.setHighlightColor(0);

                                // Builds the displayed text from the agreement string and a
                                // LinkSpan that is given this view and 0.
                                SpannableString agreementSpannable = StringKt.createSpannableString(agreementText, new LinkSpan(this, 0));

                                if (this.agreementTextView != null) {
                                    this.agreementTextView.setText(agreementSpannable);

                                    if (this.agreementTextView != null) {
                                        this.agreementTextView.setClickable(true);

                                        if (this.agreementTextView != null) {
                                            this.agreementTextView.setLinksClickable(true);

                                            if (this.vkButton != null) {
                                                // This button's label is the capitalized
                                                // voiti_chieriez string with a fixed suffix
                                                // appended. The other button's label goes on its
                                                // inner TextView and is skipped if that TextView is
                                                // null.
                                                String vkButtonText = getResources().getString(R.string.voiti_chieriez);
                                                Intrinsics.checkNotNullExpressionValue(vkButtonText, "resources.getString(R.string.voiti_chieriez)");
                                                this.vkButton.setText(StringUtilsKt.capitalize(vkButtonText).concat(" VK"));
                                            }

                                            if (this.facebookButton != null) {
                                                TextView buttonTextView = this.facebookButton.getTextView();
                                                if (buttonTextView != null) {

                                                    String facebookButtonText = getResources().getString(R.string.voiti_chieriez_facebook);
                                                    Intrinsics.checkNotNullExpressionValue(facebookButtonText, "resources.getString(R.st….voiti_chieriez_facebook)");
                                                    buttonTextView.setText(StringUtilsKt.capitalize(facebookButtonText));

                                                }
                                            }


                                            if (this.onlineUsersView != null) {
                                                // The counter keeps its space but stays hidden
                                                // until setOnline receives a non-zero count.
                                                this.onlineUsersView.setVisibility(View.INVISIBLE);
                                            }

                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("textView");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("textView");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("textView");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("textView");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("textView");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("switch");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("switch");
                    throw null;
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("switch");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("switch");
            throw null;
        }
    }


    /**
     * Cancels and purges any running timer, then schedules OnlineTimerTask once, 2000 ms later, on
     * a new Timer. The task runs on that timer's background thread, not on the UI thread.
     */
    public final void restartOnlineTimer() {
        Timer previousTimer = this.timer;
        if (previousTimer != null) {
            previousTimer.cancel();
            previousTimer.purge();
            this.timer = null;
        }
        Timer newTimer = new Timer();
        this.timer = newTimer;
        newTimer.schedule(new OnlineTimerTask(this), 2000);
    }

    public final CallbackManager getCallbackManager() {
        return this.callbackManager;
    }

    public final boolean getInProgress() {
        return this.inProgress;
    }

    public final long getLastOnline() {
        return this.lastOnline;
    }

    public final LoginHandler getLoginHandler() {
        return this.loginHandler;
    }

    public final SocialLoginHandler getSocialLoginHandler() {
        return this.socialLoginHandler;
    }

    public final Timer getTimer() {
        return this.timer;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the whole tree for the new configuration. Fields such as splashFinished,
        // lastOnline and inProgress keep their values across the rebuild.
        setupViews();
    }

    public final void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    public final void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    public final void setLastOnline(long lastOnline) {
        this.lastOnline = lastOnline;
    }

    public final void setLoginHandler(LoginHandler loginHandler) {
        this.loginHandler = loginHandler;
    }

    /**
     * The count is always recorded in lastOnline. The counter is revealed, given the count and the
     * timer restarted only for a non-zero count while onlineUsersView still reports onlineCount 0.
     * For example, setOnline(0) stores 0 and does nothing else, while setOnline(120) with
     * onlineCount 0 makes the view visible, passes 120 to it and schedules the timer. Later calls
     * made while onlineCount is non-zero only update lastOnline.
     */
    public final void setOnline(long online) {
        lastOnline = online;

        if (online != 0) {
            OnlineUsersView usersView = onlineUsersView;

            // only shown the first time a non-zero count arrives
            boolean notShownYet = (usersView != null && usersView.onlineCount == 0);

            if (notShownYet) {
                if (usersView != null) {
                    usersView.setVisibility(View.VISIBLE);
                }

                if (onlineUsersView != null) {
                    onlineUsersView.setOnline(online);
                }

                restartOnlineTimer();
            }
        }
    }

    public final void setSocialLoginHandler(SocialLoginHandler socialLoginHandler) {
        this.socialLoginHandler = socialLoginHandler;
    }

    public final void setTimer(Timer timer) {
        this.timer = timer;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (this.agreementSwitch != null) {

            this.agreementSwitch.setChecked(true);

            switch (visibility) {

                case View.GONE:
                case View.INVISIBLE: {
                    if (this.additionalSplashScreen != null) {
                        this.additionalSplashScreen.setVisibility(View.GONE);

                        if (this.additionalSplashScreenContainer != null) {
                            this.additionalSplashScreenContainer.setVisibility(View.GONE);

                            hideSplashScreen();
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("additionalSplashScreenContainer");
                            throw null;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("additionalSplashScreen");
                        throw null;
                    }
                }
                break;

                default:
                    return;
            }

        } else {
            Intrinsics.throwUninitializedPropertyAccessException("switch");
            throw null;
        }
    }
}
