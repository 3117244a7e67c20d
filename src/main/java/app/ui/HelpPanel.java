/*
 * Shows the translated info text of the parameter whose editor holds permanent keyboard focus. The
 * constructor registers the panel with the global focus manager, so each focus change calls
 * propertyChange. That method scans the current node's parameter items for a visible one whose
 * editor component contains the focused component. setNode swaps the node and clears the text, and
 * setHelpVisible only toggles the lower half of the split pane.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import app.project.tree.ConfigTreeNode;
import com.jalrerio.knxview.config.model.params.ParamItem;
import i18n.Messages;

/**
 * Shows the info text of the parameter whose editor has the focus.
 */
public final class HelpPanel extends JPanel implements PropertyChangeListener
{


	private CollapsibleSplitPane splitPane;

	private JTextArea textArea;

	private ConfigTreeNode node;


	HelpPanel(CollapsibleSplitPane splitPane)
	{
		super(new BorderLayout());
		this.splitPane = splitPane;
		this.textArea = new JTextArea(4, 20);
		this.textArea.setEditable(false);
		this.textArea.setLineWrap(true);
		this.textArea.setWrapStyleWord(true);
		this.add(new JScrollPane(this.textArea), BorderLayout.CENTER);
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner", this);
	}


	/**
	 * Shows or hides the help below the parameter panel.
	 */
	public final void setHelpVisible(boolean visible)
	{
		this.splitPane.setBottomVisible(visible);
	}


	/**
	 * Sets the node whose parameters are shown; the text is cleared.
	 */
	final void setNode(ConfigTreeNode node)
	{
		this.node = node;
		this.textArea.setText("");
	}


	public final void propertyChange(PropertyChangeEvent event)
	{
		Component focused = (Component) event.getNewValue();

		// With no node yet, or when focus leaves all components and the new value is null, the
		// previous text stays shown.
		if (this.node != null && focused != null)
		{
			for (Iterator i = this.node.getParamItems().iterator(); i.hasNext();)
			{
				ParamItem item = (ParamItem) i.next();

				// The loop does not stop at a match, so if several visible items contain the
				// focused component, the last one in iteration order sets the text.
				if (item.isVisible() && SwingUtilities.isDescendingFrom(focused, item.getEditor().getComponent()))
				{
					String info = item.getDefinition().getInfo();
					this.textArea.setText(info == null ? "" : Messages.get(info));
				}
			}
		}
	}
}
