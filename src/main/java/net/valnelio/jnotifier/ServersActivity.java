/*
 * Lists every stored server by URL and login, and handles the adapter's add, edit and remove
 * callbacks. Three parallel lists are kept aligned by position: server ids from
 * Utils.readServerList, plus the URL and login stored for each id. Adding and editing pass control
 * to LoginActivity with -1 or the server id and close this screen. Back returns to MainActivity.
 */
package net.valnelio.jnotifier;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;

import com.evernote.android.job.JobManager;

import java.util.ArrayList;

import net.valnelio.jnotifier.JobManager.NotificationJob;
import net.valnelio.jnotifier.JobManager.ServerSyncJob;

public class ServersActivity extends AppCompatActivity implements ServersRecyclerViewAdapter.ServersAdapterInterface {


    /**
     * Index i in serverNumbers, serverNames and userNames always describes the same server.
     */
    private ArrayList<Integer> serverNumbers;
    private ArrayList<String> serverNames;
    private ArrayList<String> userNames;
    private ServersRecyclerViewAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_servers);

        serverNumbers = Utils.readServerList(this);
        SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCES_NAME,MODE_PRIVATE);

        serverNames = new ArrayList<>();
        userNames = new ArrayList<>();

        for(int i=0; i<serverNumbers.size();i++){
            serverNames.add(preferences.getString(Constants.KEY_URL + serverNumbers.get(i),""));
            userNames.add(preferences.getString(Constants.KEY_LOGIN + serverNumbers.get(i),""));
        }

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.server_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        // The adapter keeps these two list objects, so removals made here appear once
        // notifyDataSetChanged is called.
        adapter = new ServersRecyclerViewAdapter(serverNames,userNames,this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onNewServer() {
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // -1 marks a new server, while the presence of the extra still tells LoginActivity to come
        // back here.
        intent.putExtra(LoginActivity.COME_FROM_SERVERS,-1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRemoveServer(int position) {
        int serverId = serverNumbers.get(position);
        // Both scheduled jobs for this id are cancelled by their per-server tags before its
        // settings are deleted.
        JobManager.instance().cancelAllForTag(ServerSyncJob.TAG+serverId);
        JobManager.instance().cancelAllForTag(NotificationJob.TAG+serverId);
        SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCES_NAME,MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(Constants.KEY_URL + serverId);
        editor.remove(Constants.KEY_LOGIN + serverId);
        editor.remove(Constants.KEY_PASSWORD + serverId);
        editor.remove(Constants.KEY_UPDATE + serverId);
        editor.remove(Constants.KEY_JSON + serverId);
        // apply() writes to disk in the background; the in-memory preferences already reflect the
        // removal.
        editor.apply();
        // The argument is an int, so this removes by index, not by value, keeping the id list
        // aligned with the two name lists.
        serverNumbers.remove(position);
        Utils.saveServerList(getApplicationContext(),serverNumbers);

        serverNames.remove(position);
        userNames.remove(position);
        // A full refresh rebinds every row, so each click listener captures its row's new
        // position.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onEditServer(int position) {
        int serverId = serverNumbers.get(position);
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.putExtra(LoginActivity.COME_FROM_SERVERS,serverId);
        startActivity(intent);
        finish();
    }
}
