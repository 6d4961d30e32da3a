// Stand-in for the ButterKnife view-injection library. This tree holds code of two of its
// generations side by side, so this one class serves both: the 6.x calls (inject, reset, findById,
// Finder, used by the generated Target$$ViewInjector classes) and the 8.x call (bind, returning the
// Unbinder made by the generated Target_ViewBinding classes). Both look the generated class up by
// name next to the target's class and run it.
package butterknife;

import android.app.Dialog;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public final class ButterKnife {

    private ButterKnife() {
    }

    /**
     * Looks views up in the source handed to a $$ViewInjector.
     */
    public static final class Finder {

        static final Finder VIEW = new Finder();

        private Finder() {
        }

        /**
         * Throws IllegalStateException naming the field or method when the id is not in the view tree.
         */
        public View findRequiredView(Object source, int id, String who) {
            View view = ((View) source).findViewById(id);
            if (view == null) {
                throw new IllegalStateException("Required view with ID " + id + " for " + who + " was not found");
            }
            return view;
        }

        @SafeVarargs
        public static <T> List<T> listOf(T... views) {
            return Arrays.asList(views);
        }
    }

    /**
     * Runs Target$$ViewInjector.inject(Finder, target, source).
     */
    public static void inject(Object target, View source) {
        invoke(injectorMethod(target, "inject"), Finder.VIEW, target, source);
    }

    /**
     * Runs Target$$ViewInjector.reset(target), which clears the injected fields.
     */
    public static void reset(Object target) {
        invoke(injectorMethod(target, "reset"), target);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View view, int id) {
        return (T) view.findViewById(id);
    }

    public static Unbinder bind(View target) {
        return bind(target, target);
    }

    public static Unbinder bind(Dialog target) {
        return bind(target, target.getWindow().getDecorView());
    }

    /**
     * Builds Target_ViewBinding(target, source); its unbind() clears the bound fields.
     */
    public static Unbinder bind(Object target, View source) {
        Class<?> cls = target.getClass();
        try {
            // Only the target's own class is tried. ButterKnife also walks up superclasses and
            // returns an empty Unbinder when none has a binding.
            Class<?> binding = Class.forName(cls.getName() + "_ViewBinding", true, cls.getClassLoader());
            return (Unbinder) binding.getConstructor(cls, View.class).newInstance(target, source);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to bind views for " + cls.getName(), e);
        }
    }

    private static Method injectorMethod(Object target, String name) {
        Class<?> cls = target.getClass();
        try {
            // ButterKnife also searches superclasses and does nothing when no injector exists;
            // this one throws.
            Class<?> injector = Class.forName(cls.getName() + "$$ViewInjector", true, cls.getClassLoader());
            for (Method method : injector.getMethods()) {
                if (method.getName().equals(name)) {
                    return method;
                }
            }
            throw new NoSuchMethodException(injector.getName() + "." + name);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Unable to inject views for " + cls.getName(), e);
        }
    }

    private static void invoke(Method method, Object... args) {
        try {
            method.invoke(null, args);
        } catch (InvocationTargetException e) {
            throw rethrow(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to inject views", e);
        }
    }

    /**
     * Passes on what the generated code threw (e.g. the IllegalStateException of a missing view).
     */
    private static RuntimeException rethrow(InvocationTargetException e) {
        Throwable cause = e.getCause();
        if (cause instanceof RuntimeException) {
            return (RuntimeException) cause;
        }
        if (cause instanceof Error) {
            throw (Error) cause;
        }
        return new RuntimeException(cause);
    }
}
