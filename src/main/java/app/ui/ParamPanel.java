/*
 * Shows the editable parameters of one configuration tree node as a form under a bold title bar.
 * setNode moves the panel's listener registration from the previous node to the new one. It then
 * calls refreshHeader to set the title icon and text, and rebuild to clear the form and lay out an
 * editor for each visible parameter with a JGoodies form builder. Each editor's span value decides
 * how it is placed, and editors that implement RefreshableParam are updated as they are added.
 */
package app.ui;

import com.jalrerio.knxview.config.model.params.ParameterEditor;
import com.jalrerio.knxview.config.model.params.ParamItem;
import com.jalrerio.knxview.config.model.params.RefreshableParam;
import app.project.tree.ConfigTreeNode;
import app.project.tree.ParamListener;
import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class ParamPanel extends JPanel implements ParamListener
{


	private JLabel titleLabel;

	private JPanel contentPanel;

	private JScrollPane scrollPane;

	private ConfigTreeNode node;


	public ParamPanel()
	{
		this.setLayout(new BorderLayout());
		this.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		this.titleLabel = new JLabel();
		this.titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		this.titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		this.titleLabel.setOpaque(true);
		// A background lighter than the panel's makes the title stand out as a bar.
		this.titleLabel.setBackground(this.getBackground().brighter());
		this.titleLabel.setVisible(false);
		this.add(titleLabel, BorderLayout.NORTH);
		this.contentPanel = new JPanel();
		this.contentPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 10, 10));
		this.scrollPane = new JScrollPane(contentPanel);
		this.scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		this.scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
		this.scrollPane.setBorder(BorderFactory.createEmptyBorder());
		this.scrollPane.setViewportBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		this.add(scrollPane, BorderLayout.CENTER);
	}


	/**
	 * Returns the editor's label followed by a colon, or an empty string.
	 */
	private static String labelText(ParameterEditor editor)
	{
		String result;

		if ((result = editor.getLabel()) == null)
		{
			result = "";
		}
		else
		{
			// For example, a label "Delay" becomes "Delay:", while a null label gives "" so the
			// builder still fills the label cell.
			result += ":";
		}
		return result;
	}


	public final void rebuild()
	{
		this.titleLabel.setVisible(this.node != null);
		// Old editors are removed first, so a null node or a node with no parameters leaves the
		// form empty.
		this.contentPanel.removeAll();

		// generate layout

		if (this.node != null && this.node.getParamCount() != 0)
		{
			// Four columns: a right-aligned label column of at least 100dlu, a 5dlu gap, an editor
			// column of at least 100dlu, and a trailing column that takes spare width. No rows are
			// declared up front; they are appended as items are placed.
			FormLayout layout = new FormLayout("right:max(pref;100dlu), 5dlu, max(min;100dlu), 0dlu:grow", "");
			DefaultFormBuilder builder = new DefaultFormBuilder(layout, this.contentPanel);
			builder.setLineGapSize(Sizes.dluY(2));
			ParamItem item;

			for (Iterator i = this.node.getParamItems().iterator(); i.hasNext();)
			{
				if ((item = (ParamItem) i.next()).isVisible())
				{
					ParameterEditor editor = item.getEditor();

					// Span values 0, 1, 2, 3 and 5 are handled; any other value places nothing for
					// that item, though the refresh below still runs.
					switch (editor.getSpan())
					{
						case 0:
						{
							// start new row
							if (builder.getRow() != 1)
							{
								// Separates a new section from earlier rows; the row-1 check keeps
								// the form from starting with a gap.
								builder.appendParagraphGapRow();
								builder.nextLine();
							}
							String label = null;

							// with label
							if ((label = editor.getLabel()) != null)
							{
								// A labelled section gets a titled separator followed by a
								// line-gap row; an unlabelled span 0 only adds the paragraph gap.
								builder.appendSeparator(label);
								builder.nextLine();
								builder.appendRow(builder.getLineGapSpec());
								builder.nextLine();
							}
							break;
						}
						case 1:
						{
							builder.append(labelText(editor), editor.getComponent(), 1);
							builder.nextLine();
							break;
						}
						case 2:
						{
							builder.append(labelText(editor), editor.getComponent(), 2);
							builder.nextLine();
							break;
						}
						case 3:
						{
							// full-width component in a growing row
							if (builder.getRow() != 1)
							{
								builder.appendRow(builder.getLineGapSpec());
								builder.nextLine();
							}

							// The growing row gives this editor any extra height, and a column
							// span of 4 covers every column.
							builder.appendRow("fill:pref:grow");
							builder.append(editor.getComponent(), 4);
							builder.nextLine();
							break;
						}
						case 5:
						{
							// component without label, followed by a paragraph gap
							builder.appendRow(builder.getLineGapSpec());
							builder.nextLine();
							// Empty label text leaves the label cell blank, so the editor lines up
							// with the labelled ones above.
							builder.append("", editor.getComponent(), 2);
							builder.nextLine();
							builder.appendParagraphGapRow();
							builder.nextLine();
							break;
						}
					}

					// refresh editors that support it
					if (editor instanceof RefreshableParam)
					{
						((RefreshableParam) editor).update();
					}
				}
			}
		}
		// Rows were added after the panel was laid out, so revalidate and repaint are needed for
		// the new form to appear.
		this.scrollPane.revalidate();
		this.scrollPane.repaint();
	}


	public final void refreshHeader()
	{
		// The icon may be null when the node's section id has no mapped icon.
		this.titleLabel.setIcon(node == null ? null : IconRegistry.getSectionIcon(this.node));
		this.titleLabel.setText(this.node == null ? "" : this.node.toString());
	}


	public final void setNode(ConfigTreeNode node)
	{
		// The listener is moved rather than added, so the panel listens to at most one node at a
		// time.
		if (this.node != null)
		{
			this.node.removeListener(this);
		}
		this.node = node;

		if (this.node != null)
		{
			this.node.addListener(this);
		}
		// The header is set first, then the form; rebuild also shows or hides the title bar to
		// match the new node.
		this.refreshHeader();
		this.rebuild();
	}
}
