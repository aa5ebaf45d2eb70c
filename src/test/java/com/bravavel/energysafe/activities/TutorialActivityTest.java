/*
 * Checks that steps one to three of the tutorial each show a Next button, and that the button
 * replaces the container's fragment with the following step until step four appears.
 */
package com.bravavel.energysafe.activities;

import static com.bravavel.energysafe.TestSupport.click;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.bravavel.energysafe.R;
import com.bravavel.energysafe.fragments.tutorial.Tutorial1Fragment;
import com.bravavel.energysafe.fragments.tutorial.Tutorial2Fragment;
import com.bravavel.energysafe.fragments.tutorial.Tutorial3Fragment;
import com.bravavel.energysafe.fragments.tutorial.Tutorial4Fragment;
import com.bravavel.energysafe.utils.StorageUtils;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void stepsOneToThreeGoOnToStepFour() {
        new StorageUtils().setRooms(new ArrayList<>());   // step 4 reads the cached rooms
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        // The class of the shown fragment is asserted before each click, so the order of the steps
        // is checked along with their count.
        for (Class<?> step : new Class<?>[] {Tutorial1Fragment.class, Tutorial2Fragment.class, Tutorial3Fragment.class}) {
            Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
            assertTrue(step.isInstance(shown));
            click(shown.getView().findViewById(R.id.buttonNext));
        }
        // After three clicks the container must hold step four.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Tutorial4Fragment);
    }
}
