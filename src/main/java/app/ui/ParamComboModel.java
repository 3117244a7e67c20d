/*
 * Adapts one ParamItem to a Swing combo box: the item's options become the list entries, and its
 * value is the selection, read and written directly on the item. The model registers as the item's
 * source listener and reports each value change as a contents change, so the combo box re-reads
 * the selection.
 */
package app.ui;

import java.util.Collections;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

import com.jalrerio.knxview.config.model.params.ParamItem;
import com.jalrerio.knxview.config.model.params.SourceListener;

public final class ParamComboModel extends AbstractListModel implements SourceListener, ComboBoxModel
{


	private ParamItem source;

	private List items;


	public ParamComboModel()
	{
		// Sets items to the empty list, so getSize and getElementAt work before any source is
		// assigned.
		this.setSource(null);
	}


	public final void setSource(ParamItem source)
	{
		if (this.source != null)
		{
			this.source.removeSourceListener(this);
		}
		this.source = source;

		if (this.source != null)
		{
			this.source.addSourceListener(this);
		}
		// The options list is kept by reference; a null source or null options give an empty list.
		setItems((source == null ? null : source.getOptions()));
	}


	public final int getSize()
	{
		return this.items.size();
	}


	public final Object getElementAt(int index)
	{
		return this.items.get(index);
	}


	public final Object getSelectedItem()
	{
		return (this.source == null ? null : this.source.getValue());
	}


	public final void setSelectedItem(Object selection)
	{
		this.source.setValue(selection);
	}


	public final void onSourceChanged(Object newValue)
	{
		this.fireContentsChanged(this, -1, -1);
	}


	public final void onEnabledChanged(boolean enabled)
	{
		// nothing to do
	}


	public final void setItems(List items)
	{
		this.items = (items == null ? Collections.EMPTY_LIST : items);
		this.fireContentsChanged(this, -1, -1);
	}
}
