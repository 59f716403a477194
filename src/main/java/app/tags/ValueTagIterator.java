/*
 * Binds a view's accessibility live-region mode as an Integer for TagIterator.bindTag, writing
 * only when old and new values differ by equals.
 */
package app.tags;

import android.view.View;

import java.util.Objects;

public final class ValueTagIterator extends TagIterator {
    @Override
    public Object getTagValue(View view) {
        return view.getAccessibilityLiveRegion();
    }

    @Override
    public void setTagValue(View view, Object object) {
        view.setAccessibilityLiveRegion((Integer)object);
    }

    @Override
    public boolean shouldUpdate(Object object, Object object2) {
        return !Objects.equals(object, object2);
    }
}
