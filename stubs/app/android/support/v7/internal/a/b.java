// Stand-in for an obfuscated support-library action bar class: only the fields and method that c uses.
package android.support.v7.internal.a;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class b {
    boolean C;
    View s;
    Container o;
    View r;
    int z;
    Object H;
    View n;

    void d() {
    }

    static class Container extends FrameLayout {
        boolean transitioning;

        Container(Context context) {
            super(context);
        }

        void setTransitioning(boolean transitioning) {
            this.transitioning = transitioning;
        }
    }
}
