/*
 * ButterKnife binding for OthersAnswersActivity. The constructor looks up every bound view by id
 * and writes it into the activity's package-private fields. findRequiredViewAsType fails when a
 * view is missing or has the wrong type. unbind clears the same fields and can be called only
 * once.
 */
package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class OthersAnswersActivity_ViewBinding implements Unbinder {
  private OthersAnswersActivity target;

  @UiThread
  public OthersAnswersActivity_ViewBinding(OthersAnswersActivity target) {
    // Without an explicit root, views are searched in the window's decor view, so the content view
    // must already be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OthersAnswersActivity_ViewBinding(OthersAnswersActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.ivBtnForward = Utils.findRequiredViewAsType(source, R.id.ivBtnForward, "field 'ivBtnForward'", ImageButton.class);
    target.ivBtnBackward = Utils.findRequiredViewAsType(source, R.id.ivBtnBackward, "field 'ivBtnBackward'", ImageButton.class);
    target.tvChallengeName = Utils.findRequiredViewAsType(source, R.id.tvChallengeName, "field 'tvChallengeName'", TextView.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.ivProfilePic = Utils.findRequiredViewAsType(source, R.id.ivProfilePic, "field 'ivProfilePic'", CircleImageView.class);
    target.tvAuthorUsername = Utils.findRequiredViewAsType(source, R.id.tvUsername, "field 'tvAuthorUsername'", TextView.class);
    target.tvAuthorLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvAuthorLocation'", TextView.class);
    target.tvIsAuthorOnline = Utils.findRequiredViewAsType(source, R.id.tvIsOnline, "field 'tvIsAuthorOnline'", TextView.class);
    target.ivIsAuthorOnlineIcon = Utils.findRequiredViewAsType(source, R.id.ivOnlineIcon, "field 'ivIsAuthorOnlineIcon'", ImageView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.layoutLoading, "field 'loadingLayout'", LinearLayout.class);
    target.tvViewsNumber = Utils.findRequiredViewAsType(source, R.id.viewsNumber, "field 'tvViewsNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OthersAnswersActivity target = this.target;
    // A second unbind throws because target was cleared by the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.viewPager = null;
    target.ivBtnForward = null;
    target.ivBtnBackward = null;
    target.tvChallengeName = null;
    target.tvDate = null;
    target.ivProfilePic = null;
    target.tvAuthorUsername = null;
    target.tvAuthorLocation = null;
    target.tvIsAuthorOnline = null;
    target.ivIsAuthorOnlineIcon = null;
    target.loadingLayout = null;
    target.tvViewsNumber = null;
  }
}
