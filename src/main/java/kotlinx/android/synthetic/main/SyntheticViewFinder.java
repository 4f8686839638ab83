// Part of the hand-written equivalent of the Kotlin Android Extensions synthetic views: the lookup
// carries no nullness annotation, so Kotlin sees the same platform type the generated properties
// had (usable with `.` and `?.`), and a missing view or id gives null as before.
package kotlinx.android.synthetic.main;

import android.view.View;

public final class SyntheticViewFinder {
    private SyntheticViewFinder() {
    }

    public static <T extends View> T find(View root, int id) {
        return root == null ? null : root.<T>findViewById(id);
    }
}
