// Stand-in for the guide overlay library's click listener (shrunken name me.samlss.lighter.a.b).
package me.samlss.lighter.a;

import android.view.View;

public interface b {
    /** A tap on the overlay: view is the highlighted view tapped (onHighlight) or the overlay. */
    void a(View view, boolean onHighlight);

    /** The skip button was tapped. */
    void a();
}
