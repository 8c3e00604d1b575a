/*
 * Exposes a Boolean LiveData read-only through getData, while updateData writes it with setValue,
 * which must be called on the main thread.
 */
package com.syvitra;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class RatingSettingsViewModel extends ViewModel {

    private final MutableLiveData<Boolean> _data = new MutableLiveData<>();

    public final LiveData<Boolean> getData() {
        return _data;
    }

    public final void updateData(boolean value) {
        _data.setValue(value);
    }
}
