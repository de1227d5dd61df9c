/*
 * Turns one server's stored notification list into a chain of exact one-off jobs. scheduleJob
 * reads the JSON that Utils.updateServer saved, takes the earliest entry not yet due and schedules
 * a job whose extras carry it. onRunJob shows that notification, whose tap opens the url, then
 * calls scheduleJob again for the next entry.
 */
package net.valnelio.jnotifier.JobManager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.valnelio.jnotifier.Constants;
import net.valnelio.jnotifier.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationJob extends Job{

    public static final String TAG = "NotificationJob";

    @Override
    @NonNull
    protected Result onRunJob(@NonNull Params params) {

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(params.getExtras().getString("url","")));
        PendingIntent pi = PendingIntent.getActivity(getContext(), 0, i, PendingIntent.FLAG_ONE_SHOT);

        Utils.showNotification(getContext(),
                params.getExtras().getString("titulo",""),
                params.getExtras().getString("descricao",""),
                pi);


        try {
            // Rescheduling after showing keeps the chain going; parse errors are only printed, and
            // the job still reports success.
            scheduleJob(getContext(),params.getExtras().getInt(Constants.SERVER_NUMBER,0));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return Result.SUCCESS;
    }

    public static void scheduleJob(Context context, int server) throws JSONException, ParseException{

        final SharedPreferences prefs = context.getSharedPreferences(Constants.PREFERENCES_NAME, Context.MODE_PRIVATE);

        // An absent entry yields an empty string, which the JSONObject constructor rejects with
        // JSONException.
        final String json = prefs.getString(Constants.KEY_JSON+server, "");

        final JSONObject object = new JSONObject(json);
        final JSONArray array = object.getJSONArray(Constants.JSON_NOTIFICATIONS);

        if(array.length()==0){
            return;
        }

        final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        final Calendar cal = Calendar.getInstance();
        // Shifting now ten seconds ahead treats entries due within that window as already passed.
        cal.add(Calendar.SECOND, 10);
        final Date now = cal.getTime();

        // the list is newest first: find the first entry already due, the one before it is the next to show
        int i=0;
        for(i=0;i<array.length();i++){
            final JSONObject not = array.getJSONObject(i);
            final Date date = df.parse(not.getString(Constants.JSON_DATE));
            if(date.before(now)){
                break;
            }
        }

        // After the loop i is the first due index, or the array length if none is due, so the
        // oldest entry is then chosen; e.g. entries at +60s, +20s, -5s stop at 2 and pick 1.
        i--;

        // -1 means the newest entry is already due, so nothing remains to schedule.
        if(i<0){
            return;
        }

        final JSONObject not = array.getJSONObject(i);
        final Date date = df.parse(not.getString(Constants.JSON_DATE));

        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("titulo", not.getString(Constants.JSON_TITLE));
        extras.putString("descricao", not.getString(Constants.JSON_DESC));
        extras.putString("url", not.getString(Constants.JSON_URL));
        extras.putInt(Constants.SERVER_NUMBER, server);

        // The delay is never negative because the chosen date is not before the shifted now;
        // updating the current job replaces any pending one with the same server tag.
        new JobRequest.Builder(TAG + server)
                .setUpdateCurrent(true)
                .setExact(date.getTime()-now.getTime())
                .setExtras(extras)
                .build()
                .schedule();
    }
}
