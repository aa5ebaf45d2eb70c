/*
 * Base for the tutorial steps: each subclass passes its layout, and onCreateView inflates and
 * binds it. The next button then tells the host activity to move on through TutorialInterface.
 */
package com.bravavel.energysafe.fragments.tutorial;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bravavel.energysafe.R;
import com.bravavel.energysafe.interfaces.TutorialInterface;

/**
 * A tutorial step that shows its layout and goes on to the next step with its button.
 */
public abstract class TutorialStepFragment extends Fragment {

    @BindView(R.id.buttonNext)
    Button buttonNext;

    Unbinder unbinder;

    private TutorialInterface mCallback;

    private final int layout;

    /**
     * Package-private, so only step classes in this package pass a layout; each of them needs its
     * own public no-argument constructor so the system can recreate it.
     */
    TutorialStepFragment(int layout) {
        this.layout = layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement TutorialInterface, or this cast throws when the step is
        // attached.
        mCallback = (TutorialInterface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(layout, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here drops the view references while the fragment itself may live on.
        unbinder.unbind();
    }

    @OnClick(R.id.buttonNext)
    public void buttonNextClicked() {
        mCallback.nextStep();
    }
}
