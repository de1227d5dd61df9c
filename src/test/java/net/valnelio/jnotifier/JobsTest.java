package net.valnelio.jnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.v14.PlatformAlarmServiceExact;
import com.evernote.android.job.v21.PlatformJobService;

import java.util.Set;

import net.valnelio.jnotifier.JobManager.NotificationJob;
import net.valnelio.jnotifier.JobManager.ServerSyncJob;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The background jobs, run through android-job's own services as the platform runs them. */
public class JobsTest extends AppTest {

    private static String pendingNotification() {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(NotificationJob.TAG + 0);
        return requests.size() == 1 ? requests.iterator().next().getExtras().getString("titulo", null) : null;
    }

    /** Starts the scheduled sync job the way the platform's JobScheduler does; returns its id. */
    private int runPendingSyncJob() {
        JobInfo info = app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0);
        assertEquals(PlatformJobService.class.getName(), info.getService().getClassName());
        Robolectric.buildService(PlatformJobService.class).create().get().onStartJob(new JobParameters(null, null,
                info.getId(), info.getExtras(), info.getTransientExtras(), null, 0, false, false, false, null, null, null));
        return info.getId();
    }

    @Test
    public void periodicSyncStoresTheReplyAndSchedulesTheSoonestEntry() throws Exception {
        String url = startServer(line("usuario", "ana@exemplo.com", "segredo"),
                line("notificacao", "ana@exemplo.com", at(7200), "Depois", "d", "http://x/depois", "0", "0", "0"),
                line("notificacao", "ana@exemplo.com", at(3600), "Logo", "d", "http://x/logo", "0", "0", "0"),
                line("notificacao", "ana@exemplo.com", at(-3600), "Antes", "d", "http://x/antes", "0", "0", "0"));
        saveServer(0, url, "ana@exemplo.com", "segredo", 1);
        ServerSyncJob.scheduleJob(0, 1);

        runPendingSyncJob();
        waitFor(() -> pendingNotification() != null);

        assertTrue(prefs().getString("JSON0", "").contains("\"Antes\""));
        assertEquals("Logo", pendingNotification());
        assertNotNull(shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm());
    }

    @Test
    public void periodicSyncWaitsForTheReplyAndCountsAFailure() throws Exception {
        String url = startServer(line("usuario", "ana@exemplo.com", "segredo"));
        server.stop(0);
        saveServer(0, url, "ana@exemplo.com", "segredo", 1);
        ServerSyncJob.scheduleJob(0, 1);

        int id = runPendingSyncJob();
        waitFor(() -> JobManager.instance().getJobRequest(id).getFailureCount() == 1);
    }

    @Test
    public void dueNotificationIsPostedAndTheNextOneScheduled() throws Exception {
        long written = System.currentTimeMillis();
        prefs().edit().putString("JSON0", "{\"notificacoes\": ["
                + "{\"datahora\": \"" + at(3600) + "\", \"titulo\": \"Depois\", \"descricao\": \"d\", \"url\": \"http://x/depois\"},"
                + "{\"datahora\": \"" + at(14) + "\", \"titulo\": \"Agora\", \"descricao\": \"Sala 3\", \"url\": \"http://x/agora\"}]}").commit();
        NotificationJob.scheduleJob(app, 0);
        assertEquals("Agora", pendingNotification());

        // The job is due ten seconds before its entry.
        Thread.sleep(Math.max(0, written + 5000 - System.currentTimeMillis()));
        shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(PlatformAlarmServiceExact.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(PlatformAlarmServiceExact.class, start).create().startCommand(0, 1);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitFor(() -> "Depois".equals(pendingNotification()));

        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Agora", shadowOf(posted).getContentTitle());
        assertEquals("Sala 3", shadowOf(posted).getContentText());
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse("http://x/agora"), tap.getData());
    }
}
