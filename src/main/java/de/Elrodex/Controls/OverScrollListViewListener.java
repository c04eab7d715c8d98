package de.Elrodex.Controls;

/**
 * Told by OverScrollListView when its header has been pulled fully into view and released.
 */
public interface OverScrollListViewListener
{
    void pullToRefreshRequested();
}
