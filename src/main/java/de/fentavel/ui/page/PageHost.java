package de.fentavel.ui.page;

/** Marks a widget that supplies the pages of a PageScroller. */
public interface PageHost {}
