/*
 * Callback contract that an interactor uses to push video chat events to its host: loading, dialog
 * start, connection, received SDP data, added streams and video tracks, stream removal, peer
 * close, errors and online counts, plus country, language and sex setup. The same interface
 * carries requests back to the host to prepare screenshots tied to a server request, show a popup
 * over a black screen, force a UiState or stop.
 */
package com.lanritia;

import com.model.commonModels.SexModel;
import com.model.uimodels.areYouThereModel.AreYouThereModel;
import com.model.uimodels.countryModel.CountryModel;
import com.services.TranslationStateModel;

import org.webrtc.MediaStream;
import org.webrtc.VideoTrack;

import uistate.UiState;

public interface UserInteractorHandler {

    void onEnd();

    void onAddScreenToReportPack();

    void onShowPopupWithBlackScreen(AreYouThereModel areYouThereModel);

    void onStopFromInteractor();

    void prepareInterlocutorScreenshotWithServerRequest(RequestedInterlocutorVideoFrameData requestedInterlocutorVideoFrameData);

    void prepareScreenshotWithServerRequest(RequestedVideoFrameData requestedVideoFrameData);

    void forceUpdateUIStateTo(UiState uiStateModel);

    void onLoading();

    void onBeginDialog();

    void onStreamAdded(MediaStream mediaStream);

    void onConnected();

    void onDataSDPReceived();

    void onError(String error);

    void onInterlocutorWithDevice(boolean withDevice);

    void onInterlocutorMessage(String message);

    void onPeerClose();

    void onOnline(long online);

    void onRemoveStream();

    void onSetupCountry(CountryModel countryModel);

    void onSetupLang(TranslationStateModel translationStateModel);

    void onSetupSex(SexModel sexModel);

    void onSocialError();

    void onVideoTrackAdded(VideoTrack videoTrack);
}
