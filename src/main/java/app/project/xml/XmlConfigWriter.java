/*
 * Turns a configuration tree of ConfigTreeNode sections into nested XML, either whole through
 * write or one node at a time through writeNode. write walks the sections in a fixed order. For
 * each one it opens an element, fills its attributes from node properties, then writes its
 * children, and each section has its own private method. Logic functions, thermostats and pages go
 * through the same per-node methods that writeNode dispatches to. Every value passes through a
 * small set of writeAttribute and write*Parameter helpers, which turn properties into strings, map
 * enum-like values through the inherited tables and drop attributes equal to a default.
 */
package app.project.xml;

import com.jalrerio.knxview.config.model.params.ParamItem;
import com.jalrerio.knxview.config.model.params.ParameterScene;
import com.jalrerio.knxview.config.model.params.ParameterTelegram;
import com.jalrerio.knxview.config.util.BackgroundEncoder;
import com.jalrerio.knxview.config.util.BackgroundImage;
import com.jalrerio.knxview.config.util.IndentingXmlWriter;
import com.jalrerio.knxview.config.util.PrettyWriter;
import com.jalrerio.knxview.config.util.SubjectEncoder;
import util.StringUtils;
import core.FeatureFlags;
import app.project.tree.ConfigTreeNode;
import app.project.tree.GroupTreeNode;
import app.project.tree.CommObjectNode;
import app.project.tree.FirmwareVersion;
import device.Platform;
import geometry.Polygon;

import java.awt.Point;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Reaches the value tables (boolMapDirect, accessLevelMap, valueLimitMap and the rest),
 * toConfigValue, timeFormat and dateFormat, which this class uses but does not declare. One
 * instance writes to the single writer it was built with, and all methods share the open-element
 * state held in xmlWriter.
 */
final class XmlConfigWriter extends MappingTables implements ConfigWriter {
    /**
     * Holds the stack of open elements. Every open below is matched by a close in the same method,
     * so a missing or extra close moves all later output into the wrong parent.
     */
    private final IndentingXmlWriter xmlWriter;
    private final BackgroundEncoder backgroundEncoder;
    /**
     * Set from the root's platform property by write and by writeNode before pages are written.
     * writePage calls isHeadless on it whenever a page has a layout value, so it must be set by
     * then.
     */
    private Platform platform;

    /**
     * The encodedFiles flag is read once, here. When it is set, the raw writer is wrapped by
     * PrettyWriter before the indenting writer receives it, so the choice holds for the whole life
     * of this instance.
     */
    XmlConfigWriter(Writer writer, BackgroundEncoder backgroundEncoder) {
        if (ConfigFormat.encodedFiles) {
            writer = PrettyWriter.wrap(writer);
        }
        this.xmlWriter = new IndentingXmlWriter(writer);
        this.backgroundEncoder = backgroundEncoder;
    }

    @Override
    public void writeNode(ConfigTreeNode node) throws IOException {
        // Writes a single node by choosing a method from its section id. An id that matches no
        // branch writes nothing at all. Only the page branch sets the platform field, because
        // writePage is the only caller here that reads it.
        String id = node.getSectionId();
        if ("sectionId.page".equals(id)) {
            // The platform is taken from the tree root, not from the page node, so a page written
            // on its own still gets the project-wide platform for its layout choice.
            platform = Platform.fromName((String) ((ConfigTreeNode) node.getRoot()).getProperty("platform"));
            writePage(node, true);
            return;
        }
        // Every id with the componentId. prefix is handed to writeComponent, which writes the
        // kinds it knows and silently skips any other component id.
        if (id.startsWith("componentId.")) {
            writeComponent(node);
            return;
        }
        if ("sectionId.roomThermostat".equals(id)) {
            writeRoomThermostat(node);
            return;
        }
        if ("sectionId.logicGate".equals(id)) {
            writeLogicGate(node);
            return;
        }
        if ("sectionId.multiplexer".equals(id)) {
            writeMultiplexer(node);
            return;
        }
        if ("sectionId.delayer".equals(id)) {
            writeDelayer(node);
            return;
        }
        if ("sectionId.comparator".equals(id)) {
            writeComparator(node);
            return;
        }
        if ("sectionId.converter".equals(id)) {
            writeConverter(node);
        } else if ("sectionId.arithmeticFunc".equals(id)) {
            writeArithmeticFunc(node);
        }
    }

    @Override
    public void write(ConfigTreeNode root, FirmwareVersion projectVersion) throws IOException {
        // The config root element, closed by the very last close of this method. version is its
        // only attribute; everything else is a child element.
        this.xmlWriter.open("config");
        writeAttribute("version", projectVersion.getVersion());
        Map sections = root.getSectionMap();
        ConfigTreeNode general = (ConfigTreeNode) sections.get("sectionId.general");
        // general stays open until after default-page-settings. install, comms, time, ui, inputs,
        // the thermostats and door-bell are all nested inside it.
        this.xmlWriter.open("general");
        writeStringParameter(root, "name", "name");
        // Set here, well before writeZones runs, because each page reads the platform to choose
        // between its layout and its headless layout.
        platform = Platform.fromName((String) root.getProperty("platform"));
        writeAttribute("platform", platform.getName());
        writeParameterWithDefault(root, "display", "display", null);
        this.xmlWriter.open("install");
        // keepSettings passes through boolMapInverted and is written under the name resetSettings.
        // It is omitted when the mapped value equals "true".
        writeEnumParameterWithDefault(root, "keepSettings", boolMapInverted, "resetSettings", "true");
        // Only when keepSettings is on are the per-section keep flags folded into a letter string,
        // in the fixed order s h w p e g t u d c. With only keepScenes and keepTimers set the
        // attribute is "st"; with none set it is written as an empty string, not omitted. Each
        // flag is cast to Boolean and unboxed, so each property must be present.
        if ((Boolean) root.getProperty("keepSettings")) {
            // one letter per section whose settings survive a reinstall
            String keptSections = "";
            if ((Boolean) root.getProperty("keepScenes")) {
                keptSections = keptSections + "s";
            }
            if ((Boolean) root.getProperty("keepHvac")) {
                keptSections = keptSections + "h";
            }
            if ((Boolean) root.getProperty("keepPasswords")) {
                keptSections = keptSections + "w";
            }
            if ((Boolean) root.getProperty("keepPsim")) {
                keptSections = keptSections + "p";
            }
            if ((Boolean) root.getProperty("keepEmail")) {
                keptSections = keptSections + "e";
            }
            if ((Boolean) root.getProperty("keepGsm")) {
                keptSections = keptSections + "g";
            }
            if ((Boolean) root.getProperty("keepTimers")) {
                keptSections = keptSections + "t";
            }
            if ((Boolean) root.getProperty("keepUISettings")) {
                keptSections = keptSections + "u";
            }
            if ((Boolean) root.getProperty("keepDoorPhone")) {
                keptSections = keptSections + "d";
            }
            if ((Boolean) root.getProperty("keepCameras")) {
                keptSections = keptSections + "c";
            }
            writeAttribute("keptSections", keptSections);
        }
        this.xmlWriter.close();
        this.xmlWriter.open("comms");
        // comms, time and ui read from the general section node rather than the root. Each value
        // equal to its given default produces no attribute at all.
        writeParameterWithDefault(general, "startupDelay", "startupDelay", "0");
        writeParameterWithDefault(general, "startupRate", "startupRate", "20");
        writeParameterWithDefault(general, "sceneRate", "sceneRate", "20");
        this.xmlWriter.close();
        this.xmlWriter.open("time");
        writeEnumParameterWithDefault(general, "dateRate", dateRateMap, "dateRate", "0");
        writeEnumParameterWithDefault(general, "timeRate", timeRateMap, "timeRate", "0");
        writeEnumParameterWithDefault(general, "externalDateTime", yesNoMap, "synchronize", "false");
        // The four date and time objects are written only if the node holds them, since
        // writeObject passes a missing object on to writeNamedObject, which skips null.
        writeObject(general, "general.obj.date.o", "date-obj");
        writeObject(general, "general.obj.time.o", "time-obj");
        writeObject(general, "general.obj.date.i", "external-date-obj");
        writeObject(general, "general.obj.time.i", "external-time-obj");
        this.xmlWriter.close();
        this.xmlWriter.open("ui");
        writeParameterWithDefault(general, "language", "defaultLanguage", "es_ES");
        writeParameterWithDefault(general, "longPress", "longPress", "100");
        writeParameterWithDefault(general, "pageNames", "pageNames", "zones");
        ConfigTreeNode accessControl = (ConfigTreeNode) root.getSectionMap().get("sectionId.accessControl");
        // The access-control section is a separate child of the root. Each level value is dropped
        // when it equals its built-in default.
        writeParameterWithDefault(accessControl, "level1Password", "level1Password", "1111");
        writeParameterWithDefault(accessControl, "level2Password", "level2Password", "2222");
        writeParameterWithDefault(accessControl, "level3Password", "level3Password", "3333");
        writeParameterWithDefault(accessControl, "level4Password", "level4Password", "4444");
        writeStringParameter(general, "webUserLogin", "webUserLogin");
        writeStringParameter(general, "webUserPassword", "webUserPassword");
        // webServerEnabled has no default, so it is always written, even when it maps to a value a
        // default would have hidden.
        writeEnumParameter(general, "webServerEnabled", boolMapDirect, "webServerEnabled");
        writeParameterWithDefault(general, "webServerPort", "webServerPort", "80");
        this.xmlWriter.close();
        Map generalSections = general.getSectionMap();
        ConfigTreeNode inputs = (ConfigTreeNode) generalSections.get("sectionId.inputs");
        // The inputs section may be absent and is checked for null. Most other sections fetched in
        // this method are dereferenced without such a check.
        if (inputs != null) {
            this.xmlWriter.open("inputs");
            // When the internal temperature object exists, it alone becomes the input list: a
            // single temp input on channel 0. The child input nodes are then not written at all.
            CommObjectNode internalTemp = inputs.getCommObject("general.roomThermostat.obj.internalTemp");
            if (internalTemp != null) {
                this.xmlWriter.open("input");
                writeAttribute("type", "temp");
                writeAttribute("channel", Integer.valueOf(0));
                writeNamedObject(internalTemp, "temp-obj");
                this.xmlWriter.close();
            } else {
                Enumeration enumeration = inputs.children();
                while (enumeration.hasMoreElements()) {
                    ConfigTreeNode input = (ConfigTreeNode) enumeration.nextElement();
                    this.xmlWriter.open("input");
                    // With empty-string defaults, a missing or empty property writes no attribute.
                    // So an input without a channel or actions still gets its element, with fewer
                    // attributes.
                    writeParameterWithDefault(input, "type", "type", "");
                    writeParameterWithDefault(input, "channel", "channel", "");
                    writeParameterWithDefault(input, "switchOff", "offAction", "");
                    writeParameterWithDefault(input, "switchOn", "onAction", "");
                    writeParameterWithDefault(input, "shortPress", "shortPressAction", "");
                    writeParameterWithDefault(input, "longPress", "longPressAction", "");
                    String type = (String) input.getProperty("type");
                    if ("pushbutton".equals(type)) {
                        // The long-press time is parsed from the property's text and written
                        // multiplied by 100: a stored 5 becomes "500". The raw writer is called
                        // directly, and a missing or non-numeric property throws before the
                        // element is closed.
                        this.xmlWriter.attribute("longPressTime", Integer.toString(Integer.parseInt(input.getProperty("longPressTime").toString()) * 100));
                    } else if ("temp".equals(type)) {
                        writeStringParameter(input, "tempName", "tempName");
                        writeStringParameter(input, "tempEnabled", "tempEnabled");
                    }
                    // All five candidate objects are tried for every input, and only the ones the
                    // node actually holds produce elements.
                    writeObject(input, "general.input.obj.switchOn", "switch-on-obj");
                    writeObject(input, "general.input.obj.switchOff", "switch-off-obj");
                    writeObject(input, "general.input.obj.shortPress", "pushbutton-short-obj");
                    writeObject(input, "general.input.obj.longPress", "pushbutton-long-obj");
                    writeObject(input, "general.input.obj.temp", "temp-obj");
                    this.xmlWriter.close();
                }
            }
            this.xmlWriter.close();
        }
        ConfigTreeNode roomThermostats = (ConfigTreeNode) generalSections.get("sectionId.roomThermostats");
        // With more than one thermostat they are wrapped in room-thermostats. With exactly one, a
        // bare room-thermostat sits directly in general; with none, nothing is written. The
        // section itself must exist, since getChildCount is called on it.
        int childCount = roomThermostats.getChildCount();
        if (childCount > 1) {
            this.xmlWriter.open("room-thermostats");
        }
        Enumeration thermostats = roomThermostats.children();
        while (thermostats.hasMoreElements()) {
            writeRoomThermostat((ConfigTreeNode) thermostats.nextElement());
        }
        if (childCount > 1) {
            this.xmlWriter.close();
        }
        // doorBell is cast to Boolean and unboxed, so the property must be present. When it is
        // false the door-bell object is not written even if it exists.
        if ((Boolean) general.getProperty("doorBell")) {
            this.xmlWriter.open("door-bell");
            writeObject(general, "general.obj.doorBell", "door-bell-obj");
            this.xmlWriter.close();
        }
        this.xmlWriter.open("default-page-settings");
        // The default page background comes from the backgrounds section. A null image writes none
        // of the three background attributes.
        writeBackground("background", "bgWidth", "bgHeight", (BackgroundImage) ((ConfigTreeNode) root.getSectionMap().get("sectionId.backgrounds")).getProperty("defaultPageBg"));
        this.xmlWriter.close();
        this.xmlWriter.close();
        ConfigTreeNode backgrounds = (ConfigTreeNode) sections.get("sectionId.backgrounds");
        // special-pages holds home, whose attributes combine the home background, the
        // access-control session flag and the general gesture settings, followed by
        // special-pages-access.
        this.xmlWriter.open("special-pages");
        this.xmlWriter.open("home");
        writeBackground("background", "bgWidth", "bgHeight", (BackgroundImage) backgrounds.getProperty("homePageBg"));
        accessControl = (ConfigTreeNode) root.getSectionMap().get("sectionId.accessControl");
        writeEnumParameterWithDefault(accessControl, "initSession", boolMapDirect, "initSession", "false");
        general = (ConfigTreeNode) root.getSectionMap().get("sectionId.general");
        writeEnumParameterWithDefault(general, "gestures", boolMapDirect, "gestures", "false");
        writeObject(general, "general.gestures.obj.u", "gesture-u-obj");
        writeObject(general, "general.gestures.obj.d", "gesture-d-obj");
        writeObject(general, "general.gestures.obj.l", "gesture-l-obj");
        writeObject(general, "general.gestures.obj.r", "gesture-r-obj");
        this.xmlWriter.close();
        this.xmlWriter.open("special-pages-access");
        // Each access level is written only if its property exists. It is mapped through
        // accessLevelMap and dropped when it maps to an empty string.
        writeOptionalEnumParameter(accessControl, "timersAccessLevel", "timers");
        writeOptionalEnumParameter(accessControl, "securityAccessLevel", "security");
        writeOptionalEnumParameter(accessControl, "camerasAccessLevel", "cameras");
        writeOptionalEnumParameter(accessControl, "settingsAccessLevel", "settings");
        writeOptionalEnumParameter(accessControl, "userSettingsAccessLevel", "userSettings");
        writeOptionalEnumParameter(accessControl, "installSettingsAccessLevel", "installSettings");
        writeOptionalEnumParameter(accessControl, "sceneSettingsAccessLevel", "sceneSettings");
        writeOptionalEnumParameter(accessControl, "psimSettingsAccessLevel", "psimSettings");
        writeOptionalEnumParameter(accessControl, "emailSettingsAccessLevel", "emailSettings");
        writeOptionalEnumParameter(accessControl, "gsmSettingsAccessLevel", "gsmSettings");
        this.xmlWriter.close();
        this.xmlWriter.close();
        // timers, security, scenes and the blocks after them are direct children of config,
        // siblings of general.
        writeTimers((ConfigTreeNode) sections.get("sectionId.timers"));
        ConfigTreeNode security = (ConfigTreeNode) sections.get("sectionId.security");
        // security wraps the optional jr-security block, then the alarms, then the psim block, in
        // that order.
        this.xmlWriter.open("security");
        Map securitySections = security.getSectionMap();
        writeJrSecurity((ConfigTreeNode) securitySections.get("sectionId.jrSecurity"));
        writeAlarms((ConfigTreeNode) securitySections.get("sectionId.alarms"));
        ConfigTreeNode psim = (ConfigTreeNode) securitySections.get("sectionId.psim");
        this.xmlWriter.open("psim");
        // The control object and the day and night running objects are each gated by their own
        // Boolean flag. An object that exists is still left out while its flag is off.
        if ((Boolean) psim.getProperty("activateObj")) {
            writeObject(psim, "psim.obj.activate", "control-obj");
        }
        writePsimObjs((ConfigTreeNode) psim.getSectionMap().get("sectionId.psimObjs"));
        if ((Boolean) psim.getProperty("runningObjs")) {
            writeObject(psim, "psim.obj.dayRunning", "day-running-obj");
            writeObject(psim, "psim.obj.nightRunning", "night-running-obj");
        }
        this.xmlWriter.close();
        this.xmlWriter.close();
        ConfigTreeNode scenes = (ConfigTreeNode) sections.get("sectionId.scenes");
        this.xmlWriter.open("scenes");
        // editable is always written as "true" or "false"; the property must be a non-null
        // Boolean.
        writeAttribute("editable", Boolean.toString((Boolean) scenes.getProperty("editable")));
        ConfigTreeNode startupScene = (ConfigTreeNode) scenes.getProperty("startupScene");
        // A missing startup scene, or one set to the none entity, writes no attribute. Otherwise
        // the scene's position minus one is written, the same offset the scene button uses for its
        // scene id.
        if (startupScene != null && !startupScene.getSectionId().equals("entityType.none")) {
            writeAttribute("startupScene", String.valueOf(startupScene.getPosition() - 1));
        }
        // The scene control object, when present, gets its own element carrying the remote
        // memorize flag next to the object's size, flags and addresses.
        CommObjectNode sceneControl = scenes.getCommObject("scenes.obj.sceneControl");
        if (sceneControl != null) {
            this.xmlWriter.open("control-obj");
            writeEnumParameter(scenes, "remoteMemorize", boolMapDirect, "memorize");
            writeObjectDetails(sceneControl);
            this.xmlWriter.close();
        }
        Map sceneSections = scenes.getSectionMap();
        writeSceneObjs((ConfigTreeNode) sceneSections.get("sectionId.sceneObjs"));
        writeSceneDefs((ConfigTreeNode) sceneSections.get("sectionId.sceneDefs"));
        this.xmlWriter.close();
        ConfigTreeNode logic = (ConfigTreeNode) sections.get("sectionId.logic");
        // Logic functions are written grouped by kind: all gates, then multiplexers, delayers,
        // comparators, converters and arithmetic functions. The plural writers add no container of
        // their own, so all of them sit directly in logic-functions.
        this.xmlWriter.open("logic-functions");
        Map logicSections = logic.getSectionMap();
        writeLogicGates((ConfigTreeNode) logicSections.get("sectionId.logicGates"));
        writeMultiplexers((ConfigTreeNode) logicSections.get("sectionId.multiplexers"));
        writeDelayers((ConfigTreeNode) logicSections.get("sectionId.delayers"));
        writeComparators((ConfigTreeNode) logicSections.get("sectionId.comparators"));
        writeConverters((ConfigTreeNode) logicSections.get("sectionId.converters"));
        writeArithmeticFuncs((ConfigTreeNode) logicSections.get("sectionId.arithmeticFuncs"));
        this.xmlWriter.close();
        // Zones hold the pages. Each page goes through writePage, which depends on the platform
        // set earlier in this method.
        writeZones((ConfigTreeNode) sections.get("sectionId.pages"));
        writeMaps((ConfigTreeNode) sections.get("sectionId.maps"));
        ConfigTreeNode gsm = (ConfigTreeNode) sections.get("sectionId.gsm");
        this.xmlWriter.open("gsm");
        writeEnumParameter(gsm, "enabled", boolMapDirect, "enabled");
        writeStringParameter(gsm, "countryCode", "countryCode");
        writeStringParameter(gsm, "trunkPrefix", "trunkPrefix");
        Map gsmSections = gsm.getSectionMap();
        writeGsmActions((ConfigTreeNode) gsmSections.get("sectionId.gsmActions"));
        writeGsmNotifications((ConfigTreeNode) gsmSections.get("sectionId.gsmNotifications"));
        this.xmlWriter.close();
        writeDoorPhone((ConfigTreeNode) sections.get("sectionId.doorPhone"));
        writeTelephony((ConfigTreeNode) sections.get("sectionId.telephony"));
        ConfigTreeNode sharedVars = (ConfigTreeNode) sections.get("sectionId.sharedVars");
        // The shared-vars block depends only on the feature flag. With the flag off, the section
        // node is still fetched, but nothing is written.
        if (FeatureFlags.isEnabled("features.sharedVars")) {
            this.xmlWriter.open("shared-vars");
            writeEnumParameter(sharedVars, "enabled", boolMapDirect, "enabled");
            writeStringParameter(sharedVars, "ipAddress", "serverIpAddress");
            writeStringParameter(sharedVars, "protocol", "serverProtocol");
            writeSharedVarObjs((ConfigTreeNode) sharedVars.getSectionMap().get("sectionId.sharedVarObjs"));
            this.xmlWriter.close();
        }
        writeCameras((ConfigTreeNode) sections.get("sectionId.cameras"));
        ConfigTreeNode email = (ConfigTreeNode) sections.get("sectionId.email");
        Map emailSections = email.getSectionMap();
        ConfigTreeNode emailNotifications = (ConfigTreeNode) emailSections.get("sectionId.emailNotifications");
        // Email is reported enabled exactly when at least one notification node exists, whatever
        // the SMTP settings hold. Zero notifications give enabled mapped from false.
        boolean enabled = emailNotifications.getChildCount() > 0;
        this.xmlWriter.open("email");
        writeAttribute("enabled", toConfigValue(boolMapDirect, Boolean.valueOf(enabled)));
        writeStringParameter(email, "smtpHost", "smtpHost");
        writeStringParameter(email, "smtpPort", "smtpPort");
        writeEnumParameter(email, "smtpAuth", boolMapDirect, "smtpAuth");
        writeStringParameter(email, "smtpUsername", "smtpUsername");
        writeStringParameter(email, "smtpPassword", "smtpPassword");
        writeStringParameter(email, "smtpEncryption", "smtpEncryption");
        writeStringParameter(email, "emailFrom", "emailFrom");
        writeStringParameter(email, "emailTo", "emailTo");
        writeNotifications(emailNotifications);
        this.xmlWriter.close();
        // Closes config. Every element opened above has been closed by now, so the document ends
        // balanced.
        this.xmlWriter.close();
    }

    /**
     * Writes one room-thermostat element. It is reached from write for each thermostat and from
     * writeNode for a lone thermostat node.
     */
    private void writeRoomThermostat(ConfigTreeNode roomThermostat) throws IOException {
        this.xmlWriter.open("room-thermostat");
        writeParameterWithDefault(roomThermostat, "name", "name", "");
        writeStringParameter(roomThermostat, "hysteresis", "hysteresis");
        writeEnumParameter(roomThermostat, "mMode", machineModeMap, "machineMode");
        String sensorType = (String) roomThermostat.getProperty("sensorType");
        // Any sensor type starting with "internal" collapses to plain "internal", so every
        // internal variant is written the same way. sensorType must be non-null.
        if (sensorType.startsWith("internal")) {
            sensorType = "internal";
        }
        writeAttribute("sensorType", sensorType);
        ConfigTreeNode ntcChannel = (ConfigTreeNode) roomThermostat.getProperty("ntcChannel");
        // The channel is read from the referenced channel node. It is left out when no node is
        // referenced or the none entity is chosen.
        if (ntcChannel != null && !ntcChannel.getSectionId().equals("entityType.none")) {
            writeAttribute("channel", String.valueOf(ntcChannel.getProperty("channel")));
        }
        // Each of these objects is written only if the thermostat holds it; absent ones add
        // nothing.
        writeObject(roomThermostat, "general.roomThermostat.obj.activate", "activate-obj");
        writeObject(roomThermostat, "general.roomThermostat.obj.targetTemp", "target-temp-obj");
        writeObject(roomThermostat, "general.roomThermostat.obj.heatMode", "heat-mmode-obj");
        writeObject(roomThermostat, "general.roomThermostat.obj.coolMode", "cool-mmode-obj");
        writeObject(roomThermostat, "general.roomThermostat.obj.hcMode", "hc-mmode-obj");
        writeObject(roomThermostat, "general.roomThermostat.obj.heat", "heat-obj");
        writeObject(roomThermostat, "general.roomThermostat.obj.cool", "cool-obj");
        writeObject(roomThermostat, "general.roomThermostat.obj.remoteTemp", "remote-temp-obj");
        writeObject(roomThermostat, "general.roomThermostat.obj.internalTemp", "internal-temp-obj");
        this.xmlWriter.close();
    }

    /**
     * Writes one channel element per timer child, in tree order. Only commObj mode adds a type,
     * value formatting, options and value objects. The enable object is tried for every mode.
     */
    private void writeTimers(ConfigTreeNode timers) throws IOException {
        this.xmlWriter.open("timers");
        Enumeration enumeration = timers.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode timerChannel = (ConfigTreeNode) enumeration.nextElement();
            this.xmlWriter.open("channel");
            writeParameterWithDefault(timerChannel, "name", "name", "");
            writeEnumParameterWithDefault(timerChannel, "mode", objectTypeMap, "mode", "");
            // mode must be non-null, because equals is called on the property itself.
            if (timerChannel.getProperty("mode").equals("commObj")) {
                String dpt = (String) timerChannel.getProperty("dpt");
                writeAttribute("type", dpt);
                boolean namedActions = (Boolean) timerChannel.getProperty("namedActions");
                // namedActions goes through the Object overload with default "false", so it
                // appears only when true.
                writeAttribute("namedActions", Boolean.valueOf(namedActions), "false");
                // The datapoint type decides the extras. DPT1 gets neither value format nor
                // limits. With named actions, only DPT5 gets a value format and nothing gets
                // limits. Without named actions, every other type gets both. Example: DPT9 without
                // named actions writes format and limits; DPT5 with named actions writes only
                // format.
                if (!"DPT1".equals(dpt)) {
                    if (!namedActions || "DPT5".equals(dpt)) {
                        writeValueFormat(timerChannel);
                    }
                    if (!namedActions) {
                        writeLimits(timerChannel, false);
                    }
                }
                // Named actions add one option element per configured option. writeOptions writes
                // nothing when the options property is missing.
                if (namedActions) {
                    writeOptions(timerChannel, dpt);
                }
                // Three object ids share the value-obj element name, and only the ones the channel
                // holds are written.
                writeObject(timerChannel, "attrib.object.id.accionamiento", "value-obj");
                writeObject(timerChannel, "attrib.object.id.envio.valor.byte", "value-obj");
                writeObject(timerChannel, "attrib.object.id.envio.valor.bytes", "value-obj");
            }
            writeObject(timerChannel, "attrib.object.id.habilitar.canal", "enable-obj");
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeJrSecurity(ConfigTreeNode jrSecurity) throws IOException {
        // Writes nothing when the section is absent or its enabled flag is off. The flag must be
        // present whenever the section exists.
        if (jrSecurity == null || !(Boolean) jrSecurity.getProperty("enabled")) {
            return;
        }
        this.xmlWriter.open("jr-security");
        writeAttribute("enabled", "true");
        writeAttribute("model", "4g-gew");
        this.xmlWriter.open("control");
        writeObject(jrSecurity, "jrSecurity.obj.arm", "arm-obj");
        writeObject(jrSecurity, "jrSecurity.obj.arm.state", "arm-state-obj");
        writeObject(jrSecurity, "jrSecurity.obj.err", "err-obj");
        this.xmlWriter.close();
        this.xmlWriter.open("inputs");
        // Inputs and outputs are numbered 1 to 4, and the object ids are built from the same
        // number. A missing object leaves an input or output element carrying only its id.
        for (int i = 1; i <= 4; i++) {
            this.xmlWriter.open("input");
            writeAttribute("id", Integer.valueOf(i));
            writeObject(jrSecurity, "jrSecurity.obj.in.state." + i, "input-obj");
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
        this.xmlWriter.open("outputs");
        for (int i = 1; i <= 4; i++) {
            this.xmlWriter.open("output");
            writeAttribute("id", Integer.valueOf(i));
            writeObject(jrSecurity, "jrSecurity.obj.out." + i, "output-obj");
            writeObject(jrSecurity, "jrSecurity.obj.out.state." + i, "output-state-obj");
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
        this.xmlWriter.open("zone-alarms");
        this.xmlWriter.open("alarm");
        // Each enabled zone alarm i sets bit i-1. With alarms 1 and 3 on, the mask is 1 | 4 = 5.
        // All four flags must be present, since each is unboxed.
        int alarmMask = 0;
        for (int i = 1; i <= 4; i++) {
            if ((Boolean) jrSecurity.getProperty("jrSecurity.alarm." + i)) {
                alarmMask |= 1 << (i - 1);
            }
        }
        writeAttribute("mask", Integer.valueOf(alarmMask));
        writeObject(jrSecurity, "jrSecurity.obj.alarm", "alarm-obj");
        this.xmlWriter.close();
        this.xmlWriter.close();
        this.xmlWriter.close();
    }

    /**
     * Writes one alarm element per child. Attributes equal to their defaults are dropped, so a
     * reader sees only the settings that differ.
     */
    private void writeAlarms(ConfigTreeNode alarms) throws IOException {
        this.xmlWriter.open("alarms");
        Enumeration enumeration = alarms.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode alarm = (ConfigTreeNode) enumeration.nextElement();
            this.xmlWriter.open("alarm");
            writeStringParameter(alarm, "name", "name");
            writeStringParameter(alarm, "text", "text");
            writeEnumParameterWithDefault(alarm, "polarity", bitMap, "polarity", "1");
            writeEnumParameterWithDefault(alarm, "sound", boolMapDirect, "sound", "true");
            writeEnumParameterWithDefault(alarm, "manualAck", boolMapDirect, "manualAck", "true");
            writeEnumParameterWithDefault(alarm, "sendOnAck", sendOnAckMap, "sendOnAck", "none");
            writeEnumParameterWithDefault(alarm, "externalAck", externalAckMap, "externalAck", "none");
            writeEnumParameter(alarm, "offRequired", boolMapDirect, "offRequired");
            // offRequired itself is always written. The reappearance time is written only when
            // offRequired is true, and is dropped when it maps to "0".
            if ((Boolean) alarm.getProperty("offRequired")) {
                writeEnumParameterWithDefault(alarm, "reappearance", pollIntervalMap, "reappearanceTime", "0");
            }
            // The trigger, acknowledge-out and external-acknowledge objects are each written only
            // if present.
            writeObject(alarm, "alarm.obj.trigger", "state-obj");
            writeObject(alarm, "alarm.obj.ackOut", "ack-obj");
            writeObject(alarm, "alarm.obj.externalAck", "external-ack-obj");
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writePsimObjs(ConfigTreeNode psimObjs) throws IOException {
        this.xmlWriter.open("psim-objs");
        Enumeration enumeration = psimObjs.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode psimObj = (ConfigTreeNode) enumeration.nextElement();
            this.xmlWriter.open("psim-obj");
            writeStringParameter(psimObj, "name", "name");
            // The schedule is split into two flags: the dayNight value sets both, day sets only
            // day, night sets only night, and any other value leaves both false. The schedule must
            // be non-null.
            String schedule = (String) psimObj.getProperty("psimObj.schedule");
            boolean day = schedule.equals("psimObj.schedule.day") || schedule.equals("psimObj.schedule.dayNight");
            boolean night = schedule.equals("psimObj.schedule.night") || schedule.equals("psimObj.schedule.dayNight");
            writeAttribute("day", Boolean.toString(day));
            writeAttribute("night", Boolean.toString(night));
            // The first child is taken as the object, and its details become attributes of
            // psim-obj itself with no wrapper element. A child of another type fails the cast.
            writeObjectDetails((CommObjectNode) psimObj.getChildAt(0));
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeSceneObjs(ConfigTreeNode sceneObjs) throws IOException {
        this.xmlWriter.open("scene-objs");
        // Ids are a zero-based counter over the children in tree order, so reordering the children
        // renumbers every scene object.
        int i = 0;
        Enumeration enumeration = sceneObjs.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode sceneObj = (ConfigTreeNode) enumeration.nextElement();
            this.xmlWriter.open("scene-obj");
            writeAttribute("id", Integer.toString(i));
            writeStringParameter(sceneObj, "name", "name");
            writeStringParameter(sceneObj, "dpt", "type");
            writeEnumParameterWithDefault(sceneObj, "format", valueLimitMap, "format", "");
            // ignoreMemorize passes through boolMapInverted and is written as memorize, dropped
            // when the result is "true".
            writeEnumParameterWithDefault(sceneObj, "ignoreMemorize", boolMapInverted, "memorize", "true");
            // As for psim objects, the first child must be the comm object, and its details go
            // straight onto scene-obj.
            writeObjectDetails((CommObjectNode) sceneObj.getChildAt(0));
            this.xmlWriter.close();
            i++;
        }
        this.xmlWriter.close();
    }

    /**
     * Writes one scene element per definition, with zero-based ids in child order, matching the
     * offset the scene button writes.
     */
    private void writeSceneDefs(ConfigTreeNode sceneDefs) throws IOException {
        this.xmlWriter.open("scene-defs");
        int i = 0;
        Enumeration enumeration = sceneDefs.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode scene = (ConfigTreeNode) enumeration.nextElement();
            this.xmlWriter.open("scene");
            writeAttribute("id", Integer.toString(i));
            StringBuilder editableObjs = new StringBuilder();
            StringBuilder editableValues = new StringBuilder();
            StringBuilder fixedObjs = new StringBuilder();
            StringBuilder fixedValues = new StringBuilder();
            ParameterScene parameterScene = (ParameterScene) scene.getParam("definition");
            // Each item goes to the editable or the fixed pair of lists. Example: items at offset
            // 0 (editable, 50, percent editor), offset 1 (fixed, 10) and offset 2 (editable, 1)
            // give objs "0,2", values "127.5,1", nobjs "1" and nvalues "10".
            for (int item = 0; item < parameterScene.getItemCount(); item++) {
                boolean isEditable = parameterScene.isEditable(item);
                StringBuilder objs = isEditable ? editableObjs : fixedObjs;
                StringBuilder values = isEditable ? editableValues : fixedValues;
                // The separator goes into both builders of a pair at once, so the object and value
                // lists stay the same length and in step.
                if (objs.length() > 0) {
                    objs.append(",");
                    values.append(",");
                }
                objs.append(Integer.toString(parameterScene.getOffset(item)));
                // The value must be a Number. Percent and angle editors rescale it to a byte
                // range; other editors write it as is.
                values.append(scaleValue((Number) parameterScene.getValue(item), parameterScene.getEditorType(item)));
            }
            writeParameterWithDefault(scene, "name", "name", "");
            // objs and values are always written, even as empty strings. The fixed pair is written
            // only when at least one fixed item exists.
            writeAttribute("objs", editableObjs.toString());
            writeAttribute("values", editableValues.toString());
            if (fixedObjs.length() > 0) {
                writeAttribute("nobjs", fixedObjs.toString());
                writeAttribute("nvalues", fixedValues.toString());
            }
            this.xmlWriter.close();
            i++;
        }
        this.xmlWriter.close();
    }

    /**
     * Writes each gate directly into the caller's current element. Like the other plural writers
     * here, it adds no container element.
     */
    private void writeLogicGates(ConfigTreeNode logicGates) throws IOException {
        Enumeration enumeration = logicGates.children();
        while (enumeration.hasMoreElements()) {
            writeLogicGate((ConfigTreeNode) enumeration.nextElement());
        }
    }

    private void writeLogicGate(ConfigTreeNode gate) throws IOException {
        this.xmlWriter.open("gate");
        // inputs is parsed before anything else is written. A missing or non-numeric value throws
        // after gate has been opened but before it is closed.
        int inputCount = Integer.parseInt((String) gate.getProperty("inputs"));
        writeStringParameter(gate, "name", "name");
        writeEnumParameter(gate, "op", logicOpMap, "op");
        writeAttribute("inputs", Integer.valueOf(inputCount));
        writeEnumParameterWithDefault(gate, "filter", gateFilterMap, "filter", "none");
        writeEnumParameterWithDefault(gate, "sendOnInput", boolMapDirect, "sendOnInput", "true");
        // A trigger mask only makes sense across several inputs, so a single-input gate never gets
        // one even when selective triggering is on.
        if (inputCount > 1) {
            writeTriggerMask(gate, inputCount);
        }
        // Every input object in the list is written as its own input-obj element, in the order
        // getObjects returns them.
        writeObjectList(gate, "logicFunction.obj.input", "input-obj");
        writeObject(gate, "logicFunction.obj.output", "output-obj");
        writeLockObj(gate, "logicFunction.obj.lock");
        this.xmlWriter.close();
    }

    private void writeMultiplexers(ConfigTreeNode multiplexers) throws IOException {
        Enumeration enumeration = multiplexers.children();
        while (enumeration.hasMoreElements()) {
            writeMultiplexer((ConfigTreeNode) enumeration.nextElement());
        }
    }

    private void writeMultiplexer(ConfigTreeNode multiplexer) throws IOException {
        // The op is mapped first, because the mapped value picks the element name: values starting
        // with "mux" give mux, any other value gives demux.
        String op = toConfigValue(muxMap, multiplexer.getProperty("op"));
        this.xmlWriter.open(op.startsWith("mux") ? "mux" : "demux");
        writeStringParameter(multiplexer, "name", "name");
        writeAttribute("op", op);
        writeStringParameter(multiplexer, "dpt", "type");
        writeEnumParameterWithDefault(multiplexer, "sendOnControl", boolMapDirect, "sendOnControl", "false");
        writeObjectList(multiplexer, "logicFunction.obj.input", "input-obj");
        writeObjectList(multiplexer, "logicFunction.obj.output", "output-obj");
        // Control objects whose datapoint count is 1 are numbered by this counter, and any other
        // object is written as plain control-obj. Three one-count controls give control0-obj,
        // control1-obj and control2-obj. The counter advances only for those, so a plain
        // control-obj between them leaves no gap.
        int i = 0;
        for (CommObjectNode objectNode : (List<CommObjectNode>) multiplexer.getObjects("mux.obj.control")) {
            int count = objectNode.getDatapoint().getCount();
            writeNamedObject(objectNode, count == 1 ? "control" + i++ + "-obj" : "control-obj");
        }
        writeLockObj(multiplexer, "logicFunction.obj.lock");
        this.xmlWriter.close();
    }

    private void writeComparators(ConfigTreeNode comparators) throws IOException {
        Enumeration enumeration = comparators.children();
        while (enumeration.hasMoreElements()) {
            writeComparator((ConfigTreeNode) enumeration.nextElement());
        }
    }

    /**
     * Writes one comparator. With the "1o1c" object mode it compares one object against the
     * constant valueB; in any other mode it compares two inputs and may carry a trigger mask.
     */
    private void writeComparator(ConfigTreeNode comparator) throws IOException {
        this.xmlWriter.open("comparator");
        writeStringParameter(comparator, "name", "name");
        writeEnumParameterWithDefault(comparator, "op", comparisonMap, "op", "");
        writeParameterWithDefault(comparator, "objs", "objs", "2o");
        writeStringParameter(comparator, "dpt", "type");
        writeEnumParameterWithDefault(comparator, "format", valueLimitMap, "format", "");
        writeEnumParameterWithDefault(comparator, "sendOnInput", boolMapDirect, "sendOnInput", "true");
        writeParameterWithDefault(comparator, "hysteresis", "hysteresis", "0");
        writeParameterWithDefault(comparator, "threshold", "threshold", "0");
        // The actions for a true and a false result are written under the attribute names "true"
        // and "false", each dropped when it maps to its default.
        writeEnumParameterWithDefault(comparator, "actionTrue", comparatorActionMap, "true", "1");
        writeEnumParameterWithDefault(comparator, "actionFalse", comparatorActionMap, "false", "0");
        if ("1o1c".equals(comparator.getProperty("objs"))) {
            // valueB is formatted for the comparator's datapoint type using the parameter's own
            // scale code, so percent or angle constants are rescaled like scene values.
            ParameterTelegram valueB = (ParameterTelegram) comparator.getParam("valueB");
            String dpt = valueOrDefault(comparator.getProperty("dpt"), "");
            writeAttribute("valueB", formatValue(valueB.getValue(), dpt, valueB.getScaleCode()));
        } else {
            writeTriggerMask(comparator, 2);
        }
        writeObjectList(comparator, "comparator.obj.input", "input-obj");
        writeObject(comparator, "logicFunction.obj.output", "output-obj");
        writeLockObj(comparator, "logicFunction.obj.lock");
        this.xmlWriter.close();
    }

    private void writeDelayers(ConfigTreeNode delayers) throws IOException {
        Enumeration enumeration = delayers.children();
        while (enumeration.hasMoreElements()) {
            writeDelayer((ConfigTreeNode) enumeration.nextElement());
        }
    }

    /**
     * Writes one delayer with one input and one output object. Base and newEvent are always
     * written after mapping, while factor and type are written as stored.
     */
    private void writeDelayer(ConfigTreeNode delayer) throws IOException {
        this.xmlWriter.open("delayer");
        writeStringParameter(delayer, "name", "name");
        writeEnumParameter(delayer, "base", delayUnitMap, "delayBase");
        writeEnumParameter(delayer, "newEvent", cancelIgnoreMap, "cancelOnNext");
        writeStringParameter(delayer, "factor", "delayFactor");
        writeStringParameter(delayer, "dpt", "type");
        writeObject(delayer, "logicFunction.obj.input", "input-obj");
        writeObject(delayer, "logicFunction.obj.output", "output-obj");
        writeLockObj(delayer, "logicFunction.obj.lock");
        this.xmlWriter.close();
    }

    private void writeConverters(ConfigTreeNode converters) throws IOException {
        Enumeration enumeration = converters.children();
        while (enumeration.hasMoreElements()) {
            writeConverter((ConfigTreeNode) enumeration.nextElement());
        }
    }

    /**
     * Writes one converter. A "numeric" type records only the source datapoint type. Any other
     * type writes a format and the two constant output values, value0 and value1.
     */
    private void writeConverter(ConfigTreeNode converter) throws IOException {
        this.xmlWriter.open("converter");
        writeStringParameter(converter, "name", "name");
        writeStringParameter(converter, "dpt", "type");
        if ("numeric".equals(converter.getProperty("type"))) {
            writeStringParameter(converter, "fromDpt", "fromType");
        } else {
            writeEnumParameterWithDefault(converter, "format", valueLimitMap, "format", "");
            ParameterTelegram value0 = (ParameterTelegram) converter.getParam("value0");
            ParameterTelegram value1 = (ParameterTelegram) converter.getParam("value1");
            String dpt = (String) converter.getProperty("dpt");
            // Both constants are formatted for the converter's datapoint type with their own scale
            // codes. dpt must be non-null here, since formatValue calls equals on it.
            writeAttribute("value0", formatValue(value0.getValue(), dpt, value0.getScaleCode()));
            writeAttribute("value1", formatValue(value1.getValue(), dpt, value1.getScaleCode()));
        }
        writeObject(converter, "logicFunction.obj.input", "input-obj");
        writeObject(converter, "logicFunction.obj.output", "output-obj");
        writeLockObj(converter, "logicFunction.obj.lock");
        this.xmlWriter.close();
    }

    private void writeArithmeticFuncs(ConfigTreeNode arithmeticFuncs) throws IOException {
        Enumeration enumeration = arithmeticFuncs.children();
        while (enumeration.hasMoreElements()) {
            writeArithmeticFunc((ConfigTreeNode) enumeration.nextElement());
        }
    }

    /**
     * Writes one arithmetic function. It works like the comparator, except that op is written as
     * stored rather than mapped, and the inputs use their own object id.
     */
    private void writeArithmeticFunc(ConfigTreeNode arithmeticFunc) throws IOException {
        this.xmlWriter.open("arithmetic");
        writeStringParameter(arithmeticFunc, "name", "name");
        writeStringParameter(arithmeticFunc, "op", "op");
        writeParameterWithDefault(arithmeticFunc, "objs", "objs", "2o");
        writeStringParameter(arithmeticFunc, "dpt", "type");
        writeEnumParameterWithDefault(arithmeticFunc, "format", valueLimitMap, "format", "");
        writeEnumParameterWithDefault(arithmeticFunc, "sendOnInput", boolMapDirect, "sendOnInput", "true");
        if ("1o1c".equals(arithmeticFunc.getProperty("objs"))) {
            ParameterTelegram valueB = (ParameterTelegram) arithmeticFunc.getParam("valueB");
            // Unlike the comparator, valueB is scaled directly with no datapoint-based formatting,
            // so it must be a Number. Example: 50 with scale code 8 writes "127.5".
            writeAttribute("valueB", scaleValue((Number) valueB.getValue(), valueB.getScaleCode()));
        } else {
            writeTriggerMask(arithmeticFunc, 2);
        }
        writeObjectList(arithmeticFunc, "arithmetic.obj.input", "input-obj");
        writeObject(arithmeticFunc, "logicFunction.obj.output", "output-obj");
        writeLockObj(arithmeticFunc, "logicFunction.obj.lock");
        this.xmlWriter.close();
    }

    /**
     * Adds a lock-obj element only when the function has a lock object. The unlock and lock-value
     * settings go on that element, so a function without a lock writes neither.
     */
    private void writeLockObj(ConfigTreeNode logicFunction, String objId) throws IOException {
        CommObjectNode lockObj = logicFunction.getCommObject(objId);
        if (lockObj != null) {
            this.xmlWriter.open("lock-obj");
            writeEnumParameterWithDefault(logicFunction, "sendOnUnlock", boolMapDirect, "sendOnUnlock", "false");
            writeEnumParameterWithDefault(logicFunction, "lockValue", binaryMap, "lockValue", "1");
            writeObjectDetails(lockObj);
            this.xmlWriter.close();
        }
    }

    private void writeTriggerMask(ConfigTreeNode logicFunction, int inputCount) throws IOException {
        // Nothing is written unless selective triggering is on, and the flag must be present.
        // Input i sets bit i-1 when its trigger property is "1": three inputs with triggers 1 and
        // 3 set give 5.
        if ((Boolean) logicFunction.getProperty("selectiveTrigger")) {
            int triggerMask = 0;
            for (int i = 0; i < inputCount; i++) {
                if ("1".equals(logicFunction.getProperty("trigger" + (i + 1)))) {
                    triggerMask |= 1 << i;
                }
            }
            writeAttribute("triggerMask", String.valueOf(triggerMask));
        }
    }

    /**
     * Each zone's id is its position as is. Map areas and shortcuts write the same position to
     * refer to a zone, so changing either numbering breaks those references.
     */
    private void writeZones(ConfigTreeNode zones) throws IOException {
        this.xmlWriter.open("zones");
        Enumeration enumeration = zones.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode zone = (ConfigTreeNode) enumeration.nextElement();
            this.xmlWriter.open("zone");
            writeAttribute("id", Integer.toString(zone.getPosition()));
            writeStringParameter(zone, "name", "name");
            writeBackground("background", "bgWidth", "bgHeight", (BackgroundImage) zone.getProperty("zoneBg"));
            Enumeration pages = zone.children();
            while (pages.hasMoreElements()) {
                writePage((ConfigTreeNode) pages.nextElement(), true);
            }
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    /**
     * The section header is opened lazily, on the first child, so the page type comes from the
     * first component alone. An hvac first child makes the whole section an hvac page, even if
     * control components follow.
     */
    private void writePage(ConfigTreeNode pageNode, boolean writeIfEmpty) throws IOException {
        int written = 0;
        Enumeration children = pageNode.children();
        while (children.hasMoreElements()) {
            ConfigTreeNode componentNode = (ConfigTreeNode) children.nextElement();
            if (written == 0) {
                writeSectionHeader(pageNode);
                if (componentNode.getSectionId().equals("componentId.hvac")) {
                    writeAttribute("type", "hvac");
                } else {
                    writeAttribute("type", "control");
                    Object layout = pageNode.getProperty("layout");
                    // The headless layout is used when the page has no layout or the platform is
                    // headless. The platform is consulted only when a layout exists.
                    if (layout == null || platform.isHeadless()) {
                        layout = pageNode.getProperty("layoutHeadless");
                    }
                    writeAttribute("layout", layout, "");
                }
                written = 1;
            }
            writeComponent(componentNode);
        }
        // A page without components still yields a section of type "undefined" when writeIfEmpty
        // is true. Both callers pass true, so every page produces a section.
        if (written == 0 && writeIfEmpty) {
            writeSectionHeader(pageNode);
            writeAttribute("type", "undefined");
            written = 1;
        }
        // The section opened by writeSectionHeader is closed only here, and only if it was opened,
        // which keeps the element stack balanced for empty pages too.
        if (written != 0) {
            this.xmlWriter.close();
        }
    }

    /**
     * Opens section and leaves it open. The caller writes the type and components and must close
     * it.
     */
    private void writeSectionHeader(ConfigTreeNode pageNode) throws IOException {
        this.xmlWriter.open("section");
        writeStringParameter(pageNode, "name", "name");
        writeParameterWithDefault(pageNode, "icon", "icon", "");
        writeOptionalEnumParameter(pageNode, "accessLevel", "accessLevel");
    }

    /**
     * Writes one component, choosing the element by section id. An id that matches no branch
     * writes nothing and returns normally.
     */
    private void writeComponent(ConfigTreeNode component) throws IOException {
        String id = component.getSectionId();
        if (id.equals("componentId.undefined")) {
            this.xmlWriter.open("empty-control");
            writeStringParameter(component, "name", "name");
            this.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.indicator")) {
            this.xmlWriter.open("indicator");
            writeStatus(component);
            // Each object of the indicator is written as value-obj, in the order the object map
            // yields its values.
            for (CommObjectNode objectNode : (Collection<CommObjectNode>) component.getObjectMap().values()) {
                writeNamedObject(objectNode, "value-obj");
            }
            this.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.pushButton")) {
            this.xmlWriter.open("push-button");
            writeStatus(component);
            // A missing dpt becomes "", and the formatted values then take the plain toString path
            // in formatValue.
            String dpt = valueOrDefault(component.getProperty("dpt"), "");
            String mode = (String) component.getProperty("mode");
            // Each mode writes its own value attributes, formatted for the datapoint type without
            // editor scaling. Any mode other than single, flank, press, options or toggle throws,
            // leaving push-button open.
            if ("single".equals(mode)) {
                writeAttribute("mode", "single");
                writeFormattedValue("value", dpt, component.getProperty("value"));
            } else if ("flank".equals(mode)) {
                writeAttribute("mode", "flank");
                writeFormattedValue("pressValue", dpt, component.getProperty("pressValue"));
                writeFormattedValue("releaseValue", dpt, component.getProperty("releaseValue"));
            } else if ("press".equals(mode)) {
                writeAttribute("mode", "press");
                writeFormattedValue("shortPressValue", dpt, component.getProperty("shortPressValue"));
                writeFormattedValue("longPressValue", dpt, component.getProperty("longPressValue"));
            } else if ("options".equals(mode)) {
                writeAttribute("mode", "options");
                writeEnumParameter(component, "optionType", displayModeMap, "options");
            } else {
                if (!"toggle".equals(mode)) {
                    throw new RuntimeException("Invalid push button mode: " + mode);
                }
                // In toggle mode the mode attribute comes from the toggle property mapped through
                // toggleModeMap, rather than being the literal mode name.
                writeEnumParameter(component, "toggle", toggleModeMap, "mode");
            }
            for (CommObjectNode objectNode : (Collection<CommObjectNode>) component.getObjectMap().values()) {
                writeNamedObject(objectNode, "value-obj");
            }
            // Options are written after the value objects, keeping every attribute on push-button
            // ahead of its child elements, as everywhere in this writer.
            writeOptions(component, dpt);
            this.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.lamp")) {
            CommObjectNode dimObj = component.getCommObject("lamp.obj.dim");
            CommObjectNode valueObj = component.getCommObject("lamp.obj.value");
            String mode = "simple";
            // Without a dim or value object the lamp is plain on/off and its mode is "simple".
            // With either object, the long-press property must be "direct" or "dialog", or the
            // write throws before lamp is opened.
            if (dimObj != null || valueObj != null) {
                String longPress = (String) component.getProperty("longPress");
                if ("direct".equals(longPress)) {
                    mode = "direct";
                } else {
                    if (!"dialog".equals(longPress)) {
                        throw new RuntimeException("Invalid option: " + longPress);
                    }
                    mode = "dialog";
                }
            }
            this.xmlWriter.open("lamp");
            writeStringParameter(component, "name", "name");
            writeAttribute("mode", mode);
            writeObject(component, "attrib.variable.value.conmutacion", "switch-obj");
            // writeNamedObject tolerates null, so the dimmer and value elements appear only when
            // those objects exist.
            writeNamedObject(dimObj, "dimmer-obj");
            writeNamedObject(valueObj, "value-obj");
            writeObject(component, "lamp.obj.switchStatus", "switch-status-obj");
            writeObject(component, "lamp.obj.valueStatus", "value-status-obj");
            this.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.blind")) {
            this.xmlWriter.open("blind");
            writeStringParameter(component, "name", "name");
            writeObject(component, "blind.obj.move", "move-obj");
            writeObject(component, "blind.obj.step", "step-obj");
            writeObject(component, "blind.obj.value", "value-obj");
            writeObject(component, "blind.obj.upStatus", "up-status-obj");
            writeObject(component, "blind.obj.downStatus", "down-status-obj");
            writeObject(component, "blind.obj.valueStatus", "value-status-obj");
            this.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.hvac")) {
            this.xmlWriter.open("hvac");
            String type = (String) component.getProperty("type");
            // The type attribute is the mapped value, while every branch below compares the raw
            // type.
            writeAttribute("type", toConfigValue(deviceTypeMap, type));
            // Intesis gateway model: 1 ME, 2 PA, 3 DK-AC, 4 DK-RC, 5 MH
            int intesisModel = 0;
            // Only the model-carrying type reads a model and turns it into a code from 1 to 5. An
            // unlisted model string keeps code 0.
            if ("intesis".equals(type)) {
                String model = (String) component.getProperty("model-intesis");
                writeAttribute("model", model);
                if ("ME-AC-KNX-1i".equals(model)) {
                    intesisModel = 1;
                } else if ("PA-AC-KNX-1i".equals(model)) {
                    intesisModel = 2;
                } else if ("DK-AC-KNX-1i".equals(model)) {
                    intesisModel = 3;
                } else if ("DK-RC-KNX-1".equals(model)) {
                    intesisModel = 4;
                } else if ("MH-RC-KNX-1i".equals(model)) {
                    intesisModel = 5;
                }
            } else if ("irsc".equals(type)) {
                // The version attribute is dropped when it equals "old".
                writeParameterWithDefault(component, "version-irsc", "version", "old");
            }
            // The type sets the thermostat mode, machine mode and allowed machine-mode letters.
            // Any type not handled here throws, leaving hvac open.
            if ("standard".equals(type)) {
                writeEnumParameter(component, "tMode", dataTypeMap, "thermostatMode");
                writeAttribute("machineMode", "none");
            } else if ("hc".equals(type) || "fancoil".equals(type)) {
                // Letters are appended in the fixed order a h c v d for each enabled mode flag:
                // auto and cool alone give "ac". Each flag must be present.
                String machineModes = "";
                if ((Boolean) component.getProperty("mModeAuto")) {
                    machineModes = machineModes + "a";
                }
                if ((Boolean) component.getProperty("mModeHeat")) {
                    machineModes = machineModes + "h";
                }
                if ((Boolean) component.getProperty("mModeCool")) {
                    machineModes = machineModes + "c";
                }
                if ((Boolean) component.getProperty("mModeVent")) {
                    machineModes = machineModes + "v";
                }
                if ((Boolean) component.getProperty("mModeDry")) {
                    machineModes = machineModes + "d";
                }
                writeEnumParameter(component, "tMode", dataTypeMap, "thermostatMode");
                writeEnumParameter(component, "mMode", machineModeMap, "machineMode");
                writeAttribute("machineModes", machineModes);
            } else if ("mitsubishi".equals(type) || "irsc".equals(type)) {
                writeAttribute("thermostatMode", "none");
                writeAttribute("machineMode", "1byte");
                writeAttribute("machineModes", "ahdcv");
            } else if ("intesis".equals(type)) {
                // "c" and "d" are always allowed. A, v and h are added unless the model makes them
                // optional and the flag is off. For model 2 with only the vent flag set, the
                // letters are "cdav"; for model 5 with no flags, "cdvh". The p and q letters
                // always depend on their flags.
                boolean heatOptional = intesisModel == 2;
                boolean ventOptional = intesisModel == 1 || intesisModel == 2;
                boolean autoOptional = intesisModel == 5;
                String machineModes = "cd";
                if (!autoOptional || (Boolean) component.getProperty("mModeAuto")) {
                    machineModes = machineModes + "a";
                }
                if (!ventOptional || (Boolean) component.getProperty("mModeVent")) {
                    machineModes = machineModes + "v";
                }
                if (!heatOptional || (Boolean) component.getProperty("mModeHeat")) {
                    machineModes = machineModes + "h";
                }
                if ((Boolean) component.getProperty("mModeHeatPlus")) {
                    machineModes = machineModes + "p";
                }
                if ((Boolean) component.getProperty("mModeCoolPlus")) {
                    machineModes = machineModes + "q";
                }
                writeAttribute("thermostatMode", "none");
                writeAttribute("machineMode", "1byte");
                writeAttribute("machineModes", machineModes);
            } else {
                throw new RuntimeException("Unknown type: " + type);
            }
            // Fan speed and vane strings are constant for the first type. For the model-carrying
            // type each is written only when its Boolean flag is set, and its content depends on
            // the model code.
            if ("mitsubishi".equals(type)) {
                writeAttribute("fanSpeeds", "al12h");
                writeAttribute("vanePos", "ah123vs");
            } else if ("intesis".equals(type)) {
                if ((Boolean) component.getProperty("fanSpeed")) {
                    String fanSpeeds = "";
                    switch (intesisModel) {
                        case 1:
                            String speeds = (String) component.getProperty("fanSpeeds");
                            // Model 1 takes the configured speeds and appends "a" when auto is
                            // allowed: "123" with auto becomes "123a".
                            fanSpeeds = speeds + ((Boolean) component.getProperty("fanSpeedsAuto") ? "a" : "");
                            break;
                        case 2:
                            fanSpeeds = "12345a";
                            break;
                        case 3:
                            fanSpeeds = "12345a";
                            break;
                        case 4:
                        case 5:
                            // Models 4 and 5 use the configured speeds unchanged. Code 0 matches
                            // no case, so it writes an empty string when the flag is set.
                            fanSpeeds = (String) component.getProperty("fanSpeeds");
                            break;
                    }
                    writeAttribute("fanSpeeds", fanSpeeds);
                }
                if ((Boolean) component.getProperty("vanePos")) {
                    String vanePos = "";
                    switch (intesisModel) {
                        case 1:
                            String positions = (String) component.getProperty("vanePositions");
                            // Model 1 always appends "s" to the configured positions and then "a"
                            // when auto is allowed: "1234" with auto becomes "1234sa".
                            vanePos = (positions + "s") + ((Boolean) component.getProperty("vanePositionsAuto") ? "a" : "");
                            break;
                        case 2:
                            vanePos = "12345a";
                            break;
                        case 3:
                            vanePos = "st";
                            break;
                        case 4:
                            vanePos = "12345s";
                            break;
                        case 5:
                            vanePos = "1234s";
                            break;
                    }
                    writeAttribute("vanePos", vanePos);
                }
                if ((Boolean) component.getProperty("vanePosH")) {
                    String vanePosH = "";
                    // Only models 2 and 3 have a horizontal vane string. Any other code writes an
                    // empty vanePosH when the flag is set.
                    switch (intesisModel) {
                        case 2:
                            vanePosH = "12345a";
                            break;
                        case 3:
                            vanePosH = "st";
                            break;
                    }
                    writeAttribute("vanePosH", vanePosH);
                }
            }
            // The temperature limits are dropped when empty or missing.
            writeParameterWithDefault(component, "maxTargetTemp", "maxTargetTemp", "");
            writeParameterWithDefault(component, "minTargetTemp", "minTargetTemp", "");
            // The model-carrying type is always marked enabled. Other types are marked enabled
            // only when the property holds the string "true".
            if ("intesis".equals(type) || "true".equals((String) component.getProperty("alwaysEnabled"))) {
                writeAttribute("alwaysEnabled", "true");
            }
            // Each candidate object is written only if present. Some element names, such as
            // activate-obj, mmode-obj and fan-speed-obj, are shared by two ids, so which one
            // appears depends on which object the component holds.
            writeObject(component, "hvac.obj.activate.io", "activate-obj");
            writeObject(component, "hvac.obj.activate.o", "activate-obj");
            writeObject(component, "hvac.obj.activate.i", "activate-status-obj");
            writeObject(component, "hvac.obj.tMode", "tmode-obj");
            writeObject(component, "hvac.obj.tMode.comfort", "comfort-tmode-obj");
            writeObject(component, "hvac.obj.tMode.standby", "standby-tmode-obj");
            writeObject(component, "hvac.obj.tMode.economy", "economy-tmode-obj");
            writeObject(component, "hvac.obj.tMode.protect", "protect-tmode-obj");
            writeObject(component, "hvac.obj.targetTemp", "target-temp-obj");
            writeObject(component, "hvac.obj.currentTemp", "current-temp-obj");
            writeObject(component, "hvac.obj.mMode.auto", "auto-mmode-obj");
            writeObject(component, "hvac.obj.mMode.heat", "heat-mmode-obj");
            writeObject(component, "hvac.obj.mMode.cool", "cool-mmode-obj");
            writeObject(component, "hvac.obj.mMode.dry", "dry-mmode-obj");
            writeObject(component, "hvac.obj.mMode.vent", "vent-mmode-obj");
            writeObject(component, "hvac.obj.mMode.hc", "hc-mmode-obj");
            writeObject(component, "hvac.obj.mMode.io", "mmode-obj");
            writeObject(component, "hvac.obj.mMode.o", "mmode-obj");
            writeObject(component, "hvac.obj.mMode.i", "mmode-status-obj");
            writeObject(component, "hvac.obj.mMode.heatPlus.o", "heat-plus-mmode-obj");
            writeObject(component, "hvac.obj.mMode.heatPlus.i", "heat-plus-mmode-status-obj");
            writeObject(component, "hvac.obj.mMode.coolPlus.o", "cool-plus-mmode-obj");
            writeObject(component, "hvac.obj.mMode.coolPlus.i", "cool-plus-mmode-status-obj");
            writeObject(component, "hvac.obj.fanSpeedPct.io", "fan-speed-obj");
            writeObject(component, "hvac.obj.fanSpeed.o", "fan-speed-obj");
            writeObject(component, "hvac.obj.fanSpeed.i", "fan-speed-status-obj");
            writeObject(component, "hvac.obj.fanSpeedAuto.o", "fan-speed-auto-obj");
            writeObject(component, "hvac.obj.fanSpeedAuto.i", "fan-speed-auto-status-obj");
            writeObject(component, "hvac.obj.vane.o", "vane-obj");
            writeObject(component, "hvac.obj.vane.i", "vane-status-obj");
            writeObject(component, "hvac.obj.vanePos.o", "vane-pos-obj");
            writeObject(component, "hvac.obj.vanePos.i", "vane-pos-status-obj");
            writeObject(component, "hvac.obj.vaneAuto.o", "vane-auto-obj");
            writeObject(component, "hvac.obj.vaneAuto.i", "vane-auto-status-obj");
            writeObject(component, "hvac.obj.vaneSwing.o", "vane-swing-obj");
            writeObject(component, "hvac.obj.vaneSwing.i", "vane-swing-status-obj");
            writeObject(component, "hvac.obj.vaneHPos.o", "vaneh-pos-obj");
            writeObject(component, "hvac.obj.vaneHPos.i", "vaneh-pos-status-obj");
            writeObject(component, "hvac.obj.vaneHAuto.o", "vaneh-auto-obj");
            writeObject(component, "hvac.obj.vaneHAuto.i", "vaneh-auto-status-obj");
            writeObject(component, "hvac.obj.vaneHSwing.o", "vaneh-swing-obj");
            writeObject(component, "hvac.obj.vaneHSwing.i", "vaneh-swing-status-obj");
            this.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.regulation")) {
            writeRegulation(component);
            return;
        }
        if (id.equals("componentId.numberKeypad")) {
            writeNumberKeypad(component);
            return;
        }
        if (id.equals("componentId.textKeypad")) {
            writeTextKeypad(component);
            return;
        }
        if (id.equals("componentId.sceneButton")) {
            this.xmlWriter.open("scene-button");
            writeStringParameter(component, "name", "name");
            // A missing scene, or the none entity, writes no id. Otherwise the scene's position
            // minus one is written, the same zero-based numbering the scene definitions use.
            ConfigTreeNode scene = (ConfigTreeNode) component.getProperty("attrib.parameter.id.escena.asociada");
            if (scene != null && !scene.getSectionId().equals("entityType.none")) {
                writeAttribute("id", String.valueOf(scene.getPosition() - 1));
            }
            writeEnumParameterWithDefault(component, "memorize", boolMapDirect, "memorize", "true");
            this.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.forcedButton")) {
            this.xmlWriter.open("forced-button");
            writeStringParameter(component, "name", "name");
            // The status must be "text" or "icon". Any other value throws after forced-button has
            // been opened. Each of the four state strings is dropped when empty.
            String status = (String) component.getProperty("status");
            if ("text".equals(status)) {
                writeAttribute("status", "text");
                writeAttribute("textUnforcedOff", component.getProperty("textUnforcedOff"), "");
                writeAttribute("textUnforcedOn", component.getProperty("textUnforcedOn"), "");
                writeAttribute("textForcedOff", component.getProperty("textForcedOff"), "");
                writeAttribute("textForcedOn", component.getProperty("textForcedOn"), "");
            } else {
                if (!"icon".equals(status)) {
                    throw new RuntimeException("Unexpected option: " + status);
                }
                writeAttribute("status", "icon");
                writeAttribute("iconUnforcedOff", component.getProperty("iconUnforcedOff"), "");
                writeAttribute("iconUnforcedOn", component.getProperty("iconUnforcedOn"), "");
                writeAttribute("iconForcedOff", component.getProperty("iconForcedOff"), "");
                writeAttribute("iconForcedOn", component.getProperty("iconForcedOn"), "");
            }
            writeObject(component, "attrib.variable.value.conmutacion", "switch-obj");
            writeObject(component, "attrib.object.id.accionamiento.forzado", "forced-obj");
            this.xmlWriter.close();
            return;
        }
        // Writes the separate channel objects and the combined RGB objects, each only if the
        // component holds it.
        if (id.equals("componentId.color")) {
            this.xmlWriter.open("color-control");
            writeStringParameter(component, "name", "name");
            writeObject(component, "color.obj.rValue", "r-value-obj");
            writeObject(component, "color.obj.gValue", "g-value-obj");
            writeObject(component, "color.obj.bValue", "b-value-obj");
            writeObject(component, "color.obj.rValueStatus", "r-value-status-obj");
            writeObject(component, "color.obj.gValueStatus", "g-value-status-obj");
            writeObject(component, "color.obj.bValueStatus", "b-value-status-obj");
            writeObject(component, "color.obj.rgbValue", "rgb-value-obj");
            writeObject(component, "color.obj.rgbValueStatus", "rgb-value-status-obj");
            this.xmlWriter.close();
        }
    }

    private void writeOptions(ConfigTreeNode node, String dpt) throws IOException {
        // A missing options property writes nothing. Otherwise its text is parsed as the option
        // count, and the 1-based properties text1..textN or icon1..iconN and value1..valueN are
        // read for each option.
        Object options = node.getProperty("options");
        if (options != null) {
            String optionType = (String) node.getProperty("optionType");
            int optionCount = Integer.parseInt(options.toString());
            for (int i = 0; i < optionCount; i++) {
                // Only "text" and "icon" option types produce elements. Any other type runs the
                // loop but writes nothing.
                if ("text".equals(optionType)) {
                    this.xmlWriter.open("option");
                    writeAttribute("text", node.getProperty("text" + (i + 1)), "");
                    writeFormattedValue("value", dpt, node.getProperty("value" + (i + 1)));
                    this.xmlWriter.close();
                } else if ("icon".equals(optionType)) {
                    this.xmlWriter.open("option");
                    writeAttribute("icon", node.getProperty("icon" + (i + 1)), "");
                    writeFormattedValue("value", dpt, node.getProperty("value" + (i + 1)));
                    this.xmlWriter.close();
                }
            }
        }
    }

    private void writeFormattedValue(String name, String dpt, Object value) throws IOException {
        // Passing -1 as the editor type means values are never rescaled here, only formatted by
        // datapoint type.
        writeAttribute(name, formatValue(value, dpt, -1));
    }

    /**
     * Writes a regulation element from its status attributes and all of its objects. The number
     * and text keypad writers below repeat this shape under other element names.
     */
    private void writeRegulation(ConfigTreeNode component) throws IOException {
        this.xmlWriter.open("regulation");
        writeStatus(component);
        for (CommObjectNode objectNode : (Collection<CommObjectNode>) component.getObjectMap().values()) {
            writeNamedObject(objectNode, "value-obj");
        }
        this.xmlWriter.close();
    }

    private void writeNumberKeypad(ConfigTreeNode component) throws IOException {
        this.xmlWriter.open("number-keypad");
        writeStatus(component);
        for (CommObjectNode objectNode : (Collection<CommObjectNode>) component.getObjectMap().values()) {
            writeNamedObject(objectNode, "value-obj");
        }
        this.xmlWriter.close();
    }

    private void writeTextKeypad(ConfigTreeNode component) throws IOException {
        this.xmlWriter.open("text-keypad");
        writeStatus(component);
        for (CommObjectNode objectNode : (Collection<CommObjectNode>) component.getObjectMap().values()) {
            writeNamedObject(objectNode, "value-obj");
        }
        this.xmlWriter.close();
    }

    private void writeStatus(ConfigTreeNode component) throws IOException {
        // Writes the common type, name and status attributes, plus any formatting and limits that
        // the status kind needs. It runs before the caller writes any object element.
        writeStringParameter(component, "dpt", "type");
        writeStringParameter(component, "name", "name");
        String status = (String) component.getProperty("status");
        boolean isBar = false;
        String statusType;
        // Status kinds collapse to four written values. fixedText, freeText, date, time, text and
        // number give "text"; fixedIcon and icon give "icon"; bar gives "bar"; anything else,
        // including null, gives "none".
        if ("fixedText".equals(status)) {
            // The fixed text and fixed icon have no default here, so they are written even when
            // empty. The on/off icons and texts are dropped when empty.
            writeAttribute("text", valueOrDefault(component.getProperty("attrib.variable.value.texto"), ""));
            statusType = "text";
        } else if ("fixedIcon".equals(status)) {
            writeAttribute("icon", valueOrDefault(component.getProperty("attrib.parameter.id.icono"), ""));
            statusType = "icon";
        } else if ("bar".equals(status)) {
            writeValueFormat(component);
            isBar = true;
            statusType = "bar";
        } else if ("freeText".equals(status)) {
            statusType = "text";
        } else if ("date".equals(status)) {
            statusType = "text";
        } else if ("time".equals(status)) {
            statusType = "text";
        } else if ("icon".equals(status)) {
            writeAttribute("iconOn", valueOrDefault(component.getProperty("attrib.parameter.id.icono.on"), ""), "");
            writeAttribute("iconOff", valueOrDefault(component.getProperty("attrib.parameter.id.icono.off"), ""), "");
            statusType = "icon";
        } else if ("text".equals(status)) {
            writeAttribute("textOn", valueOrDefault(component.getProperty("attrib.parameter.id.texto.on"), ""), "");
            writeAttribute("textOff", valueOrDefault(component.getProperty("attrib.parameter.id.texto.off"), ""), "");
            statusType = "text";
        } else if ("number".equals(status)) {
            writeValueFormat(component);
            statusType = "text";
        } else {
            statusType = "none";
        }
        writeAttribute("status", statusType);
        Boolean limits = (Boolean) component.getProperty("limits");
        boolean hasLimits = limits != null && limits.booleanValue();
        // A bar always writes its limits. Any status writes them when the limits flag is true, and
        // only then are the *Send copies added.
        if (isBar || hasLimits) {
            writeLimits(component, hasLimits);
        }
    }

    private void writeMaps(ConfigTreeNode maps) throws IOException {
        this.xmlWriter.open("maps");
        // backButton is dropped when it equals "home".
        writeParameterWithDefault(maps, "backButton", "backButton", "home");
        Enumeration enumeration = maps.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode map = (ConfigTreeNode) enumeration.nextElement();
            this.xmlWriter.open("map");
            // Map ids are their positions as is, which is the number that map-ref targets write.
            writeAttribute("id", Integer.toString(map.getPosition()));
            writeStringParameter(map, "name", "name");
            writeBackground("background", "bgWidth", "bgHeight", (BackgroundImage) map.getProperty("image"));
            Enumeration areas = map.children();
            while (areas.hasMoreElements()) {
                ConfigTreeNode area = (ConfigTreeNode) areas.nextElement();
                ConfigTreeNode target = (ConfigTreeNode) area.getProperty("target");
                // An area whose target is missing or the none entity becomes empty-ref. A map
                // target gives map-ref and a zone target gives zone-ref. Any other target throws,
                // leaving map and maps open.
                if (target != null && !target.getSectionId().equals("entityType.none")) {
                    if (target.getSectionId().equals("sectionId.map")) {
                        this.xmlWriter.open("map-ref");
                        writeAttribute("map", String.valueOf(target.getPosition()));
                    } else {
                        if (!target.getSectionId().equals("sectionId.zone")) {
                            throw new RuntimeException("Unknown target: " + target);
                        }
                        this.xmlWriter.open("zone-ref");
                        writeAttribute("zone", String.valueOf(target.getPosition()));
                    }
                } else {
                    this.xmlWriter.open("empty-ref");
                }
                // Every area kind carries the polygon and its name, whichever reference element
                // was opened.
                writeAttribute("polygon", polygonToString((Polygon) area.getProperty("polygon")));
                writeStringParameter(area, "name", "name");
                this.xmlWriter.close();
            }
            this.xmlWriter.close();
        }
        Object shortcuts = maps.getProperty("shortcuts");
        if (shortcuts != null) {
            // Shortcuts are numbered from 1 to the parsed count. Unlike area targets, each
            // shortcut target must be non-null. The none entity writes an icon with no zone.
            int shortcutCount = Integer.parseInt(shortcuts.toString());
            for (int i = 1; i <= shortcutCount; i++) {
                String icon = (String) maps.getProperty("shortcutIcon" + i);
                ConfigTreeNode shortcutTarget = (ConfigTreeNode) maps.getProperty("shortcutTarget" + i);
                this.xmlWriter.open("shortcut");
                writeAttribute("icon", icon);
                if (!shortcutTarget.getSectionId().equals("entityType.none")) {
                    writeAttribute("zone", String.valueOf(shortcutTarget.getPosition()));
                }
                this.xmlWriter.close();
            }
        }
        this.xmlWriter.close();
    }

    private static String polygonToString(Polygon polygon) {
        // Joins points as "x,y" with " ; " between them: points (10,20) and (30,40) give "10,20 ;
        // 30,40". A polygon with no points gives an empty string.
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Point point : polygon.getPoints()) {
            if (i++ > 0) {
                sb.append(" ; ");
            }
            sb.append(point.x).append(',').append(point.y);
        }
        return sb.toString();
    }

    private void writeNotifications(ConfigTreeNode notifications) throws IOException {
        this.xmlWriter.open("notifications");
        Enumeration enumeration = notifications.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode notification = (ConfigTreeNode) enumeration.nextElement();
            this.xmlWriter.open("notification");
            writeStringParameter(notification, "name", "name");
            writeStringParameter(notification, "dpt", "type");
            // Only non-DPT1 notifications get value formatting attributes.
            if (!"DPT1".equals(notification.getProperty("dpt"))) {
                writeValueFormat(notification);
            }
            // The subject is written in the form SubjectEncoder produces and must be non-null for
            // the cast. The plain text is written unchanged.
            writeAttribute("subj", SubjectEncoder.encode((String) notification.getProperty("subj")));
            writeStringParameter(notification, "text", "text");
            writeEnumParameter(notification, "trigger", triggerMap, "trigger");
            // Three object ids, one per value size, share the value-obj element name, and only
            // those present are written.
            writeObject(notification, "notification.object.1bit", "value-obj");
            writeObject(notification, "notification.object.1byte", "value-obj");
            writeObject(notification, "notification.object.2bytes", "value-obj");
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeGsmActions(ConfigTreeNode gsmActions) throws IOException {
        this.xmlWriter.open("actions");
        ConfigTreeNode callAction = (ConfigTreeNode) gsmActions.getProperty("callAction");
        // callAction is written only for a real target, using its position unchanged.
        if (callAction != null && !callAction.getSectionId().equals("entityType.none")) {
            writeAttribute("callAction", Integer.valueOf(callAction.getPosition()));
        }
        Enumeration enumeration = gsmActions.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode action = (ConfigTreeNode) enumeration.nextElement();
            this.xmlWriter.open("action");
            writeStringParameter(action, "name", "name");
            writeStringParameter(action, "dpt", "type");
            // Non-DPT1 actions get value formatting. The default value is always written as
            // stored.
            if (!"DPT1".equals(action.getProperty("dpt"))) {
                writeValueFormat(action);
            }
            writeStringParameter(action, "defaultValue", "defaultValue");
            writeObject(action, "gsmAction.object.1bit", "value-obj");
            writeObject(action, "gsmAction.object.1byte", "value-obj");
            writeObject(action, "gsmAction.object.2bytes", "value-obj");
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    /**
     * Same shape as the email notifications, but without a subject attribute.
     */
    private void writeGsmNotifications(ConfigTreeNode notifications) throws IOException {
        this.xmlWriter.open("notifications");
        Enumeration enumeration = notifications.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode notification = (ConfigTreeNode) enumeration.nextElement();
            this.xmlWriter.open("notification");
            writeStringParameter(notification, "name", "name");
            writeStringParameter(notification, "dpt", "type");
            if (!"DPT1".equals(notification.getProperty("dpt"))) {
                writeValueFormat(notification);
            }
            writeStringParameter(notification, "text", "text");
            writeEnumParameter(notification, "trigger", triggerMap, "trigger");
            writeObject(notification, "notification.object.1bit", "value-obj");
            writeObject(notification, "notification.object.1byte", "value-obj");
            writeObject(notification, "notification.object.2bytes", "value-obj");
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeDoorPhone(ConfigTreeNode doorPhone) throws IOException {
        String type = (String) doorPhone.getProperty("type");
        // More than one station gives a door-phones list with the shared type and the video flag,
        // and each entry writes a type only when its own differs. Exactly one station gives a
        // single door-phone element that always carries a type. None writes nothing.
        int childCount = doorPhone.getChildCount();
        if (childCount > 1) {
            this.xmlWriter.open("door-phones");
            writeAttribute("enabled", "true");
            writeAttribute("type", type);
            writeEnumParameterWithDefault(doorPhone, "videoOnCallsOnly", boolMapDirect, "videoOnCallsOnly", "false");
            Enumeration enumeration = doorPhone.children();
            while (enumeration.hasMoreElements()) {
                this.xmlWriter.open("door-phone");
                writeDoorPhoneEntry((ConfigTreeNode) enumeration.nextElement(), type, true);
                this.xmlWriter.close();
            }
            this.xmlWriter.close();
            return;
        }
        if (childCount == 1) {
            this.xmlWriter.open("door-phone");
            writeAttribute("enabled", "true");
            writeEnumParameterWithDefault(doorPhone, "videoOnCallsOnly", boolMapDirect, "videoOnCallsOnly", "false");
            writeDoorPhoneEntry((ConfigTreeNode) doorPhone.getChildAt(0), type, false);
            this.xmlWriter.close();
        }
    }

    private void writeDoorPhoneEntry(ConfigTreeNode station, String type, boolean inList) throws IOException {
        // Collects extra name/value pairs that are written after the main attributes as nested
        // attribute elements. Hashtable enumerates its entries in no defined order.
        Hashtable<String, String> attributes = new Hashtable<>();
        // a single door phone carries its own type; in a list only a differing station type is written
        boolean writeType = !inList;
        String stationType = (String) station.getProperty("stationType");
        // A station type that differs from the shared type replaces it for the rest of this entry,
        // so every later type check uses the station's own type. In a list of type A, a station of
        // type B writes type "B".
        if (stationType != null && !stationType.equals(type)) {
            type = stationType;
            writeType = true;
        }
        if (writeType) {
            writeAttribute("type", type);
        }
        writeStringParameter(station, "name", "name");
        writeStringParameter(station, "sipUser", "sipUser");
        if ("behnke-v2".equals(type)) {
            writeParameterWithDefault(station, "behnkeSeries", "behnkeSeries", "");
        } else if ("2n-helios-ip-pro".equals(type)) {
            Boolean heliosPro = (Boolean) station.getProperty("heliosPro");
            attributes.put("HeliosProFeatures", heliosPro.toString());
            // For this type the pro flag is always recorded, and MJPEG is flagged when the flag is
            // off or the encoding is "mjpeg". heliosPro must be non-null.
            if (!heliosPro.booleanValue() || "mjpeg".equals(station.getProperty("videoEncoding"))) {
                attributes.put("HeliosMjpeg", "true");
            }
        }
        ConfigTreeNode camera = (ConfigTreeNode) station.getProperty("cameraRef");
        // A referenced camera is written as its position minus one. Only without one are the video
        // path and stream type written, each only when its parameter is enabled, and the stream
        // type is dropped when it equals "http-mjpeg".
        if (camera != null) {
            writeAttribute("extCamera", Integer.valueOf(camera.getPosition() - 1));
        } else {
            writeOptionalParameter(station, "videoPath", "videoPath");
            writeParameterIfEnabled(station, "streamType", "streamType", "http-mjpeg");
        }
        writeStringParameter(station, "doorActions", "doorActions");
        String extraButton = (String) station.getProperty("extraButton");
        // door2, doorLamp and none each set their own attributes. Any other value writes none of
        // them.
        if ("door2".equals(extraButton)) {
            writeAttribute("door2Enabled", "true");
        } else if ("doorLamp".equals(extraButton)) {
            writeAttribute("doorLampEnabled", "true");
            writeStringParameter(station, "doorLampTime", "doorLampTime");
        } else if ("none".equals(extraButton)) {
            writeAttribute("door2Enabled", "false");
        }
        // For this type, the "new" action style writes two fixed action paths, and any other value
        // records the old-actions flag among the extra attributes. Every other type writes its own
        // optional action paths.
        if ("mobotix-t24".equals(type)) {
            String mobotixActions = (String) station.getProperty("mobotixActions");
            if ("new".equals(mobotixActions)) {
                writeAttribute("mobotixActions", mobotixActions);
                writeAttribute("action1", "/control/rcontrol?action=sigout&profile=~Door");
                writeAttribute("action2", "/control/rcontrol?action=sigout&profile=~LightTimer");
            } else {
                attributes.put("MobotixOldActions", "true");
            }
        } else {
            writeOptionalParameter(station, "action1Path", "action1");
            writeOptionalParameter(station, "action2Path", "action2");
        }
        // The source property depends on hasSeparateCamIp, but the attribute is always named
        // ipAddress. The flag must be present.
        writeStringParameter(station, (Boolean) station.getProperty("hasSeparateCamIp") ? "camIpAddress" : "ipAddress", "ipAddress");
        writeStringParameter(station, "username", "username");
        writeStringParameter(station, "password", "password");
        // This gateway type always writes its dedicated HTTP port. Other types write HTTP and RTSP
        // ports only when those parameters are enabled and non-empty.
        if ("tcs-gateway".equals(type)) {
            writeStringParameter(station, "tcsHttpPort", "httpPort");
        } else {
            writeOptionalParameter(station, "httpPort", "httpPort");
            writeOptionalParameter(station, "rtspPort", "rtspPort");
        }
        // The attributes element appears only when at least one extra pair was collected.
        if (!attributes.isEmpty()) {
            this.xmlWriter.open("attributes");
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                this.xmlWriter.open("attribute");
                writeAttribute("name", entry.getKey());
                writeAttribute("value", entry.getValue());
                this.xmlWriter.close();
            }
            this.xmlWriter.close();
        }
        // Events are written only when the flag is on. Each event object must also have at least
        // one group address, or it is skipped.
        if (!(Boolean) station.getProperty("doorPhoneEvents")) {
            return;
        }
        this.xmlWriter.open("events");
        writeObjectIfPresent(station, "doorPhone.obj.incoming", "incoming-obj");
        writeObjectIfPresent(station, "doorPhone.obj.inprogress", "inprogress-obj");
        writeObjectIfPresent(station, "doorPhone.obj.door1", "door1-obj");
        writeObjectIfPresent(station, "doorPhone.obj.door2", "door2-obj");
        writeObjectIfPresent(station, "doorPhone.obj.openDoor1", "open-door1-obj");
        writeObjectIfPresent(station, "doorPhone.obj.openDoor2", "open-door2-obj");
        this.xmlWriter.close();
    }

    private void writeTelephony(ConfigTreeNode telephony) throws IOException {
        // Nothing is written unless the telephony feature is enabled.
        if (!FeatureFlags.isEnabled("features.telephony")) {
            return;
        }
        String sipUser = (String) telephony.getProperty("sipUser");
        // The block appears when a SIP user is set or the phonebook has entries, so an empty SIP
        // user with entries still yields the full structure.
        if (!StringUtils.isBlank(sipUser) || telephony.getChildCount() > 0) {
            this.xmlWriter.open("telephony");
            this.xmlWriter.open("sipSettings");
            writeStringParameter(telephony, "sipUser", "sipUser");
            this.xmlWriter.close();
            this.xmlWriter.open("phonebook");
            Enumeration enumeration = telephony.children();
            while (enumeration.hasMoreElements()) {
                ConfigTreeNode entry = (ConfigTreeNode) enumeration.nextElement();
                this.xmlWriter.open("phonebook-entry");
                writeStringParameter(entry, "name", "name");
                writeStringParameter(entry, "callerId", "callerId");
                writeStringParameter(entry, "sipAddress", "sipAddress");
                writeStringParameter(entry, "canCall", "canCall");
                // Every phonebook entry is marked as able to receive calls. canCall is taken from
                // the entry itself.
                writeAttribute("canReceiveCalls", "true");
                this.xmlWriter.close();
            }
            this.xmlWriter.close();
            this.xmlWriter.close();
        }
    }

    private void writeSharedVarObjs(ConfigTreeNode sharedVarObjs) throws IOException {
        this.xmlWriter.open("shared-var-objs");
        Enumeration enumeration = sharedVarObjs.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode sharedVarObj = (ConfigTreeNode) enumeration.nextElement();
            this.xmlWriter.open("shared-var-obj");
            writeStringParameter(sharedVarObj, "name", "name");
            writeStringParameter(sharedVarObj, "remoteId", "remoteId");
            writeStringParameter(sharedVarObj, "action", "action");
            writeEnumParameter(sharedVarObj, "requestInitialState", boolMapDirect, "requestInitialState");
            // The first child must be the comm object, and its details are written onto
            // shared-var-obj with no wrapper element.
            writeObjectDetails((CommObjectNode) sharedVarObj.getChildAt(0));
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeCameras(ConfigTreeNode cameras) throws IOException {
        this.xmlWriter.open("cameras");
        Enumeration enumeration = cameras.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode camera = (ConfigTreeNode) enumeration.nextElement();
            this.xmlWriter.open("camera");
            writeStringParameter(camera, "name", "name");
            writeStringParameter(camera, "manufacturer", "manufacturer");
            String aspect = null;
            String path = null;
            // The model is taken from the first non-null of the vendor-specific model properties,
            // tried in a fixed order. Only when all of them are null is the generic model read,
            // together with aspect and path.
            String model = (String) camera.getProperty("model-axis");
            if (model == null) {
                model = (String) camera.getProperty("model-mobotix");
            }
            if (model == null) {
                model = (String) camera.getProperty("model-grandstream");
            }
            if (model == null) {
                model = (String) camera.getProperty("model-vivotek");
            }
            if (model == null) {
                model = (String) camera.getProperty("model-generic");
                aspect = (String) camera.getProperty("aspect");
                path = (String) camera.getProperty("path");
            }
            // Model, aspect, channel and path are each written only when non-null. A camera with
            // no model property writes no model attribute.
            if (model != null) {
                writeAttribute("model", model);
            }
            if (aspect != null) {
                writeAttribute("aspect", aspect);
            }
            String channel = (String) camera.getProperty("channel");
            if (channel != null) {
                writeAttribute("channel", channel);
            }
            writeStringParameter(camera, "ipAddress", "ipAddress");
            if (path != null) {
                writeAttribute("path", path);
            }
            // A port is written only when its protocol flag is on. A null default means any
            // non-null port is written. Both flags must be present.
            if ((Boolean) camera.getProperty("httpProtocol")) {
                writeParameterWithDefault(camera, "httpPort", "httpPort", null);
            }
            if ((Boolean) camera.getProperty("rtspProtocol")) {
                writeParameterWithDefault(camera, "rtspPort", "rtspPort", null);
            }
            writeStringParameter(camera, "username", "username");
            writeStringParameter(camera, "password", "password");
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeObjectList(ConfigTreeNode node, String objId, String elementName) throws IOException {
        // Writes every object under that id, in list order, each as its own element named
        // elementName.
        for (CommObjectNode objectNode : (List<CommObjectNode>) node.getObjects(objId)) {
            writeNamedObject(objectNode, elementName);
        }
    }

    private void writeObject(ConfigTreeNode node, String objId, String elementName) throws IOException {
        // Looks up a single object. A missing object becomes null, which writeNamedObject skips,
        // so callers can name every possible object without checking first.
        writeNamedObject(node.getCommObject(objId), elementName);
    }

    private void writeObjectIfPresent(ConfigTreeNode node, String objId, String elementName) throws IOException {
        CommObjectNode objectNode = node.getCommObject(objId);
        // Stricter than writeObject: the object must exist and have at least one group address.
        if (objectNode != null && !objectNode.getGroups().isEmpty()) {
            writeNamedObject(objectNode, elementName);
        }
    }

    private void writeNamedObject(CommObjectNode objectNode, String elementName) throws IOException {
        // A null object writes nothing, which is what lets the many optional objects above be
        // requested unconditionally.
        if (objectNode != null) {
            this.xmlWriter.open(elementName);
            writeObjectDetails(objectNode);
            this.xmlWriter.close();
        }
    }

    private void writeObjectDetails(CommObjectNode objectNode) throws IOException {
        // size and flags are always written. addresses lists each group in order, prefixing
        // internal ones with "i": an external group A followed by an internal group B gives
        // "A,iB". No groups means no addresses attribute.
        writeAttribute("size", objectNode.getDatapoint().getSize());
        writeAttribute("flags", objectNode.getFlags());
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (GroupTreeNode groupAddress : (List<GroupTreeNode>) objectNode.getGroups()) {
            if (i++ > 0) {
                sb.append(",");
            }
            if (groupAddress.isInternal()) {
                sb.append("i");
            }
            sb.append(groupAddress.getAddress());
        }
        writeAttribute("addresses", sb.toString(), "");
    }

    private void writeAttribute(String name, Object value) throws IOException {
        // Converts the value with toString and passes null on unchanged, with no default check.
        this.xmlWriter.attribute(name, valueOrDefault(value, null));
    }

    private void writeAttribute(String name, String value) throws IOException {
        // Writes the string as is. Java picks this overload whenever the value's static type is
        // String.
        this.xmlWriter.attribute(name, value);
    }

    private void writeAttribute(String name, Object value, String defaultValue) throws IOException {
        // Converts the value to a string first, so a value equal to the default's text is dropped:
        // Boolean false against "false" writes nothing.
        writeAttribute(name, valueOrDefault(value, null), defaultValue);
    }

    // skipped when the value is missing or equals the default
    private void writeAttribute(String name, String value, String defaultValue) throws IOException {
        // Example: gain "1.0" against default "1.0" is dropped, while "0.5" is written. A null
        // default never matches, so a null default means any non-null value is written.
        if (value != null && !value.equals(defaultValue)) {
            writeAttribute(name, value);
        }
    }

    private void writeParameterIfEnabled(ConfigTreeNode node, String paramId, String name, String defaultValue) throws IOException {
        ParamItem parameter = node.getParam(paramId);
        // A parameter that is missing or disabled is skipped entirely, whatever its value.
        if (parameter != null && parameter.isEnabled()) {
            writeAttribute(name, parameter.getValue(), defaultValue);
        }
    }

    private void writeOptionalParameter(ConfigTreeNode node, String paramId, String name) throws IOException {
        // With an empty default, an enabled but empty parameter still writes nothing.
        writeParameterIfEnabled(node, paramId, name, "");
    }

    private void writeStringParameter(ConfigTreeNode node, String paramId, String name) throws IOException {
        // No default here: the attribute is written even when the property is empty.
        writeAttribute(name, node.getProperty(paramId));
    }

    private void writeParameterWithDefault(ConfigTreeNode node, String paramId, String name, String defaultValue) throws IOException {
        // Dropped when the property is missing or its text equals the default.
        writeAttribute(name, node.getProperty(paramId), defaultValue);
    }

    private void writeEnumParameter(ConfigTreeNode node, String paramId, ValueMapping[] mappings, String name) throws IOException {
        // The raw property is mapped to its configuration value through the given table, and the
        // result is always written.
        writeAttribute(name, toConfigValue(mappings, node.getProperty(paramId)));
    }

    private void writeEnumParameterWithDefault(ConfigTreeNode node, String paramId, ValueMapping[] mappings, String name, String defaultValue) throws IOException {
        // Maps through the table, then drops the result when it is null or equals the default.
        writeAttribute(name, toConfigValue(mappings, node.getProperty(paramId)), defaultValue);
    }

    private void writeBackground(String name, String widthName, String heightName, BackgroundImage backgroundImage) throws IOException {
        if (backgroundImage != null) {
            // The image is written in the form the encoder produces, followed by its pixel width
            // and height. All three are omitted together when there is no image.
            writeAttribute(name, this.backgroundEncoder.encode(backgroundImage));
            writeAttribute(widthName, Integer.valueOf(backgroundImage.getImage().getWidth()));
            writeAttribute(heightName, Integer.valueOf(backgroundImage.getImage().getHeight()));
        }
    }

    private void writeOptionalEnumParameter(ConfigTreeNode node, String paramId, String name) throws IOException {
        // A missing property writes nothing. An existing one is mapped through accessLevelMap and
        // dropped when it maps to "".
        if (node.getProperty(paramId) != null) {
            writeEnumParameterWithDefault(node, paramId, accessLevelMap, name, "");
        }
    }

    private void writeValueFormat(ConfigTreeNode node) throws IOException {
        // Missing format and dpt become "". The null check on dpt cannot fail after that, since
        // valueOrDefault never returns null with a non-null default.
        String format = valueOrDefault(node.getProperty("format"), "");
        String dpt = valueOrDefault(node.getProperty("dpt"), "");
        boolean isDpt5 = dpt != null && dpt.equals("DPT5");
        // DPT5 raw byte scaled to percent, plain or angle
        if (isDpt5 && format.equals("100")) {
            // For DPT5 the preset formats turn the raw 0..255 byte into a display value: gain
            // 100/255 shows raw 255 as 100%, gain 1.0 shows it unchanged, and gain 360/255 shows
            // it as 360 degrees. All three use zero offset and zero decimals.
            writeFixedFormat(node, "0.39215686274509803", "0", "0", "%");
            return;
        }
        if (isDpt5 && format.equals("255")) {
            writeFixedFormat(node, "1.0", "0", "0", "");
            return;
        }
        if (isDpt5 && format.equals("360")) {
            writeFixedFormat(node, "1.41176470588235294", "0", "0", "\u00ba");
            return;
        }
        // Any other type, or DPT5 with another format, takes gain, offset, decimals and unit from
        // the node's own properties. Missing ones become "" and are then dropped, except the
        // format pattern, which falls back to "#".
        String gain = valueOrDefault(node.getProperty("attrib.variable.id.ganancia"), "");
        String offset = valueOrDefault(node.getProperty("attrib.variable.id.offset"), "");
        String decimals = valueOrDefault(node.getProperty("attrib.variable.id.decimales"), "");
        writeFixedFormat(null, gain, offset, decimals, valueOrDefault(node.getProperty("attrib.variable.id.unidad"), ""));
    }

    private void writeFixedFormat(ConfigTreeNode node, String gain, String offset, String decimals, String suffix) throws IOException {
        // The fixed attribute comes from the node's format through valueLimitMap and is written
        // only when a node is passed.
        if (node != null) {
            writeEnumParameterWithDefault(node, "format", valueLimitMap, "fixed", "");
        }
        // Each attribute is dropped at its neutral value. For the 255 preset only the fixed
        // attribute remains, while the percent preset also writes its gain and the "%" suffix.
        writeAttribute("gain", gain, "1.0");
        writeAttribute("offset", offset, "0");
        writeAttribute("format", decimalPattern(decimals), "#");
        writeAttribute("suffix", suffix, "");
    }

    private void writeLimits(ConfigTreeNode node, boolean sendLimits) throws IOException {
        // Missing limits and error texts become "" and are dropped. With sendLimits on, the same
        // four values are written a second time under the *Send names.
        String min = valueOrDefault(node.getProperty("attrib.parameter.id.limite.inferior"), "");
        writeAttribute("min", min, "");
        String max = valueOrDefault(node.getProperty("attrib.parameter.id.limite.superior"), "");
        writeAttribute("max", max, "");
        String underflowText = valueOrDefault(node.getProperty("attrib.parameter.id.texto.error.inferior"), "");
        writeAttribute("underflowText", underflowText, "");
        String overflowText = valueOrDefault(node.getProperty("attrib.parameter.id.texto.error.superior"), "");
        writeAttribute("overflowText", overflowText, "");
        if (sendLimits) {
            writeAttribute("minSend", min, "");
            writeAttribute("maxSend", max, "");
            writeAttribute("underflowTextSend", underflowText, "");
            writeAttribute("overflowTextSend", overflowText, "");
        }
    }

    private static String decimalPattern(String decimals) {
        String pattern = "#";
        try {
            // Turns a decimal count into a pattern: "2" gives "#.##", while "0" and non-numeric
            // text such as "" give "#". The count must lie between 0 and the length of the hash
            // run, or substring throws.
            int count = Integer.parseInt(decimals);
            if (count != 0) {
                pattern = pattern + "." + "################################".substring(0, count);
            }
        } catch (NumberFormatException e) {
            // not a number: keep the integer pattern
        }
        return pattern;
    }

    private static String valueOrDefault(Object value, String defaultValue) {
        // Returns the default only for null. Any other value, including an empty string, returns
        // its toString.
        if (value == null) {
            return defaultValue;
        }
        return value.toString();
    }

    private static Object formatValue(Object value, String dpt, int editorType) {
        // DPT1, DPT2 and DPT3 values are written as whole numbers and must be Numbers. DPT10 and
        // DPT11 use the inherited time and date formatters. DPT4 and DPT16 use toString. Any other
        // type is scaled by editor type, except -1, which means toString.
        if (!dpt.equals("DPT1") && !dpt.equals("DPT2") && !dpt.equals("DPT3")) {
            if (dpt.equals("DPT10")) {
                return timeFormat.format(value);
            }
            if (dpt.equals("DPT11")) {
                return dateFormat.format(value);
            }
            if (!dpt.equals("DPT4") && !dpt.equals("DPT16")) {
                if (editorType == -1) {
                    return value.toString();
                }
                return scaleValue((Number) value, editorType);
            }
            return value.toString();
        }
        return Integer.toString(((Number) value).intValue());
    }

    // editor type 8 is a percentage, 10 an angle; both are sent as a 0..255 byte
    private static String scaleValue(Number number, int editorType) {
        switch (editorType) {
            case 8:
                // intValue drops any fraction first. 100 percent gives 100*255/100 = "255.0", 50
                // percent gives "127.5", and 180 degrees gives 180*255/360 = "127.5". Other editor
                // types return the number's own text, such as "7".
                return String.valueOf(number.intValue() * 255.0F / 100.0F);
            case 10:
                return String.valueOf(number.intValue() * 255.0F / 360.0F);
            default:
                return String.valueOf(number);
        }
    }
}
