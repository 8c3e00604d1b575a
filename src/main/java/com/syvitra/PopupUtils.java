/*
 * Classifies popups by type: checkPopupPriority returns false for a SystemPopupModel or
 * ServicePopupModel and true for any other PopupModel, including null.
 */
package com.syvitra;

import popup.PopupModel;
import popup.ServicePopupModel;
import systempopup.SystemPopupModel;

public final class PopupUtils {
    public static final PopupUtils INSTANCE = new PopupUtils();

    private PopupUtils() {
    }

    public static final boolean checkPopupPriority(PopupModel popupModel) {
        return !(popupModel instanceof SystemPopupModel) && !(popupModel instanceof ServicePopupModel);
    }
}
