package net.valnelio.jnotifier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evernote.android.job.JobConfig;
import com.evernote.android.job.JobManager;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.function.BooleanSupplier;

import notificationserver.NotificationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as the manifest starts it (JNotifierApplication, then the activity under test), with the
 * settings written the way LoginActivity writes them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected Path data;
    protected HttpServer server;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        JobConfig.setCloseDatabase(true);
    }

    /** JobManager is a static singleton: drop it, so the next test's Application makes its own. */
    @After
    public void stopAppAndServer() throws Exception {
        Method destroy = JobManager.class.getDeclaredMethod("destroy");
        destroy.setAccessible(true);
        destroy.invoke(JobManager.instance());
        if (server != null) {
            server.stop(0);
        }
    }

    /** Starts the stand-in notification server (stubs/) on a free port, serving these data lines. */
    protected String startServer(String... lines) throws IOException {
        data = Files.createTempFile("dados", ".txt");
        writeData(lines);
        server = NotificationServer.start(0, data);
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    protected void writeData(String... lines) throws IOException {
        Files.write(data, Arrays.asList(lines));
    }

    /** A data line of the stand-in's file: its fields joined by tabs. */
    protected static String line(String... fields) {
        return String.join("\t", fields);
    }

    /** The server's date format, seconds from now. */
    protected static String at(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + seconds * 1000));
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    protected void saveServer(int number, String url, String login, String password, int hours) {
        prefs().edit().putString("URL" + number, url).putString("LOGIN" + number, login)
                .putString("PASSWORD" + number, password).putInt("UPDATE" + number, hours)
                .putString("NUMBERS", prefs().getString("NUMBERS", "") + number + ",").commit();
    }

    protected static <T extends View> T cell(RecyclerView list, int row, int id) {
        return list.getChildAt(row).findViewById(id);
    }

    protected static String text(RecyclerView list, int row, int id) {
        return ((TextView) cell(list, row, id)).getText().toString();
    }

    /** Runs the main looper, where Volley answers, until the condition holds or 10 s pass. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue("timed out", condition.getAsBoolean());
    }
}
