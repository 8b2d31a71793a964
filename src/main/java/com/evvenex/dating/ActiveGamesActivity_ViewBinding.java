/*
 * Assigns ActiveGamesActivity's @BindView fields from its view tree and clears them again;
 * ButterKnife.bind(this) in onCreate goes through this class.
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

import info.hoang8f.android.segmented.SegmentedGroup;

public class ActiveGamesActivity_ViewBinding implements Unbinder {
  private ActiveGamesActivity target;

  @UiThread
  public ActiveGamesActivity_ViewBinding(ActiveGamesActivity target) {
    // Searches from the window's decor view, which is why setContentView must run before
    // ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ActiveGamesActivity_ViewBinding(ActiveGamesActivity target, View source) {
    this.target = target;

    // Throws if a view is missing or has the wrong type; the quoted text names the field in that
    // error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'recyclerView'", RecyclerView.class);
    target.btnChatAndPlay = Utils.findRequiredViewAsType(source, R.id.chatButton, "field 'btnChatAndPlay'", LinearLayout.class);
    target.btnChallenge = Utils.findRequiredViewAsType(source, R.id.challengeButton, "field 'btnChallenge'", LinearLayout.class);
    target.segmentedTurnSelect = Utils.findRequiredViewAsType(source, R.id.segmentTurnSelect, "field 'segmentedTurnSelect'", SegmentedGroup.class);
    target.tvNoActiveGames = Utils.findRequiredViewAsType(source, R.id.tvNoActiveGames, "field 'tvNoActiveGames'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActiveGamesActivity target = this.target;
    // A second unbind throws instead of failing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is dropped first, so any later unbind call hits the check above.
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.btnChatAndPlay = null;
    target.btnChallenge = null;
    target.segmentedTurnSelect = null;
    target.tvNoActiveGames = null;
  }
}
