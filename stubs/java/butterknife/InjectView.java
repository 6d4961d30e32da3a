// Stand-in for ButterKnife 6's @InjectView: marks a field filled by the checked-in
// Target$$ViewInjector (no annotation processor runs in this build).
package butterknife;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface InjectView {
    int value();
}
