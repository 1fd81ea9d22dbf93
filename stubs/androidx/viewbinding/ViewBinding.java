// Stand-in for androidx.viewbinding (the viewbinding AAR is not served): the interface the
// generated binding classes implement.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
