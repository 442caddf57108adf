/*
 * Drag callback that always refuses a drag on the bar itself, so the bar moves only through nested
 * scrolling of its content.
 */
package storelist;

import androidx.annotation.NonNull;

import com.google.android.material.appbar.AppBarLayout;

/** Keeps the search bar from being dragged by a touch on itself; it moves with the list only. */
public class AppBarDragCallback extends AppBarLayout.Behavior.DragCallback {
    @Override
    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
        return false;
    }
}
