/*
 * Binds ChatAndPlayActivity's empty-state and contact-count text views from its layout, and clears
 * them again on unbind.
 */
package com.evvenex.dating.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

public class ChatAndPlayActivity_ViewBinding implements Unbinder {
  private ChatAndPlayActivity target;

  @UiThread
  public ChatAndPlayActivity_ViewBinding(ChatAndPlayActivity target) {
    // Without a given view, lookups start from the activity window's root view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatAndPlayActivity_ViewBinding(ChatAndPlayActivity target, View source) {
    this.target = target;

    // Each view must exist with the expected type; a failed lookup reports the named field.
    target.tvNoContactsAvailable = Utils.findRequiredViewAsType(source, R.id.tvNoContactsAvailable, "field 'tvNoContactsAvailable'", TextView.class);
    target.tvContactCount = Utils.findRequiredViewAsType(source, R.id.tvContactCount, "field 'tvContactCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatAndPlayActivity target = this.target;
    // A second unbind throws, because target is cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvNoContactsAvailable = null;
    target.tvContactCount = null;
  }
}
