// Stand-in for the outside HTTPS servers (provider autoconfig, vendor update/changelog, Gemini API, List-Unsubscribe, translation-engine download, the OAuth providers' sign-in tokens and userinfo endpoints); started by tests and the start command, never by the app.
package gurumail.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/** One HTTPS server on 127.0.0.1 for every host name the hosts file points here; routes by the Host header. */
public final class StandInHost implements HttpHandler {

    /** One request as received (every request is recorded, in order). */
    public static final class Request {
        public String method, host, path, query, body;
        public Map<String, List<String>> headers;
        public int status;

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet())
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) return e.getValue().get(0);
            return null;
        }

        public String toString() {
            return method + " https://" + host + path + (query == null ? "" : "?" + query) + " -> " + status;
        }
    }

    public static final String GEMINI_HOST = "generativelanguage.googleapis.com";
    public static final String THUNDERBIRD_HOST = "autoconfig.thunderbird.net";
    /** The OpenID userinfo endpoints that OAuthTokens.fetchVerifiedEmail calls (Google, Microsoft Graph, Yahoo, AOL). */
    public static final List<String> USERINFO = List.of("openidconnect.googleapis.com/v1/userinfo", "graph.microsoft.com/oidc/userinfo",
            "api.login.yahoo.com/openid/v1/userinfo", "api.login.aol.com/openid/v1/userinfo");

    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final Map<String, String> types = new ConcurrentHashMap<>();
    public final Map<String, String[]> mailDomains = new ConcurrentHashMap<>();
    public final List<Request> requests = Collections.synchronizedList(new ArrayList<>());
    public volatile String geminiKey;
    // what the providers' sign-in issued: authorization code → e-mail, access token → e-mail
    public final Map<String, String> codes = new ConcurrentHashMap<>();
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    public final SecureRandom random = new SecureRandom();
    public HttpsServer server;

    /** Serves body at url ("https://host/path"; the query of a request is ignored when matching). */
    public StandInHost file(String url, byte[] body, String type) {
        URI uri = URI.create(url);
        String key = uri.getHost().toLowerCase(Locale.ROOT) + uri.getRawPath();
        files.put(key, body);
        types.put(key, type);
        return this;
    }

    /** Publishes a Thunderbird autoconfig (SSL, login = the address) for the domain's users. */
    public StandInHost mailDomain(String domain, String imapHost, int imapPort, String smtpHost, int smtpPort) {
        mailDomains.put(domain.toLowerCase(Locale.ROOT), new String[]{imapHost, String.valueOf(imapPort), smtpHost, String.valueOf(smtpPort)});
        return this;
    }

    /** The only API key the Gemini stand-in accepts. */
    public StandInHost gemini(String key) {
        geminiKey = key;
        return this;
    }

    /** A new authorization code for the e-mail's sign-in at a provider (what the provider's redirect carries). */
    public String code(String email) {
        String code = secret();
        codes.put(code, email.toLowerCase(Locale.ROOT));
        return code;
    }

    /** A new access token for the e-mail: the userinfo endpoints answer it with that address. */
    public String token(String email) {
        String token = secret();
        tokens.put(token, email.toLowerCase(Locale.ROOT));
        return token;
    }

    public String secret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public StandInHost start(int port, String keystoreFile, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystoreFile)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-host");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public List<Request> requests(String method, String host) {
        ArrayList<Request> result = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests)
                if ((method == null || r.method.equals(method)) && (host == null || r.host.equals(host))) result.add(r);
        }
        return result;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Request r = new Request();
        try {
            r.method = exchange.getRequestMethod();
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.toLowerCase(Locale.ROOT);
            r.host = host.contains(":") ? host.substring(0, host.indexOf(':')) : host;
            r.path = exchange.getRequestURI().getRawPath();
            r.query = exchange.getRequestURI().getRawQuery();
            r.headers = exchange.getRequestHeaders();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                in.transferTo(data);
            }
            r.body = data.toString(StandardCharsets.UTF_8);
            requests.add(r);
            byte[] file = files.get(r.host + r.path);
            String autoconfig = autoconfigDomain(r);
            if (file != null && !"POST".equals(r.method)) {
                reply(exchange, r, 200, types.get(r.host + r.path), file);
            } else if (USERINFO.contains(r.host + r.path)) {
                userinfo(exchange, r);
            } else if (r.host.equals(GEMINI_HOST)) {
                gemini(exchange, r);
            } else if (autoconfig != null && mailDomains.containsKey(autoconfig)) {
                reply(exchange, r, 200, "application/xml", autoconfigXml(autoconfig).getBytes(StandardCharsets.UTF_8));
            } else if ("POST".equals(r.method)) {
                reply(exchange, r, 200, "text/plain", new byte[0]);
            } else {
                reply(exchange, r, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            reply(exchange, r, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The domain a Thunderbird autoconfig request asks for, or null (paths that MailSyncTask requests). */
    public static String autoconfigDomain(Request r) {
        if (r.host.startsWith("autoconfig.") && r.path.equals("/mail/config-v1.1.xml")) return r.host.substring(11);
        if (r.path.equals("/.well-known/autoconfig/mail/config-v1.1.xml")) return r.host;
        if (r.host.equals(THUNDERBIRD_HOST) && r.path.startsWith("/v1.1/")) return r.path.substring(6).toLowerCase(Locale.ROOT);
        return null;
    }

    public String autoconfigXml(String domain) {
        String[] s = mailDomains.get(domain);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<clientConfig version=\"1.1\">\n<emailProvider id=\"" + domain + "\">\n"
                + "<domain>" + domain + "</domain><displayName>" + domain + "</displayName>\n"
                + server("incomingServer", "imap", s[0], s[1]) + server("outgoingServer", "smtp", s[2], s[3])
                + "</emailProvider>\n</clientConfig>\n";
    }

    public static String server(String tag, String type, String host, String port) {
        return "<" + tag + " type=\"" + type + "\"><hostname>" + host + "</hostname><port>" + port + "</port><socketType>SSL</socketType>"
                + "<authentication>password-cleartext</authentication><username>%EMAILADDRESS%</username></" + tag + ">\n";
    }

    /** OpenID userinfo: {"email", "email_verified": true} for a Bearer token this host issued, else 401 invalid_token. */
    public void userinfo(HttpExchange exchange, Request r) throws Exception {
        String authorization = r.header("Authorization");
        String email = authorization == null || !authorization.startsWith("Bearer ") ? null : tokens.get(authorization.substring(7).trim());
        if (email == null) {
            exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            reply(exchange, r, 401, "application/json", "{\"error\":\"invalid_token\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject info = new JSONObject().put("sub", Integer.toHexString(email.hashCode())).put("email", email).put("email_verified", true);
        reply(exchange, r, 200, "application/json", info.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * generateContent (POST /v1beta/models/MODEL:generateContent, key in x-goog-api-key): the answer is computed from
     * the request: "[MODEL] " + system instruction + "\n\n" + the user text (cut at 500 characters).
     * Another key gets 403 PERMISSION_DENIED, another path 404.
     */
    public void gemini(HttpExchange exchange, Request r) throws Exception {
        String key = r.header("x-goog-api-key");
        if (geminiKey == null || !geminiKey.equals(key)) {
            reply(exchange, r, 403, "application/json", new JSONObject().put("error", new JSONObject().put("code", 403)
                    .put("message", "API key not valid.").put("status", "PERMISSION_DENIED")).toString().getBytes(StandardCharsets.UTF_8));
            return;
        }
        if ("POST".equals(r.method) && r.path.equals("/v1beta/interactions")) {
            interaction(exchange, r);
            return;
        }
        if (!"POST".equals(r.method) || !r.path.startsWith("/v1beta/models/") || !r.path.endsWith(":generateContent")) {
            reply(exchange, r, 404, "application/json", "{\"error\":{\"code\":404,\"status\":\"NOT_FOUND\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String model = r.path.substring(15, r.path.length() - 16);
        JSONObject request = new JSONObject(r.body);
        String system = partsText(request.optJSONObject("system_instruction"));
        JSONArray contents = request.optJSONArray("contents");
        String text = contents == null || contents.length() == 0 ? "" : partsText(contents.getJSONObject(contents.length() - 1));
        if (text.length() > 500) text = text.substring(0, 500);
        String answer = "[" + model + "] " + system + "\n\n" + text;
        JSONObject response = new JSONObject().put("candidates", new JSONArray().put(new JSONObject()
                .put("content", new JSONObject().put("role", "model").put("parts", new JSONArray().put(new JSONObject().put("text", answer))))
                .put("finishReason", "STOP"))).put("modelVersion", model);
        reply(exchange, r, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Interactions API (POST /v1beta/interactions) asked for audio (response_format type "audio"): the user input's text
     * spoken as a WAV (16-bit mono PCM, 24 kHz): 40 ms per character, a tone whose pitch follows the character, silence
     * for white space. Without the audio format: the text "[MODEL] " + input, as generateContent answers.
     */
    public void interaction(HttpExchange exchange, Request r) throws Exception {
        JSONObject request = new JSONObject(r.body);
        String model = request.optString("model");
        StringBuilder text = new StringBuilder();
        JSONArray input = request.optJSONArray("input");
        for (int i = 0; input != null && i < input.length(); i++) {
            JSONArray content = input.getJSONObject(i).optJSONArray("content");
            for (int j = 0; content != null && j < content.length(); j++) text.append(content.getJSONObject(j).optString("text", ""));
        }
        JSONObject format = request.optJSONObject("response_format");
        JSONObject output = format != null && "audio".equals(format.optString("type"))
                ? new JSONObject().put("type", "audio").put("mime_type", "audio/wav").put("data", Base64.getEncoder().encodeToString(speech(text.toString())))
                : new JSONObject().put("type", "text").put("text", "[" + model + "] " + text);
        JSONObject response = new JSONObject().put("id", "interaction-" + requests.size()).put("model", model).put("status", "completed")
                .put("outputs", new JSONArray().put(output));
        reply(exchange, r, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] speech(String text) {
        int rate = 24000, perChar = rate / 25;
        ByteBuffer pcm = ByteBuffer.allocate(text.length() * perChar * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (char c : text.toCharArray())
            for (int i = 0; i < perChar; i++)
                pcm.putShort(Character.isWhitespace(c) ? 0 : (short) (8000 * Math.sin(2 * Math.PI * (200 + c % 64 * 10) * i / rate)));
        ByteBuffer wav = ByteBuffer.allocate(44 + pcm.capacity()).order(ByteOrder.LITTLE_ENDIAN);
        wav.putInt(0x46464952).putInt(36 + pcm.capacity()).putInt(0x45564157).putInt(0x20746d66).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16).putInt(0x61746164)
                .putInt(pcm.capacity()).put(pcm.array());
        return wav.array();
    }

    public static String partsText(JSONObject content) throws Exception {
        StringBuilder text = new StringBuilder();
        JSONArray parts = content == null ? null : content.optJSONArray("parts");
        for (int i = 0; parts != null && i < parts.length(); i++) text.append(parts.getJSONObject(i).optString("text", ""));
        return text.toString();
    }

    public static void reply(HttpExchange exchange, Request r, int status, String type, byte[] body) throws IOException {
        r.status = status;
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
