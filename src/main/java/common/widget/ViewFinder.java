/*
 * Caches findViewById results for each root view in a SparseArray stored as the root's tag, so
 * repeated lookups of an id skip searching the view tree.
 */
package common.widget;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {
    public static <T extends View> T find(View root, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) root.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            root.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = root.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
