package easy.facebook.downloader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.CookieManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The tests' one helper: signs in with a session cookie, writes the site document that the site
 * replacement reads (system property facebook.site) and waits for background work.
 */
public class TestSite {
    public static File dir;
    public static File doc;
    // The folder of the next signIn: media() fills it first, as its calls are signIn's arguments.
    private static File next;

    /**
     * Writes {"accounts": {"100": ...}, body} with six friends, points facebook.site at it and signs
     * in as account 100. body holds the "users", "groups", "pages" and "albums" entries.
     */
    public static void signIn(String body) throws IOException {
        dir = next != null ? next : Files.createTempDirectory("site").toFile();
        next = null;
        doc = new File(dir, "site.json");
        StringBuilder friends = new StringBuilder();
        String[] names = {"Bob Ray", "Carla Diaz", "Dan Ho", "Eve Kim", "Finn Moe", "Gus Lee"};
        for (int i = 0; i < names.length; i++) {
            friends.append(i == 0 ? "" : ",").append("{\"id\":\"f").append(i).append("\",\"name\":\"").append(names[i]).append("\"}");
        }
        write(doc, "{\"accounts\":{\"100\":{\"name\":\"Ana Lopez\",\"friends\":[" + friends + "]}}"
                + (body.isEmpty() ? "" : "," + body) + "}");
        System.setProperty("facebook.site", doc.getPath());
        CookieManager.getInstance().setCookie("https://m.facebook.com", "c_user=100");
    }

    /**
     * A JSON array of n items prefix0..prefix(n-1), each with its bytes in a file behind the URL
     * under urlKey ("url" for photos, "hd_src" or "videoUrl" for videos).
     */
    public static String media(String prefix, int n, String urlKey, String ext) throws IOException {
        if (next == null) {
            next = Files.createTempDirectory("site").toFile();
        }
        StringBuilder items = new StringBuilder("[");
        for (int i = 0; i < n; i++) {
            File file = new File(next, prefix + i + ext);
            write(file, "bytes of " + prefix + i);
            items.append(i == 0 ? "" : ",").append("{\"id\":\"").append(prefix).append(i).append("\",\"")
                    .append(urlKey).append("\":\"").append(file.toURI()).append("\"}");
        }
        return items.append("]").toString();
    }

    public static JsonObject read() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(doc.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public static void write(File file, String text) throws IOException {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time, until the condition holds (5 s at most).
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }
}
