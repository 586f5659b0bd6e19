/*
 * Binds the activity_about layout, whose root is a LinearLayout, to final typed fields: two
 * ImageViews, three RelativeLayouts and four TextViews. Both inflate overloads inflate the layout
 * unattached, add it to the given parent only on request, then pass the root to bind. bind
 * resolves every child by ID and calls the private constructor only when all of them are present,
 * so any instance has every field set. Otherwise it throws NullPointerException naming the missing
 * ID.
 */
package com.belnofen.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belnofen.core.R;

public final class ActivityAboutBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the passed view to LinearLayout, so binding a view whose root
   * is another type fails with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ibComment;

  @NonNull
  public final ImageView ibIssueResponses;

  @NonNull
  public final RelativeLayout rltComment;

  @NonNull
  public final RelativeLayout rltIssueResponses;

  @NonNull
  public final RelativeLayout rltVersion;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTips;

  @NonNull
  public final TextView tvVersion;

  @NonNull
  public final TextView tvVersionName;

  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull ImageView ibComment,
      @NonNull ImageView ibIssueResponses, @NonNull RelativeLayout rltComment,
      @NonNull RelativeLayout rltIssueResponses, @NonNull RelativeLayout rltVersion,
      @NonNull TextView tvDesc, @NonNull TextView tvTips, @NonNull TextView tvVersion,
      @NonNull TextView tvVersionName) {
    this.rootView = rootView;
    this.ibComment = ibComment;
    this.ibIssueResponses = ibIssueResponses;
    this.rltComment = rltComment;
    this.rltIssueResponses = rltIssueResponses;
    this.rltVersion = rltVersion;
    this.tvDesc = tvDesc;
    this.tvTips = tvTips;
    this.tvVersion = tvVersion;
    this.tvVersionName = tvVersionName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so inflate returns the layout root rather than parent; the
    // parent still supplies layout params, and the add happens explicitly below.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    // With attachToParent true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its resource name.
    int id;
    // Each step stores the child's ID in id before the lookup, so a break leaves id naming the
    // view that was not found; reaching the return means all nine were found.
    missingId: {
      id = R.id.ibComment;
      ImageView ibComment = ViewBindings.findChildViewById(rootView, id);
      if (ibComment == null) {
        break missingId;
      }

      id = R.id.ibIssueResponses;
      ImageView ibIssueResponses = ViewBindings.findChildViewById(rootView, id);
      if (ibIssueResponses == null) {
        break missingId;
      }

      id = R.id.rltComment;
      RelativeLayout rltComment = ViewBindings.findChildViewById(rootView, id);
      if (rltComment == null) {
        break missingId;
      }

      id = R.id.rltIssueResponses;
      RelativeLayout rltIssueResponses = ViewBindings.findChildViewById(rootView, id);
      if (rltIssueResponses == null) {
        break missingId;
      }

      id = R.id.rltVersion;
      RelativeLayout rltVersion = ViewBindings.findChildViewById(rootView, id);
      if (rltVersion == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvTips;
      TextView tvTips = ViewBindings.findChildViewById(rootView, id);
      if (tvTips == null) {
        break missingId;
      }

      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      id = R.id.tvVersionName;
      TextView tvVersionName = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionName == null) {
        break missingId;
      }

      return new ActivityAboutBinding((LinearLayout) rootView, ibComment, ibIssueResponses,
          rltComment, rltIssueResponses, rltVersion, tvDesc, tvTips, tvVersion, tvVersionName);
    }
    // getResourceName turns the numeric ID into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
