/*
 * Maps a job tag to a new job: tags carry a server number after the job's base tag, so matching is
 * by prefix, and an unknown tag gives null.
 */
package net.valnelio.jnotifier.JobManager;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class MyJobCreator implements JobCreator {

    @Override
    @Nullable
    public Job create(@NonNull String tag) {
        if(tag.startsWith(ServerSyncJob.TAG)) {
            return new ServerSyncJob();
        }else if(tag.startsWith(NotificationJob.TAG)){
            return new NotificationJob();
        }else
        return null;
    }
}
