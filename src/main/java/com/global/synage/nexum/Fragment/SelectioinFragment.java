/*
 * Shows a menu with two options. Tapping the play row makes the host MainActivity switch to a new
 * QuestionFragment, and tapping the score row switches to a new LastScoreFragment. Both handlers
 * depend on the host being a MainActivity.
 */
package com.global.synage.nexum.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.global.synage.nexum.Activity.MainActivity;
import com.global.synage.nexum.R;

public class SelectioinFragment extends Fragment {

    private LinearLayout llPlay;
    private LinearLayout llScore;

    /**
     * Host activity saved in onAttach and cast to MainActivity in both click handlers.
     */
    private Context context;

    public SelectioinFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_selectioin, container, false);
        llPlay = (LinearLayout)view.findViewById(R.id.llPlay);
        llScore = (LinearLayout)view.findViewById(R.id.llScore);
        // A new fragment instance is created on every tap.
        llPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).changeFragment(new QuestionFragment());
            }
        });
        llScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)context).changeFragment(new LastScoreFragment());
            }
        });
        return view;
    }
}
