/*
 * A scene parameter that holds a list of tree nodes and, for each node, whether it takes part in
 * the scene and its initial value. loadOptions fills the list by evaluating the options condition.
 * The per-node state lives in itemStates, keyed by node, so the row-based accessors look up the
 * node by row and then its state array. SceneTableModel and SceneCellEditor read and write these
 * same arrays directly, and tree events arriving through onChange reset values or reload the
 * options.
 */
package com.jalrerio.knxview.config.model.params;

import core.Project;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import app.project.tree.ConfigTreeNode;

public class ParameterScene extends ParamItem {
	protected List items;
	// per item: { node, takes part in the scene, initial value }
	protected Map itemStates = new WeakHashMap();

	@Override
	protected final void bindEditable() {
		Project.getInstance().getProjectTree().putProperty("scenes.editable", this, "editable");
	}

	@Override
	public final void onChange(ConfigTreeNode item, String event, String property) {
		// A 'values' event resets that node's initial value to 0, so the node must already have a
		// state entry. An 'editable' event clears the options.
		if (property.equals("values"))
			((Object[]) itemStates.get(item))[2] = 0;
		else if (property.equals("editable"))
			setOptions((List) null);
		else
			super.onChange(item, event, property);
	}

	@Override
	public final ParameterEditor createEditor() {
		return new SceneTableEditor(this);
	}

	@Override
	protected final void loadOptions() {
		// Each loaded node gets a listener with the key 'values', which onChange turns into a
		// value reset.
		items = (List) evaluate(parameter.getOptionsCondition(), "options");
		if (items != null) {
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				ConfigTreeNode node;

				node = (ConfigTreeNode)iter.next();
				node.addListener("editorType", this, "values");
				// Existing state is kept, so a reload does not undo earlier choices; new nodes
				// start out taking part, with value 0.
				if (!itemStates.containsKey(node))
					itemStates.put(node,
							new Object[] { node, Boolean.TRUE, 0 });
			}
		}
	}

	public final int getItemCount() {
		// Returns zero when the options have not loaded or evaluated to null.
		return items != null ? items.size() : 0;
	}

	public final int getEditorType(int row) {
		return ((Integer) ((ConfigTreeNode) items.get(row)).getProperty("editorType"));
	}

	public final int getOffset(int row) {
		// Converts the 1-based position to a 0-based offset, so position 1 gives 0.
		return (((ConfigTreeNode) items.get(row)).getPosition() - 1);
	}

	public final boolean isEditable(int row) {
		ConfigTreeNode node = (ConfigTreeNode) items.get(row);
		Object[] state = (Object[])itemStates.get(node);
		return (Boolean)state[1];
	}

	public final Object getValue(int row) {
		ConfigTreeNode node = (ConfigTreeNode) items.get(row);
		Object[] state = (Object[])itemStates.get(node);
		return state[2];
	}

	public final void disableAll() {
		// Marks every node as not taking part; enableItem turns them back on one row at a time.
		if (items != null) {
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				((Object[])itemStates.get(iter.next()))[1] = Boolean.FALSE;
			}
		}
	}

	public final void enableItem(int row) {
		ConfigTreeNode node = (ConfigTreeNode)items.get(row);
		Object []state = (Object[])itemStates.get(node);

		state[1] = Boolean.TRUE;
	}

	public final void setValue(int row, Object value) {
		ConfigTreeNode node = (ConfigTreeNode)items.get(row);
		Object []state = (Object[])itemStates.get(node);

		state[2] = value;
	}
}
