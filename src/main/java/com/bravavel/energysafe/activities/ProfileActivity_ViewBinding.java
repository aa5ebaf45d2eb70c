/*
 * Connects ProfileActivity's annotated fields and its five click handlers to the layout's views,
 * and undoes that in unbind. Each button is found, cast, stored in its activity field and kept in
 * a view field. It is then given a DebouncingOnClickListener that passes the clicked view p0 to
 * the matching handler. The name, email and avatar views are only assigned. unbind nulls every
 * field, detaches the five listeners, and throws if called a second time.
 */
package com.bravavel.energysafe.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.bravavel.energysafe.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  /**
   * view2131230762 holds buttonBack, view2131230763 buttonContact, view2131230766
   * buttonDistribution, view2131230773 buttonManual and view2131230772 buttonLogout; they are kept
   * so unbind can clear their listeners.
   */
  private View view2131230762;

  private View view2131230763;

  private View view2131230766;

  private View view2131230773;

  private View view2131230772;

  @UiThread
  public ProfileActivity_ViewBinding(ProfileActivity target) {
    // Defaults the lookup root to the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ProfileActivity_ViewBinding(final ProfileActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with an error naming the field and method if the id is not in the layout.
    view = Utils.findRequiredView(source, R.id.buttonBack, "field 'buttonBack' and method 'buttonBackClicked'");
    target.buttonBack = Utils.castView(view, R.id.buttonBack, "field 'buttonBack'", ImageButton.class);
    view2131230762 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonBackClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonContact, "field 'buttonContact' and method 'buttonContactClicked'");
    target.buttonContact = Utils.castView(view, R.id.buttonContact, "field 'buttonContact'", Button.class);
    view2131230763 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonContactClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonDistribution, "field 'buttonDistribution' and method 'buttonDistributionClicked'");
    target.buttonDistribution = Utils.castView(view, R.id.buttonDistribution, "field 'buttonDistribution'", Button.class);
    view2131230766 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonDistributionClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonManual, "field 'buttonManual' and method 'buttonManualClicked'");
    target.buttonManual = Utils.castView(view, R.id.buttonManual, "field 'buttonManual'", Button.class);
    view2131230773 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonManualClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonLogout, "field 'buttonLogout' and method 'buttonLogoutClicked'");
    target.buttonLogout = Utils.castView(view, R.id.buttonLogout, "field 'buttonLogout'", Button.class);
    view2131230772 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonLogoutClicked(p0);
      }
    });
    // These three views have no click handlers, so they are only found and cast.
    target.textName = Utils.findRequiredViewAsType(source, R.id.textName, "field 'textName'", TextView.class);
    target.textEmail = Utils.findRequiredViewAsType(source, R.id.textEmail, "field 'textEmail'", TextView.class);
    target.imageAvatar = Utils.findRequiredViewAsType(source, R.id.imageAvatar, "field 'imageAvatar'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileActivity target = this.target;
    // The first unbind sets target to null, so any later call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.buttonBack = null;
    target.buttonContact = null;
    target.buttonDistribution = null;
    target.buttonManual = null;
    target.buttonLogout = null;
    target.textName = null;
    target.textEmail = null;
    target.imageAvatar = null;

    // Detaching each listener drops the last reference it holds to the activity.
    view2131230762.setOnClickListener(null);
    view2131230762 = null;
    view2131230763.setOnClickListener(null);
    view2131230763 = null;
    view2131230766.setOnClickListener(null);
    view2131230766 = null;
    view2131230773.setOnClickListener(null);
    view2131230773 = null;
    view2131230772.setOnClickListener(null);
    view2131230772 = null;
  }
}
