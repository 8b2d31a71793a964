package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class MyAnswersActivity_ViewBinding implements Unbinder {
  private MyAnswersActivity target;

  @UiThread
  public MyAnswersActivity_ViewBinding(MyAnswersActivity target) {
    // Looks up from the decor view, so the content view must be set before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyAnswersActivity_ViewBinding(MyAnswersActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted text
    // names the field.
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.layoutLoading, "field 'loadingLayout'", LinearLayout.class);
    target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);
    target.tvChallengeName = Utils.findRequiredViewAsType(source, R.id.tvChallengeName, "field 'tvChallengeName'", TextView.class);
    target.tvViewsNumber = Utils.findRequiredViewAsType(source, R.id.viewsNumber, "field 'tvViewsNumber'", TextView.class);
    target.ivBtnForward = Utils.findRequiredViewAsType(source, R.id.ivBtnForward, "field 'ivBtnForward'", ImageButton.class);
    target.ivBtnBackward = Utils.findRequiredViewAsType(source, R.id.ivBtnBackward, "field 'ivBtnBackward'", ImageButton.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ViewPager.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyAnswersActivity target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingLayout = null;
    target.tvDate = null;
    target.tvChallengeName = null;
    target.tvViewsNumber = null;
    target.ivBtnForward = null;
    target.ivBtnBackward = null;
    target.viewPager = null;
    target.toolbar = null;
  }
}
