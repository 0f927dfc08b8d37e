// Stand-in for an obfuscated support-library view helper: hands each call on to support-v4's ViewCompat.
package android.support.v4.view;

import android.view.View;

public class bv {
    public static void b(View view, float value) {
        ViewCompat.setTranslationY(view, value);
    }

    public static void m(View view) {
        ViewCompat.requestApplyInsets(view);
    }
}
