// Stand-in for androidx.databinding:viewbinding's ViewBinding (AGP's view-binding runtime, published on
// Google's repository only, not on Maven Central): the one interface that generated and hand-written
// bindings implement.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
