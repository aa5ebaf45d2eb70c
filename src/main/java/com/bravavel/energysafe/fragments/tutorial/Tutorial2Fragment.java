/*
 * Second tutorial step, showing its layout with the shared next button.
 */
package com.bravavel.energysafe.fragments.tutorial;

import com.bravavel.energysafe.R;

public class Tutorial2Fragment extends TutorialStepFragment {

    public Tutorial2Fragment() {
        super(R.layout.fragment_tutorial2);
    }
}
