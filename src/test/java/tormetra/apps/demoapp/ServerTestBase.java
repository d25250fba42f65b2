package tormetra.apps.demoapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import loanserver.LoanServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the server stand-in from its seed on the port the app's server_url setting names, fresh for
 * each test, and waits for the app's Volley replies by running the main looper.
 */
public abstract class ServerTestBase {

    /** ANDROID_ID under which the seed account is registered. */
    protected static final String SEED_DEVICE = "a1b2c3d4e5f60708";
    protected static final String SEED_PHONE = "254712345678";
    private static final Path SEED = Paths.get("stubs/loanserver/seed.txt");

    protected LoanServer server;
    private PrintStream out;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @Before
    public void startServer() {
        // The server prints the reset codes it "sends by SMS"; keep a copy to read them back.
        out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                out.write(b);
                log.write(b);
            }
        }, true));
        server = LoanServer.start(port(), SEED);
    }

    private static int port() {
        Application app = RuntimeEnvironment.getApplication();
        return Uri.parse(app.getString(R.string.server_url)).getPort();
    }

    /** The text of the seed the server starts from. */
    protected static String seed() throws IOException {
        return new String(Files.readAllBytes(SEED), StandardCharsets.UTF_8);
    }

    /** Restarts the server on its port from this seed text, as a server holding those records answers. */
    protected void restartFrom(String seed) throws IOException {
        server.stop();
        Path file = Files.createTempFile("seed", ".txt");
        file.toFile().deleteOnExit();
        Files.write(file, seed.getBytes(StandardCharsets.UTF_8));
        server = LoanServer.start(port(), file);
    }

    @After
    public void stopServer() {
        server.stop();
        System.setOut(out);
    }

    /** The last reset code the server sent to the phone, or null. */
    protected String resetCodeSentTo(String phone) {
        Matcher m = Pattern.compile("SMS to " + phone + ": your reset code is (\\d+)").matcher(log.toString());
        String code = null;
        while (m.find()) code = m.group(1);
        return code;
    }

    /** Runs the main looper until the condition holds; fails after 15 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A form POST to the server, as an earlier run of the app would have sent it. */
    protected static String post(String path, String... keyValues) throws IOException {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            if (i > 0) body.append('&');
            body.append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url) + path;
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
