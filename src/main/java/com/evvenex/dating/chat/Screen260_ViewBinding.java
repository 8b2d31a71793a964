/*
 * Binds six views of a Screen260 screen to its fields through Butter Knife's Unbinder, and clears
 * them again. Each view is looked up by id in the source view and cast to its field's type; Butter
 * Knife's required lookup throws if a view is missing.
 */
package com.evvenex.dating.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class Screen260_ViewBinding implements Unbinder {
  private Screen260 target;

  @UiThread
  public Screen260_ViewBinding(Screen260 target) {
    // The one-argument form binds against the activity window's decor view, so the screen's layout
    // must already be set when it runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Screen260_ViewBinding(Screen260 target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.tvUsernameMe = Utils.findRequiredViewAsType(source, R.id.tvUsernameMe, "field 'tvUsernameMe'", TextView.class);
    target.tvUsernameContact = Utils.findRequiredViewAsType(source, R.id.tvUsernameContact, "field 'tvUsernameContact'", TextView.class);
    target.ivProfilePicMe = Utils.findRequiredViewAsType(source, R.id.ivProfilePicMe, "field 'ivProfilePicMe'", CircleImageView.class);
    target.ivProfilePicContact = Utils.findRequiredViewAsType(source, R.id.ivProfilePicContact, "field 'ivProfilePicContact'", CircleImageView.class);
    target.btnInvOnDate = Utils.findRequiredViewAsType(source, R.id.btnInvOnDate, "field 'btnInvOnDate'", LinearLayout.class);
  }

  @Override
  @CallSuper public void unbind() {
    Screen260 target = this.target;
    // Unbinding works only once: the first call nulls target, so a second call throws here instead
    // of touching the screen again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The screen's view fields are nulled so they no longer refer to views of this layout.
    target.toolbar = null;
    target.tvUsernameMe = null;
    target.tvUsernameContact = null;
    target.ivProfilePicMe = null;
    target.ivProfilePicContact = null;
    target.btnInvOnDate = null;
  }
}
