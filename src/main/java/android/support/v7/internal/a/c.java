package android.support.v7.internal.a;

import android.support.v4.view.bv;
import android.support.v4.view.eh;
import android.view.View;

class c extends eh
{

    final b a;

    c(b owner)
    {
        super();
        a = owner;
    }

    @Override
    public void b(View view)
    {
        // Both calls run only when a.C is set and a.s is non-null.
        if (a.C && a.s != null)
        {
            bv.b(a.s, 0.0F);
            bv.b(a.o, 0.0F);
        }
        if (a.r != null && a.z == 1)
        {
            a.r.setVisibility(8);
        }
        // a.o is used without a null check, so it must be set whenever this callback runs.
        a.o.setVisibility(8);
        a.o.setTransitioning(false);
        // Cleared before a.d() runs, so d() sees a.H as null.
        a.H = null;
        a.d();
        if (a.n != null)
        {
            bv.m(a.n);
        }
    }
}
