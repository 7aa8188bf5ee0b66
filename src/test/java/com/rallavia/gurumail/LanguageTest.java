package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.EditText;

import app.ui.MailStore;
import app.ui.ServerSettings;
import app.ui.TranslationEngine;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeMessage;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** On-device translation (ML Kit stand-ins, native engine download), read aloud, dictation. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    static final String ADA = "ada@example.test", PW = "segreta", DINNER = "Ciao Ada,\nci vediamo venerdì alle otto da Mario?\nBruno";
    @Rule public Hosts hosts = new Hosts();
    MainActivity activity;
    Screen screen;

    @Before
    public void freshPhone() {
        TranslationEngine.engineLoaded = false;
        n3.e_2.instance = null;
    }

    /** The vendor's engine packages (src/test/resources/engine, described by the bundled manifest asset). */
    void serveEngine() throws Exception {
        for (String abi : new String[]{"arm64-v8a", "armeabi-v7a", "x86_64", "x86"})
            serve(abi, abi);
    }

    void serve(String urlAbi, String fileAbi) throws Exception {
        hosts.web.file("https://downloads.example/files/gurumail-translate-" + urlAbi + ".zip",
                Files.readAllBytes(new File(Hosts.resource("engine/gurumail-translate-" + fileAbi + ".zip")).toPath()), "application/zip");
    }

    /** Ada's account stored as sign-in stores it, Bruno's message in her INBOX, the app started. */
    void start(String body) throws Exception {
        hosts.user(ADA, PW);
        hosts.deliver(ADA, "Bruno Bianchi <bruno@example.test>", "Cena di venerdì", body);
        new MailStore(RuntimeEnvironment.getApplication()).saveManualAccount(ADA, PW, new ServerSettings(Hosts.DOMAIN,
                "imap." + Hosts.DOMAIN, 3993, "smtp." + Hosts.DOMAIN, 3465, false, false, null, null, null, false));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = new Screen(activity);
        screen.settle(500, 20000);
    }

    void tap(String label) throws Exception {
        assertNull(screen.click(label, 1, false));
        screen.settle(500, 20000);
    }

    void type(String fieldAndValue) throws Exception {
        assertNull(screen.type(fieldAndValue, false));
    }

    void closeDialogs() throws Exception {
        while (Screen.windows().size() > 1) {
            screen.back();
            screen.settle(300, 5000);
        }
    }

    /** The activity the app last started (of those not yet looked at) with this action. */
    Intent started(String action) {
        Intent found = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) if (action.equals(i.getAction())) found = i;
        return found;
    }

    String shown() {
        return screen.text();
    }

    @Test
    public void translatesMessageAfterEngineAndModelDownloads() throws Exception {
        serveEngine();
        start(DINNER);
        tap("Cena di venerdì");
        assertTrue(shown(), shown().contains("Lingua rilevata: Italiano"));
        tap("Traduci");
        tap("Inglese");
        tap("Solo questa email");
        assertTrue(shown(), shown().contains("Scarica modelli di traduzione"));
        tap("Anche rete mobile");
        assertTrue(shown(), shown().contains("[it→en] Ciao Ada,"));
        File library = new File(activity.getDir("translation-engine", Activity.MODE_PRIVATE), "libtranslate_jni.so");
        assertTrue(library.isFile());
        assertEquals(android.os.Build.SUPPORTED_ABIS[0], activity.getSharedPreferences("translation-engine", 0).getString("abi", ""));
        assertTrue(n3.e_2.b().translateModels().isDownloaded("it"));
        tap("Mostra originale");
        assertTrue(shown(), shown().contains("ci vediamo venerdì alle otto da Mario?") && !shown().contains("[it→en]"));
    }

    @Test
    public void refusesEnginePackageWithWrongHash() throws Exception {
        serve(android.os.Build.SUPPORTED_ABIS[0], "armeabi-v7a");
        start(DINNER);
        tap("Cena di venerdì");
        tap("Traduci");
        tap("Inglese");
        tap("Solo questa email");
        assertTrue(shown(), shown().contains("Componente non verificato") && shown().contains("(Riprova)"));
        assertFalse(new File(activity.getDir("translation-engine", Activity.MODE_PRIVATE), "libtranslate_jni.so").exists());
        assertFalse(activity.getSharedPreferences("translation-engine", 0).contains("abi"));
        assertFalse(shown().contains("[it→en]"));
        serveEngine();
        tap("Riprova");
        assertTrue(shown(), shown().contains("Scarica modelli di traduzione"));
    }

    @Test
    public void translatesDraftBeforeSending() throws Exception {
        serveEngine();
        start(DINNER);
        tap("✎");
        type("Destinatario bruno@example.test");
        type("Oggetto Domani");
        type("Scrivi il messaggio Ciao Bruno, ci vediamo domani alle otto per la cena");
        tap("Traduci prima di inviare");
        tap("Inglese");
        tap("Solo questa email");
        tap("Solo Wi-Fi");
        assertTrue(shown(), shown().contains("[Scrivi il messaggio: [it→en] Ciao Bruno, ci vediamo domani"));
        tap("Ripristina testo originale");
        assertTrue(shown(), shown().contains("[Scrivi il messaggio: Ciao Bruno, ci vediamo domani"));
        tap("Traduci prima di inviare");
        tap("Inglese");
        tap("Solo questa email");
        tap("➤");
        String sent = null;
        for (MimeMessage m : hosts.mail.getReceivedMessages())
            if ("Domani".equals(m.getSubject())) sent = String.valueOf(((Multipart) m.getContent()).getBodyPart(0).getContent());
        assertTrue(sent, sent.contains("[it→en] Ciao Bruno, ci vediamo domani"));
    }

    @Test
    public void keepsIncomingAndOutgoingLanguageLists() throws Exception {
        start(DINNER);
        tap("☰");
        tap("Personalizza");
        tap("Traduzione delle email ricevute");
        tap("Gestisci");
        tap("Tedesco");
        tap("Italiano");
        tap("Salva lingue");
        closeDialogs();
        tap("☰");
        tap("Personalizza");
        tap("Traduzione delle email inviate");
        tap("Gestisci");
        tap("Francese");
        tap("Salva lingue");
        assertTrue(shown(), shown().contains("Preferite: Francese"));
        android.content.SharedPreferences appearance = activity.getSharedPreferences("appearance", 0);
        assertEquals(new HashSet<>(Arrays.asList("de", "it")), set(appearance.getString("translation_targets", "")));
        assertEquals(new HashSet<>(Arrays.asList("fr")), set(appearance.getString("translation_outgoing_targets", "")));
        closeDialogs();
        tap("Cena di venerdì");
        tap("Traduci");
        assertTrue(shown(), shown().contains("Preferite: Tedesco · Italiano") && shown().contains("(Tedesco)\n(Italiano)\n(Gestisci)"));
    }

    static HashSet<String> set(String json) throws Exception {
        HashSet<String> result = new HashSet<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) result.add(array.getString(i));
        return result;
    }

    @Test
    public void readsMessageAloudInChunks() throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 1; body.length() < 2500; i++) body.append("Frase numero ").append(i).append(" della lunga email di Bruno. ");
        start(body.toString().trim());
        tap("Cena di venerdì");
        tap("⋮");
        tap("Leggi ad alta voce");
        ArrayList<String> spoken = new ArrayList<>(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList());
        assertEquals(2, spoken.size());
        assertTrue(spoken.get(0).length() <= 1800 && spoken.get(0).endsWith(". "));
        assertEquals(body.toString().trim(), String.join("", spoken).trim());
        assertTrue(shown(), shown().contains("(Pausa)"));
    }

    @Test
    @Config(qualifiers = "de")
    public void missingVoiceOffersInstall() throws Exception {
        start(DINNER);
        tap("Cena di venerdì");
        tap("⋮");
        tap("Vorlesen");
        assertTrue(shown(), shown().contains("Die Stimme für die Sprache Deutsch ist auf diesem Gerät nicht installiert"));
        tap("Stimme installieren");
        assertTrue(started("android.speech.tts.engine.INSTALL_TTS_DATA") != null);
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().isEmpty());
    }

    @Test
    public void dictationInsertsAtCursor() throws Exception {
        start(DINNER);
        tap("✎");
        type("Scrivi il messaggio Ciao, a domani");
        EditText body = (EditText) Screen.find("Scrivi il messaggio", 1);
        body.setSelection(5);
        tap("🎙");
        Intent asked = started(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ArrayList<String> heard = new ArrayList<>(Arrays.asList("Bruno"));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
        screen.settle(300, 5000);
        assertEquals("Ciao, Bruno a domani", body.getText().toString());
    }
}
