/*
 * A table editor for the group addresses linked to a communication object. Every model call reads
 * the parameter's current value list, so any change shows once update fires a data change.
 * Removing a row unlinks both sides: the object drops the group and the group drops the object.
 * View and Delete are enabled only while a row is selected.
 */
package com.jalrerio.knxview.config.model.params;

import i18n.Messages;
import java.awt.BorderLayout;
import java.util.Collections;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;
import app.project.tree.CommObjectNode;
import app.project.tree.ConfigTreeNode;
import app.project.tree.GroupTreeNode;

/**
 * Table of the group addresses linked to a communication object; the parameter's name lists
 * the column keys after a '*'.
 */
final class LinksEditor extends TableEditorBase implements RefreshableParam {
	public LinksEditor(ParameterLinks parent) {
		super(parent);
	}

	private List getGroups() {
		List groups = (List) parent.getValue();
		// A null value reads as an empty immutable list, so the table has zero rows and ItemTable
		// paints the "none" label.
		return groups == null ? Collections.EMPTY_LIST : groups;
	}

	@Override
	protected final TableModel createModel() {
		// This drops the first character of the definition name and splits the rest on commas. For
		// example, "*a,b" gives two column keys, a and b, each translated for the header.
		final String[] columnKeys = parent.getDefinition().getName().substring(1).split(",");
		return new AbstractTableModel() {
			public int getRowCount() {
				return getGroups().size();
			}

			public int getColumnCount() {
				return columnKeys.length;
			}

			@Override
			public String getColumnName(int column) {
				return Messages.get(columnKeys[column]);
			}

			public Object getValueAt(int row, int column) {
				GroupTreeNode group = (GroupTreeNode) getGroups().get(row);
				// Column 0 holds the address: internal groups show "i" plus the raw number, and
				// the others show the formatted address. Every other column returns the group
				// name.
				if (column == 0)
					return group.isInternal() ? "i" + group.getAddress()
							: GroupTreeNode.formatAddress(group.getAddress());
				return group.getName();
			}
		};
	}

	@Override
	protected final void initialize() {
		JComponent panel = getComponent();
		panel.add(table.getTableHeader(), BorderLayout.NORTH);
		panel.add(table, BorderLayout.CENTER);
		setLabel(Messages.get("commObj.addresses.none"));
		onSelectionChanged();
	}

	@Override
	protected final ConfigTreeNode getItemAt(int row) {
		return (ConfigTreeNode) getGroups().get(row);
	}

	@Override
	protected final void removeItem(int row) {
		CommObjectNode object = (CommObjectNode) parent.getNode();
		GroupTreeNode group = (GroupTreeNode) getGroups().get(row);
		object.removeGroup(group);
		group.removeObject(object);
	}

	@Override
	protected final JPopupMenu createPopupMenu() {
		JPopupMenu menu = new JPopupMenu();
		menu.add(viewAction);
		menu.add(deleteAction);
		return menu;
	}

	@Override
	protected final void onSelectionChanged() {
		boolean selected = table.getSelectedRow() >= 0;
		viewAction.setEnabled(selected);
		deleteAction.setEnabled(selected);
	}

	@Override
	public final void setValue(Object value) {
		update();
	}

	public final void update() {
		((AbstractTableModel) table.getModel()).fireTableDataChanged();
	}
}
