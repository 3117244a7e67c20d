/*
 * Action bound to a single ConfigTree that expands every path when its flag is true and collapses
 * every path otherwise.
 */
package app.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExpandCollapseAction extends AbstractAction {
	private boolean expand;
	
	private ConfigTree tree;

	ExpandCollapseAction(ConfigTree tree, String name, boolean expand) {
		super(name);
		this.tree = tree;
		this.expand = expand;
	}

	public final void actionPerformed(ActionEvent e) {
		tree.setAllExpanded(expand);
	}
}
