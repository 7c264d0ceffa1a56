/*
 * Replaces the fragment shown in R.id.fragmentContainer with a given one, passing it string
 * arguments and pushing the swap onto the back stack under the fragment's class name. Removing a
 * fragment also pops the newest back-stack entry.
 */
package com.global.synage.nexum.Activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.global.synage.nexum.Model.ConnectorInterface;
import com.global.synage.nexum.Model.CustomDictionary;
import com.global.synage.nexum.R;

/**
 * Swaps and removes the fragments in R.id.fragmentContainer for StartupActivity and MainActivity.
 */
public abstract class FragmentHostActivity extends AppCompatActivity implements ConnectorInterface {

    @Override
    public void changeFragment(Fragment f, CustomDictionary... dictionaries) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle b = new Bundle();
        // A null or empty varargs leaves the bundle empty, so the new fragment always gets
        // non-null arguments. A key given twice keeps its later value.
        if (dictionaries != null && dictionaries.length > 0) {
            for (CustomDictionary dic : dictionaries){
                b.putString(dic.getKey(),dic.getValue());
            }}
        f.setArguments(b);
        ft.setCustomAnimations(R.anim.enter, R.anim.exit);
        ft.replace(R.id.fragmentContainer, f, f.getClass().getName()).addToBackStack(f.getClass().getName()).commit();
        // Runs the commit at once, so the new fragment is attached when changeFragment returns.
        getSupportFragmentManager().executePendingTransactions();

    }

    @Override
    public void removeFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        fm.beginTransaction().remove(fragment).commit();
        // Popping the newest entry restores whatever that entry replaced in the container.
        fm.popBackStack();
    }
}
