package serverjobs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

import DorneRio.BaseClasses.Rule;
import ixriNor.mainPackage.AppContextHolder;
import marketserver.MarketServer;

/**
 * Starts the market server replacement in this JVM (state kept in a temporary folder, so a test can
 * read what the server stored) and points the app at it through its debug-properties file.
 * Other market users (not this device) are played by plain HTTP calls.
 */
final class Backend {
    static String host;
    static File data;

    static void start(Application app) throws Exception {
        if (data == null) {
            data = Files.createTempDirectory("market").toFile();
            System.setProperty("marketserver.data", data.getAbsolutePath());
        }
        // The app's "host" debug setting takes a host only (http: port 80), so the server gets a loopback address of its own.
        if (host == null) host = "127.2." + (1 + (int) (Math.random() * 250)) + "." + (1 + (int) (Math.random() * 250));
        MarketServer.start(host, 80);
        AppContextHolder.appContext = app;
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = new File(app.getExternalFilesDir(null), "DorneRio");
        dir.mkdirs();
        Files.writeString(new File(dir, "debug").toPath(), "host=" + host + "\nscheme=http\n");
    }

    static void stop() {
        MarketServer.stop();
    }

    /** What the server stored (its state file). */
    static JSONObject state() throws Exception {
        return new JSONObject(Files.readString(new File(data, "state.json").toPath()));
    }

    static JSONObject call(String route, JSONObject body, String... headers) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + "/ws/" + route + ".php").openConnection();
        for (int i = 0; i + 1 < headers.length; i += 2) c.setRequestProperty(headers[i], headers[i + 1]);
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream os = c.getOutputStream()) { os.write(body.toString().getBytes(StandardCharsets.UTF_8)); }
        }
        try (InputStream in = c.getInputStream()) { return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
    }

    /** Another market user registers and uploads the rule; returns its global id. */
    static long uploadByOtherUser(String email, String nickname, Rule rule, String story) throws Exception {
        call("DorneRioRulesMarket/registerUser", new JSONObject().put("UserEmail", email).put("Nickname", nickname)
                .put("CountryCode", "US").put("Gender", "1").put("DateOfBirth", "1990-01-01").put("IsPro", false));
        JSONObject up = call("DorneRioRulesMarket/uploadRule", new JSONObject().put("UserEmail", email).put("RuleId", rule.ruleId)
                .put("RuleConfig", rule.getHashString()).put("RuleDesc", rule.description).put("RuleStory", story)
                .put("TriggerTypeInternalName", rule.trigger.getInternalName()).put("ActionTypeInternalName", rule.action.getInternalName()));
        return up.getLong("GlobalRuleId");
    }
}
