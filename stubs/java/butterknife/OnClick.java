// Stand-in for ButterKnife's @OnClick (6.x and 8.x): marks a method that the checked-in
// $$ViewInjector / _ViewBinding sets as click listener. With no id, the generated code picks the view.
package butterknife;

import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value() default {View.NO_ID};
}
