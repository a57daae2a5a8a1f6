package me.relex.circleindicator;

import android.support.v4.view.dl;
import android.view.View;

/**
 * Forwards page callbacks to the CircleIndicator it holds. Only b(int) does any work; the other
 * two callbacks are left empty.
 */
class a implements dl {
    a(CircleIndicator indicator){
        super();
        this.a = indicator;
    }

    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void b(int position) {
        // With no adapter, or a count of zero or less, nothing is restyled and m stays unchanged.
        if (a.a.getAdapter() == null || a.a.getAdapter().b() <= 0) {
            return;
        }

        // Any run of j or i in progress is stopped before each is given a new target below.
        if (a.j.isRunning()) {
            a.j.end();
            a.j.cancel();
        }

        if (a.i.isRunning()) {
            a.i.end();
            a.i.cancel();
        }

        // A negative m skips restyling the earlier child.
        if (a.m >= 0) {
            View currentIndicator = a.getChildAt(a.m);
            if (currentIndicator != null) {
                currentIndicator.setBackgroundResource(a.h);
                a.j.setTarget(currentIndicator);
                a.j.start();
            }
        }

        // getChildAt returns null for an index outside the children, so a position with no
        // matching child is skipped.
        View selectedIndicator = a.getChildAt(position);
        if (selectedIndicator != null) {
            selectedIndicator.setBackgroundResource(a.g_3);
            a.i.setTarget(selectedIndicator);
            a.i.start();
        }
        // m takes the new position even when no child exists at that position.
        a.m = position;
    }

    @Override
    public void a(int state) {

    }

    final CircleIndicator a;
}
