package com.evvenex.dating;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

public class VideoViewActivity_ViewBinding implements Unbinder {
  private VideoViewActivity target;

  @UiThread
  public VideoViewActivity_ViewBinding(VideoViewActivity target) {
    // Looks up from the decor view, so the content view must be set before ButterKnife.bind.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoViewActivity_ViewBinding(VideoViewActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted text
    // names the field.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.player, "field 'videoPlayer'", VideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoViewActivity target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.videoPlayer = null;
  }
}
