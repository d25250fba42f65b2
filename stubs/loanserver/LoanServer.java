// A stand-in for the loan app's back-end server (the real one is not served here): a small JDK-only
// HTTP server (com.sun.net.httpserver) that answers every endpoint the app calls from its own
// in-memory state (accounts, PINs, reset codes, invite codes, loans, messages, shares), seeded from a
// plain line file (stubs/loanserver/seed.txt).
// Run from the project root: java stubs/loanserver/LoanServer.java [port] [seedFile]   (default port 18085)
// In tests: LoanServer s = LoanServer.start(0, seedPath); ... s.port() ...; s.stop();
package loanserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Answers the app's endpoints from in-memory accounts, loans, messages, shares, invite codes,
 * bills and slides that are read once from the seed file, so any change made through a request is
 * lost when the server stops. Each request is routed by the first segment of its path, under a
 * lock on the server object, so no two handlers run at once. Every reply is assembled by hand as
 * plain text, JSON or HTML. Any exception is answered with the text PDOException and status 200.
 * Pictures are solid-colour PNGs generated from their names rather than stored images.
 */
public class LoanServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final String PDO = "PDOException";

    /** One customer account with its loans, share statements and message thread. */
    static class Account {
        String phone, fname = "", lname = "", pin = "", idno = "", email = "", deviceid = "", uniqid = "";
        String status = "pending", accountNo = "", shareContibution = "0", totalShares = "0", role = "member";
        String photo = "", idPhoto = "", idPhotoBack = "", images = "", resetCode;
        double limit;
        final List<Loan> loans = new ArrayList<>();
        final List<String[]> shares = new ArrayList<>();   // {month, monthly contribution, total shares}
        final List<Message> messages = new ArrayList<>();

        String name() { return fname + " " + lname; }

        boolean active() { return "active".equalsIgnoreCase(status); }

        Loan unpaidLoan() {
            for (Loan l : loans) if (!l.paid) return l;
            return null;
        }
    }

    /** A loan taken by an account. */
    static class Loan {
        LocalDateTime date;
        String type = "Instant loan", disbursed = "0";
        double principal, total, interest;
        int period = 4;
        boolean paid;

        boolean shopping() { return type.toLowerCase(Locale.ROOT).contains("shopping"); }
    }

    /** A "talk to us" message and its reply (null while unanswered). */
    static class Message {
        String time, text, responseTime, response;
    }

    /** Advance terms, sent as label#rate#fee. */
    static class Terms {
        String label = "", rate = "0", fee = "0";

        String field() { return label + "#" + rate + "#" + fee; }
    }

    /** An HTTP reply: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private final HttpServer server;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Set<String> inviteCodes = new LinkedHashSet<>();
    private final List<String[]> bills = new ArrayList<>();   // {Name, Description, photo name}
    private final List<String> slides = new ArrayList<>();    // photo names
    private final Terms cash = new Terms(), shop = new Terms();
    private final Random random = new SecureRandom();

    private LoanServer(int port, Path seedFile) throws IOException {
        loadSeed(seedFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port) with the state read from seedFile. */
    public static LoanServer start(int port, Path seedFile) {
        try {
            return new LoanServer(port, seedFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Stops the server at once. */
    public void stop() { server.stop(0); }

    /** The port the server listens on. */
    public int port() { return server.getAddress().getPort(); }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18085;
        Path seed = Paths.get(args.length > 1 ? args[1] : "stubs/loanserver/seed.txt");
        LoanServer s = start(port, seed);
        System.out.println("Loan server stand-in on http://127.0.0.1:" + s.port() + "/ (seed " + seed + ")");
    }

    // ---------------------------------------------------------------- seed

    private void loadSeed(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] parts = line.split("\\|");
            Map<String, String> f = new HashMap<>();
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0) f.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
            }
            switch (parts[0].trim()) {
                case "terms": {
                    Terms t = "shop".equals(f.get("kind")) ? shop : cash;
                    t.label = f.getOrDefault("label", "");
                    t.rate = f.getOrDefault("rate", "0");
                    t.fee = f.getOrDefault("fee", "0");
                    break;
                }
                case "invite":
                    inviteCodes.add(f.get("code"));
                    break;
                case "account": {
                    Account a = new Account();
                    a.phone = f.get("phone");
                    a.fname = f.getOrDefault("fname", "");
                    a.lname = f.getOrDefault("lname", "");
                    a.pin = f.getOrDefault("pin", "");
                    a.idno = f.getOrDefault("idno", "");
                    a.email = f.getOrDefault("email", "");
                    a.deviceid = f.getOrDefault("deviceid", "");
                    a.uniqid = f.getOrDefault("uniqid", "");
                    a.status = f.getOrDefault("status", "pending");
                    a.limit = number(f.getOrDefault("limit", "0"));
                    a.accountNo = f.getOrDefault("accountNo", "");
                    a.shareContibution = f.getOrDefault("shareContibution", "0");
                    a.totalShares = f.getOrDefault("Totalshares", "0");
                    a.role = f.getOrDefault("role", "member");
                    a.photo = f.getOrDefault("photo", "");
                    accounts.put(a.phone, a);
                    break;
                }
                case "loan": {
                    Loan l = new Loan();
                    l.date = LocalDateTime.parse(f.get("date"), TIME);
                    l.type = f.getOrDefault("type", "Instant loan");
                    l.principal = number(f.get("principal"));
                    l.total = number(f.get("total"));
                    l.interest = number(f.getOrDefault("interest", "0"));
                    l.period = Integer.parseInt(f.getOrDefault("period", "4"));
                    l.disbursed = f.getOrDefault("disbursed", "0");
                    l.paid = "1".equals(f.get("paid"));
                    accounts.get(f.get("phone")).loans.add(l);
                    break;
                }
                case "bill":
                    bills.add(new String[]{f.get("name"), f.get("description"), f.get("photo")});
                    break;
                case "slide":
                    slides.add(f.get("photo"));
                    break;
                case "share":
                    accounts.get(f.get("phone")).shares.add(new String[]{f.get("month"), f.get("contribution"), f.get("total")});
                    break;
                case "message": {
                    Message m = new Message();
                    m.time = f.get("time");
                    m.text = f.get("text");
                    m.responseTime = f.get("responsetime");
                    m.response = f.get("response");
                    accounts.get(f.get("phone")).messages.add(m);
                    break;
                }
                default:
                    throw new IOException("Unknown seed line: " + line);
            }
        }
    }

    // ---------------------------------------------------------------- http plumbing

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> p = params(ex);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port() : host) + "/";
            synchronized (this) {
                reply = route(path, p, base);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = text(PDO);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    /** Query parameters plus, for POST, the form-encoded body. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private Reply route(String path, Map<String, String> p, String base) throws IOException {
        String[] seg = path.split("/", 2);
        String rest = seg.length > 1 ? seg[1] : "";
        switch (seg[0]) {
            case "account": return json(accountJson(accounts.get(rest)));
            case "check_device": return text(checkDevice(p));
            case "confirm_pin": return text(confirmPin(p));
            case "send_reset_pin": return text(sendResetPin(p));
            case "send_reset_pin_device": return text(sendResetPinDevice(p));
            case "update_pin": return text(updatePin(p));
            case "confirm_phone": return text(accounts.containsKey(arg(p, "phone")) ? "success" : "not found");
            case "verify_details": return text(verifyDetails(p));
            case "validate_account": return text(validateAccount(p));
            case "update_preferences": return json(updatePreferences(p));
            case "check_existing_loans": return text(checkExistingLoans(p));
            case "prequalify": return text(prequalify(p));
            case "prequalify_text": return text(prequalifyText(p));
            case "check_amount": return json(checkAmount(p));
            case "borrow": return text(borrow(p));
            case "bills": return json(bills(base));
            case "images": return json(images(base));
            case "static":
                return rest.endsWith(".png") ? new Reply(200, "image/png", png(rest)) : notFound();
            case "terms_link": return text(base + "pages/terms");
            case "privacy_link": return text(base + "pages/privacy");
            case "faq_link": return text(base + "pages/faq");
            case "share_link": return text("Get instant loans with Demo Loans: " + base + "pages/website");
            case "pages": {
                String page = page(rest, base);
                return page == null ? notFound() : html(page);
            }
            case "update_profile": return text(updateProfile(p));
            case "register_step_one": return text(registerStepOne(p));
            case "register": return text(register(p));
            case "loan_statement": return html(loanStatement(p));
            case "schedule": return json(schedule(p));
            case "shares": return json(shares(p));
            case "messages": return json(messages(p));
            case "send_message": return text(sendMessage(p));
            default: return notFound();
        }
    }

    // ---------------------------------------------------------------- device, PIN and recovery

    private String checkDevice(Map<String, String> p) {
        Account a = byDevice(arg(p, "uniqid"));
        if (a == null) return "x#NEWDEVICE";
        if (!a.deviceid.equals(arg(p, "deviceid"))) return "x#AUNIQ";
        return "success-1-" + a.phone + "-x-" + a.name() + "-x-" + cash.field() + "-" + shop.field();
    }

    private String confirmPin(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        if (a == null) return "This phone number is not registered.";
        if (!a.uniqid.equals(arg(p, "uniqid"))) return "This account is not registered on this device.";
        if (!a.pin.equals(arg(p, "pin"))) return "Wrong PIN, please try again.";
        return "success";
    }

    private String sendResetPin(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        if (a == null || !a.uniqid.equals(arg(p, "uniqid"))) return "This phone number is not registered on this device.";
        return issueResetCode(a);
    }

    private String sendResetPinDevice(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        if (a == null) return "This phone number is not registered.";
        if (!a.idno.equals(arg(p, "idno"))) return "The ID number does not match our records.";
        return issueResetCode(a);
    }

    /** Keeps a new random 4-digit code on the account and "sends" it by SMS (printed to stdout). */
    private String issueResetCode(Account a) {
        a.resetCode = String.format("%04d", random.nextInt(10000));
        System.out.println("SMS to " + a.phone + ": your reset code is " + a.resetCode);
        return "success";
    }

    private String updatePin(Map<String, String> p) {
        String code = arg(p, "resetcode"), phone = arg(p, "mpesano");
        String pin = arg(p, "newresetcode"), confirm = arg(p, "confirmresetcode");
        Account a = null;
        for (Account x : accounts.values()) {
            if (!code.isEmpty() && code.equals(x.resetCode) && (phone.isEmpty() || phone.equals(x.phone))) a = x;
        }
        if (a == null) return "Invalid reset code";
        if (!pin.equals(confirm)) return "The new PINs do not match";
        if (!pin.matches("\\d{4}")) return "The PIN must be 4 digits";
        a.pin = pin;
        a.resetCode = null;
        return "success";
    }

    private String verifyDetails(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        if (a == null || !a.idno.equals(arg(p, "idno")) || !a.pin.equals(arg(p, "pin"))
                || !a.email.isEmpty() && !a.email.equalsIgnoreCase(arg(p, "email"))
                || !a.fname.equalsIgnoreCase(arg(p, "fname"))
                || !a.lname.equalsIgnoreCase(arg(p, "sname"))) {
            return "The details you entered do not match our records";
        }
        moveToDevice(a, arg(p, "deviceid"), arg(p, "uniqid"));
        return "success";
    }

    private String validateAccount(Map<String, String> p) {
        Account a = byDevice(arg(p, "unique"));
        if (a == null) return "failed-0";
        return a.active() ? "success-1" : "success-0";
    }

    private String updatePreferences(Map<String, String> p) {
        Account a = byDevice(arg(p, "unique"));
        if (a == null) return "{\"success\":0,\"message\":\"No account is registered on this device\"}";
        return "{\"success\":1,\"message\":\"" + esc("success-" + a.phone + "-" + a.name()) + "\"}";
    }

    // ---------------------------------------------------------------- loans

    private String checkExistingLoans(Map<String, String> p) {
        Account a = accounts.get(arg(p, "username"));
        if (a == null) return "No account was found for this phone number.";
        if (!a.active()) return "Your account is not active yet. You will be notified once it is approved.";
        Loan l = a.unpaidLoan();
        if (l != null) return "You have an existing unpaid loan of " + num(l.total) + ". Kindly repay it first.";
        return "success";
    }

    private String prequalify(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        if (a == null || !a.active() || a.limit <= 0) return "no record exists";
        return "unclaimed borrow exists-" + (long) a.limit + "-" + cash.field();
    }

    private String prequalifyText(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        if (a == null) return "Ooops, we could not find your account";
        if (!a.active()) return "Ooops, your account is awaiting approval";
        if (a.limit <= 0) return "Ooops, no limit yet";
        return "You qualify for a loan of up to <b>KES " + String.format(Locale.US, "%,d", (long) a.limit) + "</b>";
    }

    private String checkAmount(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        List<String> approval = new ArrayList<>(), offers = new ArrayList<>();
        if (a != null) {
            for (Loan l : a.loans) {
                if (l.paid) continue;
                approval.add(obj("amount", num(l.principal), "loandisbursed", l.disbursed, "loantype", l.type));
                if (l.shopping()) {
                    offers.add(obj("amount", num(l.principal), "loandisbursed", l.disbursed, "loanapproved", l.disbursed));
                }
            }
        }
        return "{\"success\":" + (offers.isEmpty() ? 0 : 1) + ",\"shoppingoffer\":" + arr(offers)
                + ",\"approvalstatus\":" + arr(approval) + "}";
    }

    private String borrow(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        if (a == null || !a.uniqid.equals(arg(p, "uniqueid"))) return "This account is not registered on this device.";
        if (!a.active()) return "Your account is not active yet.";
        double principal = number(arg(p, "principle"));
        if (!(principal > 0)) return "Please enter a valid loan amount";
        if (principal > a.limit) return "Amount exceeds your loan limit";
        if (a.unpaidLoan() != null) return "You have an existing unpaid loan. Kindly repay it first.";
        Loan l = new Loan();
        l.date = LocalDateTime.now().withNano(0);
        l.principal = principal;
        l.interest = orZero(number(arg(p, "interestamount")));
        double total = number(arg(p, "totalloan"));
        l.total = Double.isNaN(total) ? principal + l.interest : total;
        String weeks = arg(p, "period").replaceAll("\\D", "");
        l.period = weeks.isEmpty() ? 4 : Integer.parseInt(weeks);
        l.type = arg(p, "loantype").isEmpty() ? "Instant loan" : arg(p, "loantype");
        l.disbursed = "1".equals(arg(p, "loandisbursed")) ? "1" : "0";
        a.loans.add(l);
        return "success";
    }

    private String loanStatement(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        StringBuilder b = new StringBuilder("<html><body><h3>Loan statement</h3>");
        if (a == null || a.loans.isEmpty()) {
            b.append("<p>You have no loans yet.</p>");
        } else {
            b.append("<table border=\"1\" cellpadding=\"4\"><tr><th>Date</th><th>Type</th><th>Principal</th>"
                    + "<th>Total</th><th>Status</th></tr>");
            for (Loan l : a.loans) {
                String status = l.paid ? "Paid" : "1".equals(l.disbursed) ? "Unpaid" : "Pending";
                b.append("<tr><td>").append(l.date.format(DAY)).append("</td><td>").append(htmlEsc(l.type))
                        .append("</td><td>").append(num(l.principal)).append("</td><td>").append(num(l.total))
                        .append("</td><td>").append(status).append("</td></tr>");
            }
            b.append("</table>");
        }
        return b.append("</body></html>").toString();
    }

    private String schedule(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        Loan l = a == null ? null : a.unpaidLoan();
        List<String> rows = new ArrayList<>();
        if (l != null) {
            for (int i = 1; i <= l.period; i++) {
                rows.add(obj("Date", l.date.plusWeeks(i).format(DAY), "Principal", num(l.principal / l.period),
                        "Commission", num((l.total - l.principal) / l.period), "Amount", num(l.total / l.period)));
            }
        }
        return arr(rows);
    }

    // ---------------------------------------------------------------- content

    private String bills(String base) {
        List<String> rows = new ArrayList<>();
        for (String[] b : bills) rows.add(obj("Name", b[0], "Description", b[1], "Photo", base + "static/" + b[2] + ".png"));
        return arr(rows);
    }

    private String images(String base) {
        List<String> rows = new ArrayList<>();
        for (String s : slides) rows.add(obj("imageurl", base + "static/" + s + ".png"));
        return arr(rows);
    }

    /** A small solid-colour PNG whose colour follows the name. */
    private static byte[] png(String name) throws IOException {
        int w = 160, h = 100;
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, rgb);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String page(String name, String base) {
        String title, body;
        switch (name) {
            case "terms":
                title = "Terms and Conditions";
                body = "Loans are repaid in four weekly instalments. Interest and an admin fee apply as shown before you borrow.";
                break;
            case "privacy":
                title = "Privacy Policy";
                body = "We keep your phone number, ID details and device identifiers only to run your account.";
                break;
            case "faq":
                title = "Frequently Asked Questions";
                body = "<b>How do I raise my limit?</b> Repay on time.<br><b>How long does approval take?</b> Usually a day.";
                break;
            case "short_terms":
                title = "Loan Terms";
                body = "By borrowing you agree to repay the total amount within the loan period.";
                break;
            case "website":
                title = "Demo Loans";
                body = "Instant loans on your phone. Read our <a href=\"" + base + "pages/terms\">terms</a>.";
                break;
            default:
                return null;
        }
        return "<html><head><title>" + title + "</title></head><body><h2>" + title + "</h2><p>" + body + "</p></body></html>";
    }

    // ---------------------------------------------------------------- profile and registration

    private String updateProfile(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        if (a == null) return "No account was found for this phone number.";
        if (!arg(p, "photo").isEmpty()) a.photo = arg(p, "photo");
        if (!arg(p, "idphoto").isEmpty()) a.idPhoto = arg(p, "idphoto");
        if (!arg(p, "idphotoback").isEmpty()) a.idPhotoBack = arg(p, "idphotoback");
        return "success";
    }

    private String registerStepOne(Map<String, String> p) {
        if (!inviteCodes.contains(arg(p, "Code"))) return "Invalid invite code";
        if (accounts.containsKey(arg(p, "Phone"))) return "This phone number is already registered";
        return "Success";
    }

    private String register(Map<String, String> p) {
        String phone = arg(p, "mpesano");
        if (phone.isEmpty()) return "Please enter your phone number";
        if (accounts.containsKey(phone)) return "This phone number is already registered";
        if ((arg(p, "fname") + arg(p, "lname")).contains("-")) return "Names must not contain '-'";
        Account a = new Account();
        a.phone = phone;
        a.fname = arg(p, "fname");
        a.lname = arg(p, "lname");
        a.idno = arg(p, "idno");
        a.pin = arg(p, "pin");
        a.photo = arg(p, "profile");
        a.images = arg(p, "images");
        int n = accounts.size() + 1;
        while (accountNoTaken(String.format("DL%06d", n))) n++;
        a.accountNo = String.format("DL%06d", n);
        moveToDevice(a, arg(p, "deviceid"), arg(p, "uniqueid"));
        accounts.put(phone, a);
        return "Success";
    }

    // ---------------------------------------------------------------- shares and messages

    private String shares(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        List<String> rows = new ArrayList<>();
        if (a != null) {
            for (String[] s : a.shares) rows.add(obj("month", s[0], "monthlycontribution", s[1], "totalshares", s[2]));
        }
        return arr(rows);
    }

    private String messages(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        List<String> rows = new ArrayList<>();
        if (a != null) {
            for (Message m : a.messages) {
                rows.add(obj("enquirytime", m.time, "mymessage", m.text,
                        "responsetime", String.valueOf(m.responseTime), "responsemessage", String.valueOf(m.response)));
            }
        }
        return arr(rows);
    }

    private String sendMessage(Map<String, String> p) {
        Account a = accounts.get(arg(p, "phone"));
        if (a == null) return "No account was found for this phone number.";
        if (arg(p, "message").isEmpty()) return "Please type a message";
        Message m = new Message();
        m.time = LocalDateTime.now().format(TIME);
        m.text = arg(p, "message");
        a.messages.add(m);
        return "success";
    }

    // ---------------------------------------------------------------- helpers

    private Account byDevice(String uniqid) {
        if (uniqid.isEmpty()) return null;
        for (Account a : accounts.values()) if (uniqid.equals(a.uniqid)) return a;
        return null;
    }

    /** Puts the account on this device; any other account on it is taken off. */
    private void moveToDevice(Account a, String deviceid, String uniqid) {
        for (Account other : accounts.values()) {
            if (other != a && !uniqid.isEmpty() && uniqid.equals(other.uniqid)) {
                other.uniqid = "";
                other.deviceid = "";
            }
        }
        a.deviceid = deviceid;
        a.uniqid = uniqid;
    }

    private boolean accountNoTaken(String no) {
        for (Account a : accounts.values()) if (no.equals(a.accountNo)) return true;
        return false;
    }

    private static String accountJson(Account a) {
        if (a == null) return "[]";
        return "[" + obj("name", a.name(), "email", a.email, "status", a.active() ? "active" : "pending",
                "phone", a.phone, "idNumber", a.idno, "loanLimit", num(a.limit), "accountNo", a.accountNo,
                "shareContibution", a.shareContibution, "Totalshares", a.totalShares, "role", a.role,
                "photo", a.photo, "idPhoto", a.idPhoto, "idPhotoBack", a.idPhotoBack, "deviceUniqId", a.uniqid,
                "images", a.images) + "]";
    }

    private static String arg(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    /** Parses a number, ignoring thousands separators and currency text; NaN when there is none. */
    private static double number(String s) {
        try {
            return Double.parseDouble(s.replaceAll("[^0-9.\\-]", ""));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static double orZero(double d) { return Double.isNaN(d) ? 0 : d; }

    /** A whole number without decimals, any other with two. */
    private static String num(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.format(Locale.US, "%.2f", d);
    }

    /** A JSON object of string values from key, value pairs. */
    private static String obj(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) b.append(',');
            b.append('"').append(esc(kv[i])).append("\":\"").append(esc(kv[i + 1])).append('"');
        }
        return b.append('}').toString();
    }

    private static String arr(List<String> items) { return "[" + String.join(",", items) + "]"; }

    private static String esc(String s) {
        if (s == null) return "";
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.toString();
    }

    private static String htmlEsc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Reply text(String s) { return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    private static Reply json(String s) { return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    private static Reply html(String s) { return new Reply(200, "text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8)); }

    private static Reply notFound() { return new Reply(404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8)); }
}
