/*
 * Fills the six annotated view fields of Screen350 by id from a view tree, the window's decor view
 * by default, and clears them again in unbind. Utils.findRequiredViewAsType throws when a view is
 * missing or has the wrong type, so the layout must contain every id.
 */
package com.evvenex.dating.challenge;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class Screen350_ViewBinding implements Unbinder
{
  private Screen350 target;

  @UiThread
  public Screen350_ViewBinding(Screen350 target)
  {
    // Binds against the activity's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Screen350_ViewBinding(Screen350 target, View source)
  {
    this.target = target;

    target.tvHeaderText = Utils.findRequiredViewAsType(source, R.id.tvHeaderText, "field 'tvHeaderText'", TextView.class);
    target.ivProfilePic = Utils.findRequiredViewAsType(source, R.id.ivProfilePic, "field 'ivProfilePic'", CircleImageView.class);
    target.tvAuthorUsername = Utils.findRequiredViewAsType(source, R.id.tvUsername, "field 'tvAuthorUsername'", TextView.class);
    target.tvAuthorLocation = Utils.findRequiredViewAsType(source, R.id.tvLocation, "field 'tvAuthorLocation'", TextView.class);
    target.tvIsAuthorOnline = Utils.findRequiredViewAsType(source, R.id.tvIsOnline, "field 'tvIsAuthorOnline'", TextView.class);
    target.ivIsAuthorOnlineIcon = Utils.findRequiredViewAsType(source, R.id.ivOnlineIcon, "field 'ivIsAuthorOnlineIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind()
  {
    Screen350 target = this.target;
    // unbind may run only once, because the first call sets target to null and a second call then
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHeaderText = null;
    target.ivProfilePic = null;
    target.tvAuthorUsername = null;
    target.tvAuthorLocation = null;
    target.tvIsAuthorOnline = null;
    target.ivIsAuthorOnlineIcon = null;
  }
}
