/*
 * Fetches the user's latest score from the server and shows its status, date and score, or removes
 * itself when nothing usable comes back. onCreateView binds the three text views and then starts
 * the request with the stored user's mobile number. The callback fills those views later. The host
 * must be a MainActivity, since each failure path casts the context to it to remove this fragment.
 */
package com.global.synage.nexum.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.global.synage.nexum.Activity.MainActivity;
import com.global.synage.nexum.CommonHelper;
import com.global.synage.nexum.Model.ScoreHistory;
import com.global.synage.nexum.R;
import com.global.synage.nexum.Service.RestClient;
import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LastScoreFragment extends Fragment {
    TextView tvScore;
    TextView tvDate;
    TextView tvStatus;
    private Context context;

    public LastScoreFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_last_score, container, false);

        this.tvScore=(TextView) view.findViewById(R.id.tvScore);
        this.tvDate=(TextView) view.findViewById(R.id.tvDate);
        this.tvStatus=(TextView) view.findViewById(R.id.tvStatus);

        String mobile = CommonHelper.getUser(this.context).getMobile();
        getLastScore(mobile);


        return view;
    }


    private void getLastScore(String  mobile) {
        // The blocking progress dialog is the first thing dismissed in both callback methods, so
        // it closes however the request ends.
        final ProgressDialog dialog = ProgressDialog.show(this.context,"Getting History","Please wait...");
        RestClient.getApi().GetLastScore(mobile, new Callback<JsonElement>() {
            @Override
            public void success(JsonElement jsonElement, Response response) {

                dialog.dismiss();
                if (jsonElement !=null ){
                    ScoreHistory scoreHistory = CommonHelper.getGson().fromJson(jsonElement.toString(), ScoreHistory.class);
                    // Only a response with a non-empty history and a band status is shown. The
                    // status comes from the band, and the date and score come from history[0], the
                    // first entry, with placeholder text when either is null. Anything else shows
                    // a toast and removes the fragment.
                    if(scoreHistory != null && scoreHistory.getHistory()!=null && scoreHistory.getHistory().length>0 &&
                            scoreHistory.getBand()!=null && scoreHistory.getBand().getScoreStatus()!=null &&
                            scoreHistory.getBand().getScoreStatus().getStatus()!=null){

                        tvStatus.setText(scoreHistory.getBand().getScoreStatus().getStatus());
                        tvDate.setText(scoreHistory.getHistory()[0].getDate() == null? "Date not available" :
                                scoreHistory.getHistory()[0].getDate());
                        tvScore.setText(scoreHistory.getHistory()[0].getScore() == null? "Score not available" :
                                scoreHistory.getHistory()[0].getScore());
                    }else{
                        Toast.makeText(context,"History not available",Toast.LENGTH_SHORT).show();
                        ((MainActivity)context).removeFragment(LastScoreFragment.this);
                    }
                    Log.v("history",jsonElement.toString());
                }else{
                    Toast.makeText(context,"History not available",Toast.LENGTH_SHORT).show();
                    ((MainActivity)context).removeFragment(LastScoreFragment.this);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network or HTTP error takes the same path as an unusable response: a toast,
                // then removal from the MainActivity host.
                dialog.dismiss();
                Toast.makeText(context,"History not available",Toast.LENGTH_SHORT).show();
                ((MainActivity)context).removeFragment(LastScoreFragment.this);
                Log.v("fail history",error.toString());
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stores the Activity as the Context that the view setup, the progress dialog and the
        // callbacks all use.
        this.context = activity;
    }
}
