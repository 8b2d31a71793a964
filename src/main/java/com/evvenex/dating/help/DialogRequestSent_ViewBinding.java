/*
 * Connects the button fields of DialogRequestSent to views found by id, and clears them again on
 * unbind.
 */
package com.evvenex.dating.help;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

public class DialogRequestSent_ViewBinding implements Unbinder {
  private DialogRequestSent target;

  @UiThread
  public DialogRequestSent_ViewBinding(DialogRequestSent target) {
    // The lookup starts from the dialog window's decor view, so setContentView must already have
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogRequestSent_ViewBinding(DialogRequestSent target, View source) {
    this.target = target;

    // The lookup throws if the id is missing or the view is not a Button, naming the field in the
    // message.
    target.btnBrowseMatches = Utils.findRequiredViewAsType(source, R.id.btnBrowseMatches, "field 'btnBrowseMatches'", Button.class);
    target.btnViewMyRequests = Utils.findRequiredViewAsType(source, R.id.btnViewMyRequests, "field 'btnViewMyRequests'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogRequestSent target = this.target;
    // A second unbind call fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBrowseMatches = null;
    target.btnViewMyRequests = null;
  }
}
