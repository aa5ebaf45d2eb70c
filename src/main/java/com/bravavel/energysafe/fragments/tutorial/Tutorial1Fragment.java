/*
 * First tutorial step: shows its own layout and also binds a header text view.
 */
package com.bravavel.energysafe.fragments.tutorial;

import android.widget.TextView;

import butterknife.BindView;

import com.bravavel.energysafe.R;

public class Tutorial1Fragment extends TutorialStepFragment {

    @BindView(R.id.textHeader)
    TextView textHeader;

    public Tutorial1Fragment() {
        super(R.layout.fragment_tutorial1);
    }
}
