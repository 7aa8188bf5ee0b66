package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import app.ui.ZoomableImageView;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The customize menu, wallpaper, stickers and the home-screen icon, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppearanceTest {
    @Rule public Hosts hosts = new Hosts();
    ActivityController<MainActivity> app;
    Screen s;

    void signIn() throws Exception {
        hosts.user("ada@example.test", "segreta");
        app = Robolectric.buildActivity(MainActivity.class).setup();
        s = new Screen(app.get());
        go("type Indirizzo email ada@example.test", "type Password segreta", "click Accedi");
        s.events();
        s.answerPermission(false);
    }

    void go(String... steps) throws Exception {
        for (String step : steps) {
            String[] c = step.split(" ", 2);
            String problem = c[0].equals("type") ? s.type(c[1], false)
                    : c[0].equals("allow") ? s.events().isEmpty() ? "nothing asked" : s.answerPermission(true) : s.click(c[1], 1, false);
            assertNull(step + "\n" + s.text(), problem);
            s.settle(300, 20000);
        }
    }

    /** The system's image picker: answers the app's last request with a small red picture (tall: 20x80, else 40x30). */
    void pickImage(String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        boolean tall = name.startsWith("tall");
        Bitmap bitmap = Bitmap.createBitmap(tall ? 20 : 40, tall ? 80 : 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri image = Uri.parse("content://com.android.providers.media.documents/document/image%3A" + name);
        shadowOf(app.get().getContentResolver()).registerInputStreamSupplier(image, () -> new ByteArrayInputStream(png.toByteArray()));
        Intent request = shadowOf(app.get()).getNextStartedActivityForResult().intent;
        shadowOf(app.get()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(image));
        s.settle(300, 10000);
    }

    JSONArray stickers() throws Exception {
        return new JSONArray(app.get().getSharedPreferences("appearance", 0).getString("stickers", "[]"));
    }

    @Test
    public void stickerIsAddedRenamedFavouredInsertedAndDeleted() throws Exception {
        signIn();
        go("click ✎", "click Sticker", "click ＋");
        pickImage("gatto.png");
        go("type Nome dello sticker Gatto", "click Salva");
        EditText body = app.get().bodyField;
        ImageSpan[] inserted = body.getText().getSpans(0, body.length(), ImageSpan.class);
        assertEquals(1, inserted.length);
        assertEquals(stickers().getJSONObject(0).getString("image"), inserted[0].getSource());
        assertTrue(inserted[0].getSource().startsWith("data:image/png;base64,"));

        go("click Indietro", "click Sticker", "click ☆", "click ⚙", "click ✎", "type Nome dello sticker Micio", "click Salva");
        assertEquals("Micio", stickers().getJSONObject(0).getString("name"));
        assertTrue(stickers().getJSONObject(0).getBoolean("favorite"));
        go("click Preferiti", "click Micio");
        assertEquals(2, body.getText().getSpans(0, body.length(), ImageSpan.class).length);
        assertTrue(stickers().getJSONObject(0).getLong("used") > 0);

        go("click Sticker", "click ⚙", "click ×", "click Elimina");
        assertEquals(0, stickers().length());
        assertTrue(s.text(), s.text().contains(app.get().getString(R.string.sticker_empty)));
    }

    @Test
    public void homeScreenIconIsPinnedFromAColourOrAnImage() throws Exception {
        signIn();
        ShortcutManager shortcuts = app.get().getSystemService(ShortcutManager.class);
        File icon = new File(app.get().getFilesDir(), "gurumail-home-icon.png");
        go("click ☰", "click Personalizza", "click Icona nella schermata Home", "click Scegli colore",
                "type #RRGGBB #AA3355", "click Crea icona");
        assertEquals(1, shortcuts.getPinnedShortcuts().size());
        assertTrue(icon.length() > 0);
        go("click ☰", "click Personalizza", "click Icona nella schermata Home", "click Scegli immagine");
        pickImage("casa.png");
        assertEquals(2, shortcuts.getPinnedShortcuts().size());
        go("click Icona nella schermata Home", "click Usa l'ultima icona");
        assertEquals(3, shortcuts.getPinnedShortcuts().size());
        assertEquals(Intent.ACTION_MAIN, shortcuts.getPinnedShortcuts().get(1).getIntent().getAction());
    }

    @Test
    public void customizeChoicesAreKeptAndSeenAfterRecreate() throws Exception {
        signIn();
        go("click ☰", "click Personalizza", "click Colori", "click Testo", "type #RRGGBB #222222", "click Salva",
                "click Ripristina colori originali", "click Intestazione", "type #RRGGBB #123456", "click Salva",
                "click Tema scuro", "click ‹", "click Caratteri", "click Grassetto", "click Carattere", "click Con grazie",
                "click Indietro", "click Contorni", "click Foto dei contatti", "allow", "click Gesti di scorrimento",
                "click Inoltra", "click Salva", "click Lingua", "click English");
        MainActivity recreated = app.get();
        assertEquals("en", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(0xFF123456, recreated.headerColor);
        assertTrue(recreated.darkMode && recreated.boldText && recreated.hasStroke);
        assertEquals("serif", recreated.fontFamily);
        SharedPreferences appearance = recreated.getSharedPreferences("appearance", 0);
        assertTrue(appearance.getBoolean("contact_avatars", false) && !appearance.contains("color_text"));
        assertTrue(recreated.loadSwipeActions().contains("forward"));
        assertTrue(s.text(), s.text().contains("Dark theme: on"));
        assertTrue(s.text(), s.text().contains("Outlines: on"));
    }

    @Test
    public void wallpaperIsPickedPositionedAndRemoved() throws Exception {
        signIn();
        go("click ☰", "click Personalizza", "click Sfondo");
        pickImage("tall-mare.png");
        ArrayList<View> views = new ArrayList<>();
        Screen.views(Screen.top(), views);
        View editor = views.stream().filter(v -> v instanceof ZoomableImageView).findFirst().get();
        long t = SystemClock.uptimeMillis();
        float x = editor.getWidth() / 2f, y = editor.getHeight() / 2f;
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y - 60, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y - 60, 0));
        go("click Salva");
        SharedPreferences appearance = app.get().getSharedPreferences("appearance", 0);
        File file = new File(app.get().getFilesDir(), "gurumail-wallpaper.image");
        assertEquals(Uri.fromFile(file).toString(), appearance.getString("wallpaper", null));
        assertTrue(appearance.getFloat("wallpaper_focus_y", 0.5f) > 0.5f);
        assertEquals(1f, appearance.getFloat("wallpaper_zoom", 0f), 0f);
        go("click Sfondo");
        pickImage("mare.png");
        go("click Salva"); // a second picture is the background at once
        assertTrue(app.get().wallpaperBitmap.getWidth() > app.get().wallpaperBitmap.getHeight());
        app.recreate();
        assertNotNull(app.get().wallpaperBitmap);
        s.settle(300, 5000);
        go("click ☰", "click Personalizza", "click Rimuovi sfondo");
        assertFalse(file.exists() || appearance.contains("wallpaper"));
        assertNull(app.get().wallpaperBitmap);
    }
}
