// Stand-in for an obfuscated support-library animation listener base: its callback does nothing.
package android.support.v4.view;

import android.view.View;

public class eh {
    public void b(View view) {
    }
}
