// Stand-in for ButterKnife 6's @InjectViews: marks a List field filled by the checked-in
// Target$$ViewInjector.
package butterknife;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface InjectViews {
    int[] value();
}
