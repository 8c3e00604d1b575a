/*
 * Holds the latest FirebaseConfigModel for observers: updateData pushes a non-null model into a
 * private MutableLiveData, and getData exposes it typed as LiveData, which has no public setter.
 */
package com.services;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

public final class FirebaseConfigViewModel extends ViewModel {
    private final MutableLiveData<FirebaseConfigModel> _data = new MutableLiveData<>();

    public final LiveData<FirebaseConfigModel> getData() {
        return _data;
    }

    public final void updateData(FirebaseConfigModel newData) {
        Intrinsics.checkNotNullParameter(newData, "newData");
        // LiveData.setValue must be called on the main thread; active observers then receive the
        // new model.
        _data.setValue(newData);
    }
}
