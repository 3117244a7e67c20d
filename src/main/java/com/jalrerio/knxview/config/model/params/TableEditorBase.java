/*
 * Base for parameter editors shown as a table of tree nodes. The constructor builds the model,
 * table and panel through overridable factories and then calls initialize. The table gets Delete
 * and Enter bindings to the shared delete and view actions, a mouse handler for double-click and
 * popup, and a selection listener. Subclasses supply the rows, the removal of a row, the popup
 * menu and the reaction to selection changes.
 */
package com.jalrerio.knxview.config.model.params;

import i18n.Messages;
import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableModel;
import app.project.tree.ConfigTreeNode;
import app.ui.IconRegistry;

abstract class TableEditorBase extends ParameterEditor {
	protected JTable table;
	private JPanel panel;
	private TableModel model;
	/**
	 * The actions are field initialisers, so they exist before createTable binds them.
	 */
	protected Action deleteAction = new DeleteAction(this, Messages.get("parameterTable.delete"), IconRegistry.deleteIcon);
	protected Action viewAction = new ViewAction(this, Messages.get("parameterTable.view"));
	/**
	 * TableMouseHandler creates the menu lazily on the first popup.
	 */
	JPopupMenu popupMenu;
	String label;

	protected TableEditorBase(ParamItem parent) {
		super(parent);
		// The order matters: createTable passes the model to the table, and initialize runs once
		// all three exist. These calls happen during construction, before any subclass fields are
		// initialised.
		model = createModel();
		table = createTable();
		panel = createPanel();
		initialize();
	}

	protected final void setLabel(String label) {
		this.label = label;
		table.repaint();
	}

	protected JPanel createPanel() {
		JPanel panel;

		panel = new JPanel();
		panel.setLayout(new BorderLayout());
		return panel;
	}

	protected JTable createTable() {
		JTable table;

		table = new ItemTable(this, model);
		table.setFillsViewportHeight(true);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setRowHeight(table.getRowHeight() + 2);
		table.getTableHeader().setReorderingAllowed(false);
		table.addMouseListener(new TableMouseHandler(this));
		table.getSelectionModel().addListSelectionListener(
				new SelectionListener(this));
		InputMap im = table.getInputMap();
		// The bindings go into the table's focused input map, so the keys act only while the table
		// has focus.
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "delete");
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "view");
		ActionMap am = table.getActionMap();
		am.put("delete", deleteAction);
		am.put("view", viewAction);
		return table;
	}

	protected abstract void initialize();

	protected abstract TableModel createModel();

	protected abstract ConfigTreeNode getItemAt(int row);

	protected abstract void removeItem(int row);

	protected abstract JPopupMenu createPopupMenu();

	protected abstract void onSelectionChanged();

	@Override
	public final JComponent getComponent() {
		return panel;
	}

	@Override
	public final int getSpan() {
		return 3;
	}
}
