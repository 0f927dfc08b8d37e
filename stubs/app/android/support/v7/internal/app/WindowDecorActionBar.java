// Stand-in for the support library's action bar class: only the fields and method that HideListener uses.
package android.support.v7.internal.app;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class WindowDecorActionBar {
    static final int CONTEXT_DISPLAY_SPLIT = 1;

    boolean mContentAnimations;
    View mContentView;
    ActionBarContainer mContainerView;
    View mSplitView;
    int mContextDisplayMode;
    Object mCurrentShowAnim;
    View mOverlayLayout;

    void completeDeferredDestroyActionMode() {
    }

    static class ActionBarContainer extends FrameLayout {
        boolean transitioning;

        ActionBarContainer(Context context) {
            super(context);
        }

        void setTransitioning(boolean transitioning) {
            this.transitioning = transitioning;
        }
    }
}
