package tw.com.quariren.CHGH.lib.dialog;

import android.view.View;
import android.widget.ListView;

/**
 * Finds the view of a list row by its position.
 */
public class ListViewHelper {

    /**
     * A row on screen gives its shown view. A row off screen gives a new view built by the
     * adapter, so changes to it are not seen until the row is bound again.
     */
    public static View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            return listView.getChildAt(pos - firstListItemPosition);
        }
    }
}
