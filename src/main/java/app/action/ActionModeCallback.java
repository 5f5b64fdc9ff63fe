/*
 * Callbacks an action-mode handler implements for creating, preparing and destroying the mode and
 * for clicks on its menu items.
 */
package app.action;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public interface ActionModeCallback
{
    void onDestroyActionMode(ActionMode actionmode);
    
    boolean onCreateActionMode(ActionMode actionmode, Menu menu);
    
    boolean onActionItemClicked(ActionMode actionmode, MenuItem menuitem);
    
    boolean onPrepareActionMode(ActionMode actionmode, Menu menu);
}
