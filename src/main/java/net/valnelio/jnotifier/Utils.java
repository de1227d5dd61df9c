/*
 * Shared helpers for the server list, server sync and system notifications. updateServer posts the
 * server's stored login and password to its stored url through one lazily made Volley queue. On a
 * reply it saves the body as that server's notification JSON, has NotificationJob schedule the
 * next entry from it, and reports true to the callback, while a request error reports false. The
 * server numbers themselves are kept as one comma-separated preference string.
 */
package net.valnelio.jnotifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import net.valnelio.jnotifier.JobManager.NotificationJob;

import org.json.JSONException;

public final class Utils {

    // One queue for the whole app: each queue starts its own dispatcher threads, which are never stopped.
    private static RequestQueue requestQueue;

    /**
     * Receives the outcome of updateServer: true once the reply is stored, false on a request
     * error.
     */
    public interface UpdateInterface{
        void action(boolean success);
    }

    /**
     * Each preference key is a base key with the server number appended, so servers keep separate
     * url, login, password and JSON.
     */
    public static void updateServer(final int number, final Context context, final UpdateInterface callback){
        final SharedPreferences prefs = context.getSharedPreferences(Constants.PREFERENCES_NAME,Context.MODE_PRIVATE);

        StringRequest jsonRequest = new StringRequest(
                Request.Method.POST,
                prefs.getString(Constants.KEY_URL+number, ""),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        Log.i("UPDATE", "success");

                        final SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString(Constants.KEY_JSON+number, response);
                        // commit writes synchronously, so the JSON is in place before scheduleJob
                        // reads it back on the next line.
                        prefsEditor.commit();

                        try {
                            NotificationJob.scheduleJob(context,number);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // Called with true even when scheduling threw, since the reply itself was
                        // stored.
                        callback.action(true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("UPDATE", "error: "+error.getLocalizedMessage());
                        callback.action(false);
                    }
                }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", prefs.getString(Constants.KEY_LOGIN+number,""));
                params.put("senha", prefs.getString(Constants.KEY_PASSWORD+number,""));
                return params;
            }
        };
        synchronized (Utils.class) {
            if (requestQueue == null) {
                // The application context keeps the long-lived queue from holding on to an
                // activity.
                requestQueue = Volley.newRequestQueue(context.getApplicationContext());
            }
            requestQueue.add(jsonRequest);
        }
    }

    /**
     * Same as the overload below, with no tap action.
     */
    public static void showNotification(Context context, String title, String desc){
        showNotification(context, title, desc, null);
    }

    public static void showNotification(Context context, String title, String desc, PendingIntent i){
        Notification.Builder builder =
                new Notification.Builder(context)
                        .setLargeIcon( BitmapFactory.decodeResource(context.getResources(), R.mipmap.notificador))
                        .setSmallIcon(R.drawable.ic_notificator_white)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(desc);


        if(i!=null){
            builder.setContentIntent(i);
        }

        // The id is the current time in whole seconds, folded into int range; two notifications in
        // the same second share an id, so the later one replaces the earlier.
        int id = (int)((new Date().getTime()/1000L)%Integer.MAX_VALUE);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(id, builder.build());
    }

    public static ArrayList<Integer> readServerList(Context context){
        ArrayList<Integer> numbers = new ArrayList<Integer>();

        final SharedPreferences prefs = context.getSharedPreferences(Constants.PREFERENCES_NAME,Context.MODE_PRIVATE);
        final String numbersString = prefs.getString(Constants.KEY_NUMBERS,"");

        // Empty tokens are skipped, so the trailing comma that saveServerList writes adds nothing;
        // a token that is not an integer throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(numbersString,",");
        while(st.hasMoreTokens()){
            numbers.add(Integer.parseInt(st.nextToken()));
        }
        return numbers;
    }

    public static void saveServerList(Context context, ArrayList<Integer> numbers){
        StringBuilder sb = new StringBuilder();
        // Each number gets a comma after it, e.g. [3, 7] becomes "3,7,"; an empty list stores an
        // empty string.
        for(int i=0;i<numbers.size();i++){
            sb.append(numbers.get(i));
            sb.append(",");
        }

        final SharedPreferences prefs = context.getSharedPreferences(Constants.PREFERENCES_NAME,Context.MODE_PRIVATE);
        prefs.edit().putString(Constants.KEY_NUMBERS,sb.toString()).commit();
    }
}
