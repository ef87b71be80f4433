/*
 * Launches the app by placing a single Fragment_one over the whole content area.
 */
package com.selmedex.hahabutton;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.selmedex.hahabutton.fragment.Fragment_one;

/**
 * Launcher activity: hosts the sound-button screen.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, where the fragment manager restores the existing fragment; adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Fragment_one()).commit();
        }
    }
}
