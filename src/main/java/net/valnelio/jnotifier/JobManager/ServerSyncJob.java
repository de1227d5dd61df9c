package net.valnelio.jnotifier.JobManager;

import android.support.annotation.NonNull;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.valnelio.jnotifier.Constants;
import net.valnelio.jnotifier.Utils;

/*
Job que tem por função manter a lista de notificações sempre atualizadas, através de uma checagem
de x em x horas
 */
public class ServerSyncJob extends Job{

    public static final String TAG = "SyncJob";

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {

        final int number = params.getExtras().getInt(Constants.SERVER_NUMBER,0);
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean updated = new AtomicBoolean(false);

        Utils.updateServer(number, getContext(), new Utils.UpdateInterface() {
            @Override
            public void action(boolean success) {

                if(success){
                    Log.i("JOB", "servidor atualizado com sucesso");

                }else{
                    Log.i("JOB", "erro ao atualizar o servidor");
                }
                updated.set(success);
                done.countDown();
            }
        });

        // The answer comes on the main thread; this job's thread waits for it, so the job (and its
        // wake lock) lasts until the reply is stored, and a failed update counts as a failure.
        try {
            done.await();
        } catch (InterruptedException e) {
            return Result.FAILURE;
        }
        return updated.get() ? Result.SUCCESS : Result.FAILURE;
    }

    /**
     * Repeats every hours hours with a five-minute flex window. The tag includes the server
     * number, so rescheduling replaces that server's earlier periodic job.
     */
    public static void scheduleJob(int number, int hours){

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putInt(Constants.SERVER_NUMBER, number);

        new JobRequest.Builder(TAG+number)
                .setUpdateCurrent(true)
                .setExtras(extras)
        .setPeriodic(TimeUnit.HOURS.toMillis(hours), TimeUnit.MINUTES.toMillis(5))
        .build()
        .schedule();
    }
}
