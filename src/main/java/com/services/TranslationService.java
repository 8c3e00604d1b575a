/*
 * Translates chat message text with an HTTP GET to the translator at uri, sent through a Volley
 * queue. Each outcome is written into the ChatMessageInfo as messageTextTranslated and state, then
 * reported through one TranslationServiceInterface method. Before any request it looks up the
 * target language's cache in localeItems. readTranslationsFromfile fills these caches from a file,
 * and successful replies add to them. If no reply or error has been handled after 500 ms, the
 * message is reported as WAITING, and the later reply goes to messagePostTranslated instead of
 * messageTranslated. Without a token set through setMicrosoftToken, every message is reported as
 * not translated.
 */
package com.services;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.chat.ruletka.MainActivity;
import com.chat.ruletka.PublicHeaderDef;
import com.chat.ruletka.infos.ChatMessageInfo;
import com.utils.FileUtils;
import com.utils.JsonUtils;
import com.utils.RC4;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TranslationService {
    /** The translator; a setting of runs and tests points it at the local service. */
    public static String uri = "https://api.microsofttranslator.com/V2/Http.svc/Translate";

    // token set via setMicrosoftToken
    private String mToken = null;
    /**
     * Made by init on the first getSharedInstance call.
     */
    private static TranslationService sharedInstance;
    /**
     * Created on the first translate call from that call's context; contexts passed later are not
     * used for it.
     */
    private RequestQueue queue;
    /**
     * Joined with the token as "Bearer <token>" and sent URL-encoded in the appid query parameter.
     */
    private String appid = "Bearer";
    /**
     * Maps a language code to its cache of source text to translated text. It is static and
     * public, so every caller shares the same caches.
     */
    public static HashMap<String, HashMap<String, String>> localeItems;
    /**
     * Static, and repointed by every translate call at the cache for that call's target language.
     */
    private static HashMap<String, String> currentLocalewords;

    public interface TranslationServiceInterface {
        void messageTranslated(ChatMessageInfo info);
        void messageTranslatedInWatingState(ChatMessageInfo info);
        void messagePostTranslated(ChatMessageInfo info);
        void messageNotTranslated(ChatMessageInfo info);
    }

    /**
     * Called only while sharedInstance is null; it also empties all caches by rebuilding
     * localeItems.
     */
    private static TranslationService init(){
        sharedInstance = new TranslationService();
        initCachedWords();
        return sharedInstance;
    }

    /**
     * Replaces localeItems with 28 empty caches, one per listed language code. A target code not
     * listed here has no cache, so its translations are requested each time and never stored. It
     * also runs after a failed cache lookup, which drops every cached entry.
     */
    private static void initCachedWords(){
        localeItems = new HashMap<>();
        localeItems.put("en", new HashMap<String, String>());
        localeItems.put("ar", new HashMap<String, String>());
        localeItems.put("de", new HashMap<String, String>());
        localeItems.put("es", new HashMap<String, String>());
        localeItems.put("fr", new HashMap<String, String>());
        localeItems.put("hi", new HashMap<String, String>());
        localeItems.put("it", new HashMap<String, String>());
        localeItems.put("ja", new HashMap<String, String>());
        localeItems.put("nl", new HashMap<String, String>());
        localeItems.put("pl", new HashMap<String, String>());
        localeItems.put("pt", new HashMap<String, String>());
        localeItems.put("ru", new HashMap<String, String>());
        localeItems.put("zh", new HashMap<String, String>());
        localeItems.put("sk", new HashMap<String, String>());
        localeItems.put("ms", new HashMap<String, String>());
        localeItems.put("fi", new HashMap<String, String>());
        localeItems.put("in", new HashMap<String, String>());
        localeItems.put("th", new HashMap<String, String>());
        localeItems.put("da", new HashMap<String, String>());
        localeItems.put("nb", new HashMap<String, String>());
        localeItems.put("hu", new HashMap<String, String>());
        localeItems.put("cs", new HashMap<String, String>());
        localeItems.put("vi", new HashMap<String, String>());
        localeItems.put("iw", new HashMap<String, String>());
        localeItems.put("ro", new HashMap<String, String>());
        localeItems.put("ko", new HashMap<String, String>());
        localeItems.put("sv", new HashMap<String, String>());
        localeItems.put("uk", new HashMap<String, String>());
    }

    public static TranslationService getSharedInstance() {
        if (sharedInstance == null) {
            return init();
        }

        return sharedInstance;
    }

    /**
     * Turns the checked JSONException from put into an unchecked RuntimeException.
     */
    private static void jsonPut(JSONObject map, String field, Object value) {
        try {
            map.put(field, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Expects the decrypted file to be a JSON object with one sub-object per language code in
     * localeItems, and replaces each language's cache with its sub-object. If a code is missing,
     * getJSONObject throws. That stops the loop, so languages replaced before it keep their new
     * maps and the rest keep their old ones. Every exception is caught and dropped.
     */
    public void readTranslationsFromfile(Activity activity){
        Log.w("logapp1", "TranslationService ------------ readTranslationsFromfile");
        String envPath = FileUtils.getEnvPath(activity);
        try {
            // Read from file
            StringBuilder reply =   FileUtils.readFile(envPath+"translation/trans", MainActivity.ut8, activity);
            // A missing or unreadable file leaves the caches unchanged.
            if (reply != null) {
                String decrypted = RC4.decryptData(reply.toString(), MainActivity.rc4Key);
                if (decrypted != null) {
                    JSONObject jsonToDecrypt = new JSONObject(decrypted);
                    HashMap<String, String> tempHashMap = null;

                    for (Map.Entry e : localeItems.entrySet()) {
                        String key = e.getKey().toString();

                        JSONObject jsStringTemp = jsonToDecrypt.getJSONObject(key);
                        tempHashMap = JsonUtils.jsonToHashMap(jsStringTemp);

                        // The key already exists, so put only replaces the value and does not
                        // disturb the entrySet iteration in progress.
                        localeItems.put(key, tempHashMap);
                    }
                }
            }
        }catch(Exception ex){
            ex.toString();
        }

    }

    public void setMicrosoftToken(String mToken) {
        this.mToken = mToken;
    }

    /**
     * Each call reports one of three ways: synchronously from the cache, through the Volley
     * listeners, or first as WAITING through the delayed Runnable. Callers need a thread with a
     * Looper, because new Handler() binds to the calling thread's Looper.
     */
    public void translateTextFormLangToLang(final String currentLang, final String langTo, final ChatMessageInfo info, final TranslationServiceInterface delegate, final Context context){
        // [0]: result arrives after the waiting state was shown, [1]: request already handled
        final Boolean[] isPostMessage = {false, false};
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        // Checked before the cache, so without a token even cached text is reported as not
        // translated.
        if ( (mToken == null) || ( langTo.equals(""))) {
            info.messageTextTranslated = "";
            info.state = PublicHeaderDef.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED;
            delegate.messageNotTranslated(info);
            return;
        }

        try {
            if (localeItems != null) {

                currentLocalewords = localeItems.get(langTo);

                if (currentLocalewords != null) {

                    // Keys are exact source texts. A hit reports messageTranslated before this
                    // method returns, and no request is made.
                    if (currentLocalewords.containsKey(info.messageText)) {
                        info.state = PublicHeaderDef.MESSAGE_TRANSLATION_STATE.TRANSLATED;
                        info.messageTextTranslated = currentLocalewords.get(info.messageText);
                        delegate.messageTranslated(info);
                        Log.w("logapp1", "TranslationService - translate from cache");
                        return;
                    }
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
            // Any failure during lookup resets all caches to empty, and translation goes on with a
            // request.
            initCachedWords();
        }

        String text_to_translate = info.messageText;
        String apiKeyString = "";

        try
        {
            // For example, token "t" becomes "Bearer t", then encodes as "Bearer+t"; the message
            // text is encoded the same way.
            apiKeyString = URLEncoder.encode( String.format("%s %s", appid, mToken), "UTF-8");
            text_to_translate = URLEncoder.encode( text_to_translate, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Gives, for example, "?appid=Bearer+t&text=Hello&from=en&to=de"; currentLang and langTo
        // are inserted without encoding.
        String parameters = String.format("%s%s", "?", String.format("%s%s&%s%s&%s%s&%s%s",
                                                                            "appid=", apiKeyString,
                                                                            "text=", text_to_translate,
                                                                            "from=", currentLang,
                                                                            "to=", langTo));
        final String url = String.format("%s%s", uri, parameters);
        // The static map moves on with the next request; this reply is cached under its own langTo.
        final HashMap<String, String> requestLocalewords = currentLocalewords;


        // Volley delivers both listeners on the main thread, so they do not run at the same time
        // as the 500 ms Runnable, which is posted to the calling thread's Looper.
        final StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.w("logapp1", "TranslationService - translate from request");
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        try {
                            // Rejects replies that declare a DOCTYPE. If the parser lacks that
                            // feature, entity references are left unexpanded instead.
                            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException e) {
                            factory.setExpandEntityReferences(false);
                        }
                        DocumentBuilder builder = null;
                        Document doc = null;
                        try {
                            builder = factory.newDocumentBuilder();
                            InputSource is = new InputSource(new StringReader(response));
                            doc = builder.parse(is);
                        } catch (SAXException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (ParserConfigurationException e) {
                            e.printStackTrace();
                        }


                        // The reply is XML whose root element text is the translation. A reply
                        // that is not XML gives the source text, so it counts as untranslated below.
                        String translationAsString = doc != null ? doc.getDocumentElement().getTextContent() : info.messageText;
                        info.messageTextTranslated = translationAsString;

                        // True only when the delayed Runnable has already reported WAITING; the
                        // result then goes to messagePostTranslated.
                        if (isPostMessage[0]) {
                            // The comparison ignores case, so "Hello" translated as "hello" counts
                            // as untranslated. That text is cleared and not cached.
                            if (info.messageTextTranslated.toLowerCase().equals(info.messageText.toLowerCase())) {
                                info.messageTextTranslated = "";
                                info.state = PublicHeaderDef.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED;
                            } else {
                                info.state = PublicHeaderDef.MESSAGE_TRANSLATION_STATE.TRANSLATED;
                                // Cached under the source text in the cache of this request's own
                                // target language, so a later identical message is answered
                                // without a request.
                                if (requestLocalewords != null) {
                                    requestLocalewords.put(info.messageText, info.messageTextTranslated);
                                }
                            }
                            delegate.messagePostTranslated(info);
                        } else {
                            if (info.messageTextTranslated.toLowerCase().equals(info.messageText.toLowerCase())) {
                                info.messageTextTranslated = "";
                                info.state = PublicHeaderDef.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED;
                            } else {
                                info.state = PublicHeaderDef.MESSAGE_TRANSLATION_STATE.TRANSLATED;
                                if (requestLocalewords != null) {
                                        requestLocalewords.put(info.messageText, info.messageTextTranslated);
                                }
                            }
                                delegate.messageTranslated(info);
                        }
                        // Marks the request handled, so a delayed Runnable that has not run yet
                        // returns without reporting WAITING.
                        isPostMessage[0] = false;
                        isPostMessage[1] = true;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors, including timeouts once the retries run out, always report
                        // messageNotTranslated, even after WAITING was shown.
                        info.messageTextTranslated = "";
                        info.state = PublicHeaderDef.MESSAGE_TRANSLATION_STATE.NOT_TRANSLATED;
                        delegate.messageNotTranslated(info);
                        // Handled, so the waiting state no longer applies.
                        isPostMessage[1] = true;

                        if (error != null) {
                            if (error.networkResponse != null) {
                                try {
                                    String body = new String(error.networkResponse.data, "UTF-8");
                                } catch (UnsupportedEncodingException ex) {
                                }
                                isPostMessage[0] = false;
                                isPostMessage[1] = true;
                                return;
                            }
                        }
                    }
                }
        );

        // Each attempt times out after 2000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // A reply or error handled within 500 ms has already reported, so nothing more is
                // shown. Otherwise the message is shown as WAITING, and the flags send the later
                // reply to messagePostTranslated.
                if (isPostMessage[1]) {
                    return;
                }

                info.messageTextTranslated = "";
                info.state = PublicHeaderDef.MESSAGE_TRANSLATION_STATE.WAITING;
                delegate.messageTranslatedInWatingState(info);
                isPostMessage[0] = true;
                isPostMessage[1] = true;
            }
        }, 500);
    }
}
