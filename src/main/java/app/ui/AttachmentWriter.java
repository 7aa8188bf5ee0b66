package app.ui;

import android.content.Context;
import android.text.Html;

import com.sun.mail.imap.IMAPFolder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.search.AndTerm;
import javax.mail.search.BodyTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.FromStringTerm;
import javax.mail.search.OrTerm;
import javax.mail.search.RecipientStringTerm;
import javax.mail.search.SearchTerm;
import javax.mail.search.SubjectTerm;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.rallavia.gurumail.SortingRules;

/**
 * Static IMAP/SMTP core over JavaMail: server settings per account, connect (IMAPS or STARTTLS, server identity
 * checked, XOAUTH2 for OAuth accounts), folder pages, threads, bodies, parts, flags, moves, deletes, send,
 * routing rules and autoconfig/autodiscover.
 */
public final class AttachmentWriter {
    // account (lower case) -> ServerSettings registered for it (manual or discovered)
    public static final ConcurrentHashMap accounts = new ConcurrentHashMap();
    public static final ConcurrentHashMap accountCache = accounts;
    public static final ConcurrentHashMap discoveryCache = new ConcurrentHashMap();
    // header key -> loaded body marker
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
    public static final ConcurrentHashMap accountLocks = new ConcurrentHashMap();
    // pooled background stores (ImapSession) and their gates
    public static final ConcurrentHashMap gates = new ConcurrentHashMap();
    public static final ConcurrentHashMap sessionGates = gates;
    public static final ConcurrentHashMap sessions = new ConcurrentHashMap();
    public static final ConcurrentHashMap shortSessions = new ConcurrentHashMap();
    public static final ConcurrentHashMap shortSessionGates = new ConcurrentHashMap();
    public static final ConcurrentHashMap foregroundSessions = shortSessions;
    public static final ConcurrentHashMap sessionLocks = new ConcurrentHashMap();
    public static final ConcurrentHashMap foregroundCounters = new ConcurrentHashMap();
    public static final ConcurrentHashMap folderLists = new ConcurrentHashMap();
    public static final ConcurrentHashMap providers = new ConcurrentHashMap();

    public static final String[] SPAM_NAMES = {"Bulk Mail", "Spam", "Junk", "Junk Email", "Junk E-mail", "Posta indesiderata", "[Gmail]/Spam"};
    public static final String[] TRASH_NAMES = {"Trash", "Deleted Items", "Deleted Messages", "Cestino", "[Gmail]/Trash", "[Gmail]/Cestino"};
    public static final String[] SENT_NAMES = {"Sent", "Sent Messages", "Sent Items", "Sent Mail", "Posta inviata", "[Gmail]/Sent Mail", "[Gmail]/Posta inviata"};
    public static final String[] DRAFTS_NAMES = {"Drafts", "Draft", "Bozze", "[Gmail]/Drafts", "[Gmail]/Bozze"};
    public static final String[] ARCHIVE_NAMES = {"Archive", "Archivio", "Archived", "[Gmail]/All Mail", "[Gmail]/Tutti i messaggi"};

    // ---------------------------------------------------------------- settings

    public static ServerSettings provider(String email) {
        String d = email.substring(email.lastIndexOf('@') + 1).toLowerCase(Locale.ROOT);
        if (d.startsWith("yahoo.") || d.equals("ymail.com") || d.equals("rocketmail.com")) return new ServerSettings("Yahoo", "imap.mail.yahoo.com", "smtp.mail.yahoo.com", 465, false, false);
        if (d.equals("gmail.com") || d.equals("googlemail.com")) return new ServerSettings("Gmail", "imap.gmail.com", "smtp.gmail.com", 465, false, false);
        if (d.equals("libero.it") || d.equals("iol.it") || d.equals("blu.it") || d.equals("inwind.it")) return new ServerSettings("Libero", "imapmail.libero.it", "smtp.libero.it", 465, false, false);
        if (d.equals("icloud.com") || d.equals("me.com") || d.equals("mac.com")) return new ServerSettings("iCloud", "imap.mail.me.com", "smtp.mail.me.com", 587, true, true);
        if (d.equals("outlook.com") || d.equals("hotmail.com") || d.equals("live.com") || d.equals("msn.com"))
            return new ServerSettings("Outlook", "outlook.office365.com", "smtp.office365.com", 587, true, false);
        if (d.equals("aol.com")) return new ServerSettings("AOL", "imap.aol.com", "smtp.aol.com", 465, false, false);
        return null;
    }

    /** Registered (manual/discovered) settings first, then the fixed provider table; null when unknown. */
    public static ServerSettings serverSettingsFor(String email) {
        if (email == null) return null;
        ServerSettings manual = (ServerSettings) accounts.get(email.trim().toLowerCase(Locale.ROOT));
        if (manual != null) return manual;
        // One object per provider domain, so callers can tell "the known settings" by identity (MailSyncTask).
        String domain = email.substring(email.lastIndexOf('@') + 1).trim().toLowerCase(Locale.ROOT);
        return (ServerSettings) providers.computeIfAbsent(domain, d -> provider(email.trim()));
    }

    public static ServerSettings loadSettings(String email) throws MessagingException {
        ServerSettings settings = serverSettingsFor(email);
        if (settings == null) throw new MessagingException("Per questo provider usa Accesso manuale IMAP/SMTP dalla schermata iniziale.");
        return settings;
    }

    public static ServerSettings loadServerSettings(String email) throws MessagingException { return loadSettings(email); }

    public static ServerSettings resolveServer(String email) { return serverSettingsFor(email); }

    /** Settings of a known account, checked against the servers before they are saved. */
    public static ServerSettings resolveSettings(String email, String password) throws Exception {
        ServerSettings settings = loadSettings(email);
        testConnection(email, password, settings);
        return settings;
    }

    public static void registerManualConfig(String account, ServerSettings settings) {
        if (account != null && settings != null) accounts.put(account.trim().toLowerCase(Locale.ROOT), settings);
    }

    public static void evictAccount(String accountKey) {
        Object session = sessions.remove(accountKey);
        if (session instanceof StoreSession) closeQuietly(((StoreSession) session).store);
        folderLists.keySet().removeIf(store -> !((Store) store).isConnected());
    }

    public static void resetConnection(String account) {
        if (account == null) return;
        String key = account.trim().toLowerCase(Locale.ROOT);
        evictAccount(key);
        for (Object k : new ArrayList(shortSessions.keySet())) if (((String) k).startsWith(key + "\n")) closeShortSession((String) k);
    }

    public static void closeSession(String key) {
        Object session = sessions.remove(key);
        if (session instanceof StoreSession) closeQuietly(((StoreSession) session).store);
    }

    public static void closeShortSession(String key) {
        Object session = shortSessions.remove(key);
        if (session instanceof StoreSession) closeQuietly(((StoreSession) session).store);
    }

    public static boolean isYahooAuthFailure(String email, ServerSettings settings) {
        return settings != null && settings.imapHost != null && settings.imapHost.toLowerCase(Locale.ROOT).endsWith("yahoo.com");
    }

    // ---------------------------------------------------------------- connect

    public static boolean usesOAuth(String email) {
        return email != null && OAuthTokens.findStoredToken(email) != null;
    }

    /** A store for the account's IMAP server; the caller's mail.imaps.* properties apply to IMAP+STARTTLS too. */
    public static Store openStore(ServerSettings settings, Properties props, String email) throws MessagingException {
        Properties p = new Properties();
        p.putAll(props);
        String protocol = settings.imapStartTls ? "imap" : "imaps";
        if (settings.imapStartTls) {
            for (String name : props.stringPropertyNames())
                if (name.startsWith("mail.imaps.")) p.put("mail.imap." + name.substring(11), props.getProperty(name));
            p.remove("mail.imap.ssl.enable");
            p.put("mail.imap.starttls.enable", "true");
            p.put("mail.imap.starttls.required", "true");
            p.put("mail.imap.ssl.checkserveridentity", "true");
        } else {
            p.put("mail.imaps.ssl.enable", "true");
            p.put("mail.imaps.ssl.checkserveridentity", "true");
        }
        if (!p.containsKey("mail." + protocol + ".connectiontimeout")) p.put("mail." + protocol + ".connectiontimeout", "15000");
        if (!p.containsKey("mail." + protocol + ".timeout")) p.put("mail." + protocol + ".timeout", "20000");
        if (usesOAuth(email)) {
            p.put("mail." + protocol + ".auth.mechanisms", "XOAUTH2");
            p.put("mail." + protocol + ".auth.login.disable", "true");
            p.put("mail." + protocol + ".auth.plain.disable", "true");
        }
        return Session.getInstance(p).getStore(protocol);
    }

    public static Store createStore(ServerSettings settings, Properties props, String email) throws MessagingException { return openStore(settings, props, email); }

    public static Store connect(ServerSettings settings, Properties props, String email) throws MessagingException { return openStore(settings, props, email); }

    /** Logs in; a rejected login becomes LoginRejectedException (YahooAuthException for Yahoo). */
    public static void connectStore(Store store, ServerSettings settings, String email, String password) throws MessagingException {
        String secret = usesOAuth(email) ? OAuthTokens.getAccessToken(email) : password;
        try {
            store.connect(settings.imapHost, settings.imapPort, settings.toLoginName(email), secret);
        } catch (AuthenticationFailedException e) {
            if (e instanceof LoginRejectedException) throw e;
            if (isYahooAuthFailure(email, settings)) throw new YahooAuthException(email, e);
            throw new LoginRejectedException(email, settings.provider, e);
        }
    }

    public static void connect(Store store, ServerSettings settings, String email, String password) throws MessagingException { connectStore(store, settings, email, password); }

    public static void authenticate(Store store, ServerSettings settings, String email, String password) throws MessagingException { connectStore(store, settings, email, password); }

    public static void prepareFolder(Store store, ServerSettings settings, String email, String password) throws MessagingException { connectStore(store, settings, email, password); }

    public static Properties imapProperties(int timeout) {
        Properties props = new Properties();
        props.put("mail.imaps.ssl.enable", "true");
        props.put("mail.imaps.ssl.checkserveridentity", "true");
        props.put("mail.imaps.connectiontimeout", "15000");
        props.put("mail.imaps.timeout", String.valueOf(timeout));
        // reading a body never marks it read: that is the ReadReceipt queue's job (and EXAMINE's promise)
        props.put("mail.imaps.peek", "true");
        return props;
    }

    /** Opens and logs in a store for the account with its settings. */
    public static Store login(String email, String password, int timeout) throws MessagingException {
        ServerSettings settings = loadSettings(email);
        Store store = openStore(settings, imapProperties(timeout), email);
        connectStore(store, settings, email, password);
        return store;
    }

    /** The pooled background store of an account (ImapSession); connected lazily by the caller. */
    public static StoreSession openStoreSession(String email, String password, ServerSettings settings) throws MessagingException {
        String key = email.toLowerCase(Locale.ROOT);
        StoreSession session = (StoreSession) sessions.get(key);
        if (session != null && session.store.isConnected()) return session;
        if (session != null) closeQuietly(session.store);
        Store store = openStore(settings, imapProperties(20000), email);
        connectStore(store, settings, email, password);
        session = new StoreSession(store, email, "INBOX");
        sessions.put(key, session);
        return session;
    }

    public static void closeQuietly(Store store) {
        try {
            if (store != null) folderLists.remove(store);
            if (store != null && store.isConnected()) store.close();
        } catch (Exception ignored) {
        }
    }

    /** Tries IMAP login and SMTP login with the given settings. */
    public static void testConnection(String email, String password, ServerSettings settings) throws Exception {
        Store store = openStore(settings, imapProperties(20000), email);
        try {
            connectStore(store, settings, email, password);
        } finally {
            closeQuietly(store);
        }
        Session session = smtpSession(email, password, settings);
        Transport transport = session.getTransport("smtp");
        try {
            transport.connect(settings.smtpHost, settings.smtpPort, smtpLogin(email, settings), smtpSecret(email, password));
        } catch (AuthenticationFailedException e) {
            throw new LoginRejectedException(email, settings.provider, e);
        } finally {
            if (transport.isConnected()) transport.close();
        }
    }

    // ---------------------------------------------------------------- folders

    public static String[] namesFor(String logical) {
        switch (logical) {
            case "SPAM": return SPAM_NAMES;
            case "TRASH": return TRASH_NAMES;
            case "DRAFTS": return DRAFTS_NAMES;
            case "ARCHIVE": return ARCHIVE_NAMES;
            default: return SENT_NAMES;
        }
    }

    /** Server folder for a logical name (INBOX, SPAM, TRASH, SENT, DRAFTS, ARCHIVE, CUSTOM:x) or a real path. */
    public static Folder findFolder(Store store, String scope) throws MessagingException {
        if (scope == null || "INBOX".equalsIgnoreCase(scope)) return store.getFolder("INBOX");
        if (SortingRules.isCustomFolder(scope)) {
            Folder folder = store.getFolder(scope.substring(7));
            return folder.exists() ? folder : null;
        }
        boolean special = "SPAM".equals(scope) || "TRASH".equals(scope) || "SENT".equals(scope) || "DRAFTS".equals(scope) || "ARCHIVE".equals(scope);
        if (!special) {
            Folder folder = store.getFolder(scope);
            return folder.exists() ? folder : null;
        }
        Folder[] all = (Folder[]) folderLists.get(store);
        if (all == null) {
            all = store.getDefaultFolder().list("*");
            folderLists.put(store, all);
        }
        String flag = "SPAM".equals(scope) ? "\\Junk" : "TRASH".equals(scope) ? "\\Trash" : "DRAFTS".equals(scope) ? "\\Drafts" : "ARCHIVE".equals(scope) ? "\\Archive" : "\\Sent";
        for (Folder folder : all)
            if (folder instanceof IMAPFolder && ((IMAPFolder) folder).getAttributes() != null)
                for (String a : ((IMAPFolder) folder).getAttributes()) if (flag.equalsIgnoreCase(a)) return folder;
        for (String name : namesFor(scope))
            for (Folder folder : all)
                if (name.equalsIgnoreCase(folder.getFullName()) || name.equalsIgnoreCase(folder.getName())) return folder;
        return null;
    }

    public static Folder openFolder(Store store, String scope) throws MessagingException { return findFolder(store, scope); }

    /** Opens the server folder that holds the message (its real path, or its logical folder). */
    public static Folder messageFolder(Store store, MailMessage message) throws MessagingException {
        String path = message.folder;
        Folder folder = store.getFolder(path);
        if (folder.exists()) return folder;
        Folder logical = findFolder(store, message.folder);
        if (logical == null) throw new MessagingException("Cartella non trovata");
        return logical;
    }

    public static Map<Folder, List<MailMessage>> byFolder(Store store, Collection messages) throws MessagingException {
        LinkedHashMap<String, Folder> folders = new LinkedHashMap<>();
        LinkedHashMap<Folder, List<MailMessage>> map = new LinkedHashMap<>();
        for (Object item : messages) {
            MailMessage message = (MailMessage) item;
            String key = message.folder;
            Folder folder = folders.get(key);
            if (folder == null) {
                folder = messageFolder(store, message);
                folders.put(key, folder);
            }
            map.computeIfAbsent(folder, f -> new ArrayList<>()).add(message);
        }
        return map;
    }

    public static List<Message> findMessages(Folder folder, List<MailMessage> messages) throws MessagingException {
        ArrayList<Message> found = new ArrayList<>();
        UIDFolder uidFolder = (UIDFolder) folder;
        for (MailMessage item : messages) {
            if (item.uidValidity > 0 && uidFolder.getUIDValidity() != item.uidValidity)
                throw new MessagingException("Cartella cambiata: aggiorna la posta e riprova");
            Message message = uidFolder.getMessageByUID(item.uid);
            if (message == null) throw new MessagingException("Messaggio non più disponibile: aggiorna la posta");
            found.add(message);
        }
        return found;
    }

    // ---------------------------------------------------------------- messages

    public static MailMessage toMailMessage(Message m, boolean mine, Folder folder) throws MessagingException {
        MailMessage it = new MailMessage();
        Address[] from = m.getFrom();
        Address[] to = m.getRecipients(Message.RecipientType.TO);
        String fromAddress = "", fromName = "";
        if (from != null && from.length > 0 && from[0] instanceof InternetAddress) {
            fromAddress = ((InternetAddress) from[0]).getAddress();
            fromName = ((InternetAddress) from[0]).getPersonal() == null ? fromAddress : ((InternetAddress) from[0]).getPersonal();
        }
        String toAddress = "", toName = "";
        if (to != null && to.length > 0 && to[0] instanceof InternetAddress) {
            toAddress = ((InternetAddress) to[0]).getAddress();
            toName = ((InternetAddress) to[0]).getPersonal() == null ? toAddress : ((InternetAddress) to[0]).getPersonal();
        }
        // The contact of the conversation: the recipient for own mail, else the sender.
        it.outgoing = mine;
        it.address = mine ? toAddress : fromAddress;
        it.from = mine ? (toName.isEmpty() ? toAddress : toName) : (fromName.isEmpty() ? "Sconosciuto" : fromName);
        it.subject = m.getSubject() == null ? "(senza oggetto)" : m.getSubject();
        Date d = m.getReceivedDate() == null ? m.getSentDate() : m.getReceivedDate();
        it.date = String.format(Locale.ROOT, "%013d", d == null ? 0 : d.getTime());
        it.folder = folder.getFullName();
        it.uid = ((UIDFolder) folder).getUID(m);
        it.uidValidity = ((UIDFolder) folder).getUIDValidity();
        boolean seen = m.isSet(Flags.Flag.SEEN);
        it.unread = !mine && !seen;
        it.flagged = m.isSet(Flags.Flag.FLAGGED);
        it.messageId = m instanceof MimeMessage ? ((MimeMessage) m).getMessageID() : null;
        it.body = "";
        it.preview = "";
        it.hasAttachments = m.isMimeType("multipart/mixed");
        return it;
    }

    public static String logicalName(String scope) {
        return scope == null ? "INBOX" : scope;
    }

    /** The newest 50 messages of a server folder, each tagged with the logical folder it was asked for. */
    public static ArrayList<MailMessage> readFolder(Folder folder, String scope, boolean mine, SearchTerm term, int limit) throws MessagingException {
        ArrayList<MailMessage> items = new ArrayList<>();
        folder.open(Folder.READ_ONLY);
        try {
            Message[] ms;
            if (term != null) {
                ms = folder.search(term);
                ms = Arrays.copyOfRange(ms, Math.max(0, ms.length - limit), ms.length);
            } else {
                int n = folder.getMessageCount();
                ms = n <= 0 ? new Message[0] : folder.getMessages(Math.max(1, n - limit + 1), n);
            }
            if (ms.length == 0) return items;
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.ENVELOPE);
            fp.add(FetchProfile.Item.FLAGS);
            fp.add(FetchProfile.Item.CONTENT_INFO);
            fp.add(UIDFolder.FetchProfileItem.UID);
            fp.add(IMAPFolder.FetchProfileItem.INTERNALDATE);
            folder.fetch(ms, fp);
            for (Message m : ms) {
                MailMessage it = toMailMessage(m, mine, folder);
                it.sourceBox = scope;
                items.add(it);
            }
        } finally {
            if (folder.isOpen()) folder.close(false);
        }
        return items;
    }

    public static void sortNewestFirst(List<MailMessage> items) {
        items.sort((a, b) -> String.valueOf(b.date).compareTo(String.valueOf(a.date)));
    }

    /** A mailbox page: INBOX, SPAM, SENT, TRASH, DRAFTS, ARCHIVE, CUSTOM:x, ALL (inbox+spam), UNREAD, FAVORITES. */
    public static ArrayList<MailMessage> fetchMessages(String email, String password, String scope, MailStore store, boolean withSpam, boolean withSent) throws MessagingException {
        Store imap = login(email, password, 20000);
        try {
            ArrayList<MailMessage> items = new ArrayList<>();
            if ("ALL".equals(scope) || "UNREAD".equals(scope)) {
                SearchTerm term = "UNREAD".equals(scope) ? new FlagTerm(new Flags(Flags.Flag.SEEN), false) : null;
                items.addAll(readFolder(imap.getFolder("INBOX"), "INBOX", false, term, 50));
                Folder spam = withSpam ? findFolder(imap, "SPAM") : null;
                if (spam != null) items.addAll(readFolder(spam, "SPAM", false, term, 50));
            } else if ("FAVORITES".equals(scope)) {
                items.addAll(readFolder(imap.getFolder("INBOX"), "INBOX", false, new FlagTerm(new Flags(Flags.Flag.FLAGGED), true), 50));
            } else {
                Folder folder = findFolder(imap, logicalName(scope));
                if (folder == null) {
                    if ("SPAM".equals(scope) || "ARCHIVE".equals(scope) || "DRAFTS".equals(scope) || "OUTBOX".equals(scope)) return items;
                    throw new MessagingException("Cartella " + scope + " non trovata");
                }
                boolean mine = "SENT".equals(scope) || "DRAFTS".equals(scope);
                items.addAll(readFolder(folder, logicalName(scope), mine, null, 50));
            }
            // Conversations show the own replies too.
            if (withSent && ("INBOX".equals(scope) || "ALL".equals(scope))) {
                Folder sent = findFolder(imap, "SENT");
                if (sent != null) items.addAll(readFolder(sent, "SENT", true, null, 50));
            }
            // bodies already in the offline cache (the rows' preview; archiving skips them)
            if (store != null) for (MailMessage it : items) store.loadMessageBody(email, it);
            sortNewestFirst(items);
            return items;
        } finally {
            closeQuietly(imap);
        }
    }

    public static ArrayList<MailMessage> fetchFolderMessages(String email, String password, String contact, String scope, MailStore store, BooleanSupplier proceed) throws MessagingException {
        return fetchThreadMessages(email, password, contact, scope, store, proceed);
    }

    /** Server search (search dialog): mail of INBOX and SPAM whose sender, subject or text holds the query. */
    public static ArrayList<MailMessage> loadFolderMessages(String email, String password, String query, MailStore store) throws MessagingException {
        Store imap = login(email, password, 30000);
        try {
            ArrayList<MailMessage> items = new ArrayList<>();
            for (String scope : new String[]{"INBOX", "SPAM"}) {
                Folder folder = findFolder(imap, scope);
                if (folder == null) continue;
                items.addAll(readFolder(folder, scope, false, new OrTerm(new SearchTerm[]{new FromStringTerm(query), new SubjectTerm(query), new BodyTerm(query)}), 200));
            }
            sortNewestFirst(items);
            return items;
        } finally {
            closeQuietly(imap);
        }
    }

    /** All mail exchanged with a contact: from it in INBOX/SPAM (or the given folder), to it in SENT. */
    public static ArrayList<MailMessage> fetchThreadMessages(String email, String password, String contact, String scope, MailStore store, BooleanSupplier proceed) throws MessagingException {
        Store imap = login(email, password, 20000);
        try {
            ArrayList<MailMessage> conversation = new ArrayList<>();
            LinkedHashMap<String, Boolean> scopes = new LinkedHashMap<>();
            scopes.put("INBOX", false);
            if (scope != null && !scope.isEmpty() && !"ALL".equals(scope) && !"INBOX".equals(scope) && !scope.startsWith("MULTI_")
                    && !"UNREAD".equals(scope) && !"FAVORITES".equals(scope)) scopes.put(scope, "SENT".equals(scope));
            scopes.put("SPAM", false);
            scopes.put("SENT", true);
            for (Map.Entry<String, Boolean> entry : scopes.entrySet()) {
                if (proceed != null && !proceed.getAsBoolean()) break;
                Folder folder = findFolder(imap, entry.getKey());
                if (folder == null) continue;
                SearchTerm term = entry.getValue() ? new RecipientStringTerm(Message.RecipientType.TO, contact) : new FromStringTerm(contact);
                for (MailMessage it : readFolder(folder, entry.getKey(), entry.getValue(), term, 100))
                    if (contact.equalsIgnoreCase(it.address)) conversation.add(it);
            }
            sortNewestFirst(conversation);
            return conversation;
        } finally {
            closeQuietly(imap);
        }
    }

    public static String threadId(MailMessage message) {
        return message.messageId == null ? "" : message.messageId.trim().toLowerCase(Locale.ROOT);
    }

    public static String threadFilterKey(MailMessage message) {
        return ThreadKeys.keyOf(message);
    }

    // The thread a message belongs to (MessageFilter 1/6 compare it with the conversation's ThreadKeys pivot).
    public static String messageKey(MailMessage message) {
        return threadFilterKey(message);
    }

    public static String accountOf(MailMessage message) {
        return message.account == null ? "" : String.valueOf(message.account);
    }

    // ---------------------------------------------------------------- bodies

    public static boolean isBodyLoaded(MailMessage message) {
        return message.body != null && !message.body.isEmpty() || message.html != null && !message.html.isEmpty();
    }

    public static boolean hasLoadedBody(MailMessage message) { return isBodyLoaded(message); }

    public static boolean isFullyLoaded(MailMessage message) { return isBodyLoaded(message) && !message.htmlRefreshRequired; }

    public static boolean isPersisted(MailMessage message) { return isBodyLoaded(message); }

    public static boolean isHandled(MailMessage message) { return isBodyLoaded(message); }

    public static boolean isLoaded(MailMessage message) { return isBodyLoaded(message); }

    public static boolean hasCachedBody(MailMessage message) { return isBodyLoaded(message); }

    public static String trimPreview(String text) {
        if (text == null) return "";
        String flat = text.replaceAll("\\s+", " ").trim();
        return flat.length() > 160 ? flat.substring(0, 159) + "\u2026" : flat;
    }

    public static String loadPreview(Message message, int depth) throws Exception {
        MailMessage target = new MailMessage();
        target.attachments = new ArrayList();
        String[] html = new String[1];
        String text = scan(message, "", target, html, depth);
        if (text.isEmpty() && html[0] != null) text = htmlToText(html[0]);
        return trimPreview(text);
    }

    public static String htmlToText(String html) {
        return html == null ? "" : Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT).toString().replace("\ufffc", "").trim();
    }

    /** Walks the MIME tree: returns the best plain text, collects html in html[0] and attachments in target. */
    public static String scan(Part p, String path, MailMessage target, String[] html, int depth) throws Exception {
        if (depth > 8) return "";
        String disposition = p.getDisposition(), name = p.getFileName();
        if (name != null || Part.ATTACHMENT.equalsIgnoreCase(disposition)) {
            MailItem a = new MailItem();
            a.fileName = name == null ? "Allegato" : MimeUtility.decodeText(name);
            a.mimeType = p.getContentType() == null ? "application/octet-stream" : p.getContentType().split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
            a.partId = path;
            a.size = p.getSize();
            String[] cid = p.getHeader("Content-ID");
            a.contentId = cid == null || cid.length == 0 ? null : cid[0].replaceAll("[<>]", "").trim();
            ((List) target.attachments).add(a);
            return "";
        }
        if (p.isMimeType("text/plain")) return String.valueOf(p.getContent());
        if (p.isMimeType("text/html")) {
            if (html[0] == null) html[0] = String.valueOf(p.getContent());
            return "";
        }
        if (p.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) p.getContent();
            String best = "";
            for (int i = 0; i < multipart.getCount(); i++) {
                BodyPart child = multipart.getBodyPart(i);
                String text = scan(child, path.isEmpty() ? String.valueOf(i) : path + "." + i, target, html, depth + 1);
                if (best.isEmpty() && !text.isEmpty()) best = text;
            }
            return best;
        }
        if (p.isMimeType("image/*")) {
            // inline image without a file name (cid: reference)
            MailItem a = new MailItem();
            a.fileName = "image";
            a.mimeType = p.getContentType().split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
            a.partId = path;
            a.size = p.getSize();
            String[] cid = p.getHeader("Content-ID");
            a.contentId = cid == null || cid.length == 0 ? null : cid[0].replaceAll("[<>]", "").trim();
            ((List) target.attachments).add(a);
            return "";
        }
        return "";
    }

    /** Fills body, html, attachments and Message-ID of a message from the server copy. */
    public static void fillBody(MailMessage target, Message m) throws Exception {
        target.attachments = new ArrayList();
        String[] html = new String[1];
        String text = scan(m, "", target, html, 0).trim();
        if (text.isEmpty() && html[0] != null) text = htmlToText(html[0]);
        if (text.isEmpty()) text = ((List) target.attachments).isEmpty() ? "[Messaggio senza testo]" : "[Allegati]";
        target.body = text;
        target.html = html[0] == null ? "" : html[0];
        target.htmlRefreshRequired = false;
        target.preview = trimPreview(text);
        target.hasAttachments = !((List) target.attachments).isEmpty();
        if (m instanceof MimeMessage && ((MimeMessage) m).getMessageID() != null) {
            target.messageId = ((MimeMessage) m).getMessageID();
        }
    }

    /** Loads the bodies of the given messages, reporting each one; stops when proceed says no. */
    public static void fetchMessages(String email, String password, List messages, MailStore store, MessageCallback callback, boolean force, BooleanSupplier proceed) throws MessagingException {
        ArrayList<MailMessage> pending = new ArrayList<>();
        for (Object item : messages) {
            MailMessage message = (MailMessage) item;
            // the copy saved on the device first (offline body cache), the server for the rest
            if (!force && store != null && !isBodyLoaded(message)) {
                store.loadMessageBody(email, message);
                if (isBodyLoaded(message) && callback != null) callback.onMessage(message);
            }
            if (force || !isBodyLoaded(message)) pending.add(message);
        }
        if (pending.isEmpty()) return;
        Store imap = login(email, password, 30000);
        try {
            for (Map.Entry<Folder, List<MailMessage>> entry : byFolder(imap, pending).entrySet()) {
                Folder folder = entry.getKey();
                folder.open(Folder.READ_ONLY);
                try {
                    for (MailMessage message : entry.getValue()) {
                        if (proceed != null && !proceed.getAsBoolean()) return;
                        if (message.uidValidity > 0 && ((UIDFolder) folder).getUIDValidity() != message.uidValidity)
                            throw new MessagingException("Cartella cambiata: aggiorna la posta e riprova");
                        Message m = ((UIDFolder) folder).getMessageByUID(message.uid);
                        if (m == null) {
                            message.body = "[Messaggio non più disponibile]";
                            continue;
                        }
                        try {
                            fillBody(message, m);
                        } catch (MessagingException e) {
                            throw e;
                        } catch (Exception e) {
                            throw new MessagingException("Contenuto del messaggio non leggibile", e);
                        }
                        cache.put(email.toLowerCase(Locale.ROOT) + "\n" + message.folder + "\n" + message.uidValidity + "\n" + message.uid, Boolean.TRUE);
                        if (store != null) store.cacheMessage(email, message);
                        if (callback != null) callback.onMessage(message);
                    }
                } finally {
                    if (folder.isOpen()) folder.close(false);
                }
            }
        } finally {
            closeQuietly(imap);
        }
    }

    public static void loadBodies(String email, String password, List messages, MailStore store, MessageCallback callback, boolean force, BooleanSupplier proceed) throws MessagingException { fetchMessages(email, password, messages, store, callback, force, proceed); }

    public static void processMessages(String email, String password, List messages, MailStore store, MessageCallback callback, boolean force, BooleanSupplier proceed) throws MessagingException { fetchMessages(email, password, messages, store, callback, force, proceed); }

    public static void syncMessages(String email, String password, List messages, MailStore store, MessageCallback callback, boolean force, BooleanSupplier proceed) throws MessagingException { fetchMessages(email, password, messages, store, callback, force, proceed); }

    public static void loadMessages(String email, String password, List messages, MailStore store, MessageCallback callback, boolean force, BooleanSupplier proceed) throws MessagingException { fetchMessages(email, password, messages, store, callback, force, proceed); }

    /** Finds a part by its path ("0.1") or, when the path is empty and a content id is given, by Content-ID. */
    public static Part findPart(Part part, String path, String contentId, int depth) throws Exception {
        if (contentId != null && !contentId.isEmpty()) {
            String[] cid = part.getHeader("Content-ID");
            if (cid != null && cid.length > 0 && contentId.equals(cid[0].replaceAll("[<>]", "").trim())) return part;
            if (depth < 8 && part.isMimeType("multipart/*")) {
                Multipart multipart = (Multipart) part.getContent();
                for (int i = 0; i < multipart.getCount(); i++) {
                    Part found = findPart(multipart.getBodyPart(i), null, contentId, depth + 1);
                    if (found != null) return found;
                }
            }
            return null;
        }
        if (path != null && !path.isEmpty())
            for (String index : path.split("\\.")) part = ((Multipart) part.getContent()).getBodyPart(Integer.parseInt(index));
        return part;
    }

    public static void copyPart(String email, String password, MailMessage message, String path, String contentId, MailItem info, OutputStream output) throws MessagingException, IOException {
        Store imap = login(email, password, 30000);
        try {
            Folder folder = messageFolder(imap, message);
            folder.open(Folder.READ_ONLY);
            try {
                if (message.uidValidity > 0 && ((UIDFolder) folder).getUIDValidity() != message.uidValidity)
                    throw new MessagingException("Cartella cambiata: aggiorna la posta e riprova");
                Message m = ((UIDFolder) folder).getMessageByUID(message.uid);
                if (m == null) throw new MessagingException("Messaggio non più disponibile");
                Part part;
                try {
                    part = findPart(m, path, contentId, 0);
                } catch (MessagingException | IOException e) {
                    throw e;
                } catch (Exception e) {
                    throw new MessagingException("Allegato non trovato", e);
                }
                if (part == null) throw new MessagingException("Allegato non trovato");
                if (info != null && part.getContentType() != null) info.mimeType = part.getContentType().split(";", 2)[0].trim().toLowerCase(Locale.ROOT);
                try (InputStream input = part.getInputStream()) {
                    byte[] buffer = new byte[32768];
                    for (int read; (read = input.read(buffer)) != -1; ) {
                        if (Thread.currentThread().isInterrupted()) throw new java.io.InterruptedIOException("Download interrotto");
                        output.write(buffer, 0, read);
                    }
                    output.flush();
                }
            } finally {
                if (folder.isOpen()) folder.close(false);
            }
        } finally {
            closeQuietly(imap);
        }
    }

    /** Downloads an attachment (by its part path) into output. */
    public static void write(String email, String password, MailMessage message, MailItem attachment, OutputStream output) throws MessagingException, IOException {
        copyPart(email, password, message, attachment.partId, null, null, output);
    }

    public static void writePart(String email, String password, MailMessage message, MailItem attachment, OutputStream output) throws MessagingException, IOException {
        copyPart(email, password, message, attachment.partId, null, null, output);
    }

    /** An inline cid: image; item.subject holds the content id, item.from receives the content type. */
    public static void writeMessage(String email, String password, MailMessage message, MailItem item, OutputStream output) throws MessagingException, IOException {
        MailItem info = new MailItem();
        copyPart(email, password, message, null, item.subject, info, output);
        item.from = info.mimeType;
    }

    // ---------------------------------------------------------------- flags, moves, deletes

    public static void setFlag(String email, String password, List messages, Flags.Flag flag, boolean value) throws MessagingException {
        if (messages.isEmpty()) return;
        Store imap = login(email, password, 20000);
        try {
            for (Map.Entry<Folder, List<MailMessage>> entry : byFolder(imap, messages).entrySet()) {
                Folder folder = entry.getKey();
                folder.open(Folder.READ_WRITE);
                try {
                    List<Message> found = findMessages(folder, entry.getValue());
                    if (!found.isEmpty()) folder.setFlags(found.toArray(new Message[0]), new Flags(flag), value);
                } finally {
                    if (folder.isOpen()) folder.close(false);
                }
            }
        } finally {
            closeQuietly(imap);
        }
    }

    public static void markAsRead(String email, String password, List messages) throws MessagingException {
        setFlag(email, password, messages, Flags.Flag.SEEN, true);
        for (Object item : messages) {
            ((MailMessage) item).unread = false;
        }
    }

    public static void setSeen(String email, String password, List messages, boolean seen) throws MessagingException {
        setFlag(email, password, messages, Flags.Flag.SEEN, seen);
    }

    /** Favorite = IMAP \Flagged. */
    public static void writeAttachments(String email, String password, List messages, boolean flagged) throws MessagingException {
        setFlag(email, password, messages, Flags.Flag.FLAGGED, flagged);
    }

    public static void sendReadReceipts(String email, String password, List messages) throws MessagingException {
        markAsRead(email, password, messages);
    }

    /** Marks read the messages that the filter still wants; returns those marked. */
    public static ArrayList sendMatchingReadReceipts(String email, String password, List messages, Predicate filter) throws MessagingException {
        ArrayList marked = new ArrayList();
        for (Object item : messages) if (filter.test(item)) marked.add(item);
        if (!marked.isEmpty()) markAsRead(email, password, marked);
        return marked;
    }

    public static void markMessagesRead(String email, String password, List messages, Predicate filter) throws MessagingException {
        sendMatchingReadReceipts(email, password, messages, filter);
    }

    /** Moves to a logical folder (INBOX, SPAM, TRASH, ARCHIVE, CUSTOM:x …). */
    public static void moveMessages(String email, String password, String scope, List messages) throws MessagingException {
        if (messages.isEmpty()) return;
        Store imap = login(email, password, 20000);
        try {
            Folder target = findFolder(imap, scope);
            if (target == null && "ARCHIVE".equals(scope)) {
                target = imap.getFolder("Archive");
                if (!target.exists()) target.create(Folder.HOLDS_MESSAGES);
            }
            if (target == null || !target.exists()) throw new MessagingException("Cartella di destinazione non trovata");
            for (Map.Entry<Folder, List<MailMessage>> entry : byFolder(imap, messages).entrySet()) {
                Folder folder = entry.getKey();
                if (folder.getFullName().equalsIgnoreCase(target.getFullName())) continue;
                folder.open(Folder.READ_WRITE);
                try {
                    List<Message> found = findMessages(folder, entry.getValue());
                    if (found.isEmpty()) continue;
                    Message[] array = found.toArray(new Message[0]);
                    if (folder instanceof IMAPFolder) ((IMAPFolder) folder).moveMessages(array, target);
                    else {
                        folder.copyMessages(array, target);
                        folder.setFlags(array, new Flags(Flags.Flag.DELETED), true);
                        folder.expunge();
                    }
                } finally {
                    if (folder.isOpen()) folder.close(false);
                }
            }
        } finally {
            closeQuietly(imap);
        }
    }

    public static void moveToTrash(String email, String password, String scope, List messages) throws MessagingException {
        moveMessages(email, password, scope, messages);
    }

    /** \Deleted + EXPUNGE. */
    public static void deleteForever(String email, String password, List messages) throws MessagingException {
        if (messages == null || messages.isEmpty()) return;
        Store imap = login(email, password, 20000);
        try {
            for (Map.Entry<Folder, List<MailMessage>> entry : byFolder(imap, messages).entrySet()) {
                Folder folder = entry.getKey();
                folder.open(Folder.READ_WRITE);
                try {
                    List<Message> found = findMessages(folder, entry.getValue());
                    if (!found.isEmpty()) folder.setFlags(found.toArray(new Message[0]), new Flags(Flags.Flag.DELETED), true);
                } finally {
                    if (folder.isOpen()) folder.close(true);
                }
            }
        } finally {
            closeQuietly(imap);
        }
    }

    /** Empties SPAM or TRASH. */
    public static void emptyFolder(String email, String password, String scope) throws MessagingException {
        if (!"SPAM".equals(scope) && !"TRASH".equals(scope)) throw new IllegalArgumentException("Cartella non svuotabile");
        Store imap = login(email, password, 30000);
        try {
            Folder folder = findFolder(imap, scope);
            if (folder == null) throw new MessagingException("Cartella non trovata");
            folder.open(Folder.READ_WRITE);
            try {
                int n = folder.getMessageCount();
                if (n > 0) folder.setFlags(folder.getMessages(1, n), new Flags(Flags.Flag.DELETED), true);
            } finally {
                if (folder.isOpen()) folder.close(true);
            }
        } finally {
            closeQuietly(imap);
        }
    }

    /** Moves INBOX mail matching each enabled routing rule (From/Subject/Body) to its folder. */
    public static void applyRoutingRules(String email, String password, MailStore store, Context context, BooleanSupplier stopped) throws MessagingException {
        JSONObject config = store.getRoutingRules(email);
        JSONArray rules = config.optJSONArray("rules");
        if (rules == null || rules.length() == 0) return;
        Store imap = login(email, password, 30000);
        try {
            Folder inbox = imap.getFolder("INBOX");
            for (int i = 0; i < rules.length(); i++) {
                if (stopped != null && stopped.getAsBoolean()) return;
                JSONObject rule = rules.optJSONObject(i);
                if (rule == null || !rule.optBoolean("enabled", true)) continue;
                AndTerm term = SortingRules.buildSearchTerm(rule);
                String name = rule.optString("folder");
                if (term == null || name.isEmpty()) continue;
                Folder target = imap.getFolder(name);
                if (!target.exists() && !target.create(Folder.HOLDS_MESSAGES)) continue;
                inbox.open(Folder.READ_WRITE);
                try {
                    Message[] found = inbox.search(term);
                    if (found.length > 0) {
                        if (inbox instanceof IMAPFolder) ((IMAPFolder) inbox).moveMessages(found, target);
                        else inbox.copyMessages(found, target);
                    }
                } finally {
                    if (inbox.isOpen()) inbox.close(false);
                }
            }
        } finally {
            closeQuietly(imap);
        }
    }

    // ---------------------------------------------------------------- SMTP

    public static String smtpLogin(String email, ServerSettings settings) {
        return settings.smtpLogin != null ? settings.smtpLogin : email;
    }

    public static String smtpSecret(String email, String password) {
        ServerSettings settings = serverSettingsFor(email);
        String secret = settings != null && settings.smtpSecret != null ? settings.smtpSecret : password;
        return usesOAuth(email) ? OAuthTokens.getAccessToken(email) : secret;
    }

    public static Session smtpSession(String email, String password, ServerSettings s) {
        Properties props = new Properties();
        props.put("mail.smtp.host", s.smtpHost);
        props.put("mail.smtp.port", String.valueOf(s.smtpPort));
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.ssl.enable", String.valueOf(!s.smtpStartTls));
        if (s.smtpStartTls) {
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.starttls.required", "true");
        }
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        props.put("mail.smtp.connectiontimeout", "15000");
        props.put("mail.smtp.timeout", "20000");
        if (usesOAuth(email)) {
            props.put("mail.smtp.auth.mechanisms", "XOAUTH2");
            props.put("mail.smtp.auth.login.disable", "true");
            props.put("mail.smtp.auth.plain.disable", "true");
        }
        return Session.getInstance(props, new AccountAuthenticator(email, smtpSecret(email, password), s));
    }

    /** Sends text (and html alternative) with attachments; reply = Message-ID for In-Reply-To/References. */
    public static void sendMessage(String email, String password, String to, String subject, String body, String reply, List attachments, String html, boolean receipt) throws MessagingException {
        ServerSettings settings = loadSettings(email);
        Session session = smtpSession(email, password, settings);
        MimeMessage m = new MimeMessage(session);
        m.setFrom(new InternetAddress(email));
        m.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, true));
        m.setSubject(subject == null ? "" : subject, "UTF-8");
        m.setSentDate(new Date());
        MimeBodyPart text = new MimeBodyPart();
        MimeMultipart alternative = null;
        if (html != null && !html.isEmpty()) {
            alternative = new MimeMultipart("alternative");
            MimeBodyPart plain = new MimeBodyPart();
            plain.setText(body == null ? "" : body, "UTF-8");
            MimeBodyPart rich = new MimeBodyPart();
            rich.setText(html, "UTF-8", "html");
            alternative.addBodyPart(plain);
            alternative.addBodyPart(rich);
            text.setContent(alternative);
        } else {
            text.setText(body == null ? "" : body, "UTF-8");
        }
        if (attachments == null || attachments.isEmpty()) {
            if (alternative != null) m.setContent(alternative);
            else m.setText(body == null ? "" : body, "UTF-8");
        } else {
            MimeMultipart mixed = new MimeMultipart();
            mixed.addBodyPart(text);
            for (Object item : attachments) {
                AttachmentInfo upload = (AttachmentInfo) item;
                MimeBodyPart part = new MimeBodyPart();
                part.setDataHandler(new DataHandler(upload.source));
                try {
                    part.setFileName(MimeUtility.encodeText(upload.fileName == null ? "attachment" : upload.fileName, "UTF-8", null));
                } catch (java.io.UnsupportedEncodingException e) {
                    part.setFileName(upload.fileName);
                }
                part.setDisposition(Part.ATTACHMENT);
                mixed.addBodyPart(part);
            }
            m.setContent(mixed);
        }
        if (reply != null && !reply.isEmpty()) {
            m.setHeader("In-Reply-To", reply);
            m.setHeader("References", reply);
        }
        if (receipt) {
            m.setHeader("Disposition-Notification-To", email);
            m.setHeader("Return-Receipt-To", email);
        }
        m.saveChanges();
        try {
            Transport.send(m);
        } catch (AuthenticationFailedException e) {
            throw new LoginRejectedException(email, settings.provider, e);
        }
        appendToSent(email, password, m);
    }

    public static void send(String email, String password, String to, String subject, String body, String reply, List attachments, String html, boolean receipt) throws MessagingException {
        sendMessage(email, password, to, subject, body, reply, attachments, html, receipt);
    }

    /** Keeps a copy in SENT (providers that do not do it themselves); failures are not send failures. */
    public static void appendToSent(String email, String password, MimeMessage m) {
        ServerSettings settings = serverSettingsFor(email);
        if (settings != null && "imap.gmail.com".equalsIgnoreCase(settings.imapHost)) return;
        try {
            Store imap = login(email, password, 20000);
            try {
                Folder sent = findFolder(imap, "SENT");
                if (sent == null) return;
                m.setFlag(Flags.Flag.SEEN, true);
                sent.appendMessages(new Message[]{m});
            } finally {
                closeQuietly(imap);
            }
        } catch (Exception ignored) {
        }
    }

    // ---------------------------------------------------------------- discovery

    /** GET of an autoconfig document (https only, no redirects, 256 KB at most); null when absent. */
    public static byte[] fetchConfig(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (!"https".equals(connection.getURL().getProtocol())) throw new IOException("https richiesto");
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("Accept", "application/xml, text/xml");
        try {
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    /** POST of an Outlook autodiscover request for the address. */
    public static byte[] fetchAutodiscover(String url, String email) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (!"https".equals(connection.getURL().getProtocol())) throw new IOException("https richiesto");
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        String request = "<?xml version=\"1.0\" encoding=\"utf-8\"?><Autodiscover xmlns=\"http://schemas.microsoft.com/exchange/autodiscover/outlook/requestschema/2006\">"
                + "<Request><EMailAddress>" + email.replace("&", "&amp;").replace("<", "&lt;") + "</EMailAddress>"
                + "<AcceptableResponseSchema>http://schemas.microsoft.com/exchange/autodiscover/outlook/responseschema/2006a</AcceptableResponseSchema></Request></Autodiscover>";
        try {
            try (OutputStream output = connection.getOutputStream()) {
                output.write(request.getBytes(StandardCharsets.UTF_8));
            }
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    public static byte[] readResponse(HttpURLConnection connection) throws IOException {
        int status = connection.getResponseCode();
        if (status != 200) return null;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        try (InputStream input = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int read; (read = input.read(buffer)) != -1; ) {
                if (data.size() + read > 256 * 1024) throw new IOException("Risposta troppo grande");
                data.write(buffer, 0, read);
            }
        }
        return data.toByteArray();
    }

    public static Document parseXml(byte[] data) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setExpandEntityReferences(false);
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
        }
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
    }

    public static String child(Element element, String name) {
        NodeList list = element.getElementsByTagName(name);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }

    /** Replaces %EMAILADDRESS%, %EMAILLOCALPART%, %EMAILDOMAIN% of Thunderbird autoconfig. */
    public static String expand(String value, String email) {
        if (value == null) return null;
        int at = email.lastIndexOf('@');
        return value.replace("%EMAILADDRESS%", email).replace("%EMAILLOCALPART%", email.substring(0, at)).replace("%EMAILDOMAIN%", email.substring(at + 1));
    }

    /** Thunderbird autoconfig XML → one ServerSettings per (IMAP server × SMTP server) pair with TLS. */
    public static ArrayList parseAutoconfig(String domain, String email, byte[] data) throws Exception {
        ArrayList result = new ArrayList();
        Document document = parseXml(data);
        NodeList providers = document.getElementsByTagName("emailProvider");
        String name = domain;
        if (providers.getLength() > 0) {
            String display = child((Element) providers.item(0), "displayName");
            if (display != null && !display.isEmpty()) name = display;
        }
        ArrayList<String[]> imap = new ArrayList<>(), smtp = new ArrayList<>();
        NodeList incoming = document.getElementsByTagName("incomingServer");
        for (int i = 0; i < incoming.getLength(); i++) {
            Element e = (Element) incoming.item(i);
            if (!"imap".equalsIgnoreCase(e.getAttribute("type"))) continue;
            imap.add(new String[]{child(e, "hostname"), child(e, "port"), child(e, "socketType"), expand(child(e, "username"), email)});
        }
        NodeList outgoing = document.getElementsByTagName("outgoingServer");
        for (int i = 0; i < outgoing.getLength(); i++) {
            Element e = (Element) outgoing.item(i);
            if (!"smtp".equalsIgnoreCase(e.getAttribute("type"))) continue;
            smtp.add(new String[]{child(e, "hostname"), child(e, "port"), child(e, "socketType"), expand(child(e, "username"), email)});
        }
        for (String[] in : imap)
            for (String[] out : smtp) {
                ServerSettings settings = candidate(name, in, out, email);
                if (settings != null) result.add(settings);
            }
        return result;
    }

    public static ServerSettings candidate(String name, String[] in, String[] out, String email) {
        try {
            String inSocket = in[2] == null ? "" : in[2].toUpperCase(Locale.ROOT);
            String outSocket = out[2] == null ? "" : out[2].toUpperCase(Locale.ROOT);
            boolean inSecure = inSocket.equals("SSL") || inSocket.equals("TLS") || inSocket.equals("STARTTLS");
            boolean outSecure = outSocket.equals("SSL") || outSocket.equals("TLS") || outSocket.equals("STARTTLS");
            if (in[0] == null || out[0] == null || !inSecure || !outSecure) return null;
            String imapLogin = in[3] == null || in[3].equalsIgnoreCase(email) ? null : in[3];
            String smtpLogin = out[3] == null || out[3].equalsIgnoreCase(email) ? null : out[3];
            return new ServerSettings(name, in[0].trim(), Integer.parseInt(in[1].trim()), out[0].trim(), Integer.parseInt(out[1].trim()),
                    outSocket.equals("STARTTLS"), false, imapLogin, smtpLogin, null, inSocket.equals("STARTTLS"));
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Outlook autodiscover response (Protocol IMAP/SMTP with Server, Port, SSL/Encryption, LoginName). */
    public static ArrayList parseAutodiscover(byte[] data, String email) throws Exception {
        ArrayList result = new ArrayList();
        Document document = parseXml(data);
        NodeList protocols = document.getElementsByTagName("Protocol");
        ArrayList<String[]> imap = new ArrayList<>(), smtp = new ArrayList<>();
        for (int i = 0; i < protocols.getLength(); i++) {
            Element e = (Element) protocols.item(i);
            String type = child(e, "Type");
            String server = child(e, "Server");
            String port = child(e, "Port");
            if (type == null || server == null || port == null) continue;
            String encryption = child(e, "Encryption");
            String ssl = child(e, "SSL");
            String socket;
            if (encryption != null) socket = encryption.equalsIgnoreCase("TLS") ? "STARTTLS" : encryption.equalsIgnoreCase("SSL") || encryption.equalsIgnoreCase("Auto") ? "SSL" : "";
            else socket = ssl == null || ssl.equalsIgnoreCase("on") ? ("587".equals(port) || "143".equals(port) ? "STARTTLS" : "SSL") : "";
            String[] entry = {server, port, socket, child(e, "LoginName")};
            if ("IMAP".equalsIgnoreCase(type)) imap.add(entry);
            else if ("SMTP".equalsIgnoreCase(type)) smtp.add(entry);
        }
        String name = email.substring(email.lastIndexOf('@') + 1);
        for (String[] in : imap)
            for (String[] out : smtp) {
                ServerSettings settings = candidate(name, in, out, email);
                if (settings != null) result.add(settings);
            }
        return result;
    }

    /** Keeps TLS candidates with plain host names and valid ports, implicit TLS first, without duplicates. */
    public static ArrayList filterSecure(ArrayList candidates) {
        ArrayList result = new ArrayList();
        ArrayList<String> seen = new ArrayList<>();
        for (int pass = 0; pass < 2; pass++)
            for (Object item : candidates) {
                ServerSettings s = (ServerSettings) item;
                if (s == null || s.imapHost == null || s.smtpHost == null) continue;
                if ((pass == 0) == s.imapStartTls) continue;
                if (!s.imapHost.matches("[A-Za-z0-9][A-Za-z0-9.-]{0,252}") || !s.smtpHost.matches("[A-Za-z0-9][A-Za-z0-9.-]{0,252}")) continue;
                if (s.imapPort < 1 || s.imapPort > 65535 || s.smtpPort < 1 || s.smtpPort > 65535) continue;
                String key = s.imapHost + ":" + s.imapPort + ":" + s.smtpHost + ":" + s.smtpPort + ":" + s.smtpStartTls;
                if (seen.contains(key)) continue;
                seen.add(key);
                result.add(s);
            }
        return result;
    }
}
