package com.global.synage.nexum;

import static com.global.synage.nexum.App.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.global.synage.nexum.Activity.MainActivity;
import com.global.synage.nexum.Activity.ScoreActivity;
import com.global.synage.nexum.Fragment.LastScoreFragment;
import com.global.synage.nexum.Fragment.ScoreCardFragment;
import com.global.synage.nexum.Fragment.SelectioinFragment;
import com.global.synage.nexum.Model.CustomDictionary;
import com.global.synage.nexum.Service.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;

import retrofit.mime.TypedFile;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final String mobile = newMobile();

    /** Registers a user with a photo and logs in as that user. */
    private MainActivity loggedInWithPhoto() throws Exception {
        File photo = new File(context.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        call(cb -> RestClient.getApi().SignUp(new TypedFile("image/png", photo), "Ravi", "r@example.com", "pw",
                mobile, "Pune", "1", "M", cb));
        return login(mobile, "pw");
    }

    private ScoreActivity scoreScreen(String score) {
        return Robolectric.buildActivity(ScoreActivity.class,
                new Intent(context, ScoreActivity.class).putExtra(ScoreActivity.SCORE, score)).setup().get();
    }

    private static String band(int index) {
        return CommonHelper.getBands()[index].getStatus();
    }

    private void assertBandList(String text) {
        assertEquals(5, text.split("Between").length - 1);
        assertTrue(text.contains("Between -45 And 0: " + band(0)));
        assertTrue(text.contains("Between 75 And 100: " + band(4)));
    }

    /** Glide shows the photo it fetched, fading into it from the placeholder on a first load. */
    private static boolean photoShown(ImageView image) {
        Drawable shown = image.getDrawable();
        if (shown instanceof TransitionDrawable)
            shown = ((TransitionDrawable) shown).getDrawable(1);
        return shown instanceof GlideDrawable;
    }

    private void assertShares(android.app.Activity activity) {
        Object started = shadowOf(activity).peekNextStartedActivityForResult();
        mediaStore().refusing = true;
        click(activity, R.id.ivShare);
        assertSame(started, shadowOf(activity).peekNextStartedActivityForResult());
        assertEquals("Fail to share", ShadowToast.getTextOfLatestToast());
        mediaStore();
        click(activity, R.id.ivShare);
        Intent share = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(context.getCacheDir(), image.getLastPathSegment() + ".jpg").length() > 0);
    }

    @Test
    public void scoreScreenShowsBandsTipAndPhotoThenSaves() throws Exception {
        loggedInWithPhoto();
        ScoreActivity screen = scoreScreen("60");
        assertEquals("60", text(screen, R.id.tvScore));
        assertEquals(band(3), text(screen, R.id.tvTip));
        assertBandList(text(screen, R.id.tvScoreList));
        waitFor(() -> photoShown(screen.findViewById(R.id.image)));
        assertShares(screen);
        click(screen, R.id.btnHome);
        assertTrue(screen.isFinishing());

        ScoreActivity again = scoreScreen("60");
        waitFor(() -> photoShown(again.findViewById(R.id.image)));
        click(again, R.id.btnSave);
        waitFor(again::isFinishing);
        assertEquals("Your score has been saved", ShadowToast.getTextOfLatestToast());
        assertTrue(call(cb -> RestClient.getApi().GetLastScore(mobile, cb)).toString().contains("\"score\":\"60\""));
    }

    @Test
    public void tipFollowsTheBandThatHoldsTheScore() throws Exception {
        register(mobile, "pw");
        login(mobile, "pw");
        String[] scores = {"-10", "10", "30", "60", "90"};
        for (int i = 0; i < scores.length; i++)
            assertEquals(band(i), text(scoreScreen(scores[i]), R.id.tvTip));
        // a score on the edge of two bands takes the lower one, as the server's status does
        String[] tops = {"0", "25", "50", "75", "100"};
        for (int i = 0; i < tops.length; i++)
            assertEquals(band(i), text(scoreScreen(tops[i]), R.id.tvTip));
        assertEquals(band(0), text(scoreScreen("-45"), R.id.tvTip));
        assertEquals("", text(scoreScreen("200"), R.id.tvTip));
    }

    @Test
    public void lastScoreShowsTheNewestSavedScore() throws Exception {
        String id = register(mobile, "pw");
        call(cb -> RestClient.getApi().SaveScore(id, "30", cb));
        call(cb -> RestClient.getApi().SaveScore(id, "80", cb));
        MainActivity main = login(mobile, "pw");
        click(main, R.id.llScore);
        waitFor(() -> text(main, R.id.tvScore).equals("80"));
        assertEquals(LocalDate.now().toString(), text(main, R.id.tvDate));
        assertEquals(band(4), text(main, R.id.tvStatus));
        assertShown(main, LastScoreFragment.class);
    }

    @Test
    public void lastScoreWithoutHistoryGoesBackToTheMenu() throws Exception {
        register(mobile, "pw");
        MainActivity main = login(mobile, "pw");
        click(main, R.id.llScore);
        waitFor(() -> "History not available".equals(ShadowToast.getTextOfLatestToast()));
        idle();
        assertShown(main, SelectioinFragment.class);
    }

    @Test
    public void scoreCardTakesItsTipFromTheServer() throws Exception {
        MainActivity main = loggedInWithPhoto();
        ScoreCardFragment card = new ScoreCardFragment();
        main.changeFragment(card, new CustomDictionary(ScoreCardFragment.SCORE, "60"));
        assertEquals("60", text(main, R.id.tvScore));
        assertBandList(text(main, R.id.tvScoreList));
        waitFor(() -> text(main, R.id.tvTip).equals(band(3)));
        waitFor(() -> photoShown(main.findViewById(R.id.image)));
        card.setUserVisibleHint(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        assertShares(main);

        click(main, R.id.btnSave);
        waitFor(() -> "Your score has been saved".equals(ShadowToast.getTextOfLatestToast()));
        click(main, R.id.btnHome);
        assertShown(main, SelectioinFragment.class);
    }
}
