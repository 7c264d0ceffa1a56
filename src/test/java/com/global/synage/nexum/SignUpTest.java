package com.global.synage.nexum;

import static com.global.synage.nexum.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.global.synage.nexum.Activity.MainActivity;
import com.global.synage.nexum.Fragment.PhotoFragment;
import com.global.synage.nexum.Fragment.SignUpFragment;
import com.global.synage.nexum.Model.User;
import com.global.synage.nexum.Service.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private FragmentActivity openForm(String mobile) throws Exception {
        FragmentActivity startup = launch();
        click(startup, R.id.tvSignUp);
        assertShown(startup, SignUpFragment.class);
        type(startup, R.id.etName, "Asha");
        type(startup, R.id.etEmail, "asha@example.com");
        type(startup, R.id.etMobile, mobile);
        type(startup, R.id.etCity, "Pune");
        type(startup, R.id.etPassword, "secret");
        return startup;
    }

    /** Answers the activity that the app started for a result, as the device's camera or gallery would. */
    private void answer(FragmentActivity startup, String action, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(startup).getNextStartedActivityForResult();
        Intent sent = request.intent.hasExtra(Intent.EXTRA_INTENT)
                ? request.intent.getParcelableExtra(Intent.EXTRA_INTENT) : request.intent;
        assertEquals(action, sent.getAction());
        shadowOf(startup).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }

    @Test
    public void signUpFormShowsEveryErrorAtOnceThenCarriesTheUser() throws Exception {
        FragmentActivity startup = launch();
        click(startup, R.id.tvSignUp);
        click(startup, R.id.btnNext);
        for (int id : new int[]{R.id.etName, R.id.etEmail, R.id.etMobile, R.id.etCity, R.id.etPassword})
            assertNotNull(((EditText) startup.findViewById(id)).getError());
        assertShown(startup, SignUpFragment.class);

        startup = openForm("9000");
        click(startup, R.id.cbxDoctor);
        click(startup, R.id.btnNext);
        assertShown(startup, PhotoFragment.class);
        User user = CommonHelper.getGson().fromJson(shown(startup).getArguments().getString("id"), User.class);
        assertEquals("N", user.getGender());
        assertTrue(user.isDoctor());
        assertEquals("9000", user.getMobile());

        click(startup, R.id.ivBack);
        assertShown(startup, SignUpFragment.class);
        click(startup, R.id.rbFemale);
        click(startup, R.id.cbxDoctor);
        click(startup, R.id.btnNext);
        user = CommonHelper.getGson().fromJson(shown(startup).getArguments().getString("id"), User.class);
        assertEquals("F", user.getGender());
        assertFalse(user.isDoctor());
    }

    @Test
    public void photoFromTheCameraIsUploadedWithTheNewUser() throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(camera, capture);

        String mobile = newMobile();
        FragmentActivity startup = openForm(mobile);
        click(startup, R.id.btnNext);
        click(startup, R.id.btnTakePhoto);
        answer(startup, MediaStore.ACTION_IMAGE_CAPTURE,
                new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertEquals(1, context.getCacheDir().listFiles((dir, name) -> name.endsWith("img.jpg")).length);

        click(startup, R.id.btnSubmit);
        waitFor(startup::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
        String id = CommonHelper.getUser(context).getId();
        assertEquals(mobile, CommonHelper.getUser(context).getMobile());
        assertEquals(1, call(cb -> RestClient.getApi().GetImage(id, cb)).getAsJsonArray().size());
    }

    @Test
    public void galleryPhotoOfAMobileAlreadyRegisteredGetsTheServersMessage() throws Exception {
        String mobile = newMobile();
        register(mobile, "other");
        File picture = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://media/external/images/media/7");
        App.MediaStoreProvider store = mediaStore();

        FragmentActivity startup = openForm(mobile);
        click(startup, R.id.btnNext);
        click(startup, R.id.btnGallery);
        answer(startup, Intent.ACTION_PICK, new Intent().setData(picked));
        assertNull(CommonHelper.IMAGE_PATH);
        store.picked = picture.getPath();
        click(startup, R.id.btnGallery);
        answer(startup, Intent.ACTION_PICK, new Intent().setData(picked));
        assertEquals(picture.getPath(), CommonHelper.IMAGE_PATH);

        click(startup, R.id.btnSubmit);
        waitFor(() -> "This mobile number is already registered".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(startup.isFinishing());
    }
}
