package com.quarinor.zlapp.presenter.view;

/**
 * The tools page: it opens the tool screens that FunctionClickHandler asks for.
 */
public interface ToolsClickView extends FunctionNavigator {
}
