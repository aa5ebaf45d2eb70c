/*
 * Connects ControlActivity's annotated fields to views in its layout and routes clicks on the add
 * and profile buttons to its handler methods. The one-argument constructor uses the window's decor
 * view as the search root. Each lookup throws an exception naming the field if the ID is absent or
 * the view has the wrong type. unbind nulls the fields and detaches both click listeners, and
 * throws if called a second time.
 */
package com.bravavel.energysafe.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravavel.energysafe.R;

import me.relex.circleindicator.CircleIndicator;

public class ControlActivity_ViewBinding implements Unbinder {
  private ControlActivity target;

  /**
   * Holds the add button's view so unbind can detach its click listener. view2131230778 does the
   * same for the profile button.
   */
  private View view2131230761;

  private View view2131230778;

  @UiThread
  public ControlActivity_ViewBinding(ControlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ControlActivity_ViewBinding(final ControlActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonAdd, "field 'buttonAdd' and method 'buttonAddClicked'");
    target.buttonAdd = Utils.castView(view, R.id.buttonAdd, "field 'buttonAdd'", ImageButton.class);
    view2131230761 = view;
    // DebouncingOnClickListener drops a repeat tap that lands before the previous click has been
    // handled, so a fast double tap does not start two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonAddClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonProfile, "field 'buttonProfile' and method 'buttonProfileClicked'");
    target.buttonProfile = Utils.castView(view, R.id.buttonProfile, "field 'buttonProfile'", ImageButton.class);
    view2131230778 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonProfileClicked(p0);
      }
    });
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.viewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.viewPagerIndicator, "field 'viewPagerIndicator'", CircleIndicator.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.textNoDevices = Utils.findRequiredViewAsType(source, R.id.textNoDevices, "field 'textNoDevices'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ControlActivity target = this.target;
    // Clearing target first makes a second unbind fail fast instead of clearing fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonAdd = null;
    target.buttonProfile = null;
    target.viewPager = null;
    target.viewPagerIndicator = null;
    target.progressBar = null;
    target.textNoDevices = null;

    view2131230761.setOnClickListener(null);
    view2131230761 = null;
    view2131230778.setOnClickListener(null);
    view2131230778 = null;
  }
}
