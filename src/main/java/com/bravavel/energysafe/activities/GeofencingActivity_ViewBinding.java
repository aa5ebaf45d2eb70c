/*
 * Connects GeofencingActivity's annotated fields to views in its layout and routes clicks on the
 * back, save and deactivate buttons to the matching handlers. Each lookup throws, naming the
 * field, if the ID is missing or the view has the wrong type. unbind nulls all seven fields and
 * detaches the three click listeners, and throws if the bindings were already cleared.
 */
package com.bravavel.energysafe.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravavel.energysafe.R;

public class GeofencingActivity_ViewBinding implements Unbinder {
  private GeofencingActivity target;

  /**
   * Kept so unbind can detach the back button's listener. view2131230780 and view2131230764 do the
   * same for save and deactivate.
   */
  private View view2131230762;

  private View view2131230780;

  private View view2131230764;

  @UiThread
  public GeofencingActivity_ViewBinding(GeofencingActivity target) {
    // Used when the activity itself is the binding root, so the whole window's view tree is
    // searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GeofencingActivity_ViewBinding(final GeofencingActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.buttonBack, "field 'buttonBack' and method 'buttonBackClicked'");
    target.buttonBack = Utils.castView(view, R.id.buttonBack, "field 'buttonBack'", ImageButton.class);
    view2131230762 = view;
    // Debounced listeners drop a tap that arrives before the previous click has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonBackClicked(p0);
      }
    });
    target.textHeaderLbl = Utils.findRequiredViewAsType(source, R.id.textHeaderLbl, "field 'textHeaderLbl'", TextView.class);
    target.editTextAddress = Utils.findRequiredViewAsType(source, R.id.editTextAddress, "field 'editTextAddress'", EditText.class);
    target.editTextTemperature = Utils.findRequiredViewAsType(source, R.id.editTextTemperature, "field 'editTextTemperature'", EditText.class);
    target.textFooterLbl = Utils.findRequiredViewAsType(source, R.id.textFooterLbl, "field 'textFooterLbl'", TextView.class);
    view = Utils.findRequiredView(source, R.id.buttonSave, "field 'buttonSave' and method 'buttonSaveClicked'");
    target.buttonSave = Utils.castView(view, R.id.buttonSave, "field 'buttonSave'", Button.class);
    view2131230780 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // buttonSaveClicked takes no view, so the clicked view p0 is not passed on. The same holds
        // for buttonDeactivateClicked.
        target.buttonSaveClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDeactivate, "field 'buttonDeactivate' and method 'buttonDeactivateClicked'");
    target.buttonDeactivate = Utils.castView(view, R.id.buttonDeactivate, "field 'buttonDeactivate'", Button.class);
    view2131230764 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonDeactivateClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GeofencingActivity target = this.target;
    // A second unbind throws here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonBack = null;
    target.textHeaderLbl = null;
    target.editTextAddress = null;
    target.editTextTemperature = null;
    target.textFooterLbl = null;
    target.buttonSave = null;
    target.buttonDeactivate = null;

    view2131230762.setOnClickListener(null);
    view2131230762 = null;
    view2131230780.setOnClickListener(null);
    view2131230780 = null;
    view2131230764.setOnClickListener(null);
    view2131230764 = null;
  }
}
