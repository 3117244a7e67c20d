package core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.tree.DefaultTreeModel;

import org.w3c.dom.Element;

import app.project.tree.CommObjectNode;
import app.project.tree.ConfigTreeNode;
import app.project.tree.GroupTreeNode;
import app.project.tree.ImportedObject;
import app.project.tree.ProjectTree;
import app.project.xml.ConfigFormat;
import app.project.xml.ConfigIoException;
import app.project.xml.ConfigReader;
import app.ui.FileDialogs;
import app.ui.MainWindow;
import com.jalrerio.knxview.config.model.params.ParamItem;
import com.jalrerio.knxview.config.util.BackgroundImage;
import com.jalrerio.knxview.config.util.WriterContext;
import device.Platform;
import geometry.PolygonManager;
import i18n.Messages;
import knx.model.params.ModelLoader;
import logging.Log;
import project.ConfigTransferData;
import remote.ProjectInfo;
import remote.UploadException;
import util.StringUtils;
import widgets.ProgressTask;

/**
 * The open project: its configuration tree, its group addresses, the polygons of its map areas,
 * its file, and the calls to a panel.
 */
public final class Project {

	/**
	 * Milliseconds: 5 s to connect, then up to 60 s between reads, so a slow answer after a large
	 * upload is still awaited.
	 */
	private static final int CONNECT_TIMEOUT = 5000;

	private static final int READ_TIMEOUT = 60000;

	/** Time of every archive entry: 1 January 1980, the first a ZIP entry can hold. */
	private static final long ARCHIVE_TIME = 315532800000L;

	/** Group kinds: parent kind, child kind, first and last number of a child. */
	private static final String[][] GROUP_KINDS = {
		{ "group.externals", "group.main", "0", "31" },
		{ "group.main", "group.intermediate", "0", "7" },
		{ "group.intermediate", "group.external", "1", "255" },
		{ "group.internals", "group.internal", "1", "65535" },
	};

	/**
	 * Set by every constructor call; the static calls (getSize, upload, fetchInfo, remember,
	 * forgetRefused) act on the last project created.
	 */
	private static Project instance;

	private ModelLoader loader;
	private ProjectTree tree;
	private GroupTreeNode addressBook;
	private DefaultTreeModel groupTreeModel;
	private PolygonManager polygonManager;
	private File file;
	private boolean busy;
	private MainWindow mainFrame;
	private String server;
	private String user;
	private String password;
	private final PanelRuntime runtime = new PanelRuntime();

	/**
	 * Creates the project object (the one instance) for a model; create() or open() fills it.
	 * @param loader the model
	 */
	public Project(ModelLoader loader) {
		this.loader = loader;
		polygonManager = new PolygonManager();
		tree = new ProjectTree(this, loader, Platform.getDefault());
		addressBook = GroupTreeNode.createRoot();
		groupTreeModel = new DefaultTreeModel(addressBook);
		instance = this;
	}

	public static Project getInstance() {
		return instance;
	}

	public ProjectTree getProjectTree() {
		return tree;
	}

	/** @return the root of the group-address tree */
	public GroupTreeNode getAddressBook() {
		return addressBook;
	}

	public DefaultTreeModel getGroupTreeModel() {
		return groupTreeModel;
	}

	public PolygonManager getPolygonManager() {
		return polygonManager;
	}

	/** @return the file of the project, null when it was never saved */
	public File getFile() {
		return file;
	}

	/** @return true while a project is being created or read */
	public boolean isBusy() {
		return busy;
	}

	public PanelRuntime getRuntime() {
		return runtime;
	}

	public MainWindow getMainFrame() {
		return mainFrame;
	}

	public void setMainFrame(MainWindow mainFrame) {
		this.mainFrame = mainFrame;
	}

	/** Keeps the panel connection used by the runtime commands. */
	public void setConnection(String server, String user, String password) {
		this.server = server;
		this.user = user;
		this.password = password;
	}

	/**
	 * Replaces the project with a new one built from the model and shows it in the window.
	 */
	public void create() {
		// busy is cleared in finally even when building fails, and before the window is told.
		busy = true;
		try {
			polygonManager.clear();
			newTrees();
			file = null;
		} finally {
			busy = false;
		}
		if(mainFrame != null)
			mainFrame.afterOpen(null);
	}

	/** Forgets the file of the project the window no longer shows. */
	public void close() {
		file = null;
	}

	/** Builds a new configuration tree and an empty group-address tree. */
	private void newTrees() {
		tree = new ProjectTree(this, loader, Platform.getDefault());
		tree.reset();
		// The new tree starts with the default platform; the platform parameter of its root
		// section may name another.
		syncPlatform();
		addressBook = GroupTreeNode.createRoot();
		groupTreeModel = new DefaultTreeModel(addressBook);
	}

	/** Gives the tree the platform named by the project's platform parameter. */
	private void syncPlatform() {
		// An unset platform parameter keeps the tree's platform.
		String name = (String) tree.getRootSection().getProperty("platform");
		if(name != null && !name.equals(tree.getPlatform().getName()))
			tree.setPlatform(Platform.fromName(name));
	}

	/**
	 * Reads a project file. On failure an error is shown and the open project stays as it was.
	 * @param projectFile the .prj file
	 * @return true when the file was read
	 */
	public boolean open(File projectFile) {
		// Kept so that a failure below can put everything back; newTrees() replaces these fields
		// before the file is read.
		ProjectTree oldTree = tree;
		GroupTreeNode oldBook = addressBook;
		DefaultTreeModel oldModel = groupTreeModel;
		PolygonManager oldPolygons = polygonManager;
		busy = true;
		try {
			Map<String, byte[]> entries = readArchive(projectFile);
			ConfigFormat format = ConfigFormat.getInstance();
			// fileName(1) is the configuration, fileName(2) and (3) the group addresses,
			// fileName(4) the prefix of the background images, as toArchive() writes them.
			byte[] config = entries.get(format.fileName(1));
			if(config == null)
				throw new IOException("No configuration in " + projectFile);
			polygonManager = new PolygonManager();
			newTrees();
			// the groups must exist before the reader links objects to them
			byte[] addresses = entries.get(format.fileName(3));
			// The UTF-8 address entry is preferred; the ISO-8859-1 one is read only when the UTF-8
			// one is absent and the format names it.
			if(addresses != null)
				readAddresses(new String(addresses, StandardCharsets.UTF_8));
			else if(format.fileName(2) != null && entries.get(format.fileName(2)) != null)
				readAddresses(new String(entries.get(format.fileName(2)), StandardCharsets.ISO_8859_1));
			ConfigReader reader = format.createReader(new ByteArrayInputStream(config), this);
			reader.populate(tree.getRootSection());
			syncPlatform();
			for(Iterator i = reader.toMap().entrySet().iterator(); i.hasNext();) {
				Map.Entry entry = (Map.Entry) i.next();
				// Each image entry is found by the prefix plus the key the reader gave its
				// parameter, the same key toArchive() writes it under.
				byte[] image = entries.get(format.fileName(4) + entry.getKey());
				if(image != null)
					((ParamItem) entry.getValue()).setValue(BackgroundImage.read(new ByteArrayInputStream(image)));
			}
			// The file is set only after everything was read.
			file = projectFile;
			return true;
		} catch(Exception e) {
			Log.error(e);
			// The previous trees come back; busy is still cleared in finally.
			tree = oldTree;
			addressBook = oldBook;
			groupTreeModel = oldModel;
			polygonManager = oldPolygons;
			if(mainFrame != null)
				FileDialogs.showError(mainFrame, e instanceof ConfigIoException
						? Messages.format("project.error.version", ((ConfigIoException) e).getDetail())
						: Messages.format("project.error.open", projectFile.getName()));
			return false;
		} finally {
			busy = false;
		}
	}

	/** Reads the entries of a project archive, after checking its signature. */
	private static Map<String, byte[]> readArchive(File projectFile) throws IOException {
		Map<String, byte[]> entries = new HashMap<String, byte[]>();
		InputStream in = new FileInputStream(projectFile);
		try {
			byte[] signature = ConfigFormat.getInstance().signature();
			// A file shorter than the signature gives fewer bytes, so the comparison fails rather
			// than throwing.
			if(!Arrays.equals(signature, in.readNBytes(signature.length)))
				throw new IOException("Not a project file: " + projectFile);
			ZipInputStream zip = new ZipInputStream(in);
			// Entries are looked up by name; when a name occurs twice, the later entry wins.
			for(ZipEntry entry; (entry = zip.getNextEntry()) != null;)
				entries.put(entry.getName(), zip.readAllBytes());
		} finally {
			// Closing the file stream is enough; the ZIP stream only wraps it.
			in.close();
		}
		return entries;
	}

	/**
	 * Writes the project to a file.
	 * @param projectFile the .prj file
	 */
	public void save(File projectFile) throws IOException {
		// The whole archive is built in memory first, so a failure while building leaves the file
		// untouched; Files.write then replaces its content.
		Files.write(projectFile.toPath(), toArchive());
		file = projectFile;
	}

	/**
	 * @return the project archive: the signature, then a ZIP with the configuration, the group
	 * addresses and the background images
	 */
	private byte[] toArchive() throws IOException {
		ConfigFormat format = ConfigFormat.getInstance();
		WriterContext context = new WriterContext();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The signature goes before the ZIP, raw, as readArchive() checks it before opening the
		// ZIP stream.
		out.write(format.signature());
		ZipOutputStream zip = new ZipOutputStream(out);
		zip.putNextEntry(entry(format.fileName(1)));
		Writer writer = new OutputStreamWriter(zip, StandardCharsets.UTF_8);
		format.createWriter(writer, context).write(tree.getRootSection(), tree.getRequiredVersion());
		// Flushing before closeEntry keeps the characters buffered in the writer inside this
		// entry; closing the writer would close the ZIP.
		writer.flush();
		zip.closeEntry();
		// The same lines in two charsets; in the ISO-8859-1 entry, characters it cannot hold
		// become '?'.
		putAddresses(zip, format.fileName(2), StandardCharsets.ISO_8859_1);
		putAddresses(zip, format.fileName(3), StandardCharsets.UTF_8);
		// The writer collects the images while writing the configuration, so this loop must follow
		// it.
		for(Map.Entry<String, BackgroundImage> image : context.getImages().entrySet()) {
			zip.putNextEntry(entry(format.fileName(4) + image.getKey()));
			image.getValue().write(zip);
			zip.closeEntry();
		}
		// Closing writes the ZIP directory; the bytes are taken only after that.
		zip.close();
		return out.toByteArray();
	}

	/**
	 * @return an archive entry with a fixed time, so that the same project always gives the same
	 * archive (the one saved and the one a panel keeps)
	 */
	private static ZipEntry entry(String name) {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(ARCHIVE_TIME);
		return entry;
	}

		/** Writes the group-address book as an archive entry, when the format names one. */
	private void putAddresses(ZipOutputStream zip, String name, Charset charset) throws IOException {
		if(name != null) {
			StringBuilder text = new StringBuilder();
			writeGroups(text, addressBook);
			zip.putNextEntry(entry(name));
			zip.write(text.toString().getBytes(charset));
			zip.closeEntry();
		}
	}

	/**
	 * Writes one tab-separated line per group: M main, I main/middle, G a/b/c, N internal number,
	 * each followed by the name.
	 */
	private static void writeGroups(StringBuilder text, GroupTreeNode parent) {
		for(Enumeration children = parent.children(); children.hasMoreElements();) {
			GroupTreeNode group = (GroupTreeNode) children.nextElement();
			String kind = group.getSectionId();
			String line = null;
			if(kind.equals("group.main"))
				line = "M\t" + group.getAddress();
			else if(kind.equals("group.intermediate"))
				line = "I\t" + parent.getAddress() + "/" + group.getAddress();
			else if(kind.equals("group.external"))
				line = "G\t" + GroupTreeNode.formatAddress(group.getAddress());
			else if(kind.equals("group.internal"))
				line = "N\t" + group.getAddress();
			if(line != null) {
				// A null name is written empty; tabs and line breaks become spaces so that a name
				// cannot split a line or add a field.
				String name = (group.getName() == null ? "" : group.getName());
				text.append(line).append('\t').append(name.replaceAll("[\t\r\n]", " ")).append('\n');
			}
			writeGroups(text, group);
		}
	}

	/** Reads the lines written by writeGroups into the (empty) group-address book. */
	private void readAddresses(String text) {
		GroupTreeNode externals = addressBook.getExternals();
		// Lines with fewer than three fields are skipped; the limit of 3 keeps the whole name in
		// the last field.
		String[] lines = text.split("\n");
		for(int i = 0; i < lines.length; i++) {
			String[] fields = lines[i].split("\t", 3);
			if(fields.length == 3) {
				String[] numbers = fields[1].split("/");
				if(fields[0].equals("M")) {
					externals.add(new GroupTreeNode("group.main", fields[2], Integer.parseInt(numbers[0])));
				} else if(fields[0].equals("I")) {
					findGroupChild(externals, Integer.parseInt(numbers[0])).add(
							new GroupTreeNode("group.intermediate", fields[2], Integer.parseInt(numbers[1])));
				} else if(fields[0].equals("G")) {
					int address = GroupTreeNode.parseAddress(fields[1]);
					// 16-bit address: main in bits 11-15, middle in bits 8-10, number in bits 0-7;
					// 1/2/3 is (1 << 11) | (2 << 8) | 3 = 2563.
					findGroupChild(findGroupChild(externals, address >> 11), (address >> 8) & 7).add(
							new GroupTreeNode("group.external", fields[2], address));
				} else if(fields[0].equals("N")) {
					addressBook.getInternals().add(new GroupTreeNode("group.internal", fields[2], Integer.parseInt(numbers[0])));
				}
			}
		}
	}

	/** @return the child of a group with that address, null when there is none */
	private static GroupTreeNode findGroupChild(GroupTreeNode parent, int address) {
		for(Enumeration children = parent.children(); children.hasMoreElements();) {
			GroupTreeNode group = (GroupTreeNode) children.nextElement();
			if(group.getAddress() == address)
				return group;
		}
		return null;
	}

	/** @return the external group with that 16-bit address, null when there is none */
	private GroupTreeNode findExternal(int address) {
		GroupTreeNode main = findGroupChild(addressBook.getExternals(), address >> 11);
		GroupTreeNode middle = (main == null ? null : findGroupChild(main, (address >> 8) & 7));
		return middle == null ? null : findGroupChild(middle, address);
	}

	/** @return the child of a group with that address, added with that name when it is missing */
	private GroupTreeNode addGroupChild(GroupTreeNode parent, String kind, int address, String name) {
		GroupTreeNode group = findGroupChild(parent, address);
		if(group == null) {
			group = new GroupTreeNode(kind, name == null ? "" : name, address);
			// Inserted through the model so that the views of the group tree are told.
			insertSorted(parent, group);
		}
		return group;
	}

	/** Inserts a group among the groups of a parent, in address order. */
	private void insertSorted(GroupTreeNode parent, GroupTreeNode group) {
		int index = 0;
		// The new group goes before the first child whose address is equal or greater.
		while(index < parent.getChildCount() && ((GroupTreeNode) parent.getChildAt(index)).getAddress() < group.getAddress())
			index++;
		groupTreeModel.insertNodeInto(group, parent, index);
	}

	/** @return the GROUP_KINDS row whose column holds the kind, null when there is none */
	private static String[] findKind(String kind, int column) {
		for(int i = 0; i < GROUP_KINDS.length; i++)
			if(GROUP_KINDS[i][column].equals(kind))
				return GROUP_KINDS[i];
		return null;
	}

	/** @return the kind of the groups a group holds, null when it holds none */
	public static String getChildKind(GroupTreeNode parent) {
		String[] kind = findKind(parent.getSectionId(), 0);
		return kind == null ? null : kind[1];
	}

	/** @return the number of a group within its parent (the last part of an a/b/c address) */
	public static int getGroupNumber(GroupTreeNode group) {
		// An external group keeps its full 16-bit address; its number is the low byte, 3 for 2563.
		return group.getSectionId().equals("group.external") ? group.getAddress() & 0xff : group.getAddress();
	}

	/**
	 * Adds a group with the first free number to a group.
	 * @return the new group, null when the parent holds no groups or every number is taken
	 */
	public GroupTreeNode addGroup(GroupTreeNode parent) {
		String[] kind = findKind(parent.getSectionId(), 0);
		if(kind == null)
			return null;
		int base = 0;
		if(kind[1].equals("group.external"))
			base = (((GroupTreeNode) parent.getParent()).getAddress() << 11) | (parent.getAddress() << 8);
		// The first free number from the first to the last of the kind; null when all are taken,
		// e.g. 255 groups in one middle group.
		for(int number = Integer.parseInt(kind[2]); number <= Integer.parseInt(kind[3]); number++)
			if(findGroupChild(parent, base | number) == null)
				return addGroupChild(parent, kind[1], base | number, Messages.get("group.newName"));
		return null;
	}

	/**
	 * Gives a group a new number within its parent, and its place in address order there; the
	 * addresses of the groups below follow.
	 * @return false when the number is out of range or another group of the parent has it
	 */
	public boolean setGroupNumber(GroupTreeNode group, int number) {
		String[] kind = findKind(group.getSectionId(), 1);
		// An external group keeps its main and middle bits and changes only the low byte.
		int base = group.getSectionId().equals("group.external") ? group.getAddress() & 0xff00 : 0;
		GroupTreeNode parent = (GroupTreeNode) group.getParent();
		// The group itself may hold the number, so giving it its own number succeeds.
		GroupTreeNode other = findGroupChild(parent, base | number);
		// The row is found by the group's own kind (column 1); a main group may be numbered 0 to
		// 31.
		if(kind == null || number < Integer.parseInt(kind[2]) || number > Integer.parseInt(kind[3])
				|| (other != null && other != group))
			return false;
		group.setAddress(base | number);
		// The enumeration includes the group itself; the address of every external group below is
		// recomputed from its middle and main group, so renumbering a main or middle group moves
		// them.
		for(Enumeration nodes = group.depthFirstEnumeration(); nodes.hasMoreElements();) {
			GroupTreeNode node = (GroupTreeNode) nodes.nextElement();
			if(node.getSectionId().equals("group.external")) {
				GroupTreeNode middle = (GroupTreeNode) node.getParent();
				node.setAddress((((GroupTreeNode) middle.getParent()).getAddress() << 11)
						| (middle.getAddress() << 8) | (node.getAddress() & 0xff));
			}
			groupTreeModel.nodeChanged(node);
		}
		// Removed and inserted again to keep the parent's groups in address order.
		groupTreeModel.removeNodeFromParent(group);
		insertSorted(parent, group);
		return true;
	}

	/** Removes a group and the groups below it, with their links to communication objects. */
	public void removeGroup(GroupTreeNode group) {
		for(Enumeration nodes = group.depthFirstEnumeration(); nodes.hasMoreElements();) {
			GroupTreeNode node = (GroupTreeNode) nodes.nextElement();
			// Iterates over a copy, so the removals below do not change the list being iterated.
			for(Iterator i = new ArrayList(node.getLinkedObjects()).iterator(); i.hasNext();) {
				CommObjectNode object = (CommObjectNode) i.next();
				// The link is removed on both sides.
				object.removeGroup(node);
				node.removeObject(object);
			}
		}
		groupTreeModel.removeNodeFromParent(group);
	}

	/** Links every dragged communication object to the group it was dropped on, on both sides. */
	public void dropTransferData(GroupTreeNode group, ConfigTransferData data) {
		for(Iterator i = data.getObjects().iterator(); i.hasNext();) {
			CommObjectNode object = (CommObjectNode) i.next();
			// An object already linked to the group is skipped, so a second drop adds no
			// duplicate.
			if(!object.getGroups().contains(group)) {
				object.addGroup(group);
				group.addObject(object);
			}
		}
		groupTreeModel.nodeChanged(group);
	}

	/** Selects a node in the window's configuration tree. */
	public void openItem(ConfigTreeNode node) {
		if(mainFrame != null)
			mainFrame.openItem(node);
	}

	/**
	 * Reads the group addresses of an ETS export (GroupRange and GroupAddress elements); the colour
	 * of the addresses the project already has is red.
	 */
	public List readEtsExport(InputStream in) throws Exception {
		List objects = new ArrayList();
		readEtsRange(StringUtils.parseDocument(in).getDocumentElement(), null, null, objects);
		return objects;
	}

	private void readEtsRange(Element range, String mainName, String middleName, List objects) {
		for(Element child : StringUtils.getChildren(range, "GroupRange")) {
			String name = StringUtils.getAttribute(child, "Name");
			// The first range level gives the main name, the second the middle name; deeper levels
			// keep the main name and take their own as the middle name.
			readEtsRange(child, mainName == null ? name : mainName, mainName == null ? null : name, objects);
		}
		for(Element element : StringUtils.getChildren(range, "GroupAddress")) {
			ImportedObject object = new ImportedObject();
			object.mainName = mainName;
			object.intermediateName = middleName;
			object.groupName = StringUtils.getAttribute(element, "Name");
			object.address = StringUtils.getAttribute(element, "Address");
			// The type is the number of address parts: 3, 2 or 1.
			object.type = object.address.split("/").length;
			object.alpha = 0xff;
			if(findExternal(parseEtsAddress(object.address)) != null)
				object.red = 0xff;
			objects.add(object);
		}
	}

	/** @return the 16-bit value of a three-level, two-level or plain ETS address, -1 when malformed */
	private static int parseEtsAddress(String text) {
		String[] parts = text.split("/");
		try {
			if(parts.length == 3)
				return GroupTreeNode.parseAddress(text);
			// "1/2/3", "1/515" and "2563" all give 2563; a two-level address needs its second part
			// below 2048.
			int value = Integer.parseInt(parts[parts.length - 1]);
			if(parts.length == 2)
				value = (value < 2048 ? (Integer.parseInt(parts[0]) << 11) | value : -1);
			// Values outside 0 to 0xffff, e.g. a two-level main of 32 or more, give -1.
			return value >= 0 && value <= 0xffff ? value : -1;
		} catch(NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * Adds the imported addresses the project does not have yet, under their main and middle groups.
	 * @return how many were added
	 */
	public int addImportedGroups(List objects) {
		int count = 0;
		for(Iterator i = objects.iterator(); i.hasNext();) {
			ImportedObject object = (ImportedObject) i.next();
			int address = parseEtsAddress(object.address);
			// Malformed addresses and ones the project already has are skipped; only added groups
			// are counted.
			if(address != -1 && findExternal(address) == null) {
				// A missing main or middle group is created with the imported name; an existing
				// one keeps its name.
				GroupTreeNode main = addGroupChild(addressBook.getExternals(), "group.main", address >> 11, object.mainName);
				GroupTreeNode middle = addGroupChild(main, "group.intermediate", (address >> 8) & 7, object.intermediateName);
				addGroupChild(middle, "group.external", address, object.groupName);
				count++;
			}
		}
		return count;
	}

	/**
	 * @return the size in bytes of the archive of the current project, -1 when unknown
	 */
	public static int getSize() {
		try {
			// The whole archive is built just to measure it.
			return instance == null ? -1 : instance.toArchive().length;
		} catch(IOException e) {
			Log.error(e);
			return -1;
		}
	}

	/**
	 * Asks a panel about itself.
	 * @return its platform, firmware version and serial
	 * @throws UploadException with the HTTP status, or -1 when nothing answered
	 */
	public static ProjectInfo fetchInfo(String server, String user, String password) throws UploadException {
		remember(server, user, password);
		StringBuilder reply = new StringBuilder();
		// No body, so this is a GET.
		int result = request(server, user, password, "/getFwInfo", null, 0, null, reply);
		if(result != 0)
			throw new UploadException(result);
		return ProjectInfo.parse(reply.toString());
	}

	/**
	 * Sends the archive of the current project to a panel.
	 * @return 0 when done, else the HTTP status, -1 when nothing answered
	 */
	public static int upload(String server, String user, String password, ProgressTask task) {
		remember(server, user, password);
		try {
			byte[] archive = instance.toArchive();
			return request(server, user, password, "/upload", new ByteArrayInputStream(archive), archive.length, task, null);
		} catch(IOException e) {
			Log.error(e);
			return -1;
		}
	}

	/**
	 * Sends a file (a firmware image) to a panel.
	 * @return 0 when done, else the HTTP status, -1 when nothing answered
	 */
	public static int uploadFile(String server, String user, String password, File upload, ProgressTask task) {
		remember(server, user, password);
		try {
			InputStream in = new FileInputStream(upload);
			try {
				return request(server, user, password, "/uploadFile?name=" + encode(upload.getName()), in, upload.length(), task, null);
			} finally {
				in.close();
			}
		} catch(IOException e) {
			Log.error(e);
			return -1;
		}
	}

	private static void remember(String server, String user, String password) {
		if(instance != null)
			instance.setConnection(server, user, password);
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	/**
	 * Sends one request to a panel: a GET without body, else a POST of the body. After a refusal
	 * (401) or no answer the connection is forgotten, so that the next operation asks for it.
	 * @param reply receives the answer when not null
	 * @return 0 when the panel accepted it, else its HTTP status, -1 when nothing answered
	 */
	private static int request(String server, String user, String password, String path,
			InputStream body, long length, ProgressTask task, StringBuilder reply) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL("http://" + server + path).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
					(user + ":" + password).getBytes(StandardCharsets.UTF_8)));
			if(body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				// The body is streamed, not buffered, so its size must equal length; a 401 met
				// while streaming comes as HttpRetryException, because the body cannot be sent
				// again.
				connection.setFixedLengthStreamingMode(length);
				OutputStream out = connection.getOutputStream();
				byte[] buffer = new byte[8192];
				long sent = 0;
				for(int count; (count = body.read(buffer)) != -1;) {
					out.write(buffer, 0, count);
					sent += count;
					// An empty body never enters the loop, so a length of 0 is never divided by;
					// 4096 of 16384 bytes gives 25.
					if(task != null)
						task.setProgress((int) (sent * 100 / length));
				}
				out.close();
			}
			int status = connection.getResponseCode();
			// The answer is read only for a 2xx status.
			if(status / 100 == 2 && reply != null)
				reply.append(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
			// Any 2xx status counts as accepted.
			return forgetRefused(status / 100 == 2 ? 0 : status);
		} catch(HttpRetryException e) {
			// a refused login while the body was streamed
			return forgetRefused(e.responseCode());
		} catch(IOException e) {
			Log.error(e);
			return forgetRefused(-1);
		} finally {
			if(connection != null)
				connection.disconnect();
		}
	}

	private static int forgetRefused(int result) {
		// Only the server is forgotten; PanelRuntime.send() then asks for the connection again.
		if((result == 401 || result == -1) && instance != null)
			instance.server = null;
		return result;
	}

	/**
	 * Commands for the panel of the last connection; each reports its result in the window.
	 */
	public final class PanelRuntime {

		/** Puts the panel in run (2) or stop (3) mode. */
		public int setMode(int mode) {
			// An empty body still makes request() use POST.
			return send("setMode", "/setMode?mode=" + mode, new byte[0]);
		}

		/** Sets the KNX physical address (a.l.d) of the panel. */
		public int setPhysicalAddress(String address) {
			return send("setPhysicalAddress", "/setPhysicalAddress?address=" + encode(address), new byte[0]);
		}

		/** Sets the installer login of the panel. */
		public int setInstallLogin(String login, String newPassword) {
			String form = "login=" + encode(login) + "&password=" + encode(newPassword);
			// The encoded form is ASCII only.
			return send("setInstallLogin", "/setInstallLogin", form.getBytes(StandardCharsets.US_ASCII));
		}

		/** Sends a licence activation key to the panel. */
		public int activate(String key) {
			return send("activate", "/activate?key=" + encode(key), new byte[0]);
		}

		private int send(String operation, String path, byte[] body) {
			// With no connection kept, the window is asked for one; -1 when there is no window or
			// it gives none.
			if(server == null && (mainFrame == null || mainFrame.askConnection(Messages.get("connection.title")) == null))
				return -1;
			int result = request(server, user, password, path, new ByteArrayInputStream(body), body.length, null, null);
			if(mainFrame != null)
				mainFrame.finishTask(operation, result);
			return result;
		}
	}
}
