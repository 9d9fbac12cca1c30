/*
 * Callback that TabView calls with the name of each tab it selects.
 */
package de.fentavel.ui.tabs;

public interface TabSelectListener {

    void onSelected(String tabName);

}
