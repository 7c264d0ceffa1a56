/*
 * Shows a short result screen for one score: it plays a sound, prints the score as "N Points" and
 * picks a face image by where the score ranks among a set of scores, then removes itself after one
 * second. Both values come from the fragment arguments under POINT and POINTS. onAttach stores the
 * Activity as context before onCreateView runs, which the fragment lifecycle ensures, and the
 * audio and media calls need it.
 */
package com.global.synage.nexum.Fragment;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.synage.nexum.R;

import java.util.Arrays;

public class DialogFragment extends Fragment {
    private TextView tvPoints;
    private ImageView ivEmoticon;
    /**
     * Argument keys: POINTS holds an int array of scores to rank against, and POINT holds the
     * single score to show.
     */
    public static final  String POINTS = "points";
    public static final  String POINT = "point";
    private Context context;

    public DialogFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog, container,false);

        tvPoints =(TextView) view.findViewById(R.id.tvPoints);
        ivEmoticon =(ImageView) view.findViewById(R.id.ivEmoticon);

        AudioManager audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Sets the music stream to volume index 10 with flags 0, so no volume UI appears, before
        // the sound starts.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 10,0);

        final MediaPlayer mp = MediaPlayer.create(this.context, R.raw.score_sound2);

        try {
            mp.start();

            int point =getArguments().getInt(POINT);
            tvPoints.setText(point+" Points");
            int[] points = getArguments().getIntArray(POINTS);

            if (points != null && points.length >0){
                // Sorting ascending turns array position into rank. For {40,10,30,20,50} the order
                // becomes {10,20,30,40,50}, so a point of 30 matches index 2 and shows the flat
                // face. A point equal to none of the values sets no image. An array shorter than
                // four throws once the chain indexes past its end, and the catch below then shows
                // the flat face.
                Arrays.sort(points);
                if(point == points[0]) {
                    ivEmoticon.setImageResource(R.drawable.v_sad);
                }else if (point == points[1]){
                    ivEmoticon.setImageResource(R.drawable.sad);
                }else if (point == points[2]){
                    ivEmoticon.setImageResource(R.drawable.flat);
                }else if(point == points[3]){
                    ivEmoticon.setImageResource(R.drawable.happy);
                }else if (points.length>4 && point == points[4]){
                    ivEmoticon.setImageResource(R.drawable.v_happy);
                }
            }else{
                ivEmoticon.setImageResource(R.drawable.flat);
            }

        }catch (Exception e){
            // Any failure above, including a missing arguments Bundle, stops the sound and falls
            // back to the flat face.
            e.printStackTrace();
            mp.stop();
            ivEmoticon.setImageResource(R.drawable.flat);
        }

        // After 1000 ms the sound stops, its player is released and this fragment is popped.
        // Errors here are only logged.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try{
                    mp.stop();
                    mp.release();
                    getFragmentManager().popBackStackImmediate();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        },1000);

         return view;
    }

    private int[] getSortedPoints(int[] points) {

        for(int i=0;i<points.length;i++){
            for(int j=i+1;j<points.length;j++){
                if(points[i]>points[j]){
                    int temp = points[i];
                    points[i] = points[j];
                    points[j] = temp;
                }

            }
        }
        return points;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }
}
