package com.google.android.material.chip;

import android.widget.CompoundButton;

import com.ui.view.socialLogin.SocialLoginView;

/**
 * Renamed checked-change listener; the id picks what it does (1: the sign-in view's buttons follow
 * the agreement switch).
 */
public final class a_2 implements CompoundButton.OnCheckedChangeListener {
    private final Object owner;
    private final int id;

    public a_2(Object owner, int id) {
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (id) {
            case 1:
                ((SocialLoginView) owner).setButtonsEnabled(isChecked);
                break;
            default:
                break;
        }
    }
}
