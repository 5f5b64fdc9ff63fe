/*
 * Stand-in for the provider's account server, which can't be had. It speaks the account protocol
 * the client's NetworkService speaks (one framed XML request per TLS connection, one framed reply)
 * and answers every request from its data file and the request itself; state stays in memory.
 */
package cc.vpn.stub.server;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.function.Function;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * The account server stand-in: TLS on port 1080 of the address {@code gateway.example} resolves to
 * (a hosts file given with {@code -Djdk.net.hosts.file=stubs/hosts} points it at this machine).
 * Its data is {@code stubs/cc/vpn/stub/server/data.xml} and its key {@code stubs/server.p12}, both
 * read relative to the working directory (the project root); the client trusts the certificate
 * in {@code src/main/res/raw/server}.
 * <p>
 * Test accounts (user name / password):
 * <ul>
 * <li>{@code demo} / {@code demo123}: a subscription term until 2045-12-31, e-mail verified</li>
 * <li>{@code free} / {@code free123}: no subscription</li>
 * </ul>
 * Trials add accounts {@code trial1}, {@code trial2}, ... with generated passwords, which the
 * replies carry; a contact or a device gets one trial. Store purchase claims are all refused: this
 * server holds no store key to check their signatures. {@link #issueToken(String)} makes a one-time
 * login token for a deep link ({@code vpncc://login?t=TOKEN}).
 * <p>
 * Tests call {@link #start()}; {@link #main(String[])} runs it alone.
 */
public class AccountServer {

    public static final String HOST = "gateway.example";
    public static final int PORT = 1080;

    private static final String DATA_FILE = "stubs/cc/vpn/stub/server/data.xml";
    private static final String KEY_STORE = "stubs/server.p12";
    private static final char[] KEY_STORE_PASSWORD = "account-server".toCharArray();
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** The request handler in use, kept JVM-wide: the socket is bound once per JVM. */
    private static final String HANDLER = AccountServer.class.getName() + ".handler";

    private static AccountServer instance;

    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Element servers;
    private final Element resources;
    private final Element variables;
    private final Element products;
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final List<String> trialContacts = new ArrayList<String>();
    private final List<String> trialDevices = new ArrayList<String>();
    private final List<Element> tickets = new ArrayList<Element>();
    private final List<Element> errorReports = new ArrayList<Element>();
    private final SecureRandom random = new SecureRandom();

    AccountServer(File dataFile) throws Exception {
        Element data = new SAXBuilder().build(dataFile).getRootElement();
        for (Element e : data.getChild("accounts").getChildren("account")) {
            Account account = new Account(e.getAttributeValue("username"),
                    e.getAttributeValue("password-sha1"));
            account.email = e.getAttributeValue("email");
            account.emailVerified = "true".equals(e.getAttributeValue("email-verified"));
            account.admin = "true".equals(e.getAttributeValue("admin"));
            Element term = e.getChild("term");
            if (term != null) {
                account.termStart = parseDate(term.getAttributeValue("start"));
                account.termEnd = parseDate(term.getAttributeValue("end"));
            }
            Element trial = e.getChild("trial");
            if (trial != null) {
                account.trialStart = parseDate(trial.getAttributeValue("start"));
            }
            Element vpn = e.getChild("vpn-account");
            if (vpn != null) {
                account.vpnUsername = vpn.getAttributeValue("username");
                account.vpnPassword = vpn.getAttributeValue("password");
            }
            accounts.put(account.username, account);
        }
        servers = data.getChild("servers");
        resources = data.getChild("resources");
        variables = data.getChild("variables");
        products = data.getChild("products");
    }

    /**
     * Starts the server once and returns it; later calls return the same one. Its threads are
     * daemons, so it ends with the JVM. Test sandboxes may load this class more than once: the
     * socket stays with the first, and each newly started instance answers from then on.
     */
    @SuppressWarnings("unchecked")
    public static synchronized AccountServer start() {
        if (instance == null) {
            try {
                final AccountServer server = new AccountServer(new File(DATA_FILE));
                Properties properties = System.getProperties();
                synchronized (properties) {
                    boolean listening = properties.containsKey(HANDLER);
                    properties.put(HANDLER, new Function<byte[], byte[]>() {
                        @Override
                        public byte[] apply(byte[] request) {
                            return server.answer(request);
                        }
                    });
                    if (!listening) {
                        listen();
                    }
                }
                instance = server;
            } catch (Exception e) {
                throw new IllegalStateException("Account server could not start on " + HOST + ":" + PORT, e);
            }
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Account server listening on " + HOST + ":" + PORT);
        Thread.currentThread().join();
    }

    private static void listen() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(KEY_STORE);
        try {
            keyStore.load(in, KEY_STORE_PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEY_STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);

        final SSLServerSocket serverSocket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName(HOST), PORT));

        ThreadFactory daemons = new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "account-server");
                t.setDaemon(true);
                return t;
            }
        };
        final ExecutorService workers = Executors.newCachedThreadPool(daemons);
        daemons.newThread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket socket = serverSocket.accept();
                        workers.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /** One request per connection: read a frame, answer with a frame, close. */
    @SuppressWarnings("unchecked")
    private static void serve(Socket socket) {
        try {
            socket.setSoTimeout(60000);
            byte[] request = readFrame(socket.getInputStream());
            Function<byte[], byte[]> handler = (Function<byte[], byte[]>) System.getProperties().get(HANDLER);
            writeFrame(socket.getOutputStream(), handler.apply(request));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the header up to LF (digits give the length, a 'C' marks a compressed payload, CR and
     * anything else are skipped), then exactly that many bytes. A compressed payload is the
     * uncompressed length as 4 big-endian bytes followed by zlib data.
     */
    static byte[] readFrame(InputStream in) throws IOException, DataFormatException {
        StringBuilder digits = new StringBuilder();
        boolean compressed = false;
        int b;
        while ((b = in.read()) != '\n') {
            if (b == -1) {
                throw new EOFException("Connection closed in the frame header");
            } else if (b >= '0' && b <= '9') {
                digits.append((char) b);
            } else if (b == 'C') {
                compressed = true;
            }
        }
        byte[] payload = new byte[Integer.parseInt(digits.toString())];
        new DataInputStream(in).readFully(payload);
        if (!compressed) {
            return payload;
        }
        if (payload.length < 4) {
            throw new DataFormatException("Compressed frame too short");
        }
        byte[] data = new byte[ByteBuffer.wrap(payload, 0, 4).getInt()];
        Inflater inflater = new Inflater();
        try {
            inflater.setInput(payload, 4, payload.length - 4);
            int n = 0;
            while (n < data.length && !inflater.finished()) {
                int k = inflater.inflate(data, n, data.length - n);
                if (k == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new DataFormatException("Compressed frame ends early");
                }
                n += k;
            }
        } finally {
            inflater.end();
        }
        return data;
    }

    /** Writes a frame as the client does: under 100 bytes plain, else compressed. */
    static void writeFrame(OutputStream out, byte[] data) throws IOException {
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        if (data.length < 100) {
            frame.write((data.length + "\r\n").getBytes("UTF-8"));
            frame.write(data);
        } else {
            Deflater deflater = new Deflater();
            deflater.setInput(data);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            while (!deflater.finished()) {
                z.write(chunk, 0, deflater.deflate(chunk));
            }
            deflater.end();
            frame.write(("C" + (z.size() + 4) + "\r\n").getBytes("UTF-8"));
            frame.write(ByteBuffer.allocate(4).putInt(data.length).array());
            z.writeTo(frame);
        }
        out.write(frame.toByteArray());
        out.flush();
    }

    /**
     * Makes a one-time token that logs the user in by LoginCheckRequest, as a deep link carries it.
     */
    public synchronized String issueToken(String username) {
        if (!accounts.containsKey(username)) {
            throw new IllegalArgumentException("No account " + username);
        }
        String token = randomHex(16);
        tokens.put(token, username);
        return token;
    }

    /** Answers one request document; every failure still gives a reply document. */
    synchronized byte[] answer(byte[] request) {
        Element reply;
        try {
            reply = answer(new SAXBuilder().build(new ByteArrayInputStream(request)).getRootElement());
        } catch (Exception e) {
            reply = envelope(new Element("error").setText("Bad request: " + e.getMessage()));
        }
        try {
            return new XMLOutputter(Format.getRawFormat().setEncoding("UTF-8").setOmitDeclaration(true))
                    .outputString(new Document(reply)).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private Element answer(Element request) {
        Element header = request.getChild("header");
        Element login = header != null ? header.getChild("login") : null;
        Element body = request.getChild("body");
        Element command = body != null && !body.getChildren().isEmpty() ? body.getChildren().get(0) : null;
        if (command == null) {
            return envelope(new Element("error").setText("The request has no body."));
        }
        String name = command.getName();
        if ("login-check".equals(name)) {
            return envelope(loginCheck(command, login));
        } else if ("variables".equals(name)) {
            // Answered whatever the login: the login dialog asks for them after a refused login.
            return envelope(variables());
        }
        Account account = null;
        if (login != null) {
            account = authenticate(login);
            if (account == null) {
                return authenticationFailed();
            }
        }
        Date now = new Date();
        if ("anonymous".equals(name)) {
            return envelope(addLists(new Element("anonymous"), command));
        } else if ("login".equals(name) || "status".equals(name)) {
            if (account == null) {
                return authenticationFailed();
            }
            Element reply = new Element(name).addContent(userStatus(account, now));
            return envelope(addLists(reply, command));
        } else if ("vpn-servers".equals(name)) {
            return envelope(vpnServers());
        } else if ("trial".equals(name)) {
            return envelope(trial(command, now));
        } else if ("google-play".equals(name)) {
            return envelope(googlePlay());
        } else if ("playstore-products".equals(name)) {
            return envelope(products());
        } else if ("profile-update".equals(name)) {
            if (account == null) {
                return authenticationFailed();
            }
            return envelope(profileUpdate(account, command));
        } else if ("create-ticket".equals(name)) {
            return envelope(createTicket(account, command));
        } else if ("url".equals(name)) {
            return envelope(url(command));
        } else if ("error-report".equals(name)) {
            // The report is only kept in memory; its id is its position in that list, counting
            // from 1.
            errorReports.add(command.clone());
            return envelope(new Element("error-report").setAttribute("id", Integer.toString(errorReports.size())));
        }
        return envelope(new Element("error").setText("Unknown request: " + name));
    }

    private static Element envelope(Element child) {
        return new Element("response").addContent(new Element("body").addContent(child));
    }

    private static Element authenticationFailed() {
        return new Element("authentication-failed").setText("authentication-failed");
    }

    private Account authenticate(Element login) {
        Account account = accounts.get(login.getAttributeValue("username"));
        return account != null && account.acceptsPassword(login.getAttributeValue("password")) ? account : null;
    }

    /**
     * By token: the user name and a password hash the header login then accepts. By the header
     * login: the user name alone (the client keeps the password it typed).
     */
    private Element loginCheck(Element command, Element login) {
        Element reply = new Element("login-check");
        Element token = command.getChild("token");
        if (token != null) {
            String username = tokens.remove(token.getTextTrim());
            if (username == null) {
                return reply.addContent(new Element("error-message").setText("The login link is not valid or was already used."));
            }
            Account account = accounts.get(username);
            // Issued hashes are never removed, so one token login keeps that hash usable as a
            // password until the process ends.
            String hash = randomHex(20);
            account.issuedHashes.add(hash);
            reply.addContent(new Element("username").setText(account.username));
            return reply.addContent(new Element("password").setAttribute("hash", "true").setText(hash));
        }
        Account account = login != null ? authenticate(login) : null;
        if (account == null) {
            return reply.addContent(new Element("error-message").setText("The user name or the password is wrong."));
        }
        return reply.addContent(new Element("username").setText(account.username));
    }

    /** Adds the server list and the variables when the request asks for them. */
    private Element addLists(Element reply, Element command) {
        if ("true".equals(command.getAttributeValue("servers"))) {
            reply.addContent(vpnServers());
        }
        if ("true".equals(command.getAttributeValue("variables"))) {
            reply.addContent(variables());
        }
        return reply;
    }

    private Element vpnServers() {
        Element list = new Element("vpn-servers");
        for (Element s : servers.getChildren("server")) {
            Element server = new Element("vpn-server")
                    .setAttribute("server-id", s.getAttributeValue("id"))
                    .setAttribute("uid", s.getAttributeValue("uid"))
                    .setAttribute("provider", s.getAttributeValue("provider"))
                    .setAttribute("capacity", s.getAttributeValue("capacity"));
            server.addContent(new Element("host").setText(s.getAttributeValue("host")));
            server.addContent(new Element("address").setText(s.getAttributeValue("host")));
            server.addContent(new Element("country").setAttribute("code", s.getAttributeValue("country"))
                    .setText(s.getAttributeValue("country-name")));
            Element location = new Element("location").setAttribute("location-id", s.getAttributeValue("location-id"));
            location.addContent(new Element("name").setText(s.getAttributeValue("city")));
            location.addContent(new Element("coord").setAttribute("lng", s.getAttributeValue("lng"))
                    .setAttribute("lat", s.getAttributeValue("lat")).setAttribute("alt", s.getAttributeValue("alt")));
            list.addContent(server.addContent(location));
        }
        return list;
    }

    private Element variables() {
        Element strings = new Element("strings");
        Element urls = new Element("urls");
        Element prefs = new Element("prefs");
        for (Element v : variables.getChildren()) {
            if ("url".equals(v.getName())) {
                urls.addContent(new Element("url").setAttribute("key", v.getAttributeValue("key")).setText(v.getTextTrim()));
            } else if ("text".equals(v.getName())) {
                strings.addContent(new Element("string").setAttribute("key", v.getAttributeValue("key"))
                        .setAttribute("lang", v.getAttributeValue("lang", "en")).setText(v.getTextTrim()));
            } else {
                prefs.addContent(new Element(v.getName()).setAttribute("name", v.getAttributeValue("name")).setText(v.getTextTrim()));
            }
        }
        return new Element("variables").addContent(strings).addContent(urls).addContent(prefs);
    }

    private String variable(String kind, String name) {
        for (Element v : variables.getChildren(kind)) {
            if (name.equals(v.getAttributeValue("name")) || name.equals(v.getAttributeValue("key"))) {
                return v.getTextTrim();
            }
        }
        return null;
    }

    private int trialDays() {
        return Integer.parseInt(StringUtils.defaultIfEmpty(variable("int", "trial_days"), "0"));
    }

    private Element userStatus(Account account, Date now) {
        Element status = new Element("user-status");
        boolean term = account.hasTerm(now);
        boolean trial = account.hasTrial(now, trialDays());
        if ((term || trial) && account.vpnUsername != null) {
            Element vpn = new Element("vpn-account");
            vpn.addContent(new Element("username").setText(account.vpnUsername));
            vpn.addContent(new Element("password").setText(account.vpnPassword));
            status.addContent(vpn);
            Element list = new Element("vpn-resources");
            for (Element r : resources.getChildren("resource")) {
                list.addContent(new Element("vpn-resource")
                        .setAttribute("key", r.getAttributeValue("key"))
                        .setAttribute("provider", r.getAttributeValue("provider"))
                        .setAttribute("host", r.getAttributeValue("host", ""))
                        .setAttribute("encoding", "UTF-8")
                        .setAttribute("file-name", r.getAttributeValue("file-name"))
                        .setAttribute("protocol", r.getAttributeValue("protocol"))
                        .setText(r.getText().trim() + "\n"));
            }
            status.addContent(list);
        }
        status.addContent(new Element("username").setText(account.username));
        if (account.email != null) {
            status.addContent(new Element("email").setAttribute("status", account.emailVerified ? "1" : "0")
                    .setText(account.email));
        }

        Element message = new Element("message");
        Element text = new Element("text");
        String subscription;
        if (term) {
            subscription = "until " + formatDate(account.termEnd);
            message.setAttribute("type", "success");
            text.setText("Your subscription runs " + subscription + ".");
        } else if (trial) {
            Date end = new Date(account.trialStart.getTime() + trialDays() * 86400000L);
            subscription = "trial until " + formatDate(end);
            message.setAttribute("type", "info");
            text.setText("Your trial runs until " + formatDate(end) + ".");
        } else {
            subscription = "none";
            message.setAttribute("type", "warning");
            text.setText("You have no subscription.");
        }
        message.addContent(text);
        if (!term) {
            message.addContent(new Element("link").setAttribute("type", "order"));
        }
        if (account.email != null && !account.emailVerified) {
            message.addContent(new Element("link").setAttribute("type", "status-update"));
        }
        status.addContent(message);

        Element rows = new Element("rows");
        rows.addContent(row("username", "User name", account.username));
        rows.addContent(row(null, "E-mail", account.email != null ? account.email : "-"));
        rows.addContent(row(term || trial ? null : "signup", "Subscription", subscription));
        status.addContent(rows);

        if (term) {
            Element t = new Element("term");
            t.addContent(new Element("start").setText(formatDate(account.termStart != null ? account.termStart : now)));
            t.addContent(new Element("end").setText(formatDate(account.termEnd)));
            status.addContent(t);
        }
        if (trial) {
            status.addContent(new Element("trial"));
        }
        if (account.admin) {
            status.addContent(new Element("admin"));
        }
        return status;
    }

    private static Element row(String type, String label, String value) {
        Element row = new Element("row");
        if (type != null) {
            row.setAttribute("type", type);
        }
        return row.addContent(new Element("label").setText(label)).addContent(new Element("value").setText(value));
    }

    /** A trial account for an e-mail or mobile number, and a device, that had none before. */
    private Element trial(Element command, Date now) {
        Element reply = new Element("trial");
        String email = StringUtils.trimToNull(command.getChildText("email"));
        String mobile = StringUtils.trimToNull(command.getChildText("mobile"));
        String error = null;
        if (email == null && mobile == null) {
            error = "An e-mail address or a mobile number is required.";
        } else if (email != null && !isEmail(email)) {
            error = "The e-mail address " + email + " is not valid.";
        } else if (mobile != null && !mobile.matches("\\+?[0-9 ()/-]{5,20}")) {
            error = "The mobile number " + mobile + " is not valid.";
        } else if (usedForTrial(email) || usedForTrial(mobile)) {
            error = "A trial was already given to " + (usedForTrial(email) ? email : mobile) + ".";
        } else if (!Collections.disjoint(trialDevices, devices(command))) {
            error = "A trial was already given to this device.";
        }
        if (error != null) {
            return reply.addContent(new Element("error-message").setText(error));
        }
        String password = randomPassword();
        // No mail or text message goes to the given address or number; the account exists only in
        // this process's memory.
        Account account = newAccount("trial", password);
        account.email = email;
        account.mobile = mobile;
        account.trialStart = now;
        if (email != null) {
            trialContacts.add(email.toLowerCase());
        }
        if (mobile != null) {
            trialContacts.add(mobile.replaceAll("[^0-9+]", ""));
        }
        trialDevices.addAll(devices(command));
        reply.addContent(new Element("username").setText(account.username));
        reply.addContent(new Element("password").setText(password));
        if (email != null) {
            reply.addContent(new Element("email").setText(email));
        }
        if (mobile != null) {
            reply.addContent(new Element("mobile").setText(mobile));
        }
        return reply;
    }

    /**
     * The identifiers of the device the request names, less 02:00:00:00:00:00: Android gives that
     * address to every app that may not read the real one.
     */
    private static List<String> devices(Element command) {
        List<String> devices = new ArrayList<String>();
        for (Element id : command.getChild("identifiers").getChildren("identifier")) {
            if (!"02:00:00:00:00:00".equals(id.getTextTrim())) {
                devices.add(id.getAttributeValue("type") + " " + id.getTextTrim().toLowerCase());
            }
        }
        return devices;
    }

    private boolean usedForTrial(String contact) {
        if (contact == null) {
            return false;
        }
        if (trialContacts.contains(contact.toLowerCase()) || trialContacts.contains(contact.replaceAll("[^0-9+]", ""))) {
            return true;
        }
        for (Account account : accounts.values()) {
            if (contact.equalsIgnoreCase(account.email)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A store purchase gives an account only once its signature is checked with the store's key,
     * which this server does not hold: every claim is refused.
     */
    private Element googlePlay() {
        return new Element("google-play").addContent(new Element("error-message")
                .setText("The purchase could not be verified with the store."));
    }

    private Element products() {
        Element list = new Element("playstore-products");
        for (Element p : products.getChildren("product")) {
            int months = Integer.parseInt(p.getAttributeValue("months"));
            Element product = new Element("product").setAttribute("sku", p.getAttributeValue("sku"));
            product.addContent(new Element("price").setText(p.getAttributeValue("price")));
            product.addContent(new Element("duration").setText(months + (months == 1 ? " month" : " months")));
            if (p.getAttributeValue("trial-days") != null) {
                product.addContent(new Element("trial").setText(p.getAttributeValue("trial-days") + " days"));
            }
            list.addContent(product);
        }
        return list;
    }

    private Element profileUpdate(Account account, Element command) {
        String email = StringUtils.trimToNull(command.getChildText("email"));
        if (email == null) {
            return new Element("error").setText("No e-mail address was given.");
        }
        if (!isEmail(email)) {
            return new Element("error").setText("The e-mail address " + email + " is not valid.");
        }
        if (email.equalsIgnoreCase(account.email)) {
            return new Element("error").setText("The e-mail address " + email + " is already saved.");
        }
        // No confirmation mail goes out, and nothing here sets emailVerified back to true, so a
        // changed address stays unverified for the life of the process.
        account.email = email;
        account.emailVerified = false;
        return new Element("success").setText("The e-mail address " + email + " was saved.");
    }

    private Element createTicket(Account account, Element command) {
        Element reply = new Element("create-ticket");
        String email = StringUtils.trimToNull(command.getChildText("email"));
        Element errors = new Element("errors");
        if (email == null) {
            errors.addContent(new Element("error").setText("The e-mail address is required."));
        } else if (!isEmail(email)) {
            errors.addContent(new Element("error").setText("The e-mail address " + email + " is not valid."));
        }
        if (StringUtils.isBlank(command.getChildText("subject"))) {
            errors.addContent(new Element("error").setText("The subject is required."));
        }
        if (StringUtils.isBlank(command.getChildText("message"))) {
            errors.addContent(new Element("error").setText("The message is required."));
        }
        if (!errors.getChildren().isEmpty()) {
            return reply.addContent(errors);
        }
        Element ticket = command.clone();
        if (account != null) {
            ticket.setAttribute("username", account.username);
        }
        // The ticket is only kept in memory; no mail is sent to the address the reply names.
        tickets.add(ticket);
        return reply.addContent(new Element("success").setText("Ticket " + tickets.size()
                + " was created. The answer goes to " + email + "."));
    }

    private Element url(Element command) {
        Element reply = new Element("url");
        String url = variable("url", command.getAttributeValue("key", ""));
        if (url == null) {
            return reply;
        }
        StringBuilder query = new StringBuilder();
        try {
            for (Element param : command.getChildren("param")) {
                query.append(query.length() == 0 ? '?' : '&')
                        .append(URLEncoder.encode(param.getAttributeValue("name"), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getText(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return reply.setText(url + query);
    }

    private Account newAccount(String prefix, String password) {
        int n = 1;
        while (accounts.containsKey(prefix + n)) {
            n++;
        }
        Account account = new Account(prefix + n, sha1Hex(password));
        account.vpnUsername = "vpn-" + account.username;
        account.vpnPassword = randomPassword();
        accounts.put(account.username, account);
        return account;
    }

    private static boolean isEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
    }

    private String randomPassword() {
        String chars = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append(chars.charAt(random.nextInt(chars.length())));
        }
        return password.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return toHex(b);
    }

    private static String sha1Hex(String s) {
        try {
            return toHex(MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static Date parseDate(String text) throws ParseException {
        return text != null ? new SimpleDateFormat(DATE_FORMAT).parse(text) : null;
    }

    private static String formatDate(Date date) {
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }
}
