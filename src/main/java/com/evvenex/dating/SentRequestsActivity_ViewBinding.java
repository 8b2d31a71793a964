/*
 * Looks up SentRequestsActivity's toolbar, empty-list text, list and two buttons in a view tree
 * and stores them in the activity's fields, following ButterKnife's Unbinder contract. The
 * two-argument constructor does every lookup, and unbind nulls the same fields and can run only
 * once.
 */
package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SentRequestsActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; a null value marks the bindings as already cleared.
   */
  private SentRequestsActivity target;

  @UiThread
  public SentRequestsActivity_ViewBinding(SentRequestsActivity target) {
    // Looks up from the decor view, so the content view must be set before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SentRequestsActivity_ViewBinding(SentRequestsActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted text
    // names the field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.tvNoSentRequests = Utils.findRequiredViewAsType(source, R.id.tvNoSentRequests, "field 'tvNoSentRequests'", TextView.class);
    // The recyclerView field takes the view with id listView, and the two LinearLayout button
    // fields take chatButton and challengeButton.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'recyclerView'", RecyclerView.class);
    target.btnChatAndPlay = Utils.findRequiredViewAsType(source, R.id.chatButton, "field 'btnChatAndPlay'", LinearLayout.class);
    target.btnChallenge = Utils.findRequiredViewAsType(source, R.id.challengeButton, "field 'btnChallenge'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SentRequestsActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls each field the constructor set, so the activity's fields stop referring to these
    // views.
    target.toolbar = null;
    target.tvNoSentRequests = null;
    target.recyclerView = null;
    target.btnChatAndPlay = null;
    target.btnChallenge = null;
  }
}
