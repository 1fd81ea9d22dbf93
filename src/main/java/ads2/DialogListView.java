/*
 * Abstracts a dialog that can be shown or dismissed and that exposes its ListView.
 */
package ads2;

import android.widget.ListView;

public interface DialogListView {

    boolean isShowing();

    void dismiss();

    ListView getListView();
    void show();
}
