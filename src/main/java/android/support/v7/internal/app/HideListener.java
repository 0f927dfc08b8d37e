package android.support.v7.internal.app;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorListenerAdapter;
import android.view.View;

class HideListener extends ViewPropertyAnimatorListenerAdapter
{

    final WindowDecorActionBar actionBar;

    HideListener(WindowDecorActionBar owner)
    {
        super();
        actionBar = owner;
    }

    @Override
    public void onAnimationEnd(View view)
    {
        // Both calls run only when mContentAnimations is set and mContentView is non-null.
        if (actionBar.mContentAnimations && actionBar.mContentView != null)
        {
            ViewCompat.setTranslationY(actionBar.mContentView, 0.0F);
            ViewCompat.setTranslationY(actionBar.mContainerView, 0.0F);
        }
        if (actionBar.mSplitView != null && actionBar.mContextDisplayMode == WindowDecorActionBar.CONTEXT_DISPLAY_SPLIT)
        {
            actionBar.mSplitView.setVisibility(View.GONE);
        }
        // mContainerView is used without a null check, so it must be set whenever this callback runs.
        actionBar.mContainerView.setVisibility(View.GONE);
        actionBar.mContainerView.setTransitioning(false);
        // Cleared before completeDeferredDestroyActionMode() runs, so it sees mCurrentShowAnim as null.
        actionBar.mCurrentShowAnim = null;
        actionBar.completeDeferredDestroyActionMode();
        if (actionBar.mOverlayLayout != null)
        {
            ViewCompat.requestApplyInsets(actionBar.mOverlayLayout);
        }
    }
}
