/*
 * Binds a Tutorial3Fragment to its view: the next button must exist, is stored in buttonNext, and
 * its debounced clicks call buttonNextClicked. unbind clears the field and the listener, and
 * throws if the bindings were already cleared.
 */
package com.bravavel.energysafe.fragments.tutorial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravavel.energysafe.R;

public class Tutorial3Fragment_ViewBinding implements Unbinder {
  private Tutorial3Fragment target;

  private View view7f080036;

  @UiThread
  public Tutorial3Fragment_ViewBinding(final Tutorial3Fragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonNext, "field 'buttonNext' and method 'buttonNextClicked'");
    target.buttonNext = Utils.castView(view, R.id.buttonNext, "field 'buttonNext'", Button.class);
    // Stored so unbind can detach the listener from this same view.
    view7f080036 = view;
    // DebouncingOnClickListener filters rapid repeat clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonNextClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    Tutorial3Fragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonNext = null;

    // Drops the listener's reference to the fragment held by the view.
    view7f080036.setOnClickListener(null);
    view7f080036 = null;
  }
}
