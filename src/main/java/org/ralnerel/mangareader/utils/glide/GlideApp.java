package org.ralnerel.mangareader.utils.glide;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.util.Executors;

/**
 * Picks the RequestManager whose lifecycle matches the innermost fragment, or else the activity,
 * hosting an ImageView.
 */
public final class GlideApp {

  private GlideApp() {}

  public static GlideRequests with(ImageView view) {
    RequestManagerRetriever retriever = Glide.getRetriever(view.getContext());
    RequestManager requestManager;
    // Off the main thread, the request is tied to the application rather than a UI lifecycle.
    if (Looper.myLooper() != Looper.getMainLooper()) {
      requestManager = retriever.get(view.getContext().getApplicationContext());
    } else {
      Executors.checkNotNull(view.getContext(), "Unable to obtain a request manager for a view without a Context");
      Activity activity = RequestManagerRetriever.findActivity(view.getContext());
      // Without a FragmentActivity host, the application-scoped manager is used, here and in the
      // final else.
      if (activity == null) {
        requestManager = retriever.get(view.getContext().getApplicationContext());
      } else if (activity instanceof FragmentActivity) {
        FragmentActivity fragmentActivity = (FragmentActivity) activity;
        // The retriever's shared scratch map is cleared before and after use. This keeps stale
        // entries out and stops the views from being held.
        ArrayMap viewToFragment = retriever.tempViewToSupportFragment;
        viewToFragment.clear();
        RequestManagerRetriever.findAllSupportFragmentsWithViews(
            fragmentActivity.getSupportFragmentManager().mFragmentStore.getFragments(), viewToFragment);
        View content = fragmentActivity.findViewById(android.R.id.content);
        // Walk up from the view to find the innermost fragment hosting it
        Fragment fragment = null;
        View current = view;
        // The walk stops at the content view, at the first view mapped to a fragment, or at a
        // parent that is not a View.
        while (!current.equals(content)) {
          fragment = (Fragment) viewToFragment.get(current);
          if (fragment != null || !(current.getParent() instanceof View)) {
            break;
          }
          current = (View) current.getParent();
        }
        viewToFragment.clear();
        if (fragment != null) {
          Executors.checkNotNull(fragment.getContext(),
              "You cannot start a load on a fragment before it is attached or after it is destroyed");
          if (Looper.myLooper() != Looper.getMainLooper()) {
            requestManager = retriever.get(fragment.getContext().getApplicationContext());
          } else {
            if (fragment.getActivity() != null) {
              retriever.frameWaiter.registerSelf(fragment.getActivity());
            }
            FragmentManager childFragmentManager = fragment.getChildFragmentManager();
            Context context = fragment.getContext();
            Glide glide = Glide.get(context.getApplicationContext());
            Lifecycle lifecycle = fragment.getLifecycle();
            boolean visible = fragment.isVisible();
            requestManager = retriever.lifecycleRequestManagerRetriever.getOrCreate(context, glide, lifecycle,
                childFragmentManager, visible);
          }
        } else {
          // If no fragment hosts the view, the load follows the activity's lifecycle.
          requestManager = retriever.get(fragmentActivity);
        }
      } else {
        requestManager = retriever.get(view.getContext().getApplicationContext());
      }
    }
    // The cast holds only while the retriever builds GlideRequests instances. Any other
    // RequestManager throws ClassCastException here.
    return (GlideRequests) requestManager;
  }
}
