/*
 * Turns a project configuration XML document into settings on the configuration tree: the
 * constructor picks the input stream, populate walks a whole project document section by section,
 * and extract reads one page section, component or logic function into an existing node. Each
 * section reader creates child nodes with model.copySection and fills them through the
 * applyAttribute helpers, which read an attribute, fall back to a default, may translate it
 * through a mapping table inherited from MappingTables, and store it with setProperty.
 * Communication objects are wired through applyCommObject and applyAddresses, which link each
 * object to group nodes of the project address book in both directions. Background image ids met
 * along the way are collected in backgroundImages and handed out by toMap. Any exception raised
 * while reading leaves populate or extract as an IOException thrown unchecked through rethrow.
 */
package app.project.xml;

import app.project.tree.ConfigTreeNode;
import app.project.tree.CommObjectNode;
import app.project.tree.GroupTreeNode;
import app.project.tree.ProjectTree;
import app.project.tree.FirmwareVersion;
import com.jalrerio.knxview.config.model.params.ParamItem;
import com.jalrerio.knxview.config.model.params.ParameterScene;
import com.jalrerio.knxview.config.model.params.ParameterTelegram;
import com.jalrerio.knxview.config.util.CipherStreams;
import com.jalrerio.knxview.config.util.TextCodec;
import core.FeatureFlags;
import core.Project;
import logging.Log;
import util.StringUtils;
import geometry.Polygon;

import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads project configuration XML into the configuration tree.
 */
final class XmlProjectReader extends MappingTables implements ConfigReader {
	/**
	 * Maps each XML tag of a page component to the section id of its node type, e.g. "push-button"
	 * to "componentId.pushButton". It decides which root tags extract treats as single components
	 * and which children of a page section applyPageComponent counts; tags not listed, such as
	 * "room-thermostat", take other paths. The table is wrapped unmodifiable once the static block
	 * has filled it.
	 */
	private static final Map componentTypeIds;
	static {
		Map map = new HashMap();
		map.put("empty-control", "componentId.undefined");
		map.put("indicator", "componentId.indicator");
		map.put("push-button", "componentId.pushButton");
		map.put("number-keypad", "componentId.numberKeypad");
		map.put("lamp", "componentId.lamp");
		map.put("blind", "componentId.blind");
		map.put("forced-button", "componentId.forcedButton");
		map.put("regulation", "componentId.regulation");
		map.put("text-keypad", "componentId.textKeypad");
		map.put("scene-button", "componentId.sceneButton");
		map.put("color-control", "componentId.color");
		map.put("hvac", "componentId.hvac");
		componentTypeIds = Collections.unmodifiableMap(map);
	}

	/**
	 * Project tree of the open project; used to create child nodes with copySection and to look up
	 * scenes, zones, cameras, GSM actions, NTC channels and the platform while references are
	 * resolved.
	 */
	private final ProjectTree model;
	/**
	 * Address book whose group nodes are linked to communication objects in applyAddresses.
	 */
	private final GroupTreeNode addressBook;
	/**
	 * Background image id from the XML mapped to the ParamItem that should receive that image;
	 * filled by the general, special-pages, zones and maps readers and returned by toMap.
	 */
	private final Map backgroundImages;
	/**
	 * Stream parsed by populate or extract; both methods read from this same field.
	 */
	private final InputStream input;

	/**
	 * Creates a reader for the given project data; the stream is wrapped by
	 * CipherStreams when the format flag is set.
	 * @param data the stream with the project data
	 * @param project currently opened project
	 */
	XmlProjectReader(InputStream data, Project project) {
		// When ConfigFormat.encodedFiles is set the raw data is wrapped by CipherStreams.wrap
		// before parsing; otherwise it is parsed as given. The flag is read only here, so a later
		// change does not affect an existing reader.
		if(!ConfigFormat.encodedFiles)
			input = data;
		else
			input = CipherStreams.wrap(data);
	
		// Tree and address book are taken from the project when the reader is built, so the reader
		// writes into the tree the project holds at that moment.
		model = project.getProjectTree();
		addressBook = project.getAddressBook();
		backgroundImages = new HashMap();
	}

	/**
	 * Reads a single page section, component or logic function from the
	 * stream into the given node.
	 * @param target the node to fill
	 */
	public final void extract(ConfigTreeNode target) {
		Document document;
		Element element;
		String documentType;
		try {
			// The whole stream is parsed and the root tag decides the reader: "section" is a page,
			// a tag found in componentTypeIds is one component, and the logic tags go to their own
			// readers, with "mux" and "demux" sharing applyMultiplexer. An unknown root tag leaves
			// the target untouched and raises no error.
			document = StringUtils.parseDocument(input);
			element = document.getDocumentElement();
			documentType = element.getTagName();

			if("section".equals(documentType)) {
				applyPageComponent(target, element);
			} else if(componentTypeIds.get(documentType) != null) {
				String componentId = (String) componentTypeIds.get(element.getTagName());
				if(!componentId.equals(target.getSectionId())) {
					// changing the type replaces the node, so it is fetched again from its parent
					ConfigTreeNode parent = (ConfigTreeNode) target.getParent();
					// The index is taken before the type change so the replacement can be fetched
					// at the same position; the old reference would point at the replaced node.
					int index = parent.getIndex(target);
					target.setProperty("type", componentId);
					target = (ConfigTreeNode) parent.getChildAt(index);
				} else
					target.reset();
				// Runs on the refetched node, whose section id now matches the tag, so
				// applyComponentSettings enters the branch for this component.
				applyComponentSettings(target, element);
			} else if("room-thermostat".equals(documentType))
				applyRoomThermostat(target, element);
			else if("gate".equals(documentType))
				applyLogicGate(target, element);
			else if("mux".equals(documentType) || "demux".equals(documentType))
				applyMultiplexer(target, element);
			else if("delayer".equals(documentType))
				applyDelayer(target, element);
			else if("comparator".equals(documentType))
				applyComparator(target, element);
			else if("converter".equals(documentType))
				applyConverter(target, element);
			else if("arithmetic".equals(documentType))
				applyArithmetic(target, element);
		} catch(IOException exception) {
			// An IOException from parsing passes through unchanged; rethrow lets it leave a method
			// that declares no checked exceptions.
			throw rethrow(exception);
		} catch(Exception exception) {
			// Every other exception, including the RuntimeExceptions the apply methods throw for
			// bad input, is wrapped so callers see a single IOException type with the cause
			// attached.
			throw rethrow(new IOException("Error reading project", exception));
		}
	}

	/**
	 * Reads a complete project document into the sections of the given root node.
	 * @param root the root node of the project
	 */
	public final void populate(ConfigTreeNode root) {
		Document document;
		Element element;
		Element section;
		Element component;
		ConfigTreeNode scenesNode;
		ConfigTreeNode sectionNode;
		try {
			// Sections are found by id in the root's section map; each top-level XML child is
			// optional and read only when findChild finds it, so a document may carry any subset
			// of sections.
			document = StringUtils.parseDocument(input);
			Map namedSections = root.getSectionMap();
			// The version attribute may be absent, in which case null goes to the version check.
			String documentVersion = XmlProjectReader.getAttributeOr(
					(element = document.getDocumentElement()), "version",
					null);
			try {
				// A document newer than FirmwareVersion accepts is refused with a
				// ConfigIoException carrying the version text; an IllegalArgumentException from
				// the check is reported as a bad version instead.
				if(FirmwareVersion.isNewer(documentVersion))
					throw new ConfigIoException("Later version "
							+ documentVersion, documentVersion);
			} catch(IllegalArgumentException iae) {
				throw new ConfigIoException("Bad version "
						+ documentVersion, documentVersion);
			}
			// General settings go partly to the root node (name, platform, display, install flags)
			// and partly to the general section node.
			if((section = StringUtils.findChild(element, "general",
					false)) != null) {
				applyGeneralSettings(root,
						(ConfigTreeNode) namedSections
								.get("sectionId.general"), section);
			}
			if((section = StringUtils.findChild(element, "special-pages",
					false)) != null) {
				ConfigTreeNode backgroundsNode = (ConfigTreeNode) namedSections
						.get("sectionId.backgrounds");
				// Home page settings: a background id is recorded against the homePageBg param,
				// initSession goes to access control, and gestures plus the four direction objects
				// go to the general section.
				if((component = StringUtils.findChild(section, "home",
						false)) != null) {
					String background;
					if((background = XmlProjectReader.getAttributeOr(
							component, "background", null)) != null)
						backgroundImages.put(background, backgroundsNode
								.getParam("homePageBg"));
					applyAttributeMapped(
							(ConfigTreeNode) root.getSectionMap()
									.get("sectionId.accessControl"),
							"initSession", component, "initSession",
							false, "false", boolMapDirect);
					ConfigTreeNode generalNode = (ConfigTreeNode) root
							.getSectionMap().get("sectionId.general");
					applyAttributeMapped(generalNode, "gestures",
							component, "gestures", false, "false",
							boolMapDirect);
					applyOptionalComm(generalNode, component,
							"gesture-u-obj", "general.gestures.obj.u");
					applyOptionalComm(generalNode, component,
							"gesture-d-obj", "general.gestures.obj.d");
					applyOptionalComm(generalNode, component,
							"gesture-l-obj", "general.gestures.obj.l");
					applyOptionalComm(generalNode, component,
							"gesture-r-obj", "general.gestures.obj.r");
				}
				// Each special page access level goes through accessLevelMap with an empty
				// default, so a missing attribute still stores the mapped result of "".
				if((component = StringUtils.findChild(section,
						"special-pages-access", false)) != null) {
					ConfigTreeNode accessControl = (ConfigTreeNode) root
							.getSectionMap().get("sectionId.accessControl");
					applyAccessLevel(accessControl, component, "timers",
							"timersAccessLevel");
					applyAccessLevel(accessControl, component, "security",
							"securityAccessLevel");
					applyAccessLevel(accessControl, component, "cameras",
							"camerasAccessLevel");
					applyAccessLevel(accessControl, component, "settings",
							"settingsAccessLevel");
					applyAccessLevel(accessControl, component,
							"userSettings", "userSettingsAccessLevel");
					applyAccessLevel(accessControl, component,
							"installSettings",
							"installSettingsAccessLevel");
					applyAccessLevel(accessControl, component,
							"sceneSettings", "sceneSettingsAccessLevel");
					applyAccessLevel(accessControl, component,
							"psimSettings", "psimSettingsAccessLevel");
					applyAccessLevel(accessControl, component,
							"emailSettings", "emailSettingsAccessLevel");
					applyAccessLevel(accessControl, component,
							"gsmSettings", "gsmSettingsAccessLevel");
				}
			}
			// Scenes are read before zones; scene buttons inside zone pages look their scene up by
			// index through model.getScene, as does the startup scene below.
			if((section = StringUtils.findChild(element, "scenes", false)) != null) {
				scenesNode = (ConfigTreeNode) namedSections
						.get("sectionId.scenes");
				// editable "true" (any case) selects the "sequences" model; any other text, or a
				// missing attribute, selects "snapshots".
				scenesNode.setProperty("model",
						Boolean.valueOf(XmlProjectReader.getAttributeOr(
								section, "editable", "false"))
								.booleanValue() ? "sequences"
								: "snapshots");
				// A control-obj child turns on remote execution; its comm object is required, so a
				// scenes node without scenes.obj.sceneControl makes the read fail.
				if((component = StringUtils.findChild(section,
						"control-obj", false)) != null) {
					scenesNode.setProperty("remoteExecution",
							Boolean.valueOf(true));
					applyAttributeMapped(scenesNode, "remoteMemorize", component,
							"memorize", false, "false", boolMapDirect);
					applyCommObject(scenesNode, component,
							"scenes.obj.sceneControl", true);
				}
				if((component = StringUtils.findChild(section,
						"scene-objs", false)) != null) {
					// Scene object nodes are copied from the first child unless that child is a
					// CommObjectNode, in which case the second child serves as the container.
					ConfigTreeNode sceneObjContainer = (ConfigTreeNode) scenesNode
							.getChildAt(0);
					if(sceneObjContainer instanceof CommObjectNode)
						sceneObjContainer = (ConfigTreeNode) scenesNode.getChildAt(1);
					applySceneObjects(sceneObjContainer, component);
				}
				// Scene definitions are copied from the last child of the scenes node; scene
				// objects are read first, ahead of definitions that address items by numeric id.
				if((component = StringUtils.findChild(section,
						"scene-defs", false)) != null)
					applySceneDefinitions(
							(ConfigTreeNode) scenesNode.getLastChild(),
							component);
				String startupScene;
				// startupScene is parsed as an index and resolved to a scene once the definitions
				// exist; non-numeric text throws NumberFormatException, which ends up wrapped in
				// the IOException.
				if((startupScene = StringUtils.getAttribute(section,
						"startupScene")) != null)
					scenesNode.setProperty("startupScene",
							model.getScene(Integer
									.parseInt(startupScene)));
			}
			// Zones become page nodes under sectionId.pages; they are read before maps, whose
			// references and shortcuts look zones up with model.findZone.
			if((section = StringUtils.findChild(element, "zones", false)) != null) {
				sectionNode = (ConfigTreeNode) namedSections
						.get("sectionId.pages");
				applyZones(sectionNode, section);
			}
			if((section = StringUtils.findChild(element, "maps", false)) != null) {
				sectionNode = (ConfigTreeNode) namedSections
						.get("sectionId.maps");
				applyMaps(sectionNode, section);
			}
			// Security has three optional parts, each stored under its own id in the security
			// node's section map; applySecurity also returns early if its node is missing.
			if((section = StringUtils.findChild(element, "security", false)) != null) {
				sectionNode = (ConfigTreeNode) namedSections
						.get("sectionId.security");
				Map sectionMap = sectionNode.getSectionMap();
				if((component = StringUtils.findChild(section,
						"jr-security", false)) != null) {
					applySecurity((ConfigTreeNode) sectionMap
							.get("sectionId.jrSecurity"), component);
				}
				if((component = StringUtils.findChild(section,
						"alarms", false)) != null) {
					applyAlarms((ConfigTreeNode) sectionMap
							.get("sectionId.alarms"), component);
				}
				if((component = StringUtils.findChild(section, "psim",
						false)) != null) {
					applyPsim((ConfigTreeNode) sectionMap
							.get("sectionId.psim"), component);
				}
			}
			// All logic function kinds share one XML parent and are split into per-kind containers
			// by applyLogicFunctions.
			if((section = StringUtils.findChild(element,
					"logic-functions", false)) != null) {
				sectionNode = (ConfigTreeNode) namedSections
						.get("sectionId.logic");
				applyLogicFunctions(sectionNode, section);
			}
			if((section = StringUtils.findChild(element, "timers", false)) != null) {
				sectionNode = (ConfigTreeNode) namedSections
						.get("sectionId.timers");
				applyTimerChannels(sectionNode, section);
			}
			// All eight SMTP and address attributes are required, so an email element missing any
			// of them, such as smtpPort, aborts the whole read.
			if((section = StringUtils.findChild(element, "email", false)) != null) {
				sectionNode = (ConfigTreeNode) namedSections
						.get("sectionId.email");
				applyRequiredAttribute(sectionNode, "smtpHost",
						section, "smtpHost");
				applyRequiredAttribute(sectionNode, "smtpPort",
						section, "smtpPort");
				applyRequiredAttribute(sectionNode, "smtpAuth",
						section, "smtpAuth");
				applyRequiredAttribute(sectionNode, "smtpUsername",
						section, "smtpUsername");
				applyRequiredAttribute(sectionNode, "smtpPassword",
						section, "smtpPassword");
				applyRequiredAttribute(sectionNode, "smtpEncryption",
						section, "smtpEncryption");
				applyRequiredAttribute(sectionNode, "emailFrom",
						section, "emailFrom");
				applyRequiredAttribute(sectionNode, "emailTo", section,
						"emailTo");
				Map sectionMap = sectionNode.getSectionMap();
				if((component = StringUtils.findChild(section,
						"notifications", false)) != null)
					applyEmailNotifications(
							(ConfigTreeNode) sectionMap
									.get("sectionId.emailNotifications"),
							component);
			}
			// GSM flags are optional; actions are read before notifications, and the action reader
			// resolves callAction against the action nodes it has just created.
			if((section = StringUtils.findChild(element, "gsm", false)) != null) {
				sectionNode = (ConfigTreeNode) namedSections
						.get("sectionId.gsm");
				applyAttribute(sectionNode, "enabled", section,
						"enabled", false);
				applyAttribute(sectionNode, "countryCode", section,
						"countryCode", false);
				applyAttribute(sectionNode, "trunkPrefix", section,
						"trunkPrefix", false);
				Map sectionMap = sectionNode.getSectionMap();
				if((component = StringUtils.findChild(section, "actions",
						false)) != null)
					applyGsmActions(
							(ConfigTreeNode) sectionMap
									.get("sectionId.gsmActions"),
							component);
				if((component = StringUtils.findChild(section,
						"notifications", false)) != null)
					applyGsmNotifications(
							(ConfigTreeNode) sectionMap
									.get("sectionId.gsmNotifications"),
							component);
			}
			// Cameras are read before door phones, whose extCamera index is looked up with
			// model.getCamera.
			if((section = StringUtils.findChild(element, "cameras", false)) != null) {
				sectionNode = (ConfigTreeNode) namedSections
						.get("sectionId.cameras");
				applyCameras(sectionNode, section);
			}
			// A door-phones element with several stations takes precedence; the single door-phone
			// element is read only when door-phones is absent.
			if((section = StringUtils.findChild(element, "door-phones",
					false)) != null) {
				sectionNode = (ConfigTreeNode) namedSections
						.get("sectionId.doorPhone");
				applyDoorPhones(sectionNode, section);
			} else if((section = StringUtils.findChild(element, "door-phone",
					false)) != null) {
				sectionNode = (ConfigTreeNode) namedSections
						.get("sectionId.doorPhone");
				// Boolean.parseBoolean gives false for a missing enabled attribute or any text
				// other than "true", and the door phone section is then left untouched.
				boolean enabled = Boolean.parseBoolean(StringUtils
						.getAttribute(section, "enabled"));
				if(enabled) {
					// The raw type text is kept before mapping because applyDoorPhone uses it as
					// the station type fallback; DOM getAttribute returns an empty string when the
					// attribute is missing.
					String doorPhoneType = section.getAttribute("type");
					applyAttributeMapped(sectionNode, "type", section, "type",
							true, null, vendorMap);
					applyAttributeMapped(sectionNode, "videoOnCallsOnly",
							section, "videoOnCallsOnly", false, null,
							boolMapDirect);
					// The single station becomes one copied child node, the same shape
					// applyDoorPhones builds for each door-phone child.
					applyDoorPhone(model.copySection(sectionNode),
							section, doorPhoneType);
				}
			}
			// Telephony and shared variables are read only when their feature flags are on; with a
			// flag off the XML section is ignored even if present.
			if(FeatureFlags.isEnabled("features.telephony")) {
				if((section = StringUtils.findChild(element, "telephony",
						false)) != null)
					applyTelephony((ConfigTreeNode) namedSections
							.get("sectionId.telephony"), section);
			}
			if(FeatureFlags.isEnabled("features.sharedVars")) {
				if((section = StringUtils.findChild(element,
						"shared-vars", false)) != null)
					applySharedVars((ConfigTreeNode) namedSections
							.get("sectionId.sharedVars"), section);
			}
		} catch(IOException exception) {
			// Same handling as in extract: an IOException passes through as is.
			throw rethrow(exception);
		} catch(Exception exception) {
			// Any other exception is wrapped with its cause, as in extract.
			throw rethrow(new IOException("Error reading project", exception));
		}
	}

	/**
	 * Reads the general element into two nodes: project-wide values go on root, while
	 * communication, time, UI, inputs, room thermostats, door bell and default background go on
	 * the general section or its subsections. platform falls back to "hc1" and is marked
	 * mandatory, but with that non-null default it cannot throw.
	 */
	private void applyGeneralSettings(ConfigTreeNode root, ConfigTreeNode general,
			Element generalElement) {
		applyAttributeDefault(root, "name", generalElement, "name", false, "");
		applyAttributeDefault(root, "platform", generalElement, "platform", true, "hc1");
		applyAttribute(root, "display", generalElement, "display", false);
		Element section;
		if((section = StringUtils.findChild(generalElement, "install", false)) != null) {
			// keepSettings is the resetSettings attribute passed through boolMapInverted with
			// default "true"; the stored value is read back and unboxed as a Boolean, so the map
			// has to yield Boolean values.
			applyAttributeMapped(root, "keepSettings", section, "resetSettings",
					false, "true", boolMapInverted);
			if((Boolean) root.getProperty("keepSettings")) {
				// Each letter in keptSections turns on one keep flag: s scenes, h HVAC, w
				// passwords, p psim, t timers, u UI settings, e email, g GSM, d door phone, c
				// cameras. With the default "shwpltu", scenes, HVAC, passwords, psim, timers and
				// UI settings are kept while email, GSM, door phone and cameras are not; the
				// letter 'l' sets no flag here.
				String keptSections = XmlProjectReader.getAttributeOr(
						section, "keptSections", "shwpltu");
				root.setProperty("keepScenes", Boolean
						.valueOf(keptSections.indexOf('s') != -1));
				root.setProperty("keepHvac", Boolean
						.valueOf(keptSections.indexOf('h') != -1));
				root.setProperty("keepPasswords", Boolean
						.valueOf(keptSections.indexOf('w') != -1));
				root.setProperty("keepPsim", Boolean
						.valueOf(keptSections.indexOf('p') != -1));
				root.setProperty("keepTimers", Boolean
						.valueOf(keptSections.indexOf('t') != -1));
				root.setProperty("keepUISettings", Boolean
						.valueOf(keptSections.indexOf('u') != -1));
				root.setProperty("keepEmail", Boolean
						.valueOf(keptSections.indexOf('e') != -1));
				root.setProperty("keepGsm", Boolean
						.valueOf(keptSections.indexOf('g') != -1));
				root.setProperty("keepDoorPhone", Boolean
						.valueOf(keptSections.indexOf('d') != -1));
				root.setProperty("keepCameras", Boolean
						.valueOf(keptSections.indexOf('c') != -1));
			}
		}
		// Communication timing defaults are startupDelay "0" and startupRate and sceneRate "20",
		// all stored as text.
		if((section = StringUtils.findChild(generalElement, "comms", false)) != null) {
			applyAttributeDefault(general, "startupDelay", section,
					"startupDelay", false, "0");
			applyAttributeDefault(general, "startupRate", section,
					"startupRate", false, "20");
			applyAttributeDefault(general, "sceneRate", section,
					"sceneRate", false, "20");
		}
		// Both rates go through their own mapping tables and synchronize goes through yesNoMap
		// into externalDateTime; the two output and two external input objects are each optional.
		if((section = StringUtils.findChild(generalElement, "time", false)) != null) {
			applyAttributeMapped(general, "dateRate", section, "dateRate", false,
					"0", dateRateMap);
			applyAttributeMapped(general, "timeRate", section, "timeRate", false,
					"0", timeRateMap);
			applyAttributeMapped(general, "externalDateTime", section,
					"synchronize", false, "false", yesNoMap);
			applyOptionalComm(general, section, "date-obj",
					"general.obj.date.o");
			applyOptionalComm(general, section, "time-obj",
					"general.obj.time.o");
			applyOptionalComm(general, section, "external-date-obj",
					"general.obj.date.i");
			applyOptionalComm(general, section, "external-time-obj",
					"general.obj.time.i");
		}
		// UI values default to language "es_ES", long press "100" and page names "zones"; the four
		// access level passwords go to the accessControl section, each with its own default text.
		if((section = StringUtils.findChild(generalElement, "ui", false)) != null) {
			applyAttributeDefault(general, "language", section,
					"defaultLanguage", false, "es_ES");
			applyAttributeDefault(general, "longPress", section,
					"longPress", false, "100");
			applyAttributeDefault(general, "pageNames", section,
					"pageNames", false, "zones");
			ConfigTreeNode accessControl = (ConfigTreeNode) root.getSectionMap()
					.get("sectionId.accessControl");
			applyAttributeDefault(accessControl, "level1Password",
					section, "level1Password", false, "1111");
			applyAttributeDefault(accessControl, "level2Password",
					section, "level2Password", false, "2222");
			applyAttributeDefault(accessControl, "level3Password",
					section, "level3Password", false, "3333");
			applyAttributeDefault(accessControl, "level4Password",
					section, "level4Password", false, "4444");
			applyAttribute(general, "webUserLogin", section,
					"webUserLogin", false);
			applyAttribute(general, "webUserPassword", section,
					"webUserPassword", false);
			applyAttribute(general, "webServerEnabled", section,
					"webServerEnabled", false);
			applyAttribute(general, "webServerPort", section,
					"webServerPort", false);
		}
		Map generalSections = general.getSectionMap();
		ConfigTreeNode inputContainer = (ConfigTreeNode) generalSections
				.get("sectionId.inputs");
		// Inputs may sit inside an "inputs" wrapper or directly under general; without the wrapper
		// the general element itself is searched.
		section = StringUtils.findChild(generalElement, "inputs", false);
		if(section == null)
			section = generalElement;
		List inputs = StringUtils.getChildren(section, "input");
		for(int i = 0; i < inputs.size(); i++) {
			Element inputElement = (Element) inputs.get(i);
			String type = XmlProjectReader.getAttributeOr(inputElement,
					"type", null);
			String channel = XmlProjectReader.getAttributeOr(inputElement,
					"channel", null);
			// A missing channel makes parseInt throw. Channels above 0 each get a copied input
			// node; channel 0 or less creates no node and only matters when the input carries a
			// temp-obj child.
			int channelNumber = Integer.parseInt(channel);
			if(channelNumber > 0) {
				ConfigTreeNode inputNode = model.copySection(inputContainer);
				inputNode.setProperty("channel", channel);
				inputNode.setProperty("type", type);
				applyAttribute(inputNode, "switchOff", inputElement,
						"offAction", false);
				applyAttribute(inputNode, "switchOn", inputElement,
						"onAction", false);
				applyAttribute(inputNode, "tempEnabled", inputElement,
						"tempEnabled", false);
				applyAttribute(inputNode, "tempName", inputElement,
						"tempName", false);
				applyAttribute(inputNode, "shortPress", inputElement,
						"shortPressAction", false);
				applyAttribute(inputNode, "longPress", inputElement,
						"longPressAction", false);
				// longPressTime is divided by 100 with integer division before storing, e.g.
				// "1500" becomes "15" and "150" becomes "1".
				String longPressTime = XmlProjectReader.getAttributeOr(inputElement,
						"longPressTime", null);
				if(longPressTime != null)
					inputNode
							.setProperty(
									"longPressTime",
									Integer.toString(Integer
											.parseInt(longPressTime) / 100));
				applyOptionalComm(inputNode, inputElement,
						"switch-on-obj", "general.input.obj.switchOn");
				applyOptionalComm(inputNode, inputElement,
						"switch-off-obj", "general.input.obj.switchOff");
				applyOptionalComm(inputNode, inputElement,
						"pushbutton-short-obj",
						"general.input.obj.shortPress");
				applyOptionalComm(inputNode, inputElement,
						"pushbutton-long-obj",
						"general.input.obj.longPress");
				applyOptionalComm(inputNode, inputElement,
						"temp-obj", "general.input.obj.temp");
			} else if(StringUtils.findChild(inputElement, "temp-obj",
					false) != null) {
				// A non-positive channel with a temp-obj marks the inputs container as having an
				// internal temperature and binds that object to the room thermostat internal
				// temperature id; applyRoomThermostat does the same for internal-temp-obj.
				inputContainer.setProperty("internalTemp", "true");
				applyMandatoryComm(inputContainer, inputElement, "temp-obj",
						"general.roomThermostat.obj.internalTemp");
			}
		}
		// Room thermostats are read from a wrapper or directly from general, like inputs.
		ConfigTreeNode rtContainer = (ConfigTreeNode) generalSections
				.get("sectionId.roomThermostats");
		section = StringUtils.findChild(generalElement, "room-thermostats",
				false);
		if(section == null)
			section = generalElement;
		List rts = StringUtils.getChildren(section, "room-thermostat");
		int rtCount = rts.size();
		// Two container shapes are handled: one without a roomThermostats property gets rtEnabled,
		// "true" when at least one thermostat element exists; the other gets the element count as
		// text, e.g. "3".
		if(rtContainer.getProperty("roomThermostats") == null)
			rtContainer.setProperty("rtEnabled",
					rtCount <= 0 ? "false" : "true");
		else
			rtContainer.setProperty("roomThermostats", Integer
					.toString(rtCount));
		// Only as many elements as existing child nodes are applied, in document order: with 3
		// elements and 2 children the third element is ignored, and with 1 element and 2 children
		// the second child keeps its previous values.
		int loopCount = Math.min(rtCount, rtContainer.getChildCount());
		for(int i = 0; i < loopCount; i++)
			applyRoomThermostat((ConfigTreeNode) rtContainer.getChildAt(i),
					(Element) rts.get(i));

		// A door-bell element turns on doorBell and requires its object.
		if((section = StringUtils.findChild(generalElement, "door-bell", false)) != null) {
			general.setProperty("doorBell", Boolean.valueOf(true));
			applyMandatoryComm(general, section, "door-bell-obj",
					"general.obj.doorBell");
		}
		// The default page background id is recorded against defaultPageBg for toMap.
		if((section = StringUtils.findChild(generalElement, "default-page-settings",
				false)) != null) {
			String background;
			if((background = XmlProjectReader.getAttributeOr(section,
					"background", null)) != null) {
				ConfigTreeNode backgroundsNode = (ConfigTreeNode) root
						.getSectionMap().get("sectionId.backgrounds");
				backgroundImages.put(background, backgroundsNode
						.getParam("defaultPageBg"));
			}
		}
	}

	/**
	 * Fills one room thermostat node, both for entries under general and for a standalone
	 * "room-thermostat" document in extract. hysteresis is required, machineMode defaults to
	 * "1bit", the activate, target temperature, heat and cool objects are mandatory and the others
	 * optional.
	 */
	private void applyRoomThermostat(ConfigTreeNode target,
			Element thermostatElement) {
		applyAttribute(target, "name", thermostatElement, "name", false);
		applyRequiredAttribute(target, "hysteresis", thermostatElement, "hysteresis");
		applyAttributeMapped(target, "mMode", thermostatElement, "machineMode", false,
				"1bit", machineModeMap);
		// A missing sensorType means "internal", which is then made platform specific:
		// "internal-hc1" on a platform named "hc1", else "internal-ntc". The inner if owns the
		// else, so every other sensor type is stored unchanged.
		String sensorType = XmlProjectReader.getAttributeOr(thermostatElement,
				"sensorType", "internal");
		if(sensorType.equals("internal"))
			if("hc1".equals(model.getPlatform().getName()))
				sensorType = "internal-hc1";
			else
				sensorType = "internal-ntc";
		target.setProperty("sensorType", sensorType);
		ParamItem param;
		// The NTC channel is set only when the param exists and is editable: a given channel is
		// resolved through model.findAvailableNtc, otherwise the first option is taken, which
		// needs a non-empty option list.
		if((param = target.getParam("ntcChannel")) != null
				&& param.isEditable()) {
			String channel;
			if((channel = StringUtils.getAttribute(thermostatElement, "channel")) != null)
				param.setValue(model.findAvailableNtc(channel));
			else
				param.setValue(param.getOptions().get(0));
		}
		applyMandatoryComm(target, thermostatElement, "activate-obj",
				"general.roomThermostat.obj.activate");
		applyMandatoryComm(target, thermostatElement, "target-temp-obj",
				"general.roomThermostat.obj.targetTemp");
		applyMandatoryComm(target, thermostatElement, "heat-obj",
				"general.roomThermostat.obj.heat");
		applyMandatoryComm(target, thermostatElement, "cool-obj",
				"general.roomThermostat.obj.cool");
		applyOptionalComm(target, thermostatElement, "heat-mmode-obj",
				"general.roomThermostat.obj.heatMode");
		applyOptionalComm(target, thermostatElement, "cool-mmode-obj",
				"general.roomThermostat.obj.coolMode");
		applyOptionalComm(target, thermostatElement, "hc-mmode-obj",
				"general.roomThermostat.obj.hcMode");
		applyOptionalComm(target, thermostatElement, "remote-temp-obj",
				"general.roomThermostat.obj.remoteTemp");
		// An internal-temp-obj is bound on the general inputs container, reached from the model
		// root rather than from the thermostat node, and marks internal temperature there.
		if(StringUtils.findChild(thermostatElement, "internal-temp-obj", false) != null) {
			ConfigTreeNode inputContainer = (ConfigTreeNode) model
					.getRootSection().getSectionMap()
					.get("sectionId.general");
			inputContainer = (ConfigTreeNode) inputContainer.getSectionMap()
					.get("sectionId.inputs");
			inputContainer.setProperty("internalTemp", "true");
			applyMandatoryComm(inputContainer, thermostatElement, "internal-temp-obj",
					"general.roomThermostat.obj.internalTemp");
		}
	}

	/**
	 * One node per scene-obj child from the container; type is required and stored as dpt, and
	 * memorize maps to ignoreMemorize through boolMapInverted with default "true".
	 */
	private void applySceneObjects(ConfigTreeNode target, Element sceneObjsElement) {
		List sceneObjElements = StringUtils.getChildren(sceneObjsElement, "scene-obj");
		for(Iterator it = sceneObjElements.iterator(); it.hasNext();) {
			Element sceneObjElement = (Element) it.next();
			ConfigTreeNode sceneObjNode = model.copySection(target);
			applyRequiredAttribute(sceneObjNode, "dpt", sceneObjElement, "type");
			applyAttribute(sceneObjNode, "name", sceneObjElement, "name", false);
			applyAttributeMapped(sceneObjNode, "ignoreMemorize", sceneObjElement,
					"memorize", false, "true", boolMapInverted);
			String format;
			// A blank or missing format leaves the node's format as it was; otherwise the text is
			// translated through valueLimitMap.
			if(!StringUtils.isBlank((format = StringUtils.getAttribute(
					sceneObjElement, "format")))) {
				Object valueObj = fromConfigValue(valueLimitMap,
						format);
				sceneObjNode.setProperty("format", valueObj);
			}
			// Addresses go to the node's first child, which is cast to CommObjectNode.
			applyAddresses((CommObjectNode) sceneObjNode
					.getChildAt(0), sceneObjElement);
		}
	}

	/**
	 * One node per scene element: the definition param starts with every item disabled, items
	 * listed in objs are enabled and given values, and items in nobjs get values without being
	 * enabled.
	 */
	private void applySceneDefinitions(ConfigTreeNode targetContainer,
			Element sceneDefsElement) {
		List sceneElements = StringUtils.getChildren(sceneDefsElement, "scene");
		for(Iterator it = sceneElements.iterator(); it.hasNext();) {
			Element sceneElement = (Element) it.next();
			ConfigTreeNode sceneNode = model.copySection(targetContainer);
			sceneNode.setProperty("name", StringUtils.getAttribute(sceneElement,
					"name"));
			ParameterScene param = (ParameterScene) sceneNode
					.getParam("definition");
			// Disabling first means only objects named in this scene end up active, whatever the
			// container carried.
			param.disableAll();
			String idText = StringUtils.getAttribute(sceneElement, "objs");
			String valueText = StringUtils.getAttribute(sceneElement, "values");
			// Limit -1 keeps trailing empty fields so ids and values stay aligned by position.
			// Example: objs "1,,3" with values "10,0,20" enables items 1 and 3 with "10" and "20";
			// the empty id is skipped along with its value. Missing objs or values, or fewer
			// values than ids, throws and the read fails.
			String idArray[] = idText.split(",", -1);
			String valueArray[] = valueText.split(",", -1);
			for(int i = 0; i < idArray.length; i++) {
				idArray[i] = idArray[i].trim();
				if(idArray[i].length() == 0)
					continue;
				int id = Integer.parseInt(idArray[i]);
				param.enableItem(id);
				// The item's editor type serves as the scale code, so scaleValue yields a
				// percentage, an angle or a BigDecimal accordingly.
				Object valueObj = scaleValue(valueArray[i].trim(),
						param.getEditorType(id));
				param.setValue(id, valueObj);
			}

			// nobjs and nvalues follow the same position rules; nvalues must be present whenever
			// nobjs is.
			if((idText = StringUtils.getAttribute(sceneElement, "nobjs")) != null) {
				idArray = idText.split(",", -1);
				valueArray = StringUtils.getAttribute(sceneElement, "nvalues")
						.split(",", -1);
				for(int i = 0; i < idArray.length; i++) {
					idArray[i] = idArray[i].trim();
					if(idArray[i].length() == 0)
						continue;
					int id = Integer.parseInt(idArray[i]);
					Object valueObj = scaleValue(valueArray[i].trim(),
							param.getEditorType(id));
					param.setValue(id, valueObj);
				}

			}
		}

	}

	/**
	 * Each zone becomes a page node with its name and optional background, recorded against
	 * zoneBg; each section child of the zone becomes a node copied from the zone node and filled
	 * by applyPageComponent.
	 */
	private void applyZones(ConfigTreeNode target, Element zonesElement) {
		List zoneElements = StringUtils.getChildren(zonesElement, "zone");
		for(Iterator it = zoneElements.iterator(); it.hasNext();) {
			Element zoneElement = (Element) it.next();
			ConfigTreeNode zoneNode = model.copySection(target);
			zoneNode.setProperty("name", StringUtils.getAttribute(zoneElement,
					"name"));
			String background;
			if((background = XmlProjectReader.getAttributeOr(zoneElement,
					"background", null)) != null)
				backgroundImages.put(background, zoneNode
						.getParam("zoneBg"));
			Iterator iterator = StringUtils.getChildren(zoneElement, "section")
					.iterator();
			while(iterator.hasNext()) {
				Element sectionElement = (Element) iterator.next();
				ConfigTreeNode pageNode = model.copySection(zoneNode);
				applyPageComponent(pageNode, sectionElement);
			}
		}

	}

	/**
	 * Fills a page node: name, icon (default empty), layout chosen from the section type, access
	 * level, then component children in document order onto the page's existing child slots.
	 */
	private void applyPageComponent(ConfigTreeNode target, Element source) {
		applyAttribute(target, "name", source, "name", false);
		applyAttributeDefault(target, "icon", source, "icon", false, "");
		String sectionType = StringUtils.getAttribute(source, "type");
		String layoutType;
		// "control" takes the layout attribute as is, "hvac" and "undefined" map to themselves,
		// and any other or missing type throws, e.g. type "grid" fails with "Invalid type: grid".
		if("control".equals(sectionType))
			layoutType = StringUtils.getAttribute(source, "layout");
		else if("hvac".equals(sectionType))
			layoutType = "hvac";
		else if("undefined".equals(sectionType))
			layoutType = "undefined";
		else
			throw new RuntimeException(
					"Invalid type: " + sectionType);
		// Headless platforms store the layout under layoutHeadless instead of layout, so the two
		// kinds of platform keep separate values.
		target.setProperty(model.getPlatform().isHeadless() ? "layoutHeadless"
				: "layout", layoutType);
		applyAccessLevel(target, source, "accessLevel", "accessLevel");
		int componentIndex = 0;
		Element componentElement;
		String componentId;
		// Children whose tag is not in componentTypeIds are skipped without using a slot;
		// componentIndex advances only for recognised components, so the third component tag fills
		// child 2 even with other elements between them. More components than child slots makes
		// getChildAt fail.
		for(Iterator iterator = StringUtils.getChildren(source, "*")
				.iterator(); iterator.hasNext();)
			if((componentId = (String) componentTypeIds
					.get((componentElement = (Element) iterator.next())
							.getTagName())) != null) {
				ConfigTreeNode componentContainer = (ConfigTreeNode) target
						.getChildAt(componentIndex);
				// Outside the hvac layout each slot's type is set to the component id, which
				// replaces the child, so it is fetched again by index; hvac slots keep their type
				// and are filled as they are.
				if(!layoutType.equals("hvac")) {
					componentContainer.setProperty("type", componentId);
					componentContainer = (ConfigTreeNode) target
							.getChildAt(componentIndex);
				}
				applyComponentSettings(componentContainer, componentElement);
				componentIndex++;
			}
	}

	/**
	 * Branches on the node's section id, not the XML tag, so the node type has to match the
	 * element beforehand, as extract and applyPageComponent arrange. A section id with no branch
	 * gets no settings.
	 */
	private void applyComponentSettings(ConfigTreeNode target,
			Element component) {
		String componentType = target.getSectionId();
		if(componentType.equals("componentId.undefined"))
			applyRequiredAttribute(target, "name", component, "name");
		else if(componentType.equals("componentId.indicator"))
			applyCommonComponent(target, component);
		else if(componentType.equals("componentId.pushButton")) {
			applyCommonComponent(target, component);
			// mode picks the value attributes read: single reads value, flank the press and
			// release values, press the short and long press values, options up to four option
			// children, and both toggle modes store "toggle" with toggle "state" or "last"; an
			// unknown or missing mode throws. applyCommonComponent runs first because it stores
			// the dpt these values are parsed with.
			ParamItem modeItem = target.getParam("mode");
			String componentMode = StringUtils.getAttribute(component, "mode");
			if("single".equals(componentMode)) {
				modeItem.setValue("single");
				applyPushButtonValue(target, "value", component, "value");
			} else if("flank".equals(componentMode)) {
				modeItem.setValue("flank");
				applyPushButtonValue(target, "pressValue", component,
						"pressValue");
				applyPushButtonValue(target, "releaseValue", component,
						"releaseValue");
			} else if("press".equals(componentMode)) {
				modeItem.setValue("press");
				applyPushButtonValue(target, "shortPressValue", component,
						"shortPressValue");
				applyPushButtonValue(target, "longPressValue", component,
						"longPressValue");
			} else if("options".equals(componentMode)) {
				modeItem.setValue("options");
				applyAttributeMapped(target, "optionType", component, "options",
						true, null, displayModeMap);
				applyOptions(target, component, StringUtils.getAttribute(
						component, "options"), 4);
			} else if("toggleState".equals(componentMode)) {
				modeItem.setValue("toggle");
				target.setProperty("toggle", "state");
			} else if("toggleLast".equals(componentMode)) {
				modeItem.setValue("toggle");
				target.setProperty("toggle", "last");
			} else
				throw new RuntimeException("Invalid mode: " + componentMode);
		} else if(componentType.equals("componentId.lamp")) {
			applyRequiredAttribute(target, "name", component, "name");
			applyMandatoryComm(target, component, "switch-obj",
					"attrib.variable.value.conmutacion");
			Element currentElement;
			// Lamp flags start off and status starts at "none", then each object present turns its
			// flag on. With both status objects present the value status is checked last, so
			// "1byte" wins over "1bit".
			target.setProperty("dimmerObj", Boolean.valueOf(false));
			target.setProperty("valueObj", Boolean.valueOf(false));
			target.setProperty("status", "none");
			int adjustable = 0;
			if((currentElement = StringUtils.findChild(component, "dimmer-obj",
					false)) != null) {
				target.setProperty("dimmerObj", Boolean.valueOf(true));
				adjustable = 1;
				applyCommObject(target, currentElement, "lamp.obj.dim",
						true);
			}
			if((currentElement = StringUtils.findChild(component, "value-obj",
					false)) != null) {
				target.setProperty("valueObj", Boolean.valueOf(true));
				adjustable = 1;
				applyCommObject(target, currentElement, "lamp.obj.value",
						true);
			}
			if((currentElement = StringUtils.findChild(component,
					"switch-status-obj", false)) != null) {
				target.setProperty("status", "1bit");
				applyCommObject(target, currentElement,
						"lamp.obj.switchStatus", true);
			}
			if((currentElement = StringUtils.findChild(component,
					"value-status-obj", false)) != null) {
				target.setProperty("status", "1byte");
				applyCommObject(target, currentElement,
						"lamp.obj.valueStatus", true);
			}
			// Without a dimmer or value object the mode attribute is not read at all; otherwise
			// mode must be "direct" or "dialog" and anything else throws.
			if(adjustable == 0)
				return;
			String mode = StringUtils.getAttribute(component, "mode");
			ParamItem longPressAction = target.getParam("longPress");
			if("direct".equals(mode))
				longPressAction.setValue("direct");
			else if("dialog".equals(mode))
				longPressAction.setValue("dialog");
			else
				throw new RuntimeException("Unexpected mode: " + mode);
		} else if(componentType.equals("componentId.blind")) {
			applyRequiredAttribute(target, "name", component, "name");
			applyMandatoryComm(target, component, "move-obj",
					"blind.obj.move");
			applyMandatoryComm(target, component, "step-obj",
					"blind.obj.step");
			Element currentElement;
			// Blind flags reset the same way as the lamp's. An up-status-obj requires a matching
			// down-status-obj, and a value-status-obj checked afterwards overrides status to
			// "1byte".
			target.setProperty("valueObj", Boolean.valueOf(false));
			target.setProperty("status", "none");
			if((currentElement = StringUtils.findChild(component, "value-obj",
					false)) != null) {
				target.setProperty("valueObj", Boolean.valueOf(true));
				applyCommObject(target, currentElement, "blind.obj.value",
						true);
			}
			if((currentElement = StringUtils.findChild(component,
					"up-status-obj", false)) != null) {
				target.setProperty("status", "1bit");
				applyCommObject(target, currentElement,
						"blind.obj.upStatus", true);
				applyMandatoryComm(target, component, "down-status-obj",
						"blind.obj.downStatus");
			}
			if((currentElement = StringUtils.findChild(component,
					"value-status-obj", false)) != null) {
				target.setProperty("status", "1byte");
				applyCommObject(target, currentElement,
						"blind.obj.valueStatus", true);
			}
		} else if(componentType.equals("componentId.hvac")) {
			// The HVAC type is required through deviceTypeMap and thermostatMode defaults to
			// "none".
			applyAttributeMapped(target, "type", component, "type", true, null,
					deviceTypeMap);
			applyAttributeMapped(target, "tMode", component, "thermostatMode",
					false, "none", dataTypeMap);
			applyAttribute(target, "version-irsc", component, "version",
					false);
			String value = StringUtils.getAttribute(component, "model");
			if(value != null)
				target.setProperty("model-intesis", value);
			value = StringUtils.getAttribute(component, "machineMode");
			// machineMode is checked against the three accepted texts and stored unchanged; "none"
			// or a missing attribute leaves mMode as it was, and any other text throws.
			if(value != null && !"none".equals(value)) {
				if("1bit".equals(value))
					value = "1bit";
				else if("1byte".equals(value))
					value = "1byte";
				else if("1bit_hc".equals(value))
					value = "1bit_hc";
				else
					throw new RuntimeException(
							"Invalid machineMode value: " + value);
				target.setProperty("mMode", value);
			}
			// machineModes is a set of letters: a auto, h heat, c cool, v vent, d dry, p heat
			// plus, q cool plus. Example: "ahc" sets mModeAuto, mModeHeat and mModeCool true and
			// the other four false; a missing attribute sets all seven false.
			value = XmlProjectReader.getAttributeOr(component, "machineModes", "");
			target.setProperty("mModeAuto", Boolean.valueOf(value
					.indexOf('a') != -1));
			target.setProperty("mModeHeat", Boolean.valueOf(value
					.indexOf('h') != -1));
			target.setProperty("mModeCool", Boolean.valueOf(value
					.indexOf('c') != -1));
			target.setProperty("mModeVent", Boolean.valueOf(value
					.indexOf('v') != -1));
			target.setProperty("mModeDry", Boolean.valueOf(value
					.indexOf('d') != -1));
			target.setProperty("mModeHeatPlus", Boolean.valueOf(value
					.indexOf('p') != -1));
			target.setProperty("mModeCoolPlus", Boolean.valueOf(value
					.indexOf('q') != -1));
			// The six feature flags are reset to false here and turned on only by the matching
			// objects below, so no flag carries over from an earlier read.
			target.setProperty("activate", Boolean.valueOf(false));
			target.setProperty("targetTemp", Boolean.valueOf(false));
			target.setProperty("currentTemp", Boolean.valueOf(false));
			target.setProperty("fanSpeed", Boolean.valueOf(false));
			target.setProperty("vanePos", Boolean.valueOf(false));
			target.setProperty("vanePosH", Boolean.valueOf(false));
			Element currentElement;
			if((currentElement = StringUtils.findChild(component,
					"activate-obj", false)) != null) {
				target.setProperty("activate", Boolean.valueOf(true));
				applyCommObject(target, currentElement,
						"hvac.obj.activate.io", false);
				applyCommObject(target, currentElement,
						"hvac.obj.activate.o", false);
				applyAttribute(target, "alwaysEnabled", component,
						"alwaysEnabled", false);
			}
			if((currentElement = StringUtils.findChild(component,
					"target-temp-obj", false)) != null) {
				target.setProperty("targetTemp", Boolean.valueOf(true));
				applyCommObject(target, currentElement,
						"hvac.obj.targetTemp", false);
				applyAttribute(target, "maxTargetTemp", component,
						"maxTargetTemp", false);
				applyAttribute(target, "minTargetTemp", component,
						"minTargetTemp", false);
			}
			if((currentElement = StringUtils.findChild(component,
					"current-temp-obj", false)) != null) {
				target.setProperty("currentTemp", Boolean.valueOf(true));
				applyCommObject(target, currentElement,
						"hvac.obj.currentTemp", false);
			}
			// The fan speed flag depends on the object alone; the fanSpeeds text is stored after
			// StringUtils.removeAll with "a", and an 'a' in the original text sets fanSpeedsAuto.
			if(StringUtils.findChild(component, "fan-speed-obj", false) != null) {
				target.setProperty("fanSpeed", Boolean.valueOf(true));
				String fanSpeeds = StringUtils.getAttribute(component,
						"fanSpeeds");
				if(fanSpeeds != null) {
					target.setProperty("fanSpeeds", StringUtils
							.removeAll(fanSpeeds, "a"));
					target.setProperty("fanSpeedsAuto", Boolean
							.valueOf(fanSpeeds.indexOf('a') != -1));
				}
			}
			// Any of four vane objects enables vertical vane positions; vanePos is stored after
			// StringUtils.removeAll with "ast", and an 'a' in the original text sets
			// vanePositionsAuto.
			if(StringUtils.findChild(component, "vane-pos-obj", false) != null
					|| StringUtils.findChild(component, "vane-obj", false) != null
					|| StringUtils.findChild(component, "vane-auto-obj",
							false) != null
					|| StringUtils.findChild(component, "vane-swing-obj",
							false) != null) {
				target.setProperty("vanePos", Boolean.valueOf(true));
				String vanePositions = StringUtils.getAttribute(component, "vanePos");
				if(vanePositions != null) {
					target.setProperty("vanePositions", StringUtils
							.removeAll(vanePositions, "ast"));
					target.setProperty("vanePositionsAuto", Boolean
							.valueOf(vanePositions.indexOf('a') != -1));
				}
			}
			// The horizontal vane only gets its flag; no position list is read for it.
			if(StringUtils.findChild(component, "vaneh-pos-obj", false) != null
					|| StringUtils.findChild(component,
							"vaneh-auto-obj", false) != null
					|| StringUtils.findChild(component,
							"vaneh-swing-obj", false) != null)
				target.setProperty("vanePosH", Boolean.valueOf(true));
			
			// Every remaining object is optional. Where one element feeds two ids, such as
			// mmode-obj to hvac.obj.mMode.io and hvac.obj.mMode.o, or fan-speed-obj to two fan
			// ids, applyCommObject binds only the ids the node has, so either node layout is
			// accepted.
			applyOptionalComm(target, component, "tmode-obj",
					"hvac.obj.tMode");
			applyOptionalComm(target, component, "comfort-tmode-obj",
					"hvac.obj.tMode.comfort");
			applyOptionalComm(target, component, "standby-tmode-obj",
					"hvac.obj.tMode.standby");
			applyOptionalComm(target, component, "economy-tmode-obj",
					"hvac.obj.tMode.economy");
			applyOptionalComm(target, component, "protect-tmode-obj",
					"hvac.obj.tMode.protect");
			applyOptionalComm(target, component, "auto-mmode-obj",
					"hvac.obj.mMode.auto");
			applyOptionalComm(target, component, "heat-mmode-obj",
					"hvac.obj.mMode.heat");
			applyOptionalComm(target, component, "cool-mmode-obj",
					"hvac.obj.mMode.cool");
			applyOptionalComm(target, component, "dry-mmode-obj",
					"hvac.obj.mMode.dry");
			applyOptionalComm(target, component, "vent-mmode-obj",
					"hvac.obj.mMode.vent");
			applyOptionalComm(target, component, "hc-mmode-obj",
					"hvac.obj.mMode.hc");
			applyOptionalComm(target, component, "mmode-obj",
					"hvac.obj.mMode.io");
			applyOptionalComm(target, component, "mmode-obj",
					"hvac.obj.mMode.o");
			applyOptionalComm(target, component, "mmode-status-obj",
					"hvac.obj.mMode.i");
			applyOptionalComm(target, component, "cool-plus-mmode-obj",
					"hvac.obj.mMode.coolPlus.o");
			applyOptionalComm(target, component,
					"cool-plus-mmode-status-obj",
					"hvac.obj.mMode.coolPlus.i");
			applyOptionalComm(target, component, "heat-plus-mmode-obj",
					"hvac.obj.mMode.heatPlus.o");
			applyOptionalComm(target, component,
					"heat-plus-mmode-status-obj",
					"hvac.obj.mMode.heatPlus.i");
			applyOptionalComm(target, component, "fan-speed-obj",
					"hvac.obj.fanSpeedPct.io");
			applyOptionalComm(target, component, "fan-speed-obj",
					"hvac.obj.fanSpeed.o");
			applyOptionalComm(target, component, "fan-speed-status-obj",
					"hvac.obj.fanSpeed.i");
			applyOptionalComm(target, component, "fan-speed-auto-obj",
					"hvac.obj.fanSpeedAuto.o");
			applyOptionalComm(target, component,
					"fan-speed-auto-status-obj",
					"hvac.obj.fanSpeedAuto.i");
			applyOptionalComm(target, component, "vane-obj",
					"hvac.obj.vane.o");
			applyOptionalComm(target, component, "vane-status-obj",
					"hvac.obj.vane.i");
			applyOptionalComm(target, component, "vane-pos-obj",
					"hvac.obj.vanePos.o");
			applyOptionalComm(target, component, "vane-pos-status-obj",
					"hvac.obj.vanePos.i");
			applyOptionalComm(target, component, "vane-auto-obj",
					"hvac.obj.vaneAuto.o");
			applyOptionalComm(target, component, "vane-auto-status-obj",
					"hvac.obj.vaneAuto.i");
			applyOptionalComm(target, component, "vane-swing-obj",
					"hvac.obj.vaneSwing.o");
			applyOptionalComm(target, component,
					"vane-swing-status-obj", "hvac.obj.vaneSwing.i");
			applyOptionalComm(target, component, "vaneh-pos-obj",
					"hvac.obj.vaneHPos.o");
			applyOptionalComm(target, component, "vaneh-pos-status-obj",
					"hvac.obj.vaneHPos.i");
			applyOptionalComm(target, component, "vaneh-auto-obj",
					"hvac.obj.vaneHAuto.o");
			applyOptionalComm(target, component, "vaneh-auto-status-obj",
					"hvac.obj.vaneHAuto.i");
			applyOptionalComm(target, component, "vaneh-swing-obj",
					"hvac.obj.vaneHSwing.o");
			applyOptionalComm(target, component,
					"vaneh-swing-status-obj", "hvac.obj.vaneHSwing.i");
			applyOptionalComm(target, component, "activate-status-obj",
					"hvac.obj.activate.i");
		} else if(componentType.equals("componentId.regulation"))
			applyCommonComponent(target, component);
		else if(componentType.equals("componentId.numberKeypad")) {
			// limits is true when any of minSend, maxSend, underflowTextSend or overflowTextSend
			// is present.
			boolean limits = StringUtils.getAttribute(component, "minSend") != null
					|| StringUtils.getAttribute(component, "maxSend") != null
					|| StringUtils.getAttribute(component,
							"underflowTextSend") != null
					|| StringUtils.getAttribute(component,
							"overflowTextSend") != null;
			target.setProperty("limits", Boolean.valueOf(limits));
			applyCommonComponent(target, component);
		} else if(componentType.equals("componentId.textKeypad"))
			applyCommonComponent(target, component);
		else if(componentType.equals("componentId.sceneButton")) {
			// The name is optional, the scene comes from the id index through model.getScene or
			// defaults to the first option, and memorize defaults to "true".
			String name = StringUtils.getAttribute(component, "name");
			if(name != null)
				target.setProperty("name", name);
			ParamItem paramScene = target
					.getParam("attrib.parameter.id.escena.asociada");
			String sceneIndexAsText;
			if((sceneIndexAsText = StringUtils.getAttribute(component, "id")) != null)
				paramScene.setValue(model.getScene(Integer
						.parseInt(sceneIndexAsText)));
			else
				paramScene.setValue(paramScene.getOptions().get(0));
			applyAttributeMapped(target, "memorize", component, "memorize",
					false, "true", boolMapDirect);
		} else if(componentType.equals("componentId.forcedButton")) {
			applyRequiredAttribute(target, "name", component, "name");
			// status decides between four optional texts and four required icons; any value other
			// than "text" or "icon" throws. The switch and forced objects are both mandatory.
			String value = StringUtils.getAttribute(component, "status");
			ParamItem statusItem = target.getParam("status");
			if("text".equals(value)) {
				applyAttribute(target, "textUnforcedOff", component,
						"textUnforcedOff", false);
				applyAttribute(target, "textUnforcedOn", component,
						"textUnforcedOn", false);
				applyAttribute(target, "textForcedOff", component,
						"textForcedOff", false);
				applyAttribute(target, "textForcedOn", component,
						"textForcedOn", false);
				statusItem.setValue("text");
			} else if("icon".equals(value)) {
				applyRequiredAttribute(target, "iconUnforcedOff",
						component, "iconUnforcedOff");
				applyRequiredAttribute(target, "iconUnforcedOn",
						component, "iconUnforcedOn");
				applyRequiredAttribute(target, "iconForcedOff",
						component, "iconForcedOff");
				applyRequiredAttribute(target, "iconForcedOn", component,
						"iconForcedOn");
				statusItem.setValue("icon");
			} else
				throw new RuntimeException("Invalid status value: " + value);
			applyMandatoryComm(target, component, "switch-obj",
					"attrib.variable.value.conmutacion");
			applyMandatoryComm(target, component, "forced-obj",
					"attrib.object.id.accionamiento.forzado");
		} else if(componentType.equals("componentId.color")) {
			applyRequiredAttribute(target, "name", component, "name");
			// objType is "3bytes" when a combined rgb-value-obj exists, else "separated";
			// valueStatusObjs is true when any of the four status objects exists. All eight
			// objects are then bound optionally.
			boolean combined = StringUtils.findChild(component,
					"rgb-value-obj", false) != null;
			boolean valueStatusObjs = StringUtils.findChild(component,
					"r-value-status-obj", false) != null
					|| StringUtils.findChild(component,
							"g-value-status-obj", false) != null
					|| StringUtils.findChild(component,
							"b-value-status-obj", false) != null
					|| StringUtils.findChild(component,
							"rgb-value-status-obj", false) != null;
			target.setProperty("objType",
					combined ? "3bytes" : "separated");
			target.setProperty("valueStatusObjs",
					Boolean.valueOf(valueStatusObjs));
			applyOptionalComm(target, component, "r-value-obj",
					"color.obj.rValue");
			applyOptionalComm(target, component, "g-value-obj",
					"color.obj.gValue");
			applyOptionalComm(target, component, "b-value-obj",
					"color.obj.bValue");
			applyOptionalComm(target, component, "r-value-status-obj",
					"color.obj.rValueStatus");
			applyOptionalComm(target, component, "g-value-status-obj",
					"color.obj.gValueStatus");
			applyOptionalComm(target, component, "b-value-status-obj",
					"color.obj.bValueStatus");
			applyOptionalComm(target, component, "rgb-value-obj",
					"color.obj.rgbValue");
			applyOptionalComm(target, component, "rgb-value-status-obj",
					"color.obj.rgbValueStatus");
		}
	}

	/**
	 * Reads 2 to maxOpt option children numbered from 1: each stores valueN parsed with the node's
	 * dpt and, by type, textN or iconN with an empty default. Example: three options of type
	 * "text" set options "3", value1 to value3 and text1 to text3; one option, or more than
	 * maxOpt, throws. Push buttons pass 4 and timer channels 8.
	 */
	private void applyOptions(ConfigTreeNode target, Element source,
			String type, int maxOpt) {
		List options;
		int numOpt;
		if((numOpt = (options = StringUtils.getChildren(source, "option"))
				.size()) < 2 || numOpt > maxOpt)
			throw new RuntimeException(
					"Invalid number of options: " + numOpt);
		target.setProperty("options", String.valueOf(numOpt));
		int indexOption = 1;
		for(Iterator iterator = options.iterator(); iterator.hasNext(); indexOption++) {
			Element optionElement = (Element) iterator.next();
			applyPushButtonValue(target,
					"value" + indexOption, optionElement, "value");
			if("text".equals(type))
				applyAttributeDefault(target,
						"text" + indexOption, optionElement, "text", false,
						"");
			else if("icon".equals(type))
				applyAttributeDefault(target,
						"icon" + indexOption, optionElement, "icon", false, "");
		}

	}

	/**
	 * Parses a required attribute with the node's dpt property, which must already be set, and
	 * stores the result; scale code -1 makes types without special handling parse as Double.
	 */
	private static void applyPushButtonValue(ConfigTreeNode target,
			String name, Element component, String attribute) {
		String dpt = (String) target.getProperty("dpt");
		String value;
		if((value = StringUtils.getAttribute(component, attribute)) == null)
			throw new RuntimeException(
					"Push button value Attribute not found: " + attribute);
		Object valueObj = parseValue(value, dpt, -1);
		target.setProperty(name, valueObj);
	}

	/**
	 * Shared settings for indicator, regulation, keypads and push buttons: required name, dpt from
	 * type, status display, texts and icons, numeric format, and exactly one value object.
	 */
	private void applyCommonComponent(ConfigTreeNode target,
			Element component) {
		applyRequiredAttribute(target, "name", component, "name");
		String type = StringUtils.getAttribute(component, "type");
		target.setProperty("dpt", type);
		String value = StringUtils.getAttribute(component, "status");
		ParamItem statusParam = target.getParam("status");
		// "bar" is stored as is; "icon" becomes "fixedIcon" when an icon attribute exists, else
		// "icon"; "text" becomes "fixedText" when a text attribute exists, else a display chosen
		// by dpt; "none" as is; any other status only logs and leaves the param unchanged.
		if("bar".equals(value))
			statusParam.setValue("bar");
		else if("icon".equals(value))
			statusParam
					.setValue(StringUtils
							.getAttribute(component, "icon") == null ? "icon"
							: "fixedIcon");
		else if("text".equals(value)) {
			// Without a fixed text the dpt picks the display: DPT1 "text", the listed numeric
			// types "number", DPT4 and DPT16 "freeText", DPT11 "date", DPT10 "time"; any other
			// type throws, and a missing type fails on equals.
			if(StringUtils.getAttribute(component, "text") != null)
				statusParam.setValue("fixedText");
			else if(type.equals("DPT1"))
				statusParam.setValue("text");
			else if(type.equals("DPT5") || type.equals("DPT6")
					|| type.equals("DPT7") || type.equals("DPT8")
					|| type.equals("DPT9") || type.equals("DPT12")
					|| type.equals("DPT13") || type.equals("DPT14"))
				statusParam.setValue("number");
			else if(type.equals("DPT4") || type.equals("DPT16"))
				statusParam.setValue("freeText");
			else if(type.equals("DPT11"))
				statusParam.setValue("date");
			else if(type.equals("DPT10"))
				statusParam.setValue("time");
			else
				throw new RuntimeException("Check this!");
		} else if("none".equals(value))
			statusParam.setValue("none");
		else
			Log.info("No status for: " + component);
		applyAttribute(target, "attrib.parameter.id.texto.on", component,
				"textOn", false);
		applyAttribute(target, "attrib.parameter.id.texto.off", component,
				"textOff", false);
		applyAttribute(target, "attrib.variable.value.texto", component,
				"text", false);
		applyAttribute(target, "attrib.parameter.id.icono.off", component,
				"iconOff", false);
		applyAttribute(target, "attrib.parameter.id.icono.on", component,
				"iconOn", false);
		applyAttribute(target, "attrib.parameter.id.icono", component,
				"icon", false);
		applyNumericFormat(target, component);
		// value-obj is offered to five candidate ids, each call adding 1 only when the node has
		// that id. The total must be exactly 1: a node carrying only the switching object gives 1,
		// while a node with both the numeric and text ids gives 2 and the read fails.
		int counter = 0;
		Element valueRoot = StringUtils.findChild(component, "value-obj", true);
		counter += applyCommObject(target, valueRoot, "attrib.variable.value.conmutacion", false);
		counter += applyCommObject(target, valueRoot, "attrib.variable.value.numerico", false);
		counter += applyCommObject(target, valueRoot, "attrib.variable.value.texto", false);
		counter += applyCommObject(target, valueRoot, "attrib.variable.value.hora", false);
		counter += applyCommObject(target, valueRoot, "attrib.variable.value.fecha", false);
		if(counter != 1)
			throw new RuntimeException("Object was not filled.");
	}

	/**
	 * Reads maps in two passes: the first creates every map node and records its background
	 * against the image param, the second reads references, so every map node exists by then
	 * whatever its position in the list.
	 */
	private void applyMaps(ConfigTreeNode target, Element mapsElement) {
		applyAttribute(target, "backButton", mapsElement, "backButton", false);
		List mapElementList = StringUtils.getChildren(mapsElement, "map");
		Iterator mapElements = mapElementList.iterator();
		while(mapElements.hasNext()) {
			Element mapElement = (Element) mapElements.next();
			ConfigTreeNode mapNode = model.copySection(target);
			mapNode.setProperty("name", StringUtils.getAttribute(mapElement,
					"name"));
			String backgroundId = StringUtils.getAttribute(mapElement,
					"background");
			backgroundImages.put(backgroundId, mapNode.getParam("image"));
		}
		// Map nodes are found by position with getChildAt(mapIndex), which assumes the first pass
		// appended them to target in document order from index 0.
		int mapIndex = 0;
		for(Iterator it = mapElementList.iterator(); it.hasNext(); mapIndex++) {
			Element mapElement = (Element) it.next();
			ConfigTreeNode mapNode = (ConfigTreeNode) target.getChildAt(mapIndex);
			Iterator refElements = StringUtils.getChildren(mapElement, "*")
					.iterator();
			while(refElements.hasNext()) {
				Element refElement = (Element) refElements.next();
				String nodeName = refElement.getNodeName();
				// Only map-ref, zone-ref and empty-ref children become reference nodes; other
				// children are skipped.
				if(!"map-ref".equals(nodeName)
						&& !"zone-ref".equals(nodeName)
						&& !"empty-ref".equals(nodeName))
					continue;
				ConfigTreeNode refNode = model.copySection(mapNode);
				String targetIndex = null;
				boolean isMap = true;
				// A map attribute makes the reference point to a map, otherwise a zone attribute
				// to a zone; with neither no target is set. The index goes to model.findZone with
				// the matching section id.
				if((targetIndex = StringUtils.getAttribute(refElement, "map")) == null) {
					isMap = false;
					targetIndex = StringUtils.getAttribute(refElement, "zone");
				}
				if(targetIndex != null) {
					int id = Integer.parseInt(targetIndex);
					String sectionId = isMap ? "sectionId.map" : "sectionId.zone";
					refNode.setProperty("target", model.findZone(sectionId, id));
				}
				List pointList = ((Polygon) refNode.getProperty("polygon"))
						.getPoints();
				String polygonText = StringUtils.getAttribute(refElement,
						"polygon");
				// The polygon's point list is cleared and refilled in place. Example:
				// "10,20;30,40" gives points (10,20) and (30,40); a blank or missing polygon
				// leaves the list empty, and a pair without a comma throws.
				pointList.clear();
				if(!StringUtils.isBlank(polygonText)) {
					String pointTexts[] = polygonText.split(";");
					int i = 0;
					for(int j = pointTexts.length; i < j; i++) {
						String axisArray[] = pointTexts[i].split(",");
						int x = Integer.parseInt(axisArray[0].trim());
						int y = Integer.parseInt(axisArray[1].trim());
						pointList.add(new Point(x, y));
					}

				}
				applyAttribute(refNode, "name", refElement, "name", false);
			}
		}

		// Shortcuts are numbered from 1: the count goes to shortcuts, each icon to shortcutIconN
		// (empty text when absent, as DOM getAttribute returns) and an optional zone index to
		// shortcutTargetN resolved through findZone.
		List shortcutList = StringUtils.getChildren(mapsElement, "shortcut");
		int shortcutCount = shortcutList.size();
		target.setProperty("shortcuts", String.valueOf(shortcutCount));
		int shortcutIndex = 1;
		for(Iterator shortcuts = shortcutList.iterator(); shortcuts.hasNext(); shortcutIndex++) {
			Element shortcut = (Element) shortcuts.next();
			target.setProperty("shortcutIcon" + shortcutIndex, shortcut
					.getAttribute("icon"));
			String zoneIndexAsText;
			if((zoneIndexAsText = StringUtils.getAttribute(shortcut, "zone")) != null) {
				int id = Integer.parseInt(zoneIndexAsText);
				ConfigTreeNode zoneNode = model.findZone("sectionId.zone", id);
				target.setProperty("shortcutTarget" + shortcutIndex, zoneNode);
			}
		}

	}

	/**
	 * Nothing is done when the security node is absent. All control objects are mandatory; each
	 * input and output id from the XML is appended to the object id, e.g. input id "2" binds
	 * jrSecurity.obj.in.state.2.
	 */
	private void applySecurity(ConfigTreeNode target, Element securityElement) {
		if(target == null)
			return;
		applyAttribute(target, "enabled", securityElement, "enabled", false);
		Element controlRoot;
		if((controlRoot = StringUtils.findChild(securityElement, "control", false)) != null) {
			applyMandatoryComm(target, controlRoot, "arm-obj",
					"jrSecurity.obj.arm");
			applyMandatoryComm(target, controlRoot, "arm-state-obj",
					"jrSecurity.obj.arm.state");
			applyMandatoryComm(target, controlRoot, "err-obj",
					"jrSecurity.obj.err");
		}
		Element inputsRoot;
		if((inputsRoot = StringUtils.findChild(securityElement, "inputs",
				false)) != null) {
			for(Iterator inputElements = StringUtils.getChildren(
					inputsRoot, "input").iterator(); inputElements.hasNext();) {
				Element inputElement = (Element) inputElements.next();
				String inputId = inputElement.getAttribute("id");
				applyMandatoryComm(target, inputElement,
						"input-obj", "jrSecurity.obj.in.state." + inputId);
			}

		}
		Element outputsRoot;
		if((outputsRoot = StringUtils.findChild(securityElement, "outputs",
				false)) != null) {
			for(Iterator outputElements = StringUtils.getChildren(
					outputsRoot, "output").iterator(); outputElements
					.hasNext();) {
				Element outputElement = (Element) outputElements.next();
				String outputId = outputElement.getAttribute("id");
				applyMandatoryComm(target, outputElement, "output-obj",
						"jrSecurity.obj.out." + outputId);
				applyMandatoryComm(target, outputElement, "output-state-obj",
						"jrSecurity.obj.out.state." + outputId);
			}

		}
		Element zoneAlarms;
		if((zoneAlarms = StringUtils.findChild(securityElement, "zone-alarms",
				false)) != null) {
			Element alarmElement;
			if((alarmElement = StringUtils.findChild(zoneAlarms, "alarm", false)) != null) {
				// Only the first alarm child is read. The low four bits of its mask set
				// jrSecurity.alarm.1 to .4: mask "5" (binary 0101) sets 1 and 3 true and 2 and 4
				// false, and higher bits are ignored. A missing mask reads as empty text and
				// parseInt throws.
				int mask = Integer.parseInt(alarmElement
						.getAttribute("mask"));
				for(int alarmIndex = 0; alarmIndex < 4; alarmIndex++)
					target
							.setProperty("jrSecurity.alarm." + (alarmIndex + 1),
									Boolean
											.valueOf((mask & 1 << alarmIndex) != 0));

				applyMandatoryComm(target, alarmElement, "alarm-obj",
						"jrSecurity.obj.alarm");
			}
		}
	}

	/**
	 * One node per alarm, with required name and text and mapped flags and objects.
	 */
	private void applyAlarms(ConfigTreeNode target, Element alarmsElement) {
		Iterator alarmElements = StringUtils.getChildren(alarmsElement, "alarm")
				.iterator();
		while(alarmElements.hasNext()) {
			Element alarmElement = (Element) alarmElements.next();
			ConfigTreeNode alarmNode = model
					.copySection(target);
			applyRequiredAttribute(alarmNode, "name", alarmElement, "name");
			applyRequiredAttribute(alarmNode, "text", alarmElement, "text");
			applyAttributeMapped(alarmNode, "sound", alarmElement,
					"sound", false, "true", boolMapDirect);
			applyAttributeMapped(alarmNode, "polarity", alarmElement,
					"polarity", false, "1", bitMap);
			applyAttributeMapped(alarmNode, "manualAck", alarmElement,
					"manualAck", false, "true", boolMapDirect);
			applyAttributeMapped(alarmNode, "externalAck", alarmElement,
					"externalAck", false, "none", externalAckMap);
			applyAttributeMapped(alarmNode, "sendOnAck", alarmElement,
					"sendOnAck", false, "none", sendOnAckMap);
			applyAttributeMapped(alarmNode, "reappearance", alarmElement,
					"reappearanceTime", false, "0", pollIntervalMap);
			// The default of offRequired depends on reappearance, which is why reappearance is
			// read first: when the mapped reappearance is "never" a missing offRequired means
			// "false", otherwise "true".
			applyAttributeMapped(
					alarmNode,
					"offRequired",
					alarmElement,
					"offRequired",
					false,
					"never".equals(alarmNode.getProperty("reappearance")) ? "false"
							: "true", boolMapDirect);
			applyOptionalComm(alarmNode, alarmElement, "state-obj",
					"alarm.obj.trigger");
			applyOptionalComm(alarmNode, alarmElement, "ack-obj",
					"alarm.obj.ackOut");
			applyOptionalComm(alarmNode, alarmElement, "external-ack-obj",
					"alarm.obj.externalAck");
		}
	}

	/**
	 * Reads presence simulation: the optional control object, one node per psim-obj copied from
	 * the first child, and the day and night running objects.
	 */
	private void applyPsim(ConfigTreeNode target, Element psimElement) {
		ConfigTreeNode objContainer = (ConfigTreeNode) target.getChildAt(0);
		Element controlRoot;
		if((controlRoot = StringUtils.findChild(psimElement, "control-obj",
				false)) != null) {
			target.setProperty("activateObj", Boolean.valueOf(true));
			applyCommObject(target, controlRoot, "psim.obj.activate", true);
		}
		Element objsRoot;
		if((objsRoot = StringUtils.findChild(psimElement, "psim-objs",
				false)) != null) {
			Iterator objElements = StringUtils.getChildren(objsRoot,
					"psim-obj").iterator();
			do {
				if(!objElements.hasNext())
					break;
				Element objElement = (Element) objElements.next();
				ConfigTreeNode objNode = model.copySection(objContainer);
				applyRequiredAttribute(objNode, "name", objElement, "name");

				String size;
				// size "1B" means one byte and "1b" one bit, compared case sensitively; another
				// value leaves size unchanged, and a missing size throws on equals.
				if((size = StringUtils.getAttribute(objElement, "size")).equals("1B"))
					objNode.setProperty("size", "1byte");
				else if(size.equals("1b"))
					objNode.setProperty("size", "1bit");
				// day and night go through boolMapDirect and are unboxed, so both attributes have
				// to map to Boolean values. Both true gives dayNight, night alone gives night, and
				// day alone or neither gives day.
				boolean dayScheduleEnabled = (Boolean) fromConfigValue(boolMapDirect, StringUtils.getAttribute(objElement, "day"));
				boolean nightScheduleEnabled = (Boolean) fromConfigValue(boolMapDirect, StringUtils.getAttribute(objElement, "night"));
				String scheduleType = "psimObj.schedule.day";
				if(dayScheduleEnabled && nightScheduleEnabled)
					scheduleType = "psimObj.schedule.dayNight";
				else if(nightScheduleEnabled)
					scheduleType = "psimObj.schedule.night";
				objNode.setProperty("psimObj.schedule", scheduleType);
				applyAddresses((CommObjectNode) objNode.getChildAt(0),
						objElement);
			} while(true);
		}
		Element dayRunningElement = StringUtils.findChild(psimElement,
				"day-running-obj", false);
		Element nightRunningElement = StringUtils.findChild(psimElement,
				"night-running-obj", false);
		// Either running object turns on runningObjs before both running ids are bound.
		if(dayRunningElement != null || nightRunningElement != null) {
			target.setProperty("runningObjs", Boolean.valueOf(true));
			applyCommObject(target, dayRunningElement,
					"psim.obj.dayRunning", false);
			applyCommObject(target, nightRunningElement,
					"psim.obj.nightRunning", false);
		}
	}

	/**
	 * Splits logic functions by tag into their containers, one copied node per element. Each for
	 * loop fills nodes in its update clause: the body takes the next element and the update
	 * applies it to a fresh node.
	 */
	private void applyLogicFunctions(ConfigTreeNode logicNode,
			Element sectionRoot) {
		Map logicFunctions = logicNode.getSectionMap();
		ConfigTreeNode gatesParent = (ConfigTreeNode) logicFunctions
				.get("sectionId.logicGates");
		Element gateElement;
		for(Iterator gateElements = StringUtils.getChildren(sectionRoot, "gate")
				.iterator(); gateElements.hasNext(); applyLogicGate(model
				.copySection(gatesParent), gateElement))
			gateElement = (Element) gateElements.next();

		ConfigTreeNode mpxsParent = (ConfigTreeNode) logicFunctions
				.get("sectionId.multiplexers");
		List mpxElements = StringUtils.getChildren(sectionRoot, "mux");
		// mux and demux elements share the multiplexer container; all mux elements are handled
		// before any demux, whatever their order in the document.
		mpxElements.addAll(StringUtils.getChildren(sectionRoot, "demux"));
		Element mpxElement;
		for(Iterator mpxIterator = mpxElements.iterator(); mpxIterator
				.hasNext(); applyMultiplexer(model.copySection(mpxsParent),
				mpxElement))
			mpxElement = (Element) mpxIterator.next();

		ConfigTreeNode delayersParent = (ConfigTreeNode) logicFunctions
				.get("sectionId.delayers");
		Element delayerElement;
		for(Iterator delayerElements = StringUtils.getChildren(sectionRoot,
				"delayer").iterator(); delayerElements.hasNext(); applyDelayer(
				model.copySection(delayersParent), delayerElement))
			delayerElement = (Element) delayerElements.next();

		ConfigTreeNode comparatorsParent = (ConfigTreeNode) logicFunctions
				.get("sectionId.comparators");
		Element comparatorElement;
		for(Iterator comparatorElements = StringUtils.getChildren(sectionRoot,
				"comparator").iterator(); comparatorElements.hasNext(); applyComparator(
				model.copySection(comparatorsParent), comparatorElement))
			comparatorElement = (Element) comparatorElements.next();

		ConfigTreeNode convertersParent = (ConfigTreeNode) logicFunctions
				.get("sectionId.converters");
		Element converterElement;
		for(Iterator converterElements = StringUtils.getChildren(sectionRoot,
				"converter").iterator(); converterElements.hasNext(); applyConverter(
				model.copySection(convertersParent), converterElement))
			converterElement = (Element) converterElements.next();

		ConfigTreeNode arithmeticsParent = (ConfigTreeNode) logicFunctions
				.get("sectionId.arithmeticFuncs");
		Element arithmeticElement;
		for(Iterator arithmeticElements = StringUtils.getChildren(sectionRoot,
				"arithmetic").iterator(); arithmeticElements.hasNext(); applyArithmetic(
				model.copySection(arithmeticsParent), arithmeticElement))
			arithmeticElement = (Element) arithmeticElements.next();
	}

	/**
	 * op is required through logicOpMap and filter defaults to "none". inputs is required and
	 * stored back as normalised text, e.g. "03" becomes "3"; a trigger mask is read only for more
	 * than one input.
	 */
	private void applyLogicGate(ConfigTreeNode target, Element gateElement) {
		applyAttributeMapped(target, "op", gateElement, "op", true, null, logicOpMap);
		applyAttributeMapped(target, "filter", gateElement, "filter", false,
				"none", gateFilterMap);
		applyAttributeMapped(target, "sendOnInput", gateElement,
				"sendOnInput", false, "true", boolMapDirect);
		int inputCount = Integer.parseInt(StringUtils.getAttribute(
				gateElement, "inputs"));
		target.setProperty("inputs", Integer.toString(inputCount));
		if(inputCount > 1)
			applyTriggerMask(target, gateElement, inputCount);
		List inputElements = StringUtils.getChildren(gateElement,
				"input-obj");
		List inputNodes = target
				.getObjects("logicFunction.obj.input");
		// Input and output elements bind to the node's objects by position; more elements than
		// objects makes the list lookup throw, fewer leaves the later objects untouched.
		for(int i = 0; i < inputElements.size(); i++) {
			Element inputElement = (Element) inputElements.get(i);
			CommObjectNode inputTarget = (CommObjectNode) inputNodes.get(i);
			applyAddresses(inputTarget, inputElement);
		}

		List outputElements = StringUtils.getChildren(gateElement,
				"output-obj");
		List outputNodes = target
				.getObjects("logicFunction.obj.output");
		for(int i = 0; i < outputElements.size(); i++) {
			Element outputElement = (Element) outputElements.get(i);
			CommObjectNode outputTarget = (CommObjectNode) outputNodes.get(i);
			applyAddresses(outputTarget, outputElement);
		}

		applyLockObject(target, gateElement);
	}

	/**
	 * Same positional binding as the logic gate, plus control objects: control-obj, control0-obj
	 * and control1-obj elements are concatenated in that order and matched to mux.obj.control
	 * objects by position.
	 */
	private void applyMultiplexer(ConfigTreeNode target, Element mpxElement) {
		applyAttributeMapped(target, "op", mpxElement, "op", true, null, muxMap);
		applyRequiredAttribute(target, "dpt", mpxElement, "type");
		applyAttributeMapped(target, "sendOnControl", mpxElement, "sendOnControl",
				false, "false", boolMapDirect);
		List inputElements = StringUtils.getChildren(mpxElement,
				"input-obj");
		List inputNodes = target
				.getObjects("logicFunction.obj.input");
		for(int i = 0; i < inputElements.size(); i++) {
			Element inputElement = (Element) inputElements.get(i);
			CommObjectNode inputTarget = (CommObjectNode) inputNodes.get(i);
			applyAddresses(inputTarget, inputElement);
		}

		List outputElements = StringUtils.getChildren(mpxElement,
				"output-obj");
		List outputNodes = target
				.getObjects("logicFunction.obj.output");
		for(int i = 0; i < outputElements.size(); i++) {
			Element outputElement = (Element) outputElements.get(i);
			CommObjectNode outputTarget = (CommObjectNode) outputNodes.get(i);
			applyAddresses(outputTarget, outputElement);
		}

		List controlElements = StringUtils
				.getChildren(mpxElement, "control-obj");
		controlElements.addAll(StringUtils.getChildren(mpxElement,
				"control0-obj"));
		controlElements.addAll(StringUtils.getChildren(mpxElement,
				"control1-obj"));
		List controlNodes = target
				.getObjects("mux.obj.control");
		for(int i = 0; i < controlElements.size(); i++) {
			Element controlElement = (Element) controlElements.get(i);
			CommObjectNode controlTarget = (CommObjectNode) controlNodes.get(i);
			applyAddresses(controlTarget, controlElement);
		}

		applyLockObject(target, mpxElement);
	}

	/**
	 * base must map through delayUnitMap and factor must be present: it is mandatory with a null
	 * default, so a missing delayFactor throws. Only the first input-obj and output-obj are used
	 * and both must exist; an empty list throws on get(0).
	 */
	private void applyDelayer(ConfigTreeNode target, Element delayerElement) {
		applyAttributeMapped(target, "base", delayerElement, "delayBase", true,
				null, delayUnitMap);
		applyAttributeDefault(target, "factor", delayerElement, "delayFactor",
				true, null);
		applyAttributeMapped(target, "newEvent", delayerElement, "cancelOnNext",
				false, "false", cancelIgnoreMap);
		applyRequiredAttribute(target, "dpt", delayerElement, "type");
		Element inputElement = StringUtils.getChildren(delayerElement,
				"input-obj").get(0);
		applyCommObject(target, inputElement, "logicFunction.obj.input", true);
		Element outputElement = StringUtils.getChildren(delayerElement,
				"output-obj").get(0);
		applyCommObject(target, outputElement, "logicFunction.obj.output", true);
		applyLockObject(target, delayerElement);
	}

	/**
	 * objs defaults to "2o"; the value "1o1c" switches to one object compared against a constant
	 * valueB.
	 */
	private void applyComparator(ConfigTreeNode target, Element comparatorElement) {
		applyAttributeMapped(target, "op", comparatorElement, "op", true, null,
				comparisonMap);
		applyAttributeDefault(target, "objs", comparatorElement, "objs", false,
				"2o");
		applyRequiredAttribute(target, "dpt", comparatorElement, "type");
		applyAttributeMapped(target, "format", comparatorElement, "format", false,
				"", valueLimitMap);
		applyAttributeMapped(target, "sendOnInput", comparatorElement,
				"sendOnInput", false, "true", boolMapDirect);
		applyAttributeDefault(target, "hysteresis", comparatorElement, "hysteresis",
				false, "0");
		applyAttributeDefault(target, "threshold", comparatorElement, "threshold",
				false, "0");
		applyAttributeMapped(target, "actionTrue", comparatorElement, "true",
				false, "1", comparatorActionMap);
		applyAttributeMapped(target, "actionFalse", comparatorElement, "false",
				false, "0", comparatorActionMap);
		// With "1o1c" the constant valueB is parsed using the dpt and valueB's scale code;
		// otherwise the trigger mask is read for two objects.
		if("1o1c".equals(target.getProperty("objs"))) {
			String type = (String) target.getProperty("dpt");
			String text = StringUtils
					.getAttribute(comparatorElement, "valueB");
			ParameterTelegram param = (ParameterTelegram) target
					.getParam("valueB");
			Object objValue = parseValue(text, type, param.getScaleCode());
			param.setValue(objValue);
		} else
			applyTriggerMask(target, comparatorElement, 2);
		List inputElements = StringUtils.getChildren(comparatorElement,
				"input-obj");
		List inputNodes = target
				.getObjects("comparator.obj.input");
		for(int i = 0; i < inputElements.size(); i++) {
			Element inputElement = (Element) inputElements.get(i);
			CommObjectNode inputTarget = (CommObjectNode) inputNodes.get(i);
			applyAddresses(inputTarget, inputElement);
		}

		List outputElements = StringUtils.getChildren(comparatorElement,
				"output-obj");
		List outputNodes = target
				.getObjects("logicFunction.obj.output");
		for(int i = 0; i < outputElements.size(); i++) {
			Element outputElement = (Element) outputElements.get(i);
			CommObjectNode outputTarget = (CommObjectNode) outputNodes.get(i);
			applyAddresses(outputTarget, outputElement);
		}

		applyLockObject(target, comparatorElement);
	}

	/**
	 * A fromType attribute makes a numeric converter between two dpts; without it the converter is
	 * binary, storing value0 and value1 parsed with the dpt and each param's own scale code.
	 */
	private void applyConverter(ConfigTreeNode target, Element converterElement) {
		String fromType;
		if((fromType = StringUtils.getAttribute(converterElement, "fromType")) != null) {
			target.setProperty("type", "numeric");
			target.setProperty("fromDpt", fromType);
			applyRequiredAttribute(target, "dpt", converterElement, "type");
		} else {
			target.setProperty("type", "binary");
			applyRequiredAttribute(target, "dpt", converterElement, "type");
			applyAttributeMapped(target, "format", converterElement, "format",
					false, "", valueLimitMap);
			ParameterTelegram value0Param = (ParameterTelegram) target
					.getParam("value0");
			ParameterTelegram value1Param = (ParameterTelegram) target
					.getParam("value1");
			String type = (String) target.getProperty("dpt");
			String value0 = StringUtils
					.getAttribute(converterElement, "value0");
			Object objValue = parseValue(value0, type, value0Param.getScaleCode());
			value0Param.setValue(objValue);
			String value1 = StringUtils
					.getAttribute(converterElement, "value1");
			objValue = parseValue(value1, type, value1Param.getScaleCode());
			value1Param.setValue(objValue);
		}
		// Only the first input and output objects are used, and both must exist on the element and
		// on the node.
		Element inputElement = StringUtils.getChildren(
				converterElement, "input-obj").get(0);
		applyCommObject(target, inputElement, "logicFunction.obj.input",
				true);
		Element outputElement = StringUtils.getChildren(
				converterElement, "output-obj").get(0);
		applyCommObject(target, outputElement,
				"logicFunction.obj.output", true);
		applyLockObject(target, converterElement);
	}

	/**
	 * Mirrors the comparator, but op is stored unmapped and valueB always goes through scaleValue,
	 * so it becomes a number even for dpts that parseValue would keep as text, date or time.
	 */
	private void applyArithmetic(ConfigTreeNode target,
			Element arithmeticElement) {
		applyRequiredAttribute(target, "op", arithmeticElement, "op");
		applyAttributeDefault(target, "objs", arithmeticElement, "objs", false,
				"2o");
		applyRequiredAttribute(target, "dpt", arithmeticElement, "type");
		applyAttributeMapped(target, "format", arithmeticElement, "format", false,
				"", valueLimitMap);
		applyAttributeMapped(target, "sendOnInput", arithmeticElement,
				"sendOnInput", false, "true", boolMapDirect);
		if("1o1c".equals(target.getProperty("objs"))) {
			ParameterTelegram param = (ParameterTelegram) target
					.getParam("valueB");
			Object valueB = scaleValue(StringUtils.getAttribute(
					arithmeticElement, "valueB"), param.getScaleCode());
			param.setValue(valueB);
		} else
			applyTriggerMask(target, arithmeticElement, 2);
		List inputElements = StringUtils.getChildren(arithmeticElement,
				"input-obj");
		List inputNodes = target
				.getObjects("arithmetic.obj.input");
		for(int i = 0; i < inputElements.size(); i++) {
			Element inputElement = (Element) inputElements.get(i);
			CommObjectNode inputTarget = (CommObjectNode) inputNodes.get(i);
			applyAddresses(inputTarget, inputElement);
		}

		Element outputElement = StringUtils.getChildren(
				arithmeticElement, "output-obj").get(0);
		applyCommObject(target, outputElement,
				"logicFunction.obj.output", true);
		applyLockObject(target, arithmeticElement);
	}

	/**
	 * selectiveTrigger records whether triggerMask exists; bit i sets trigger i+1 to "1" or "0".
	 * Example with objCount 3 and mask "6" (binary 110): trigger1 "0", trigger2 "1", trigger3 "1".
	 * Without a mask the trigger properties keep their values.
	 */
	private static void applyTriggerMask(ConfigTreeNode target, Element source,
			int objCount) {
		String triggerMask = StringUtils.getAttribute(source,
				"triggerMask");
		target.setProperty("selectiveTrigger", Boolean
				.valueOf(triggerMask != null));
		if(triggerMask != null) {
			int mask = Integer.parseInt(triggerMask);
			for(int i = 0; i < objCount; i++) {
				boolean enabled = (mask & 1 << i) != 0;
				target
						.setProperty("trigger" + (i + 1),
								enabled ? "1" : "0");
			}

		}
	}

	/**
	 * Also stores the function's optional name. A lock-obj turns on lockObj, maps sendOnUnlock
	 * (default "false") and lockValue (default "1"), and requires the lock object.
	 */
	private void applyLockObject(ConfigTreeNode target, Element source) {
		applyAttribute(target, "name", source, "name", false);
		Element lockElement;
		if((lockElement = StringUtils.findChild(source, "lock-obj", false)) != null) {
			target.setProperty("lockObj", Boolean.valueOf(true));
			applyAttributeMapped(target, "sendOnUnlock", lockElement,
					"sendOnUnlock", false, "false", boolMapDirect);
			applyAttributeMapped(target, "lockValue", lockElement,
					"lockValue", false, "1", binaryMap);
			applyCommObject(target, lockElement, "logicFunction.obj.lock",
					true);
		}
	}

	/**
	 * One node per channel with a required mode. For "commObj" channels dpt comes from type,
	 * numeric format is read except for DPT1, and namedActions enables up to eight text options;
	 * the value object is offered to three ids and bound to those the node has.
	 */
	private void applyTimerChannels(ConfigTreeNode target, Element timersElement) {
		Iterator channelElements = StringUtils.getChildren(timersElement,
				"channel").iterator();
		while(channelElements.hasNext()) {
			Element channelElement = (Element) channelElements.next();
			ConfigTreeNode channelNode = model.copySection(target);
			applyAttribute(channelNode, "name", channelElement, "name", false);
			applyAttributeMapped(channelNode, "mode", channelElement, "mode", true,
					null, objectTypeMap);
			if(channelNode.getProperty("mode").equals("commObj")) {
				String dpt = StringUtils.getAttribute(channelElement, "type");
				channelNode.setProperty("dpt", dpt);
				if(!"DPT1".equals(dpt))
					applyNumericFormat(channelNode, channelElement);
				applyAttribute(channelNode, "namedActions", channelElement,
						"namedActions", false);
				if((Boolean) channelNode.getProperty("namedActions"))
					applyOptions(channelNode, channelElement, "text", 8);
				Element objRoot;
				if((objRoot = StringUtils.findChild(channelElement, "value-obj",
						false)) != null) {
					applyCommObject(channelNode, objRoot,
							"attrib.object.id.accionamiento", false);
					applyCommObject(channelNode, objRoot,
							"attrib.object.id.envio.valor.byte", false);
					applyCommObject(channelNode, objRoot,
							"attrib.object.id.envio.valor.bytes", false);
				}
			}
			Element enableElement;
			// An enable-obj sets the channel enable flag and requires its object.
			if((enableElement = StringUtils.findChild(channelElement, "enable-obj",
					false)) != null) {
				channelNode.setProperty("attrib.parameter.id.habilitar.canal",
						Boolean.valueOf(true));
				applyCommObject(channelNode, enableElement,
						"attrib.object.id.habilitar.canal", true);
			}
		}
	}

	/**
	 * One node per notification with required name, dpt, text and trigger; the subject is decoded
	 * by TextCodec and stored even when empty, and the optional value object is bound to the
	 * node's first child.
	 */
	private void applyEmailNotifications(ConfigTreeNode target, Element notificationsElement) {
		for(Iterator iterator = StringUtils.getChildren(notificationsElement,
				"notification").iterator(); iterator.hasNext();) {
			Element notificationElement = (Element) iterator.next();
			ConfigTreeNode notificationNode = model
					.copySection(target);
			applyRequiredAttribute(notificationNode, "name", notificationElement,
					"name");
			applyRequiredAttribute(notificationNode, "dpt", notificationElement,
					"type");
			applyNumericFormat(notificationNode, notificationElement);
			applyRequiredAttribute(notificationNode, "text", notificationElement,
					"text");
			applyAttributeMapped(notificationNode, "trigger", notificationElement,
					"trigger", true, null, triggerMap);
			String subject;
			// UnsupportedEncodingException is checked, so it is wrapped in a RuntimeException here
			// and turned into the read's IOException by populate.
			try {
				subject = TextCodec.decode(XmlProjectReader.getAttributeOr(
						notificationElement, "subj", ""));
			} catch(UnsupportedEncodingException uee) {
				throw new RuntimeException(uee);
			}
			notificationNode.setProperty("subj", subject);
			Element valueObj;
			if((valueObj = StringUtils.findChild(notificationElement,
					"value-obj", false)) != null)
				applyAddresses((CommObjectNode) notificationNode
						.getChildAt(0), valueObj);
		}

	}

	/**
	 * One node per action with optional name, required dpt and numeric format.
	 */
	private void applyGsmActions(ConfigTreeNode target, Element actionsElement) {
		for(Iterator iterator = StringUtils.getChildren(actionsElement,
				"action").iterator(); iterator.hasNext();) {
			Element actionElement = (Element) iterator.next();
			ConfigTreeNode actionNode = model.copySection(target);
			applyAttribute(actionNode, "name", actionElement, "name", false);
			applyRequiredAttribute(actionNode, "dpt", actionElement, "type");
			applyNumericFormat(actionNode, actionElement);
			double defaultValue;
			// defaultValue falls back to 0.0 when missing or unparsable, since both new
			// Double(null) and bad text throw and are caught. Example: "abc" stores 0.0, "2.5"
			// stores 2.5.
			try {
				defaultValue = (new Double(StringUtils.getAttribute(
						actionElement, "defaultValue"))).doubleValue();
			} catch(Exception exception) {
				defaultValue = 0.0D;
			}
			actionNode.setProperty("defaultValue", Double
					.valueOf(defaultValue));
			Element valueObj;
			if((valueObj = StringUtils.findChild(actionElement, "value-obj",
					false)) != null)
				applyAddresses((CommObjectNode) actionNode.getChildAt(0),
						valueObj);
		}

		// callAction is resolved by index through model.getGsmAction after all action nodes exist.
		Integer callAction;
		if((callAction = StringUtils.getInteger(actionsElement, "callAction")) != null)
			target.setProperty("callAction", model
					.getGsmAction(callAction));
	}

	/**
	 * Same shape as email notifications, but name and trigger are optional and no subject is read.
	 */
	private void applyGsmNotifications(ConfigTreeNode target, Element notificationsElement) {
		for(Iterator iterator = StringUtils.getChildren(notificationsElement,
				"notification").iterator(); iterator.hasNext();) {
			Element notificationElement = (Element) iterator.next();
			ConfigTreeNode notificationNode = model
					.copySection(target);
			applyAttribute(notificationNode, "name", notificationElement,
					"name", false);
			applyRequiredAttribute(notificationNode, "dpt",
					notificationElement, "type");
			applyNumericFormat(notificationNode, notificationElement);
			applyRequiredAttribute(notificationNode, "text",
					notificationElement, "text");
			applyAttributeMapped(notificationNode, "trigger",
					notificationElement, "trigger", false, null, triggerMap);
			Element valueObj;
			if((valueObj = StringUtils.findChild(notificationElement,
					"value-obj", false)) != null)
				applyAddresses((CommObjectNode) notificationNode
						.getChildAt(0), valueObj);
		}

	}

	/**
	 * A false or missing enabled makes this a no-op. The raw type becomes the fallback station
	 * type, type is also mapped through vendorMap onto the section node, and each door-phone child
	 * becomes a copied station node.
	 */
	private void applyDoorPhones(ConfigTreeNode target, Element doorPhonesElement) {
		boolean enabled = Boolean.parseBoolean(StringUtils.getAttribute(
				doorPhonesElement, "enabled"));
		if(!enabled)
			return;
		String vendorId = doorPhonesElement.getAttribute("type");
		applyAttributeMapped(target, "type", doorPhonesElement, "type", true, null,
				vendorMap);
		applyAttributeMapped(target, "videoOnCallsOnly", doorPhonesElement,
				"videoOnCallsOnly", false, null, boolMapDirect);
		for(Iterator iterator = StringUtils.getChildren(
				doorPhonesElement, "door-phone").iterator(); iterator
				.hasNext();) {
			Element doorPhoneElement = (Element) iterator.next();
			ConfigTreeNode doorPhoneNode = model
					.copySection(target);
			applyDoorPhone(doorPhoneNode, doorPhoneElement, vendorId);
		}

	}

	/**
	 * Fills one station; stationType and heliosPro use the station's own type when present, else
	 * the vendor id passed in.
	 */
	private void applyDoorPhone(ConfigTreeNode target, Element doorPhoneElement,
			String vendorId) {
		applyAttributeDefault(target, "stationType", doorPhoneElement, "type", false, vendorId);
		// heliosPro is true unless the effective type equals the basic station type named here;
		// applyDoorPhoneAttributes, called next, may overwrite it with an attribute's value text.
		target.setProperty("heliosPro", Boolean.valueOf(!"2n-helios-ip-basic"
				.equals(XmlProjectReader.getAttributeOr(doorPhoneElement, "type", vendorId))));
		applyDoorPhoneAttributes(target, doorPhoneElement);
		applyAttribute(target, "name", doorPhoneElement, "name", false);
		applyAttribute(target, "sipUser", doorPhoneElement, "sipUser", false);
		applyAttribute(target, "behnkeSeries", doorPhoneElement, "behnkeSeries",
				false);
		// An extCamera value means an external camera: a non-negative index is resolved through
		// model.getCamera, while a negative one such as -1 sets camera to "external" with no
		// reference. Without extCamera the station's own video path and stream type are read.
		Integer cameraIndex = StringUtils.getInteger(doorPhoneElement,
				"extCamera");
		if(cameraIndex != null) {
			target.setProperty("camera", "external");
			if(cameraIndex >= 0)
				target.setProperty("cameraRef", model.getCamera(cameraIndex));
		} else {
			applyAttribute(target, "videoPath", doorPhoneElement, "videoPath", false);
			applyAttribute(target, "streamType", doorPhoneElement, "streamType", false);
		}
		applyAttribute(target, "doorActions", doorPhoneElement, "doorActions",
				false);
		applyAttributeDefault(target, "mobotixActions", doorPhoneElement, "mobotixActions",
				false, "old");
		// doorLampEnabled sets extraButton to doorLamp and reads its time; door2Enabled is checked
		// afterwards, so with both "true" the result is door2. Missing attributes read as empty
		// text, which parseBoolean treats as false.
		if(Boolean.parseBoolean(doorPhoneElement.getAttribute("doorLampEnabled"))) {
			target.setProperty("extraButton", "doorLamp");
			applyAttribute(target, "doorLampTime", doorPhoneElement,
					"doorLampTime", false);
		}
		if(Boolean.parseBoolean(doorPhoneElement.getAttribute("door2Enabled")))
			target.setProperty("extraButton", "door2");
		applyAttribute(target, "action1Path", doorPhoneElement, "action1", false);
		applyAttribute(target, "action2Path", doorPhoneElement, "action2", false);
		// The address and HTTP port are each stored under two ids so both property sets on the
		// node receive the same values.
		applyAttribute(target, "ipAddress", doorPhoneElement, "ipAddress", false);
		applyAttribute(target, "camIpAddress", doorPhoneElement, "ipAddress", false);
		applyAttribute(target, "httpPort", doorPhoneElement, "httpPort", false);
		applyAttribute(target, "rtspPort", doorPhoneElement, "rtspPort", false);
		applyAttribute(target, "tcsHttpPort", doorPhoneElement, "httpPort", false);
		applyAttribute(target, "username", doorPhoneElement, "username", false);
		applyAttribute(target, "password", doorPhoneElement, "password", false);
		Element eventsElement;
		if((eventsElement = StringUtils.findChild(doorPhoneElement, "events",
				false)) != null) {
			target.setProperty("doorPhoneEvents", Boolean.valueOf(true));
			applyOptionalComm(target, eventsElement, "incoming-obj",
					"doorPhone.obj.incoming");
			applyOptionalComm(target, eventsElement, "inprogress-obj",
					"doorPhone.obj.inprogress");
			applyOptionalComm(target, eventsElement, "door1-obj",
					"doorPhone.obj.door1");
			applyOptionalComm(target, eventsElement, "door2-obj",
					"doorPhone.obj.door2");
			applyOptionalComm(target, eventsElement, "open-door1-obj",
					"doorPhone.obj.openDoor1");
			applyOptionalComm(target, eventsElement, "open-door2-obj",
					"doorPhone.obj.openDoor2");
		}
		applyDoorPhoneAttributes(target, doorPhoneElement);
	}

	/**
	 * Reads name/value attribute pairs; two names are recognised, one setting videoEncoding to
	 * "mjpeg" whatever its value and the other storing its value text as heliosPro. Other names
	 * are ignored.
	 */
	private void applyDoorPhoneAttributes(ConfigTreeNode target, Element doorPhoneElement) {
		Element attributesElement;
		if((attributesElement = StringUtils.findChild(doorPhoneElement,
				"attributes", false)) != null) {
			for(Iterator iterator = StringUtils.getChildren(
					attributesElement, "attribute").iterator(); iterator
					.hasNext();) {
				Element attributeElement = (Element) iterator.next();
				String key = attributeElement.getAttribute("name");
				String value = attributeElement.getAttribute("value");
				if("HeliosMjpeg".equals(key))
					target.setProperty("videoEncoding", "mjpeg");
				else if("HeliosProFeatures".equals(key))
					target.setProperty("heliosPro", value);
			}

		}
	}

	/**
	 * Reads the SIP user from sipSettings and creates one node per phonebook-entry under
	 * phonebook.
	 */
	private void applyTelephony(ConfigTreeNode target, Element telephonyElement) {
		Element sipSettingsElement = StringUtils.findChild(telephonyElement,
				"sipSettings", false);
		applyAttribute(target, "sipUser", sipSettingsElement, "sipUser", false);
		for(Iterator iterator = StringUtils.getChildren(
				StringUtils.findChild(telephonyElement,
						"phonebook", false), "phonebook-entry").iterator(); iterator
				.hasNext();) {
			Element phonebookEntryElement = (Element) iterator.next();
			ConfigTreeNode phonebookEntryNode = model
					.copySection(target);
			applyAttribute(phonebookEntryNode, "name", phonebookEntryElement,
					"name", false);
			applyAttribute(phonebookEntryNode, "callerId", phonebookEntryElement,
					"callerId", false);
			applyAttribute(phonebookEntryNode, "sipAddress", phonebookEntryElement,
					"sipAddress", false);
			applyAttribute(phonebookEntryNode, "canCall", phonebookEntryElement,
					"canCall", false);
		}

	}

	/**
	 * Stores enabled, server address and protocol on the shared variables node, then creates one
	 * node per shared-var-obj from the sharedVarObjs subsection, with requestInitialState
	 * defaulting to "false", an optional size, and addresses bound to the node's first child.
	 */
	private void applySharedVars(ConfigTreeNode target, Element sharedVarsElement) {
		applyAttribute(target, "enabled", sharedVarsElement, "enabled", false);
		applyAttribute(target, "ipAddress", sharedVarsElement, "serverIpAddress", false);
		applyAttribute(target, "protocol", sharedVarsElement, "serverProtocol", false);
		final Map sectionMap = target.getSectionMap();
		final ConfigTreeNode sharedVarObjsNode = (ConfigTreeNode) sectionMap
				.get("sectionId.sharedVarObjs");
		Element sharedVarObjsElement;
		if((sharedVarObjsElement = StringUtils.findChild(sharedVarsElement,
				"shared-var-objs", false)) != null) {
			for(Iterator iterator = StringUtils.getChildren(
					sharedVarObjsElement, "shared-var-obj").iterator(); iterator
					.hasNext();) {
				Element sharedVarObjElement = (Element) iterator.next();
				ConfigTreeNode sharedVarObjNode = model
						.copySection(sharedVarObjsNode);
				applyAttribute(sharedVarObjNode, "name", sharedVarObjElement,
						"name", false);
				applyAttribute(sharedVarObjNode, "remoteId", sharedVarObjElement,
						"remoteId", false);
				applyAttribute(sharedVarObjNode, "action", sharedVarObjElement,
						"action", false);
				applyAttributeMapped(sharedVarObjNode, "requestInitialState",
						sharedVarObjElement, "requestInitialState", false, "false",
						boolMapDirect);
				String size;
				if((size = StringUtils.getAttribute(sharedVarObjElement, "size")) != null)
					sharedVarObjNode.setProperty("size", size);
				applyAddresses((CommObjectNode) sharedVarObjNode
						.getChildAt(0), sharedVarObjElement);
			}

		}
	}

	/**
	 * One node per camera; the manufacturer chooses which model property receives the model
	 * attribute, and the generic kind also reads path and aspect. An unknown or missing
	 * manufacturer throws.
	 */
	private void applyCameras(ConfigTreeNode target, Element camerasElement) {
		for(Iterator iterator = StringUtils.getChildren(camerasElement,
				"camera").iterator(); iterator.hasNext();) {
			Element cameraElement = (Element) iterator.next();
			ConfigTreeNode cameraNode = model.copySection(target);
			applyAttribute(cameraNode, "name", cameraElement, "name", false);
			applyAttribute(cameraNode, "manufacturer", cameraElement,
					"manufacturer", false);
			String manufacturer = (String) cameraNode
					.getProperty("manufacturer");
			if("axis".equals(manufacturer))
				applyAttribute(cameraNode, "model-axis", cameraElement,
						"model", false);
			else if("mobotix".equals(manufacturer))
				applyAttribute(cameraNode, "model-mobotix", cameraElement,
						"model", false);
			else if("grandstream".equals(manufacturer))
				applyAttribute(cameraNode, "model-grandstream", cameraElement,
						"model", false);
			else if("vivotek".equals(manufacturer))
				applyAttribute(cameraNode, "model-vivotek", cameraElement,
						"model", false);
			else if("generic".equals(manufacturer)) {
				applyAttribute(cameraNode, "model-generic", cameraElement,
						"model", false);
				applyAttribute(cameraNode, "path", cameraElement, "path", false);
				applyAttribute(cameraNode, "aspect", cameraElement, "aspect",
						false);
			} else
				throw new RuntimeException("Unknown manufacturer: " + manufacturer);
			applyAttribute(cameraNode, "ipAddress", cameraElement, "ipAddress",
					false);
			// Each protocol flag is true when its port attribute exists, and the port is read only
			// then; e.g. only httpPort present sets httpProtocol true and rtspProtocol false.
			cameraNode.setProperty("httpProtocol", Boolean.valueOf(StringUtils
					.getAttribute(cameraElement, "httpPort") != null));
			cameraNode.setProperty("rtspProtocol", Boolean.valueOf(StringUtils
					.getAttribute(cameraElement, "rtspPort") != null));
			if((Boolean) cameraNode.getProperty("httpProtocol"))
				applyAttribute(cameraNode, "httpPort", cameraElement,
						"httpPort", false);
			if((Boolean) cameraNode.getProperty("rtspProtocol"))
				applyAttribute(cameraNode, "rtspPort", cameraElement,
						"rtspPort", false);
			applyAttribute(cameraNode, "username", cameraElement, "username",
					false);
			applyAttribute(cameraNode, "password", cameraElement, "password",
					false);
			applyAttribute(cameraNode, "channel", cameraElement, "channel",
					false);
		}

	}

	/**
	 * Like applyOptionalComm, but the element must exist; the comm object itself need not exist on
	 * the node.
	 */
	private void applyMandatoryComm(ConfigTreeNode target, Element addressParent,
			String elementName, String id) {
		boolean found = applyOptionalComm(target, addressParent, elementName, id);
		if(!found)
			throw new RuntimeException(
					"Mandatory comm object not found in XML");
	}

	/**
	 * Returns whether the element exists. When it does, the id is bound only if the node has that
	 * comm object; a missing object is skipped without error.
	 */
	private boolean applyOptionalComm(ConfigTreeNode target, Element addressParent,
			String elementName, String id) {
		Element objRoot = StringUtils.findChild(addressParent, elementName, false);
		if(objRoot == null)
			return false;
		applyCommObject(target, objRoot, id, false);
		return true;
	}

	/**
	 * Returns 1 when the node has the comm object id and its addresses were applied, 0 when it is
	 * missing and not required; applyCommonComponent sums these results to count bound objects.
	 */
	private int applyCommObject(ConfigTreeNode target, Element sourceElement,
			String id, boolean required) {
		CommObjectNode objectNode;
		if((objectNode = target.getCommObject(id)) != null) {
			applyAddresses(objectNode, sourceElement);
			return 1;
		}
		if(required)
			throw new RuntimeException(
					"Mandatory comms object not found: " + id);
		else
			return 0;
	}

	/**
	 * Sets the object's flags from the element, then replaces its group links with those in the
	 * comma separated addresses attribute.
	 */
	private void applyAddresses(CommObjectNode commObjectNode, Element objElement) {
		commObjectNode.setFlags(StringUtils.getAttribute(objElement, "flags"));
		// Clearing first makes a reread replace links instead of adding to them; a blank or
		// missing addresses attribute leaves the object with none.
		commObjectNode.clearAddresses();
		String addresses;
		if(!StringUtils.isBlank((addresses = StringUtils.getAttribute(objElement, "addresses")))) {
			String addressStringList[] = addresses.split(",");
			int i = 0;
			for(int j = addressStringList.length; i < j; i++) {
				boolean isInternal = false;
				String addressString = addressStringList[i];
				// an "i" prefix marks an internal address
				if(addressString.startsWith("i")) {
					isInternal = true;
					addressString = addressString.substring(1);
				}
				// Example: "i5,4097" links internal group 5 found with findGroup(null, 5) and
				// group address 4097 found with findGroupByAddress. Each link is recorded on both
				// sides, on the object and on the group node; a non-numeric entry throws.
				int groupAddress = Integer.parseInt(addressString);
				GroupTreeNode groupNode = isInternal ? addressBook.findGroup(null, groupAddress)
						: addressBook.findGroupByAddress(groupAddress);
				commObjectNode.addGroup(groupNode);
				groupNode.addObject(commObjectNode);
			}

		}
	}

	/**
	 * Access levels default to "", which still goes through accessLevelMap.
	 */
	private void applyAccessLevel(ConfigTreeNode target, Element source,
			String attributeName, String id) {
		applyAttributeMapped(target, id, source, attributeName, false, "", accessLevelMap);
	}

	/**
	 * fixed maps through valueLimitMap into format; with no format or "free", gain (default
	 * "1.0"), offset ("0"), suffix ("") and the decimal count are read. Limits and their error
	 * texts are read in every case.
	 */
	private void applyNumericFormat(ConfigTreeNode target, Element component) {
		applyAttributeMapped(target, "format", component, "fixed", false, "", valueLimitMap);
		String format;
		if((format = (String) target.getProperty("format")) == null || format.equals("free")) {
			applyAttributeDefault(target, "attrib.variable.id.ganancia",
					component, "gain", false, "1.0");
			applyAttributeDefault(target, "attrib.variable.id.offset",
					component, "offset", false, "0");
			applyAttributeDefault(target, "attrib.variable.id.unidad",
					component, "suffix", false, "");
			String pattern = XmlProjectReader.getAttributeOr(component, "format", "#");
			int i;
			int decimals = 0;
			// count the '#' digits after the decimal point
			if((i = pattern.indexOf('.')) != -1) {
				// The counter starts after the '.' and counts consecutive '#' characters: "#.##"
				// gives 2, "#.#0" gives 1, and "#" or "#." gives 0.
				for(int j = pattern.length(); ++i < j && pattern.charAt(i) == '#';)
					decimals++;

			}
			target.setProperty("attrib.variable.id.decimales", String
					.valueOf(decimals));
		}
		applyAttribute(target, "attrib.parameter.id.limite.inferior",
				component, "min", false);
		applyAttribute(target, "attrib.parameter.id.limite.superior",
				component, "max", false);
		applyAttribute(target, "attrib.parameter.id.texto.error.inferior",
				component, "underflowText", false);
		applyAttribute(target, "attrib.parameter.id.texto.error.superior",
				component, "overflowText", false);
	}

	/**
	 * No default, so a missing attribute throws.
	 */
	private void applyRequiredAttribute(ConfigTreeNode target, String id,
			Element source, String attributeName) {
		applyAttributeMapped(target, id, source, attributeName, true, null, null);
	}

	/**
	 * Optional and unmapped: a missing attribute leaves the property as it was, whatever the last
	 * argument says.
	 */
	private void applyAttribute(ConfigTreeNode target, String id,
			Element source, String attributeName, boolean mandatory) {
		applyAttributeMapped(target, id, source, attributeName, false, null, null);
	}

	/**
	 * Uses defaultText for a missing attribute; it throws only when mandatory is true and
	 * defaultText is null.
	 */
	private void applyAttributeDefault(ConfigTreeNode target, String id,
			Element source, String attributeName, boolean mandatory,
			String defaultText) {
		applyAttributeMapped(target, id, source, attributeName, mandatory, defaultText, null);
	}

	/**
	 * Core setter behind the attribute helpers: the attribute text, or defaultText when absent, is
	 * stored raw or translated by fromConfigValue through map. Only a null result skips the store,
	 * so an empty default such as "" is still stored.
	 */
	private void applyAttributeMapped(ConfigTreeNode target, String id, Element source,
			String attributeName, boolean mandatory, String defaultText,
			ValueMapping map[]) {
		String valueText;
		if((valueText = XmlProjectReader.getAttributeOr(source, attributeName, defaultText)) != null) {
			Object valueObj = map == null ? valueText : fromConfigValue(map, valueText);
			target.setProperty(id, valueObj);
		} else if(mandatory)
			throw new RuntimeException("Attribute not found: " + attributeName);
	}

	/**
	 * Returns defaultText when StringUtils.getAttribute yields null.
	 */
	private static String getAttributeOr(Element source, String attributeName,
			String defaultText) {
		String valueText;
		if((valueText = StringUtils.getAttribute(source, attributeName)) == null)
			return defaultText;
		else
			return valueText;
	}

	/**
	 * Returns the field itself, so it reflects everything recorded so far by populate or extract
	 * and is empty before either runs.
	 */
	public final Map toMap() {
		return backgroundImages;
	}

	/**
	 * DPT1 to DPT3 become Integer, DPT10 and DPT11 go through the inherited time and date formats,
	 * DPT4 and DPT16 stay text, and other types become Double for scale code -1 or scaleValue's
	 * result otherwise. Only ParseException is wrapped here; number format errors propagate as
	 * they are.
	 */
	private static Object parseValue(String text, String type, int scaleCode) {
		try {
			if(type.equals("DPT1") || type.equals("DPT2")
					|| type.equals("DPT3"))
				return new Integer(text);
			if(type.equals("DPT10"))
				return timeFormat.parseObject(text);
			if(type.equals("DPT11"))
				return dateFormat.parseObject(text);
			if(type.equals("DPT16") || type.equals("DPT4"))
				return text;
			if(scaleCode == -1)
				return new Double(text);
			else
				return scaleValue(text, scaleCode);
		} catch(ParseException exception) {
			throw new RuntimeException("Cannot parse value " + text
					+ " as " + type);
		}
	}

	/**
	 * Scale code 8 turns a 0 to 255 value into a rounded percentage: "128" gives 128 x 100 / 255 =
	 * 50.2, so 50. Code 10 turns it into degrees: "64" gives 64 x 360 / 255 = 90.4, so 90. Any
	 * other code returns the exact BigDecimal of the text.
	 */
	private static Number scaleValue(String text, int scaleCode) {
		switch(scaleCode) {
		default:
			return new BigDecimal(text);

		case 8:
			float percentByte = Float.valueOf(text).floatValue();
			return Integer.valueOf(Math.round((percentByte * 100F) / 255F));

		case 10:
			float angleByte = Float.valueOf(text).floatValue();
			return Integer.valueOf(Math.round((angleByte * 360F) / 255F));
		}
	}

	// throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site and the cast is unchecked, so the
		// original exception, even a checked IOException, is thrown as it is. The RuntimeException
		// return type lets callers write throw rethrow(...), which tells the compiler that path
		// ends.
		throw (T) thrown;
	}
}
