package com.global.synage.nexum.Activity;

import android.os.Bundle;

import com.global.synage.nexum.Fragment.SelectioinFragment;
import com.global.synage.nexum.R;

/**
 * The screen after login: opens on the menu and hosts the quiz and score fragments.
 */
public class MainActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, new SelectioinFragment()).commit();
    }
}
