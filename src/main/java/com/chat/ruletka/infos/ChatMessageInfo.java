/*
 * Carries one chat line for display: its text, the sender kind and the side it shows on, an
 * optional system-message kind, the sender's country, and a translation with its state.
 */
package com.chat.ruletka.infos;

import android.content.Context;

import com.chat.ruletka.PublicHeaderDef;

public class ChatMessageInfo {
    public String messageText;
    public PublicHeaderDef.UserType userType;
    public PublicHeaderDef.UserAlign userAlign;
    public PublicHeaderDef.SysMess    sysType = PublicHeaderDef.SysMess.UNKNOW;
    public CountryInfo countryInfo;
    public boolean showExtInfo = true ;
    /**
     * A PublicHeaderDef.MESSAGE_TRANSLATION_STATE value; messageTextTranslated holds the translation.
     */
    public int state = PublicHeaderDef.MESSAGE_TRANSLATION_STATE.UNKNOW;
    public String messageTextTranslated;

    Context context;
    public ChatMessageInfo(final Context context){
            this.context = context ;
    };
    public final void setText(String txt){
        this.messageText=txt;
    }
    /**
     * Reads the string resource through the stored context, so the constructor must have been
     * given a non-null one.
     */
    public final void setText(int resId){
        this.messageText=context.getString(resId);
    }
}
