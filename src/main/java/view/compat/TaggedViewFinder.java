package view.compat;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.WeakHashMap;

/**
 * Looks for a tagged view in a view subtree, descending only through views recorded as keys in the
 * weak viewsWithTag map. The weak map keys let recorded views be collected once nothing else holds
 * them.
 */
public final class TaggedViewFinder {
    public WeakHashMap viewsWithTag;
    public static final ArrayList instances = new ArrayList();
    public SparseArray tagSparseArray;
    public WeakReference weakHost;

    public final View findTaggedView(View view) {
        WeakHashMap weakHashMap = this.viewsWithTag;
        // A null map or an unrecorded view ends the search for that branch, so recursion never
        // goes past an unrecorded child.
        if (weakHashMap == null || !weakHashMap.containsKey(view)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // Children are visited from the highest index down, and the first match returned wins,
            // so a later child's match takes precedence over an earlier one's.
            for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
                View findTaggedView = findTaggedView(viewGroup.getChildAt(childCount));
                if (findTaggedView != null) {
                    return findTaggedView;
                }
            }
        }
        ArrayList arrayList = (ArrayList) view.getTag(2131165271);
        // Views with no list under this tag yield null.
        if (arrayList == null) {
            return null;
        }
        for (int size = arrayList.size() - 1; size >= 0; size--) {
            arrayList.get(size).getClass();
            throw new ClassCastException();
        }
        return null;
    }
}
