package com.quarinor.standins;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * Stand-in for the account server (not part of the app): a plain sign-in service at
 * https://account.example/v1/... It registers accounts, logs them in with the stored password
 * (the app sends its MD5), issues access and refresh tokens and refreshes and ends them, and keeps
 * each account's profile. Every captcha and SMS code is made per request and kept in
 * {@link #captchas} / {@link #smsCodes} and in {@link #log}. The portrait service
 * (https://portrait.example/pic/) stores an uploaded avatar as a file in a temporary folder and
 * serves it back. Also registers the router cloud ({@link RouterCloudStandIn}) and the mall's
 * addresses ({@link MallAddressStandIn}).
 */
public final class AccountStandIn {

    /** One account, as stored. */
    public static final class Account {
        public final String uid;
        public final String phone;
        public volatile String passwordMd5;
        public volatile String nickname = "";
        public volatile String sex = "";
        public volatile String img = "";

        Account(String uid, String phone, String passwordMd5) {
            this.uid = uid;
            this.phone = phone;
            this.passwordMd5 = passwordMd5;
        }
    }

    /** One issued access token. */
    public static final class Token {
        public final Account account;
        public final String refresh;
        public volatile long expiresAt;
        public volatile boolean ended;

        Token(Account account, String refresh, long expiresAt) {
            this.account = account;
            this.refresh = refresh;
            this.expiresAt = expiresAt;
        }
    }

    /** Seconds an access token lives; a refresh token lives a day longer. */
    public static final long ACCESS_SECONDS = 7200;

    private static final AccountStandIn INSTANCE = new AccountStandIn();
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Accounts by phone number. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Access tokens as issued. */
    public final Map<String, Token> tokens = new ConcurrentHashMap<>();
    /** Refresh token -> account. */
    public final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
    /** Authorization codes issued (the app's client identity; calls without a token name one). */
    public final java.util.Set<String> authorizations = ConcurrentHashMap.newKeySet();
    /** Captcha id -> the code its image shows. */
    public final Map<String, String> captchas = new ConcurrentHashMap<>();
    /** Phone -> the last SMS code sent to it. */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** Each request as "path params", and each code sent, in order. */
    public final List<String> log = new CopyOnWriteArrayList<>();
    private final File pictures;

    private AccountStandIn() {
        try {
            pictures = Files.createTempDirectory("portrait").toFile();
            pictures.deleteOnExit();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static AccountStandIn get() {
        return INSTANCE;
    }

    static void register() {
        StandIns.host(INSTANCE::account, "account.example", "accountsym.example");
        StandIns.host(INSTANCE::portrait, "portrait.example");
        RouterCloudStandIn.register();
        MallAddressStandIn.register();
    }

    /** Registers an account directly (for the start and a test's own setup), as the register page would. */
    public Account addAccount(String phone, String password) {
        Account account = new Account(String.valueOf(100000 + accounts.size() + 1), phone, md5(password));
        accounts.put(phone, account);
        log.add("account " + phone);
        return account;
    }

    /**
     * For the start and a test's stored login: registers the account if it is new and logs it in,
     * as the login page does. Returns the login answer (access_token, refresh_token, uid, expiries).
     */
    public synchronized Map<String, String> signIn(String phone, String password) throws IOException {
        if (!accounts.containsKey(phone)) {
            addAccount(phone, password);
        }
        Map<String, String> login = new java.util.HashMap<>();
        login.put("phonenumber", phone);
        login.put("password", md5(password));
        String json = answer("login", login, null);
        Map<String, String> answer = new java.util.HashMap<>();
        for (String key : new String[] {"access_token", "access_token_expire", "refresh_token", "refresh_token_expire", "uid"}) {
            answer.put(key, field(json, key));
        }
        return answer;
    }

    /** The account that holds this access token while it is live, else null. */
    public Account accountOf(String accessToken) {
        Token token = accessToken == null ? null : tokens.get(accessToken);
        return token == null || token.ended || token.expiresAt <= System.currentTimeMillis() ? null : token.account;
    }

    /** The error code for a token: "0" live, "5" expired (refreshable), "26" unknown or ended. */
    public String tokenError(String accessToken) {
        Token token = accessToken == null ? null : tokens.get(accessToken);
        if (token == null || token.ended) {
            return "26";
        }
        return token.expiresAt <= System.currentTimeMillis() ? "5" : "0";
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String random(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) {
            code.append(RANDOM.nextInt(10));
        }
        return code.toString();
    }

    static String quote(String text) {
        if (text == null) {
            return "null";
        }
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String error(String code) {
        return "{\"error\":" + quote(code) + "}";
    }

    static String bearer(HttpExchange exchange) {
        return exchange.getRequestHeaders().getFirst("Authorization");
    }

    private void account(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/v1/", "");
        Map<String, String> p = Http.params(exchange, Http.body(exchange));
        log.add(path + " " + p);
        Http.json(exchange, answer(path, p, bearer(exchange)));
    }

    private synchronized String answer(String path, Map<String, String> p, String auth) throws IOException {
        String phone = p.get("phonenumber");
        if (phone == null) {
            phone = p.get("mailaddress");
        }
        Account account = phone == null ? null : accounts.get(phone);
        switch (path) {
            case "authorization": {
                String code = random(16);
                authorizations.add(code);
                return "{\"error\":\"0\",\"authorizationcode\":" + quote(code) + "}";
            }
            case "captcha": {
                String id = random(12);
                String code = random(4);
                captchas.put(id, code);
                log.add("captcha-code " + id + " " + code);
                return "{\"error\":\"0\",\"captchaid\":" + quote(id) + ",\"captcha\":" + quote(captchaImage(code)) + "}";
            }
            case "checkPhonenumber":
                return error(account == null ? "0" : "14");
            case "verificationMsg": {
                String expected = captchas.remove(String.valueOf(p.get("captchaid")));
                if (expected == null) {
                    return error("36");
                }
                if (!expected.equals(p.get("captcha"))) {
                    return error("37");
                }
                return sendSms(phone);
            }
            case "verificationCode":
                return phone == null ? error("1") : sendSms(phone);
            case "verifyVerificationCode":
                return error(phone != null && p.get("verificationcode") != null
                        && p.get("verificationcode").equals(smsCodes.get(phone)) ? "0" : "1");
            case "account": {
                if (account != null) {
                    return error("24");
                }
                String sent = smsCodes.get(String.valueOf(phone));
                if (sent == null) {
                    return error("23");
                }
                if (!sent.equals(p.get("verificationcode"))) {
                    return error("1");
                }
                smsCodes.remove(phone);
                Account created = addAccount(phone, "");
                created.passwordMd5 = p.get("password");
                return error("0");
            }
            case "forgetpassword": {
                if (account == null) {
                    return error("7");
                }
                String sent = smsCodes.get(phone);
                if (sent == null || !sent.equals(p.get("verificationcode"))) {
                    return error("1");
                }
                smsCodes.remove(phone);
                account.passwordMd5 = p.get("newpassword");
                endTokens(account);
                return error("0");
            }
            case "login": {
                if (account == null) {
                    return error("7");
                }
                if (!account.passwordMd5.equalsIgnoreCase(String.valueOf(p.get("password")))) {
                    return error("8");
                }
                String access = random(32);
                String refresh = random(32);
                tokens.put(access, new Token(account, refresh, System.currentTimeMillis() + ACCESS_SECONDS * 1000));
                refreshTokens.put(refresh, account);
                return "{\"error\":\"0\",\"access_token\":" + quote(access) + ",\"access_token_expire\":\"" + ACCESS_SECONDS
                        + "\",\"refresh_token\":" + quote(refresh) + ",\"refresh_token_expire\":\"" + (ACCESS_SECONDS + 86400)
                        + "\",\"uid\":" + quote(account.uid) + "}";
            }
            case "token": {
                Account owner = auth == null ? null : refreshTokens.get(auth);
                if (owner == null) {
                    return error("6");
                }
                String access = random(32);
                tokens.put(access, new Token(owner, auth, System.currentTimeMillis() + ACCESS_SECONDS * 1000));
                return "{\"error\":\"0\",\"access_token\":" + quote(access) + ",\"access_token_expire\":\"" + ACCESS_SECONDS
                        + "\",\"scope\":\"write\",\"token_type\":\"bearer\"}";
            }
            default:
                break;
        }
        // Calls that need a live access token.
        String status = tokenError(auth);
        if (!"0".equals(status)) {
            return "{\"error\":" + quote(status) + ",\"token_status\":" + quote(status) + "}";
        }
        Account me = tokens.get(auth).account;
        switch (path) {
            case "verifyToken":
                return "{\"error\":\"0\",\"token_status\":\"0\",\"uid\":" + quote(me.uid) + "}";
            case "accountDetail": {
                String data = "{\"uid\":" + quote(me.uid) + ",\"phonenumber\":" + quote(me.phone) + ",\"accountname\":"
                        + quote(me.phone) + ",\"nickname\":" + quote(me.nickname) + ",\"sex\":" + quote(me.sex)
                        + ",\"img\":" + quote(me.img) + "}";
                return "{\"error\":\"0\",\"data\":" + data + ",\"phonenumber\":" + quote(me.phone) + ",\"username\":"
                        + quote(me.nickname) + ",\"headimageurl\":" + quote(me.img) + "}";
            }
            case "logout":
                tokens.get(auth).ended = true;
                refreshTokens.remove(tokens.get(auth).refresh);
                return error("0");
            case "password":
                if (!me.passwordMd5.equalsIgnoreCase(String.valueOf(p.get("oldpassword")))) {
                    return error("8");
                }
                me.passwordMd5 = p.get("newpassword");
                return error("0");
            case "property": {
                String data = String.valueOf(p.get("data"));
                String nickname = field(data, "nickname");
                String sex = field(data, "sex");
                if (nickname != null) {
                    me.nickname = nickname;
                }
                if (sex != null) {
                    me.sex = sex;
                }
                return error("0");
            }
            default:
                return error("404");
        }
    }

    /** A string field of a flat JSON object, or null. */
    static String field(String json, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    private String sendSms(String phone) {
        String code = random(6);
        smsCodes.put(phone, code);
        log.add("sms-code " + phone + " " + code);
        return "{\"error\":\"0\",\"reason\":\"\"}";
    }

    private void endTokens(Account account) {
        for (Token token : tokens.values()) {
            if (token.account == account) {
                token.ended = true;
                refreshTokens.remove(token.refresh);
            }
        }
    }

    /** Ends an access token's time now, so the next call finds it expired (refreshable). */
    public void expire(String accessToken) {
        Token token = tokens.get(accessToken);
        if (token != null) {
            token.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    /** Ends a token and its refresh token, as the server does when the session is revoked. */
    public void revoke(String accessToken) {
        Token token = tokens.get(accessToken);
        if (token != null) {
            token.ended = true;
            refreshTokens.remove(token.refresh);
        }
    }

    /** A small PNG whose stripes stand for the code's digits (the code itself is in {@link #captchas}). */
    private static String captchaImage(String code) throws IOException {
        BufferedImage image = new BufferedImage(code.length() * 8, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < image.getWidth(); x++) {
            int digit = code.charAt(x / 8) - '0';
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, y < digit + 3 ? 0x203040 : 0xF0F0F0);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** Uploaded avatars, by file name. */
    public File picture(String name) {
        return new File(pictures, name);
    }

    private void portrait(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = Http.body(exchange);
        log.add(path);
        if (path.startsWith("/pic/files/")) {
            File file = picture(path.substring("/pic/files/".length()).replace("/", ""));
            if (file.isFile()) {
                Http.send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
            } else {
                Http.send(exchange, 404, "text/plain", "no picture");
            }
            return;
        }
        Account me = accountOf(bearer(exchange));
        if (me == null) {
            Http.json(exchange, error("26"));
        } else if (path.equals("/pic/upload")) {
            byte[] picture = multipartFile(body, exchange.getRequestHeaders().getFirst("Content-Type"));
            String name = me.uid + "-" + random(6) + ".png";
            Files.write(picture(name).toPath(), picture);
            me.img = "https://portrait.example/pic/files/" + name;
            Http.json(exchange, "{\"error\":\"0\",\"url\":" + quote(me.img) + "}");
        } else if (path.equals("/pic/avatarUrl")) {
            Http.json(exchange, "{\"error\":\"0\",\"avatarUrl\":" + quote(me.img) + "}");
        } else {
            Http.send(exchange, 404, "text/plain", "no page");
        }
    }

    /** The first file part of a multipart/form-data body. */
    static byte[] multipartFile(byte[] body, String type) {
        String boundary = "--" + type.substring(type.toLowerCase(Locale.ROOT).indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head > 0 && part.substring(0, head).contains("filename=")) {
                String data = part.substring(head + 4);
                if (data.endsWith("\r\n")) {
                    data = data.substring(0, data.length() - 2);
                }
                return data.getBytes(StandardCharsets.ISO_8859_1);
            }
        }
        return new byte[0];
    }
}
