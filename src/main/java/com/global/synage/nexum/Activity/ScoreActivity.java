/*
 * Shows the score passed in through the intent together with a list of score bands and a tip
 * chosen by the score's range. It also loads the user's picture, saves the score to the server and
 * shares a screenshot of the screen. init binds the views and wires the buttons using the user id
 * from CommonHelper. onCreate then fills the band list and the tip from CommonHelper.getBands().
 * The Retrofit callbacks update the views when server replies arrive.
 */
package com.global.synage.nexum.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.global.synage.nexum.CommonHelper;
import com.global.synage.nexum.Model.BandResponse;
import com.global.synage.nexum.Model.Image;
import com.global.synage.nexum.Model.ScoreStatus;
import com.global.synage.nexum.R;
import com.global.synage.nexum.Service.RestClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayOutputStream;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ScoreActivity extends AppCompatActivity {
    private TextView tvScoreList, tvScoreDetail, tvScore, tvTip;
    private Gson gson;
    /**
     * Intent extra key under which the caller passes the score as a string; onCreate parses it as
     * an int for setTip.
     */
    public static final String SCORE = "score";
    ImageView image, ivShare;
    /**
     * Raw score text from the intent; saveScore sends this string unchanged.
     */
    String score;
    Button btnSave, btnHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);
        init();
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The root view is used so the captured image covers the whole window content, not
                // just the share icon.
                View v = view.getRootView();
                Bitmap icon = takeScreenshot(v);

                // A null URI means the MediaStore insert failed, so the share is abandoned with a
                // toast.
                Uri imageUri = getImageUri(ScoreActivity.this, icon);
                if (imageUri == null) {
                    Toast.makeText(ScoreActivity.this, "Fail to share", Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                shareIntent.setType("image/*");
                startActivityForResult(shareIntent, 100);

            }
        });
        // gson is created after init, so callbacks that use this field (getAllBands,
        // getScoreStatus) must not run before this point.
        gson = new Gson();
        fillScoreList(CommonHelper.getBands());
        // A missing or non-numeric extra makes Integer.valueOf throw NumberFormatException, which
        // is caught here. tvScore still shows the raw text but the tip is left unset.
        try {
            score = getIntent().getStringExtra(SCORE);
            tvScore.setText(score);
            setTip(Integer.valueOf(score));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Bitmap takeScreenshot(View v) {
        // The bitmap has the view's current size, so the view must already be laid out; draw
        // renders the view tree onto it.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    private void init() {

        tvScoreList = (TextView) findViewById(R.id.tvScoreList);
        tvScoreDetail = (TextView) findViewById(R.id.tvScoreDetail);
        tvScore = (TextView) findViewById(R.id.tvScore);
        tvTip = (TextView) findViewById(R.id.tvTip);
        image = (ImageView) findViewById(R.id.image);
        ivShare = (ImageView) findViewById(R.id.ivShare);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnHome = (Button) findViewById(R.id.btnHome);
        // The id is captured as final for the save listener and the image request, and may be
        // null; it is logged only when present.
        final String id = CommonHelper.getUser(ScoreActivity.this).getId();
        if (id != null)
            Log.v("id", id);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveScore(id);
            }
        });
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The picture request starts as soon as the views are bound, before onCreate fills the
        // score.
        getImage(id);
    }

    private Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The JPEG bytes written into this stream do not reach MediaStore; insertImage receives
        // the bitmap itself.
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds the bitmap to the shared image store under the title "imageTitle" and
        // returns its content URI as a string, or null when the insert fails.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "imageTitle", null);
        return path == null ? null : Uri.parse(path);
    }

    private void saveScore(String id) {
        // On success the screen closes. On failure it stays open, so the user can press save
        // again.
        RestClient.getApi().SaveScore(id, score, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                Toast.makeText(ScoreActivity.this, "Your score has been saved", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(ScoreActivity.this, "Network problem", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getImage(String idUser) {
        RestClient.getApi().GetImage(idUser, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                // The reply is parsed as an array; only the first image is shown, and an empty
                // array leaves the view untouched.
                Image[] images = CommonHelper.getGson().fromJson(jsonElement.toString(), Image[].class);
                if (images != null && images.length > 0)
                    Glide.with(ScoreActivity.this)
                            .load(images[0].getImage())
                            .placeholder(R.drawable.photo_placeholder)
                            .into(image);

            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    private void getAllBands() {
        RestClient.getApi().GetAllBands(new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                Log.v("json", jsonElement.toString());
                BandResponse band = gson.fromJson(jsonElement.toString(), BandResponse.class);
                // The list is rebuilt only when the reply holds at least one band, so an empty
                // reply keeps the current text.
                if (band != null && band.getBands() != null && band.getBands().length > 0)
                    fillScoreList(band.getBands());
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(ScoreActivity.this, "problem in getting score", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds one text block in which each band is a white " Between min And max: " prefix followed
     * by its status, with a blank line between bands. For bands (-45, 0, "Low") and (1, 25, "Mid")
     * the result is " Between -45 And 0: Low\n\n Between 1 And 25: Mid". TextUtils.concat keeps
     * the colour span from Html.fromHtml, and an empty array leaves the view blank.
     */
    private void fillScoreList(BandResponse.Band[] bands) {
        tvScoreList.setText("");
        String between = " Between ";
        String and = " And ";
        for (int i = 0; i < bands.length; i++) {
            // The first band replaces the text; later bands are appended to what the view already
            // holds.
            if (i == 0)
                tvScoreList.setText(TextUtils.concat(Html.fromHtml("<font color='#ffffff'>" + between + bands[i].getMinBand() + and + bands[i].getMaxBand() + "</font>" + ": "), bands[i].getStatus()));
            else
                tvScoreList.setText(TextUtils.concat(tvScoreList.getText(), "\n\n", Html.fromHtml("<font color='#ffffff'>" + between + bands[i].getMinBand() + and + bands[i].getMaxBand() + "</font>" + ": "), bands[i].getStatus()));

        }
    }

    /**
     * Expects getBands() to hold at least five bands in range order. For example, 30 falls in
     * 26..50 and picks index 2. Scores below -45 or above 100 leave the tip unchanged.
     */
    private void setTip(int score) {
        if (score >= -45 && score <= 0)
            tvTip.setText(CommonHelper.getBands()[0].getStatus());
        else if (score > 0 && score <= 25)
            tvTip.setText(CommonHelper.getBands()[1].getStatus());
        else if (score > 25 && score <= 50)
            tvTip.setText(CommonHelper.getBands()[2].getStatus());
        else if (score > 50 && score <= 75)
            tvTip.setText(CommonHelper.getBands()[3].getStatus());
        else if (score > 75 && score <= 100)
            tvTip.setText(CommonHelper.getBands()[4].getStatus());
    }

    /**
     * Asks the server for the status text of a score; the tip changes only when the reply parses
     * and its query status is true.
     */
    private void getScoreStatus(String score) throws Exception {

        RestClient.getApi().GetScoreStatus(score, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                try {
                    Log.v("json of Status", "" + jsonElement.toString());
                    ScoreStatus scoreStatus = gson.fromJson(jsonElement.toString(), ScoreStatus.class);
                    if (scoreStatus != null && scoreStatus.isQueryStatus()) {
                        tvTip.setText(scoreStatus.getScoreStatus().getStatus());
                    }
                } catch (JsonSyntaxException e) {
                    Toast.makeText(ScoreActivity.this, "Network problem", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(ScoreActivity.this, "Network problem", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
