/*
 * Shows the score passed in the fragment arguments, the score bands, a tip fetched from the server
 * and the user's photo. It also lets the user save the score, share a screenshot or go home.
 * onAttach stores the host activity as context before onCreateView calls init, which reads the
 * current user's id, wires the save and home buttons and starts the photo request. onCreateView
 * then fills the band list from locally held bands and asks the server for the status text of this
 * score. Every server call goes through RestClient with a Callback, and the views are updated from
 * those callbacks.
 */
package com.global.synage.nexum.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.global.synage.nexum.Activity.MainActivity;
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

public class ScoreCardFragment extends Fragment {
    /**
     * Argument key under which the caller supplies the score string that onCreateView reads.
     */
    public static final String SCORE = "score";
    /**
     * Score as text, shown in tvScore and sent unchanged by saveScore; stays null when the
     * arguments are missing.
     */
    String score;
    /**
     * Host activity from onAttach, used for toasts, Glide and the cast to MainActivity.
     */
    private Context context;

    ImageView ivShare;
    private TextView tvScore;
    private TextView tvTip;
    private Gson gson;
    ImageView image;
    Button btnSave;
    Button btnHome;
    private TextView tvScoreDetail;
    private TextView tvScoreList;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Whenever the visibility hint changes, in either direction, the host is forced to
        // landscape; before attachment only a log line is written.
        super.setUserVisibleHint(isVisibleToUser);
        Activity act = getActivity();
        if (act != null) {
            act.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            Log.v("tag", "act null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_score_card, container, false);
        init(view);
        ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The root view rather than the tapped icon is captured, so the shared image holds
                // the whole screen.
                View v1 = view.getRootView();
                Bitmap bm = takeScreenshot(v1);
                Uri uri= getImageUri(context, bm);
                if (uri == null) {
                    Toast.makeText(context, "Fail to share", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sendIntent.setType("image/*");

                startActivityForResult(sendIntent,100);
            }
        });
        // Created before getScoreStatus is called, because that callback parses with this
        // instance.
        gson = new Gson();
        // Band text is built from local data first and does not depend on the score.
        fillScoreList(CommonHelper.getBands());
        try {
            // A null arguments bundle throws here and is caught below, so tvScore is left unset
            // and no tip is requested.
            score = getArguments().getString(SCORE);
            tvScore.setText(score);
            getScoreStatus(score);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }
    /**
     * Draws the view into a new ARGB_8888 bitmap of the view's current size. The view must already
     * be laid out, because createBitmap rejects a zero width or height.
     */
    public Bitmap takeScreenshot(View rootView) {

        Bitmap bitmap = Bitmap.createBitmap(
                rootView.getWidth(),
                rootView.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        rootView.draw(canvas);

        return bitmap;

    }
    private void init(View view) {
        tvScoreList = (TextView)view.findViewById(R.id.tvScoreList);
        tvScoreDetail = (TextView)view.findViewById(R.id.tvScoreDetail);
        tvScore = (TextView) view.findViewById(R.id.tvScore);
        tvTip = (TextView) view.findViewById(R.id.tvTip);
        image = (ImageView) view.findViewById(R.id.image);
        ivShare= (ImageView) view.findViewById(R.id.ivShare);
        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnHome = (Button) view.findViewById(R.id.btnHome);
        // context is already set here because onAttach runs before onCreateView. The id is final
        // so the save listener can capture it, and it is also used for the image request.
        final String id = CommonHelper.getUser(context).getId();
        if (id != null) {
            Log.v("id", id);
        }
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveScore(id);
            }
        });
        // Home asks the host, which the cast assumes is MainActivity, to remove this fragment.
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).removeFragment(ScoreCardFragment.this);
            }
        });
        getImage(id);
    }

    /**
     * Produces a content Uri for the share intent by inserting the screenshot into the media
     * store. A null result makes the share handler show a failure toast instead of sending.
     */
    private  Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Each share adds a new entry titled "imageTitle" to the device's image store; null when
        // the store refuses it.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "imageTitle", null);
        return path == null ? null : Uri.parse(path);
    }


    /**
     * Posts the user id and the current score. The response body is ignored; only success or
     * failure decides which toast appears.
     */
    private void saveScore(String id) {
        RestClient.getApi().SaveScore(id, score, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {

                Toast.makeText(context, "Your score has been saved", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, "Network problem", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Fetches the user's images and loads the first one's address through Glide, with a
     * placeholder while it loads. An empty array or a failed request leaves the view as it is.
     */
    private void getImage(String idUser) {
        RestClient.getApi().GetImage(idUser, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                Image[] images = CommonHelper.getGson().fromJson(jsonElement.toString(), Image[].class);
                if (images != null && images.length > 0) {
                    Glide.with(context).load(images[0].getImage()).placeholder(R.drawable.photo_placeholder).into(image);
                }


            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    /**
     * Replaces the band list only when the response holds at least one band, so an empty reply
     * keeps what fillScoreList showed from local data.
     */
    private void getAllBands() {
        RestClient.getApi().GetAllBands(new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                Log.v("json", jsonElement.toString());
                BandResponse bandResponse = gson.fromJson(jsonElement.toString(), BandResponse.class);
                if (bandResponse != null && bandResponse.getBands() != null && bandResponse.getBands().length > 0) {
                    fillScoreList(bandResponse.getBands());
                }

            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, "problem in getting score", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Clears the text, then appends one styled line per band. For example, a band with min 0, max
     * 40 and status Low appends a blank-line break, then " Between 0 And 40: " in white, then Low.
     * TextUtils.concat keeps the HTML colour span, and an empty array leaves the text empty.
     */
    private void fillScoreList(BandResponse.Band[] bandArray) {
        tvScoreList.setText("");

        String between = " Between ";
        String and = " And ";

        for (int i = 0; i < bandArray.length; i++) {
            tvScoreList.setText(TextUtils.concat(tvScoreList.getText(), "\n \n", Html.fromHtml("<font color='#ffffff'>" + between +
                    bandArray[i].getMinBand() + and + bandArray[i].getMaxBand() + "</font>: "), bandArray[i].getStatus()));
        }
    }

    /**
     * Requests the status text for this score and shows it as the tip only when isQueryStatus is
     * true; otherwise the tip keeps its layout text. Malformed JSON and network failures each show
     * a toast.
     */
    private void getScoreStatus(String score) throws Exception {
        RestClient.getApi().GetScoreStatus(score, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {
                try {
                    Log.v("json of Status", "" + jsonElement.toString());
                    ScoreStatus scoreStatusResponse = gson.fromJson(jsonElement.toString(), ScoreStatus.class);
                    if (scoreStatusResponse != null) {

                        if (scoreStatusResponse.isQueryStatus()) {
                            tvTip.setText(scoreStatusResponse.getScoreStatus().getStatus());
                        }
                    }

                } catch (JsonSyntaxException e) {
                    Toast.makeText(context, "problem in getting score", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();

                }
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, "Network problem", Toast.LENGTH_SHORT).show();

            }
        });
    }
}
