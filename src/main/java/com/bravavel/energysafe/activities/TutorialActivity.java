/*
 * Hosts the tutorial steps in one container and swaps in the next step each time the shown step
 * calls nextStep through TutorialInterface, counting the steps in a field.
 */
package com.bravavel.energysafe.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.bravavel.energysafe.R;
import com.bravavel.energysafe.fragments.tutorial.Tutorial1Fragment;
import com.bravavel.energysafe.fragments.tutorial.Tutorial2Fragment;
import com.bravavel.energysafe.fragments.tutorial.Tutorial3Fragment;
import com.bravavel.energysafe.fragments.tutorial.Tutorial4Fragment;
import com.bravavel.energysafe.interfaces.TutorialInterface;

/**
 * Adds a heater in four steps. ControlActivity opens it for a result; the last step sets
 * ControlActivity.RESULT_ADD_DEVICE_SUCCESS and finishes it.
 */
public class TutorialActivity extends AppCompatActivity implements TutorialInterface {

    private int step = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        // After recreation the fragment manager restores the shown step itself, so adding step one
        // again would cover it.
        if (savedInstanceState == null) {
            showStep(new Tutorial1Fragment());
        }
    }

    @Override
    public void nextStep() {
        step++;
        // Step 2 gives Tutorial2Fragment and step 3 gives Tutorial3Fragment; any later count gives
        // Tutorial4Fragment.newInstance().
        showStep(step == 2 ? new Tutorial2Fragment() : step == 3 ? new Tutorial3Fragment() : Tutorial4Fragment.newInstance());
    }

    /**
     * Replace removes the previous step, so only one step is shown at a time.
     */
    private void showStep(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
