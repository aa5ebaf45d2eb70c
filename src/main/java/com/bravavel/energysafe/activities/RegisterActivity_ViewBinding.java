/*
 * Connects RegisterActivity's annotated fields to the views of its layout and routes
 * register-button clicks to buttonRegisterClicked, while unbind undoes both. Each lookup throws,
 * with the field's name in the message, when its id is missing or the view has another type. A
 * layout change therefore fails at bind time rather than on first use.
 */
package com.bravavel.energysafe.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravavel.energysafe.R;

public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  private View view2131230779;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    // An activity binds against its window's decor view, which holds the content given to
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    View view;
    target.editTextFullName = Utils.findRequiredViewAsType(source, R.id.editTextFullName, "field 'editTextFullName'", EditText.class);
    target.editTextMail = Utils.findRequiredViewAsType(source, R.id.editTextMail, "field 'editTextMail'", EditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.editTextPassword, "field 'editTextPassword'", EditText.class);
    // One lookup serves both the field and the click listener, so the view is fetched first and
    // cast afterwards.
    view = Utils.findRequiredView(source, R.id.buttonRegister, "field 'buttonRegister' and method 'buttonRegisterClicked'");
    target.buttonRegister = Utils.castView(view, R.id.buttonRegister, "field 'buttonRegister'", Button.class);
    view2131230779 = view;
    // The debouncing listener drops further clicks until the main looper runs again, so a quick
    // double tap sends one registration.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonRegisterClicked();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // A second unbind throws instead of clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextFullName = null;
    target.editTextMail = null;
    target.editTextPassword = null;
    target.buttonRegister = null;
    target.progressBar = null;

    view2131230779.setOnClickListener(null);
    view2131230779 = null;
  }
}
