/*
 * Robolectric tests of start-up and login against the shared stub server. They check four things:
 * launching syncs the server's users into the local SQLite table, online login validates fields
 * before asking the server, offline login falls back to the synced users, and DataSource matches
 * passwords by MD5. Each test registers users with fresh mobile numbers, so tests never share
 * accounts. The count checks assume server ids run 1, 2, 3 without gaps, so the newest id equals
 * the number of users.
 */
package com.global.synage.nexum;

import static com.global.synage.nexum.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.global.synage.nexum.Activity.MainActivity;
import com.global.synage.nexum.Database.DataSource;
import com.global.synage.nexum.Database.SqLiteHelper;
import com.global.synage.nexum.Fragment.LoginFragment;
import com.global.synage.nexum.Fragment.SelectioinFragment;
import com.global.synage.nexum.Model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Counts every row of the local user table, opening and closing its own database handle.
     */
    private long localUsers() {
        SQLiteDatabase db = new SqLiteHelper(context).getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, SqLiteHelper.dtName);
        db.close();
        return count;
    }

    /**
     * Throws NullPointerException on an empty table, since fetchLastInsertedRecord then returns
     * null, as the last test shows.
     */
    private String lastLocalId() {
        DataSource ds = new DataSource(context);
        ds.open();
        String id = ds.fetchLastInsertedRecord().getId();
        ds.close();
        return id;
    }

    @Test
    public void startSyncsTheServersUsersThenShowsLogin() throws Exception {
        // Registering first makes sure the server has at least one user, so the sync has something
        // to copy.
        String first = register(newMobile(), "pw");
        FragmentActivity startup = launch();
        // The sync dialog stays the latest dialog after launch waits for it to close, so its title
        // can still be read.
        assertEquals("Updating", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        assertShown(startup, LoginFragment.class);
        assertNotNull(startup.findViewById(R.id.etMobile));
        assertEquals(Long.parseLong(first), localUsers());
        assertEquals(first, lastLocalId());

        String second = register(newMobile(), "pw");
        // A second launch after a new registration must pick up the new user too, so the sync runs
        // on every launch, not only the first.
        launch();
        assertEquals(Long.parseLong(second), localUsers());
        assertEquals(second, lastLocalId());
    }

    @Test
    public void onlineLoginChecksFieldsThenTheServer() throws Exception {
        String mobile = newMobile();
        register(mobile, "secret");
        FragmentActivity startup = launch();
        // An empty mobile fails first, and the password is only checked once the mobile passes.
        click(startup, R.id.btnLogin);
        assertEquals("Please Enter a valid Mobile number", ((EditText) startup.findViewById(R.id.etMobile)).getError());
        type(startup, R.id.etMobile, mobile);
        click(startup, R.id.btnLogin);
        assertEquals("password length must be greater than 0", ((EditText) startup.findViewById(R.id.etPassword)).getError());
        assertEquals("Updating", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        type(startup, R.id.etPassword, "wrong");
        click(startup, R.id.btnLogin);
        // A wrong password reaches the server, whose refusal arrives from Retrofit's thread, so
        // the toast is awaited rather than read at once.
        waitFor(() -> "Wrong mobile number or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(startup.isFinishing());

        // login launches a fresh start-up activity, which syncs again before the correct password
        // is sent.
        MainActivity main = login(mobile, "secret");
        // Online login both sets the in-memory user and saves it to preferences.
        assertEquals(mobile, CommonHelper.USER.getMobile());
        assertEquals(mobile, CommonHelper.getUser(context).getMobile());
        assertShown(main, SelectioinFragment.class);
    }

    @Test
    public void offlineLoginMatchesTheSyncedUsers() throws Exception {
        String mobile = newMobile();
        String id = register(mobile, "secret");
        FragmentActivity startup = launch();
        // Going offline after the launch keeps the synced users, so the login is decided against
        // the local table alone.
        offline();
        type(startup, R.id.etMobile, mobile);
        type(startup, R.id.etPassword, "wrong");
        click(startup, R.id.btnLogin);
        assertEquals("This user does not exit", ShadowToast.getTextOfLatestToast());

        type(startup, R.id.etPassword, "secret");
        click(startup, R.id.btnLogin);
        // Offline success finishes inside the click itself, with no waiting, unlike the online
        // path.
        assertTrue(startup.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, CommonHelper.getUser(context).getId());

        // The first delete is refilled by the launch's sync, and the second runs after going
        // offline, so the local table is empty when this login runs and the app asks for a
        // connection.
        context.deleteDatabase(SqLiteHelper.dbName);
        FragmentActivity again = launch();
        offline();
        context.deleteDatabase(SqLiteHelper.dbName);
        type(again, R.id.etMobile, mobile);
        type(again, R.id.etPassword, "secret");
        click(again, R.id.btnLogin);
        assertEquals("Please Check your internet connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Works on the bare table with no launch or server.
     */
    @Test
    public void dataSourceMatchesTheMd5OfThePasswordAndKnowsTheLastUser() {
        DataSource ds = new DataSource(context);
        ds.open();
        // fetchRecords gives 0 on an empty table and 1 after two inserts, so it tells whether any
        // user is stored, not how many.
        assertEquals(0, ds.fetchRecords());
        assertNull(ds.fetchLastInsertedRecord());
        for (String id : new String[]{"9", "10"}) {
            User user = new User();
            user.setId(id);
            user.setMobile("55" + id);
            user.setPassword("5eb65d433a752f20d1da4eb86c784c8a"); // MD5 of "secret"
            ds.insertRecord(user);
        }
        assertEquals(1, ds.fetchRecords());
        assertEquals("10", ds.fetchLastInsertedRecord().getId());
        // Matching hashes the typed password: plain "secret" finds user 9, the stored hash typed
        // as is finds nothing, and "Secret" with a capital fails for user 10.
        assertEquals("9", ds.fetchSingleRecord("559", "secret").getId());
        assertNull(ds.fetchSingleRecord("559", "5eb65d433a752f20d1da4eb86c784c8a"));
        assertNull(ds.fetchSingleRecord("5510", "Secret"));
        ds.close();
    }
}
