/*
 * Connects LoginActivity's annotated fields and click methods to the views of its layout, and
 * undoes that in unbind. The constructor finds each required view by id under source and stores it
 * in the matching activity field. For each of the four buttons it also installs a
 * DebouncingOnClickListener that calls the matching handler. Those button views are kept in the
 * view fields so that unbind can remove their listeners. unbind nulls the activity's fields and
 * detaches the listeners, and it may run only once.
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

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound; set to null by unbind, which is how a second unbind is detected.
   */
  private LoginActivity target;

  /**
   * The view fields hold buttonLogin (view2131230770), buttonLoginFacebook (view2131230771),
   * buttonRegister (view2131230779) and buttonForgotPassword (view2131230768), so their listeners
   * can be removed later.
   */
  private View view2131230770;

  private View view2131230771;

  private View view2131230779;

  private View view2131230768;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the root, so any id in the activity's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // A view that is absent, or of the wrong type, fails here with an error naming the field
    // described in the string.
    target.editTextMail = Utils.findRequiredViewAsType(source, R.id.editTextMail, "field 'editTextMail'", EditText.class);
    target.editTextPassword = Utils.findRequiredViewAsType(source, R.id.editTextPassword, "field 'editTextPassword'", EditText.class);
    // Buttons are found and cast in two steps, so the plain View can be stored and given a click
    // listener.
    view = Utils.findRequiredView(source, R.id.buttonLogin, "field 'buttonLogin' and method 'buttonLoginClicked'");
    target.buttonLogin = Utils.castView(view, R.id.buttonLogin, "field 'buttonLogin'", Button.class);
    view2131230770 = view;
    // The debouncing listener ignores a second click that comes in too quickly after the first, so
    // a double tap does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonLoginClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonLoginFacebook, "field 'buttonLoginFacebook' and method 'buttonLoginFacebookClicked'");
    target.buttonLoginFacebook = Utils.castView(view, R.id.buttonLoginFacebook, "field 'buttonLoginFacebook'", Button.class);
    view2131230771 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonLoginFacebookClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonRegister, "field 'buttonRegister' and method 'buttonRegisterClicked'");
    target.buttonRegister = Utils.castView(view, R.id.buttonRegister, "field 'buttonRegister'", Button.class);
    view2131230779 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonRegisterClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonForgotPassword, "field 'buttonForgotPassword' and method 'buttonForgotPasswordClicked'");
    target.buttonForgotPassword = Utils.castView(view, R.id.buttonForgotPassword, "field 'buttonForgotPassword'", Button.class);
    view2131230768 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonForgotPasswordClicked();
      }
    });
    // The progress bar has no click handler, so only its field is assigned.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Guards against a second unbind; the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the activity's references to its views.
    target.editTextMail = null;
    target.editTextPassword = null;
    target.buttonLogin = null;
    target.buttonLoginFacebook = null;
    target.buttonRegister = null;
    target.buttonForgotPassword = null;
    target.progressBar = null;

    // Removing each listener also drops the listener's reference to the activity.
    view2131230770.setOnClickListener(null);
    view2131230770 = null;
    view2131230771.setOnClickListener(null);
    view2131230771 = null;
    view2131230779.setOnClickListener(null);
    view2131230779 = null;
    view2131230768.setOnClickListener(null);
    view2131230768 = null;
  }
}
