/*
 * Collects a server URL, login, password and refresh period, and stores them in SharedPreferences
 * under a numeric server id. When launched with the COME_FROM_SERVERS extra set to an existing id,
 * it fills the form and overwrites that id. With -1, or with no extra, it allocates a new id and
 * appends it to the stored server list. After saving it schedules the sync job for that id, then
 * opens ServersActivity if the extra was present and MainActivity if not.
 */
package net.valnelio.jnotifier;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import net.valnelio.jnotifier.JobManager.ServerSyncJob;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    public static final String COME_FROM_SERVERS = "SERVERS";

    private EditText urlEditText;
    private EditText loginEditText;
    private EditText passwordEditText;
    private Spinner timeSpinner;
    /**
     * Holds the id of the server being edited, or -1 when adding. -1 is also the default when the
     * extra is absent, so a first-run launch from MainActivity adds a server.
     */
    private int argument;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        urlEditText = (EditText) findViewById(R.id.login_url);
        loginEditText = (EditText) findViewById(R.id.login_email);
        passwordEditText = (EditText) findViewById(R.id.login_password);
        timeSpinner = (Spinner) findViewById(R.id.login_time);
        Button confirmButton =  (Button) findViewById(R.id.login_button);
        confirmButton.setOnClickListener(this);

        argument = this.getIntent().getIntExtra(COME_FROM_SERVERS,-1);
        if(argument >= 0){
            ((TextView)findViewById(R.id.login_title)).setText(R.string.login_title_edit);
            SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCES_NAME,MODE_PRIVATE);
            urlEditText.setText(preferences.getString(Constants.KEY_URL+argument,""));
            loginEditText.setText(preferences.getString(Constants.KEY_LOGIN+argument,""));
            passwordEditText.setText(preferences.getString(Constants.KEY_PASSWORD+argument,""));
            // If no period is stored for this id, 1 is used.
            int update = preferences.getInt(Constants.KEY_UPDATE+argument,1);
            int [] timeValues = getResources().getIntArray(R.array.time_values);
            int option;
            // Linear search for the stored period in the spinner's value array. For example,
            // values {15, 30, 60} and a stored 30 give option 1.
            for(option=0;option < timeValues.length && timeValues[option] != update;option++){}
            // false turns off the selection animation while the form is being filled.
            timeSpinner.setSelection(option,false);
        }
    }

    @Override
    public void onBackPressed() {
        // Only the presence of the extra is checked, so both an edit (id) and an add (-1) started
        // from the server list return there.
        if(this.getIntent().hasExtra(COME_FROM_SERVERS)) {
            Intent intent = new Intent(getApplicationContext(), ServersActivity.class);
            startActivity(intent);
            finish();
        }
        else{
            super.onBackPressed();
        }
    }

    /**
     * Returns true and shows an inline error when the field has no text at all. Whitespace-only
     * text counts as filled.
     */
    private boolean checkEmpty(EditText editText){
        boolean toReturn = false;
        if(editText.getText().toString().length() == 0){
            toReturn = true;
            editText.setError(getString(R.string.login_empty));
        }

        return toReturn;
    }

    @Override
    public void onClick(View v) {
        // Short-circuit evaluation stops at the first empty field, so only that field gets an
        // error marker per tap.
        if(checkEmpty(urlEditText) || checkEmpty(loginEditText) || checkEmpty(passwordEditText)){
            Toast.makeText(this,R.string.login_toast,Toast.LENGTH_SHORT).show();
        }
        else{
            ArrayList<Integer> serverNumberList = Utils.readServerList(getApplicationContext());
            int newServerNumber;
            if(argument >= 0){
                newServerNumber = argument;
            }
            else if(serverNumberList.isEmpty()){
                newServerNumber=0;
            }
            else{
                // A new id is the last list entry plus one, e.g. list [0, 2] gives 3.
                newServerNumber=serverNumberList.get(serverNumberList.size()-1)+1;
            }

            SharedPreferences preferences = getSharedPreferences(Constants.PREFERENCES_NAME,MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(Constants.KEY_URL+newServerNumber,urlEditText.getText().toString().trim());
            editor.putString(Constants.KEY_LOGIN+newServerNumber,loginEditText.getText().toString().trim());
            // Unlike the URL and login, the password is stored exactly as typed, without trimming.
            editor.putString(Constants.KEY_PASSWORD+newServerNumber,passwordEditText.getText().toString());
            int [] spinnerValues = getResources().getIntArray(R.array.time_values);
            // The spinner position indexes the same time_values array used to preselect it, so the
            // stored value is the period itself, not the position.
            int periodValue = spinnerValues[timeSpinner.getSelectedItemPosition()];
            editor.putInt(Constants.KEY_UPDATE+newServerNumber,periodValue);
            // commit() writes synchronously, so the values exist before the job is scheduled and
            // before the next activity reads them.
            editor.commit();
            // Only a new server is added to the id list; an edited id is already in it.
            if(argument == -1) {
                serverNumberList.add(newServerNumber);
                Utils.saveServerList(getApplicationContext(), serverNumberList);
            }
            ServerSyncJob.scheduleJob(newServerNumber,periodValue);
            Intent intent;
            if (this.getIntent().hasExtra(COME_FROM_SERVERS))
            {
                intent = new Intent(this, ServersActivity.class);
            }
            else
            {
                intent = new Intent(this, MainActivity.class);
            }
            startActivity(intent);
            finish();
        }

    }
}
