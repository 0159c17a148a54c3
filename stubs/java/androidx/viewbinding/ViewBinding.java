// Stand-in for androidx.databinding:viewbinding (the view-binding runtime), which no reachable registry serves:
// the one interface that the hand-written view-binding classes (com.talnotec.app.databinding.*) implement.
package androidx.viewbinding;

import android.view.View;
import androidx.annotation.NonNull;

/** A type which binds the views in a layout XML to fields. */
public interface ViewBinding {
    @NonNull
    View getRoot();
}
