package com.bravavel.energysafe.interfaces;

/**
 * Implemented by the activity that hosts the tutorial steps.
 */
public interface TutorialInterface {

    /**
     * Shows the step after the current one.
     */
    void nextStep();
}
