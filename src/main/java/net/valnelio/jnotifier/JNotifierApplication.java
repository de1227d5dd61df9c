package net.valnelio.jnotifier;

import android.app.Application;

import com.evernote.android.job.JobManager;

import net.valnelio.jnotifier.JobManager.MyJobCreator;

/**
 * Creates the JobManager and hands it the app's jobs, before any activity or job schedules one.
 */
public class JNotifierApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        JobManager.create(this).addJobCreator(new MyJobCreator());
    }
}
