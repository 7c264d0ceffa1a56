package com.global.synage.nexum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.global.synage.nexum.Activity.MainActivity;
import com.global.synage.nexum.Service.RestClient;
import com.google.gson.JsonElement;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * What the tests share: the stub backend (started once a run unless nexum.endpoint already points
 * at one), the app launched as Android's launcher does, and waits on the main looper.
 */
public final class App {
    private static final AtomicLong MOBILES = new AtomicLong(System.nanoTime() % 1_000_000_000L);

    static synchronized void startServer() throws Exception {
        if (System.getProperty(RestClient.ENDPOINT) != null)
            return;
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/NexumServer.java", String.valueOf(port)).redirectErrorStream(true)
                .redirectOutput(new File("target/stub-server.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (long deadline = System.currentTimeMillis() + 30_000; ; Thread.sleep(100)) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (Exception e) {
                if (System.currentTimeMillis() > deadline) throw e;
            }
        }
        System.setProperty(RestClient.ENDPOINT, "http://127.0.0.1:" + port);
    }

    /** The launcher activity of the manifest, started with the launcher's intent, once its start-up sync is done. */
    static FragmentActivity launch() throws Exception {
        startServer();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(type, intent).setup().get();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return activity;
    }

    /** A new mobile number, so that each test has its own users on the shared server. */
    static String newMobile() {
        return String.valueOf(MOBILES.incrementAndGet());
    }

    /** Registers a user on the server through the app's Api; returns its iduser. */
    static String register(String mobile, String password) throws Exception {
        return call(cb -> RestClient.getApi().SignUp(null, "User " + mobile, mobile + "@example.com", password, mobile,
                "Pune", "2", "F", cb)).getAsJsonObject().get("iduser").getAsString();
    }

    /** Sends one request through the app's Api and waits for its answer. */
    static JsonElement call(Consumer<Callback<JsonElement>> request) throws Exception {
        startServer();
        AtomicReference<JsonElement> answer = new AtomicReference<>();
        request.accept(new Callback<JsonElement>() {
            public void success(JsonElement json, Response response) {
                answer.set(json);
            }

            public void failure(RetrofitError error) {
                fail(error.toString());
            }
        });
        waitFor(() -> answer.get() != null);
        return answer.get();
    }

    /** Logs in through the login screen with the network up and returns the MainActivity it opens. */
    static MainActivity login(String mobile, String password) throws Exception {
        FragmentActivity startup = launch();
        type(startup, R.id.etMobile, mobile);
        type(startup, R.id.etPassword, password);
        click(startup, R.id.btnLogin);
        waitFor(startup::isFinishing);
        return (MainActivity) next(startup);
    }

    /** Builds and starts the activity that the given one started last. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    static void assertShown(FragmentActivity activity, Class<? extends Fragment> type) {
        assertEquals(type, shown(activity).getClass());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, as the app's callbacks land from Retrofit's thread. */
    static void waitFor(BooleanSupplier condition) {
        for (long deadline = System.currentTimeMillis() + 20_000; !condition.getAsBoolean(); ) {
            if (System.currentTimeMillis() > deadline) fail("timed out");
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The device's media store: answers the DATA path of a picked image (no cursor while none is
     * set) and keeps inserted images as files, unless it refuses to write them, as without storage rights.
     */
    public static class MediaStoreProvider extends ContentProvider {
        String picked;
        boolean refusing;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (picked == null)
                return null;
            MatrixCursor row = new MatrixCursor(projection);
            row.addRow(new Object[]{picked});
            return row;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, System.nanoTime());
        }

        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            if (refusing)
                throw new FileNotFoundException("storage refused");
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".jpg"),
                    ParcelFileDescriptor.parseMode(mode));
        }

        public String getType(Uri uri) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }
    }

    static MediaStoreProvider mediaStore() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    static boolean visible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
