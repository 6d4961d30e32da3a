// Stand-in for ButterKnife 8's butterknife.internal.Utils: the view lookups and casts that the
// generated Target_ViewBinding classes call.
package butterknife.internal;

import android.view.View;

public final class Utils {

    private Utils() {
    }

    /**
     * Throws IllegalStateException naming the field or method when the id is not in the view tree.
     */
    public static View findRequiredView(View source, int id, String who) {
        View view = source.findViewById(id);
        if (view == null) {
            throw new IllegalStateException("Required view with ID " + id + " for " + who + " was not found");
        }
        return view;
    }

    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        return castView(findRequiredView(source, id, who), id, who, cls);
    }

    public static <T> T castView(View view, int id, String who, Class<T> cls) {
        try {
            return cls.cast(view);
        } catch (ClassCastException e) {
            throw new IllegalStateException("View with ID " + id + " for " + who + " is a "
                    + view.getClass().getName() + ", not a " + cls.getName(), e);
        }
    }
}
