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

final class XmlConfigWriter extends MappingTables implements ConfigWriter {
    private final IndentingXmlWriter xmlWriter;
    private final BackgroundEncoder backgroundEncoder;
    private Platform platform;

    XmlConfigWriter(Writer writer, BackgroundEncoder backgroundEncoder) {
        if (ConfigFormat.verbose) {
            writer = PrettyWriter.wrap(writer);
        }
        this.xmlWriter = new IndentingXmlWriter(writer);
        this.backgroundEncoder = backgroundEncoder;
    }

    @Override
    public void writeNode(ConfigTreeNode configTreeNode) throws IOException {
        String id = configTreeNode.getSectionId();
        if ("sectionId.page".equals(id)) {
            platform = Platform.fromName((String) ((ConfigTreeNode) configTreeNode.getRoot()).getProperty("platform"));
            writeZone(configTreeNode, true);
            return;
        }
        if (id.startsWith("componentId.")) {
            writeComponent(configTreeNode);
            return;
        }
        if ("sectionId.roomThermostat".equals(id)) {
            writeRoomThermostat(configTreeNode);
            return;
        }
        if ("sectionId.logicGate".equals(id)) {
            writeLogicGate(configTreeNode);
            return;
        }
        if ("sectionId.multiplexer".equals(id)) {
            writeMultiplexer(configTreeNode);
            return;
        }
        if ("sectionId.delayer".equals(id)) {
            writeDelayer(configTreeNode);
            return;
        }
        if ("sectionId.comparator".equals(id)) {
            writeComparator(configTreeNode);
            return;
        }
        if ("sectionId.converter".equals(id)) {
            writeConverter(configTreeNode);
        } else if ("sectionId.arithmeticFunc".equals(id)) {
            writeArithmeticFunc(configTreeNode);
        }
    }

    @Override
    public void write(ConfigTreeNode configTreeNode, FirmwareVersion projectVersion) throws IOException {
        Map paramMap;
        ConfigTreeNode child;
        this.xmlWriter.open("config");
        writeAttribute("version", projectVersion.getVersion());
        Map childMap = configTreeNode.getSectionMap();
        ConfigTreeNode configTreeNode2 = (ConfigTreeNode) childMap.get("sectionId.general");
        ConfigTreeNode configTreeNode3 = configTreeNode;
        XmlConfigWriter xmlConfigWriter = this;
        xmlConfigWriter.xmlWriter.open("general");
        xmlConfigWriter.writeStringParameter(configTreeNode3, "name", "name");
        xmlConfigWriter.platform = Platform.fromName((String) configTreeNode3.getProperty("platform"));
        xmlConfigWriter.writeAttribute("platform", xmlConfigWriter.platform.getName());
        xmlConfigWriter.writeParameterWithDefault(configTreeNode3, "display", "display", null);
        xmlConfigWriter.xmlWriter.open("install");
        xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode3, "keepSettings", boolMapInverted, "resetSettings", "true");
        if (((Boolean) configTreeNode3.getProperty("keepSettings")).booleanValue()) {
            // one letter per section whose settings survive a reinstall
            String str = "";
            if (((Boolean) configTreeNode3.getProperty("keepScenes")).booleanValue()) {
                str = str + "s";
            }
            if (((Boolean) configTreeNode3.getProperty("keepHvac")).booleanValue()) {
                str = str + "h";
            }
            if (((Boolean) configTreeNode3.getProperty("keepPasswords")).booleanValue()) {
                str = str + "w";
            }
            if (((Boolean) configTreeNode3.getProperty("keepPsim")).booleanValue()) {
                str = str + "p";
            }
            if (((Boolean) configTreeNode3.getProperty("keepEmail")).booleanValue()) {
                str = str + "e";
            }
            if (((Boolean) configTreeNode3.getProperty("keepGsm")).booleanValue()) {
                str = str + "g";
            }
            if (((Boolean) configTreeNode3.getProperty("keepTimers")).booleanValue()) {
                str = str + "t";
            }
            if (((Boolean) configTreeNode3.getProperty("keepUISettings")).booleanValue()) {
                str = str + "u";
            }
            if (((Boolean) configTreeNode3.getProperty("keepDoorPhone")).booleanValue()) {
                str = str + "d";
            }
            if (((Boolean) configTreeNode3.getProperty("keepCameras")).booleanValue()) {
                str = str + "c";
            }
            xmlConfigWriter.writeAttribute("keptSections", str);
        }
        xmlConfigWriter.xmlWriter.close();
        xmlConfigWriter.xmlWriter.open("comms");
        xmlConfigWriter.writeParameterWithDefault(configTreeNode2, "startupDelay", "startupDelay", "0");
        xmlConfigWriter.writeParameterWithDefault(configTreeNode2, "startupRate", "startupRate", "20");
        xmlConfigWriter.writeParameterWithDefault(configTreeNode2, "sceneRate", "sceneRate", "20");
        xmlConfigWriter.xmlWriter.close();
        xmlConfigWriter.xmlWriter.open("time");
        xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode2, "dateRate", timeoutMap, "dateRate", "0");
        xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode2, "timeRate", timeoutMapAlt, "timeRate", "0");
        xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode2, "externalDateTime", yesNoMap, "synchronize", "false");
        xmlConfigWriter.writeObject(configTreeNode2, "general.obj.date.o", "date-obj");
        xmlConfigWriter.writeObject(configTreeNode2, "general.obj.time.o", "time-obj");
        xmlConfigWriter.writeObject(configTreeNode2, "general.obj.date.i", "external-date-obj");
        xmlConfigWriter.writeObject(configTreeNode2, "general.obj.time.i", "external-time-obj");
        xmlConfigWriter.xmlWriter.close();
        xmlConfigWriter.xmlWriter.open("ui");
        xmlConfigWriter.writeParameterWithDefault(configTreeNode2, "language", "defaultLanguage", "es_ES");
        xmlConfigWriter.writeParameterWithDefault(configTreeNode2, "longPress", "longPress", "100");
        xmlConfigWriter.writeParameterWithDefault(configTreeNode2, "pageNames", "pageNames", "zones");
        ConfigTreeNode configTreeNode4 = (ConfigTreeNode) configTreeNode3.getSectionMap().get("sectionId.accessControl");
        xmlConfigWriter.writeParameterWithDefault(configTreeNode4, "level1Password", "level1Password", "1111");
        xmlConfigWriter.writeParameterWithDefault(configTreeNode4, "level2Password", "level2Password", "2222");
        xmlConfigWriter.writeParameterWithDefault(configTreeNode4, "level3Password", "level3Password", "3333");
        xmlConfigWriter.writeParameterWithDefault(configTreeNode4, "level4Password", "level4Password", "4444");
        xmlConfigWriter.writeStringParameter(configTreeNode2, "webUserLogin", "webUserLogin");
        xmlConfigWriter.writeStringParameter(configTreeNode2, "webUserPassword", "webUserPassword");
        xmlConfigWriter.writeEnumParameter(configTreeNode2, "webServerEnabled", boolMapDirect, "webServerEnabled");
        xmlConfigWriter.writeParameterWithDefault(configTreeNode2, "webServerPort", "webServerPort", "80");
        xmlConfigWriter.xmlWriter.close();
        if ((child = (ConfigTreeNode) (paramMap = configTreeNode2.getSectionMap()).get("sectionId.inputs")) != null) {
            xmlConfigWriter.xmlWriter.open("inputs");
            CommObjectNode object = child.getCommObject("general.roomThermostat.obj.internalTemp");
            if (object != null) {
                xmlConfigWriter.xmlWriter.open("input");
                xmlConfigWriter.writeAttribute("type", "temp");
                xmlConfigWriter.writeAttribute("channel", Integer.valueOf(0));
                xmlConfigWriter.writeNamedObject(object, "temp-obj");
                xmlConfigWriter.xmlWriter.close();
            } else {
                Enumeration enumeration = child.children();
                while (enumeration.hasMoreElements()) {
                    ConfigTreeNode child2 = (ConfigTreeNode) enumeration.nextElement();
                    XmlConfigWriter xmlConfigWriter2 = xmlConfigWriter;
                    xmlConfigWriter2.xmlWriter.open("input");
                    xmlConfigWriter2.writeParameterWithDefault(child2, "type", "type", "");
                    xmlConfigWriter2.writeParameterWithDefault(child2, "channel", "channel", "");
                    xmlConfigWriter2.writeParameterWithDefault(child2, "switchOff", "offAction", "");
                    xmlConfigWriter2.writeParameterWithDefault(child2, "switchOn", "onAction", "");
                    xmlConfigWriter2.writeParameterWithDefault(child2, "shortPress", "shortPressAction", "");
                    xmlConfigWriter2.writeParameterWithDefault(child2, "longPress", "longPressAction", "");
                    String property = (String) child2.getProperty("type");
                    if ("pushbutton".equals(property)) {
                        xmlConfigWriter2.xmlWriter.attribute("longPressTime", Integer.toString(Integer.parseInt(child2.getProperty("longPressTime").toString()) * 100));
                    } else if ("temp".equals(property)) {
                        xmlConfigWriter2.writeStringParameter(child2, "tempName", "tempName");
                        xmlConfigWriter2.writeStringParameter(child2, "tempEnabled", "tempEnabled");
                    }
                    xmlConfigWriter2.writeObject(child2, "general.input.obj.switchOn", "switch-on-obj");
                    xmlConfigWriter2.writeObject(child2, "general.input.obj.switchOff", "switch-off-obj");
                    xmlConfigWriter2.writeObject(child2, "general.input.obj.shortPress", "pushbutton-short-obj");
                    xmlConfigWriter2.writeObject(child2, "general.input.obj.longPress", "pushbutton-long-obj");
                    xmlConfigWriter2.writeObject(child2, "general.input.obj.temp", "temp-obj");
                    xmlConfigWriter2.xmlWriter.close();
                }
            }
            xmlConfigWriter.xmlWriter.close();
        }
        ConfigTreeNode configTreeNode6 = (ConfigTreeNode) paramMap.get("sectionId.roomThermostats");
        int childCount = configTreeNode6.getChildCount();
        if (childCount > 1) {
            xmlConfigWriter.xmlWriter.open("room-thermostats");
        }
        Enumeration enumeration2 = configTreeNode6.children();
        while (enumeration2.hasMoreElements()) {
            xmlConfigWriter.writeRoomThermostat((ConfigTreeNode) enumeration2.nextElement());
        }
        if (childCount > 1) {
            xmlConfigWriter.xmlWriter.close();
        }
        if (((Boolean) configTreeNode2.getProperty("doorBell")).booleanValue()) {
            xmlConfigWriter.xmlWriter.open("door-bell");
            xmlConfigWriter.writeObject(configTreeNode2, "general.obj.doorBell", "door-bell-obj");
            xmlConfigWriter.xmlWriter.close();
        }
        xmlConfigWriter.xmlWriter.open("default-page-settings");
        xmlConfigWriter.writeBackground("background", "bgWidth", "bgHeight", (BackgroundImage) ((ConfigTreeNode) configTreeNode3.getSectionMap().get("sectionId.backgrounds")).getProperty("defaultPageBg"));
        xmlConfigWriter.xmlWriter.close();
        xmlConfigWriter.xmlWriter.close();
        ConfigTreeNode configTreeNode7 = (ConfigTreeNode) childMap.get("sectionId.backgrounds");
        ConfigTreeNode configTreeNode8 = configTreeNode;
        XmlConfigWriter xmlConfigWriter3 = this;
        xmlConfigWriter3.xmlWriter.open("special-pages");
        xmlConfigWriter3.xmlWriter.open("home");
        xmlConfigWriter3.writeBackground("background", "bgWidth", "bgHeight", (BackgroundImage) configTreeNode7.getProperty("homePageBg"));
        ConfigTreeNode configTreeNode9 = (ConfigTreeNode) configTreeNode8.getSectionMap().get("sectionId.accessControl");
        xmlConfigWriter3.writeEnumParameterWithDefault(configTreeNode9, "initSession", boolMapDirect, "initSession", "false");
        ConfigTreeNode configTreeNode10 = (ConfigTreeNode) configTreeNode8.getSectionMap().get("sectionId.general");
        xmlConfigWriter3.writeEnumParameterWithDefault(configTreeNode10, "gestures", boolMapDirect, "gestures", "false");
        xmlConfigWriter3.writeObject(configTreeNode10, "general.gestures.obj.u", "gesture-u-obj");
        xmlConfigWriter3.writeObject(configTreeNode10, "general.gestures.obj.d", "gesture-d-obj");
        xmlConfigWriter3.writeObject(configTreeNode10, "general.gestures.obj.l", "gesture-l-obj");
        xmlConfigWriter3.writeObject(configTreeNode10, "general.gestures.obj.r", "gesture-r-obj");
        xmlConfigWriter3.xmlWriter.close();
        xmlConfigWriter3.xmlWriter.open("special-pages-access");
        xmlConfigWriter3.writeOptionalEnumParameter(configTreeNode9, "timersAccessLevel", "timers");
        xmlConfigWriter3.writeOptionalEnumParameter(configTreeNode9, "securityAccessLevel", "security");
        xmlConfigWriter3.writeOptionalEnumParameter(configTreeNode9, "camerasAccessLevel", "cameras");
        xmlConfigWriter3.writeOptionalEnumParameter(configTreeNode9, "settingsAccessLevel", "settings");
        xmlConfigWriter3.writeOptionalEnumParameter(configTreeNode9, "userSettingsAccessLevel", "userSettings");
        xmlConfigWriter3.writeOptionalEnumParameter(configTreeNode9, "installSettingsAccessLevel", "installSettings");
        xmlConfigWriter3.writeOptionalEnumParameter(configTreeNode9, "sceneSettingsAccessLevel", "sceneSettings");
        xmlConfigWriter3.writeOptionalEnumParameter(configTreeNode9, "psimSettingsAccessLevel", "psimSettings");
        xmlConfigWriter3.writeOptionalEnumParameter(configTreeNode9, "emailSettingsAccessLevel", "emailSettings");
        xmlConfigWriter3.writeOptionalEnumParameter(configTreeNode9, "gsmSettingsAccessLevel", "gsmSettings");
        xmlConfigWriter3.xmlWriter.close();
        xmlConfigWriter3.xmlWriter.close();
        writeTimers((ConfigTreeNode) childMap.get("sectionId.timers"));
        ConfigTreeNode configTreeNode11 = (ConfigTreeNode) childMap.get("sectionId.security");
        XmlConfigWriter xmlConfigWriter4 = this;
        xmlConfigWriter4.xmlWriter.open("security");
        Map childMap2 = configTreeNode11.getSectionMap();
        xmlConfigWriter4.writeJrSecurity((ConfigTreeNode) childMap2.get("sectionId.jrSecurity"));
        xmlConfigWriter4.writeAlarms((ConfigTreeNode) childMap2.get("sectionId.alarms"));
        ConfigTreeNode configTreeNode13 = (ConfigTreeNode) childMap2.get("sectionId.psim");
        ConfigTreeNode configTreeNode14 = configTreeNode13;
        XmlConfigWriter xmlConfigWriter5 = xmlConfigWriter4;
        xmlConfigWriter5.xmlWriter.open("psim");
        if (((Boolean) configTreeNode14.getProperty("activateObj")).booleanValue()) {
            xmlConfigWriter5.writeObject(configTreeNode14, "psim.obj.activate", "control-obj");
        }
        xmlConfigWriter5.writePsimObjs((ConfigTreeNode) configTreeNode14.getSectionMap().get("sectionId.psimObjs"));
        if (((Boolean) configTreeNode14.getProperty("runningObjs")).booleanValue()) {
            xmlConfigWriter5.writeObject(configTreeNode14, "psim.obj.dayRunning", "day-running-obj");
            xmlConfigWriter5.writeObject(configTreeNode14, "psim.obj.nightRunning", "night-running-obj");
        }
        xmlConfigWriter5.xmlWriter.close();
        xmlConfigWriter4.xmlWriter.close();
        ConfigTreeNode configTreeNode16 = (ConfigTreeNode) childMap.get("sectionId.scenes");
        XmlConfigWriter xmlConfigWriter6 = this;
        xmlConfigWriter6.xmlWriter.open("scenes");
        xmlConfigWriter6.writeAttribute("editable", Boolean.toString(((Boolean) configTreeNode16.getProperty("editable")).booleanValue()));
        ConfigTreeNode configTreeNode18 = (ConfigTreeNode) configTreeNode16.getProperty("startupScene");
        if (configTreeNode18 != null && !configTreeNode18.getSectionId().equals("entityType.none")) {
            xmlConfigWriter6.writeAttribute("startupScene", String.valueOf(configTreeNode18.getPosition() - 1));
        }
        CommObjectNode object2 = configTreeNode16.getCommObject("scenes.obj.sceneControl");
        if (object2 != null) {
            xmlConfigWriter6.xmlWriter.open("control-obj");
            xmlConfigWriter6.writeEnumParameter(configTreeNode16, "remoteMemorize", boolMapDirect, "memorize");
            xmlConfigWriter6.writeObjectDetails(object2);
            xmlConfigWriter6.xmlWriter.close();
        }
        Map childMap3 = configTreeNode16.getSectionMap();
        xmlConfigWriter6.writeSceneObjs((ConfigTreeNode) childMap3.get("sectionId.sceneObjs"));
        xmlConfigWriter6.writeSceneDefs((ConfigTreeNode) childMap3.get("sectionId.sceneDefs"));
        xmlConfigWriter6.xmlWriter.close();
        ConfigTreeNode configTreeNode19 = (ConfigTreeNode) childMap.get("sectionId.logic");
        XmlConfigWriter xmlConfigWriter7 = this;
        xmlConfigWriter7.xmlWriter.open("logic-functions");
        Map childMap4 = configTreeNode19.getSectionMap();
        xmlConfigWriter7.writeLogicGates((ConfigTreeNode) childMap4.get("sectionId.logicGates"));
        xmlConfigWriter7.writeMultiplexers((ConfigTreeNode) childMap4.get("sectionId.multiplexers"));
        xmlConfigWriter7.writeDelayers((ConfigTreeNode) childMap4.get("sectionId.delayers"));
        xmlConfigWriter7.writeComparators((ConfigTreeNode) childMap4.get("sectionId.comparators"));
        xmlConfigWriter7.writeConverters((ConfigTreeNode) childMap4.get("sectionId.converters"));
        xmlConfigWriter7.writeArithmeticFuncs((ConfigTreeNode) childMap4.get("sectionId.arithmeticFuncs"));
        xmlConfigWriter7.xmlWriter.close();
        writeZones((ConfigTreeNode) childMap.get("sectionId.pages"));
        writeMaps((ConfigTreeNode) childMap.get("sectionId.maps"));
        ConfigTreeNode configTreeNode21 = (ConfigTreeNode) childMap.get("sectionId.gsm");
        XmlConfigWriter xmlConfigWriter8 = this;
        xmlConfigWriter8.xmlWriter.open("gsm");
        xmlConfigWriter8.writeEnumParameter(configTreeNode21, "enabled", boolMapDirect, "enabled");
        xmlConfigWriter8.writeStringParameter(configTreeNode21, "countryCode", "countryCode");
        xmlConfigWriter8.writeStringParameter(configTreeNode21, "trunkPrefix", "trunkPrefix");
        Map childMap5 = configTreeNode21.getSectionMap();
        xmlConfigWriter8.writeGsmActions((ConfigTreeNode) childMap5.get("sectionId.gsmActions"));
        xmlConfigWriter8.writeGsmNotifications((ConfigTreeNode) childMap5.get("sectionId.gsmNotifications"));
        xmlConfigWriter8.xmlWriter.close();
        writeDoorPhone((ConfigTreeNode) childMap.get("sectionId.doorPhone"));
        writeTelephony((ConfigTreeNode) childMap.get("sectionId.telephony"));
        ConfigTreeNode configTreeNode23 = (ConfigTreeNode) childMap.get("sectionId.sharedVars");
        XmlConfigWriter xmlConfigWriter9 = this;
        if (FeatureFlags.isEnabled("features.sharedVars")) {
            xmlConfigWriter9.xmlWriter.open("shared-vars");
            xmlConfigWriter9.writeEnumParameter(configTreeNode23, "enabled", boolMapDirect, "enabled");
            xmlConfigWriter9.writeStringParameter(configTreeNode23, "ipAddress", "serverIpAddress");
            xmlConfigWriter9.writeStringParameter(configTreeNode23, "protocol", "serverProtocol");
            xmlConfigWriter9.writeSharedVarObjs((ConfigTreeNode) configTreeNode23.getSectionMap().get("sectionId.sharedVarObjs"));
            xmlConfigWriter9.xmlWriter.close();
        }
        writeCameras((ConfigTreeNode) childMap.get("sectionId.cameras"));
        ConfigTreeNode configTreeNode25 = (ConfigTreeNode) childMap.get("sectionId.email");
        XmlConfigWriter xmlConfigWriter10 = this;
        Map childMap6 = configTreeNode25.getSectionMap();
        ConfigTreeNode configTreeNode27 = (ConfigTreeNode) childMap6.get("sectionId.emailNotifications");
        boolean z = configTreeNode27.getChildCount() > 0;
        xmlConfigWriter10.xmlWriter.open("email");
        xmlConfigWriter10.writeAttribute("enabled", toConfigValue(boolMapDirect, Boolean.valueOf(z)));
        xmlConfigWriter10.writeStringParameter(configTreeNode25, "smtpHost", "smtpHost");
        xmlConfigWriter10.writeStringParameter(configTreeNode25, "smtpPort", "smtpPort");
        xmlConfigWriter10.writeEnumParameter(configTreeNode25, "smtpAuth", boolMapDirect, "smtpAuth");
        xmlConfigWriter10.writeStringParameter(configTreeNode25, "smtpUsername", "smtpUsername");
        xmlConfigWriter10.writeStringParameter(configTreeNode25, "smtpPassword", "smtpPassword");
        xmlConfigWriter10.writeStringParameter(configTreeNode25, "smtpEncryption", "smtpEncryption");
        xmlConfigWriter10.writeStringParameter(configTreeNode25, "emailFrom", "emailFrom");
        xmlConfigWriter10.writeStringParameter(configTreeNode25, "emailTo", "emailTo");
        xmlConfigWriter10.writeNotifications(configTreeNode27);
        xmlConfigWriter10.xmlWriter.close();
        this.xmlWriter.close();
    }

    private void writeRoomThermostat(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("room-thermostat");
        writeParameterWithDefault(configTreeNode, "name", "name", "");
        writeStringParameter(configTreeNode, "hysteresis", "hysteresis");
        writeEnumParameter(configTreeNode, "mMode", machineModeMap, "machineMode");
        String str = (String) configTreeNode.getProperty("sensorType");
        if (str.startsWith("internal")) {
            str = "internal";
        }
        writeAttribute("sensorType", str);
        ConfigTreeNode configTreeNode2 = (ConfigTreeNode) configTreeNode.getProperty("ntcChannel");
        if (configTreeNode2 != null && !configTreeNode2.getSectionId().equals("entityType.none")) {
            writeAttribute("channel", String.valueOf(configTreeNode2.getProperty("channel")));
        }
        writeObject(configTreeNode, "general.roomThermostat.obj.activate", "activate-obj");
        writeObject(configTreeNode, "general.roomThermostat.obj.targetTemp", "target-temp-obj");
        writeObject(configTreeNode, "general.roomThermostat.obj.heatMode", "heat-mmode-obj");
        writeObject(configTreeNode, "general.roomThermostat.obj.coolMode", "cool-mmode-obj");
        writeObject(configTreeNode, "general.roomThermostat.obj.hcMode", "hc-mmode-obj");
        writeObject(configTreeNode, "general.roomThermostat.obj.heat", "heat-obj");
        writeObject(configTreeNode, "general.roomThermostat.obj.cool", "cool-obj");
        writeObject(configTreeNode, "general.roomThermostat.obj.remoteTemp", "remote-temp-obj");
        writeObject(configTreeNode, "general.roomThermostat.obj.internalTemp", "internal-temp-obj");
        this.xmlWriter.close();
    }

    private void writeTimers(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("timers");
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode2 = (ConfigTreeNode) enumeration.nextElement();
            ConfigTreeNode configTreeNode3 = configTreeNode2;
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("channel");
            xmlConfigWriter.writeParameterWithDefault(configTreeNode3, "name", "name", "");
            xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode3, "mode", objectTypeMap, "mode", "");
            if (configTreeNode3.getProperty("mode").equals("commObj")) {
                String str = (String) configTreeNode3.getProperty("dpt");
                xmlConfigWriter.writeAttribute("type", str);
                boolean booleanValue = ((Boolean) configTreeNode3.getProperty("namedActions")).booleanValue();
                xmlConfigWriter.writeAttribute("namedActions", Boolean.valueOf(booleanValue), "false");
                if (!"DPT1".equals(str)) {
                    if (!booleanValue || "DPT5".equals(str)) {
                        xmlConfigWriter.writeValueFormat(configTreeNode3);
                    }
                    if (!booleanValue) {
                        xmlConfigWriter.writeLimits(configTreeNode3, false);
                    }
                }
                if (booleanValue) {
                    xmlConfigWriter.writeOptions(configTreeNode3, str);
                }
                xmlConfigWriter.writeObject(configTreeNode3, "attrib.object.id.accionamiento", "value-obj");
                xmlConfigWriter.writeObject(configTreeNode3, "attrib.object.id.envio.valor.byte", "value-obj");
                xmlConfigWriter.writeObject(configTreeNode3, "attrib.object.id.envio.valor.bytes", "value-obj");
            }
            xmlConfigWriter.writeObject(configTreeNode3, "attrib.object.id.habilitar.canal", "enable-obj");
            xmlConfigWriter.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeJrSecurity(ConfigTreeNode configTreeNode) throws IOException {
        if (configTreeNode == null || !((Boolean) configTreeNode.getProperty("enabled")).booleanValue()) {
            return;
        }
        this.xmlWriter.open("jr-security");
        writeAttribute("enabled", "true");
        writeAttribute("model", "4g-gew");
        this.xmlWriter.open("control");
        writeObject(configTreeNode, "jrSecurity.obj.arm", "arm-obj");
        writeObject(configTreeNode, "jrSecurity.obj.arm.state", "arm-state-obj");
        writeObject(configTreeNode, "jrSecurity.obj.err", "err-obj");
        this.xmlWriter.close();
        this.xmlWriter.open("inputs");
        for (int i = 1; i <= 4; i++) {
            this.xmlWriter.open("input");
            writeAttribute("id", Integer.valueOf(i));
            writeObject(configTreeNode, "jrSecurity.obj.in.state." + i, "input-obj");
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
        this.xmlWriter.open("outputs");
        for (int i2 = 1; i2 <= 4; i2++) {
            this.xmlWriter.open("output");
            writeAttribute("id", Integer.valueOf(i2));
            writeObject(configTreeNode, "jrSecurity.obj.out." + i2, "output-obj");
            writeObject(configTreeNode, "jrSecurity.obj.out.state." + i2, "output-state-obj");
            this.xmlWriter.close();
        }
        this.xmlWriter.close();
        this.xmlWriter.open("zone-alarms");
        this.xmlWriter.open("alarm");
        int i3 = 0;
        for (int i4 = 1; i4 <= 4; i4++) {
            if (((Boolean) configTreeNode.getProperty("jrSecurity.alarm." + i4)).booleanValue()) {
                i3 |= 1 << (i4 - 1);
            }
        }
        writeAttribute("mask", Integer.valueOf(i3));
        writeObject(configTreeNode, "jrSecurity.obj.alarm", "alarm-obj");
        this.xmlWriter.close();
        this.xmlWriter.close();
        this.xmlWriter.close();
    }

    private void writeAlarms(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("alarms");
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode2 = (ConfigTreeNode) enumeration.nextElement();
            ConfigTreeNode configTreeNode3 = configTreeNode2;
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("alarm");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "name", "name");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "text", "text");
            xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode3, "polarity", bitMap, "polarity", "1");
            xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode3, "sound", boolMapDirect, "sound", "true");
            xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode3, "manualAck", boolMapDirect, "manualAck", "true");
            xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode3, "sendOnAck", tristateMapA, "sendOnAck", "none");
            xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode3, "externalAck", tristateMapB, "externalAck", "none");
            xmlConfigWriter.writeEnumParameter(configTreeNode3, "offRequired", boolMapDirect, "offRequired");
            if (((Boolean) configTreeNode3.getProperty("offRequired")).booleanValue()) {
                xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode3, "reappearance", pollIntervalMap, "reappearanceTime", "0");
            }
            xmlConfigWriter.writeObject(configTreeNode3, "alarm.obj.trigger", "state-obj");
            xmlConfigWriter.writeObject(configTreeNode3, "alarm.obj.ackOut", "ack-obj");
            xmlConfigWriter.writeObject(configTreeNode3, "alarm.obj.externalAck", "external-ack-obj");
            xmlConfigWriter.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writePsimObjs(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("psim-objs");
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode2 = (ConfigTreeNode) enumeration.nextElement();
            ConfigTreeNode configTreeNode3 = configTreeNode2;
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("psim-obj");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "name", "name");
            String str = (String) configTreeNode3.getProperty("psimObj.schedule");
            boolean equals = str.equals("psimObj.schedule.day") || str.equals("psimObj.schedule.dayNight");
            boolean equals2 = str.equals("psimObj.schedule.night") || str.equals("psimObj.schedule.dayNight");
            xmlConfigWriter.writeAttribute("day", Boolean.toString(equals));
            xmlConfigWriter.writeAttribute("night", Boolean.toString(equals2));
            xmlConfigWriter.writeObjectDetails((CommObjectNode) configTreeNode3.getChildAt(0));
            xmlConfigWriter.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeSceneObjs(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("scene-objs");
        int i = 0;
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode2 = (ConfigTreeNode) enumeration.nextElement();
            int i2 = i;
            ConfigTreeNode configTreeNode3 = configTreeNode2;
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("scene-obj");
            xmlConfigWriter.writeAttribute("id", Integer.toString(i2));
            xmlConfigWriter.writeStringParameter(configTreeNode3, "name", "name");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "dpt", "type");
            xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode3, "format", valueLimitMap, "format", "");
            xmlConfigWriter.writeEnumParameterWithDefault(configTreeNode3, "ignoreMemorize", boolMapInverted, "memorize", "true");
            xmlConfigWriter.writeObjectDetails((CommObjectNode) configTreeNode3.getChildAt(0));
            xmlConfigWriter.xmlWriter.close();
            i++;
        }
        this.xmlWriter.close();
    }

    private void writeSceneDefs(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("scene-defs");
        int i = 0;
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode2 = (ConfigTreeNode) enumeration.nextElement();
            int i2 = i;
            ConfigTreeNode configTreeNode3 = configTreeNode2;
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("scene");
            xmlConfigWriter.writeAttribute("id", Integer.toString(i2));
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();
            StringBuilder sb3 = new StringBuilder();
            StringBuilder sb4 = new StringBuilder();
            ParameterScene parameterScene = (ParameterScene) configTreeNode3.getParam("definition");
            for (int i3 = 0; i3 < parameterScene.getItemCount(); i3++) {
                boolean isEditable = parameterScene.isEditable(i3);
                StringBuilder sb5 = isEditable ? sb : sb3;
                StringBuilder sb6 = isEditable ? sb2 : sb4;
                if (sb5.length() > 0) {
                    sb5.append(",");
                    sb6.append(",");
                }
                sb5.append(Integer.toString(parameterScene.getOffset(i3)));
                sb6.append(scaleValue((Number) parameterScene.getValue(i3), parameterScene.getEditorType(i3)));
            }
            xmlConfigWriter.writeParameterWithDefault(configTreeNode3, "name", "name", "");
            xmlConfigWriter.writeAttribute("objs", sb.toString());
            xmlConfigWriter.writeAttribute("values", sb2.toString());
            if (sb3.length() > 0) {
                xmlConfigWriter.writeAttribute("nobjs", sb3.toString());
                xmlConfigWriter.writeAttribute("nvalues", sb4.toString());
            }
            xmlConfigWriter.xmlWriter.close();
            i++;
        }
        this.xmlWriter.close();
    }

    private void writeLogicGates(ConfigTreeNode configTreeNode) throws IOException {
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            writeLogicGate((ConfigTreeNode) enumeration.nextElement());
        }
    }

    private void writeLogicGate(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("gate");
        int parseInt = Integer.parseInt((String) configTreeNode.getProperty("inputs"));
        writeStringParameter(configTreeNode, "name", "name");
        writeEnumParameter(configTreeNode, "op", logicOpMap, "op");
        writeAttribute("inputs", Integer.valueOf(parseInt));
        writeEnumParameterWithDefault(configTreeNode, "filter", tristateMapC, "filter", "none");
        writeEnumParameterWithDefault(configTreeNode, "sendOnInput", boolMapDirect, "sendOnInput", "true");
        if (parseInt > 1) {
            writeTriggerMask(configTreeNode, parseInt);
        }
        writeObjectList(configTreeNode, "logicFunction.obj.input", "input-obj");
        writeObject(configTreeNode, "logicFunction.obj.output", "output-obj");
        writeLockObj(configTreeNode, "logicFunction.obj.lock");
        this.xmlWriter.close();
    }

    private void writeMultiplexers(ConfigTreeNode configTreeNode) throws IOException {
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            writeMultiplexer((ConfigTreeNode) enumeration.nextElement());
        }
    }

    private void writeMultiplexer(ConfigTreeNode configTreeNode) throws IOException {
        String configValue = toConfigValue(muxMap, configTreeNode.getProperty("op"));
        this.xmlWriter.open(configValue.startsWith("mux") ? "mux" : "demux");
        writeStringParameter(configTreeNode, "name", "name");
        writeAttribute("op", configValue);
        writeStringParameter(configTreeNode, "dpt", "type");
        writeEnumParameterWithDefault(configTreeNode, "sendOnControl", boolMapDirect, "sendOnControl", "false");
        writeObjectList(configTreeNode, "logicFunction.obj.input", "input-obj");
        writeObjectList(configTreeNode, "logicFunction.obj.output", "output-obj");
        int i = 0;
        for (CommObjectNode objectNode : (List<CommObjectNode>) configTreeNode.getObjects("mux.obj.control")) {
            int count = objectNode.getDatapoint().getCount();
            writeNamedObject(objectNode, count == 1 ? "control" + i++ + "-obj" : "control-obj");
        }
        writeLockObj(configTreeNode, "logicFunction.obj.lock");
        this.xmlWriter.close();
    }

    private void writeComparators(ConfigTreeNode configTreeNode) throws IOException {
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            writeComparator((ConfigTreeNode) enumeration.nextElement());
        }
    }

    private void writeComparator(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("comparator");
        writeStringParameter(configTreeNode, "name", "name");
        writeEnumParameterWithDefault(configTreeNode, "op", comparisonMap, "op", "");
        writeParameterWithDefault(configTreeNode, "objs", "objs", "2o");
        writeStringParameter(configTreeNode, "dpt", "type");
        writeEnumParameterWithDefault(configTreeNode, "format", valueLimitMap, "format", "");
        writeEnumParameterWithDefault(configTreeNode, "sendOnInput", boolMapDirect, "sendOnInput", "true");
        writeParameterWithDefault(configTreeNode, "hysteresis", "hysteresis", "0");
        writeParameterWithDefault(configTreeNode, "threshold", "threshold", "0");
        writeEnumParameterWithDefault(configTreeNode, "actionTrue", tristateMapD, "true", "1");
        writeEnumParameterWithDefault(configTreeNode, "actionFalse", tristateMapD, "false", "0");
        if ("1o1c".equals(configTreeNode.getProperty("objs"))) {
            ParameterTelegram telegram = (ParameterTelegram) configTreeNode.getParam("valueB");
            String dpt = valueOrDefault(configTreeNode.getProperty("dpt"), "");
            writeAttribute("valueB", formatValue(telegram.getValue(), dpt, telegram.getDptCount()));
        } else {
            writeTriggerMask(configTreeNode, 2);
        }
        writeObjectList(configTreeNode, "comparator.obj.input", "input-obj");
        writeObject(configTreeNode, "logicFunction.obj.output", "output-obj");
        writeLockObj(configTreeNode, "logicFunction.obj.lock");
        this.xmlWriter.close();
    }

    private void writeDelayers(ConfigTreeNode configTreeNode) throws IOException {
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            writeDelayer((ConfigTreeNode) enumeration.nextElement());
        }
    }

    private void writeDelayer(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("delayer");
        writeStringParameter(configTreeNode, "name", "name");
        writeEnumParameter(configTreeNode, "base", delayUnitMap, "delayBase");
        writeEnumParameter(configTreeNode, "newEvent", cancelIgnoreMap, "cancelOnNext");
        writeStringParameter(configTreeNode, "factor", "delayFactor");
        writeStringParameter(configTreeNode, "dpt", "type");
        writeObject(configTreeNode, "logicFunction.obj.input", "input-obj");
        writeObject(configTreeNode, "logicFunction.obj.output", "output-obj");
        writeLockObj(configTreeNode, "logicFunction.obj.lock");
        this.xmlWriter.close();
    }

    private void writeConverters(ConfigTreeNode configTreeNode) throws IOException {
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            writeConverter((ConfigTreeNode) enumeration.nextElement());
        }
    }

    private void writeConverter(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("converter");
        writeStringParameter(configTreeNode, "name", "name");
        writeStringParameter(configTreeNode, "dpt", "type");
        if ("numeric".equals(configTreeNode.getProperty("type"))) {
            writeStringParameter(configTreeNode, "fromDpt", "fromType");
        } else {
            writeEnumParameterWithDefault(configTreeNode, "format", valueLimitMap, "format", "");
            ParameterTelegram telegram = (ParameterTelegram) configTreeNode.getParam("value0");
            ParameterTelegram telegram2 = (ParameterTelegram) configTreeNode.getParam("value1");
            String str = (String) configTreeNode.getProperty("dpt");
            writeAttribute("value0", formatValue(telegram.getValue(), str, telegram.getDptCount()));
            writeAttribute("value1", formatValue(telegram2.getValue(), str, telegram2.getDptCount()));
        }
        writeObject(configTreeNode, "logicFunction.obj.input", "input-obj");
        writeObject(configTreeNode, "logicFunction.obj.output", "output-obj");
        writeLockObj(configTreeNode, "logicFunction.obj.lock");
        this.xmlWriter.close();
    }

    private void writeArithmeticFuncs(ConfigTreeNode configTreeNode) throws IOException {
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            writeArithmeticFunc((ConfigTreeNode) enumeration.nextElement());
        }
    }

    private void writeArithmeticFunc(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("arithmetic");
        writeStringParameter(configTreeNode, "name", "name");
        writeStringParameter(configTreeNode, "op", "op");
        writeParameterWithDefault(configTreeNode, "objs", "objs", "2o");
        writeStringParameter(configTreeNode, "dpt", "type");
        writeEnumParameterWithDefault(configTreeNode, "format", valueLimitMap, "format", "");
        writeEnumParameterWithDefault(configTreeNode, "sendOnInput", boolMapDirect, "sendOnInput", "true");
        if ("1o1c".equals(configTreeNode.getProperty("objs"))) {
            ParameterTelegram telegram = (ParameterTelegram) configTreeNode.getParam("valueB");
            writeAttribute("valueB", scaleValue((Number) telegram.getValue(), telegram.getDptCount()));
        } else {
            writeTriggerMask(configTreeNode, 2);
        }
        writeObjectList(configTreeNode, "arithmetic.obj.input", "input-obj");
        writeObject(configTreeNode, "logicFunction.obj.output", "output-obj");
        writeLockObj(configTreeNode, "logicFunction.obj.lock");
        this.xmlWriter.close();
    }

    private void writeLockObj(ConfigTreeNode configTreeNode, String str) throws IOException {
        CommObjectNode object = configTreeNode.getCommObject(str);
        if (object != null) {
            this.xmlWriter.open("lock-obj");
            writeEnumParameterWithDefault(configTreeNode, "sendOnUnlock", boolMapDirect, "sendOnUnlock", "false");
            writeEnumParameterWithDefault(configTreeNode, "lockValue", binaryMap, "lockValue", "1");
            writeObjectDetails(object);
            this.xmlWriter.close();
        }
    }

    private void writeTriggerMask(ConfigTreeNode configTreeNode, int i) throws IOException {
        if (((Boolean) configTreeNode.getProperty("selectiveTrigger")).booleanValue()) {
            int i2 = 0;
            for (int i3 = 0; i3 < i; i3++) {
                if ("1".equals(configTreeNode.getProperty("trigger" + (i3 + 1)))) {
                    i2 |= 1 << i3;
                }
            }
            writeAttribute("triggerMask", String.valueOf(i2));
        }
    }

    private void writeZones(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("zones");
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode2 = (ConfigTreeNode) enumeration.nextElement();
            ConfigTreeNode configTreeNode3 = configTreeNode2;
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("zone");
            xmlConfigWriter.writeAttribute("id", Integer.toString(configTreeNode2.getPosition()));
            xmlConfigWriter.writeStringParameter(configTreeNode3, "name", "name");
            xmlConfigWriter.writeBackground("background", "bgWidth", "bgHeight", (BackgroundImage) configTreeNode3.getProperty("zoneBg"));
            Enumeration enumeration2 = configTreeNode3.children();
            while (enumeration2.hasMoreElements()) {
                xmlConfigWriter.writeZone((ConfigTreeNode) enumeration2.nextElement(), true);
            }
            xmlConfigWriter.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeZone(ConfigTreeNode pageNode, boolean root) throws IOException {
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
                    if (layout == null || platform.isHeadless()) {
                        layout = pageNode.getProperty("layoutHeadless");
                    }
                    writeAttribute("layout", layout, "");
                }
                written = 1;
            }
            writeComponent(componentNode);
        }
        if (written == 0 && root) {
            writeSectionHeader(pageNode);
            writeAttribute("type", "undefined");
            written = 1;
        }
        if (written != 0) {
            this.xmlWriter.close();
        }
    }

    private void writeSectionHeader(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("section");
        writeStringParameter(configTreeNode, "name", "name");
        writeParameterWithDefault(configTreeNode, "icon", "icon", "");
        writeOptionalEnumParameter(configTreeNode, "accessLevel", "accessLevel");
    }

    private void writeComponent(ConfigTreeNode configTreeNode) throws IOException {
        String id = configTreeNode.getSectionId();
        if (id.equals("componentId.undefined")) {
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("empty-control");
            xmlConfigWriter.writeStringParameter(configTreeNode, "name", "name");
            xmlConfigWriter.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.indicator")) {
            XmlConfigWriter xmlConfigWriter2 = this;
            xmlConfigWriter2.xmlWriter.open("indicator");
            xmlConfigWriter2.writeStatus(configTreeNode);
            for (CommObjectNode objectNode : (Collection<CommObjectNode>) configTreeNode.getObjectMap().values()) {
                xmlConfigWriter2.writeNamedObject(objectNode, "value-obj");
            }
            xmlConfigWriter2.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.pushButton")) {
            XmlConfigWriter xmlConfigWriter3 = this;
            xmlConfigWriter3.xmlWriter.open("push-button");
            xmlConfigWriter3.writeStatus(configTreeNode);
            String valueOrDefault = valueOrDefault(configTreeNode.getProperty("dpt"), "");
            String str = (String) configTreeNode.getProperty("mode");
            if ("single".equals(str)) {
                xmlConfigWriter3.writeAttribute("mode", "single");
                xmlConfigWriter3.writeFormattedValue("value", valueOrDefault, configTreeNode.getProperty("value"));
            } else if ("flank".equals(str)) {
                xmlConfigWriter3.writeAttribute("mode", "flank");
                xmlConfigWriter3.writeFormattedValue("pressValue", valueOrDefault, configTreeNode.getProperty("pressValue"));
                xmlConfigWriter3.writeFormattedValue("releaseValue", valueOrDefault, configTreeNode.getProperty("releaseValue"));
            } else if ("press".equals(str)) {
                xmlConfigWriter3.writeAttribute("mode", "press");
                xmlConfigWriter3.writeFormattedValue("shortPressValue", valueOrDefault, configTreeNode.getProperty("shortPressValue"));
                xmlConfigWriter3.writeFormattedValue("longPressValue", valueOrDefault, configTreeNode.getProperty("longPressValue"));
            } else if ("options".equals(str)) {
                xmlConfigWriter3.writeAttribute("mode", "options");
                xmlConfigWriter3.writeEnumParameter(configTreeNode, "optionType", displayModeMap, "options");
            } else {
                if (!"toggle".equals(str)) {
                    throw new RuntimeException("Invalid push button mode: " + str);
                }
                xmlConfigWriter3.writeEnumParameter(configTreeNode, "toggle", toggleModeMap, "mode");
            }
            for (CommObjectNode objectNode : (Collection<CommObjectNode>) configTreeNode.getObjectMap().values()) {
                xmlConfigWriter3.writeNamedObject(objectNode, "value-obj");
            }
            xmlConfigWriter3.writeOptions(configTreeNode, valueOrDefault);
            xmlConfigWriter3.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.lamp")) {
            XmlConfigWriter xmlConfigWriter4 = this;
            CommObjectNode object = configTreeNode.getCommObject("lamp.obj.dim");
            CommObjectNode object2 = configTreeNode.getCommObject("lamp.obj.value");
            String str2 = "simple";
            if (object != null || object2 != null) {
                String str3 = (String) configTreeNode.getProperty("longPress");
                if ("direct".equals(str3)) {
                    str2 = "direct";
                } else {
                    if (!"dialog".equals(str3)) {
                        throw new RuntimeException("Invalid option: " + str3);
                    }
                    str2 = "dialog";
                }
            }
            xmlConfigWriter4.xmlWriter.open("lamp");
            xmlConfigWriter4.writeStringParameter(configTreeNode, "name", "name");
            xmlConfigWriter4.writeAttribute("mode", str2);
            xmlConfigWriter4.writeObject(configTreeNode, "attrib.variable.value.conmutacion", "switch-obj");
            xmlConfigWriter4.writeNamedObject(object, "dimmer-obj");
            xmlConfigWriter4.writeNamedObject(object2, "value-obj");
            xmlConfigWriter4.writeObject(configTreeNode, "lamp.obj.switchStatus", "switch-status-obj");
            xmlConfigWriter4.writeObject(configTreeNode, "lamp.obj.valueStatus", "value-status-obj");
            xmlConfigWriter4.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.blind")) {
            XmlConfigWriter xmlConfigWriter5 = this;
            xmlConfigWriter5.xmlWriter.open("blind");
            xmlConfigWriter5.writeStringParameter(configTreeNode, "name", "name");
            xmlConfigWriter5.writeObject(configTreeNode, "blind.obj.move", "move-obj");
            xmlConfigWriter5.writeObject(configTreeNode, "blind.obj.step", "step-obj");
            xmlConfigWriter5.writeObject(configTreeNode, "blind.obj.value", "value-obj");
            xmlConfigWriter5.writeObject(configTreeNode, "blind.obj.upStatus", "up-status-obj");
            xmlConfigWriter5.writeObject(configTreeNode, "blind.obj.downStatus", "down-status-obj");
            xmlConfigWriter5.writeObject(configTreeNode, "blind.obj.valueStatus", "value-status-obj");
            xmlConfigWriter5.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.hvac")) {
            XmlConfigWriter xmlConfigWriter6 = this;
            xmlConfigWriter6.xmlWriter.open("hvac");
            String str4 = (String) configTreeNode.getProperty("type");
            xmlConfigWriter6.writeAttribute("type", toConfigValue(deviceTypeMap, (Object) str4));
            // Intesis gateway model: 1 ME, 2 PA, 3 DK-AC, 4 DK-RC, 5 MH
            int i = 0;
            if ("intesis".equals(str4)) {
                String str5 = (String) configTreeNode.getProperty("model-intesis");
                xmlConfigWriter6.writeAttribute("model", str5);
                if ("ME-AC-KNX-1i".equals(str5)) {
                    i = 1;
                } else if ("PA-AC-KNX-1i".equals(str5)) {
                    i = 2;
                } else if ("DK-AC-KNX-1i".equals(str5)) {
                    i = 3;
                } else if ("DK-RC-KNX-1".equals(str5)) {
                    i = 4;
                } else if ("MH-RC-KNX-1i".equals(str5)) {
                    i = 5;
                }
            } else if ("irsc".equals(str4)) {
                xmlConfigWriter6.writeParameterWithDefault(configTreeNode, "version-irsc", "version", "old");
            }
            if ("standard".equals(str4)) {
                xmlConfigWriter6.writeEnumParameter(configTreeNode, "tMode", dataTypeMap, "thermostatMode");
                xmlConfigWriter6.writeAttribute("machineMode", "none");
            } else if ("hc".equals(str4) || "fancoil".equals(str4)) {
                String str6 = "";
                if (((Boolean) configTreeNode.getProperty("mModeAuto")).booleanValue()) {
                    str6 = str6 + "a";
                }
                if (((Boolean) configTreeNode.getProperty("mModeHeat")).booleanValue()) {
                    str6 = str6 + "h";
                }
                if (((Boolean) configTreeNode.getProperty("mModeCool")).booleanValue()) {
                    str6 = str6 + "c";
                }
                if (((Boolean) configTreeNode.getProperty("mModeVent")).booleanValue()) {
                    str6 = str6 + "v";
                }
                if (((Boolean) configTreeNode.getProperty("mModeDry")).booleanValue()) {
                    str6 = str6 + "d";
                }
                xmlConfigWriter6.writeEnumParameter(configTreeNode, "tMode", dataTypeMap, "thermostatMode");
                xmlConfigWriter6.writeEnumParameter(configTreeNode, "mMode", machineModeMap, "machineMode");
                xmlConfigWriter6.writeAttribute("machineModes", str6);
            } else if ("mitsubishi".equals(str4) || "irsc".equals(str4)) {
                xmlConfigWriter6.writeAttribute("thermostatMode", "none");
                xmlConfigWriter6.writeAttribute("machineMode", "1byte");
                xmlConfigWriter6.writeAttribute("machineModes", "ahdcv");
            } else if ("intesis".equals(str4)) {
                boolean z = i == 2;
                boolean z2 = i == 1 || i == 2;
                boolean z3 = i == 5;
                String str7 = "cd";
                if (!z3 || ((Boolean) configTreeNode.getProperty("mModeAuto")).booleanValue()) {
                    str7 = str7 + "a";
                }
                if (!z2 || ((Boolean) configTreeNode.getProperty("mModeVent")).booleanValue()) {
                    str7 = str7 + "v";
                }
                if (!z || ((Boolean) configTreeNode.getProperty("mModeHeat")).booleanValue()) {
                    str7 = str7 + "h";
                }
                if (((Boolean) configTreeNode.getProperty("mModeHeatPlus")).booleanValue()) {
                    str7 = str7 + "p";
                }
                if (((Boolean) configTreeNode.getProperty("mModeCoolPlus")).booleanValue()) {
                    str7 = str7 + "q";
                }
                xmlConfigWriter6.writeAttribute("thermostatMode", "none");
                xmlConfigWriter6.writeAttribute("machineMode", "1byte");
                xmlConfigWriter6.writeAttribute("machineModes", str7);
            } else {
                throw new RuntimeException("Unknown type: " + str4);
            }
            if ("mitsubishi".equals(str4)) {
                xmlConfigWriter6.writeAttribute("fanSpeeds", "al12h");
                xmlConfigWriter6.writeAttribute("vanePos", "ah123vs");
            } else if ("intesis".equals(str4)) {
                if (((Boolean) configTreeNode.getProperty("fanSpeed")).booleanValue()) {
                    String str8 = "";
                    switch (i) {
                        case 1:
                            String str9 = (String) configTreeNode.getProperty("fanSpeeds");
                            str8 = str9 + (((Boolean) configTreeNode.getProperty("fanSpeedsAuto")).booleanValue() ? "a" : "");
                            break;
                        case 2:
                            str8 = "12345a";
                            break;
                        case 3:
                            str8 = "12345a";
                            break;
                        case 4:
                        case 5:
                            str8 = (String) configTreeNode.getProperty("fanSpeeds");
                            break;
                    }
                    xmlConfigWriter6.writeAttribute("fanSpeeds", str8);
                }
                if (((Boolean) configTreeNode.getProperty("vanePos")).booleanValue()) {
                    String str10 = "";
                    switch (i) {
                        case 1:
                            String str11 = (String) configTreeNode.getProperty("vanePositions");
                            str10 = (str11 + "s") + (((Boolean) configTreeNode.getProperty("vanePositionsAuto")).booleanValue() ? "a" : "");
                            break;
                        case 2:
                            str10 = "12345a";
                            break;
                        case 3:
                            str10 = "st";
                            break;
                        case 4:
                            str10 = "12345s";
                            break;
                        case 5:
                            str10 = "1234s";
                            break;
                    }
                    xmlConfigWriter6.writeAttribute("vanePos", str10);
                }
                if (((Boolean) configTreeNode.getProperty("vanePosH")).booleanValue()) {
                    String str12 = "";
                    switch (i) {
                        case 2:
                            str12 = "12345a";
                            break;
                        case 3:
                            str12 = "st";
                            break;
                    }
                    xmlConfigWriter6.writeAttribute("vanePosH", str12);
                }
            }
            xmlConfigWriter6.writeParameterWithDefault(configTreeNode, "maxTargetTemp", "maxTargetTemp", "");
            xmlConfigWriter6.writeParameterWithDefault(configTreeNode, "minTargetTemp", "minTargetTemp", "");
            if ("intesis".equals(str4) || "true".equals((String) configTreeNode.getProperty("alwaysEnabled"))) {
                xmlConfigWriter6.writeAttribute("alwaysEnabled", "true");
            }
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.activate.io", "activate-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.activate.o", "activate-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.activate.i", "activate-status-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.tMode", "tmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.tMode.comfort", "comfort-tmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.tMode.standby", "standby-tmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.tMode.economy", "economy-tmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.tMode.protect", "protect-tmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.targetTemp", "target-temp-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.currentTemp", "current-temp-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.auto", "auto-mmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.heat", "heat-mmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.cool", "cool-mmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.dry", "dry-mmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.vent", "vent-mmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.hc", "hc-mmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.io", "mmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.o", "mmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.i", "mmode-status-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.heatPlus.o", "heat-plus-mmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.heatPlus.i", "heat-plus-mmode-status-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.coolPlus.o", "cool-plus-mmode-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.mMode.coolPlus.i", "cool-plus-mmode-status-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.fanSpeedPct.io", "fan-speed-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.fanSpeed.o", "fan-speed-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.fanSpeed.i", "fan-speed-status-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.fanSpeedAuto.o", "fan-speed-auto-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.fanSpeedAuto.i", "fan-speed-auto-status-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vane.o", "vane-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vane.i", "vane-status-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vanePos.o", "vane-pos-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vanePos.i", "vane-pos-status-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vaneAuto.o", "vane-auto-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vaneAuto.i", "vane-auto-status-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vaneSwing.o", "vane-swing-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vaneSwing.i", "vane-swing-status-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vaneHPos.o", "vaneh-pos-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vaneHPos.i", "vaneh-pos-status-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vaneHAuto.o", "vaneh-auto-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vaneHAuto.i", "vaneh-auto-status-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vaneHSwing.o", "vaneh-swing-obj");
            xmlConfigWriter6.writeObject(configTreeNode, "hvac.obj.vaneHSwing.i", "vaneh-swing-status-obj");
            xmlConfigWriter6.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.regulation")) {
            writeRegulation(configTreeNode);
            return;
        }
        if (id.equals("componentId.numberKeypad")) {
            writeNumberKeypad(configTreeNode);
            return;
        }
        if (id.equals("componentId.textKeypad")) {
            writeTextKeypad(configTreeNode);
            return;
        }
        if (id.equals("componentId.sceneButton")) {
            XmlConfigWriter xmlConfigWriter7 = this;
            xmlConfigWriter7.xmlWriter.open("scene-button");
            xmlConfigWriter7.writeStringParameter(configTreeNode, "name", "name");
            ConfigTreeNode configTreeNode2 = (ConfigTreeNode) configTreeNode.getProperty("attrib.parameter.id.escena.asociada");
            if (configTreeNode2 != null && !configTreeNode2.getSectionId().equals("entityType.none")) {
                xmlConfigWriter7.writeAttribute("id", String.valueOf(configTreeNode2.getPosition() - 1));
            }
            xmlConfigWriter7.writeEnumParameterWithDefault(configTreeNode, "memorize", boolMapDirect, "memorize", "true");
            xmlConfigWriter7.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.forcedButton")) {
            XmlConfigWriter xmlConfigWriter8 = this;
            xmlConfigWriter8.xmlWriter.open("forced-button");
            xmlConfigWriter8.writeStringParameter(configTreeNode, "name", "name");
            String str13 = (String) configTreeNode.getProperty("status");
            if ("text".equals(str13)) {
                xmlConfigWriter8.writeAttribute("status", "text");
                xmlConfigWriter8.writeAttribute("textUnforcedOff", configTreeNode.getProperty("textUnforcedOff"), "");
                xmlConfigWriter8.writeAttribute("textUnforcedOn", configTreeNode.getProperty("textUnforcedOn"), "");
                xmlConfigWriter8.writeAttribute("textForcedOff", configTreeNode.getProperty("textForcedOff"), "");
                xmlConfigWriter8.writeAttribute("textForcedOn", configTreeNode.getProperty("textForcedOn"), "");
            } else {
                if (!"icon".equals(str13)) {
                    throw new RuntimeException("Unexpected option: " + str13);
                }
                xmlConfigWriter8.writeAttribute("status", "icon");
                xmlConfigWriter8.writeAttribute("iconUnforcedOff", configTreeNode.getProperty("iconUnforcedOff"), "");
                xmlConfigWriter8.writeAttribute("iconUnforcedOn", configTreeNode.getProperty("iconUnforcedOn"), "");
                xmlConfigWriter8.writeAttribute("iconForcedOff", configTreeNode.getProperty("iconForcedOff"), "");
                xmlConfigWriter8.writeAttribute("iconForcedOn", configTreeNode.getProperty("iconForcedOn"), "");
            }
            xmlConfigWriter8.writeObject(configTreeNode, "attrib.variable.value.conmutacion", "switch-obj");
            xmlConfigWriter8.writeObject(configTreeNode, "attrib.object.id.accionamiento.forzado", "forced-obj");
            xmlConfigWriter8.xmlWriter.close();
            return;
        }
        if (id.equals("componentId.color")) {
            XmlConfigWriter xmlConfigWriter9 = this;
            xmlConfigWriter9.xmlWriter.open("color-control");
            xmlConfigWriter9.writeStringParameter(configTreeNode, "name", "name");
            xmlConfigWriter9.writeObject(configTreeNode, "color.obj.rValue", "r-value-obj");
            xmlConfigWriter9.writeObject(configTreeNode, "color.obj.gValue", "g-value-obj");
            xmlConfigWriter9.writeObject(configTreeNode, "color.obj.bValue", "b-value-obj");
            xmlConfigWriter9.writeObject(configTreeNode, "color.obj.rValueStatus", "r-value-status-obj");
            xmlConfigWriter9.writeObject(configTreeNode, "color.obj.gValueStatus", "g-value-status-obj");
            xmlConfigWriter9.writeObject(configTreeNode, "color.obj.bValueStatus", "b-value-status-obj");
            xmlConfigWriter9.writeObject(configTreeNode, "color.obj.rgbValue", "rgb-value-obj");
            xmlConfigWriter9.writeObject(configTreeNode, "color.obj.rgbValueStatus", "rgb-value-status-obj");
            xmlConfigWriter9.xmlWriter.close();
        }
    }

    private void writeOptions(ConfigTreeNode configTreeNode, String str) throws IOException {
        Object property = configTreeNode.getProperty("options");
        if (property != null) {
            String str2 = (String) configTreeNode.getProperty("optionType");
            int parseInt = Integer.parseInt(property.toString());
            for (int i = 0; i < parseInt; i++) {
                if ("text".equals(str2)) {
                    this.xmlWriter.open("option");
                    writeAttribute("text", configTreeNode.getProperty("text" + (i + 1)), "");
                    writeFormattedValue("value", str, configTreeNode.getProperty("value" + (i + 1)));
                    this.xmlWriter.close();
                } else if ("icon".equals(str2)) {
                    this.xmlWriter.open("option");
                    writeAttribute("icon", configTreeNode.getProperty("icon" + (i + 1)), "");
                    writeFormattedValue("value", str, configTreeNode.getProperty("value" + (i + 1)));
                    this.xmlWriter.close();
                }
            }
        }
    }

    private void writeFormattedValue(String str, String str2, Object obj) throws IOException {
        writeAttribute(str, formatValue(obj, str2, -1));
    }

    private void writeRegulation(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("regulation");
        writeStatus(configTreeNode);
        for (CommObjectNode objectNode : (Collection<CommObjectNode>) configTreeNode.getObjectMap().values()) {
            writeNamedObject(objectNode, "value-obj");
        }
        this.xmlWriter.close();
    }

    private void writeNumberKeypad(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("number-keypad");
        writeStatus(configTreeNode);
        for (CommObjectNode objectNode : (Collection<CommObjectNode>) configTreeNode.getObjectMap().values()) {
            writeNamedObject(objectNode, "value-obj");
        }
        this.xmlWriter.close();
    }

    private void writeTextKeypad(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("text-keypad");
        writeStatus(configTreeNode);
        for (CommObjectNode objectNode : (Collection<CommObjectNode>) configTreeNode.getObjectMap().values()) {
            writeNamedObject(objectNode, "value-obj");
        }
        this.xmlWriter.close();
    }

    private void writeStatus(ConfigTreeNode configTreeNode) throws IOException {
        writeStringParameter(configTreeNode, "dpt", "type");
        writeStringParameter(configTreeNode, "name", "name");
        String str = (String) configTreeNode.getProperty("status");
        boolean isBar = false;
        String str2;
        if ("fixedText".equals(str)) {
            writeAttribute("text", valueOrDefault(configTreeNode.getProperty("attrib.variable.value.texto"), ""));
            str2 = "text";
        } else if ("fixedIcon".equals(str)) {
            writeAttribute("icon", valueOrDefault(configTreeNode.getProperty("attrib.parameter.id.icono"), ""));
            str2 = "icon";
        } else if ("bar".equals(str)) {
            writeValueFormat(configTreeNode);
            isBar = true;
            str2 = "bar";
        } else if ("freeText".equals(str)) {
            str2 = "text";
        } else if ("date".equals(str)) {
            str2 = "text";
        } else if ("time".equals(str)) {
            str2 = "text";
        } else if ("icon".equals(str)) {
            writeAttribute("iconOn", valueOrDefault(configTreeNode.getProperty("attrib.parameter.id.icono.on"), ""), "");
            writeAttribute("iconOff", valueOrDefault(configTreeNode.getProperty("attrib.parameter.id.icono.off"), ""), "");
            str2 = "icon";
        } else if ("text".equals(str)) {
            writeAttribute("textOn", valueOrDefault(configTreeNode.getProperty("attrib.parameter.id.texto.on"), ""), "");
            writeAttribute("textOff", valueOrDefault(configTreeNode.getProperty("attrib.parameter.id.texto.off"), ""), "");
            str2 = "text";
        } else if ("number".equals(str)) {
            writeValueFormat(configTreeNode);
            str2 = "text";
        } else {
            str2 = "none";
        }
        writeAttribute("status", str2);
        Boolean bool = (Boolean) configTreeNode.getProperty("limits");
        boolean z = bool != null && bool.booleanValue();
        if (isBar || z) {
            writeLimits(configTreeNode, z);
        }
    }

    private void writeMaps(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("maps");
        writeParameterWithDefault(configTreeNode, "backButton", "backButton", "home");
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode2 = (ConfigTreeNode) enumeration.nextElement();
            ConfigTreeNode configTreeNode3 = configTreeNode2;
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("map");
            xmlConfigWriter.writeAttribute("id", Integer.toString(configTreeNode2.getPosition()));
            xmlConfigWriter.writeStringParameter(configTreeNode3, "name", "name");
            xmlConfigWriter.writeBackground("background", "bgWidth", "bgHeight", (BackgroundImage) configTreeNode3.getProperty("image"));
            Enumeration enumeration2 = configTreeNode3.children();
            while (enumeration2.hasMoreElements()) {
                ConfigTreeNode configTreeNode4 = (ConfigTreeNode) enumeration2.nextElement();
                ConfigTreeNode configTreeNode5 = configTreeNode4;
                XmlConfigWriter xmlConfigWriter2 = xmlConfigWriter;
                ConfigTreeNode configTreeNode6 = (ConfigTreeNode) configTreeNode5.getProperty("target");
                if (configTreeNode6 != null && !configTreeNode6.getSectionId().equals("entityType.none")) {
                    if (configTreeNode6.getSectionId().equals("sectionId.map")) {
                        xmlConfigWriter2.xmlWriter.open("map-ref");
                        xmlConfigWriter2.writeAttribute("map", String.valueOf(configTreeNode6.getPosition()));
                    } else {
                        if (!configTreeNode6.getSectionId().equals("sectionId.zone")) {
                            throw new RuntimeException("Unknown target: " + configTreeNode6);
                        }
                        xmlConfigWriter2.xmlWriter.open("zone-ref");
                        xmlConfigWriter2.writeAttribute("zone", String.valueOf(configTreeNode6.getPosition()));
                    }
                } else {
                    xmlConfigWriter2.xmlWriter.open("empty-ref");
                }
                xmlConfigWriter2.writeAttribute("polygon", polygonToString((Polygon) configTreeNode5.getProperty("polygon")));
                xmlConfigWriter2.writeStringParameter(configTreeNode5, "name", "name");
                xmlConfigWriter2.xmlWriter.close();
            }
            xmlConfigWriter.xmlWriter.close();
        }
        Object property = configTreeNode.getProperty("shortcuts");
        if (property != null) {
            int parseInt = Integer.parseInt(property.toString());
            for (int i = 1; i <= parseInt; i++) {
                String str = (String) configTreeNode.getProperty("shortcutIcon" + i);
                ConfigTreeNode configTreeNode7 = (ConfigTreeNode) configTreeNode.getProperty("shortcutTarget" + i);
                String str2 = str;
                XmlConfigWriter xmlConfigWriter3 = this;
                xmlConfigWriter3.xmlWriter.open("shortcut");
                xmlConfigWriter3.writeAttribute("icon", str2);
                if (!configTreeNode7.getSectionId().equals("entityType.none")) {
                    xmlConfigWriter3.writeAttribute("zone", String.valueOf(configTreeNode7.getPosition()));
                }
                xmlConfigWriter3.xmlWriter.close();
            }
        }
        this.xmlWriter.close();
    }

    private static String polygonToString(Polygon polygon) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (Point point : (List<Point>) polygon.getPoints()) {
            if (i++ > 0) {
                sb.append(" ; ");
            }
            sb.append(point.x).append(',').append(point.y);
        }
        return sb.toString();
    }

    private void writeNotifications(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("notifications");
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode2 = (ConfigTreeNode) enumeration.nextElement();
            ConfigTreeNode configTreeNode3 = configTreeNode2;
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("notification");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "name", "name");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "dpt", "type");
            if (!"DPT1".equals(configTreeNode3.getProperty("dpt"))) {
                xmlConfigWriter.writeValueFormat(configTreeNode3);
            }
            xmlConfigWriter.writeAttribute("subj", SubjectEncoder.encode((String) configTreeNode3.getProperty("subj")));
            xmlConfigWriter.writeStringParameter(configTreeNode3, "text", "text");
            xmlConfigWriter.writeEnumParameter(configTreeNode3, "trigger", triggerMap, "trigger");
            xmlConfigWriter.writeObject(configTreeNode3, "notification.object.1bit", "value-obj");
            xmlConfigWriter.writeObject(configTreeNode3, "notification.object.1byte", "value-obj");
            xmlConfigWriter.writeObject(configTreeNode3, "notification.object.2bytes", "value-obj");
            xmlConfigWriter.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeGsmActions(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("actions");
        ConfigTreeNode configTreeNode2 = (ConfigTreeNode) configTreeNode.getProperty("callAction");
        if (configTreeNode2 != null && !configTreeNode2.getSectionId().equals("entityType.none")) {
            writeAttribute("callAction", Integer.valueOf(configTreeNode2.getPosition()));
        }
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode3 = (ConfigTreeNode) enumeration.nextElement();
            ConfigTreeNode configTreeNode4 = configTreeNode3;
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("action");
            xmlConfigWriter.writeStringParameter(configTreeNode4, "name", "name");
            xmlConfigWriter.writeStringParameter(configTreeNode4, "dpt", "type");
            if (!"DPT1".equals(configTreeNode4.getProperty("dpt"))) {
                xmlConfigWriter.writeValueFormat(configTreeNode4);
            }
            xmlConfigWriter.writeStringParameter(configTreeNode4, "defaultValue", "defaultValue");
            xmlConfigWriter.writeObject(configTreeNode4, "gsmAction.object.1bit", "value-obj");
            xmlConfigWriter.writeObject(configTreeNode4, "gsmAction.object.1byte", "value-obj");
            xmlConfigWriter.writeObject(configTreeNode4, "gsmAction.object.2bytes", "value-obj");
            xmlConfigWriter.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeGsmNotifications(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("notifications");
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode2 = (ConfigTreeNode) enumeration.nextElement();
            ConfigTreeNode configTreeNode3 = configTreeNode2;
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("notification");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "name", "name");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "dpt", "type");
            if (!"DPT1".equals(configTreeNode3.getProperty("dpt"))) {
                xmlConfigWriter.writeValueFormat(configTreeNode3);
            }
            xmlConfigWriter.writeStringParameter(configTreeNode3, "text", "text");
            xmlConfigWriter.writeEnumParameter(configTreeNode3, "trigger", triggerMap, "trigger");
            xmlConfigWriter.writeObject(configTreeNode3, "notification.object.1bit", "value-obj");
            xmlConfigWriter.writeObject(configTreeNode3, "notification.object.1byte", "value-obj");
            xmlConfigWriter.writeObject(configTreeNode3, "notification.object.2bytes", "value-obj");
            xmlConfigWriter.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeDoorPhone(ConfigTreeNode configTreeNode) throws IOException {
        String str = (String) configTreeNode.getProperty("type");
        int childCount = configTreeNode.getChildCount();
        if (childCount > 1) {
            this.xmlWriter.open("door-phones");
            writeAttribute("enabled", "true");
            writeAttribute("type", str);
            writeEnumParameterWithDefault(configTreeNode, "videoOnCallsOnly", boolMapDirect, "videoOnCallsOnly", "false");
            Enumeration enumeration = configTreeNode.children();
            while (enumeration.hasMoreElements()) {
                this.xmlWriter.open("door-phone");
                writeDoorPhoneEntry((ConfigTreeNode) enumeration.nextElement(), str, true);
                this.xmlWriter.close();
            }
            this.xmlWriter.close();
            return;
        }
        if (childCount == 1) {
            this.xmlWriter.open("door-phone");
            writeAttribute("enabled", "true");
            writeEnumParameterWithDefault(configTreeNode, "videoOnCallsOnly", boolMapDirect, "videoOnCallsOnly", "false");
            writeDoorPhoneEntry((ConfigTreeNode) configTreeNode.getChildAt(0), str, false);
            this.xmlWriter.close();
        }
    }

    private void writeDoorPhoneEntry(ConfigTreeNode configTreeNode, String str, boolean z) throws IOException {
        Hashtable<String, String> hashtable = new Hashtable<>();
        // a single door phone carries its own type; in a list only a differing station type is written
        boolean z2 = !z;
        String str2 = (String) configTreeNode.getProperty("stationType");
        if (str2 != null && !str2.equals(str)) {
            str = str2;
            z2 = true;
        }
        if (z2) {
            writeAttribute("type", str);
        }
        writeStringParameter(configTreeNode, "name", "name");
        writeStringParameter(configTreeNode, "sipUser", "sipUser");
        if ("behnke-v2".equals(str)) {
            writeParameterWithDefault(configTreeNode, "behnkeSeries", "behnkeSeries", "");
        } else if ("2n-helios-ip-pro".equals(str)) {
            Boolean bool = (Boolean) configTreeNode.getProperty("heliosPro");
            hashtable.put("HeliosProFeatures", bool.toString());
            if (!bool.booleanValue() || "mjpeg".equals(configTreeNode.getProperty("videoEncoding"))) {
                hashtable.put("HeliosMjpeg", "true");
            }
        }
        ConfigTreeNode configTreeNode2 = (ConfigTreeNode) configTreeNode.getProperty("cameraRef");
        if (configTreeNode2 != null) {
            writeAttribute("extCamera", Integer.valueOf(configTreeNode2.getPosition() - 1));
        } else {
            writeOptionalParameter(configTreeNode, "videoPath", "videoPath");
            writeParameterIfEnabled(configTreeNode, "streamType", "streamType", "http-mjpeg");
        }
        writeStringParameter(configTreeNode, "doorActions", "doorActions");
        String str3 = (String) configTreeNode.getProperty("extraButton");
        if ("door2".equals(str3)) {
            writeAttribute("door2Enabled", "true");
        } else if ("doorLamp".equals(str3)) {
            writeAttribute("doorLampEnabled", "true");
            writeStringParameter(configTreeNode, "doorLampTime", "doorLampTime");
        } else if ("none".equals(str3)) {
            writeAttribute("door2Enabled", "false");
        }
        if ("mobotix-t24".equals(str)) {
            String str4 = (String) configTreeNode.getProperty("mobotixActions");
            if ("new".equals(str4)) {
                writeAttribute("mobotixActions", str4);
                writeAttribute("action1", "/control/rcontrol?action=sigout&profile=~Door");
                writeAttribute("action2", "/control/rcontrol?action=sigout&profile=~LightTimer");
            } else {
                hashtable.put("MobotixOldActions", "true");
            }
        } else {
            writeOptionalParameter(configTreeNode, "action1Path", "action1");
            writeOptionalParameter(configTreeNode, "action2Path", "action2");
        }
        writeStringParameter(configTreeNode, ((Boolean) configTreeNode.getProperty("hasSeparateCamIp")).booleanValue() ? "camIpAddress" : "ipAddress", "ipAddress");
        writeStringParameter(configTreeNode, "username", "username");
        writeStringParameter(configTreeNode, "password", "password");
        if ("tcs-gateway".equals(str)) {
            writeStringParameter(configTreeNode, "tcsHttpPort", "httpPort");
        } else {
            writeOptionalParameter(configTreeNode, "httpPort", "httpPort");
            writeOptionalParameter(configTreeNode, "rtspPort", "rtspPort");
        }
        if (!hashtable.isEmpty()) {
            this.xmlWriter.open("attributes");
            for (Map.Entry<String, String> entry : hashtable.entrySet()) {
                this.xmlWriter.open("attribute");
                writeAttribute("name", entry.getKey());
                writeAttribute("value", entry.getValue());
                this.xmlWriter.close();
            }
            this.xmlWriter.close();
        }
        if (!((Boolean) configTreeNode.getProperty("doorPhoneEvents")).booleanValue()) {
            return;
        }
        this.xmlWriter.open("events");
        writeObjectIfPresent(configTreeNode, "doorPhone.obj.incoming", "incoming-obj");
        writeObjectIfPresent(configTreeNode, "doorPhone.obj.inprogress", "inprogress-obj");
        writeObjectIfPresent(configTreeNode, "doorPhone.obj.door1", "door1-obj");
        writeObjectIfPresent(configTreeNode, "doorPhone.obj.door2", "door2-obj");
        writeObjectIfPresent(configTreeNode, "doorPhone.obj.openDoor1", "open-door1-obj");
        writeObjectIfPresent(configTreeNode, "doorPhone.obj.openDoor2", "open-door2-obj");
        this.xmlWriter.close();
    }

    private void writeTelephony(ConfigTreeNode configTreeNode) throws IOException {
        if (!FeatureFlags.isEnabled("features.telephony")) {
            return;
        }
        String str = (String) configTreeNode.getProperty("sipUser");
        if (!StringUtils.isBlank(str) || configTreeNode.getChildCount() > 0) {
            this.xmlWriter.open("telephony");
            this.xmlWriter.open("sipSettings");
            writeStringParameter(configTreeNode, "sipUser", "sipUser");
            this.xmlWriter.close();
            this.xmlWriter.open("phonebook");
            Enumeration enumeration = configTreeNode.children();
            while (enumeration.hasMoreElements()) {
                ConfigTreeNode configTreeNode2 = (ConfigTreeNode) enumeration.nextElement();
                ConfigTreeNode configTreeNode3 = configTreeNode2;
                XmlConfigWriter xmlConfigWriter = this;
                xmlConfigWriter.xmlWriter.open("phonebook-entry");
                xmlConfigWriter.writeStringParameter(configTreeNode3, "name", "name");
                xmlConfigWriter.writeStringParameter(configTreeNode3, "callerId", "callerId");
                xmlConfigWriter.writeStringParameter(configTreeNode3, "sipAddress", "sipAddress");
                xmlConfigWriter.writeStringParameter(configTreeNode3, "canCall", "canCall");
                xmlConfigWriter.writeAttribute("canReceiveCalls", "true");
                xmlConfigWriter.xmlWriter.close();
            }
            this.xmlWriter.close();
            this.xmlWriter.close();
        }
    }

    private void writeSharedVarObjs(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("shared-var-objs");
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode2 = (ConfigTreeNode) enumeration.nextElement();
            ConfigTreeNode configTreeNode3 = configTreeNode2;
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("shared-var-obj");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "name", "name");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "remoteId", "remoteId");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "action", "action");
            xmlConfigWriter.writeEnumParameter(configTreeNode3, "requestInitialState", boolMapDirect, "requestInitialState");
            xmlConfigWriter.writeObjectDetails((CommObjectNode) configTreeNode3.getChildAt(0));
            xmlConfigWriter.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeCameras(ConfigTreeNode configTreeNode) throws IOException {
        this.xmlWriter.open("cameras");
        Enumeration enumeration = configTreeNode.children();
        while (enumeration.hasMoreElements()) {
            ConfigTreeNode configTreeNode2 = (ConfigTreeNode) enumeration.nextElement();
            ConfigTreeNode configTreeNode3 = configTreeNode2;
            XmlConfigWriter xmlConfigWriter = this;
            xmlConfigWriter.xmlWriter.open("camera");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "name", "name");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "manufacturer", "manufacturer");
            String str2 = null;
            String str3 = null;
            String str = (String) configTreeNode3.getProperty("model-axis");
            if (str == null) {
                str = (String) configTreeNode3.getProperty("model-mobotix");
            }
            if (str == null) {
                str = (String) configTreeNode3.getProperty("model-grandstream");
            }
            if (str == null) {
                str = (String) configTreeNode3.getProperty("model-vivotek");
            }
            if (str == null) {
                str = (String) configTreeNode3.getProperty("model-generic");
                str2 = (String) configTreeNode3.getProperty("aspect");
                str3 = (String) configTreeNode3.getProperty("path");
            }
            if (str != null) {
                xmlConfigWriter.writeAttribute("model", str);
            }
            if (str2 != null) {
                xmlConfigWriter.writeAttribute("aspect", str2);
            }
            String str4 = (String) configTreeNode3.getProperty("channel");
            if (str4 != null) {
                xmlConfigWriter.writeAttribute("channel", str4);
            }
            xmlConfigWriter.writeStringParameter(configTreeNode3, "ipAddress", "ipAddress");
            if (str3 != null) {
                xmlConfigWriter.writeAttribute("path", str3);
            }
            if (((Boolean) configTreeNode3.getProperty("httpProtocol")).booleanValue()) {
                xmlConfigWriter.writeParameterWithDefault(configTreeNode3, "httpPort", "httpPort", null);
            }
            if (((Boolean) configTreeNode3.getProperty("rtspProtocol")).booleanValue()) {
                xmlConfigWriter.writeParameterWithDefault(configTreeNode3, "rtspPort", "rtspPort", null);
            }
            xmlConfigWriter.writeStringParameter(configTreeNode3, "username", "username");
            xmlConfigWriter.writeStringParameter(configTreeNode3, "password", "password");
            xmlConfigWriter.xmlWriter.close();
        }
        this.xmlWriter.close();
    }

    private void writeObjectList(ConfigTreeNode configTreeNode, String str, String str2) throws IOException {
        for (CommObjectNode objectNode : (List<CommObjectNode>) configTreeNode.getObjects(str)) {
            writeNamedObject(objectNode, str2);
        }
    }

    private void writeObject(ConfigTreeNode configTreeNode, String str, String str2) throws IOException {
        writeNamedObject(configTreeNode.getCommObject(str), str2);
    }

    private void writeObjectIfPresent(ConfigTreeNode configTreeNode, String str, String str2) throws IOException {
        CommObjectNode object = configTreeNode.getCommObject(str);
        if (object != null && !object.getGroups().isEmpty()) {
            writeNamedObject(object, str2);
        }
    }

    private void writeNamedObject(CommObjectNode objectNode, String str) throws IOException {
        if (objectNode != null) {
            this.xmlWriter.open(str);
            writeObjectDetails(objectNode);
            this.xmlWriter.close();
        }
    }

    private void writeObjectDetails(CommObjectNode objectNode) throws IOException {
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

    private void writeAttribute(String str, Object obj) throws IOException {
        this.xmlWriter.attribute(str, valueOrDefault(obj, null));
    }

    private void writeAttribute(String str, String str2) throws IOException {
        this.xmlWriter.attribute(str, str2);
    }

    private void writeAttribute(String str, Object obj, String str2) throws IOException {
        writeAttribute(str, valueOrDefault(obj, null), str2);
    }

    // skipped when the value is missing or equals the default
    private void writeAttribute(String str, String str2, String str3) throws IOException {
        if (str2 != null && !str2.equals(str3)) {
            writeAttribute(str, str2);
        }
    }

    private void writeParameterIfEnabled(ConfigTreeNode configTreeNode, String str, String str2, String str3) throws IOException {
        ParamItem parameter = configTreeNode.getParam(str);
        if (parameter != null && parameter.isEnabled()) {
            writeAttribute(str2, parameter.getValue(), str3);
        }
    }

    private void writeOptionalParameter(ConfigTreeNode configTreeNode, String str, String str2) throws IOException {
        writeParameterIfEnabled(configTreeNode, str, str2, "");
    }

    private void writeStringParameter(ConfigTreeNode configTreeNode, String str, String str2) throws IOException {
        writeAttribute(str2, configTreeNode.getProperty(str));
    }

    private void writeParameterWithDefault(ConfigTreeNode configTreeNode, String str, String str2, String str3) throws IOException {
        writeAttribute(str2, configTreeNode.getProperty(str), str3);
    }

    private void writeEnumParameter(ConfigTreeNode configTreeNode, String str, ValueMapping[] mappings, String str2) throws IOException {
        writeAttribute(str2, toConfigValue(mappings, configTreeNode.getProperty(str)));
    }

    private void writeEnumParameterWithDefault(ConfigTreeNode configTreeNode, String str, ValueMapping[] mappings, String str2, String str3) throws IOException {
        writeAttribute(str2, toConfigValue(mappings, configTreeNode.getProperty(str)), str3);
    }

    private void writeBackground(String str, String str2, String str3, BackgroundImage backgroundImage) throws IOException {
        if (backgroundImage != null) {
            writeAttribute(str, this.backgroundEncoder.encode(backgroundImage));
            writeAttribute(str2, Integer.valueOf(backgroundImage.getImage().getWidth()));
            writeAttribute(str3, Integer.valueOf(backgroundImage.getImage().getHeight()));
        }
    }

    private void writeOptionalEnumParameter(ConfigTreeNode configTreeNode, String str, String str2) throws IOException {
        if (configTreeNode.getProperty(str) != null) {
            writeEnumParameterWithDefault(configTreeNode, str, accessLevelMap, str2, "");
        }
    }

    private void writeValueFormat(ConfigTreeNode configTreeNode) throws IOException {
        String format = valueOrDefault(configTreeNode.getProperty("format"), "");
        String dpt = valueOrDefault(configTreeNode.getProperty("dpt"), "");
        boolean isDpt5 = dpt != null && dpt.equals("DPT5");
        // DPT5 raw byte scaled to percent, plain or angle
        if (isDpt5 && format.equals("100")) {
            writeFixedFormat(configTreeNode, "0.39215686274509803", "0", "0", "%");
            return;
        }
        if (isDpt5 && format.equals("255")) {
            writeFixedFormat(configTreeNode, "1.0", "0", "0", "");
            return;
        }
        if (isDpt5 && format.equals("360")) {
            writeFixedFormat(configTreeNode, "1.41176470588235294", "0", "0", "\u00ba");
            return;
        }
        String gain = valueOrDefault(configTreeNode.getProperty("attrib.variable.id.ganancia"), "");
        String offset = valueOrDefault(configTreeNode.getProperty("attrib.variable.id.offset"), "");
        String decimals = valueOrDefault(configTreeNode.getProperty("attrib.variable.id.decimales"), "");
        writeFixedFormat(null, gain, offset, decimals, valueOrDefault(configTreeNode.getProperty("attrib.variable.id.unidad"), ""));
    }

    private void writeFixedFormat(ConfigTreeNode configTreeNode, String str, String str2, String str3, String str4) throws IOException {
        if (configTreeNode != null) {
            writeEnumParameterWithDefault(configTreeNode, "format", valueLimitMap, "fixed", "");
        }
        writeAttribute("gain", str, "1.0");
        writeAttribute("offset", str2, "0");
        writeAttribute("format", decimalPattern(str3), "#");
        writeAttribute("suffix", str4, "");
    }

    private void writeLimits(ConfigTreeNode configTreeNode, boolean z) throws IOException {
        String min = valueOrDefault(configTreeNode.getProperty("attrib.parameter.id.limite.inferior"), "");
        writeAttribute("min", min, "");
        String max = valueOrDefault(configTreeNode.getProperty("attrib.parameter.id.limite.superior"), "");
        writeAttribute("max", max, "");
        String underflowText = valueOrDefault(configTreeNode.getProperty("attrib.parameter.id.texto.error.inferior"), "");
        writeAttribute("underflowText", underflowText, "");
        String overflowText = valueOrDefault(configTreeNode.getProperty("attrib.parameter.id.texto.error.superior"), "");
        writeAttribute("overflowText", overflowText, "");
        if (z) {
            writeAttribute("minSend", min, "");
            writeAttribute("maxSend", max, "");
            writeAttribute("underflowTextSend", underflowText, "");
            writeAttribute("overflowTextSend", overflowText, "");
        }
    }

    private static String decimalPattern(String str) {
        String pattern = "#";
        try {
            int parseInt = Integer.parseInt(str);
            if (parseInt != 0) {
                pattern = pattern + "." + "################################".substring(0, parseInt);
            }
        } catch (NumberFormatException e) {
            // not a number: keep the integer pattern
        }
        return pattern;
    }

    private static String valueOrDefault(Object obj, String str) {
        if (obj == null) {
            return str;
        }
        return obj.toString();
    }

    private static Object formatValue(Object obj, String str, int i) {
        if (!str.equals("DPT1") && !str.equals("DPT2") && !str.equals("DPT3")) {
            if (str.equals("DPT10")) {
                return timeFormat.format(obj);
            }
            if (str.equals("DPT11")) {
                return dateFormat.format(obj);
            }
            if (!str.equals("DPT4") && !str.equals("DPT16")) {
                if (i == -1) {
                    return obj.toString();
                }
                return scaleValue((Number) obj, i);
            }
            return obj.toString();
        }
        return Integer.toString(((Number) obj).intValue());
    }

    // editor type 8 is a percentage, 10 an angle; both are sent as a 0..255 byte
    private static String scaleValue(Number number, int i) {
        switch (i) {
            case 8:
                return String.valueOf(number.intValue() * 255.0F / 100.0F);
            case 10:
                return String.valueOf(number.intValue() * 255.0F / 360.0F);
            default:
                return String.valueOf(number);
        }
    }
}
