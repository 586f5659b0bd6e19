/*
 * Binds the dialog_loading layout, rooted at a RelativeLayout, to its single child rltProgressBar.
 * inflate creates the view unattached, adds it to the parent when asked, and passes it to bind.
 * bind builds the binding if that child is found, and otherwise throws NullPointerException with
 * the child's resource name.
 */
package com.belnofen.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belnofen.core.R;

public final class DialogLoadingBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout rltProgressBar;

  private DialogLoadingBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout rltProgressBar) {
    this.rootView = rootView;
    this.rltProgressBar = rltProgressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps inflate returning the layout root; a true attachToParent with a null parent
    // makes addView throw.
    View root = inflater.inflate(R.layout.dialog_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoadingBinding bind(@NonNull View rootView) {
    // Looks up the required child; if missing it is reported by its resource name.
    int id;
    missingId: {
      id = R.id.rltProgressBar;
      RelativeLayout rltProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (rltProgressBar == null) {
        break missingId;
      }

      // The cast requires rootView itself to be a RelativeLayout; otherwise ClassCastException is
      // thrown.
      return new DialogLoadingBinding((RelativeLayout) rootView, rltProgressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
