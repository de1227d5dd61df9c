/*
 * Supplies two fixed tabs, each a NotificationFragment built once around its own list. updateLists
 * refills those same list objects in place from the JSON saved for a server, then tells both
 * fragments to refresh. Non-hidden notifications are split by comparing their date with the
 * current time. Later ones go to the second tab and the rest to the first.
 */
package net.valnelio.jnotifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.valnelio.jnotifier.notification.NotificationFragment;
import net.valnelio.jnotifier.notification.NotificationItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private static final int TAB_NUMBER = 2;
    /**
     * These list instances are handed to the fragments at construction and are only cleared and
     * refilled, never reassigned, so the fragments always see current data.
     */
    private List<NotificationItem> pastList;
    private List<NotificationItem> futureList;
    private NotificationFragment pastFragment;
    private NotificationFragment futureFragment;
    private Context context;

    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
        pastList = new ArrayList<>();
        futureList = new ArrayList<>();
        pastFragment = NotificationFragment.newInstance(pastList);
        futureFragment = NotificationFragment.newInstance(futureList);

    }

    private void generateLists(int server) throws JSONException, ParseException {
        SharedPreferences preferences = context.getSharedPreferences(Constants.PREFERENCES_NAME,Context.MODE_PRIVATE);
        // A missing key yields an empty string, which JSONObject rejects with JSONException. That
        // exception reaches the caller of updateLists.
        JSONObject jsonObject = new JSONObject(preferences.getString(Constants.KEY_JSON+server,""));
        JSONArray array = jsonObject.getJSONArray(Constants.JSON_NOTIFICATIONS);
        // With only a pattern given, parsing uses the device's default time zone and locale.
        SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date currentDate = new Date();
        for(int i=0;i<array.length();i++){
            JSONObject jsonElement = array.getJSONObject(i);
            NotificationItem item = new NotificationItem();
            // Entries whose hidden flag is non-zero are skipped. For the rest, every field is
            // required; a missing one throws and stops the loop, leaving the lists partly filled.
            if (jsonElement.getInt(Constants.JSON_HIDDEN) == 0) {
                item.date = parser.parse(jsonElement.getString(Constants.JSON_DATE));
                item.title = jsonElement.getString(Constants.JSON_TITLE);
                item.description = jsonElement.getString(Constants.JSON_DESC);
                item.url = jsonElement.getString(Constants.JSON_URL);
                item.visualized = jsonElement.getInt(Constants.JSON_VISUALIZED) != 0;
                item.confirmed = jsonElement.getInt(Constants.JSON_CONFIRMED) != 0;
                // before() is strict, so an item dated exactly now goes to the past list.
                if(currentDate.before(item.date)){
                    futureList.add(item);
                }else{
                    pastList.add(item);
                }
            }

        }
        // Only the upcoming list is reversed, so it shows in the opposite of the JSON order, while
        // the past list keeps the JSON order.
        Collections.reverse(futureList);
    }

    public void updateLists(int server) throws JSONException, ParseException {
        // Clearing first keeps entries from the previously shown server out of the tabs.
        pastList.clear();
        futureList.clear();
        generateLists(server);
        pastFragment.updateData();
        futureFragment.updateData();
    }

    @Override
    public Fragment getItem(int position) {

        switch(position){
            case 0:
                return pastFragment;
            case 1:
                return futureFragment;
            default:
                // Only positions 0 and 1 exist, matching TAB_NUMBER.
                return null;
        }
    }

    @Override
    public int getCount() {
        return TAB_NUMBER;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position){
            case 0:
                return context.getString(R.string.tab1);
            case 1:
                return context.getString(R.string.tab2);
            default:
                return null;
        }
    }
}
