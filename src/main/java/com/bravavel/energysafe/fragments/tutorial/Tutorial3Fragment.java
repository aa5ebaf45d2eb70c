/*
 * Third tutorial step, showing its layout with the shared next button.
 */
package com.bravavel.energysafe.fragments.tutorial;

import com.bravavel.energysafe.R;

public class Tutorial3Fragment extends TutorialStepFragment {

    public Tutorial3Fragment() {
        super(R.layout.fragment_tutorial3);
    }
}
