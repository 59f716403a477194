/*
 * Binds a view's accessibility-heading flag as a Boolean for TagIterator.bindTag, writing only
 * when old and new values differ by equals.
 */
package app.tags;

import android.view.View;

import java.util.Objects;

public final class ItemTagIterator extends TagIterator {
    @Override
    public Object getTagValue(View view) {
        return view.isAccessibilityHeading();
    }

    @Override
    public void setTagValue(View view, Object object) {
        view.setAccessibilityHeading((Boolean)object);
    }

    @Override
    public boolean shouldUpdate(Object object, Object object2) {
        return !Objects.equals(object, object2);
    }
}
