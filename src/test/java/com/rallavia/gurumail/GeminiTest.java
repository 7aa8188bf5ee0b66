package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;

import app.ui.MailStore;
import app.ui.ServerSettings;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import gurumail.host.StandInHost;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

/** The Gemini helpers (summary, writing help, read aloud) through AiClient, against the Gemini stand-in of the test host. */
@RunWith(RobolectricTestRunner.class)
public class GeminiTest {
    static final String ADA = "ada@example.test", PW = "segreta", KEY = "prova-gemini-0123456789";
    @Rule public Hosts hosts = new Hosts();
    MainActivity activity;
    Screen screen;

    /** Ada's account (and, when key is given, Gemini switched on with that key) stored as the app stores them. */
    void start(String key) throws Exception {
        hosts.user(ADA, PW);
        hosts.web.gemini(KEY);
        hosts.deliver(ADA, "Bruno Bianchi <bruno@example.test>", "Cena di venerdì", "Ciao Ada,\nci vediamo venerdì alle otto da Mario?\nBruno");
        MailStore store = new MailStore(RuntimeEnvironment.getApplication());
        store.saveManualAccount(ADA, PW, new ServerSettings(Hosts.DOMAIN, "imap." + Hosts.DOMAIN, 3993, "smtp." + Hosts.DOMAIN, 3465, false, false, null, null, null, false));
        if (key != null) {
            store.saveGeminiKey(key);
            RuntimeEnvironment.getApplication().getSharedPreferences("appearance", 0).edit().putBoolean("gemini_enabled", true).apply();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = new Screen(activity);
        screen.settle(500, 20000);
    }

    void tap(String label) throws Exception {
        assertNull(screen.click(label, 1, false));
        screen.settle(500, 20000);
    }

    String shown() {
        return screen.text();
    }

    List<StandInHost.Request> geminiCalls() {
        return hosts.web.requests("POST", StandInHost.GEMINI_HOST);
    }

    void geminiMenu(String item) throws Exception {
        tap("Cena di venerdì");
        tap("⋮");
        tap("Gemini");
        tap(item);
    }

    @Test
    public void settingsDialogKeepsKeyAndModels() throws Exception {
        start(null);
        tap("☰");
        tap("Personalizza");
        tap("Impostazioni di Gemini");
        tap("Attiva Gemini");
        assertNull(screen.type("Chiave API di Gemini corta", false));
        tap("Salva");
        assertEquals("Impostazioni non valide: controlla la chiave API e i nomi dei modelli", ShadowToast.getTextOfLatestToast());
        assertNull(screen.type("Chiave API di Gemini " + KEY, false));
        assertNull(screen.type("Modello per il testo gemini-prova-testo", false));
        assertNull(screen.type("Modello per la voce gemini-prova-voce", false));
        tap("Salva");
        assertFalse(shown(), shown().contains("Impostazioni di Gemini"));
        SharedPreferences appearance = activity.getSharedPreferences("appearance", 0);
        assertTrue(appearance.getBoolean("gemini_enabled", false));
        assertEquals("gemini-prova-testo", appearance.getString("gemini_text_model", ""));
        assertEquals("gemini-prova-voce", appearance.getString("gemini_speech_model", ""));
        assertEquals(KEY, new MailStore(activity).getGeminiApiKey());
        assertFalse(activity.getSharedPreferences("messages", 0).getString("gemini_api_key", "").contains(KEY));
    }

    @Test
    public void translatesMessageWithGemini() throws Exception {
        start(KEY);
        geminiMenu("Traduci con Gemini");
        tap("Tedesco");
        assertTrue(shown(), shown().contains("([gemini-3.8-flash] Translate the entire email into German. Preserve names, links, numbers and meaning.\n\nCiao Ada,"));
        assertEquals(KEY, geminiCalls().get(0).header("x-goog-api-key"));
        tap("Mostra originale");
        assertFalse(shown(), shown().contains("[gemini-3.8-flash]"));
    }

    @Test
    public void readsAloudWithGemini() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            start(KEY);
            geminiMenu("Leggi ad alta voce con Gemini");
            screen.settle(1000, 10000);
            StandInHost.Request call = geminiCalls().get(0);
            assertEquals("/v1beta/interactions", call.path);
            JSONObject request = new JSONObject(call.body);
            assertEquals("gemini-3.8-flash-lite-tts", request.getString("model"));
            String text = request.getJSONArray("input").getJSONObject(0).getJSONArray("content").getJSONObject(0).getString("text");
            assertTrue(text, text.contains("ci vediamo venerdì alle otto da Mario?"));
            assertEquals(text.length() * 960 * 2, played.get());
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void summarizesMessageAndCopiesSummary() throws Exception {
        start(KEY);
        geminiMenu("Riassunto con Gemini");
        String summary = "[gemini-3.8-flash] Summarize the email concisely in Italian. Include important dates, amounts and requested actions.\n\nCiao Ada,";
        assertTrue(shown(), shown().contains("Riassunto con Gemini · Cena di venerdì") && shown().contains(summary));
        tap("Copia");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(summary));
    }

    @Test
    public void suggestedReplyIsUsedAsReply() throws Exception {
        start(KEY);
        geminiMenu("Risposta suggerita");
        assertNull(screen.type("Indicazioni per la risposta (facoltativo) tono cordiale", false));
        tap("Genera");
        assertTrue(shown(), shown().contains("Follow these user directions: tono cordiale."));
        tap("Usa questa risposta");
        assertTrue(shown(), shown().contains("[Destinatario: bruno@example.test]") && shown().contains("[Oggetto: Re: Cena di venerdì]")
                && shown().contains("[Scrivi il messaggio: [gemini-3.8-flash] Write a suggested reply in Italian."));
    }

    /** The conversation's own folder is searched (the summary reads its mail, not only the open thread's). */
    @Test
    public void summarizesConversation() throws Exception {
        start(KEY);
        for (String subject : new String[]{"Foto della gita", "Conto della gita"})
            hosts.deliver(ADA, "Amici", Hosts.parse("From: Bruno Bianchi <bruno@example.test>\nTo: " + ADA + "\nSubject: " + subject + "\n\nSono 20 euro a testa."), true);
        activity.accountStore.saveRoutingRules(ADA, new JSONObject("{folders:[Amici],rules:[]}"));
        tap("☰");
        tap("Amici");
        tap("Foto della gita");
        tap("Riassunto con Gemini");
        assertTrue(shown(), shown().contains("Summarize this email conversation") && shown().contains("Subject: Foto della gita")
                && shown().contains("Subject: Conto della gita"));
    }

    @Test
    public void refusedKeyShowsError() throws Exception {
        start("altra-chiave-0123456789");
        geminiMenu("Riassunto con Gemini");
        assertEquals(403, geminiCalls().get(0).status);
        assertEquals("Chiave API di Gemini non valida o non autorizzata", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(), shown().contains("[gemini-3.8-flash]"));
    }
}
