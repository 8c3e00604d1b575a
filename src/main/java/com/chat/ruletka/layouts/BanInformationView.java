/*
 * Builds a full-screen popup that tells the user about a chat ban, filled from a JSON object: a
 * dimmed backdrop, a card with a decoded picture, an optional quote of the user's text, labels for
 * title, reason, duration and ban id, a promo line and a remove-ban button. The constructor reads
 * the JSON and builds the backdrop and card in createMainWindow. It then fills the card in
 * createUI, which calls updateView to place everything, and starts a countdown that rewrites the
 * duration label every second. updateView places each child with FrameLayout margins worked out
 * from the screen size and measured text, with separate landscape and portrait arrangements. A
 * button tap, a tap on the reason, and the end of the countdown are each reported through
 * BanInteface.
 */
package com.chat.ruletka.layouts;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chat.ruletka.MainActivity;
import com.chat.ruletka.PublicHeaderDef;
import com.chat.ruletka.R;
import com.chat.ruletka.buttons.UIButton;

import org.json.JSONException;
import org.json.JSONObject;

import static android.view.View.MeasureSpec.UNSPECIFIED;
import static com.chat.ruletka.PublicHeaderDef.GREEN_SHADOW_BUTTON;
import static com.chat.ruletka.PublicHeaderDef.REPORT_ABUSE_COLOR;
import static com.chat.ruletka.PublicHeaderDef.SHADOW_OFFSET_BOTTOM;
import static com.chat.ruletka.PublicHeaderDef.TEXT_COLOR_87;
import static com.chat.ruletka.PublicHeaderDef.TEXT_COLOR_SELF_USER;

public class BanInformationView extends BasePopupView{

    /**
     * Gets three events: removeBanClick from the button, endBan when the countdown finishes, and
     * reasonLinkClick from a tap on the reason label.
     */
    private BanInteface callback;
    /**
     * Screen height and width in pixels. resetVisualconfig refreshes them at the start of each
     * updateView, so a layout after rotation uses the new size.
     */
    private int height = 0;
    private int width = 0;
    private int maxSize = 0;
    /**
     * True only when the JSON has a Quote key. badTextOfUser and linLayoutBadTextOfUser exist only
     * in that case, so every use of them is guarded by this flag.
     */
    private boolean isTextBan = false;
    /**
     * Full-screen dark backdrop behind the card.
     */
    private FrameLayout linLayoutBG;
    private LinearLayout layout;
    /**
     * The card. Each content view is a direct child placed only by its margins and gravity, so the
     * order in which views are added does not decide where they appear.
     */
    private FrameLayout linLayout;
    private Typeface robotoMedium;
    private Typeface robotoRegular;
    private FrameLayout.LayoutParams linLayoutImageView;
    /**
     * Created in createUI only for a text ban and null otherwise.
     */
    private FrameLayout.LayoutParams linLayoutBadTextOfUser;
    private FrameLayout.LayoutParams removeButtonLayoutParams;
    private FrameLayout.LayoutParams banIdLabelLayoutParams ;
    private FrameLayout.LayoutParams banReasonLabelLayoutParams ;
    private FrameLayout.LayoutParams banTitleLabelLayoutParams ;
    private FrameLayout.LayoutParams banDurationLabelLayoutParams ;
    private FrameLayout.LayoutParams banPromoteLabelLayoutParams ;
    private TextView banIdLabel ;
    private TextView banReasonLabel ;
    private TextView banTitleLabel ;
    private TextView banDurationLabel ;
    private TextView banPromoteLabel ;
    private TextView badTextOfUser ;
    private AppCompatActivity act;
    private ImageView imageView;
    private Context context;
    private UIButton removeButton;
    private JSONObject jsonObject;
    /**
     * Started at the end of the constructor and cancelled when the view leaves the window.
     */
    private CountDownTimer timer;
    private static final int MARGIN = 50;
    /**
     * Callbacks to the host. All three run on the thread that delivers the click or timer event.
     */
    public interface BanInteface{
        void removeBanClick();
        void endBan();
        void reasonLinkClick();
    }


    /**
     * Order matters here. isTextBan and the quote view must exist before createMainWindow picks
     * the card color and before createUI adds the quote. act must be set before resetVisualconfig
     * reads the display. imageView must exist before createUI adds it. The labels must exist
     * before the timer's first tick writes to banDurationLabel.
     */
    public BanInformationView(AppCompatActivity activity, Context context, JSONObject jsonObject, BanInteface callback){
        super(context);
        robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        if (jsonObject.has("Quote")){
            isTextBan = true;
            badTextOfUser = new TextView(context);
            // Adds px(2) of extra line spacing and keeps the spacing multiplier at 1.
            badTextOfUser.setLineSpacing(px(2),1);
            badTextOfUser.setTextColor(TEXT_COLOR_SELF_USER);
            badTextOfUser.setTypeface(robotoRegular);
            badTextOfUser.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            badTextOfUser.setMaxLines(6);
            try {
                // If Quote cannot be read as a string, the exception is logged and the bubble
                // stays empty.
                badTextOfUser.setText(jsonObject.getString("Quote"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        this.callback = callback;

        layout = new LinearLayout(context);
        act = activity;
        this.context = context;
        this.jsonObject = jsonObject;

        // Fills width and height before createUI runs updateView, which needs them.
        resetVisualconfig();

        byte[] imageDecode = null;
        try {
            // Picture holds Base64 text. A missing key or malformed Base64 is caught and leaves
            // imageDecode null, so the image view gets no bitmap.
            imageDecode = Base64.decode(jsonObject.getString("Picture"), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        if (imageDecode != null) {
            // decodeByteArray returns null for bytes it cannot decode, and the image then shows
            // nothing.
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageDecode, 0, imageDecode.length);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
        }

        createMainWindow();
        createUI();

        long reasonTime = 0;

        try {
            // Duration is read in seconds. If it is missing or not a number, reasonTime stays 0.
            reasonTime = jsonObject.getInt("Duration");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Converts seconds to milliseconds: a Duration of 90 gives 90000. With 0,
        // CountDownTimer.start calls onFinish at once, so endBan fires while the view is still
        // being built.
        long duration = reasonTime * 1000;

        try{
            // Ticks every 1000 ms. onTick gets the time left in milliseconds.
            timer = new CountDownTimer(duration, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    // Splits the remaining time into hours, minutes and seconds. For 3725000 ms:
                    // hours = 1, remainder 125000, minutes = 2, remainder 5000, seconds = 5, shown
                    // as 01:02:05.
                    long hours =  millisUntilFinished / 3600000;
                    millisUntilFinished = millisUntilFinished % 3600000;

                    long minutes = millisUntilFinished / 60000;
                    millisUntilFinished = millisUntilFinished % 60000;

                    long seconds = millisUntilFinished / 1000;

                    // Shows the Duration resource text, then the time as zero-padded fields. Hours
                    // do not wrap at 24, so 30 hours show as 30.
                    banDurationLabel.setText(String.format("%s %02d:%02d:%02d", context.getString(R.string.Duration), hours, minutes, seconds));
                }

                @Override
                public void onFinish() {
                    // Replaces the whole label with zeros, without the Duration prefix, before
                    // telling the host the ban ended.
                    banDurationLabel.setText("00:00:00");
                    callback.endBan();
                }
            }.start();
        }catch (Exception e){

        }
    }

    /**
     * A popup taken off the screen, e.g. after a paid unban, counts down no more.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }

    /**
     * Reads the full display size in pixels from the activity's window manager into width and
     * height.
     */
    private void resetVisualconfig() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
    }

    @Override
    public int px(float i){
        return Math.round(i*getResources().getDisplayMetrics().density);
    }

    @Override
    public void updateView(int orientation, boolean recreateUI) {

        Log.d("logapp","update from ban info view");
        resetVisualconfig();

        // marginText is both the height or width of the bubble's arrow strip and a small offset.
        // marginButton is the general spacing between blocks.
        int marginText = px(6);
        int marginButton = px(16);

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Side margin of the card. At width 1920 and density 2: 1920/8 + 14 = 254, so the card
            // is 1920 - 508 = 1412 wide.
            int marginCenterLayout = width/8 + px(7);
            // Used as the button's width. For a 1412-wide card, 1412 / 1.785 ≈ 791.
            int height_button = (int) ((width - 2 * marginCenterLayout) / 1.785f);
            // An extra inset taken from the space beside the image. 254 × 0.186311 ≈ 47.
            int boxWithOutWidthOffset = (int) (marginCenterLayout * 0.186311);

            int mArrowWidth = px(4);
            int mRadius = px(2);
            Drawable quoteBackground = new Drawable() {
                @Override
                public void draw(Canvas canvas) {
                    // The rounded body starts marginText below the top, leaving a strip for an
                    // upward arrow.
                    final Rect bounds = canvas.getClipBounds();
                    RectF rectF = new RectF(bounds.left, bounds.top + marginText, bounds.right, bounds.bottom);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.WHITE);
                    canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
                    Path path = new Path();
                    // The triangle spans 14 px near the right edge, with its tip at y = 0 and its
                    // base at y = marginText. These are absolute coordinates, not offsets from
                    // bounds.top.
                    path.moveTo(bounds.right - mArrowWidth, marginText);
                    path.lineTo(bounds.right - px(7) - mArrowWidth, 0);
                    path.lineTo(bounds.right - px(14) - mArrowWidth, marginText);
                    path.close();
                    canvas.drawPath(path, paint);
                }

                @Override
                public void setAlpha(int alpha) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return 0;
                }

            };

            if (isTextBan) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    badTextOfUser.setBackground(quoteBackground);
                } else {
                    badTextOfUser.setBackgroundDrawable(quoteBackground);
                }
                // The px(10) top padding keeps the text below the arrow strip.
                badTextOfUser.setPadding(px(5), px(10), px(5), px(5));
            }

            banPromoteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            int padding = marginButton;

            banIdLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            banDurationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            banTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            banReasonLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);

            // Card width is the screen width minus both side margins, 1412 in the example above.
            FrameLayout.LayoutParams linLayout_params = (FrameLayout.LayoutParams) linLayout.getLayoutParams();
            linLayout_params.setMargins(marginCenterLayout, padding, marginCenterLayout, padding);
            linLayout_params.width = width - 2 * marginCenterLayout;

            FrameLayout.LayoutParams linLayoutImageView_params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            linLayoutImageView_params.gravity = Gravity.LEFT;
            if (isTextBan) {
                linLayoutImageView_params .width = px(130);
                linLayoutImageView_params.height = linLayoutImageView_params.width;
                // Threshold for a long quote: the image width plus three spacings. At density 2
                // this is 260 + 96 = 356.
                int measureFixedWidth = px(130) + padding * 3;
                badTextOfUser.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                // An unconstrained measure gives the width of the quote on one line. If that width
                // passes the threshold, the image is pushed right by four spacings instead of one.
                badTextOfUser.measure(UNSPECIFIED, UNSPECIFIED);
                Log.e("logapp1",String.valueOf(badTextOfUser.getMeasuredWidth()));
                if (badTextOfUser.getMeasuredWidth() > measureFixedWidth){
                    linLayoutImageView_params.leftMargin = padding * 4;
                } else {
                    linLayoutImageView_params.leftMargin = padding;
                }
            }else {
                linLayoutImageView_params.width = px(130);
                linLayoutImageView_params.height = linLayoutImageView_params.width;
                linLayoutImageView_params.leftMargin = padding;
            }
            linLayout.measure(UNSPECIFIED, UNSPECIFIED);
            linLayoutImageView_params.topMargin = padding;
            imageView.requestLayout();

            // Width given to the quote bubble: the card minus the image and the inset, so 1412 -
            // 260 - 47 = 1105 in the example.
            int availableWidth = width - 2 * marginCenterLayout - linLayoutImageView_params.width - boxWithOutWidthOffset;
            // Text column width to the right of the image. For a plain ban at density 2: 1412 - 32
            // - 32 - 260 - 47 - 23 = 1018.
            int description_width = width - 2 * marginCenterLayout - padding - linLayoutImageView_params.leftMargin - linLayoutImageView_params.width - boxWithOutWidthOffset - boxWithOutWidthOffset / 2;
            // EXACTLY makes each label wrap at this width, so their measured heights match what is
            // drawn.
            int spec = View.MeasureSpec.makeMeasureSpec(description_width,
                    View.MeasureSpec.EXACTLY);
            if (isTextBan) {
                linLayoutBadTextOfUser.gravity = Gravity.RIGHT;
                int widthSpecTest = View.MeasureSpec.makeMeasureSpec(availableWidth, View.MeasureSpec.EXACTLY);
                badTextOfUser.measure(widthSpecTest, UNSPECIFIED);
                // Caps the bubble at 80% of the image height: 208 px for a 260 px image. Longer
                // text is clipped by the view.
                linLayoutBadTextOfUser.height = (int) Math.min(0.8f * linLayoutImageView_params.height, badTextOfUser.getMeasuredHeight());
                // Puts the bubble's top half its height above the image's bottom edge, so the
                // bubble straddles that edge.
                linLayoutBadTextOfUser.topMargin = linLayoutImageView_params.topMargin - linLayoutBadTextOfUser.height/2 + linLayoutImageView_params.height;
                linLayoutBadTextOfUser.leftMargin = padding;
                // The bubble has RIGHT gravity, so this margin puts its right edge marginText to
                // the left of the image's right edge. That places the upward arrow drawn by
                // quoteBackground under the image.
                linLayoutBadTextOfUser.rightMargin = width - 2 * marginCenterLayout - linLayoutImageView_params.leftMargin - linLayoutImageView_params.width + marginText;
            }
            // Measures every label at the text column width before the margin chain below reads
            // their heights.
            banDurationLabel.measure(spec, UNSPECIFIED);
            banIdLabel.measure(spec, UNSPECIFIED);
            banTitleLabel.measure(spec, UNSPECIFIED);
            banReasonLabel.measure(spec, UNSPECIFIED);
            banPromoteLabel.measure(spec, UNSPECIFIED);
            // The title starts one spacing right of the image and 3 px below the image's top.
            banTitleLabelLayoutParams.setMargins(linLayoutImageView_params.width + padding + linLayoutImageView_params.leftMargin, linLayoutImageView_params.topMargin + px(3), padding, 0);

            // Each label's top is the previous label's top plus its height plus one spacing. The
            // stack runs title, reason, duration, id, promo.
            banReasonLabelLayoutParams.setMargins(banTitleLabelLayoutParams.leftMargin, banTitleLabel.getMeasuredHeight() + padding + banTitleLabelLayoutParams.topMargin, padding, 0);
            banDurationLabelLayoutParams.setMargins(banReasonLabelLayoutParams.leftMargin, banReasonLabel.getMeasuredHeight() + padding + banReasonLabelLayoutParams.topMargin, padding, 0);
            banIdLabelLayoutParams.setMargins(banDurationLabelLayoutParams.leftMargin, banDurationLabel.getMeasuredHeight() + padding + banDurationLabelLayoutParams.topMargin, padding, 0);

            if (!isTextBan){
                banPromoteLabelLayoutParams.setMargins(banDurationLabelLayoutParams.leftMargin, banIdLabel.getMeasuredHeight() + padding + banIdLabelLayoutParams.topMargin, padding, 0);
                // If the promo line starts below the image, nothing sits beside it, so it moves
                // left to line up with the image.
                if (banPromoteLabelLayoutParams.topMargin >= linLayoutImageView_params.topMargin + linLayoutImageView_params.height + padding) {
                    banPromoteLabelLayoutParams.leftMargin = linLayoutImageView_params.leftMargin;
                }
            } else {
                banPromoteLabelLayoutParams.setMargins(banDurationLabelLayoutParams.leftMargin, banIdLabel.getMeasuredHeight() + padding + banIdLabelLayoutParams.topMargin, padding, 0);
            }
            removeButtonLayoutParams.width = height_button;
            // Centers the button in the card: 1412/2 - 791/2 = 706 - 395 = 311.
            removeButtonLayoutParams.leftMargin = (width - 2 * marginCenterLayout) / 2 - removeButtonLayoutParams.width / 2;
            // Phone and tablet get fixed button heights, replacing the px(66) set in createUI.
            if (!MainActivity.isTablet) {
                removeButtonLayoutParams.height = px(61);
            } else {
                removeButtonLayoutParams.height = px(133);
            }

            if (isTextBan) {
                // For a text ban, the button goes below whichever ends lower, the promo line or
                // the quote bubble.
                removeButtonLayoutParams.topMargin = Math.max(banPromoteLabel.getMeasuredHeight() + banPromoteLabelLayoutParams.topMargin + padding, linLayoutBadTextOfUser.height + linLayoutBadTextOfUser.topMargin + padding);
            } else {
                // Without a quote, the button goes below the promo line with double spacing, or
                // below the image if the image ends lower.
                removeButtonLayoutParams.topMargin = Math.max(banPromoteLabel.getMeasuredHeight() + banPromoteLabelLayoutParams.topMargin + padding * 2, linLayoutImageView_params.height + linLayoutImageView_params.topMargin + padding);
            }
            // The bottom margin is reduced by SHADOW_OFFSET_BOTTOM to allow for the button's
            // shadow.
            removeButtonLayoutParams.bottomMargin = padding - SHADOW_OFFSET_BOTTOM;

            // FrameLayout counts child margins when it measures, so the card's height follows from
            // the lowest child's margins plus its height.
            linLayout.measure(UNSPECIFIED, UNSPECIFIED);
            // Centers the card vertically. With height 1080 and a measured height of 800, the top
            // margin is 140.
            linLayout_params.topMargin = (height - linLayout.getMeasuredHeight()) / 2;
            // If the card cannot fit with spacing above and below, it is pinned to the top and the
            // button is pinned to the card's bottom.
            if (linLayout.getMeasuredHeight() >= (height - 2 * padding)) {
                linLayout_params.topMargin = 0;
                removeButtonLayoutParams.gravity = Gravity.BOTTOM;
            }
            removeButton.setTextSizeForce(16);
        } else {
            // Portrait sizes come from the screen width. At 1080: width_box = 54, padding = 45,
            // height_button = 83.
            int width_box = width / 20;
            int padding = width / 24;
            int height_button = width / 13;

            int mArrowWidth = px(4);
            int mRadius = px(2);
            Drawable quoteBackground = new Drawable() {
                @Override
                public void draw(Canvas canvas) {
                    final Rect bounds = canvas.getClipBounds();
                    // The rounded body stops marginText short of the right edge, leaving a strip
                    // for an arrow that points right.
                    RectF rectF = new RectF(bounds.left, 0, bounds.right - marginText, bounds.bottom);
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.WHITE);
                    canvas.drawRoundRect(rectF, mRadius, mRadius, paint);
                    Path path = new Path();
                    // The triangle's tip sits on the right edge, between two points 14 px apart on
                    // the body's edge.
                    path.moveTo(bounds.right - marginText, mArrowWidth);
                    path.lineTo(bounds.right, px(7) + mArrowWidth);
                    path.lineTo(bounds.right - marginText, px(14) + mArrowWidth);
                    path.close();
                    canvas.drawPath(path, paint);
                }

                @Override
                public void setAlpha(int alpha) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return 0;
                }

            };

            if (isTextBan) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    badTextOfUser.setBackground(quoteBackground);
                } else {
                    badTextOfUser.setBackgroundDrawable(quoteBackground);
                }
                // The larger right padding of px(13) keeps the text clear of the arrow strip.
                badTextOfUser.setPadding(px(8), px(4), px(13), px(5));
                // With RIGHT gravity the bubble is placed from the right, by its right margin.
                linLayoutBadTextOfUser.gravity = Gravity.RIGHT;
            }

            banPromoteLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);

            banIdLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            banDurationLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            banTitleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
            banReasonLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);

            FrameLayout.LayoutParams linLayout_params = (FrameLayout.LayoutParams) linLayout.getLayoutParams();
            linLayout_params.setMargins(width_box,padding,  width_box, padding);
            // Card width is 1080 - 108 = 972 in the example.
            linLayout_params.width = width - 2 * width_box;

            FrameLayout.LayoutParams linLayoutImageView_params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
            // FrameLayout measures all its children here, so every label has a measured height
            // before the first margin pass below reads it.
            linLayout.measure(UNSPECIFIED,UNSPECIFIED);
            // For a text ban the image sits at the right, placed by rightMargin. With RIGHT
            // gravity FrameLayout ignores the leftMargin set below.
            if (isTextBan) {
                linLayoutImageView_params.width = px(130);
                linLayoutImageView_params.gravity = Gravity.RIGHT;
                linLayoutImageView_params.rightMargin = marginButton;
            }else {
                linLayoutImageView_params.width = px(130);
                linLayoutImageView_params.gravity = Gravity.LEFT;
            }
            linLayoutImageView_params.height = linLayoutImageView_params.width;
            linLayoutImageView_params.topMargin = marginButton;
            // For LEFT gravity this centers the image. At density 3 the image is 390 px, so 972/2
            // - 390/2 = 291.
            linLayoutImageView_params.leftMargin = (width - 2 * width_box) / 2 - linLayoutImageView_params.width/2 ;
            imageView.requestLayout();

            // Width for the bubble beside the image: 972 - 390 - 48 = 534 at density 3.
            int description_width = width - 2 * width_box - linLayoutImageView_params.width - marginButton;
            // The button is 1080 - 324 = 756 wide. With a left margin of 2 × width_box = 108, it
            // fills 108 + 756 + 108 = 972, centered in the card.
            int button_size = width - 6 * width_box;
            // Labels wrap at the card width minus a spacing on each side: 972 - 96 = 876.
            int spec = View.MeasureSpec.makeMeasureSpec(width - 2 * width_box - 2 * marginButton, View.MeasureSpec.EXACTLY);

            int titleOffset = px(20);
            if (isTextBan) {
                // For a text ban, the title goes below whichever ends lower, the image or the
                // quote bubble, plus titleOffset.
                banTitleLabelLayoutParams.setMargins(marginButton, Math.max(linLayoutImageView_params.topMargin + titleOffset + linLayoutImageView_params.height, titleOffset + px(3) + linLayoutBadTextOfUser.height + linLayoutBadTextOfUser.topMargin), marginButton, 0);
            }else{
                banTitleLabelLayoutParams.setMargins(marginButton, linLayoutImageView_params.topMargin + titleOffset + linLayoutImageView_params.height, marginButton, 0);
            }

            // On tablets the title's top uses only the image and ignores the bubble. Its right
            // margin equals the image's left margin.
            if (MainActivity.isTablet){
                banTitleLabelLayoutParams.setMargins(2 * width_box, linLayoutImageView_params.topMargin + titleOffset + linLayoutImageView_params.height, linLayoutImageView_params.leftMargin, 0);
            }
            // Each label's top is the previous label's top plus its measured height plus
            // marginButton.
            banReasonLabelLayoutParams.setMargins(marginButton,  banTitleLabel.getMeasuredHeight()+marginButton+banTitleLabelLayoutParams.topMargin, marginButton, 0);
            banDurationLabelLayoutParams.setMargins(marginButton, banReasonLabel.getMeasuredHeight()+marginButton+banReasonLabelLayoutParams.topMargin, marginButton, 0);
            banIdLabelLayoutParams.setMargins(marginButton, banDurationLabel.getMeasuredHeight()+marginButton+banDurationLabelLayoutParams.topMargin, marginButton, 0);
            banPromoteLabelLayoutParams.setMargins(marginButton, banIdLabel.getMeasuredHeight()+marginButton+banIdLabelLayoutParams.topMargin, marginButton, 0);
            // On tablets the labels get 2 × width_box side margins instead of marginButton.
            if (MainActivity.isTablet) {
                banReasonLabelLayoutParams.setMargins(2 * width_box, banTitleLabel.getMeasuredHeight() + marginButton + banTitleLabelLayoutParams.topMargin, 2 * width_box, 0);
                banDurationLabelLayoutParams.setMargins(2 * width_box, banReasonLabel.getMeasuredHeight() + marginButton + banReasonLabelLayoutParams.topMargin, 2 * width_box, 0);
                banIdLabelLayoutParams.setMargins(2 * width_box, banDurationLabel.getMeasuredHeight() + marginButton + banDurationLabelLayoutParams.topMargin, 2 * width_box, 0);
                banPromoteLabelLayoutParams.setMargins(2 * width_box, banIdLabel.getMeasuredHeight() + marginButton + banIdLabelLayoutParams.topMargin, 2 * width_box, 0);
            }

            linLayout.measure(UNSPECIFIED, UNSPECIFIED);

            if (isTextBan) {
                badTextOfUser.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f);
                int widthSpecTest = View.MeasureSpec.makeMeasureSpec(description_width, View.MeasureSpec.EXACTLY);
                badTextOfUser.measure(widthSpecTest, UNSPECIFIED);
                // Caps the bubble at 1.2 times the image height, 468 px for a 390 px image. It is
                // measured at 12 dp across the width beside the image.
                linLayoutBadTextOfUser.height = (int) Math.min(1.2f * linLayoutImageView_params.height, badTextOfUser.getMeasuredHeight());
                // The bubble starts 7 dp below the image's top.
                linLayoutBadTextOfUser.topMargin = linLayoutImageView_params.topMargin + px(7);
                linLayoutBadTextOfUser.leftMargin = marginButton;
                // The bubble's right edge, where the arrow is, ends one image width from the
                // card's right edge, which lands over the image.
                linLayoutBadTextOfUser.rightMargin = linLayoutImageView_params.width;
            }

            // Re-measures the labels at the exact column width so the second margin pass uses the
            // wrapped heights.
            banDurationLabel.measure(spec, UNSPECIFIED);
            banIdLabel.measure(spec, UNSPECIFIED);
            banTitleLabel.measure(spec, UNSPECIFIED);
            banReasonLabel.measure(spec, UNSPECIFIED);
            banPromoteLabel.measure(spec, UNSPECIFIED);

            // The second pass repeats the stack. It uses label heights measured at the exact
            // width, and for a text ban the bubble height set just above. The first pass used
            // heights from the unconstrained measure.
            if (isTextBan) {
                banTitleLabelLayoutParams.setMargins(marginButton, Math.max(linLayoutImageView_params.topMargin + titleOffset + linLayoutImageView_params.height, px(3) + titleOffset + linLayoutBadTextOfUser.height + linLayoutBadTextOfUser.topMargin), marginButton, 0);
            }else{
                banTitleLabelLayoutParams.setMargins(marginButton, linLayoutImageView_params.topMargin + titleOffset + linLayoutImageView_params.height, marginButton, 0);
            }

            if (MainActivity.isTablet){
                banTitleLabelLayoutParams.setMargins(2 * width_box, titleOffset + linLayoutImageView_params.topMargin + linLayoutImageView_params.height, linLayoutImageView_params.leftMargin, 0);
            }
            banReasonLabelLayoutParams.setMargins(marginButton, banTitleLabel.getMeasuredHeight()+marginButton+banTitleLabelLayoutParams.topMargin, marginButton, 0);
            banDurationLabelLayoutParams.setMargins(marginButton, banReasonLabel.getMeasuredHeight()+marginButton+banReasonLabelLayoutParams.topMargin, marginButton, 0);
            banIdLabelLayoutParams.setMargins(marginButton, banDurationLabel.getMeasuredHeight()+marginButton+banDurationLabelLayoutParams.topMargin, marginButton, 0);
            banPromoteLabelLayoutParams.setMargins(marginButton, banIdLabel.getMeasuredHeight()+marginButton+banIdLabelLayoutParams.topMargin, marginButton, 0);
            if (MainActivity.isTablet) {
                banReasonLabelLayoutParams.setMargins(2 * width_box, banTitleLabel.getMeasuredHeight() + marginButton + banTitleLabelLayoutParams.topMargin, 2 * width_box, 0);
                banDurationLabelLayoutParams.setMargins(2 * width_box, banReasonLabel.getMeasuredHeight() + marginButton + banReasonLabelLayoutParams.topMargin, 2 * width_box, 0);
                banIdLabelLayoutParams.setMargins(2 * width_box, banDurationLabel.getMeasuredHeight() + marginButton + banDurationLabelLayoutParams.topMargin, 2 * width_box, 0);
                banPromoteLabelLayoutParams.setMargins(2 * width_box, banIdLabel.getMeasuredHeight() + marginButton + banIdLabelLayoutParams.topMargin, 2 * width_box, 0);
            }
            // Promo is measured again after its margins change. The button's top below depends on
            // this height.
            banPromoteLabel.measure(spec, UNSPECIFIED);
            removeButtonLayoutParams.width = button_size;
            if (!MainActivity.isTablet) {
                removeButtonLayoutParams.height = px(62);
            } else {
                removeButtonLayoutParams.height = px(133);
            }

            removeButtonLayoutParams.leftMargin = width_box * 2;
            // The button sits height_button below the promo line, 83 px at width 1080.
            removeButtonLayoutParams.topMargin = banPromoteLabel.getMeasuredHeight() + banPromoteLabelLayoutParams.topMargin + height_button;
            removeButtonLayoutParams.bottomMargin = marginButton - SHADOW_OFFSET_BOTTOM;

            linLayout.measure(UNSPECIFIED, UNSPECIFIED);
            // Puts the card a quarter of the free height from the top rather than centering it.
            linLayout_params.topMargin = (height - linLayout.getMeasuredHeight()) / 4;

            // If the card is too tall, it is pinned to the top and the button to its bottom, the
            // same as in landscape.
            if (linLayout.getMeasuredHeight() >= (height - 2 * padding)) {
                linLayout_params.topMargin = 0;
                removeButtonLayoutParams.gravity = Gravity.BOTTOM;
            }
            removeButton.setTextSizeForce(16);
        }
    }

    /**
     * Creates the card's children and attaches them. It then calls updateView once to size and
     * place them. updateView later edits the layout params created here in place.
     */
    private void createUI() {

        // This starting size is replaced by the px(130) square in updateView.
        linLayoutImageView = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, px(50));
        linLayout.addView(imageView, linLayoutImageView);
        if (isTextBan) {
            // Created only for a text ban. updateView sets its size and margins later.
            linLayoutBadTextOfUser = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linLayout.addView(badTextOfUser, linLayoutBadTextOfUser);
        }

        banIdLabel = new TextView(context);
        banIdLabel.setTextColor(TEXT_COLOR_87);
        banIdLabel.setTypeface(robotoRegular);
        try {
            // Shows "ID:" followed by BanId. If the key is missing, the exception is logged and
            // the label stays empty.
            banIdLabel.setText("ID:" + jsonObject.getString("BanId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        banIdLabelLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        banIdLabel.setLayoutParams(banIdLabelLayoutParams);
        banIdLabel.setGravity(Gravity.CENTER);
        linLayout.addView(banIdLabel);

        banDurationLabel = new TextView(context);
        banDurationLabel.setMaxLines(2);
        banDurationLabel.setTextColor(TEXT_COLOR_87);
        banDurationLabel.setTypeface(robotoRegular);
        // Shows only the Duration resource until the first tick adds the time.
        banDurationLabel.setText(R.string.Duration);
        banDurationLabelLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        banDurationLabel.setLayoutParams(banDurationLabelLayoutParams);
        linLayout.addView(banDurationLabel);

        banTitleLabel = new TextView(context);
        banTitleLabel.setMaxLines(4);
        banTitleLabel.setTypeface(robotoMedium);
        banTitleLabel.setTextColor(TEXT_COLOR_87);
        banTitleLabel.setText(R.string.you_have_been_banned_from_chat);
        banTitleLabelLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        banTitleLabel.setLayoutParams(banTitleLabelLayoutParams);
        linLayout.addView(banTitleLabel);

        banReasonLabel = new TextView(context);
        // A tap anywhere on the reason label is reported as reasonLinkClick.
        banReasonLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.reasonLinkClick();
            }
        });
        banReasonLabel.setTextColor(TEXT_COLOR_87);
        banReasonLabel.setMaxLines(4);
        banReasonLabel.setTypeface(robotoRegular);
        String buffer = null;
        try {
            // The reason is shown through a string resource named reason_ followed by the number.
            // If no such resource exists, getIdentifier gives 0 and getString throws
            // Resources.NotFoundException, which leaves buffer null like a missing Reason.
            String reason = "reason_"+jsonObject.getInt("Reason");
            buffer = context.getResources().getString(context.getResources().getIdentifier(reason, "string", context.getPackageName()));
        } catch (JSONException | Resources.NotFoundException e) {
            e.printStackTrace();
        }
        // The label is the Reason resource, a space, and the looked-up text. buffer is turned into
        // text here, even when it is null.
        SpannableString content = new SpannableString(context.getString(R.string.Reason) + " " + buffer);
        // The underline and color start after the label and its space. With a 7-character label
        // they cover index 8 to the end.
        content.setSpan(new UnderlineSpan(),context.getString(R.string.Reason).length()+1,content.length(),0);
        content.setSpan(new ForegroundColorSpan(REPORT_ABUSE_COLOR),context.getString(R.string.Reason).length()+1,content.length(),0);
        banReasonLabel.setText(content);
        banReasonLabelLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        banReasonLabel.setLayoutParams(banReasonLabelLayoutParams);
        linLayout.addView(banReasonLabel);

        banPromoteLabel = new TextView(context);
        banPromoteLabel.setTypeface(robotoRegular);
        banPromoteLabel.setMaxLines(4);
        banPromoteLabel.setTextColor(TEXT_COLOR_87);
        banPromoteLabel.setText(R.string.you_can_return_to_the_chat_immediately_by_paying_for_unban);
        banPromoteLabelLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        banPromoteLabel.setLayoutParams(banPromoteLabelLayoutParams);
        linLayout.addView(banPromoteLabel);

        // The button's height starts at px(66). updateView replaces both width and height.
        removeButtonLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, px(66));
        removeButton = new UIButton(context, PublicHeaderDef.ButtonType.START);
        removeButton.setEnabled(true);
        removeButton.setText(context.getString(R.string.remove_ban).toUpperCase());
        removeButton.setTextColor(Color.WHITE);
        removeButton.setTypeface(robotoMedium);
        removeButton.setLayoutParams(removeButtonLayoutParams);
        removeButton.setPadding(0,0,0,PublicHeaderDef.BORD_OFFSET_BUTTON);
        linLayout.addView(removeButton);
        // Sets the button's starting visual state. The empty callback means nothing waits for the
        // animation.
        removeButton.animateButtonToState(false, new UIButton.animationCallback() {
            @Override
            public void animationEnd() {}
        });
        removeButton.setShadowLayer(px(2), 0, 1, GREEN_SHADOW_BUTTON);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reverse animation starts, and removeBanClick is called right away without
                // waiting for the animation to end.
                removeButton.animateButtonToStateWithReverse(new UIButton.animationCallback() {
                    @Override
                    public void animationEnd() {}
                });
                callback.removeBanClick();
            }
        });

        // First layout, using the activity's current orientation.
        updateView(act.getResources().getConfiguration().orientation, false);

    }

    /**
     * Builds the two top-level children: a dimmed, touch-absorbing backdrop and the card that
     * createUI fills.
     */
    private void createMainWindow() {

        linLayoutBG = new FrameLayout(context);
        // The clickable, focusable backdrop takes touches and focus, so taps around the card do
        // not reach views beneath the popup.
        linLayoutBG.setFocusableInTouchMode(true);
        linLayoutBG.setClickable(true);

        linLayoutBG.setBackgroundColor(Color.BLACK);
        // Black at 80% opacity dims whatever lies under the popup.
        linLayoutBG.setAlpha(0.8f);

        LinearLayout.LayoutParams layoutParams_bg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(linLayoutBG, layoutParams_bg);
        linLayoutBG.requestFocus();

        linLayout = new FrameLayout(context);
        // Text bans get the app background color for the card, so the white quote bubble stands
        // out. Other bans get a white card.
        if (isTextBan) {
            linLayout.setBackgroundColor(PublicHeaderDef.BACKGRUND_COLOR);
        } else {
            linLayout.setBackgroundColor(Color.WHITE);
        }
        linLayout.setFocusableInTouchMode(true);

        // updateView later replaces this width and sets the card's margins.
        LinearLayout.LayoutParams layoutParams_block = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams_block.gravity = Gravity.CENTER_HORIZONTAL;
        linLayout.setLayoutParams(layoutParams_block);
        linLayout.setPadding(0, 0, 0, 0);
        this.addView(linLayout);

        linLayout.setFocusable(true);
    }
}
