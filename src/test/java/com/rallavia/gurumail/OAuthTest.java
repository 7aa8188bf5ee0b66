package com.rallavia.gurumail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.ui.AttachmentWriter;
import app.ui.OAuthTokens;

import com.rallavia.gurumail.host.Hosts;
import com.rallavia.gurumail.host.Screen;

import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** OAuth sign-in completion (Yahoo through AppAuth) through MainActivity: the app's own Yahoo servers
 * (imap.mail.yahoo.com:993, XOAUTH2) and userinfo endpoint, answered by the test host. */
@RunWith(RobolectricTestRunner.class)
public class OAuthTest {
    static final String DARIO = "dario@yahoo.it";
    @Rule public Hosts hosts = new Hosts();
    ActivityController<MainActivity> controller;
    Screen screen;

    @Before
    public void start() throws Exception {
        AttachmentWriter.accounts.clear();
        AttachmentWriter.sessions.clear();
        OAuthTokens.tokenCache.clear();
        AuthorizationService.pending.clear();
        hosts.user(DARIO, "segreta");
        hosts.deliver(DARIO, "Bruno Bianchi <bruno@example.test>", "Partita di calcetto", "Giovedì alle sette?");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        screen = new Screen(controller.get());
        screen.settle(300, 20000);
    }

    /** Yahoo's redirect after Dario signed in there (a code the stand-in issued); returns the app's token request. */
    AuthorizationService.TokenCall redirect() throws Exception {
        JSONObject request = new JSONObject().put("clientId", "").put("redirectUri", "com.rallavia.gurumail:/oauth2redirect")
                .put("nonce", "n").put("codeVerifier", "v");
        controller.newIntent(new Intent("com.rallavia.gurumail.OAUTH_COMPLETE").putExtra("provider", "yahoo").putExtra("email", DARIO)
                .putExtra(AuthorizationResponse.EXTRA_RESPONSE, new JSONObject().put("request", request).put("code", hosts.web.code(DARIO)).toString()));
        assertEquals(1, AuthorizationService.pending.size());
        return (AuthorizationService.TokenCall) AuthorizationService.pending.get(0);
    }

    void see(String... texts) throws Exception {
        for (String text : texts) {
            for (long end = System.currentTimeMillis() + 20000; !screen.text().contains(text) && System.currentTimeMillis() < end; )
                screen.settle(100, 500);
            assertTrue(text + "\n" + screen.text(), screen.text().contains(text));
        }
    }

    @Test
    public void yahooCompletionSignsInAndOpensInbox() throws Exception {
        AuthorizationService.TokenCall call = redirect();
        call.complete(hosts.exchange(call.request.authorizationCode), null, null, System.currentTimeMillis() + 3600000L);
        see("Account: " + DARIO, "Partita di calcetto");
        assertEquals(200, hosts.web.requests("GET", "api.login.yahoo.com").get(0).status);
        assertEquals(DARIO, controller.get().getSharedPreferences("messages", 0).getString("active_account", null));
    }

    @Test
    public void tokenTheProviderDidNotIssueEndsInTheErrorDialog() throws Exception {
        redirect().complete("gettone-non-rilasciato", null, null, System.currentTimeMillis() + 3600000L);
        see("Accesso non riuscito", "HTTP 401");
        assertFalse(controller.get().getSharedPreferences("messages", 0).contains("saved_accounts"));
    }
}
