/*
 * Shows a blocking progress dialog while it pulls users from the server into the local SQLite
 * table, while the login fragment is placed at once. updateLocalUser opens a DataSource, reads the
 * id of the last stored user and sends it with the GetAllUsers request. The reply is parsed as a
 * User array and written row by row in update. Each outcome closes the DataSource and dismisses
 * the dialog, so the database stays open until the callback runs.
 */
package com.global.synage.nexum.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;

import com.global.synage.nexum.CommonHelper;
import com.global.synage.nexum.Database.DataSource;
import com.global.synage.nexum.Fragment.LoginFragment;
import com.global.synage.nexum.Model.User;
import com.global.synage.nexum.R;
import com.global.synage.nexum.Service.RestClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class StartupActivity extends FragmentHostActivity {
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);
        // The sync is started but not awaited; the login fragment is committed right after, under
        // the progress dialog.
        updateLocalUser();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new LoginFragment()).commit();
    }

    private void updateLocalUser() {
        // Final so the callback can close it; it stays open across the network call.
        final DataSource ds = new DataSource(StartupActivity.this);
        ds.open();
        User u = ds.fetchLastInsertedRecord();
        String id = null;
        // An empty table makes fetchLastInsertedRecord return null, so the request is sent with a
        // null id.
        if (u != null && u.getId() != null)
            id = u.getId();
        dialog = ProgressDialog.show(StartupActivity.this, "Updating",
                "Please wait... ");

        RestClient.getApi().GetAllUsers(id, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {

                try {
                    // An empty reply skips parsing but still releases the database and dialog.
                    if (jsonElement != null && jsonElement.toString().length() > 0) {
                        User[] user = CommonHelper.getGson().fromJson(jsonElement.toString(), User[].class);
                        update(user, ds);
                    } else {
                        ds.close();
                        dialog.dismiss();
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ds.close();
                    dialog.dismiss();
                }


            }

            @Override
            public void failure(RetrofitError error) {
                ds.close();
                dialog.dismiss();
            }
        });
    }

    /**
     * Shared by the success path; the dialog field set in updateLocalUser is dismissed here.
     */
    private void update(User[] user, DataSource ds) {
        if (user != null && user.length > 0) {
            for (int i = 0; i < user.length; i++) {
                // The table has no unique key on iduser, so each returned user is added as a new
                // row; -1 marks a failed insert.
                long id = ds.insertRecord(user[i]);
                Log.v("id = ", id + "inserted");
            }
            dialog.dismiss();
            ds.close();
        } else {
            dialog.dismiss();
            ds.close();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
