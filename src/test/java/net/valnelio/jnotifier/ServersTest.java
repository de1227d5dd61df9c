package net.valnelio.jnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

import net.valnelio.jnotifier.JobManager.NotificationJob;
import net.valnelio.jnotifier.JobManager.ServerSyncJob;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The servers' settings, from the first start to their removal. */
public class ServersTest extends AppTest {

    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static JobRequest onlyJob(String tag) {
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(tag).size());
        return JobManager.instance().getAllJobRequestsForTag(tag).iterator().next();
    }

    private RecyclerView serverList(ServersActivity activity) {
        RecyclerView list = activity.findViewById(R.id.server_list);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    @Test
    public void firstStartOpensLogin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(main));
        assertTrue(main.isFinishing());
    }

    @Test
    public void addServerSavesItSchedulesItsSyncAndOpensMain() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_url, " http://localhost:8080/ ");
        type(login, R.id.login_email, "ana@exemplo.com");
        type(login, R.id.login_password, " segredo ");
        Spinner period = login.findViewById(R.id.login_time);
        period.setSelection(2);
        assertEquals("6 horas", period.getSelectedItem());
        login.findViewById(R.id.login_button).performClick();

        assertEquals("http://localhost:8080/", prefs().getString("URL0", null));
        assertEquals("ana@exemplo.com", prefs().getString("LOGIN0", null));
        assertEquals(" segredo ", prefs().getString("PASSWORD0", null));
        assertEquals(6, prefs().getInt("UPDATE0", 0));
        assertEquals("0,", prefs().getString("NUMBERS", null));
        JobRequest sync = onlyJob(ServerSyncJob.TAG + 0);
        assertTrue(sync.isPeriodic());
        assertEquals(TimeUnit.HOURS.toMillis(6), sync.getIntervalMs());
        assertEquals(MainActivity.class.getName(), next(login));
    }

    @Test
    public void emptyFieldIsMarkedAndNothingIsSaved() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_url, "http://localhost:8080/");
        login.findViewById(R.id.login_button).performClick();

        assertNull(((EditText) login.findViewById(R.id.login_url)).getError());
        assertEquals(login.getString(R.string.login_empty),
                ((EditText) login.findViewById(R.id.login_email)).getError().toString());
        assertNull(((EditText) login.findViewById(R.id.login_password)).getError());
        assertEquals(login.getString(R.string.login_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("NUMBERS"));
        assertNull(next(login));
    }

    @Test
    public void listShowsEachServerAddsAfterTheLastNumberAndBackGoesToMain() {
        saveServer(0, "http://localhost:1/a", "ana", "x", 1);
        saveServer(2, "http://localhost:1/b", "bia", "y", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings_button).performClick();
        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = serverList(servers);

        assertEquals(3, list.getChildCount());
        assertEquals("http://localhost:1/b", text(list, 1, R.id.server_text));
        assertEquals("bia", text(list, 1, R.id.user_text));
        assertEquals(servers.getString(R.string.add_server), ((TextView) list.getChildAt(2)).getText());
        list.getChildAt(2).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(servers).getNextStartedActivity()).setup().get();
        type(login, R.id.login_url, "http://c.exemplo/");
        type(login, R.id.login_email, "cid");
        type(login, R.id.login_password, "z");
        login.findViewById(R.id.login_button).performClick();
        assertEquals("0,2,3,", prefs().getString("NUMBERS", null));
        assertEquals(ServersActivity.class.getName(), next(login));

        servers = Robolectric.buildActivity(ServersActivity.class).setup().get();
        servers.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(servers));
    }

    @Test
    public void editFillsTheFormKeepsTheNumberAndReturnsToTheList() {
        saveServer(0, "http://a.exemplo/", "ana", "x", 1);
        saveServer(1, "http://b.exemplo/", "bia", "y", 12);
        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();
        serverList(servers).getChildAt(1).performClick();
        Intent edit = shadowOf(servers).getNextStartedActivity();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, edit).setup().get();
        assertEquals(login.getString(R.string.login_title_edit),
                ((TextView) login.findViewById(R.id.login_title)).getText().toString());
        assertEquals("http://b.exemplo/", ((EditText) login.findViewById(R.id.login_url)).getText().toString());
        assertEquals("bia", ((EditText) login.findViewById(R.id.login_email)).getText().toString());
        assertEquals("y", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
        assertEquals("12 horas", ((Spinner) login.findViewById(R.id.login_time)).getSelectedItem());
        type(login, R.id.login_email, "beatriz");
        login.findViewById(R.id.login_button).performClick();

        assertEquals("beatriz", prefs().getString("LOGIN1", null));
        assertEquals("0,1,", prefs().getString("NUMBERS", null));
        assertEquals(TimeUnit.HOURS.toMillis(12), onlyJob(ServerSyncJob.TAG + 1).getIntervalMs());
        assertEquals(ServersActivity.class.getName(), next(login));

        login = Robolectric.buildActivity(LoginActivity.class, edit).setup().get();
        login.onBackPressed();
        assertEquals(ServersActivity.class.getName(), next(login));
    }

    @Test
    public void removeCancelsTheServersJobsAndForgetsIt() throws Exception {
        saveServer(0, "http://a.exemplo/", "ana", "x", 1);
        saveServer(1, "http://b.exemplo/", "bia", "y", 1);
        prefs().edit().putString("JSON0", "{\"notificacoes\": [{\"datahora\": \"2999-01-01 00:00:00\","
                + " \"titulo\": \"t\", \"descricao\": \"d\", \"url\": \"http://x/\"}]}").commit();
        ServerSyncJob.scheduleJob(0, 1);
        ServerSyncJob.scheduleJob(1, 1);
        NotificationJob.scheduleJob(app, 0);
        onlyJob(NotificationJob.TAG + 0);

        ServersActivity servers = Robolectric.buildActivity(ServersActivity.class).setup().get();
        RecyclerView list = serverList(servers);
        list.getChildAt(0).findViewById(R.id.delete_button).performClick();
        list = serverList(servers);

        assertTrue(JobManager.instance().getAllJobRequestsForTag(ServerSyncJob.TAG + 0).isEmpty());
        assertTrue(JobManager.instance().getAllJobRequestsForTag(NotificationJob.TAG + 0).isEmpty());
        onlyJob(ServerSyncJob.TAG + 1);
        for (String key : new String[] {"URL0", "LOGIN0", "PASSWORD0", "UPDATE0", "JSON0"}) {
            assertFalse(key, prefs().contains(key));
        }
        assertEquals("1,", prefs().getString("NUMBERS", null));
        assertEquals(2, list.getChildCount());
        assertEquals("http://b.exemplo/", text(list, 0, R.id.server_text));
    }
}
