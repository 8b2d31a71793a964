package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.NavigationView;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

public class MainMenuActivity_ViewBinding implements Unbinder {
  private MainMenuActivity target;

  @UiThread
  public MainMenuActivity_ViewBinding(MainMenuActivity target) {
    // Looks up from the decor view, so the content view must be set before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainMenuActivity_ViewBinding(MainMenuActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted text
    // names the field.
    target.btnViewMatches = Utils.findRequiredViewAsType(source, R.id.btnViewMatches, "field 'btnViewMatches'", PercentRelativeLayout.class);
    target.btnViewRequests = Utils.findRequiredViewAsType(source, R.id.btnViewRequests, "field 'btnViewRequests'", PercentRelativeLayout.class);
    target.btnViewFriends = Utils.findRequiredViewAsType(source, R.id.btnViewFriends, "field 'btnViewFriends'", PercentRelativeLayout.class);
    target.btnChatAndPlay = Utils.findRequiredViewAsType(source, R.id.chatButton, "field 'btnChatAndPlay'", LinearLayout.class);
    target.btnChallenge = Utils.findRequiredViewAsType(source, R.id.challengeButton, "field 'btnChallenge'", LinearLayout.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.ivMainMenuRequestsBadge = Utils.findRequiredViewAsType(source, R.id.ivMainMenuRequestsBadge, "field 'ivMainMenuRequestsBadge'", BGABadgeImageView.class);
    target.ivMainMenuFriendsBadge = Utils.findRequiredViewAsType(source, R.id.ivMainMenuFriendsBadge, "field 'ivMainMenuFriendsBadge'", BGABadgeImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainMenuActivity target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnViewMatches = null;
    target.btnViewRequests = null;
    target.btnViewFriends = null;
    target.btnChatAndPlay = null;
    target.btnChallenge = null;
    target.drawer = null;
    target.navigationView = null;
    target.toolbar = null;
    target.ivMainMenuRequestsBadge = null;
    target.ivMainMenuFriendsBadge = null;
  }
}
