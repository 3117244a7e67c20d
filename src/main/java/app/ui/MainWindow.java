/*
 * Builds the program's main window around one Project: the configuration tree above the
 * group-address tree, beside a parameter panel over a help panel. The constructor wires the
 * listeners, drag and drop, menus and toolbar, then hides the split until afterOpen hands the
 * project's models to the trees; closeProject hides it again. needsProject collects the controls
 * that need an open project, and setProjectEnabled switches them together. Menu and popup commands
 * reach actionPerformed as action-command strings and act on the current tree selection. The panel
 * operations go through askConnection, which also stores the connection in the project.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DropMode;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

import app.project.tree.CommObjectNode;
import app.project.tree.ConfigTreeNode;
import app.project.tree.GroupTreeNode;
import app.project.tree.ProjectTree;
import app.project.xml.ConfigFormat;
import clipboard.ClipboardConfigStore;
import clipboard.ConfigStore;
import com.jalrerio.knxview.config.AppConfig;
import com.jalrerio.knxview.config.util.WriterContext;
import core.FeatureFlags;
import core.Project;
import device.Platform;
import dialog.AboutDialog;
import dialog.DiscoveryDialog;
import dialog.InputDialog;
import dialog.InstallLoginDialog;
import dialog.KnxImportDialog;
import dialog.LicenseDialog;
import dialog.PhysicalAddressDialog;
import dialog.ResourceMonitorDialog;
import i18n.Messages;
import knx.model.params.ModelLoader;
import language.Language;
import logging.Log;
import project.ConfigTransferData;
import remote.ProjectInfo;
import remote.ServerErrors;
import remote.UploadException;

/**
 * The main window: configuration tree, group-address tree, parameter panel and help panel, with the
 * menus, the toolbar and the popups of both trees.
 */
public final class MainWindow extends MainFrame implements ActionListener
{


	/**
	 * The project this window shows. The constructor registers the window with it, and tree
	 * behaviors reach the window through it to confirm a platform change.
	 */
	Project project;

	/**
	 * Package-visible so that CommObjectTransferHandler can read its selection when a drag starts.
	 */
	ConfigTree configTree;

	ConfigTree groupTree;

	/**
	 * Set only through setSelectedNode. refreshTrees uses it to select the same node again after
	 * reloading the models.
	 */
	ConfigTreeNode selectedNode;

	AboutDialog aboutDialog;

	ResourceMonitorDialog resourceMonitor;

	/**
	 * A ViewModes value. It is kept so that afterOpen and refreshTrees can apply the mode again to
	 * newly set models.
	 */
	int viewMode;

	private ParamPanel paramPanel;

	private HelpPanel helpPanel;

	private JSplitPane mainSplit;

	private TreeNodeListener treeNodeListener;

	private ConfigStore clipboard;

	private DiscoveryDialog discoveryDialog;

	/**
	 * Holds both Action and Component entries, filled by needsProject while the menus are built.
	 */
	private List projectControls;

	/**
	 * Set by finishTask after a successful upload or physical address change, never cleared in
	 * this class, and read through isRebootNeeded.
	 */
	private boolean rebootNeeded;

	/**
	 * The last address accepted in the physical address dialog, offered as the default the next
	 * time. It starts as an empty string.
	 */
	private String physicalAddress;


	public MainWindow(Project project)
	{
		super();
		this.project = project;
		// The window registers itself first, so the project already has a main frame before any
		// tree or project call can need one.
		this.project.setMainFrame(this);
		this.clipboard = new ClipboardConfigStore();
		this.projectControls = new ArrayList();
		this.physicalAddress = "";

		// trees and their listeners
		this.configTree = new ConfigTree();
		this.groupTree = new ConfigTree();
		// This one listener instance is added to both tree models in afterOpen.
		this.treeNodeListener = new TreeNodeListener(this);
		this.configTree.addTreeSelectionListener(new ProgramTreeSelectionListener(this));
		this.groupTree.addTreeSelectionListener(new PhysicalTreeSelectionListener(this));
		this.configTree.addMouseListener(new TreePopupListener(this));
		this.groupTree.addMouseListener(new TreeNodeMouseAdapter(this));
		// The Delete key on the group tree is mapped to the named action, so it removes the
		// selected group without going through a menu.
		this.groupTree.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "removeGroup");
		this.groupTree.getActionMap().put("removeGroup", new RemoveSelectedAction(this));

		// comm objects are dragged onto groups, groups onto comm objects
		DataFlavor objectFlavor = localFlavor(ConfigTransferData.class);
		// Both flavors use the JVM-local object MIME type, so a drop receives the dragged object
		// itself. Each tree exports one flavor and imports the other: communication objects go
		// from the configuration tree to groups, and groups go from the group tree to
		// communication objects.
		DataFlavor groupFlavor = localFlavor(GroupTreeNode.class);
		this.groupTree.setTransferHandler(new TreeNodeTransferHandler(this, groupFlavor, objectFlavor));
		this.configTree.setTransferHandler(new CommObjectTransferHandler(this, objectFlavor, groupFlavor));
		this.groupTree.setDragEnabled(true);
		this.configTree.setDragEnabled(true);
		// DropMode.ON reports drops on a row instead of between rows, and the transfer handlers
		// need that row to find the target node.
		this.groupTree.setDropMode(DropMode.ON);
		this.configTree.setDropMode(DropMode.ON);

		// layout: split(split(configTree, groupTree), split(parameters, help))
		this.paramPanel = new ParamPanel();
		JSplitPane treeSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(this.configTree), new JScrollPane(this.groupTree));
		treeSplit.setResizeWeight(0.6);
		CollapsibleSplitPane paramSplit = new CollapsibleSplitPane();
		paramSplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
		paramSplit.setResizeWeight(0.8);
		// HelpPanel receives the split it sits in, below the parameter panel.
		this.helpPanel = new HelpPanel(paramSplit);
		paramSplit.setTopComponent(this.paramPanel);
		paramSplit.setBottomComponent(this.helpPanel);
		this.mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeSplit, paramSplit);
		this.mainSplit.setDividerLocation(320);

		// actions shared by menus and toolbar
		Action newAction = new NewProjectAction(this, Messages.get("menu.file.new"), IconRegistry.newIcon);
		Action openAction = new OpenProjectAction(this, Messages.get("menu.file.open"), IconRegistry.openIcon);
		// Actions wrapped in needsProject stay disabled until a project is open. New, open, about
		// and the view-mode actions work without one.
		Action saveAction = (Action) needsProject(new SaveProjectAction(this, Messages.get("menu.file.save")));
		saveAction.putValue(Action.SMALL_ICON, IconRegistry.saveIcon);
		Action expandAction = (Action) needsProject(new ExpandAllAction(this, Messages.get("menu.view.expandAll"), null));
		Action collapseAction = (Action) needsProject(new CollapseAllAction(this, Messages.get("menu.view.collapseAll"), null));
		Action aboutAction = new ShowAboutAction(this, Messages.get("menu.help.about"));
		aboutAction.putValue(Action.SMALL_ICON, IconRegistry.aboutIcon);

		JMenu fileMenu = new JMenu(Messages.get("menu.file"));
		fileMenu.add(newAction);
		fileMenu.add(openAction);
		fileMenu.add(saveAction);
		fileMenu.add((Action) needsProject(new CloseProjectAction(this, Messages.get("menu.file.close"))));
		fileMenu.addSeparator();
		needsProject(addItem(fileMenu, "menu.file.import", null, this));

		JMenu viewMenu = new JMenu(Messages.get("menu.view"));
		viewMenu.add(expandAction);
		viewMenu.add(collapseAction);
		viewMenu.add((Action) needsProject(new RefreshAction(this, Messages.get("menu.view.refresh"))));
		viewMenu.addSeparator();
		ButtonGroup modes = new ButtonGroup();
		// The two view modes share one ButtonGroup, and tree mode starts selected to match the
		// setViewMode(ViewModes.TREE) call at the end of the constructor.
		JRadioButtonMenuItem treeItem = new JRadioButtonMenuItem(new FirstViewModeAction(this, Messages.get("menu.view.tree")));
		JRadioButtonMenuItem listItem = new JRadioButtonMenuItem(new SecondViewModeAction(this, Messages.get("menu.view.list")));
		treeItem.setSelected(true);
		modes.add(treeItem);
		modes.add(listItem);
		viewMenu.add(treeItem);
		viewMenu.add(listItem);
		viewMenu.addSeparator();
		viewMenu.add(new EnableViewAction(this, Messages.get("menu.view.enable")));
		viewMenu.add(new DisableViewAction(this, Messages.get("menu.view.disable")));
		viewMenu.addSeparator();
		viewMenu.add(new JCheckBoxMenuItem(new ToggleHelpAction(this, Messages.get("menu.view.help"))));
		JMenu languageMenu = new JMenu(Messages.get("menu.view.language"));
		ButtonGroup languages = new ButtonGroup();
		Language[] visibleLanguages = Language.getVisibleLanguages();

		// Each visible language becomes a radio item whose command is "language." plus the enum
		// name, which actionPerformed turns back with Language.valueOf. The current language
		// starts selected.
		for (int i = 0; i < visibleLanguages.length; i++)
		{
			JRadioButtonMenuItem item = new JRadioButtonMenuItem(visibleLanguages[i].toString(), visibleLanguages[i] == Language.getCurrent());
			item.setActionCommand("language." + visibleLanguages[i].name());
			item.addActionListener(this);
			languages.add(item);
			languageMenu.add(item);
		}
		viewMenu.add(languageMenu);

		JMenu programMenu = new JMenu(Messages.get("menu.program"));
		// The program commands go to MenuActionListener, except find and license, which this
		// window handles in actionPerformed.
		MenuActionListener menuListener = new MenuActionListener(this);
		needsProject(addItem(programMenu, "menu.program.program", null, menuListener));
		addItem(programMenu, "menu.program.firmware", null, menuListener);
		programMenu.addSeparator();
		programMenu.add(new SetRunModeAction(this, Messages.get("menu.program.run")));
		programMenu.add(new SetStopModeAction(this, Messages.get("menu.program.stop")));
		programMenu.add(new RebootAction(this, Messages.get("menu.program.reboot")));
		programMenu.addSeparator();
		addItem(programMenu, "menu.program.physical_address", null, menuListener);
		addItem(programMenu, "menu.program.install_login", null, menuListener);
		programMenu.addSeparator();
		addItem(programMenu, "menu.program.find", null, this);
		addItem(programMenu, "menu.program.license", null, this);

		JMenu toolsMenu = new JMenu(Messages.get("menu.tools"));
		toolsMenu.add((Action) needsProject(new ShowSettingsAction(this, Messages.get("menu.tools.resources"))));

		JMenu helpMenu = new JMenu(Messages.get("menu.help"));
		helpMenu.add(aboutAction);
		helpMenu.add(new ShowLogWindowAction(this, Messages.get("menu.help.info")));

		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(viewMenu);
		menuBar.add(programMenu);
		menuBar.add(toolsMenu);
		menuBar.add(helpMenu);
		this.setJMenuBar(menuBar);

		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		// A null entry becomes a toolbar separator.
		Action[] tools =
		{
			newAction, openAction, saveAction, null, expandAction, collapseAction, null, aboutAction
		};

		for (int i = 0; i < tools.length; i++)
		{
			if (tools[i] == null)
			{
				toolBar.addSeparator();
			}
			else
			{
				// A JToolBar button made from an Action hides the action's text, so the name is
				// set as the tooltip instead.
				toolBar.add(tools[i]).setToolTipText((String) tools[i].getValue(Action.NAME));
			}
		}

		this.getContentPane().add(toolBar, BorderLayout.NORTH);
		this.getContentPane().add(this.mainSplit, BorderLayout.CENTER);
		this.setSize(1024, 720);
		this.setLocationRelativeTo(null);
		this.helpPanel.setHelpVisible(FeatureFlags.isEnabled("ui.help.show"));
		this.setViewMode(ViewModes.TREE);
		// The split stays hidden and the project controls stay disabled until afterOpen, so the
		// title shows only the application name.
		this.mainSplit.setVisible(false);
		this.setProjectEnabled(false);
		this.updateTitle();
	}


	/**
	 * Starts the program: settings and messages, look and feel, model, project and window.
	 */
	public static void main(String[] args)
	{
		// The bundles are loaded and the default Locale is set before anything reads messages.
		Language.loadBundles();
		Locale.setDefault(new Locale(Language.getCurrent().getCode()));

		try
		{
			// A failure to set the system look and feel is only logged, and Swing's default look
			// and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
			Log.error(e);
		}
		// The model and the project are built on the main thread. The window is built on the event
		// dispatch thread.
		final Project project = new Project(new ModelLoader("model.xml"));

		SwingUtilities.invokeLater(new Runnable()
		{
			public final void run()
			{
				// The window is built before project.create(), so the project already holds its
				// main frame while it creates.
				MainWindow window = new MainWindow(project);
				project.create();
				window.setVisible(true);
			}
		});
	}


	/**
	 * A flavor that hands the dragged object itself to a drop inside this program.
	 */
	private static DataFlavor localFlavor(Class type)
	{
		// Adding the class parameter to javaJVMLocalObjectMimeType makes the flavor's
		// representation class the given type. The simple class name serves as the readable name.
		return new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + type.getName(), type.getSimpleName());
	}


	/**
	 * Adds a menu item whose action command is its message key.
	 */
	private static JMenuItem addItem(JComponent menu, String key, Icon icon, ActionListener listener)
	{
		JMenuItem item = new JMenuItem(Messages.get(key), icon);
		item.setActionCommand(key);
		item.addActionListener(listener);
		menu.add(item);
		return item;
	}


	/**
	 * Remembers an action or menu item that only works while a project is open.
	 */
	private Object needsProject(Object control)
	{
		// The control is returned unchanged, so a call can wrap a control where it is created.
		this.projectControls.add(control);
		return control;
	}


	/**
	 * Every entry that is not an Action is cast to Component, so needsProject must receive only
	 * actions or components.
	 */
	private void setProjectEnabled(boolean enabled)
	{
		for (Iterator i = this.projectControls.iterator(); i.hasNext();)
		{
			Object control = i.next();

			if (control instanceof Action)
			{
				((Action) control).setEnabled(enabled);
			}
			else
			{
				((Component) control).setEnabled(enabled);
			}
		}
	}


	private static Object getSelection(ConfigTree tree)
	{
		TreePath path = tree.getSelectionPath();
		// Returns null when the tree has no selection.
		return (path == null ? null : path.getLastPathComponent());
	}


	public final void actionPerformed(ActionEvent event)
	{
		String command = event.getActionCommand();
		// The configuration tree's selection is read for every command. The popup commands that
		// use it are enabled by createConfigPopup only when a node exists.
		ConfigTreeNode node = (ConfigTreeNode) getSelection(this.configTree);

		if (command.equals("popup.delete"))
		{
			this.deleteNode(node);
		}
		else if (command.equals("popup.up"))
		{
			this.moveNode(node, -1);
		}
		else if (command.equals("popup.down"))
		{
			this.moveNode(node, 1);
		}
		else if (command.equals("popup.copy"))
		{
			this.copyNode(node);
		}
		else if (command.equals("popup.paste"))
		{
			this.pasteNode(node);
		}
		else if (command.equals("popup.group.add"))
		{
			this.addGroupNode((GroupTreeNode) getSelection(this.groupTree));
		}
		else if (command.equals("menu.file.import"))
		{
			this.importGroupAddresses();
		}
		else if (command.equals("menu.program.find"))
		{
			// The discovery dialog is created on first use and reused after that.
			if (this.discoveryDialog == null)
			{
				this.discoveryDialog = new DiscoveryDialog(this);
			}
			this.discoveryDialog.showDialog();
		}
		else if (command.equals("menu.program.license"))
		{
			this.showLicense();
		}
		else if (command.startsWith("language."))
		{
			// The menus were built once with the old messages, so the user is told to restart.
			Language.setCurrent(Language.valueOf(command.substring("language.".length())));
			FileDialogs.showInfo(this, Messages.get("mainWindow.language.restart"));
		}
	}


	/**
	 * Shows a node in the parameter panel; null shows nothing.
	 */
	public final void setSelectedNode(ConfigTreeNode node)
	{
		this.selectedNode = node;
		this.paramPanel.setNode(node);
		this.helpPanel.setNode(node);
	}


	/**
	 * Selects a node in its tree and scrolls to it.
	 */
	public final void openItem(ConfigTreeNode node)
	{
		// Group nodes live in the group tree and every other node in the configuration tree.
		// Setting the selection notifies that tree's selection listener.
		ConfigTree tree = (node instanceof GroupTreeNode ? this.groupTree : this.configTree);
		TreePath path = new TreePath(node.getPath());
		tree.setSelectionPath(path);
		tree.scrollPathToVisible(path);
	}


	/**
	 * Renames a node through its "name" parameter.
	 */
	public final void editNode(ConfigTreeNode node)
	{
		if (node.getParam("name") != null)
		{
			// Cancelling returns null and leaves the node as it was. Any text the user confirms,
			// even an empty one, becomes the name.
			String name = JOptionPane.showInputDialog(this, Messages.get("mainWindow.edit.name"), node.getProperty("name"));

			if (name != null)
			{
				node.setProperty("name", name);
				// nodeChanged makes the tree repaint the node's label, and the panel header is
				// refreshed to show the new name.
				this.project.getProjectTree().getTreeModel().nodeChanged(node);
				this.paramPanel.refreshHeader();
			}
		}
	}


	/**
	 * Shows the trees of the project after it was created or opened.
	 *
	 * @param file the opened file (kept by the project), null for a new project
	 */
	public final void afterOpen(File file)
	{
		// added before the trees' own listeners, so it is told last and expands rows the trees know
		this.project.getProjectTree().getTreeModel().addTreeModelListener(this.treeNodeListener);
		this.project.getGroupTreeModel().addTreeModelListener(this.treeNodeListener);
		// The models are set only after the listener has been added to them.
		this.configTree.setModel(this.project.getProjectTree().getTreeModel());
		this.groupTree.setModel(this.project.getGroupTreeModel());
		this.mainSplit.setVisible(true);
		this.setProjectEnabled(true);
		// The view mode is applied again because list mode expands rows, and those rows belong to
		// the newly set model.
		this.setViewMode(this.viewMode);
		// Selecting row 0 notifies the selection listener, so the parameter panel shows the first
		// row when a project opens.
		this.configTree.setSelectionRow(0);
		this.updateTitle();
	}


	public final void updateTitle()
	{
		File file = this.project.getFile();
		String name = (file == null ? Messages.get("mainWindow.untitled") : file.getName());
		// The file name appears only while the split is visible, which is from afterOpen until
		// closeProject. A project without a file shows the untitled message.
		this.setTitle(this.mainSplit.isVisible() ? AppConfig.name + " - " + name : AppConfig.name);
	}


	public final void setViewsEnabled(boolean enabled)
	{
		this.configTree.setEnabled(enabled);
		this.groupTree.setEnabled(enabled);
	}


	public final JPopupMenu createConfigPopup(ConfigTreeNode node)
	{
		JPopupMenu menu = new JPopupMenu();
		ConfigTreeNode parent = (node == null ? null : (ConfigTreeNode) node.getParent());
		// A node counts as an item, and can be deleted, when its section id equals its parent's
		// template id. Components, whose section ids start with "componentId.", can also be moved.
		boolean item = (parent != null && node.getSectionId().equals(parent.getTemplateId()));
		boolean movable = (item || (node != null && node.getSectionId().startsWith("componentId.")));
		// Without a parent the index is -1. movable is then false, so the up and down checks stop
		// before they touch the null parent.
		int index = (parent == null ? -1 : parent.getIndex(node));

		menu.add(new AddNodeAction(this, Messages.get("popup.add"), IconRegistry.newIcon)).setEnabled(node != null && this.canAdd(node));
		menu.add(new EditSelectedNodeAction(this, Messages.get("popup.edit"), null)).setEnabled(node != null && node.getParam("name") != null);
		addItem(menu, "popup.delete", IconRegistry.deleteIcon, this).setEnabled(item);
		menu.addSeparator();
		// Up needs a previous sibling that is not a CommObjectNode, so an item never moves above
		// one. At index 0 the item is disabled.
		addItem(menu, "popup.up", IconRegistry.upIcon, this).setEnabled(movable && index > 0 && !(parent.getChildAt(index - 1) instanceof CommObjectNode));
		// Down needs a following sibling: with 3 children, index 2 is last and the item is
		// disabled.
		addItem(menu, "popup.down", IconRegistry.downIcon, this).setEnabled(movable && index < parent.getChildCount() - 1);
		menu.addSeparator();
		// Copy is offered only for layout sections, and paste only when ProjectTree.isCompatible
		// accepts the node and the clipboard content.
		addItem(menu, "popup.copy", IconRegistry.copyIcon, this).setEnabled(node != null && ProjectTree.isLayoutSection(node));
		addItem(menu, "popup.paste", IconRegistry.pasteIcon, this).setEnabled(node != null && ProjectTree.isCompatible(node, this.clipboard));
		menu.addSeparator();
		menu.add(new ExpandSelectedAction(this, Messages.get("popup.expand"), null)).setEnabled(node != null);
		Action collapse = new CollapseSelectedAction(this);
		collapse.putValue(Action.NAME, Messages.get("popup.collapse"));
		menu.add(collapse).setEnabled(node != null);
		menu.addSeparator();
		// the whole tree, named apart from the selected node's entries above
		menu.add(this.configTree.createExpandAction(true)).setText(Messages.get("menu.view.expandAll"));
		menu.add(this.configTree.createExpandAction(false)).setText(Messages.get("menu.view.collapseAll"));
		return menu;
	}


	public final JPopupMenu createGroupPopup(GroupTreeNode node)
	{
		JPopupMenu menu = new JPopupMenu();
		// Only groups at level 2 or deeper can be edited or deleted. editGroupNode and
		// deleteGroupNode check the same level.
		boolean editable = (node != null && node.getLevel() >= 2);

		// Adding is enabled only when Project.getChildKind names a kind of child for the node.
		addItem(menu, "popup.group.add", IconRegistry.newIcon, this).setEnabled(node != null && Project.getChildKind(node) != null);
		menu.add(new EditSelectedAction(this, Messages.get("popup.group.edit"), null)).setEnabled(editable);
		Action delete = new DeleteSelectedAction(this, Messages.get("popup.group.delete"));
		delete.putValue(Action.SMALL_ICON, IconRegistry.deleteIcon);
		menu.add(delete).setEnabled(editable);
		menu.addSeparator();
		menu.add(this.groupTree.createExpandAction(true));
		menu.add(this.groupTree.createExpandAction(false));
		return menu;
	}


	/**
	 * Whether a new item may be added to a container: zones and maps are limited by the platform.
	 */
	private boolean canAdd(ConfigTreeNode container)
	{
		String sectionId = container.getSectionId();
		Platform platform = this.project.getProjectTree().getPlatform();
		// Containers other than pages and maps have no count limit. For example, if the platform's
		// zone count is 4, a pages container with 4 children refuses a fifth. A container without
		// a template id never accepts a new child.
		int limit = Integer.MAX_VALUE;

		if (sectionId.equals("sectionId.pages"))
		{
			limit = platform.getZoneCount();
		}
		else if (sectionId.equals("sectionId.maps"))
		{
			limit = platform.getMapCount();
		}
		return (container.getTemplateId() != null && container.getChildCount() < limit);
	}


	public final void addNode(ConfigTreeNode container)
	{
		if (this.canAdd(container))
		{
			// copySection adds the new section, and its result is then selected and scrolled into
			// view.
			this.openItem(this.project.getProjectTree().copySection(container));
		}
	}


	private void deleteNode(ConfigTreeNode node)
	{
		if (FileDialogs.confirmOkCancel(this, Messages.get("item.confirmDelete")))
		{
			this.project.getProjectTree().removeSection(node);
		}
	}


	private void moveNode(ConfigTreeNode node, int offset)
	{
		ConfigTreeNode parent = (ConfigTreeNode) node.getParent();
		// The target index is the current index plus the offset, -1 for up and +1 for down. The
		// popup enables only moves that stay within the siblings.
		this.project.getProjectTree().moveSection(node, parent.getIndex(node) + offset);
		this.openItem(node);
	}


	private void copyNode(ConfigTreeNode node)
	{
		StringWriter writer = new StringWriter();

		try
		{
			// The node is written as text in the project format and stored under its section id.
			ConfigFormat.getInstance().createWriter(writer, new WriterContext()).writeNode(node);
			this.clipboard.set(node.getSectionId(), writer.toString());
		}
		catch (IOException e)
		{
			Log.error(e);
			FileDialogs.showError(this, Messages.get("mainWindow.clipboard.error"));
		}
	}


	private void pasteNode(ConfigTreeNode node)
	{
		ConfigTreeNode parent = (ConfigTreeNode) node.getParent();
		// The parent and index are read before extraction, so the node at the same position can be
		// found afterwards.
		int index = parent.getIndex(node);
		byte[] data = this.clipboard.getValue().getBytes(StandardCharsets.UTF_8);

		try
		{
			// The clipboard text goes to the reader as UTF-8 bytes, and the reader extracts into
			// the selected node. Even after a logged and reported error, the selection still moves
			// to the child at that index.
			ConfigFormat.getInstance().createReader(new ByteArrayInputStream(data), this.project).extract(node);
		}
		catch (Exception e)
		{
			Log.error(e);
			FileDialogs.showError(this, Messages.get("mainWindow.clipboard.error"));
		}
		// the pasted node may have replaced the old one
		this.configTree.clearSelection();
		this.openItem((ConfigTreeNode) parent.getChildAt(index));
	}


	public final void expandNode(ConfigTreeNode node)
	{
		this.configTree.setExpandedRecursive(new TreePath(node.getPath()), true);
	}


	public final void collapseNode(ConfigTreeNode node)
	{
		this.configTree.setExpandedRecursive(new TreePath(node.getPath()), false);
	}


	private void addGroupNode(GroupTreeNode parent)
	{
		// project.addGroup returns null when no group is added. Otherwise the new group is
		// selected and opened straight into the edit dialog.
		GroupTreeNode group = this.project.addGroup(parent);

		if (group != null)
		{
			this.openItem(group);
			this.editGroupNode(group);
		}
	}


	/**
	 * Edits the name and the number of a group; a number in use is refused.
	 */
	public final void editGroupNode(GroupTreeNode group)
	{
		if (group.getLevel() >= 2)
		{
			// The prefix is shown in the number label and is never parsed. The field holds only
			// the group's own number.
			String prefix = "";

			if (group.getSectionId().equals("group.external"))
			{
				// The prefix is the formatted address up to and including its last slash: an
				// address that formats as 1/2/3 gives 1/2/.
				String address = GroupTreeNode.formatAddress(group.getAddress());
				prefix = address.substring(0, address.lastIndexOf('/') + 1);
			}
			else if (group.getSectionId().equals("group.intermediate"))
			{
				// An intermediate group shows its parent's address followed by a slash.
				prefix = ((GroupTreeNode) group.getParent()).getAddress() + "/";
			}
			JTextField nameField = new JTextField(group.getName(), 20);
			JTextField numberField = new JTextField(String.valueOf(Project.getGroupNumber(group)), 6);
			JPanel panel = new JPanel(new GridLayout(2, 2, 4, 4));
			panel.add(new JLabel(Messages.get("group.edit.name")));
			panel.add(nameField);
			panel.add(new JLabel(Messages.get("group.edit.number") + " " + prefix));
			panel.add(numberField);

			// The dialog repeats until a number is accepted or the user cancels, and it keeps what
			// was typed.
			while (JOptionPane.showConfirmDialog(this, panel, Messages.get("popup.group.edit"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
			{
				int number = -1;

				try
				{
					// Text that does not parse leaves number at -1, and that value is still passed
					// to setGroupNumber.
					number = Integer.parseInt(numberField.getText().trim());
				}
				catch (NumberFormatException e)
				{
					Log.info("Not a group number: " + numberField.getText());
				}

				// The name is set only after setGroupNumber accepts the number, so a refused
				// number leaves the group unchanged.
				if (this.project.setGroupNumber(group, number))
				{
					group.setName(nameField.getText());
					this.project.getGroupTreeModel().nodeChanged(group);
					this.openItem(group);
					return;
				}
				FileDialogs.showError(this, Messages.get("group.error.address"));
			}
		}
	}


	public final void deleteGroupNode(GroupTreeNode group)
	{
		if (group.getLevel() >= 2 && FileDialogs.confirmOkCancel(this, Messages.get("item.confirmDelete")))
		{
			this.project.removeGroup(group);
		}
	}


	/**
	 * Reads an ETS group-address export, previews it and adds the accepted addresses.
	 */
	private void importGroupAddresses()
	{
		File file = FileDialogs.chooseOpenFile(this, "xml");

		if (file != null && FileDialogs.checkReadable(this, file))
		{
			List objects = null;

			try
			{
				// The stream is closed in finally even if reading throws. A read error is only
				// logged and leaves objects null.
				InputStream in = new FileInputStream(file);

				try
				{
					objects = this.project.readEtsExport(in);
				}
				finally
				{
					in.close();
				}
			}
			catch (Exception e)
			{
				Log.error(e);
			}

			// A failed read and a file with no objects give the same error message.
			if (objects == null || objects.isEmpty())
			{
				FileDialogs.showError(this, Messages.format("mainWindow.import.error", file.getName()));
			}
			else if (new KnxImportDialog(this, objects).showDialog())
			{
				// The message shows the count that addImportedGroups returns, and that count may
				// differ from the number of objects read.
				FileDialogs.showInfo(this, Messages.format("mainWindow.import.done", Integer.valueOf(this.project.addImportedGroups(objects))));
			}
		}
	}


	public final void closeProject()
	{
		// The project is closed before the selection is cleared. setSelectedNode(null) then
		// empties the parameter and help panels.
		this.project.close();
		this.configTree.clearSelection();
		this.groupTree.clearSelection();
		this.setSelectedNode(null);
		this.mainSplit.setVisible(false);
		this.setProjectEnabled(false);
		this.updateTitle();
	}


	/**
	 * Saves the project to its file, or to a chosen one.
	 *
	 * @return true when saved
	 */
	public final boolean saveProject()
	{
		File file = this.project.getFile();

		if (file == null)
		{
			// A project without a file asks for one. Cancelling or declining to overwrite returns
			// false before anything is written.
			file = FileDialogs.chooseSaveFile(this, "prj", null);

			if (file == null || !FileDialogs.checkOverwrite(this, file))
			{
				return false;
			}
		}

		try
		{
			this.project.save(file);
		}
		catch (IOException e)
		{
			Log.error(e);
			FileDialogs.showError(this, Messages.format("mainWindow.save.error", file.getName()));
			return false;
		}
		// The title is updated because the project may now have a file name.
		this.updateTitle();
		return true;
	}


	public final void refreshTrees()
	{
		// The selection is saved first because JTree clears its selection when the model changes.
		ConfigTreeNode node = this.selectedNode;
		// a model set again after null is read anew
		this.configTree.setModel(null);
		this.groupTree.setModel(null);
		this.configTree.setModel(this.project.getProjectTree().getTreeModel());
		this.groupTree.setModel(this.project.getGroupTreeModel());
		// Replacing the model drops the expansion state, so the view mode is applied again, and
		// list mode expands everything again.
		this.setViewMode(this.viewMode);

		if (node != null)
		{
			this.openItem(node);
		}
	}


	public final void setTreesExpanded(boolean expanded)
	{
		this.configTree.setAllExpanded(expanded);
		this.groupTree.setAllExpanded(expanded);
	}


	public static boolean isRebootNeeded(MainWindow window)
	{
		return window.rebootNeeded;
	}


	/**
	 * Tree mode shows the trees with their handles; list mode shows them fully expanded as indented
	 * lists without handles.
	 */
	public final void setViewMode(int mode)
	{
		this.viewMode = mode;
		boolean treeMode = (mode == ViewModes.TREE);
		ConfigTree[] trees =
		{
			this.configTree, this.groupTree
		};

		for (int i = 0; i < trees.length; i++)
		{
			trees[i].setShowsRootHandles(treeMode);
			// A toggle click count of 0 stops clicks from collapsing rows in list mode.
			trees[i].setToggleClickCount(treeMode ? 2 : 0);
			// The look and feel reads this client property to draw angled lines in tree mode and
			// no lines in list mode.
			trees[i].putClientProperty("JTree.lineStyle", treeMode ? "Angled" : "None");

			if (!treeMode)
			{
				((BasicTreeUI) trees[i].getUI()).setExpandedIcon(null);
				((BasicTreeUI) trees[i].getUI()).setCollapsedIcon(null);
				trees[i].setAllExpanded(true);
			}
			else
			{
				// the handles come back with the look and feel's tree UI
				trees[i].updateUI();
			}
		}
	}


	public final HelpPanel getHelpPanel()
	{
		return this.helpPanel;
	}


	/**
	 * Shows the warnings of a platform change and asks to confirm it; while a project is being read
	 * or created the change is accepted without asking.
	 */
	public boolean confirmPlatformChange(Platform newPlatform)
	{
		// During reading or creating, this returns true before any warnings are collected.
		if (this.project.isBusy())
		{
			return true;
		}
		List warnings = this.project.getProjectTree().getPlatformChangeWarnings(newPlatform);

		if (warnings.isEmpty())
		{
			// A change without warnings is accepted without asking. Otherwise each warning is
			// listed on its own line starting with "- ".
			return true;
		}
		StringBuilder text = new StringBuilder(Messages.get("mainWindow.platform.confirm"));

		for (Iterator i = warnings.iterator(); i.hasNext();)
		{
			text.append("\n- ").append(i.next());
		}
		return FileDialogs.confirmOkCancel(this, text.toString());
	}


	/**
	 * Asks for the panel connection and keeps it in the project.
	 *
	 * @return the accepted dialog, null when cancelled
	 */
	public final InputDialog askConnection(String title)
	{
		InputDialog dialog = new InputDialog(this, title);

		if (!dialog.showDialog())
		{
			return null;
		}
		// The connection is stored in the project before the dialog is returned, so later
		// operations can use it as well.
		this.project.setConnection(dialog.getServer(), dialog.getUser(), dialog.getServerPassword());
		return dialog;
	}


	/**
	 * Reports the end of a panel operation: 0 is success, anything else an error code.
	 */
	public final void finishTask(String operation, int result)
	{
		if (result != 0)
		{
			FileDialogs.showError(this, ServerErrors.describe(operation, result));
		}
		else
		{
			String text = Messages.get("mainWindow.task.done");

			// Only "upload" and "setPhysicalAddress" set rebootNeeded and add the reboot message.
			// For example, finishTask("upload", 0) does both, while a nonzero result with any
			// operation shows the ServerErrors description instead.
			if (operation.equals("upload") || operation.equals("setPhysicalAddress"))
			{
				this.rebootNeeded = true;
				text += "\n" + Messages.get("mainWindow.rebootNeeded");
			}
			FileDialogs.showInfo(this, text);
		}
	}


	public final void uploadProject()
	{
		InputDialog dialog = this.askConnection(Messages.get("menu.program.program"));

		if (dialog != null)
		{
			// The upload runs as a task that starts with the server, user and password from the
			// accepted dialog.
			new UploadProjectTask(this, this, Messages.get("upload.project.title"), Messages.get("upload.project.desc"), dialog.getServer(), dialog.getUser(), dialog.getServerPassword()).start();
		}
	}


	public final void uploadFirmware()
	{
		// The firmware file is chosen and checked first, and the connection is asked for only
		// after that.
		File file = FileDialogs.chooseOpenFile(this, "bin");

		if (file != null && FileDialogs.checkReadable(this, file))
		{
			InputDialog dialog = this.askConnection(Messages.get("menu.program.firmware"));

			if (dialog != null)
			{
				new UploadFileTask(this, this, Messages.get("upload.file.title"), Messages.get("upload.file.desc"), dialog.getServer(), dialog.getUser(), dialog.getServerPassword(), file).start();
			}
		}
	}


	public final void showPhysicalAddress()
	{
		if (this.askConnection(Messages.get("menu.program.physical_address")) != null)
		{
			// The dialog starts with the last accepted address, which is stored again before being
			// sent to the runtime.
			PhysicalAddressDialog dialog = new PhysicalAddressDialog(this, this.physicalAddress);

			if (dialog.showDialog())
			{
				this.physicalAddress = dialog.getAddress();
				this.project.getRuntime().setPhysicalAddress(this.physicalAddress);
			}
		}
	}


	public final void installLogin()
	{
		InstallLoginDialog dialog = new InstallLoginDialog(this, Messages.get("menu.program.install_login"));

		if (dialog.showDialog())
		{
			// The install login dialog supplies the connection itself instead of going through
			// askConnection.
			this.project.setConnection(dialog.getServer(), dialog.getUser(), dialog.getServerPassword());
			this.project.getRuntime().setInstallLogin(dialog.getLogin(), dialog.getPassword());
		}
	}


	/**
	 * Shows the licence dialog with the panel's serial and sends the key to the panel.
	 */
	private void showLicense()
	{
		InputDialog dialog = this.askConnection(Messages.get("menu.program.license"));

		if (dialog != null)
		{
			ProjectInfo info;

			try
			{
				// The panel info must be read first because the licence dialog needs its serial. A
				// failed read is reported through finishTask under "getFwInfo" with the
				// exception's code.
				info = Project.fetchInfo(dialog.getServer(), dialog.getUser(), dialog.getServerPassword());
			}
			catch (UploadException e)
			{
				this.finishTask("getFwInfo", e.getCode());
				return;
			}
			LicenseDialog license = new LicenseDialog(this, info.getSerial());

			if (license.showDialog())
			{
				this.project.getRuntime().activate(license.getActivationKey());
			}
		}
	}
}
