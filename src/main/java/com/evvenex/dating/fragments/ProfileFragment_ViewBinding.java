/*
 * Binds nine view fields of ProfileFragment from a root view it is given and clears them on
 * unbind. Unlike the activity binding, it has only the constructor that takes the source view, so
 * the caller supplies the fragment's inflated layout. unbind then drops the target and nulls every
 * field the constructor set.
 */
package com.evvenex.dating.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvenex.dating.R;

public class ProfileFragment_ViewBinding implements Unbinder {
  private ProfileFragment target;

  @UiThread
  public ProfileFragment_ViewBinding(ProfileFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted text
    // names the field.
    target.tvAge = Utils.findRequiredViewAsType(source, R.id.tvAge, "field 'tvAge'", TextView.class);
    // The layout id is spelled profTitlerow while the field is profTitleRow.
    target.profTitleRow = Utils.findRequiredViewAsType(source, R.id.profTitlerow, "field 'profTitleRow'", LinearLayout.class);
    target.whatilikerow = Utils.findRequiredViewAsType(source, R.id.whatilikerow, "field 'whatilikerow'", LinearLayout.class);
    target.whatisimportantrow = Utils.findRequiredViewAsType(source, R.id.whatisimportantrow, "field 'whatisimportantrow'", LinearLayout.class);
    target.whatidontlikerow = Utils.findRequiredViewAsType(source, R.id.whatidontlikerow, "field 'whatidontlikerow'", LinearLayout.class);
    target.gamePlayButtonRow = Utils.findRequiredViewAsType(source, R.id.gamePlayButtonRow, "field 'gamePlayButtonRow'", LinearLayout.class);
    // The block and chat buttons are bound as LinearLayout, so the layout must use that type for
    // them or the lookup throws.
    target.btnBlock = Utils.findRequiredViewAsType(source, R.id.btnBlock, "field 'btnBlock'", LinearLayout.class);
    target.btnChatAndPlay = Utils.findRequiredViewAsType(source, R.id.btnChatAndPlay, "field 'btnChatAndPlay'", LinearLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Held locally so the target reference can be cleared before its fields are.
    ProfileFragment target = this.target;
    // Unbinding works once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Fragment code that reads these fields after unbind gets null.
    target.tvAge = null;
    target.profTitleRow = null;
    target.whatilikerow = null;
    target.whatisimportantrow = null;
    target.whatidontlikerow = null;
    target.gamePlayButtonRow = null;
    target.btnBlock = null;
    target.btnChatAndPlay = null;
    target.toolbar = null;
  }
}
