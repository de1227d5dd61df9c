/*
 * Shows one configured server's notifications in two tabs, with a spinner to switch servers by
 * login name. If no servers are stored, it forwards to LoginActivity instead. selectServer is the
 * one entry point for loading. It either rebuilds MainPagerAdapter's lists from the JSON already
 * saved for the server, or, when none is saved or the floating button forces it, requests an
 * update through Utils.updateServer and rebuilds on success. While a request runs the progress bar
 * stays visible, and that visibility blocks further selections.
 */
package net.valnelio.jnotifier;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private TextView textView;
    private ProgressBar loading;
    private ArrayList<Integer> serverList;
    /**
     * Id of the server currently shown. The update callback reads this field when it fires, so it
     * sees the latest value rather than the id at request time.
     */
    private int selectedServer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        serverList = Utils.readServerList(getApplicationContext());
        // With no servers, none of the views below are looked up. The activity only launches the
        // login screen and closes.
        if(serverList.isEmpty()){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        else{
            textView = (TextView) findViewById(R.id.textview);
            loading = (ProgressBar) findViewById(R.id.loading_spinner);
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(),this);
            viewPager = (ViewPager) findViewById(R.id.view_pager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setVisibility(View.VISIBLE);

            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(viewPager);

            ImageView imageView = (ImageView) findViewById(R.id.settings_button);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), ServersActivity.class);
                    startActivity(intent);
                    // This screen is finished here; ServersActivity's back handling starts a fresh
                    // MainActivity, which reads the server list again.
                    finish();
                }
            });

            //preparing the spinner
            selectedServer = serverList.get(0);
            SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCES_NAME,MODE_PRIVATE);
            ArrayList<String> spinnerElements = new ArrayList<String>();
            for(int i = 0; i < serverList.size(); i++){
                // Spinner entries follow serverList order, so spinner position i corresponds to
                // serverList index i. If no login is stored for an id, its entry shows an empty
                // string.
                spinnerElements.add(preferences.getString(Constants.KEY_LOGIN+serverList.get(i),""));
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, spinnerElements);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner spinner = (Spinner) findViewById(R.id.server_spinner);
            spinner.setAdapter(dataAdapter);
            spinner.setOnItemSelectedListener(this);

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // force true fetches again even when JSON is already saved for the current
                    // server.
                    selectServer(selectedServer,true);
                }
            });

            // Shows the first server from saved JSON if any exists, otherwise fetches it.
            selectServer(serverList.get(0),false);
        }
    }

    /**
     * Shows serverId's notifications and first moves the pager to tab 0. A call made while the
     * progress bar is visible, i.e. during a running request, does nothing at all and is not
     * queued.
     */
    private void selectServer(int serverId, boolean force){
        if(loading.getVisibility()!=View.VISIBLE) {
            textView.setVisibility(View.GONE);
            selectedServer = serverId;
            viewPager.setCurrentItem(0);
            final SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCES_NAME,MODE_PRIVATE);
            // Fetches when nothing is saved under this id or when the caller forces it. Otherwise
            // the saved JSON is parsed directly without a network request.
            if (!preferences.contains(Constants.KEY_JSON + selectedServer) ||force) {
                //get new data
                fadeInLoading();
                fadeOutPager();
                Utils.updateServer(selectedServer, getApplicationContext(), new Utils.UpdateInterface() {
                    @Override
                    public void action(boolean success) {
                        fadeOutLoading();
                        if (success) {
                            try {
                                // updateLists throws JSONException or ParseException on malformed
                                // data. Those are shown as the long server error text instead of
                                // the lists.
                                pagerAdapter.updateLists(selectedServer);
                                fadeInPager();
                            } catch (Exception e) {
                                textView.setText(R.string.server_error_long);
                                textView.setVisibility(View.VISIBLE);
                                e.printStackTrace();
                            }
                        } else {
                            // After a failed fetch, a snackbar alone reports the error if older
                            // data is saved. With no data at all, the long connection error fills
                            // the text view.
                            if(preferences.contains(Constants.KEY_JSON + selectedServer))
                                Snackbar.make(loading, R.string.connection_error, Snackbar.LENGTH_LONG).show();
                            else {
                                textView.setText(R.string.connection_error_long);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                });
            } else {
                try {
                    pagerAdapter.updateLists(selectedServer);
                    fadeInPager();
                } catch (Exception e) {
                    // Hides the pager so the error text is not shown together with lists from an
                    // earlier server.
                    fadeOutPager();
                    textView.setText(R.string.server_error_long);
                    textView.setVisibility(View.VISIBLE);
                    e.printStackTrace();
                }
            }
        }
    }

    private void fadeOutPager() {
        // The pager fades to transparent and is set GONE only when the animation ends. Nothing
        // happens if it is not visible.
        if(viewPager.getVisibility()==View.VISIBLE) {
            viewPager.animate()
                    .alpha(0f)
                    .setDuration(Constants.DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            viewPager.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void fadeInPager() {
        // Cancelling first stops a running fade-out. Visibility is set after the cancel, so an end
        // callback from that fade-out cannot leave the pager hidden.
        viewPager.animate().cancel();
        viewPager.setAlpha(0f);
        viewPager.setVisibility(View.VISIBLE);
        viewPager.animate()
                .alpha(1f)
                .setDuration(Constants.DURATION)
                .setListener(null);
    }

    private void fadeOutLoading() {
        if(loading.getVisibility()==View.VISIBLE) {
            // Same fade-out as the pager's. The progress bar turns GONE only at the end, which is
            // when selectServer accepts calls again.
            loading.animate()
                    .alpha(0f)
                    .setDuration(Constants.DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loading.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void fadeInLoading() {
        // Cancel, then VISIBLE, then a null listener, for the same reasons as in fadeInPager.
        loading.animate().cancel();
        loading.setAlpha(0f);
        loading.setVisibility(View.VISIBLE);
        loading.animate()
                .alpha(1f)
                .setDuration(Constants.DURATION)
                .setListener(null);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

        // Position i indexes serverList directly, because the spinner entries were built in that
        // order.
        selectServer(serverList.get(i),false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

}
