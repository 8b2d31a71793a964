/*
 * Looks up a RequestsActivity's toolbar, five LinearLayout buttons and two badge image views by
 * resource id and stores them in the activity's fields. Construction fills the fields from a root
 * view. unbind() nulls those fields and the held activity reference, so each binding can be
 * unbound only once.
 */
package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

public class RequestsActivity_ViewBinding implements Unbinder {
  private RequestsActivity target;

  @UiThread
  public RequestsActivity_ViewBinding(RequestsActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RequestsActivity_ViewBinding(RequestsActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent under source or the view has another type; the quoted
    // field name goes into that error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.btnChatAndPlay = Utils.findRequiredViewAsType(source, R.id.chatButton, "field 'btnChatAndPlay'", LinearLayout.class);
    target.btnChallenge = Utils.findRequiredViewAsType(source, R.id.challengeButton, "field 'btnChallenge'", LinearLayout.class);
    target.btnActiveGames = Utils.findRequiredViewAsType(source, R.id.btnActiveGames, "field 'btnActiveGames'", LinearLayout.class);
    target.btnNewRequests = Utils.findRequiredViewAsType(source, R.id.btnNewRequests, "field 'btnNewRequests'", LinearLayout.class);
    target.btnSentRequests = Utils.findRequiredViewAsType(source, R.id.btnSentRequests, "field 'btnSentRequests'", LinearLayout.class);
    target.ivNewRequests = Utils.findRequiredViewAsType(source, R.id.ivNewRequests, "field 'ivNewRequests'", BGABadgeImageView.class);
    target.ivActiveGames = Utils.findRequiredViewAsType(source, R.id.ivActiveGames, "field 'ivActiveGames'", BGABadgeImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RequestsActivity target = this.target;
    // A second unbind call ends here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every field drops the activity's references to its views.
    target.toolbar = null;
    target.btnChatAndPlay = null;
    target.btnChallenge = null;
    target.btnActiveGames = null;
    target.btnNewRequests = null;
    target.btnSentRequests = null;
    target.ivNewRequests = null;
    target.ivActiveGames = null;
  }
}
