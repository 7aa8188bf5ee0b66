/*
 * Talks to a mail account over IMAPS and SMTP through JavaMail. It picks server settings for an
 * address, counts new mail, lists recent messages as Item records, fills in bodies and
 * attachments, and moves, flags, deletes and sends messages. Each network operation opens its own
 * connection and closes it before returning, so nothing is shared between calls. Items keep the
 * folder full name, UID and UIDVALIDITY, which later calls use to find the same message on the
 * server. Listing fills headers only; loadBodies adds text and attachments afterwards and writes
 * each item to the MailCache.
 */
package com.rallavia.gurumail;

import android.text.Html;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.sun.mail.imap.IMAPFolder;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.Transport;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.search.FromStringTerm;
import javax.mail.search.RecipientStringTerm;

/**
 * Static helpers only; the one shared state is the manual provider map below.
 */
final class MailService {
    /**
     * Concurrent map because registration and lookup can run on different threads; keys are always
     * trimmed and lower-cased with Locale.ROOT.
     */
    private static final Map<String,Provider> manualProviders = new ConcurrentHashMap<>();
    static void registerManual(String account, Provider p){manualProviders.put(account.trim().toLowerCase(Locale.ROOT), p);}
    static void removeManual(String account){manualProviders.remove(account.trim().toLowerCase(Locale.ROOT));}
    static Provider manual(String account){return manualProviders.get(account.trim().toLowerCase(Locale.ROOT));}
    /**
     * A manually registered provider always wins; otherwise the domain is matched against four
     * built-in families, and any other domain throws, asking the user to use manual IMAP/SMTP
     * access.
     */
    static Provider provider(String email) {
        Provider manual = manual(email); if(manual!=null) return manual;
        // The domain is the text after the last '@'; with no '@' the whole address is treated as
        // the domain.
        String d = email.substring(email.lastIndexOf('@') + 1).toLowerCase(Locale.ROOT);
        if(d.startsWith("yahoo.")||d.equals("ymail.com")||d.equals("rocketmail.com")) return new Provider("Yahoo","imap.mail.yahoo.com","smtp.mail.yahoo.com",465,false,false);
        if(d.equals("gmail.com")||d.equals("googlemail.com")) return new Provider("Gmail","imap.gmail.com","smtp.gmail.com",465,false,false);
        if(d.equals("libero.it")||d.equals("iol.it")||d.equals("blu.it")||d.equals("inwind.it")) return new Provider("Libero","imapmail.libero.it","smtp.libero.it",465,false,false);
        // Only this family uses port 587 with STARTTLS and logs in with the local part of the
        // address (shortUser).
        if(d.equals("icloud.com")||d.equals("me.com")||d.equals("mac.com")) return new Provider("iCloud","imap.mail.me.com","smtp.mail.me.com",587,true,true);
        throw new IllegalArgumentException("Per questo provider usa Accesso manuale IMAP/SMTP dalla schermata iniziale.");
    }

    /**
     * Convenience overloads: no cache means sender blocking is not checked, and the folder
     * defaults to INBOX.
     */
    static NewMail checkNew(String email,String password,long lastUid) throws Exception { return checkNew(email,password,lastUid,null); }
    static NewMail checkNew(String email,String password,long lastUid,MailCache cache) throws Exception { return checkNew(email,password,"INBOX",lastUid,cache); }
    /**
     * Scans only the newest 25 messages. unreadCount counts every unseen one there, while count
     * keeps only unseen ones with a UID above lastUid whose sender is not blocked.
     */
    static NewMail checkNew(String email,String password,String box,long lastUid,MailCache cache) throws Exception {
        Provider p = provider(email); Properties props = new Properties();
        props.put("mail.imaps.ssl.enable","true"); props.put("mail.imaps.ssl.checkserveridentity","true");
        props.put("mail.imaps.connectiontimeout","15000"); props.put("mail.imaps.timeout","15000");
        // latestUid starts at the caller's baseline, so it never drops below lastUid even when the
        // folder is empty or missing.
        Store store = Session.getInstance(props).getStore("imaps"); NewMail result = new NewMail(); result.latestUid = lastUid;
        boolean inbox = "INBOX".equals(box);
        try {
            store.connect(p.imap,p.imapPort,p.login(email),password);
            Folder folder = inbox ? store.getFolder("INBOX") : findFolder(store,box);
            // A non-inbox folder that cannot be found yields zero counts rather than an error.
            if(folder==null) return result;
            try {
                folder.open(Folder.READ_ONLY); int n=folder.getMessageCount();
                if(n>0){
                    // Message numbers are 1-based: with n=100 this fetches 76..100; with n=10 the
                    // lower bound clamps to 1 and fetches 1..10.
                    Message[] ms=folder.getMessages(Math.max(1,n-24),n); FetchProfile fp=new FetchProfile();
                    // The envelope is prefetched only when a cache is given, because sender
                    // addresses are only needed for the block check.
                    fp.add(UIDFolder.FetchProfileItem.UID); if(cache!=null) fp.add(FetchProfile.Item.ENVELOPE); fp.add(FetchProfile.Item.FLAGS); folder.fetch(ms,fp);
                    for(Message m:ms){ long uid=((UIDFolder)folder).getUID(m); result.latestUid=Math.max(result.latestUid,uid);
                        if(!m.isSet(Flags.Flag.SEEN)) result.unreadCount++;
                        // A negative lastUid means no baseline yet, so nothing counts as new, but
                        // latestUid is still raised to seed the next call.
                        if(lastUid>=0 && uid>lastUid && !m.isSet(Flags.Flag.SEEN)){
                            // Without a cache, from stays null and addr is "", so every qualifying
                            // message is counted.
                            Address[] from = cache==null ? null : m.getFrom(); String addr=from!=null && from.length>0 && from[0] instanceof InternetAddress ? ((InternetAddress)from[0]).getAddress() : "";
                            if(cache==null||!cache.blocked(email,addr)) result.count++;
                        }
                    }
                }
            } finally { if(folder.isOpen()) folder.close(false); }
        } finally { if(store.isConnected()) store.close(); }
        return result;
    }

    /**
     * The cache must be non-null, since loadFolder calls it for every item. "ALL" merges INBOX and
     * SPAM; any other scope loads that one folder.
     */
    static List<Item> load(String email, String password, String scope, MailCache cache) throws Exception {
        Provider p = provider(email); Properties props = new Properties(); props.put("mail.store.protocol","imaps");
        props.put("mail.imaps.host",p.imap);props.put("mail.imaps.port","993");props.put("mail.imaps.ssl.enable","true"); props.put("mail.imaps.ssl.checkserveridentity","true");
        props.put("mail.imaps.connectiontimeout","15000"); props.put("mail.imaps.timeout","20000");
        Store store = Session.getInstance(props).getStore("imaps");
        try {
            store.connect(p.imap,p.imapPort,p.login(email),password); List<Item> items = new ArrayList<>();
            // Each loadFolder call sorts its own part, so the merged list is sorted again here,
            // newest first.
            if("ALL".equals(scope)){items.addAll(loadFolder(store,email,"INBOX",cache,p));items.addAll(loadFolder(store,email,"SPAM",cache,p));}
            else items.addAll(loadFolder(store,email,scope,cache,p)); items.sort((a,b)->b.date.compareTo(a.date)); return items;
        } finally { if(store.isConnected()) store.close(); }
    }
    /**
     * Loads the newest 50 messages of one folder. For INBOX it also updates the arrival tracking
     * in the cache and appends the newest 50 Sent messages, so an inbox listing mixes received and
     * sent mail.
     */
    private static List<Item> loadFolder(Store store,String email,String scope,MailCache cache,Provider p) throws Exception {
        List<Item> items=new ArrayList<>(); boolean inbox="INBOX".equals(scope); Folder folder=inbox?store.getFolder("INBOX"):findFolder(store,scope);
        // A missing SPAM folder just yields nothing, so "ALL" still works on accounts without one;
        // any other missing folder is an error.
        if(folder==null){ if("SPAM".equals(scope)) return items; throw new MessagingException("Cartella "+scope+" non trovata nell’account "+p.name); }
        // last is the stored highest inbox UID, and highest advances past it as items are seen.
        // Non-inbox folders use -1 and never touch it.
        try { folder.open(Folder.READ_ONLY); long last=inbox?cache.lastInboxUid(email):-1,highest=last; int n=folder.getMessageCount();
            if(n>0){ Message[] ms=folder.getMessages(Math.max(1,n-49),n); FetchProfile fp=new FetchProfile(); fp.add(FetchProfile.Item.ENVELOPE); fp.add(FetchProfile.Item.FLAGS); fp.add(UIDFolder.FetchProfileItem.UID); fp.add(IMAPFolder.FetchProfileItem.INTERNALDATE); folder.fetch(ms,fp);
                // registerArrival receives the old baseline before newArrival is asked, so the
                // cache can decide novelty against the previous load. read and applyRecentRead
                // then merge locally known state into each item.
                for(Message message:ms){Item it=toItem(message,"SENT".equals(scope),folder);it.sourceBox=scope;if(inbox){cache.registerArrival(email,it,last);it.newArrival=cache.newArrival(email,it);highest=Math.max(highest,it.uid);}cache.read(email,it);cache.applyRecentRead(email,it);items.add(it);}}
            // The new baseline is stored only after every inbox item has been registered against
            // the old one.
            if(inbox)cache.lastInboxUid(email,highest); } finally { if(folder.isOpen()) folder.close(false); }
        // Sent messages are marked mine, so their address is the first To recipient and they are
        // never unread.
        Folder sent=inbox?findFolder(store,"SENT"):null; if(sent!=null){try{sent.open(Folder.READ_ONLY);int n=sent.getMessageCount();if(n>0){Message[] ms=sent.getMessages(Math.max(1,n-49),n);FetchProfile fp=new FetchProfile();fp.add(FetchProfile.Item.ENVELOPE);fp.add(FetchProfile.Item.FLAGS);fp.add(UIDFolder.FetchProfileItem.UID);fp.add(IMAPFolder.FetchProfileItem.INTERNALDATE);sent.fetch(ms,fp);for(Message m:ms){Item it=toItem(m,true,sent);it.sourceBox="SENT";cache.read(email,it);cache.applyRecentRead(email,it);items.add(it);}}}finally{if(sent.isOpen())sent.close(false);}}
        // date is a zero-padded 13-digit millisecond string, so comparing strings orders by time;
        // b before a puts the newest first.
        items.sort((a,b)->b.date.compareTo(a.date)); return items;
    }

    /**
     * Builds a thread with one correspondent: messages from them in INBOX and SPAM, and messages
     * to them in SENT, newest first.
     */
    static List<Item> loadConversation(String email,String password,String sender,MailCache cache) throws Exception {
        Provider p=provider(email);Properties props=new Properties();props.put("mail.imaps.ssl.enable","true");props.put("mail.imaps.ssl.checkserveridentity","true");props.put("mail.imaps.connectiontimeout","15000");props.put("mail.imaps.timeout","20000");Store store=Session.getInstance(props).getStore("imaps");List<Item> conversation=new ArrayList<>();
        // The string search terms can also match addresses that merely contain the sender text, so
        // each item's address is compared exactly, ignoring case. A sent message survives only if
        // this sender is its first To recipient. At most the last 100 matches per folder are
        // fetched.
        try{store.connect(p.imap,p.imapPort,p.login(email),password);for(String scope:new String[]{"INBOX","SENT","SPAM"}){Folder folder="INBOX".equals(scope)?store.getFolder("INBOX"):findFolder(store,scope);if(folder==null)continue;try{folder.open(Folder.READ_ONLY);Message[] ms=folder.search("SENT".equals(scope)?new RecipientStringTerm(Message.RecipientType.TO,sender):new FromStringTerm(sender));if(ms.length==0)continue;ms=Arrays.copyOfRange(ms,Math.max(0,ms.length-100),ms.length);FetchProfile fp=new FetchProfile();fp.add(FetchProfile.Item.ENVELOPE);fp.add(FetchProfile.Item.FLAGS);fp.add(UIDFolder.FetchProfileItem.UID);fp.add(IMAPFolder.FetchProfileItem.INTERNALDATE);folder.fetch(ms,fp);for(Message m:ms){Item it=toItem(m,"SENT".equals(scope),folder);it.sourceBox=scope;if(sender.equalsIgnoreCase(it.address)){cache.read(email,it);cache.applyRecentRead(email,it);conversation.add(it);}}}finally{if(folder.isOpen())folder.close(false);}}
        }finally{if(store.isConnected())store.close();}
        conversation.sort((a,b)->b.date.compareTo(a.date));return conversation;
    }

    /**
     * Resolves a logical scope to a server folder in three passes: by known name, then by
     * special-use attribute, then by direct lookup. It returns null if all three fail.
     */
    private static Folder findFolder(Store store,String scope) throws Exception {
        // Any scope other than SPAM or TRASH, SENT included, uses the sent-mail names. Names are
        // tried in listed order, so an earlier name beats a later one even if both folders exist.
        String[] names=switch(scope){case "SPAM"->new String[]{"Bulk Mail","Spam","Junk","Junk Email","Posta indesiderata"};case "TRASH"->new String[]{"Trash","Deleted Items","Deleted Messages","Cestino"};default->new String[]{"Sent","Sent Messages","Sent Items","Posta inviata"};};Folder[] all=store.getDefaultFolder().list("*");
        // Each name is matched against both the full path and the leaf name, so "Spam" also finds
        // a folder nested as "[Root]/Spam".
        for(String name:names)for(Folder folder:all)if(name.equalsIgnoreCase(folder.getFullName())||name.equalsIgnoreCase(folder.getName()))return folder;
        // Picks the IMAP special-use attribute matching the scope; for scopes other than SPAM or
        // TRASH this is \Sent.
        String flag="SPAM".equals(scope)?"\\Junk":("TRASH".equals(scope)?"\\Trash":"\\Sent");
        for(Folder folder:all)if(folder instanceof IMAPFolder&&((IMAPFolder)folder).getAttributes()!=null)for(String a:((IMAPFolder)folder).getAttributes())if(flag.equalsIgnoreCase(a))return folder;
        // The last pass asks for each name directly, which catches folders that the "*" listing
        // did not return.
        for(String name:names){Folder folder=store.getFolder(name);if(folder.exists())return folder;}return null;
    }

    /**
     * Moving to the folder the message already sits in is a no-op. The UIDVALIDITY check ensures
     * the stored UID still names the same message before anything is moved.
     */
    static void move(String email,String password,Item msg,String scope) throws Exception {
        Provider p=provider(email);Properties props=new Properties();props.put("mail.imaps.ssl.enable","true");props.put("mail.imaps.ssl.checkserveridentity","true");props.put("mail.imaps.connectiontimeout","15000");props.put("mail.imaps.timeout","20000");Store store=Session.getInstance(props).getStore("imaps");
        try{store.connect(p.imap,p.imapPort,p.login(email),password);Folder target=null;if("INBOX".equals(scope))target=store.getFolder("INBOX");else target=findFolder(store,scope);if(target==null||!target.exists())throw new MessagingException("Cartella di destinazione non trovata");if(target.getFullName().equalsIgnoreCase(msg.folder))return;IMAPFolder folder=(IMAPFolder)store.getFolder(msg.folder);try{folder.open(Folder.READ_WRITE);if(folder.getUIDValidity()!=msg.uidValidity)throw new MessagingException("Cartella cambiata: aggiorna la posta e riprova");Message message=folder.getMessageByUID(msg.uid);if(message==null)throw new MessagingException("Messaggio non più disponibile: aggiorna la posta");folder.moveMessages(new Message[]{message},target);}finally{if(folder.isOpen())folder.close(false);}}
        finally{if(store.isConnected())store.close();}
    }

    /**
     * Moves are grouped by source folder and one move is issued per folder. Groups already in the
     * target are skipped. If a stale item makes findMessages throw, folders handled earlier in the
     * loop stay moved.
     */
    static void moveMany(String email,String password,List<Item> messages,String scope) throws Exception {if(messages.isEmpty())return;Provider p=provider(email);Properties props=new Properties();props.put("mail.imaps.ssl.enable","true");props.put("mail.imaps.ssl.checkserveridentity","true");props.put("mail.imaps.connectiontimeout","15000");props.put("mail.imaps.timeout","20000");Store store=Session.getInstance(props).getStore("imaps");try{store.connect(p.imap,p.imapPort,p.login(email),password);Folder target="INBOX".equals(scope)?store.getFolder("INBOX"):findFolder(store,scope);if(target==null||!target.exists())throw new MessagingException("Cartella di destinazione non trovata");for(Map.Entry<String,List<Item>> entry:byFolder(messages).entrySet()){if(entry.getKey().equalsIgnoreCase(target.getFullName()))continue;IMAPFolder folder=(IMAPFolder)store.getFolder(entry.getKey());try{folder.open(Folder.READ_WRITE);List<Message> queue=findMessages(folder,entry.getValue());if(!queue.isEmpty())folder.moveMessages(queue.toArray(new Message[0]),target);}finally{if(folder.isOpen())folder.close(false);}}}finally{if(store.isConnected())store.close();}}

    /**
     * Sets or clears SEEN on every listed message according to seen, one flag command per source
     * folder.
     */
    static void setRead(String email,String password,List<Item> messages,boolean seen) throws Exception {if(messages.isEmpty())return;Provider p=provider(email);Properties props=new Properties();props.put("mail.imaps.ssl.enable","true");props.put("mail.imaps.ssl.checkserveridentity","true");props.put("mail.imaps.connectiontimeout","15000");props.put("mail.imaps.timeout","20000");Store store=Session.getInstance(props).getStore("imaps");try{store.connect(p.imap,p.imapPort,p.login(email),password);for(Map.Entry<String,List<Item>> entry:byFolder(messages).entrySet()){IMAPFolder folder=(IMAPFolder)store.getFolder(entry.getKey());try{folder.open(Folder.READ_WRITE);List<Message> queue=findMessages(folder,entry.getValue());if(!queue.isEmpty())folder.setFlags(queue.toArray(new Message[0]),new Flags(Flags.Flag.SEEN),seen);}finally{if(folder.isOpen())folder.close(false);}}}finally{if(store.isConnected())store.close();}}

    /**
     * Flags the messages DELETED, and close(true) expunges them, so they are removed rather than
     * moved to trash.
     */
    static void deleteForever(String email,String password,List<Item> messages) throws Exception {if(messages.isEmpty())return;Provider p=provider(email);Properties props=new Properties();props.put("mail.imaps.ssl.enable","true");props.put("mail.imaps.ssl.checkserveridentity","true");props.put("mail.imaps.connectiontimeout","15000");props.put("mail.imaps.timeout","20000");Store store=Session.getInstance(props).getStore("imaps");try{store.connect(p.imap,p.imapPort,p.login(email),password);for(Map.Entry<String,List<Item>> entry:byFolder(messages).entrySet()){IMAPFolder folder=(IMAPFolder)store.getFolder(entry.getKey());try{folder.open(Folder.READ_WRITE);List<Message> queue=findMessages(folder,entry.getValue());if(!queue.isEmpty())folder.setFlags(queue.toArray(new Message[0]),new Flags(Flags.Flag.DELETED),true);}finally{if(folder.isOpen())folder.close(true);}}}finally{if(store.isConnected())store.close();}}

    /**
     * Only SPAM and TRASH may be emptied; everything in the folder is flagged DELETED and expunged
     * on close. The timeout is longer than elsewhere, presumably because of large folders.
     */
    static void emptyFolder(String email,String password,String scope) throws Exception {if(!"SPAM".equals(scope)&&!"TRASH".equals(scope))throw new IllegalArgumentException("Cartella non svuotabile");Provider p=provider(email);Properties props=new Properties();props.put("mail.imaps.ssl.enable","true");props.put("mail.imaps.ssl.checkserveridentity","true");props.put("mail.imaps.connectiontimeout","15000");props.put("mail.imaps.timeout","30000");Store store=Session.getInstance(props).getStore("imaps");try{store.connect(p.imap,p.imapPort,p.login(email),password);Folder folder=findFolder(store,scope);if(folder==null)throw new MessagingException("Cartella non trovata");try{folder.open(Folder.READ_WRITE);int n=folder.getMessageCount();if(n>0)folder.setFlags(folder.getMessages(1,n),new Flags(Flags.Flag.DELETED),true);}finally{if(folder.isOpen())folder.close(true);}}finally{if(store.isConnected())store.close();}}
    /**
     * LinkedHashMap keeps folders in the order they first appear in the input list.
     */
    private static Map<String,List<Item>> byFolder(List<Item> messages){Map<String,List<Item>> map=new LinkedHashMap<>();for(Item message:messages)map.computeIfAbsent(message.folder,key->new ArrayList<>()).add(message);return map;}
    /**
     * Any stale item aborts the whole group: either UIDVALIDITY has changed, meaning UIDs were
     * reassigned, or the UID no longer exists. Nothing from that folder is touched.
     */
    private static List<Message> findMessages(IMAPFolder folder,List<Item> messages)throws Exception{List<Message> found=new ArrayList<>();for(Item item:messages){if(folder.getUIDValidity()!=item.uidValidity)throw new MessagingException("Cartella cambiata: aggiorna la posta e riprova");Message message=folder.getMessageByUID(item.uid);if(message==null)throw new MessagingException("Messaggio non più disponibile: aggiorna la posta");found.add(message);}return found;}

    /**
     * Builds a header-only Item. body is left "" and id null as markers that loadBodies still has
     * to fetch the content.
     */
    private static Item toItem(Message m, boolean mine, Folder folder) throws Exception {
        Item it = new Item(); Address[] addrs = mine ? m.getRecipients(Message.RecipientType.TO) : m.getFrom();
        // For sent mail the counterpart is the first To recipient; without a display name the bare
        // address is shown.
        if(addrs!=null && addrs.length>0 && addrs[0] instanceof InternetAddress){InternetAddress a=(InternetAddress)addrs[0]; it.address=a.getAddress(); it.from=a.getPersonal()==null?it.address:a.getPersonal();}
        else {it.from="Sconosciuto"; it.address="";}
        it.subject=m.getSubject()==null?"(senza oggetto)":m.getSubject();
        // The server arrival date is preferred over the Date header. A missing date becomes 0, for
        // example "0000000000000", which sorts last. Only received mail can be unread.
        Date d=m.getReceivedDate()==null?m.getSentDate():m.getReceivedDate(); it.id=null; it.date=String.format(Locale.ROOT,"%013d",d==null?0:d.getTime()); it.body=""; it.folder=folder.getFullName(); it.uid=((UIDFolder)folder).getUID(m); it.uidValidity=((UIDFolder)folder).getUIDValidity(); it.mine=mine; it.unread=!mine&&!m.isSet(Flags.Flag.SEEN); return it;
    }

    /**
     * Only items still marked unread are sent. UIDs that no longer exist are skipped silently, and
     * each changed item's unread field is cleared in place.
     */
    static void markRead(String email,String password,List<Item> items) throws Exception {
        Properties props=new Properties(); props.put("mail.imaps.ssl.enable","true"); props.put("mail.imaps.ssl.checkserveridentity","true"); props.put("mail.imaps.connectiontimeout","15000"); props.put("mail.imaps.timeout","20000");
        Store store=Session.getInstance(props).getStore("imaps");
        try { Provider p=provider(email); store.connect(p.imap,p.imapPort,p.login(email),password); Map<String,List<Item>> folders=new LinkedHashMap<>();
            // Grouping by folder means each folder is opened once, whatever the number of items in
            // it.
            for(Item i:items) if(i.unread) folders.computeIfAbsent(i.folder,k->new ArrayList<>()).add(i);
            // Unlike findMessages, UIDVALIDITY is not compared here.
            for(Map.Entry<String,List<Item>> entry:folders.entrySet()){ Folder folder=store.getFolder(entry.getKey()); try{ folder.open(Folder.READ_WRITE); for(Item item:entry.getValue()){ Message m=((UIDFolder)folder).getMessageByUID(item.uid); if(m!=null){ m.setFlag(Flags.Flag.SEEN,true); item.unread=false; } } } finally { if(folder.isOpen())folder.close(false); } }
        } finally { if(store.isConnected())store.close(); }
    }

    /**
     * Fills body, id and attachments for items whose body is empty, reporting each through
     * progress and writing it to the cache. If every body is already filled, no connection is
     * made.
     */
    static void loadBodies(String email,String password,List<Item> items,MailCache cache,Progress progress) throws Exception {
        for(Item item:items){
            // The first item still missing a body triggers one connection. That connection
            // collects every pending item, not just this one.
            if(!item.body.isEmpty()) continue;
            Properties props=new Properties(); props.put("mail.store.protocol","imaps"); props.put("mail.imaps.ssl.enable","true"); props.put("mail.imaps.ssl.checkserveridentity","true"); props.put("mail.imaps.connectiontimeout","15000"); props.put("mail.imaps.timeout","20000");
            Store store=Session.getInstance(props).getStore("imaps");
            try { Provider p=provider(email); store.connect(p.imap,p.imapPort,p.login(email),password); Map<String,List<Item>> folders=new LinkedHashMap<>();
                for(Item pending:items) if(pending.body.isEmpty()) folders.computeIfAbsent(pending.folder,k->new ArrayList<>()).add(pending);
                // Missing messages get a placeholder body so they are not retried. Empty text
                // becomes a no-text or attachments-only marker, and bodies over 12000 characters
                // are cut and end with an ellipsis.
                for(Map.Entry<String,List<Item>> entry:folders.entrySet()){ Folder folder=store.getFolder(entry.getKey()); try{ folder.open(Folder.READ_ONLY); for(Item pending:entry.getValue()){ Message m=((UIDFolder)folder).getMessageByUID(pending.uid); if(m==null){ pending.body="[Messaggio non più disponibile]"; continue; } pending.id=m instanceof MimeMessage?((MimeMessage)m).getMessageID():null; pending.attachments.clear(); pending.body=scan(m,"",pending,0).trim(); if(pending.body.isEmpty()) pending.body=pending.attachments.isEmpty()?"[Messaggio senza testo]":"[Allegati]"; if(pending.body.length()>12000) pending.body=pending.body.substring(0,12000)+"…"; cache.write(email,pending); progress.onLoaded(pending); } } finally{ if(folder.isOpen())folder.close(false); } }
            // Returning here ends the outer loop after that single pass over all pending items.
            return; }
            finally { if(store.isConnected())store.close(); }
        }
    }

    /**
     * Walks the MIME tree, recording attachments on the item and returning the first readable
     * text. path is the dotted list of child indexes that downloadAttachment later follows.
     */
    private static String scan(Part p,String path,Item it,int depth) throws Exception {
        // Nesting deeper than eight levels is ignored, which bounds recursion on malformed or
        // hostile messages.
        if(depth>8) return "";
        String disposition=p.getDisposition(), name=p.getFileName();
        // A filename alone is enough to treat a part as an attachment, even an inline image; its
        // text is never shown.
        if(name!=null || Part.ATTACHMENT.equalsIgnoreCase(disposition)) {
            Attachment a=new Attachment(); a.name=name==null?"Allegato":MimeUtility.decodeText(name); a.type=p.getContentType().split(";",2)[0].trim(); a.path=path;
            // getSize can return -1 when the size is unknown, and that value is stored as is.
            int s=p.getSize(); a.size=s; it.attachments.add(a); return "";
        }
        if(p.isMimeType("text/plain")) return String.valueOf(p.getContent());
        if(p.isMimeType("text/html")){
            // HTML becomes plain text, so link targets would otherwise be lost; each http or https
            // target is appended on its own line after the text.
            Spanned spanned=Html.fromHtml(String.valueOf(p.getContent()),Html.FROM_HTML_MODE_COMPACT);
            StringBuilder result=new StringBuilder(spanned.toString());
            for(URLSpan link:spanned.getSpans(0,spanned.length(),URLSpan.class)){
                String url=link.getURL();
                if(url.startsWith("https://")||url.startsWith("http://")) result.append("\n").append(url);
            }
            return result.toString();
        }
        // The first child that yields non-empty text wins, but every child is still scanned so
        // later attachments are recorded.
        if(p.isMimeType("multipart/*")){
            Multipart multipart=(Multipart)p.getContent();
            String best="";
            boolean alternative=p.isMimeType("multipart/alternative");
            for(int i=0;i<multipart.getCount();i++){
                BodyPart child=multipart.getBodyPart(i);
                // In multipart/alternative, once plain text is found, HTML siblings are skipped,
                // so the text version is preferred when it comes first.
                if(alternative&&!best.isEmpty()&&child.isMimeType("text/html")) continue;
                // Child paths are dotted indexes: the second child of the first child is "0.1".
                String text=scan(child,path.isEmpty()?String.valueOf(i):path+"."+i,it,depth+1);
                if(best.isEmpty()&&!text.isEmpty()) best=text;
            }
            return best;
        }
        // Any other single type, such as a bare image without a filename, yields this placeholder
        // rather than "".
        return "[Formato del messaggio non visualizzabile]";
    }

    /**
     * Streams one attachment into output in 32 KiB chunks. output is flushed but not closed, so
     * the caller keeps ownership of it.
     */
    static void downloadAttachment(String email,String password,Item item,Attachment attachment,OutputStream output) throws Exception {
        Properties props=new Properties(); props.put("mail.imaps.ssl.enable","true"); props.put("mail.imaps.ssl.checkserveridentity","true"); props.put("mail.imaps.connectiontimeout","15000"); props.put("mail.imaps.timeout","30000");
        Store store=Session.getInstance(props).getStore("imaps");
        try { Provider p=provider(email); store.connect(p.imap,p.imapPort,p.login(email),password); Folder folder=store.getFolder(item.folder);
            try { folder.open(Folder.READ_ONLY); Part part=((UIDFolder)folder).getMessageByUID(item.uid); if(part==null) throw new MessagingException("Messaggio non più disponibile");
                // An empty path means the whole message is the attachment; otherwise "0.1" takes
                // child 0, then child 1 of that.
                if(!attachment.path.isEmpty()) for(String index:attachment.path.split("\\.")) part=((Multipart)part.getContent()).getBodyPart(Integer.parseInt(index));
                try(InputStream input=part.getInputStream()){ byte[] buffer=new byte[32768]; int read; while((read=input.read(buffer))!=-1) output.write(buffer,0,read); output.flush(); }
            } finally { if(folder.isOpen())folder.close(false); }
        } finally { if(store.isConnected())store.close(); }
    }

    /**
     * Verifies SMTP settings and credentials by connecting and closing at once, without sending
     * anything.
     */
    static void testSmtp(String email,String password)throws Exception{Provider p=provider(email);Properties props=new Properties();props.put("mail.smtp.auth","true");props.put("mail.smtp.ssl.enable",String.valueOf(!p.startTls));if(p.startTls){props.put("mail.smtp.starttls.enable","true");props.put("mail.smtp.starttls.required","true");}props.put("mail.smtp.ssl.checkserveridentity","true");props.put("mail.smtp.connectiontimeout","15000");props.put("mail.smtp.timeout","20000");Transport transport=Session.getInstance(props).getTransport("smtp");try{transport.connect(p.smtp,p.port,p.smtpLogin(email),p.smtpPassword(password));}finally{if(transport.isConnected())transport.close();}}
    /**
     * Sends plain UTF-8 text. Attachments turn it into a multipart message with the text first. A
     * non-empty messageId marks the mail as a reply to that message.
     */
    static void send(String email,String password,String to,String subject,String body,String messageId,List<Upload> attachments) throws Exception {
        Provider p=provider(email); Properties props=new Properties();
        props.put("mail.smtp.host",p.smtp); props.put("mail.smtp.port",String.valueOf(p.port)); props.put("mail.smtp.auth","true");
        // Implicit TLS and STARTTLS are mutually exclusive: when startTls is set, plain SSL is off
        // and the upgrade is required, otherwise the connection is TLS from the start.
        props.put("mail.smtp.ssl.enable",String.valueOf(!p.startTls));
        if(p.startTls){props.put("mail.smtp.starttls.enable","true");props.put("mail.smtp.starttls.required","true");}
        props.put("mail.smtp.ssl.checkserveridentity", "true");
        props.put("mail.smtp.connectiontimeout", "15000"); props.put("mail.smtp.timeout", "20000");
        // Transport.send reads host and port from these properties and takes credentials from this
        // authenticator, which may use separate SMTP login and secret values.
        Session s=Session.getInstance(props,new Authenticator(){protected PasswordAuthentication getPasswordAuthentication(){return new PasswordAuthentication(p.smtpLogin(email),p.smtpPassword(password));}});
        // parse with strict=true rejects malformed recipient lists instead of guessing.
        MimeMessage m=new MimeMessage(s); m.setFrom(new InternetAddress(email)); m.setRecipients(Message.RecipientType.TO,InternetAddress.parse(to,true)); m.setSubject(subject,"UTF-8");
        if(attachments.isEmpty()) m.setText(body,"UTF-8");
        else {
            Multipart multipart=new MimeMultipart();
            MimeBodyPart text=new MimeBodyPart();text.setText(body,"UTF-8");multipart.addBodyPart(text);
            for(Upload upload:attachments){
                MimeBodyPart part=new MimeBodyPart();
                part.setDataHandler(new DataHandler(upload.data));
                // Non-ASCII filenames are encoded as UTF-8 so they survive the header.
                part.setFileName(MimeUtility.encodeText(upload.name,"UTF-8",null));
                part.setDisposition(Part.ATTACHMENT);
                multipart.addBodyPart(part);
            }
            m.setContent(multipart);
        }
        // In-Reply-To and References both carry the single parent id.
        if(messageId!=null&&!messageId.isEmpty()){m.setHeader("In-Reply-To",messageId);m.setHeader("References",messageId);} Transport.send(m);
    }
    /**
     * Connection settings for one provider. The short constructor uses IMAP port 993 and no login
     * overrides. IMAP login is the override, else the local part when shortUser is set, else the
     * full address; with shortUser and no '@', substring(0,-1) throws.
     */
    static final class Provider {final String name,imap,smtp,imapLogin,smtpLogin,smtpSecret;final int imapPort;final int port;final boolean startTls,shortUser;Provider(String n,String i,String s,int p,boolean tls,boolean su){this(n,i,993,s,p,tls,su,null,null,null);}Provider(String n,String i,int ip,String s,int p,boolean tls,boolean su,String il,String sl,String ss){name=n;imap=i;imapPort=ip;smtp=s;port=p;startTls=tls;shortUser=su;imapLogin=il;smtpLogin=sl;smtpSecret=ss;}String login(String email){return imapLogin!=null?imapLogin:(shortUser?email.substring(0,email.indexOf('@')):email);}String smtpLogin(String email){return smtpLogin!=null?smtpLogin:email;}String smtpPassword(String password){return smtpSecret!=null?smtpSecret:password;}}
    /**
     * Progress is called once per body loaded. NewMail holds the checkNew counts and highest UID.
     * Attachment.path holds dotted part indexes, and size may be -1.
     */
    interface Progress{void onLoaded(Item item);} static final class NewMail{int count,unreadCount;long latestUid;} static final class Attachment{String name,type,path;long size;}
    /**
     * One outgoing attachment: data supplies the bytes through a DataHandler, and name becomes the
     * encoded filename.
     */
    static final class Upload{String name,type;DataSource data;}
    /**
     * folder, uid and uidValidity locate the message on the server. date is the sortable
     * millisecond string, sourceBox the logical scope it was listed from, and mine marks sent
     * mail.
     */
    static final class Item {String folder,id,from,address,subject,date,body,sourceBox;long uid,uidValidity;boolean mine,unread,newArrival;List<Attachment> attachments=new ArrayList<>();}
}
