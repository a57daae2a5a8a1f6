package me.relex.circleindicator;

import android.database.DataSetObserver;

class b extends DataSetObserver {
    b(CircleIndicator indicator) {
        super();
        this.a = indicator;
    }

    @Override
    public void onChanged() {
        super.onChanged();
        // Returns before getAdapter() is read when a.a is null.
        if (a.a == null) {
            return;
        }
        int newCount = a.a.getAdapter().b();
        int currentCount = a.getChildCount();
        // An unchanged count means the children are not rebuilt.
        if (newCount == currentCount) {
            return;
        }
        // m is refreshed from getCurrentItem only while it is below the new count. Otherwise it
        // becomes -1 so no stale child is restyled.
        if (a.m < newCount) {
            a.m = a.a.getCurrentItem();
        } else {
            a.m = -1;
        }
        a.a();
    }

    final CircleIndicator a;
}
