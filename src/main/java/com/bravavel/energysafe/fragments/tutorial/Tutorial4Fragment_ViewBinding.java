/*
 * Connects Tutorial4Fragment's two spinners, two text fields and next button to the views under
 * the fragment's root, and routes next-button clicks to buttonNextClicked. unbind clears all five
 * fields and the listener. A missing id or a wrong view type throws at bind time, with the field's
 * name in the message.
 */
package com.bravavel.energysafe.fragments.tutorial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravavel.energysafe.R;

public class Tutorial4Fragment_ViewBinding implements Unbinder {
  private Tutorial4Fragment target;

  private View view7f080036;

  @UiThread
  public Tutorial4Fragment_ViewBinding(final Tutorial4Fragment target, View source) {
    this.target = target;

    View view;
    target.spinnerWifi = Utils.findRequiredViewAsType(source, R.id.spinnerWifi, "field 'spinnerWifi'", Spinner.class);
    target.spinnerRoom = Utils.findRequiredViewAsType(source, R.id.spinnerRoom, "field 'spinnerRoom'", Spinner.class);
    // Fetched once as a plain view, so the same object is cast into the field and also given the
    // click listener.
    view = Utils.findRequiredView(source, R.id.buttonNext, "field 'buttonNext' and method 'buttonNextClicked'");
    target.buttonNext = Utils.castView(view, R.id.buttonNext, "field 'buttonNext'", Button.class);
    view7f080036 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonNextClicked();
      }
    });
    target.editTextDescription = Utils.findRequiredViewAsType(source, R.id.editTextDescription, "field 'editTextDescription'", EditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.editTextPassword, "field 'editTextPassword'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Tutorial4Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinnerWifi = null;
    target.spinnerRoom = null;
    target.buttonNext = null;
    target.editTextDescription = null;
    target.editTextPassword = null;

    view7f080036.setOnClickListener(null);
    view7f080036 = null;
  }
}
