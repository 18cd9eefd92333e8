package D3;

import java.util.Collections;
import java.util.List;

/** Holds the shared empty value that DefaultPreferencesFactory supplies. */
public final class r_2 {
    public static final List<Object> l = Collections.emptyList();
}
