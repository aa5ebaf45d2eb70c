/*
 * Binds a Tutorial1Fragment to its inflated view. The constructor copies the header text view and
 * the next button into the fragment's fields and sends clicks on the button to buttonNextClicked.
 * unbind clears those fields and the listener, and it may run only once, after the constructor.
 */
package com.bravavel.energysafe.fragments.tutorial;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravavel.energysafe.R;

public class Tutorial1Fragment_ViewBinding implements Unbinder {
  private Tutorial1Fragment target;

  private View view7f080036;

  @UiThread
  public Tutorial1Fragment_ViewBinding(final Tutorial1Fragment target, View source) {
    this.target = target;

    View view;
    target.textHeader = Utils.findRequiredViewAsType(source, R.id.textHeader, "field 'textHeader'", TextView.class);
    // findRequiredView throws if source has no R.id.buttonNext, and the description names both the
    // field and the click method.
    view = Utils.findRequiredView(source, R.id.buttonNext, "field 'buttonNext' and method 'buttonNextClicked'");
    target.buttonNext = Utils.castView(view, R.id.buttonNext, "field 'buttonNext'", Button.class);
    // Kept so unbind can remove the listener from this same view.
    view7f080036 = view;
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
    Tutorial1Fragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textHeader = null;
    target.buttonNext = null;

    view7f080036.setOnClickListener(null);
    view7f080036 = null;
  }
}
