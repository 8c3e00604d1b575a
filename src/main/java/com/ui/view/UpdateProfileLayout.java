/*
 * A popup that steps the user through profile fields on a ViewPager2, one page per ProfileField,
 * with a single confirm button. The constructor inflates the layout, binds a ProfilePagerAdapter
 * to the pages list, turns off swiping, and wires page-change and confirm-click listeners built
 * with this layout. step and oldStep are plain state reached through accessors;
 * updateConfirmButton animates the button into one of two states, chosen by the current step's
 * field and by pendingMessage. setPages swaps in a new page list and, once the adapter exists,
 * applies a DiffUtil diff to it, refreshes the button and recomputes ageLimit.
 */
package com.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewpager2.widget.ViewPager2;

import theme.ColorPalette;

import common.ConfirmClickListener;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import com.chat.ruletka.R;
import com.ui.buttons.UIButton;
import com.utils.PagerDiffUtil;
import com.utils.PixelUtils;
import com.utils.extensions.ViewPager2Kt;

import java.util.ArrayList;

import profile.ProfileField;
import profile.ProfilePagerAdapter;

import popup.AdapterListener;
import popup.AnimationCallback;
import popup.PageChangeListener;
import popup.PopupModel;
import popup.UpdateProfileInterface;

public final class UpdateProfileLayout extends PopupModel {
    public static final int DEFAULT_STEP = 0;
    public ConstraintLayout mainWhiteLayout;
    /**
     * Starts with a single SEX page; setPages replaces the list.
     */
    public ArrayList pages = CollectionsKt.arrayListOf(new ProfileField[]{ProfileField.SEX});
    /**
     * A non-null value sends updateConfirmButton to its false state whatever the field's code is.
     */
    public String pendingMessage;
    public FrameLayout pageContentView;
    /**
     * 18 while pages contains AGE and null otherwise. Only setPages writes it, so it stays null
     * until the first setPages call.
     */
    public Integer ageLimit;
    public UIButton confirmButton;
    public ViewPager2 viewPager;
    /**
     * Index into pages for the current page; updateConfirmButton does nothing when the index is
     * out of range.
     */
    public int step;
    public int oldStep;
    public UpdateProfileInterface updateProfileInterface;
    public ProfilePagerAdapter adapter;

    public UpdateProfileLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        // Inflated without a parent; the children are configured first, and the whole tree is
        // added to this popup with addView further down.
        View mainView = View.inflate(this.getContext(), R.layout.update_profile_layout, null);
        View findViewById = mainView.findViewById(R.id.updateProfileViewPager);
        Intrinsics.checkNotNullExpressionValue(findViewById, "mainView.findViewById(R.id.updateProfileViewPager)");
        this.viewPager = (ViewPager2) findViewById;
        findViewById = mainView.findViewById(R.id.mainWhiteLayout);
        Intrinsics.checkNotNullExpressionValue(findViewById, "mainView.findViewById(R.id.mainWhiteLayout)");
        this.mainWhiteLayout = (ConstraintLayout) findViewById;
        findViewById = mainView.findViewById(R.id.pageContentView);
        Intrinsics.checkNotNullExpressionValue(findViewById, "mainView.findViewById(R.id.pageContentView)");
        this.pageContentView = (FrameLayout) findViewById;
        View titleView = mainView.findViewById(R.id.updateProfileTitleTextView);
        Intrinsics.checkNotNullExpressionValue(titleView, "mainView.findViewById(R.…dateProfileTitleTextView)");
        TextView titleTextView = (TextView) titleView;
        Context viewContext = this.getContext();
        Intrinsics.checkNotNullExpressionValue(viewContext, "context");
        // The adapter is given the same list instance as pages. setPages later points both at the
        // new list.
        ProfilePagerAdapter pagerAdapter = new ProfilePagerAdapter(viewContext, this.pages, new AdapterListener(this));
        this.adapter = pagerAdapter;
        ViewPager2 pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }

        pager.setAdapter(pagerAdapter);
        pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }

        ViewPager2Kt.reduceDragSensitivity(pager);
        findViewById = mainView.findViewById(R.id.confirmButton);
        Intrinsics.checkNotNullExpressionValue(findViewById, "mainView.findViewById(R.id.confirmButton)");
        this.confirmButton = (UIButton) findViewById;
        this.confirmButton.setEnabled(true);
        UIButton button = this.confirmButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmButton");
        }

        // Only the bottom padding is set, using the palette constant; the other three sides are 0.
        button.setPadding(0, 0, 0, ColorPalette.CONFIRM_BUTTON_PADDING);
        button = this.confirmButton;
        if (button == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmButton");
        }

        button.setShadow(PixelUtils.px(2.0F, this.getContext()), ColorPalette.CONFIRM_BUTTON_SHADOW);
        this.addView(mainView);
        pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }

        // With user input off, swipes are ignored and pages change only when code sets the current
        // item.
        pager.setUserInputEnabled(false);
        pager = this.viewPager;
        if (pager == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewPager");
        }

        // Both the page-change callback and the confirm click listener get this layout, so they
        // can read and change step, oldStep and pages.
        pager.registerOnPageChangeCallback(new PageChangeListener(this));
        UIButton clickTarget = this.confirmButton;
        if (clickTarget == null) {
            Intrinsics.throwUninitializedPropertyAccessException("confirmButton");
        }

        clickTarget.setOnClickListener(new ConfirmClickListener(this, 8));
    }

    public final void updateConfirmButton() {
        // Skips the update when pages is empty or step is at or past the end, so a step left over
        // from a longer list never indexes out of bounds.
        if (this.pages.size() > 0 && this.step < this.pages.size()) {
            ProfileField field = (ProfileField) this.pages.get(this.step);
            // The button goes to the true state only when the field's code is 0 and pendingMessage
            // is null. A nonzero code, or code 0 with any non-null message, selects the false
            // state; each state has its own AnimationCallback.
            if (field.code == 0 && this.pendingMessage == null) {
                UIButton button = this.confirmButton;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("confirmButton");
                }

                button.animatePressedFrame(true, new AnimationCallback(this, 1));
            } else {
                UIButton button = this.confirmButton;
                if (button == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("confirmButton");
                }

                button.animatePressedFrame(false, new AnimationCallback(this, 2));
            }

        }
    }

    public final int getOldStep() {
        return this.oldStep;
    }

    public final ArrayList<ProfileField> getPages() {
        return this.pages;
    }

    public final int getStep() {
        return this.step;
    }

    public final UpdateProfileInterface getUpdateProfileInterface() {
        return this.updateProfileInterface;
    }

    public final void setOldStep(int oldStep) {
        this.oldStep = oldStep;
    }

    /**
     * pages is assigned even before the adapter exists; the diff, the button refresh and the
     * ageLimit update run only once adapter is set.
     */
    public final void setPages(ArrayList<ProfileField> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.pages = value;
        if (this.adapter != null) {
            ProfilePagerAdapter currentAdapter = this.adapter;
            if (currentAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            }

            // The diff runs right away against the adapter's old list, so it has to be computed
            // before that list is replaced below.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new PagerDiffUtil(currentAdapter.pages, value));
            Intrinsics.checkNotNullExpressionValue(diffResult, "calculateDiff(callback)");
            ProfilePagerAdapter targetAdapter = this.adapter;
            if (targetAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            }

            ArrayList newPages = this.pages;
            Intrinsics.checkNotNullParameter(newPages, "<set-?>");
            targetAdapter.pages = newPages;
            targetAdapter = this.adapter;
            if (targetAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("adapter");
            }

            // Dispatched after the swap, so the adapter's granular insert, remove and change
            // notifications match its new contents.
            diffResult.dispatchUpdatesTo(targetAdapter);
            // Called after the swap so the button reflects the field that is now at step.
            this.updateConfirmButton();
            // For example, [SEX, AGE] gives 18 and [SEX] gives null.
            this.ageLimit = this.pages.contains(ProfileField.AGE) ? 18 : null;
        }

    }

    /**
     * Only stores the index; it does not scroll the pager or refresh the confirm button itself.
     */
    public final void setStep(int step) {
        this.step = step;
    }

    /**
     * May be set to null, and the getter then returns null.
     */
    public final void setUpdateProfileInterface(UpdateProfileInterface updateProfileInterface) {
        this.updateProfileInterface = updateProfileInterface;
    }
}
