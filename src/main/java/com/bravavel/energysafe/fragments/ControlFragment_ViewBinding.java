/*
 * Connects ControlFragment's fourteen view fields and nine click methods to views in an inflated
 * layout. The constructor finds each view by id under the given root and stores it in the
 * fragment's field. For clickable views it also adds a listener that forwards to the matching
 * fragment method, and keeps the view so the listener can be removed later. unbind reverses all of
 * this and can run only once. ControlFragment holds the returned object as its Unbinder and calls
 * unbind in onDestroyView.
 */
package com.bravavel.energysafe.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravavel.energysafe.R;

public class ControlFragment_ViewBinding implements Unbinder {
  /**
   * Doubles as the bound/unbound flag: unbind sets it to null, and a second call sees null and
   * throws.
   */
  private ControlFragment target;

  /**
   * Kept only so unbind can detach the click listeners; the fragment's own fields are cleared
   * separately.
   */
  private View buttonOnOffView;
  private View buttonDeleteView;
  private View buttonUpView;
  private View buttonTemperatureView;
  private View buttonTimerView;
  private View buttonLocationView;
  private View buttonDownView;
  private View buttonPowerView;
  private View textNameView;

  /**
   * Must run on the UI thread. Each required lookup fails with the given description if the id is
   * missing or the view has the wrong type, so a layout change that drops one of these ids breaks
   * binding at inflation.
   */
  @UiThread
  public ControlFragment_ViewBinding(final ControlFragment target, View source) {
    this.target = target;

    View view;
    target.textRoom = Utils.findRequiredViewAsType(source, R.id.textRoom, "field 'textRoom'", TextView.class);
    target.textHeaderLbl = Utils.findRequiredViewAsType(source, R.id.textHeaderLbl, "field 'textHeaderLbl'", TextView.class);
    target.textHeaderValue = Utils.findRequiredViewAsType(source, R.id.textHeaderValue, "field 'textHeaderValue'", TextView.class);
    // Found as a plain View first because it serves both as the cast field and as the click
    // source.
    view = Utils.findRequiredView(source, R.id.buttonOnOff, "field 'buttonOnOff' and method 'buttonOnOffClicked'");
    target.buttonOnOff = Utils.castView(view, R.id.buttonOnOff, "field 'buttonOnOff'", ImageButton.class);
    buttonOnOffView = view;
    // The debouncing listener drops a second click that arrives before the first has been fully
    // handled, so a double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonOnOffClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDelete, "field 'buttonDelete' and method 'buttonDeleteClicked'");
    target.buttonDelete = Utils.castView(view, R.id.buttonDelete, "field 'buttonDelete'", ImageButton.class);
    buttonDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonDeleteClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonUp, "field 'buttonUp' and method 'buttonUpClicked'");
    target.buttonUp = Utils.castView(view, R.id.buttonUp, "field 'buttonUp'", ImageButton.class);
    buttonUpView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonUpClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonTemperature, "field 'buttonTemperature' and method 'buttonTemperaturePressed'");
    target.buttonTemperature = Utils.castView(view, R.id.buttonTemperature, "field 'buttonTemperature'", ImageButton.class);
    buttonTemperatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonTemperaturePressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonTimer, "field 'buttonTimer' and method 'buttonTimerPressed'");
    target.buttonTimer = Utils.castView(view, R.id.buttonTimer, "field 'buttonTimer'", ImageButton.class);
    buttonTimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonTimerPressed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonLocation, "field 'buttonLocation' and method 'buttonLocationClicked'");
    target.buttonLocation = Utils.castView(view, R.id.buttonLocation, "field 'buttonLocation'", Button.class);
    buttonLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonLocationClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDown, "field 'buttonDown' and method 'buttonDownClicked'");
    target.buttonDown = Utils.castView(view, R.id.buttonDown, "field 'buttonDown'", ImageButton.class);
    buttonDownView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonDownClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonPower, "field 'buttonPower' and method 'buttonPowerClicked'");
    target.buttonPower = Utils.castView(view, R.id.buttonPower, "field 'buttonPower'", ImageButton.class);
    buttonPowerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonPowerClicked(p0);
      }
    });
    // Bound without a listener; the fragment only raises it to the front.
    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.tableLayout, "field 'tableLayout'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.textName, "field 'textName' and method 'textNameClicked'");
    target.textName = Utils.castView(view, R.id.textName, "field 'textName'", TextView.class);
    textNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.textNameClicked(p0);
      }
    });
    target.textLastReport = Utils.findRequiredViewAsType(source, R.id.textLastReport, "field 'textLastReport'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying to a local and then nulling the field makes a repeated unbind fail immediately
    // instead of clearing again.
    ControlFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, the fragment's view fields are null, so code that touches them after
    // onDestroyView would hit a NullPointerException.
    target.textRoom = null;
    target.textHeaderLbl = null;
    target.textHeaderValue = null;
    target.buttonOnOff = null;
    target.buttonDelete = null;
    target.buttonUp = null;
    target.buttonTemperature = null;
    target.buttonTimer = null;
    target.buttonLocation = null;
    target.buttonDown = null;
    target.buttonPower = null;
    target.tableLayout = null;
    target.textName = null;
    target.textLastReport = null;

    // Removing the listeners stops the views from keeping references to the fragment after
    // unbinding.
    buttonOnOffView.setOnClickListener(null);
    buttonOnOffView = null;
    buttonDeleteView.setOnClickListener(null);
    buttonDeleteView = null;
    buttonUpView.setOnClickListener(null);
    buttonUpView = null;
    buttonTemperatureView.setOnClickListener(null);
    buttonTemperatureView = null;
    buttonTimerView.setOnClickListener(null);
    buttonTimerView = null;
    buttonLocationView.setOnClickListener(null);
    buttonLocationView = null;
    buttonDownView.setOnClickListener(null);
    buttonDownView = null;
    buttonPowerView.setOnClickListener(null);
    buttonPowerView = null;
    textNameView.setOnClickListener(null);
    textNameView = null;
  }
}
