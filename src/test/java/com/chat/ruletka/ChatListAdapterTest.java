/*
 * Robolectric tests of how ChatListAdapter renders single messages into row views. In a system
 * message, [[...]] markup loses its brackets and gains a colour span and an underline, while
 * {flag} stays in the text under an image span. An own message shows its translation on a second
 * line. The row's last child, an indicator, shows only while the translation is waiting. A row
 * passed back in is updated in place.
 */
package com.chat.ruletka;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Point;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chat.ruletka.adapters.ChatListAdapter;
import com.chat.ruletka.infos.ChatMessageInfo;
import com.chat.ruletka.infos.CountryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ChatListAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a left-aligned message of the given user type, using the application context.
     */
    private ChatMessageInfo message(PublicHeaderDef.UserType type, String text) {
        ChatMessageInfo info = new ChatMessageInfo(context);
        info.userType = type;
        info.userAlign = PublicHeaderDef.UserAlign.LEFT;
        info.setText(text);
        return info;
    }

    /**
     * Returns the first direct TextView child of the row; nested text views are not searched.
     */
    private static TextView firstText(View row) {
        ViewGroup group = (ViewGroup) row;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) return (TextView) group.getChildAt(i);
        }
        throw new AssertionError("no text in row");
    }

    @Test
    public void systemLineTurnsLinkMarkupIntoColouredUnderlineAndFlagIntoImage() {
        ChatMessageInfo sys = message(PublicHeaderDef.UserType.SYS, "Read [[the rules]] from {flag}");
        sys.countryInfo = new CountryInfo();
        // Gives the message a country with an emoji file name, so the {flag} placeholder has a
        // country to render.
        sys.countryInfo.emojiFileName = PublicHeaderDef.allCountriesFileName;
        ArrayList<ChatMessageInfo> list = new ArrayList<>();
        list.add(sys);
        ChatListAdapter adapter = new ChatListAdapter(context, list, new Point(720, 1280), 0);

        Spanned text = (Spanned) firstText(adapter.getView(0, null, new FrameLayout(context))).getText();

        // The brackets are removed, but {flag} stays as literal text under the image span checked
        // below.
        assertEquals("Read the rules from {flag}", text.toString());
        ForegroundColorSpan colour = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(PublicHeaderDef.REPORT_ABUSE_COLOR, colour.getForegroundColor());
        // In "Read the rules from {flag}", "Read " is 5 characters and "the rules" is 9, so the
        // colour spans 5 to 14 with the end exclusive.
        assertEquals(5, text.getSpanStart(colour));
        assertEquals(14, text.getSpanEnd(colour));
        UnderlineSpan underline = text.getSpans(0, text.length(), UnderlineSpan.class)[0];
        assertEquals(5, text.getSpanStart(underline));
        ImageSpan flag = text.getSpans(0, text.length(), ImageSpan.class)[0];
        // "Read the rules from " is 20 characters and "{flag}" is 6, so the image covers 20 to 26.
        assertEquals(20, text.getSpanStart(flag));
        assertEquals(26, text.getSpanEnd(flag));
    }

    @Test
    public void ownMessageShowsTranslationUnderOriginalAndPulseOnlyWhileWaiting() {
        ChatMessageInfo own = message(PublicHeaderDef.UserType.SELF, "Hello");
        own.messageTextTranslated = "Bonjour";
        own.state = PublicHeaderDef.MESSAGE_TRANSLATION_STATE.WAITING;
        ArrayList<ChatMessageInfo> list = new ArrayList<>();
        list.add(own);
        ChatListAdapter adapter = new ChatListAdapter(context, list, new Point(720, 1280), 0);
        FrameLayout parent = new FrameLayout(context);

        View row = adapter.getView(0, null, parent);
        // The indicator is read once from the first row. Later checks on the same object hold only
        // if the adapter reuses the row it is given.
        View indicator = ((ViewGroup) row).getChildAt(((ViewGroup) row).getChildCount() - 1);
        // The original and the translation are joined by a newline.
        assertEquals("Hello\nBonjour", firstText(row).getText().toString());
        assertEquals(View.VISIBLE, indicator.getVisibility());

        own.state = PublicHeaderDef.MESSAGE_TRANSLATION_STATE.TRANSLATED;
        // The old row goes back in as convertView, so its views are updated rather than rebuilt.
        row = adapter.getView(0, row, parent);
        assertEquals("Hello\nBonjour", firstText(row).getText().toString());
        assertEquals(View.GONE, indicator.getVisibility());

        own.state = PublicHeaderDef.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED;
        row = adapter.getView(0, row, parent);
        // NOT_TRANSLATED drops the translation line, even though messageTextTranslated is still
        // set.
        assertEquals("Hello", firstText(row).getText().toString());
    }
}
