/*
 * Builds the main video-chat screen in code on one FrameLayout, placing every view by absolute
 * margins computed from the display size. User actions go to the shared VideoChatInteractor, and
 * the activity reacts to that interactor's callbacks as both its login handler and its chat
 * handler. onCreate prepares country data, sizes and views, then connects the interactor and
 * starts the camera preview; onConfigurationChanged recomputes sizes and lays everything out
 * again. The searching flag and the dialog state decide, through setDialogControls, which controls
 * show or accept input. Chat lines go into a list shared with ChatListAdapter, and overlays for
 * ban, report, sign-in, presence check and update are stacked on top and removed by their own
 * callbacks.
 */
package com.chat.ruletka;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chat.ruletka.adapters.ChatListAdapter;
import com.chat.ruletka.adapters.SettingsListAdapter;
import com.chat.ruletka.buttons.UIButton;
import com.chat.ruletka.infos.ChatMessageInfo;
import com.chat.ruletka.infos.CountryInfo;
import com.chat.ruletka.infos.FilterCountriesAndRemoteConfig;
import com.chat.ruletka.infos.SettingInfo;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.chat.ruletka.layouts.BanInformationView;
import com.chat.ruletka.layouts.ListViewWithGradientTransparent;
import com.chat.ruletka.layouts.ReportAbuseView;
import com.chat.ruletka.layouts.OnlineUsersView;
import com.lanritia.BanData;
import com.lanritia.BanModel;
import com.lanritia.RatingReviewHandler;
import com.lanritia.RequestedInterlocutorVideoFrameData;
import com.lanritia.RequestedVideoFrameData;
import com.lanritia.StreamManager;
import com.lanritia.UserInteractorHandler;
import com.lanritia.VideoChatInteractor;
import com.model.commonModels.SexModel;
import com.model.uimodels.areYouThereModel.AreYouThereModel;
import com.model.uimodels.countryModel.CountryModel;
import com.services.TranslationService;
import com.services.TranslationStateModel;
import com.syvitra.NotificationManager;
import com.syvitra.RatingSettingsViewModel;
import com.syvitra.ReviewManager;
import com.syvitra.SharedPreferencesManager;
import com.telbelia.socialNetwork.UnbanManager;
import com.utils.BitmapUtils;
import com.utils.DeviceInfoUtil;
import com.utils.VideoChatSex;

import androidx.lifecycle.ViewModelProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.EglRenderer;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

import kotlin.Unit;

import com.ui.view.socialLogin.SocialLoginView;
import login.LoginHandler;
import login.SocialLoginHandler;

import uistate.UiState;

/**
 * The launcher: the main video-chat screen, built in code from the older views. It drives the
 * session through VideoChatInteractor and shows what the interactor reports.
 */
public class MainActivity extends BaseActivity implements VideoChatInteractor.UserLoginHandler,
        UserInteractorHandler, ListViewWithGradientTransparent.ListViewWithGradientTransparentInterface,
        SettingsListAdapter.listAdapterInterface {
    /**
     * Read by resetVisualConfig to choose 48 dp avatars and 32 dp button icons instead of 36 and
     * 24.
     */
    public static boolean isTablet;
    /** Charset name of the translation cache file. */
    public static String ut8 = "UTF-8";
    /** RC4 key of the translation cache file. */
    public static String rc4Key = "ruletkaTranslations";
    /**
     * A single instance for the process, handed out by getDataObserver so that other screens can
     * observe language changes made through updateCountryCode.
     */
    private static final DataObserver dataObserver = new DataObserver();

    /**
     * The partner's video. It is also the source of frames for reports and for the service's
     * screenshot requests, and its message queue runs the report popup.
     */
    public AppRTCGLView remoteRender;
    /** The user's own video, a small preview over the partner's. */
    public AppRTCGLView localRender;
    /**
     * Set on the UI thread once the first partner frame is rendered, and reset by clearRemoteVideo
     * whenever the partner's video is dropped.
     */
    public boolean firstRemoteFrameIsAdded;
    public EglRenderer.FrameListener frameListener;

    /**
     * The process-wide instance from VideoChatInteractor.Companion.shared(), assigned at the start
     * of onCreate before any view or callback uses it.
     */
    private VideoChatInteractor interactor;
    private FrameLayout mainLayout;
    private OnlineUsersView onlineUsersView;
    private UIButton startButton;
    private UIButton stopButton;
    private UIButton nextButton;
    private UIButton filterButton;
    private UIButton sexButton;
    private UIButton sendButton;
    private EditText messageField;
    private ListViewWithGradientTransparent chatListView;
    private ChatListAdapter chatListAdapter;
    /**
     * Backing list of the chat, shared by reference with chatListAdapter. Lines are only appended,
     * through addMessage, which also redraws the list.
     */
    private final ArrayList<ChatMessageInfo> messages = new ArrayList<>();
    private ListView settingsListView;
    private SettingsListAdapter settingsListAdapter;
    /**
     * The track currently feeding remoteRender, kept so clearRemoteVideo can detach the sink; null
     * while no partner video is attached.
     */
    private VideoTrack remoteVideoTrack;
    private BanInformationView banView;
    private ReportAbuseView reportView;
    /**
     * Null while not shown. A new presence check replaces an open one instead of stacking.
     */
    private FrameLayout areYouThereView;
    /**
     * Null until the service first asks for an update; after that it stays and is not built again.
     */
    private FrameLayout updateRequiredView;
    /**
     * Built anew on each buyUnban call; purchase results reach the listener given there.
     */
    private BillingClient billingClient;
    /**
     * True from Start until Stop or a stop from the interactor. Next is enabled and Stop is shown
     * only while it is true, and onEnd adds a searching line only while it is true.
     */
    private boolean searching;
    /**
     * Display size in pixels, refreshed by resetVisualConfig on create and on each configuration
     * change; updateView derives every position from these two values.
     */
    private int width, height;

    public static DataObserver getDataObserver() {
        return dataObserver;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen parameters are updated before anything below reads sizes.
        DeviceInfoUtil.updateSreenParametres(this);
        interactor = VideoChatInteractor.Companion.shared();
        // The saved translation settings go into the shared interactor before any chat line can be
        // translated.
        interactor.restoreTranslationState(this);
        // The pickers and the chat list read the country data; it is built before them.
        new FilterCountriesAndRemoteConfig(this);
        // The stored country, or ZZ when none is stored, becomes the default selection of the
        // country filter.
        FilterCountriesAndRemoteConfig.setDefaultSelectedCountryByCode(selectedCountryCode());
        mainLayout = new FrameLayout(this);
        mainLayout.setBackgroundColor(PublicHeaderDef.BACKGRUND_COLOR);
        setContentView(mainLayout);
        // Sizes must exist before createUI, which passes width, height and px values to the
        // adapter and buttons. updateView then needs the views that createUI made.
        resetVisualConfig();
        createUI();
        updateView();
        addSystemMessage(PublicHeaderDef.SysMess.WELCOME, getString(R.string.welcome_message), null);
        // Entering the app starts the long-absence reminders again from their first step.
        NotificationManager.INSTANCE.resetLongTimeWithoutEnterRequestCode(this, 0);
        observeRating();
        // Connects only after the views exist, because the interactor reports back through this
        // activity's handler methods, which all touch views.
        interactor.connect(this, this, this);
        // Attaches the camera track to the small preview using the stream manager reached through
        // the interactor just connected.
        startLocalPreview();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called instead of a restart for the configuration changes the activity handles itself,
        // so sizes and positions are recomputed here. Open ban and report overlays lay themselves
        // out again for the new orientation.
        super.onConfigurationChanged(newConfig);
        resetVisualConfig();
        updateView();
        int orientation = getResources().getConfiguration().orientation;
        if (banView != null) banView.updateView(orientation, true);
        if (reportView != null) reportView.updateView(orientation, true);
    }

    private void resetVisualConfig() {
        // Shared dp constants are reset and converted to pixels for this display, then the avatar
        // and icon widths are overridden by device kind. For example, on a 1080 by 1920 portrait
        // phone width becomes 1080 and height 1920.
        PublicHeaderDef.resetParams();
        PublicHeaderDef.convertDpToPxs(this);
        PublicHeaderDef.AVATAR_WIDTH = px(isTablet ? 48 : 36);
        PublicHeaderDef.BUTTON_ICON_WIDTH = px(isTablet ? 32 : 24);
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
    }

    public int px(float dp) {
        // Converts through PublicHeaderDef for this context; for example px(4) is 12 pixels at a
        // density of 3.
        return PublicHeaderDef.px(dp, this);
    }

    public void logDebug(String message) {
        Log.d("MainActivity", message);
    }

    private String selectedCountryCode() {
        // Read from storage on each call, so it reflects onSetupCountry at once; ZZ is the
        // fallback when nothing is stored.
        return new SharedPreferencesManager(this).fetchSelectedCountry("ZZ");
    }

    private void createUI() {
        // Each view is added with zero-sized params, and updateView gives it its real place. The
        // order of addView sets drawing order, so later views and overlays draw on top.
        remoteRender = new AppRTCGLView(this);
        remoteRender.setBackgroundColor(Color.BLACK);
        // Added first, so the partner's video is drawn beneath everything else.
        mainLayout.addView(remoteRender, new FrameLayout.LayoutParams(0, 0));
        localRender = new AppRTCGLView(this);
        // Added after remoteRender, so the preview draws over the partner's video.
        mainLayout.addView(localRender, new FrameLayout.LayoutParams(0, 0));

        onlineUsersView = new OnlineUsersView(this);
        mainLayout.addView(onlineUsersView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // The adapter starts with the whole screen size; updateView later narrows it to the panel
        // size.
        chatListAdapter = new ChatListAdapter(this, messages, new Point(width, height), px(4));
        chatListView = new ListViewWithGradientTransparent(this, this);
        chatListView.setDivider(null);
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        chatListView.setAdapter(chatListAdapter);
        // A row position maps straight to the message at the same index of the shared list.
        chatListView.setOnItemClickListener((parent, view, position, id) -> onChatLineClick(messages.get(position)));
        mainLayout.addView(chatListView, new FrameLayout.LayoutParams(0, 0));

        // Two settings rows only: language opens LangActivity, and the translate row reports its
        // switch through toogleTranslateMessage.
        ArrayList<SettingInfo> settings = new ArrayList<>();
        SettingInfo language = new SettingInfo();
        language.settingType = PublicHeaderDef.SETTING_TYPE.LANG;
        language.resID = R.drawable.icon_language;
        settings.add(language);
        SettingInfo translate = new SettingInfo();
        translate.settingType = PublicHeaderDef.SETTING_TYPE.TRANS;
        translate.resID = R.drawable.icon_translate;
        translate.messageText = getString(R.string.translate_messages);
        settings.add(translate);
        settingsListAdapter = new SettingsListAdapter(this, settings);
        settingsListAdapter.setListAdapterInterface(this);
        settingsListView = new ListView(this);
        settingsListView.setAdapter(settingsListAdapter);
        // Only the language row reacts to a row tap; its result recreates the activity in
        // onActivityResult.
        settingsListView.setOnItemClickListener((parent, view, position, id) -> {
            if (settings.get(position).settingType == PublicHeaderDef.SETTING_TYPE.LANG) {
                startActivityForResult(new Intent(this, LangActivity.class), PublicHeaderDef.LangRequestCode);
            }
        });
        mainLayout.addView(settingsListView, new FrameLayout.LayoutParams(0, 0));

        // Each action runs after the press animation, through addButton.
        startButton = addButton(PublicHeaderDef.ButtonType.START, R.string.start, this::onStartClick);
        stopButton = addButton(PublicHeaderDef.ButtonType.STOP, R.string.stop, this::onStopClick);
        nextButton = addButton(PublicHeaderDef.ButtonType.GREY, R.string.next, this::onNextClick);
        filterButton = addButton(PublicHeaderDef.ButtonType.FILTER, R.string.country, () ->
                startActivityForResult(new Intent(this, CountryListActivity.class), PublicHeaderDef.ListCountryRequestCode));
        // Shows the stored country's name and flag at once.
        updateFilterButton();
        // The interactor moves to the next sex choice; label and icon change only when it calls
        // onSetupSex.
        sexButton = addButton(PublicHeaderDef.ButtonType.SEX, R.string.male, () -> interactor.nextSex());
        for (UIButton button : new UIButton[]{filterButton, sexButton}) {
            // The frames measure the label at this size to draw the icon right of it, in the padding.
            button.setTextSize(14);
            button.setPadding(0, 0, PublicHeaderDef.BUTTON_ICON_WIDTH, 0);
        }

        messageField = new EditText(this);
        messageField.setSingleLine();
        messageField.setHint(R.string.message_hint);
        messageField.setBackgroundColor(Color.WHITE);
        messageField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        mainLayout.addView(messageField, new FrameLayout.LayoutParams(0, 0));
        sendButton = addButton(PublicHeaderDef.ButtonType.SEND, R.string.send, this::onSendClick);
        sendButton.setContentDescription(getString(R.string.send));

        // Start stays disabled until the interactor calls onConnected.
        startButton.setEnabled(false);
        // With searching false, Next, Send and the field are disabled, while Start and the
        // settings list show and Stop hides.
        setDialogControls(false);
    }

    /**
     * A button of the older kind: pressing animates it and then runs the action.
     */
    private UIButton addButton(int type, int textId, Runnable action) {
        UIButton button = new UIButton(this, type);
        // A text id of 0 leaves the button with no label.
        if (textId != 0) button.setText(textId);
        // The action is handed to the animation as its end callback, so it runs after the press
        // effect and not on the touch itself.
        button.setOnClickListener(v -> button.animateButtonToStateWithReverse(action::run));
        mainLayout.addView(button, new FrameLayout.LayoutParams(0, 0));
        return button;
    }

    /**
     * Portrait: the video on top, the buttons under it, the chat and the message field below.
     * Landscape: the video on the left, the rest on the right.
     */
    private void updateView() {
        // Worked example: portrait 1080 by 1920 gives a 1080 by 768 video and a panel from top 768
        // with height 1152; landscape 1920 by 1080 gives a 960 by 1080 video and a 960 by 1080
        // panel from left 960.
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int margin = PublicHeaderDef.INPUT_MARGIN;
        int rowHeight = PublicHeaderDef.INPUT_HEIGHT;
        int videoWidth = landscape ? width / 2 : width;
        int videoHeight = landscape ? height : height * 2 / 5;
        int panelLeft = landscape ? videoWidth : 0;
        int panelTop = landscape ? 0 : videoHeight;
        int panelWidth = width - panelLeft;
        int panelHeight = height - panelTop;

        place(remoteRender, 0, 0, videoWidth, videoHeight);
        // The preview is a quarter of the video in each direction, at top right inset by the
        // margin; for a 1080-wide video it is 270 wide and starts at 810 minus the margin.
        place(localRender, videoWidth - videoWidth / 4 - margin, margin, videoWidth / 4, videoHeight / 4);
        // The online counter keeps its wrap-content size; only its margins are set.
        FrameLayout.LayoutParams onlineParams = (FrameLayout.LayoutParams) onlineUsersView.getLayoutParams();
        onlineParams.leftMargin = PublicHeaderDef.INPUT_HOR_MARGIN;
        onlineParams.topMargin = margin;
        onlineUsersView.setLayoutParams(onlineParams);

        // The country and sex buttons need room for their label and the icon beside it: a row of
        // their own under Start and Next, and in the narrower landscape panel a row each.
        int buttonTop = panelTop + margin;
        int filterTop = buttonTop + rowHeight + margin;
        int sexTop = landscape ? filterTop + rowHeight + margin : filterTop;
        // Two buttons and three margins share the panel width; for a 1080 panel and a 10-pixel
        // margin each button is 525 wide.
        int buttonWidth = (panelWidth - 3 * margin) / 2;
        int optionWidth = landscape ? panelWidth - 2 * margin : buttonWidth;
        place(startButton, panelLeft + margin, buttonTop, buttonWidth, rowHeight);
        // Start and Stop share one slot; setDialogControls keeps only one visible.
        place(stopButton, panelLeft + margin, buttonTop, buttonWidth, rowHeight);
        place(nextButton, panelLeft + 2 * margin + buttonWidth, buttonTop, buttonWidth, rowHeight);
        place(filterButton, panelLeft + margin, filterTop, optionWidth, rowHeight);
        // In portrait the sex button sits right of the country button on the same row; in
        // landscape it takes the next row with full width.
        place(sexButton, panelLeft + margin + (landscape ? 0 : margin + buttonWidth), sexTop, optionWidth, rowHeight);

        // The input row sits at the bottom of the panel, one margin above its lower edge.
        int inputTop = panelTop + panelHeight - rowHeight - margin;
        int sendWidth = rowHeight * 2;
        place(messageField, panelLeft + margin, inputTop, panelWidth - sendWidth - 3 * margin, rowHeight);
        place(sendButton, panelLeft + panelWidth - sendWidth - margin, inputTop, sendWidth, rowHeight);

        // The lists fill the space between the option rows and the input row. With margin m and
        // row r, listTop is panelTop plus 3m plus 2r in portrait, and plus 4m plus 3r in
        // landscape.
        int listTop = sexTop + rowHeight + margin;
        place(chatListView, panelLeft, listTop, panelWidth, inputTop - listTop - margin);
        // The settings list takes the same rectangle as the chat and, being added later, covers it
        // while it is visible, which is only while not searching.
        place(settingsListView, panelLeft, listTop, panelWidth, inputTop - listTop - margin);
        // Row sizes follow the panel rather than the whole screen.
        chatListAdapter.updateParentSize(new Point(panelWidth, panelHeight));
        chatListAdapter.setOrienation(getResources().getConfiguration().orientation);
        settingsListAdapter.setOrienation(getResources().getConfiguration().orientation);
        // Rows are drawn again with the new size and orientation.
        chatListAdapter.notifyDataSetChanged();
    }

    private static void place(View view, int left, int top, int w, int h) {
        // The cast requires that the view was added to mainLayout with FrameLayout params, as
        // every caller here does.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        params.width = w;
        params.height = h;
        view.setLayoutParams(params);
    }

    /* Controls */

    private void onStartClick() {
        // searching is set before the interactor starts, so callbacks arriving during the search
        // see the right state.
        searching = true;
        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        settingsListView.setVisibility(View.GONE);
        interactor.startSearch();
        // The searching line carries the stored country so the chat shows which country is
        // searched.
        addSearchingMessage();
    }

    private void onStopClick() {
        searching = false;
        // The interactor is stopped first, then the screen returns to its idle controls.
        interactor.stop();
        showStopped();
    }

    private void onNextClick() {
        // Ignored unless a search runs, in addition to the button being disabled then.
        if (!searching) return;
        // The old partner's video is dropped and chat input disabled until the next onBeginDialog.
        clearRemoteVideo();
        setDialogControls(false);
        interactor.next();
        addSearchingMessage();
    }

    private void onSendClick() {
        // Whitespace is trimmed; an empty or blank text sends nothing.
        String text = messageField.getText().toString().trim();
        if (text.isEmpty()) return;
        interactor.sendMessage(text);
        // The own line is added right away, without waiting for any answer.
        addUserMessage(PublicHeaderDef.UserType.SELF, text);
        messageField.setText("");
    }

    private void showStopped() {
        // Shared by the Stop button, onStopFromInteractor and forceUpdateUIStateTo; each caller
        // clears searching first, so setDialogControls ends on the idle layout.
        startButton.setVisibility(View.VISIBLE);
        stopButton.setVisibility(View.GONE);
        settingsListView.setVisibility(View.VISIBLE);
        clearRemoteVideo();
        setDialogControls(false);
        addSystemMessage(PublicHeaderDef.SysMess.STOP, getString(R.string.stopped_message), null);
    }

    private void setDialogControls(boolean dialogOpened) {
        // Next follows the search, Send and the field follow the open dialog, and Start, Stop and
        // settings swap on the search flag.
        nextButton.setEnabled(searching);
        sendButton.setEnabled(dialogOpened);
        messageField.setEnabled(dialogOpened);
        stopButton.setVisibility(searching ? View.VISIBLE : View.GONE);
        startButton.setVisibility(searching ? View.GONE : View.VISIBLE);
        settingsListView.setVisibility(searching ? View.GONE : View.VISIBLE);
    }

    private void onChatLineClick(ChatMessageInfo item) {
        // Tapping the connected line opens the report popup only while the dialog is open; the
        // runnable goes on remoteRender's queue.
        if (item.sysType == PublicHeaderDef.SysMess.CONNECTED && interactor.getMessagingState().isDialogOpened) {
            remoteRender.post(new ShowReportAbuseRunnable(this));
        } else if (item.sysType == PublicHeaderDef.SysMess.WELCOME) {
            // Tapping the welcome line opens the rules screen.
            startActivityForResult(new Intent(this, RulesActivity.class), PublicHeaderDef.RulesRequestCode);
        }
    }

    private void updateFilterButton() {
        CountryInfo country = FilterCountriesAndRemoteConfig.getCountryInfoByCountryCode(selectedCountryCode());
        filterButton.setText(country.countryTranslatedName);
        // The flag drawable is looked up by its file name; getIdentifier gives 0 when no such
        // drawable exists.
        filterButton.updateButtonToImgResId(getResources().getIdentifier(country.emojiFileName, "drawable", getPackageName()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The country picker returns its code in the countryCode extra, which then goes through
        // onSetupCountry like a change from the interactor.
        if (requestCode == PublicHeaderDef.ListCountryRequestCode && resultCode == RESULT_OK && data != null) {
            CountryModel countryModel = new CountryModel();
            countryModel.setCountryCode(data.getStringExtra("countryCode"));
            onSetupCountry(countryModel);
        } else if (requestCode == PublicHeaderDef.LangRequestCode && resultCode == RESULT_OK) {
            // A new language recreates the activity so all strings reload.
            recreate();
        }
    }

    @Override
    public void toogleTranslateMessage(boolean status) {
        // The choice applies at once to the interactor and is stored for the next launch.
        interactor.translationStateModel.setRequireTranslateMessages(status);
        new SharedPreferencesManager(this).storeIsTranslateMessages(status);
    }

    @Override
    public void onDraw() {
    }

    /* Chat list */

    private void addSystemMessage(PublicHeaderDef.SysMess type, String text, String countryCode) {
        // System lines are left-aligned; a country code attaches that country's info so the line
        // can show it.
        ChatMessageInfo info = new ChatMessageInfo(this);
        info.userType = PublicHeaderDef.UserType.SYS;
        info.userAlign = PublicHeaderDef.UserAlign.LEFT;
        info.sysType = type;
        info.setText(text);
        if (countryCode != null) info.countryInfo = FilterCountriesAndRemoteConfig.getCountryInfoByCountryCode(countryCode);
        addMessage(info);
    }

    /**
     * Own lines go right, partner lines left. The info is returned so a translation can fill it in
     * later and the same row is redrawn.
     */
    private ChatMessageInfo addUserMessage(PublicHeaderDef.UserType type, String text) {
        ChatMessageInfo info = new ChatMessageInfo(this);
        info.userType = type;
        info.userAlign = type == PublicHeaderDef.UserType.SELF ? PublicHeaderDef.UserAlign.RIGHT : PublicHeaderDef.UserAlign.LEFT;
        info.setText(text);
        addMessage(info);
        return info;
    }

    /**
     * Example: a system line, then two partner lines, give showExtInfo true, true, false.
     */
    private void addMessage(ChatMessageInfo info) {
        // Only the first line of a run by the same sender shows the avatar and pointer.
        info.showExtInfo = messages.isEmpty() || messages.get(messages.size() - 1).userType != info.userType;
        messages.add(info);
        chatListAdapter.notifyDataSetChanged();
    }

    private void addSearchingMessage() {
        // Uses the stored country at the time of the call.
        addSystemMessage(PublicHeaderDef.SysMess.FITLER_SEARCHING, getString(R.string.searching_message), selectedCountryCode());
    }

    private void clearRemoteVideo() {
        // The sink is detached before the reference is dropped; with no track only the flag and
        // renderer are reset, so repeated calls do no harm.
        if (remoteVideoTrack != null) {
            remoteVideoTrack.removeSink(remoteRender);
            remoteVideoTrack = null;
        }
        firstRemoteFrameIsAdded = false;
        // The renderer is released here and initialised again by onVideoTrackAdded for the next
        // partner.
        remoteRender.release();
    }

    /* VideoChatInteractor.UserLoginHandler */

    @Override
    public void onUserLoginFail(String message, int socialLoginState) {
        Log.w("MainActivity", "login failed: " + message);
        // A failed login shows the network error line and disables Start.
        showNoConnection();
        // When the state says sign-in is required, no timed retry is scheduled here.
        if (socialLoginState != VideoChatInteractor.SocialLoginState.RequireLoggedIn.getValue()) {
            interactor.reloginWithTimer();
        }
    }

    /**
     * The service requires a newer app: the update view opens the app's store page.
     */
    @Override
    public void onUserLoginSuccessWithUpdateView() {
        // Start stays disabled; the update screen is built only on the first call.
        startButton.setEnabled(false);
        if (updateRequiredView != null) return;
        // The button opens the app store page for this package name.
        updateRequiredView = addBlackScreen(null, R.string.update_required, R.string.update, () ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()))));
    }

    @Override
    public void onUserLoginShowLoginView(long online) {
        NotificationManager.INSTANCE.enterButNotLogined(this);
        showLoginView(online);
    }

    private SocialLoginView socialLoginView;

    /**
     * Shows the sign-in view over the screen; once its session is saved, the app logs in again.
     */
    private void showLoginView(long online) {
        // One sign-in view is reused; later calls only update its online count.
        if (socialLoginView == null) {
            socialLoginView = new SocialLoginView(this, null);
            socialLoginView.setSocialLoginHandler(new SocialLoginHandler(socialLoginView));
            socialLoginView.setLoginHandler(new LoginHandler() {
                @Override
                public void onLoginSuccess() {
                    // The view is removed and nulled so a later call builds a fresh one, then
                    // sign-in is marked not required and login runs again.
                    mainLayout.removeView(socialLoginView);
                    socialLoginView = null;
                    interactor.setSocialLoginSate(VideoChatInteractor.SocialLoginState.NotRequired.getValue());
                    interactor.internalLogin(MainActivity.this);
                }

                @Override
                public void onLoginFail(String message) {
                    Log.w("MainActivity", "sign-in failed: " + message);
                }
            });
            mainLayout.addView(socialLoginView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // The splash part of the view is hidden at once, so the sign-in controls show.
            socialLoginView.hideSplashScreen();
        }
        socialLoginView.setOnline(online);
    }

    /**
     * Shows the ban with its countdown; its end, or a paid unban, logs in again.
     */
    @Override
    public void onUserLoginSuccessWithBan(BanModel banModel) {
        // Any earlier ban view is removed so only one is shown.
        removeBanView();
        BanData banData = banModel.getBanData();
        JSONObject json = new JSONObject();
        try {
            // Quote is put only when non-empty; the other keys are always put. A JSONException is
            // only printed, and the view is built from whatever was put.
            if (!banData.getQuote().isEmpty()) json.put("Quote", banData.getQuote());
            json.put("Picture", banData.getPicture());
            json.put("Duration", banData.getDuration());
            json.put("BanId", banData.getBanID());
            json.put("Reason", banData.getReason());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        banView = new BanInformationView(this, this, json, new BanInformationView.BanInteface() {
            @Override
            public void removeBanClick() {
                // The unban button starts the paid unban for this ban's id.
                buyUnban(banData.getBanID());
            }

            @Override
            public void endBan() {
                removeBanView();
                // When the countdown ends the ban view goes and login runs again.
                interactor.internalLogin(MainActivity.this);
            }

            @Override
            public void reasonLinkClick() {
                startActivityForResult(new Intent(MainActivity.this, RulesActivity.class), PublicHeaderDef.RulesRequestCode);
            }
        });
        mainLayout.addView(banView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void removeBanView() {
        if (banView != null) {
            mainLayout.removeView(banView);
            banView = null;
        }
    }

    /**
     * The unban is paid: the purchase goes through billing, and only a paid one is sent.
     */
    private void buyUnban(long banId) {
        billingClient = BillingClient.newBuilder(this).setListener((result, purchases) -> {
            // A non-OK result or no purchases schedules a reminder to finish paying; an OK result
            // cancels that reminder and sends each purchase.
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                // Begun and not paid: a reminder to finish the payment.
                NotificationManager.INSTANCE.schedulePendingPurchase(this);
                return;
            }
            NotificationManager.INSTANCE.cancelScheduledNotification(this, NotificationManager.INSTANCE.getPendingPurchaseRequestCode());
            for (Purchase purchase : purchases) sendUnban(banId, purchase);
        }).enablePendingPurchases().build();
        // The purchase flow starts only once the billing connection reports OK; a disconnect is
        // ignored.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    billingClient.launchBillingFlow(MainActivity.this,
                            BillingFlowParams.newBuilder().setSku(PublicHeaderDef.SKU_UNBAN).build());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void sendUnban(long banId, Purchase purchase) {
        // The service gets the ban id plus the purchase's SKU and token.
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("BanId", banId);
        parameters.put("Sku", purchase.getSku());
        parameters.put("PurchaseToken", purchase.getPurchaseToken());
        new UnbanManager().unban(parameters, (body, error, fromCache) -> {
            // Only a reply without error removes the ban view and logs in again; on error the ban
            // view stays.
            if (error == null) {
                removeBanView();
                interactor.internalLogin(this);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * When the interactor's rating settings ask for it, the store's review runs; its end sends the rating.
     */
    private void observeRating() {
        // The view model is scoped to this activity and handed to the interactor's rating
        // settings, which set its data; the observer acts only on true.
        RatingSettingsViewModel ratingViewModel = new ViewModelProvider(this).get(RatingSettingsViewModel.class);
        interactor.getRatingSettings().setRatingSettingsViewModel(ratingViewModel);
        ratingViewModel.getData().observe(this, show -> {
            if (!show) return;
            ReviewManager reviewManager = new ReviewManager(this);
            // The handler gets the interactor, so the end of the review can send the rating.
            reviewManager.setHandler(new RatingReviewHandler(interactor, this));
            reviewManager.requestReview(this);
        });
    }

    private void showNoConnection() {
        // Online count shows 0 and Start is disabled until onConnected.
        onlineUsersView.updateViewWithCount(0);
        startButton.setEnabled(false);
        // An error line is added only if the last line is not already one, so two failures in a
        // row give one line.
        if (messages.isEmpty() || messages.get(messages.size() - 1).sysType != PublicHeaderDef.SysMess.NETERR) {
            addSystemMessage(PublicHeaderDef.SysMess.NETERR, getString(R.string.network_error_message), null);
        }
    }

    /* UserInteractorHandler */

    @Override
    public void onLoading() {
        // Start is enabled only between onConnected and the next loading or failure.
        startButton.setEnabled(false);
    }

    @Override
    public void onConnected() {
        startButton.setEnabled(true);
    }

    @Override
    public void onOnline(long online) {
        onlineUsersView.updateViewWithCount((int) online);
    }

    @Override
    public void onError(String error) {
        Log.w("MainActivity", "chat error: " + error);
        showNoConnection();
    }

    @Override
    public void onBeginDialog() {
        // The chat field and Send open, and the connected line carries the partner's country.
        setDialogControls(true);
        addSystemMessage(PublicHeaderDef.SysMess.CONNECTED, getString(R.string.connected_message), interactor.getPartnerCountry());
    }

    @Override
    public void onStreamAdded(MediaStream mediaStream) {
    }

    @Override
    public void onVideoTrackAdded(VideoTrack videoTrack) {
        // Any previous track is dropped first, then the renderer is initialised with the stream
        // manager's EGL context.
        clearRemoteVideo();
        remoteRender.init(interactor.getStreamManager().getEglBase().getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
                // runOnUiThread moves the flag write onto the UI thread, where clearRemoteVideo
                // also writes it.
                runOnUiThread(() -> firstRemoteFrameIsAdded = true);
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            }
        });
        remoteVideoTrack = videoTrack;
        videoTrack.addSink(remoteRender);
    }

    @Override
    public void onDataSDPReceived() {
    }

    @Override
    public void onInterlocutorWithDevice(boolean withDevice) {
        logDebug("partner with camera: " + withDevice);
    }

    @Override
    public void onInterlocutorMessage(String message) {
        ChatMessageInfo info = addUserMessage(PublicHeaderDef.UserType.OTHER, message);
        // The line is shown before translation, and a translation updates the same info object in
        // place.
        TranslationStateModel translation = interactor.translationStateModel;
        if (translation.getRequireTranslateMessages()) {
            // From the partner's language to the UI language; each answer redraws the row.
            TranslationService.getSharedInstance().translateTextFormLangToLang(translation.getTranslateTo(),
                    translation.getTranslateFrom(), info, translationDelegate, this);
        }
    }

    /**
     * The four outcomes only redraw the list, because each changed info object is already in
     * messages.
     */
    private final TranslationService.TranslationServiceInterface translationDelegate = new TranslationService.TranslationServiceInterface() {
        @Override
        public void messageTranslated(ChatMessageInfo info) {
            chatListAdapter.notifyDataSetChanged();
        }

        @Override
        public void messageTranslatedInWatingState(ChatMessageInfo info) {
            chatListAdapter.notifyDataSetChanged();
        }

        @Override
        public void messagePostTranslated(ChatMessageInfo info) {
            chatListAdapter.notifyDataSetChanged();
        }

        @Override
        public void messageNotTranslated(ChatMessageInfo info) {
            chatListAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onEnd() {
        clearRemoteVideo();
        setDialogControls(false);
        // Drops the partner and adds a new searching line only while a search still runs.
        if (searching) addSearchingMessage();
    }

    @Override
    public void onPeerClose() {
        // Like onEnd without the searching line.
        clearRemoteVideo();
        setDialogControls(false);
    }

    @Override
    public void onRemoveStream() {
        clearRemoteVideo();
    }

    @Override
    public void onStopFromInteractor() {
        // searching is cleared first so showStopped ends on the idle layout.
        searching = false;
        showStopped();
    }

    @Override
    public void onSetupCountry(CountryModel countryModel) {
        // Stored first, so updateFilterButton and later searching lines read the new country.
        new SharedPreferencesManager(this).storeSelectedCountry(countryModel.getCountryCode());
        updateFilterButton();
    }

    @Override
    public void onSetupLang(TranslationStateModel translationStateModel) {
    }

    @Override
    public void onSetupSex(SexModel sexModel) {
        // The label's string resource is looked up by the name from VideoChatSex, and the icon
        // comes from the model.
        sexButton.setText(getResources().getIdentifier(VideoChatSex.Companion.init(sexModel.getSex()).getString(), "string", getPackageName()));
        sexButton.updateButtonToImgResId(sexModel.getImage());
    }

    @Override
    public void onSocialError() {
        // A social error shows the sign-in view with an online count of 0.
        showLoginView(0);
    }

    /**
     * Keeps the partner's next frame for a later report.
     */
    @Override
    public void onAddScreenToReportPack() {
        // A listener with scale 1 fires for the next rendered frame; a null bitmap is skipped, and
        // the frame is cropped to a BITMAP_SIZE square and encoded as base64 before going to the
        // interactor on the UI thread.
        remoteRender.addFrameListener(bitmap -> {
            if (bitmap == null) return;
            String picture = BitmapUtils.toBase64(BitmapUtils.scaleBitmapCenterCrop(bitmap, PublicHeaderDef.BITMAP_SIZE, PublicHeaderDef.BITMAP_SIZE));
            runOnUiThread(() -> interactor.addReportImage(picture));
        }, 1f);
    }

    /**
     * Asks over a black screen whether the user is there; the answer closes it.
     */
    @Override
    public void onShowPopupWithBlackScreen(AreYouThereModel areYouThereModel) {
        // A new check replaces an open one. An empty image string means no picture, and bytes that
        // do not decode also leave the picture null.
        if (areYouThereView != null) mainLayout.removeView(areYouThereView);
        Bitmap picture = null;
        if (!areYouThereModel.getBase64Image().isEmpty()) {
            byte[] bytes = Base64.decode(areYouThereModel.getBase64Image(), Base64.DEFAULT);
            picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        areYouThereView = addBlackScreen(picture, R.string.are_you_there, R.string.i_am_here, () -> {
            // The answer removes the screen and clears the interactor's presence-check state.
            mainLayout.removeView(areYouThereView);
            areYouThereView = null;
            interactor.clearShowAreYouThereState();
        });
    }

    /**
     * Answers the service's request with the partner's next frame.
     */
    @Override
    public void prepareInterlocutorScreenshotWithServerRequest(RequestedInterlocutorVideoFrameData data) {
        // The next partner frame goes back with the request's face-data and report-pictures flags
        // and the tag shown here.
        remoteRender.addFrameListener(bitmap -> runOnUiThread(() ->
                interactor.sendVideoFrameResponse("GPP", bitmap, data.getGetFaceData(), data.getGetReportPics())), 1f);
    }

    /**
     * Answers the service's request with the user's own next frame.
     */
    @Override
    public void prepareScreenshotWithServerRequest(RequestedVideoFrameData data) {
        // The same as the partner case but with the own preview's frame and its own tag.
        localRender.addFrameListener(bitmap -> runOnUiThread(() ->
                interactor.sendVideoFrameResponse("GEP", bitmap, data.getGetFaceData(), data.getGetReportPics())), 1f);
    }

    @Override
    public void forceUpdateUIStateTo(UiState uiStateModel) {
        // Only STOPPED is acted on, and only while searching; other states are ignored.
        if (uiStateModel == UiState.STOPPED && searching) {
            searching = false;
            showStopped();
        }
    }

    /**
     * Shows the camera's video in the preview; its size goes to the service (UED).
     */
    private void startLocalPreview() {
        // The camera's first video track feeds the mirrored preview, and each resolution change is
        // passed to the interactor on the UI thread.
        StreamManager manager = interactor.getStreamManager();
        localRender.init(manager.getEglBase().getEglBaseContext(), new RendererCommon.RendererEvents() {
            @Override
            public void onFirstFrameRendered() {
            }

            @Override
            public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
                runOnUiThread(() -> interactor.onOutputStreamSizeChanged(new Point(videoWidth, videoHeight)));
            }
        });
        localRender.setMirror(true);
        manager.getLocalStream().videoTracks.getFirst().addSink(localRender);
    }

    /**
     * A black screen over everything with a picture (when given), a text and one button.
     */
    private FrameLayout addBlackScreen(Bitmap picture, int textId, int buttonTextId, Runnable action) {
        // The screen is clickable so touches do not reach the views beneath it; the picture is 160
        // by 120 dp and the button 200 dp wide. The caller keeps the returned screen to remove it
        // later.
        FrameLayout screen = new FrameLayout(this);
        screen.setBackgroundColor(Color.BLACK);
        screen.setClickable(true);
        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        if (picture != null) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(picture);
            column.addView(image, new LinearLayout.LayoutParams(px(160), px(120)));
        }
        TextView text = new TextView(this);
        text.setText(textId);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        column.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        UIButton button = new UIButton(this, PublicHeaderDef.ButtonType.START);
        button.setText(buttonTextId);
        button.setOnClickListener(v -> button.animateButtonToStateWithReverse(action::run));
        FrameLayout buttonFrame = new FrameLayout(this);
        buttonFrame.addView(button, new FrameLayout.LayoutParams(px(200), PublicHeaderDef.INPUT_HEIGHT));
        column.addView(buttonFrame, new LinearLayout.LayoutParams(px(200), PublicHeaderDef.INPUT_HEIGHT));
        screen.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mainLayout.addView(screen, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return screen;
    }

    /**
     * Asks whether to report the partner shown in the picture; Yes sends the report.
     */
    public void addReportAbusePopupWithBitmap(Bitmap bitmap) {
        // Ignored while a report popup is open; Yes sends the given bitmap encoded as base64.
        if (reportView != null) return;
        reportView = new ReportAbuseView(this, this, bitmap, new ReportAbuseView.ReportInteface() {
            @Override
            public void noClicked(ReportAbuseView view) {
                removeReportView();
            }

            @Override
            public void yesClicked(ReportAbuseView view) {
                removeReportView();
                interactor.report(BitmapUtils.toBase64(bitmap));
            }
        });
        mainLayout.addView(reportView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private void removeReportView() {
        // Does nothing when no popup is shown, so both answers can call it.
        if (reportView != null) {
            mainLayout.removeView(reportView);
            reportView = null;
        }
    }

    /**
     * Tells its observers of a change of the chosen language.
     */
    public static class DataObserver extends Observable {
        public void updateCountryCode(String code) {
            // The code becomes the interactor's source language and is stored; setChanged is
            // required before notifyObservers, or Observable does not notify its observers.
            VideoChatInteractor.Companion.shared().translationStateModel.setTranslateFrom(code);
            new SharedPreferencesManager(MainApplication.appContext).storeTranslateFrom(code);
            setChanged();
            notifyObservers(code);
        }
    }
}
