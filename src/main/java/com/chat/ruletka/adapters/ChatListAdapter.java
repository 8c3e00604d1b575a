/*
 * Binds a list of chat messages to list rows built entirely in code, each row a FrameLayout
 * holding a coloured text bubble and, for some rows, an avatar, a ring and a small pointer
 * triangle. getItemViewType sorts each message into one of five row kinds by sender (system, own,
 * other user) and by showExtInfo. getView builds a row of that kind the first time and stores its
 * child views in a holder object set as the frame's tag. On later calls it only rebinds text,
 * images, margins, padding and visibility. getView reads the parent size and orientation stored by
 * the constructor, updateParentSize and setOrienation on every call. Translated messages, and own
 * messages waiting for translation, show the original line above a smaller translated line; own
 * bubbles right-align by measuring their text; system text turns "[[...]]" markup into an
 * underlined coloured span and "{flag}" into a country flag image.
 */
package com.chat.ruletka.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import androidx.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.chat.ruletka.MainActivity;
import com.chat.ruletka.PublicHeaderDef;
import com.chat.ruletka.R;
import com.chat.ruletka.infos.ChatMessageInfo;
import com.syvitra.TextSizeManager;
import com.utils.CustomTypeFaceSpan;
import com.wang.avi.AVLoadingIndicatorView;
import com.wang.avi.indicators.BallPulseSyncIndicator;

import java.util.ArrayList;

/*
Кастомный адаптер для чата.
 */

public class ChatListAdapter extends ArrayAdapter {

    /**
     * Used to reach resources, assets and display metrics, and as the context for every child view
     * created in getView; px() reads its density on each call.
     */
    private Context          context;
    /**
     * Last value given to setOrienation, 0 until then; only Configuration.ORIENTATION_LANDSCAPE
     * changes anything, by choosing the wider line spacing.
     */
    private int              _orientantion;
    /**
     * The same list object handed to the ArrayAdapter superclass; getCount, getItem and
     * getItemViewType read it directly, so additions and removals reach the list through
     * notifyDataSetChanged.
     */
    private ArrayList<ChatMessageInfo>
                             messages;
    /**
     * Only x is read: getView derives the widest bubble and the right-aligned position of own
     * bubbles from it, so it must be non-null before the first row is bound.
     */
    private Point            parentSize;        //ширина и высота родителя.
    /**
     * Both typefaces are loaded once from the app assets in the constructor and shared by every
     * row; regular is the base font, medium marks the original line of a two-line message.
     */
    private Typeface         robotoRegular;
    private Typeface         robotoMedium;
    /**
     * Only getView reads this, and it assigns px(4) first, so the constructor argument has no
     * effect on row layout.
     */
    private int              paddLine = 0;

    /**
     * Converts dp to whole pixels with the current display density, rounding to nearest; at
     * density 2.0, px(1) gives 2, px(4.5) gives 9 and px(0) gives 0.
     */
    public int px(float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Resource id 0 goes to ArrayAdapter because rows are built in code, never inflated from a
     * layout.
     */
    public ChatListAdapter(Context context, ArrayList<ChatMessageInfo> messages, Point size, int paddLine)  {
        super(context, 0, messages);
        this.context    = context;
        this.messages   = messages;
        this.parentSize = size;
        this.paddLine = paddLine;
        this.robotoRegular = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        this.robotoMedium = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
    }

    /**
     * Replaces the stored size; own rows recompute their left margin from it each time they are
     * bound, so the new width shows once getView runs for them again.
     */
    public void updateParentSize(Point val) {
        parentSize = val;
    }

    /**
     * Maps each message to a row kind: 0 system, 1 own with extended info, 2 own without, 3 other
     * user's without, 4 other user's with. A non-system type that is neither SELF nor OTHER also
     * stays 0. The list hands a recycled convertView only to a row of the same kind, which is what
     * lets getView cast the tag to its branch's holder class, so this mapping and getView's
     * branches must stay in step.
     */
    @Override
    public int getItemViewType(int position)  {
        //возвращаем тип фрейма для каждого сообщения:
        ChatMessageInfo item = messages.get(position);
        int itemType = 0;
        if (item.userType != PublicHeaderDef.UserType.SYS) { //системное сообщение имеет тип 0
            if (item.userType == PublicHeaderDef.UserType.SELF && item.showExtInfo) {
                itemType = 1;
            } else if (item.userType == PublicHeaderDef.UserType.SELF && !item.showExtInfo) {
                itemType = 2;
            } else if (item.userType == PublicHeaderDef.UserType.OTHER && !item.showExtInfo) {
                itemType = 3;
            } else if (item.userType == PublicHeaderDef.UserType.OTHER && item.showExtInfo) {
                itemType = 4;
            }
        }
        return itemType;
    }

    @Override
    public int getViewTypeCount()  {
        // Must equal the number of distinct values getItemViewType returns, 0 through 4; a type
        // outside that range would not fit the list's recycling.
        return 5;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain list indexes, so a row's id changes whenever messages are inserted before
        // it, and they are not stable.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position)  {
        // Returns the message at position from the shared list; getView casts it back to
        // ChatMessageInfo.
        return messages.get(position);
    }

    /**
     * Stores the orientation for later getView calls; line spacing is set only when a row view is
     * first created, so rows recycled from before the change keep their old spacing.
     */
    public void setOrienation(int _orientantion) {
        this._orientantion = _orientantion;
    }

    //чтобы не тратить ресурсы на создание тяжелых представлений view, если они у нас уже есть, используем такой класс
    public static class ChatViewHolderSys{
        /**
         * Views of a system row, kept in the frame's tag; circleImageView is created hidden, while
         * avatar and triangl are hidden or shown on every bind by the grouping step at the end of
         * getView.
         */
        ImageView avatar;
        ImageView circleImageView;
        ImageView triangl;
        TextView  textView;

    }

    /**
     * Views of another user's row with extended info: flag avatar, ring drawn over it,
     * left-pointing pointer and the text bubble.
     */
    public static class ChatViewHolderOther{
        ImageView avatar;
        ImageView circleImageView;
        ImageView triangl;
        TextView  textView;
    }

    /**
     * Views of another user's continuation row; getView assigns only textView, so the row has no
     * avatar or pointer.
     */
    public static class ChatViewHolderOtherNotVis{
        ImageView avatar;
        ImageView triangl;
        TextView  textView;
    }

    /**
     * Views of an own row with extended info; getView shows indicatorView only in the WAITING
     * state and hides it in every other state.
     */
    public static class ChatViewHolderSelf{
        ImageView avatar;
        ImageView triangl;
        TextView textView;
        AVLoadingIndicatorView indicatorView;              //показываем прогрессбар, если сообщ. не отредактировано
    }

    /**
     * Views of an own continuation row; getView assigns only textView and indicatorView, so the
     * row has no pointer.
     */
    public static class ChatViewHolderSelfNotVis{
        ImageView avatar;
        ImageView triangl;
        TextView textView;
        AVLoadingIndicatorView indicatorView;              //показываем прогрессбар, если сообщ. не отредактировано
    }

    /**
     * Builds or rebinds one row. With a null convertView, the branch for the message's kind
     * creates the child views, their drawables and fixed margins once and tags the frame with a
     * holder; otherwise it takes the holder from the tag. Each call then sets the parts that vary
     * per message: text and spans, avatar image, translation indicator, top padding, the left
     * margin of own bubbles and, for system rows, avatar and pointer visibility.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatMessageInfo item = (ChatMessageInfo) getItem(position);

        // Every row this adapter returns is a FrameLayout, so a recycled convertView can be cast
        // directly; null means a new row must be built.
        FrameLayout holder = (FrameLayout) convertView;

        int wVis = px(6);

        // All sizes below are pixels for the current density; at density 2.0, triangP is 8, round
        // 4, upRound 6, leftPadd 10, rightPadd 18 and triangleWidth 18, the numbers used in the
        // examples further down.
        int triangP = px(4);
        int upRound = px(3);
        int downRound = px(6);
        int topPadd = px(8);
        int bottomPadd = px(3);
        int leftPadd = px(5);
        int rightPadd = px(9);
        int lineMarg = px(1);
        int round = px(2);
        // Widest a bubble may be before own rows stop right-aligning by measured width: the parent
        // width less rightPadd on each side, for example 720 - 18 - 18 = 684 at density 2.
        int maxTxtWidth = parentSize.x - rightPadd - rightPadd;
        // Rows with extended info take this full value as top padding and continuation rows half
        // of it, 8 and 4 px at density 2.
        paddLine = triangP;
        // triangleWidth sizes the pointer ImageView (triangleWidth by twice that) while
        // triangleHeight, pointWidth and pointXDialog place the path inside it; at density 2 the
        // view is 18 by 36 px and the triangle spans x 6 to 16 and y 0 to 28.
        int triangleWidth = px(9);
        int triangleHeight = px(7);
        int pointWidth = px(5);
        int pointXDialog = px(2);

        int lineSpacing;
        // setLineSpacing adds these values as raw pixels, not dp.
        if (_orientantion == Configuration.ORIENTATION_LANDSCAPE) {
            lineSpacing = 6;
        } else {
            lineSpacing = 3;
        }

        // Font size in dp from a shared static setting, read per call; every branch reapplies it
        // on each bind, so a change also reaches recycled rows.
        int size = TextSizeManager.fontSizeForChatListAdatper;
        // The avatar width from PublicHeaderDef is used as a pixel size as it stands, without
        // going through px().
        int mAvatarWidth = PublicHeaderDef.AVATAR_WIDTH;
        int mPointYDialog = px(5);

        int parentWidth = parentSize.x;

        // These drawables are created only when a new row is built; their draw methods capture
        // this call's local pixel sizes, so a row keeps the geometry it was created with.
        Drawable drawableSysbg = null;
        Drawable drawableOther = null;
        Drawable drawableOtherCicrleAvatar = null;
        Drawable drawableSelf ;
        Drawable drawableSelfTriangle ;

        ChatViewHolderSys chatViewHolderSys = null;

        // Top margin for other users' bubbles; zero keeps the bubble top level with the avatar
        // top, which also has margin 0.
        int paddVer = 0;
        // Left gap before the avatar; the pointer and bubble margins build on it so avatar,
        // pointer and bubble sit side by side.
        final int mGap = px(3);

        // Other users' rows align left: avatar at mGap, pointer right after the avatar, bubble
        // starting just inside the pointer's right edge.
        if(item.userType == PublicHeaderDef.UserType.OTHER){                           //Other user

            if(item.showExtInfo){
                ChatViewHolderOther chatViewHolderOther;
                if (holder == null) {

                    // Paints the bubble as a filled rounded rectangle across the canvas clip width
                    // and from y 0 down to the clip bottom, corner radius round (4 px at density
                    // 2); setAlpha and setColorFilter do nothing, so alpha and tint have no effect
                    // on it.
                    drawableOther = new Drawable() {

                        @Override
                        public void draw(Canvas canvas) {

                            Rect bounds = canvas.getClipBounds();
                            RectF rect = new RectF(bounds.left, 0, bounds.right, bounds.bottom);
                            Paint paint = new Paint();

                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(PublicHeaderDef.TEXT_COLOR_OTHER_USER_BUBBLE);

                            canvas.drawRoundRect(rect, round, round, paint);
                        }

                        @Override
                        public void setAlpha(int i) {
                        }

                        @Override
                        public void setColorFilter(@Nullable ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return 0;
                        }
                    };

                    // Left-pointing pointer painted white: the tip sits at the left, halfway down,
                    // and the flat base is on the right.
                    Drawable drawableOtherTriangle = new Drawable() {

                        @Override
                        public void draw(Canvas canvas) {

                            Paint paint = new Paint();

                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.WHITE);

                            Path path = new Path();
                            path.moveTo(pointXDialog + px(1), triangleHeight);
                            path.lineTo(pointWidth + pointXDialog + px(1), 0);
                            path.lineTo(pointWidth + pointXDialog + px(1), triangleHeight * 2);
                            path.close();

                            canvas.drawPath(path, paint);
                        }

                        @Override
                        public void setAlpha(int i) {
                        }

                        @Override
                        public void setColorFilter(@Nullable ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return 0;
                        }
                    };

                    chatViewHolderOther = new ChatViewHolderOther();
                    holder = new FrameLayout(context);
                    FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    holder.setLayoutParams(paramsFrame);

                    chatViewHolderOther.textView = new TextView(context);

                    chatViewHolderOther.triangl = new ImageView(context);
                    chatViewHolderOther.triangl.setImageDrawable(drawableOtherTriangle);

                    // The pointer view starts right after the avatar and gap, mPointYDialog (10 px
                    // at density 2) below the row's top.
                    FrameLayout.LayoutParams paramsTriangl = new FrameLayout.LayoutParams(triangleWidth, triangleWidth * 2);
                    paramsTriangl.leftMargin = mAvatarWidth + mGap;
                    paramsTriangl.topMargin = mPointYDialog;
                    holder.addView(chatViewHolderOther.triangl, paramsTriangl);

                    chatViewHolderOther.avatar = new ImageView(context);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mAvatarWidth, mAvatarWidth);
                    params.leftMargin = mGap;
                    params.topMargin = 0;
                    holder.addView(chatViewHolderOther.avatar, params);

                    // The ring view is added after the avatar with the same size and margins;
                    // FrameLayout draws later children on top, so the ring outlines the avatar.
                    chatViewHolderOther.circleImageView = new ImageView(context);
                    FrameLayout.LayoutParams paramsRing = new FrameLayout.LayoutParams(mAvatarWidth, mAvatarWidth);
                    paramsRing.leftMargin = mGap;
                    paramsRing.topMargin =  0;
                    holder.addView(chatViewHolderOther.circleImageView, paramsRing);

                    // Draws a 1 px black stroke at alpha 38 of 255 as a circle centred in the
                    // avatar and inset by px(1); for a 60 px avatar at density 2 the radius is 30
                    // - 2 = 28 px.
                    drawableOtherCicrleAvatar = new Drawable() {

                        @Override
                        public void draw(Canvas canvas) {

                            {
                                Paint mAvatarCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                                mAvatarCirclePaint.setColor(Color.BLACK);
                                mAvatarCirclePaint.setStyle(Paint.Style.STROKE);
                                mAvatarCirclePaint.setAntiAlias(true);
                                mAvatarCirclePaint.setStrokeWidth(1.0F);
                                mAvatarCirclePaint.setAlpha(38);
                                canvas.drawCircle(mAvatarWidth/2, mAvatarWidth/2, mAvatarWidth/2 - px(1), mAvatarCirclePaint);
                            }
                        }

                        @Override
                        public void setAlpha(int i) {
                        }

                        @Override
                        public void setColorFilter(@Nullable ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return 0;
                        }
                    };

                    // setBackground exists only from API 16, so older devices use
                    // setBackgroundDrawable.
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                        chatViewHolderOther.circleImageView.setBackground(drawableOtherCicrleAvatar);
                    else
                        chatViewHolderOther.circleImageView.setBackgroundDrawable(drawableOtherCicrleAvatar);

                    TextView textView = chatViewHolderOther.textView;

                    FrameLayout.LayoutParams paramText = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    // The bubble starts round px before the pointer view ends, at 14 of its 18 px
                    // at density 2, so the pointer base at 16 lies 2 px inside the bubble and no
                    // seam shows between them.
                    paramText.leftMargin = mAvatarWidth + mGap + triangleWidth - round;
                    // Keeps 8 + 18 - 4 = 22 px free at the right edge at density 2, the same inset
                    // at which own bubbles end.
                    paramText.rightMargin = triangP + triangleWidth - round;
                    paramText.topMargin = paddVer;

                    chatViewHolderOther.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

                    chatViewHolderOther.textView.setTypeface(this.robotoRegular);
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                        chatViewHolderOther.textView.setBackground(drawableOther);
                    else
                        chatViewHolderOther.textView.setBackgroundDrawable(drawableOther);

                    chatViewHolderOther.textView.setTextColor(PublicHeaderDef.TEXT_COLOR_OTHER_USER);
                    chatViewHolderOther.textView.setLineSpacing(lineSpacing, 1);

                    // Padding is left rightPadd, top upRound, right rightPadd, bottom leftPadd, so
                    // at density 2 the text sits 18 px in from each side, 6 px from the top and 10
                    // px from the bottom.
                    textView.setPadding(rightPadd, upRound, rightPadd, leftPadd);

                    holder.addView(textView, paramText);

                    // The tag is how a recycled convertView returns its child views on later calls
                    // without walking the view tree.
                    holder.setTag(chatViewHolderOther);
                } else {
                    chatViewHolderOther = (ChatViewHolderOther) convertView.getTag();
                }

                try {
                    // getIdentifier looks up the flag drawable by its name and returns 0 when none
                    // exists; a null countryInfo throws here instead, and the catch sets the
                    // default avatar.
                    int imgID = context.getResources().getIdentifier( item.countryInfo.emojiFileName,
                            "drawable", context.getApplicationContext().getPackageName());

                    chatViewHolderOther.avatar.setImageResource(imgID);

                } catch (Exception e) {
                    if (MainActivity.isTablet) {
                        chatViewHolderOther.avatar.setImageResource(R.drawable.avatar_ometv);
                    } else {
                        chatViewHolderOther.avatar.setImageResource(R.drawable.avatar_ometv);
                    }
                }

                // Top padding is set on every bind because a recycled frame may still carry
                // another value, such as the zero padding given to position 0.
                holder.setPadding(0, paddLine, 0, 0);

                //текст окна
                if(item.state == PublicHeaderDef.MESSAGE_TRANSLATION_STATE.TRANSLATED){
                    chatViewHolderOther.textView.setText(item.messageText);

                    // Joins original, newline and translation into one string; sLen marks the end
                    // of the original, so the newline and translation form the range sLen to
                    // tIndx. For "Hi" and "Hola", ss is "Hi\nHola", sLen is 2 and tIndx is 7.
                    SpannableString ssOrig = new SpannableString(item.messageText);
                    SpannableString ssTran = new SpannableString(item.messageTextTranslated);
                    SpannableString ss = new SpannableString(String.format("%s\n%s", item.messageText, item.messageTextTranslated));

                    int tIndx = ss.length();
                    int tLen = ssTran.length();
                    int sLen = ssOrig.length();
                    int textSize = size;

                    chatViewHolderOther.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    chatViewHolderOther.textView.setTypeface(this.robotoRegular);

                    // AbsoluteSizeSpan takes pixels, hence px(). The whole text first gets full
                    // size and medium type; the later spans over sLen to tIndx take effect there,
                    // giving the translation 2 dp less and regular type, e.g. 32 px and 28 px for
                    // size 16 at density 2.
                    ss.setSpan(new AbsoluteSizeSpan(px(textSize)), 0, tIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new CustomTypeFaceSpan("", this.robotoMedium), 0, tIndx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    ss.setSpan(new AbsoluteSizeSpan(px(textSize) - px(2)), sLen, tIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new CustomTypeFaceSpan("", this.robotoRegular), sLen, tIndx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    chatViewHolderOther.textView.setText(ss);
                }else { //ready
                    // Any state other than TRANSLATED shows the plain message with regular type
                    // and no spans.
                    chatViewHolderOther.textView.setTypeface(this.robotoRegular);
                    chatViewHolderOther.textView.setText(item.messageText);
                    chatViewHolderOther.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                }

                // Resets the view's base text size after either branch; the spans still size the
                // ranges they cover.
                chatViewHolderOther.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);

            }else{

                // Continuation row for another user: bubble only, with the same left margin as the
                // extended row so consecutive bubbles line up under each other.
                ChatViewHolderOtherNotVis chatViewHolder;
                if (holder == null) {

                    drawableOther = new Drawable() {

                        @Override
                        public void draw(Canvas canvas) {

                            Rect bounds = canvas.getClipBounds();
                            RectF rect = new RectF(bounds.left, 0, bounds.right, bounds.bottom);
                            Paint paint = new Paint();

                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(PublicHeaderDef.TEXT_COLOR_OTHER_USER_BUBBLE);

                            canvas.drawRoundRect(rect, round, round, paint);
                        }

                        @Override
                        public void setAlpha(int i) {
                        }

                        @Override
                        public void setColorFilter(@Nullable ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return 0;
                        }
                    };

                    chatViewHolder = new ChatViewHolderOtherNotVis();
                    holder = new FrameLayout(context);
                    FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    holder.setLayoutParams(paramsFrame);
                    chatViewHolder.textView = new TextView(context);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    params.leftMargin = mAvatarWidth + mGap + triangleWidth - round;
                    params.rightMargin = triangP + triangleWidth - round;
                    params.topMargin = paddVer;

                    chatViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                    chatViewHolder.textView.setTypeface(this.robotoRegular);
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                        chatViewHolder.textView.setBackground(drawableOther);
                    else
                        chatViewHolder.textView.setBackgroundDrawable(drawableOther);


                    chatViewHolder.textView.setTextColor(PublicHeaderDef.TEXT_COLOR_OTHER_USER);
                    chatViewHolder.textView.setLineSpacing(lineSpacing, 1);

                    chatViewHolder.textView.setPadding(rightPadd, upRound, rightPadd, leftPadd);

                    holder.addView(chatViewHolder.textView, params);

                    holder.setTag(chatViewHolder);
                } else {
                    chatViewHolder = (ChatViewHolderOtherNotVis) convertView.getTag();
                }

                TextView textView = chatViewHolder.textView;

                // Half the extended row's top padding, 4 px against 8 px at density 2, so messages
                // in a run sit closer together.
                holder.setPadding(0, paddLine / 2, 0, 0);


                // Same two-line layout and spans as the extended row; only TRANSLATED uses it,
                // every other state shows the plain text.
                if(item.state == PublicHeaderDef.MESSAGE_TRANSLATION_STATE.TRANSLATED){
                    chatViewHolder.textView.setText(item.messageText);

                    SpannableString ssOrig = new SpannableString(item.messageText);
                    SpannableString ssTran = new SpannableString(item.messageTextTranslated);
                    SpannableString ss = new SpannableString(String.format("%s\n%s", item.messageText, item.messageTextTranslated));

                    int tIndx = ss.length();
                    int tLen = ssTran.length();
                    int sLen = ssOrig.length();
                    int textSize = size;

                    chatViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    chatViewHolder.textView.setTypeface(this.robotoRegular);

                    ss.setSpan(new AbsoluteSizeSpan(px(textSize)), 0, tIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new CustomTypeFaceSpan("", this.robotoMedium), 0, tIndx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    ss.setSpan(new AbsoluteSizeSpan(px(textSize) - px(2)), sLen, tIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new CustomTypeFaceSpan("", this.robotoRegular), sLen, tIndx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    chatViewHolder.textView.setText(ss);
                }else { //ready
                        chatViewHolder.textView.setTypeface(this.robotoRegular);
                        chatViewHolder.textView.setText(item.messageText);
                    chatViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                }
                chatViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            }

        } else if(item.userType == PublicHeaderDef.UserType.SELF){                   //SELF USER

            // Own rows align right: the pointer is pinned by END gravity, and the bubble's left
            // margin is recomputed on every bind from the measured text width.
            if(item.showExtInfo){

                ChatViewHolderSelf chatViewHolder;
                if (holder == null) {

                    drawableSelf = new Drawable() {

                        @Override
                        public void draw(Canvas canvas) {

                            Rect bounds = canvas.getClipBounds();
                            RectF rect = new RectF(bounds.left, 0, bounds.right, bounds.bottom);
                            Paint paint = new Paint();

                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);

                            paint.setColor(PublicHeaderDef.TEXT_COLOR_SELF_USER_BUBBLE);
                            canvas.drawRoundRect(rect, round, round, paint);
                        }

                        @Override
                        public void setAlpha(int i) {
                        }

                        @Override
                        public void setColorFilter(@Nullable ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return 0;
                        }
                    };

                    // Mirror of the other user's pointer: tip on the right at x 16, base on the
                    // left at x 6, at density 2.
                    drawableSelfTriangle = new Drawable() {

                        @Override
                        public void draw(Canvas canvas) {

                            Rect bounds = canvas.getClipBounds();

                            Paint paint = new Paint();
                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(Color.WHITE);

                            Path path = new Path();
                            path.moveTo(pointWidth + pointXDialog + px(1), triangleHeight);
                            path.lineTo(pointXDialog + px(1), 0);
                            path.lineTo(pointXDialog + px(1), triangleHeight * 2);
                            path.close();

                            canvas.drawPath(path, paint);
                        }


                        @Override
                        public void setAlpha(int i) {

                        }

                        @Override
                        public void setColorFilter(@Nullable ColorFilter colorFilter) {

                        }

                        @Override
                        public int getOpacity() {
                            return 0;
                        }
                    };

                    chatViewHolder = new ChatViewHolderSelf();
                    holder = new FrameLayout(context);
                    FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    holder.setLayoutParams(paramsFrame);
                    //Avatar
                    chatViewHolder.avatar = new ImageView(context);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mAvatarWidth, mAvatarWidth);
                    holder.measure(0, 0);

                    params.gravity = Gravity.END;

                    params.rightMargin = 0;
                    params.topMargin = 0;
                    chatViewHolder.avatar.setVisibility(View.GONE);

                    //Point
                    chatViewHolder.triangl = new ImageView(context);
                    FrameLayout.LayoutParams paramsPoint = new FrameLayout.LayoutParams(
                            triangleWidth,
                            triangleWidth * 2);

                    holder.measure(0, 0);

                    // Pinned to the frame's end and rightMargin px(1) + triangP in, 10 px at
                    // density 2; in a 720 px frame the view spans 692 to 710, its base at 698 and
                    // its tip at 708.
                    paramsPoint.gravity = Gravity.END;
                    paramsPoint.rightMargin = px(1) + triangP;
                    paramsPoint.topMargin = mPointYDialog;

                    chatViewHolder.triangl.setImageDrawable(drawableSelfTriangle);
                    holder.addView(chatViewHolder.triangl, paramsPoint);

                    //text
                    chatViewHolder.textView = new TextView(context);
                    FrameLayout.LayoutParams paramsText = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    // The right margin only limits how wide the bubble may grow; its position
                    // comes from the left margin set during binding.
                    paramsText.rightMargin = triangP + triangleWidth - round;
                    paramsText.topMargin =  0;

                    chatViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                    chatViewHolder.textView.setTextColor(PublicHeaderDef.TEXT_COLOR_SELF_USER);

                    chatViewHolder.textView.setLineSpacing(lineSpacing, 1);

                    chatViewHolder.textView.setPadding(rightPadd, upRound, rightPadd, leftPadd);
                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                        chatViewHolder.textView.setBackground(drawableSelf);
                    chatViewHolder.textView.setBackgroundDrawable(drawableSelf);
                    chatViewHolder.textView.setGravity(Gravity.START);

                    holder.addView(chatViewHolder.textView, paramsText);

                    // Loading dots are 20 by 10 dp; binding later places them at the bottom of the
                    // row, inside the bubble's left edge.
                    FrameLayout.LayoutParams indicatorParams =
                            new FrameLayout.LayoutParams(px(20), px(10));

                    chatViewHolder.indicatorView = new AVLoadingIndicatorView(context);
                    chatViewHolder.indicatorView.setVisibility(View.VISIBLE);
                    chatViewHolder.indicatorView.setIndicator(new BallPulseSyncIndicator());
                    chatViewHolder.indicatorView.setIndicatorColor(
                            PublicHeaderDef.TEXT_COLOR_SELF_USER);

                    holder.addView(chatViewHolder.indicatorView, indicatorParams);

                    holder.setTag(chatViewHolder);
                } else {
                    chatViewHolder = (ChatViewHolderSelf) convertView.getTag();
                }

                TextView textView = chatViewHolder.textView;
                holder.setPadding(0, paddLine, 0, 0);
                // This is the text view's own LayoutParams object, edited in place below rather
                // than replaced.
                FrameLayout.LayoutParams paramsText = (FrameLayout.LayoutParams)chatViewHolder.textView.getLayoutParams();
                // TRANSLATED hides the loading dots, WAITING shows them over the two-line text,
                // and any other state shows plain text and hides them; each branch sets the
                // indicator because a recycled row keeps whatever state it had before.
                if(item.state == PublicHeaderDef.MESSAGE_TRANSLATION_STATE.TRANSLATED){
                    chatViewHolder.textView.setText(item.messageText);

                    SpannableString ssOrig = new SpannableString(item.messageText);
                    SpannableString ssTran = new SpannableString(item.messageTextTranslated);
                    SpannableString ss = new SpannableString(String.format("%s\n%s", item.messageText, item.messageTextTranslated));

                    int tIndx = ss.length();
                    int tLen = ssTran.length();
                    int sLen = ssOrig.length();
                    int textSize = size;

                    chatViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    chatViewHolder.textView.setTypeface(this.robotoRegular);

                    ss.setSpan(new AbsoluteSizeSpan(px(textSize)), 0, tIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new CustomTypeFaceSpan("", this.robotoMedium), 0, tIndx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    ss.setSpan(new AbsoluteSizeSpan(px(textSize) - px(2)), sLen, tIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new CustomTypeFaceSpan("", this.robotoRegular), sLen, tIndx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    chatViewHolder.indicatorView.hide();
                    chatViewHolder.textView.setText(ss);
                }else if(item.state == PublicHeaderDef.MESSAGE_TRANSLATION_STATE.WAITING){
                    chatViewHolder.textView.setText(item.messageText);

                    SpannableString ssOrig = new SpannableString(item.messageText);
                    SpannableString ssTran = new SpannableString(item.messageTextTranslated);
                    SpannableString ss = new SpannableString(String.format("%s\n%s", item.messageText, item.messageTextTranslated));

                    int tIndx = ss.length();
                    int tLen = ssTran.length();
                    int sLen = ssOrig.length();
                    int textSize = size;

                    chatViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    chatViewHolder.textView.setTypeface(this.robotoMedium);

                    ss.setSpan(new AbsoluteSizeSpan(px(textSize)), 0, tIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new CustomTypeFaceSpan("", this.robotoMedium), 0, tIndx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    ss.setSpan(new AbsoluteSizeSpan(px(textSize) - px(2)), sLen, tIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new CustomTypeFaceSpan("", this.robotoRegular), sLen, tIndx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    chatViewHolder.textView.setText(ss);
                    chatViewHolder.indicatorView.show();
                } else{
                    chatViewHolder.textView.setTypeface(this.robotoRegular);
                    chatViewHolder.textView.setText(item.messageText);
                    chatViewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                    chatViewHolder.indicatorView.hide();
                }

                // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the text's
                // natural width plus padding, with lines broken only at newlines.
                chatViewHolder.textView.measure(0, 0);

                int txtWidht = chatViewHolder.textView.getMeasuredWidth();
                // Narrow bubbles end at the pointer base; a bubble at least maxTxtWidth wide
                // starts at a fixed margin instead, 720 - 684 - 8 - 18 + 4 = 14 px at density 2.
                if(txtWidht < maxTxtWidth){

                    int offsetRight = (parentWidth -  maxTxtWidth);
                    // Both branches put the bubble's right edge at parentWidth - triangP -
                    // triangleWidth + round, which is the base of the pointer. Example at density
                    // 2 with a 720 px parent and 200 px of text: 720 - 200 - 8 - 18 + 4 = 498, so
                    // the bubble ends at 698 = 720 - 22.
                    paramsText.leftMargin = maxTxtWidth + offsetRight - txtWidht - triangP - triangleWidth + round;
                }else{
                    paramsText.leftMargin = parentWidth - maxTxtWidth - triangP - triangleWidth + round;
                }

                // The indicator follows the bubble: bottom of the row, 1 dp up, and topPadd +
                // leftPadd (13 dp) right of the bubble's left edge, e.g. 498 + 26 = 524 px at
                // density 2 for a 200 px wide bubble in a 720 px parent.
                FrameLayout.LayoutParams indicatorParams =
                        (FrameLayout.LayoutParams) chatViewHolder.indicatorView.getLayoutParams();
                indicatorParams.gravity = Gravity.BOTTOM;
                indicatorParams.bottomMargin = px(1);
                indicatorParams.leftMargin = paramsText.leftMargin + topPadd + leftPadd;

            }else{

                // Own continuation row: same right alignment and indicator handling as the
                // extended own row, without the pointer and with half the top padding.
                ChatViewHolderSelfNotVis chatViewHolderNotVis;
                if (holder == null) {

                    drawableSelf = new Drawable() {

                        @Override
                        public void draw(Canvas canvas) {

                            Rect bounds = canvas.getClipBounds();
                            RectF rect = new RectF(bounds.left, 0, bounds.right, bounds.bottom);
                            Paint paint = new Paint();

                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);

                            paint.setColor(PublicHeaderDef.TEXT_COLOR_SELF_USER_BUBBLE);
                            canvas.drawRoundRect(rect, round, round, paint);
                        }

                        @Override
                        public void setAlpha(int i) {
                        }

                        @Override
                        public void setColorFilter(@Nullable ColorFilter colorFilter) {
                        }

                        @Override
                        public int getOpacity() {
                            return 0;
                        }
                    };

                    chatViewHolderNotVis = new ChatViewHolderSelfNotVis();
                    holder = new FrameLayout(context);
                    FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    holder.setLayoutParams(paramsFrame);

                    chatViewHolderNotVis.textView = new TextView(context);

                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT,
                            FrameLayout.LayoutParams.WRAP_CONTENT);

                    params.topMargin = 0;
                    params.rightMargin = triangleWidth + triangP - round;

                    chatViewHolderNotVis.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                    chatViewHolderNotVis.textView.setTypeface(this.robotoRegular);
                    chatViewHolderNotVis.textView.setTextColor(PublicHeaderDef.TEXT_COLOR_SELF_USER);
                    chatViewHolderNotVis.textView.setLineSpacing(lineSpacing, 1);

                    chatViewHolderNotVis.textView.setPadding(rightPadd, upRound, rightPadd, leftPadd);

                    if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                        chatViewHolderNotVis.textView.setBackground(drawableSelf);
                    chatViewHolderNotVis.textView.setBackgroundDrawable(drawableSelf);

                    chatViewHolderNotVis.textView.setGravity(Gravity.START);

                    holder.addView(chatViewHolderNotVis.textView, params);

                    // This row's indicator is 20 by 20 dp, twice as tall as the extended own
                    // row's.
                    FrameLayout.LayoutParams indicatorParams =
                            new FrameLayout.LayoutParams(px(20), px(20));

                    chatViewHolderNotVis.indicatorView = new AVLoadingIndicatorView(context);
                    chatViewHolderNotVis.indicatorView.setVisibility(View.VISIBLE);
                    chatViewHolderNotVis.indicatorView.setIndicator(new BallPulseSyncIndicator());
                    chatViewHolderNotVis.indicatorView.setIndicatorColor(
                            PublicHeaderDef.TEXT_COLOR_SELF_USER);

                    holder.addView(chatViewHolderNotVis.indicatorView, indicatorParams);

                    holder.setTag(chatViewHolderNotVis);
                } else {
                    chatViewHolderNotVis = (ChatViewHolderSelfNotVis) convertView.getTag();
                }

                TextView textView = chatViewHolderNotVis.textView;

                holder.setPadding(0, paddLine / 2, 0, 0);
                FrameLayout.LayoutParams paramsText = (FrameLayout.LayoutParams)chatViewHolderNotVis.textView.getLayoutParams();
                if(item.state == PublicHeaderDef.MESSAGE_TRANSLATION_STATE.TRANSLATED){
                    chatViewHolderNotVis.textView.setText(item.messageText);

                    SpannableString ssOrig = new SpannableString(item.messageText);
                    SpannableString ssTran = new SpannableString(item.messageTextTranslated);
                    SpannableString ss = new SpannableString(String.format("%s\n%s", item.messageText, item.messageTextTranslated));

                    int tIndx = ss.length();
                    int tLen = ssTran.length();
                    int sLen = ssOrig.length();
                    int textSize = size;

                    chatViewHolderNotVis.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    chatViewHolderNotVis.textView.setTypeface(this.robotoRegular);

                    ss.setSpan(new AbsoluteSizeSpan(px(textSize)), 0, tIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new CustomTypeFaceSpan("", this.robotoMedium), 0, tIndx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    ss.setSpan(new AbsoluteSizeSpan(px(textSize) - px(2)), sLen, tIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new CustomTypeFaceSpan("", this.robotoRegular), sLen, tIndx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    chatViewHolderNotVis.textView.setText(ss);
                    chatViewHolderNotVis.indicatorView.hide();
                }else if(item.state == PublicHeaderDef.MESSAGE_TRANSLATION_STATE.WAITING){
                    chatViewHolderNotVis.textView.setText(item.messageText);

                    SpannableString ssOrig = new SpannableString(item.messageText);
                    SpannableString ssTran = new SpannableString(item.messageTextTranslated);
                    SpannableString ss = new SpannableString(String.format("%s\n%s", item.messageText, item.messageTextTranslated));

                    int tIndx = ss.length();
                    int tLen = ssTran.length();
                    int sLen = ssOrig.length();

                    int textSize = size;

                    chatViewHolderNotVis.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
                    chatViewHolderNotVis.textView.setTypeface(this.robotoRegular);

                    ss.setSpan(new AbsoluteSizeSpan(px(textSize)), 0, tIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new CustomTypeFaceSpan("", this.robotoMedium), 0, tIndx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    ss.setSpan(new AbsoluteSizeSpan(px(textSize) - px(2)), sLen, tIndx, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new CustomTypeFaceSpan("", this.robotoRegular), sLen, tIndx, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                    chatViewHolderNotVis.textView.setText(ss);
                    chatViewHolderNotVis.indicatorView.show();
                } else{
                    chatViewHolderNotVis.textView.setTypeface(this.robotoRegular);
                    chatViewHolderNotVis.textView.setText(item.messageText);
                    chatViewHolderNotVis.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                    chatViewHolderNotVis.indicatorView.hide();
                }

                // Natural text width, as in the extended branch, drives the left margin below.
                chatViewHolderNotVis.textView.measure(0, 0);

                int txtWidht = chatViewHolderNotVis.textView.getMeasuredWidth();

                Log.e("logapp1", String.valueOf(txtWidht));

                // Same formula as the extended own row, so a continuation bubble's right edge
                // lines up with the bubble above it.
                if(txtWidht < maxTxtWidth){

                    int offsetRight = (parentWidth -  maxTxtWidth);
                    paramsText.leftMargin = maxTxtWidth + offsetRight - txtWidht - triangP - triangleWidth + round;
                }else{
                    paramsText.leftMargin = parentWidth - maxTxtWidth - triangP - triangleWidth + round;
                }

                FrameLayout.LayoutParams indicatorParams =
                        (FrameLayout.LayoutParams) chatViewHolderNotVis.indicatorView.getLayoutParams();
                indicatorParams.gravity = Gravity.BOTTOM;
                indicatorParams.bottomMargin = px(1);
                indicatorParams.leftMargin = paramsText.leftMargin + topPadd + leftPadd;
            }
        }else{

            // Rows of kind 0: any message that is neither OTHER nor SELF, laid out on the left
            // like another user's extended row, with an app avatar, a hidden ring and a pointer.
            if (holder == null) {

                //bubble
                final int radius = round;

                drawableSysbg = new Drawable() {

                    @Override
                    public void draw(Canvas canvas) {

                        Rect bounds = canvas.getClipBounds();
                        RectF rect = new RectF(bounds.left, 0, bounds.right, bounds.bottom);
                        Paint paint = new Paint();

                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(PublicHeaderDef.TEXT_COLOR_SYS_BUBBLE);

                        canvas.drawRoundRect(rect, radius, radius, paint);
                    }

                    @Override
                    public void setAlpha(int i) {
                    }

                    @Override
                    public void setColorFilter(@Nullable ColorFilter colorFilter) {
                    }

                    @Override
                    public int getOpacity() {
                        return 0;
                    }
                };

                // drawableOther holds the system row's pointer here: the same left-pointing white
                // triangle as another user's row.
                drawableOther = new Drawable() {

                    @Override
                    public void draw(Canvas canvas) {
                        Rect bounds = canvas.getClipBounds();

                        Paint paint = new Paint();
                        paint.setAntiAlias(true);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.WHITE);

                        Path path = new Path();
                        path.moveTo(pointXDialog+ px(1), triangleHeight);
                        path.lineTo(pointWidth + pointXDialog + px(1), 0);
                        path.lineTo(pointWidth + pointXDialog + px(1), triangleHeight * 2);
                        path.close();

                        canvas.drawPath(path, paint);
                    }

                    @Override
                    public void setAlpha(int i) {

                    }

                    @Override
                    public void setColorFilter(ColorFilter colorFilter) {

                    }

                    @Override
                    public int getOpacity() {

                        return 0;
                    }
                };

                chatViewHolderSys = new ChatViewHolderSys();
                holder = new FrameLayout(context);
                FrameLayout.LayoutParams paramsFrame = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

                holder.setLayoutParams(paramsFrame);
                //Avatar
                chatViewHolderSys.avatar = new ImageView(context);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(mAvatarWidth, mAvatarWidth);

                params.leftMargin = mGap;
                params.topMargin = 0;

                holder.addView(chatViewHolderSys.avatar, params);

                // The ring is created and sized but set GONE, so system avatars show without the
                // outline.
                chatViewHolderSys.circleImageView = new ImageView(context);
                chatViewHolderSys.circleImageView.setVisibility(View.GONE);

                FrameLayout.LayoutParams paramsRing = new FrameLayout.LayoutParams(mAvatarWidth, mAvatarWidth);
                paramsRing.leftMargin = mGap;
                paramsRing.topMargin = 0;

                holder.addView(chatViewHolderSys.circleImageView, paramsRing);

                drawableOtherCicrleAvatar = new Drawable() {

                    @Override
                    public void draw(Canvas canvas) {

                        {
                            Paint mAvatarCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            mAvatarCirclePaint.setColor(Color.BLACK);
                            mAvatarCirclePaint.setStyle(Paint.Style.STROKE);
                            mAvatarCirclePaint.setAntiAlias(true);
                            mAvatarCirclePaint.setStrokeWidth(1.0F);
                            mAvatarCirclePaint.setAlpha(38);
                            canvas.drawCircle(mAvatarWidth/2, mAvatarWidth/2, mAvatarWidth/2 - px(1), mAvatarCirclePaint);
                        }
                    }

                    @Override
                    public void setAlpha(int i) {
                    }

                    @Override
                    public void setColorFilter(@Nullable ColorFilter colorFilter) {
                    }

                    @Override
                    public int getOpacity() {
                        return 0;
                    }
                };

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
                    chatViewHolderSys.circleImageView.setBackground(drawableOtherCicrleAvatar);
                else
                    chatViewHolderSys.circleImageView.setBackgroundDrawable(drawableOtherCicrleAvatar);

                //Point
                chatViewHolderSys.triangl = new ImageView(context);

                // Pointer placed exactly as on another user's row, right after the avatar and
                // mPointYDialog down.
                FrameLayout.LayoutParams paramsPoint = new FrameLayout.LayoutParams(triangleWidth, triangleWidth * 2);
                paramsPoint.leftMargin = mAvatarWidth + mGap;
                paramsPoint.topMargin = mPointYDialog;
                chatViewHolderSys.triangl.setImageDrawable(drawableOther);

                holder.addView(chatViewHolderSys.triangl, paramsPoint);

                chatViewHolderSys.textView = new TextView(context);

                chatViewHolderSys.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
                chatViewHolderSys.textView.setTextColor(PublicHeaderDef.TEXT_COLOR_87);
                chatViewHolderSys.textView.setTypeface(this.robotoRegular);

                FrameLayout.LayoutParams paramsText = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);

                // Same margins as another user's bubble, so system and other-user bubbles share
                // one left edge.
                paramsText.leftMargin = mAvatarWidth + mGap + triangleWidth - radius;
                paramsText.rightMargin = triangP + triangleWidth - radius;

                if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    chatViewHolderSys.textView.setBackground(drawableSysbg);
                }
                else
                    chatViewHolderSys.textView.setBackgroundDrawable(drawableSysbg);

                chatViewHolderSys.textView.setLineSpacing(lineSpacing, 1);
                chatViewHolderSys.textView.setPadding(rightPadd, upRound, rightPadd, leftPadd);

                holder.addView(chatViewHolderSys.textView, paramsText);
                holder.setTag(chatViewHolderSys);
            } else {
                chatViewHolderSys = (ChatViewHolderSys) convertView.getTag();
            }

            TextView textView = chatViewHolderSys.textView;

            // Avatar depends on sysType: NETERR gets the alert avatar, CONNECTED and every other
            // kind the app avatar.
            if(item.sysType == PublicHeaderDef.SysMess.CONNECTED){
                try {
                    if (MainActivity.isTablet) {
                        chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_ometv);
                    } else {
                        chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_ometv);
                    }
                }catch(Exception e){
                    if (MainActivity.isTablet) {
                        chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_ometv);
                    } else {
                        chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_ometv);
                    }
                }
            }else if(item.sysType == PublicHeaderDef.SysMess.NETERR) {
                if (MainActivity.isTablet) {
                    chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_alert);
                } else {
                    chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_alert);
                }
            }else{
                if (MainActivity.isTablet) {
                    chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_ometv);
                } else {
                    chatViewHolderSys.avatar.setImageResource(R.drawable.avatar_ometv);
                }
            }

            // Starts from the raw text; when markup is stripped below, ss is rebuilt from the
            // stripped text, so later spans must use indexes into that text.
            SpannableString ss = new SpannableString(item.messageText);
            SpannableStringBuilder builder = null;
            int beginIndx;
            int endIndx;
            // Only the first "[[" and the first "]]" are used, and the arithmetic holds only when
            // that "]]" comes after the "[[".
            if (item.messageText.indexOf("[[") != -1) {
                beginIndx = item.messageText.indexOf("[[");
                endIndx = item.messageText.indexOf("]]");
                builder = new SpannableStringBuilder(item.messageText);
                builder.delete(beginIndx, beginIndx + 2);
                // endIndx was found before the first delete, which moved the closing "]]" two
                // places left, hence endIndx - 2. For "Tap [[here]] now", beginIndx is 4 and
                // endIndx 10; after both deletes the text is "Tap here now" and the span 4 to 8
                // covers "here".
                builder.delete(endIndx - 2, endIndx);
                ss = new SpannableString(builder);
                ss.setSpan(new ForegroundColorSpan(PublicHeaderDef.REPORT_ABUSE_COLOR), beginIndx, endIndx - 2, 0);
                ss.setSpan(new UnderlineSpan(), beginIndx, endIndx - 2, 0);
            }

            if (item.messageText.contains("{flag}")) {
                int flagLength =  "{flag}".length();
                // Taken from the stripped text when markup was removed, so the index points into
                // ss; in "Tap [[here]] {flag}" the raw index 13 becomes 9.
                int indx = (builder != null ? builder.toString() : item.messageText).indexOf("{flag}");

                // Without countryInfo no image span is set and the literal "{flag}" text stays
                // visible.
                if (item.countryInfo != null) {
                    int imgID = context.getResources().getIdentifier( item.countryInfo.emojiFileName,
                            "drawable", context.getApplicationContext().getPackageName());
                    Drawable drawableFlag = context.getResources().getDrawable(imgID);

                    // The flag is two thirds of the avatar width, truncated to whole pixels, e.g.
                    // 40 px for a 60 px avatar; ImageSpan draws the drawable at its bounds, so
                    // they must be set first.
                    int flagSize = (int) (mAvatarWidth / 1.5f);
                    drawableFlag.setBounds(0, 0, flagSize, flagSize);
                    // заменяем {flag} на иконку флага страны
                    ss.setSpan(new ImageSpan(drawableFlag, ImageSpan.ALIGN_BOTTOM), indx, indx + flagLength, 0);
                }
            }

            holder.setPadding(0, paddLine, 0, 0);
            chatViewHolderSys.textView.setText(ss);
            chatViewHolderSys.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }

        // The first row gets no padding at all, overriding the top padding set above, so the list
        // starts flush at its top.
        if(position == 0) {
            holder.setPadding(px(0), px(0), px(0), px(0));
        }

        // Consecutive rows with equal userAlign form a group: a system row that follows such a row
        // hides its avatar and pointer, and shows them again when alignment changes or at position
        // 0. Both cases set visibility because recycled rows keep the previous value. Only system
        // rows are affected, since chatViewHolderSys is set only in that branch, and userAlign
        // must be non-null for equals.
        if (position > 0) {

            ChatMessageInfo prevItem = (ChatMessageInfo) getItem(position - 1);
            Log.e("logapp1", prevItem.messageText + "   " + item.messageText);
            if (item.userAlign.equals(prevItem.userAlign)) {
                if (chatViewHolderSys != null) {
                    chatViewHolderSys.avatar.setVisibility(View.GONE);
                    chatViewHolderSys.triangl.setVisibility(View.GONE);
                }
            } else {
                if (chatViewHolderSys != null) {
                    chatViewHolderSys.avatar.setVisibility(View.VISIBLE);
                    chatViewHolderSys.triangl.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (chatViewHolderSys != null) {
                chatViewHolderSys.avatar.setVisibility(View.VISIBLE);
                chatViewHolderSys.triangl.setVisibility(View.VISIBLE);
            }
        }
        // The list keeps this frame and may pass it back as convertView for a later row of the
        // same view type.
        return holder;
    }
}
