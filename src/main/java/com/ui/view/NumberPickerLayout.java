/*
 * Inflates a settings row that holds a NumberPicker under the app theme, keeps a reference to the
 * picker, and sets its selection divider height to getToPx(1). The two divider branches pass the
 * same value, so the divider has the same height on every API level.
 */
package com.ui.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.constraintlayout.widget.ConstraintLayout;

import kotlin.jvm.internal.Intrinsics;
import com.chat.ruletka.R;
import com.utils.extensions.IntKt;
import com.utils.extensions.NumberPickerKt;

public final class NumberPickerLayout extends ConstraintLayout {
    public NumberPicker picker;

    public NumberPickerLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        Intrinsics.checkNotNullParameter(context, "context");
        // Inflated straight into this layout, so the XML children become children of this
        // ConstraintLayout.
        View.inflate(new ContextThemeWrapper(this.getContext(), R.style.AppTheme), R.layout.item_settings_number_picker, this);
        View findViewById = this.findViewById(R.id.numberPicker);
        Intrinsics.checkNotNullExpressionValue(findViewById, "findViewById(R.id.numberPicker)");
        this.setPicker((NumberPicker)findViewById);
        // The platform setter for the divider height only exists from API 29
        if (Build.VERSION.SDK_INT >= 29) {
            this.getPicker().setSelectionDividerHeight(IntKt.getToPx(1));
        } else {
            // Below API 29 an extension helper sets the same divider height.
            NumberPickerKt.setDividerHeight(this.getPicker(), IntKt.getToPx(1));
        }
    }

    /**
     * Throws an uninitialized-property exception if read before the constructor stored the picker.
     */
    public final NumberPicker getPicker() {
        NumberPicker numberPicker = this.picker;
        if (numberPicker == null) {
            Intrinsics.throwUninitializedPropertyAccessException("picker");
        }

        return numberPicker;
    }

    public final void setPicker(NumberPicker picker) {
        Intrinsics.checkNotNullParameter(picker, "<set-?>");
        this.picker = picker;
    }
}
