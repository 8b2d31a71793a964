/*
 * Assigns DialogCreditsInfo's three view fields from a view tree and nulls them in unbind. The
 * one-argument form searches the dialog window's decor view, so the content view must already be
 * set. Each lookup throws if its id is missing or the view has another type.
 */
package com.evvenex.dating.help;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

public class DialogCreditsInfo_ViewBinding implements Unbinder {
  private DialogCreditsInfo target;

  @UiThread
  public DialogCreditsInfo_ViewBinding(DialogCreditsInfo target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DialogCreditsInfo_ViewBinding(DialogCreditsInfo target, View source) {
    this.target = target;

    target.btnWatchVideo = Utils.findRequiredViewAsType(source, R.id.btnWatchVideo, "field 'btnWatchVideo'", Button.class);
    target.ivCloseDialog = Utils.findRequiredViewAsType(source, R.id.ivCloseDialog, "field 'ivCloseDialog'", ImageView.class);
    target.tvDialogText = Utils.findRequiredViewAsType(source, R.id.tvDialogText, "field 'tvDialogText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogCreditsInfo target = this.target;
    // The target is cleared before the fields, so a second unbind always throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnWatchVideo = null;
    target.ivCloseDialog = null;
    target.tvDialogText = null;
  }
}
