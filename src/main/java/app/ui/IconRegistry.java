/*
 * Loads the application's images in a static initializer from an icons folder beside this class
 * and hands them out by key. Toolbar icons and window frame images are loaded eagerly into public
 * constants. Section and layout icons are resolved lazily: a key maps to a resource name through
 * sectionIcons or layoutIcons, and loadCachedIcon loads that resource on first use and keeps it in
 * iconCache. Because the cache is keyed by resource name, keys that share a file also share one
 * icon object. An unknown key or a missing resource yields null.
 */
package app.ui;

import java.awt.Image;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import logging.Log;
import app.project.tree.ConfigTreeNode;

public class IconRegistry
{


	/**
	 * Frame images in ascending size order, one per entry of frameIconSizes, eight in all; for
	 * example, size 32 loads frameIcon32.png.
	 */
	public static final List frameImages;

	public static final Icon deleteIcon;
	public static final Icon newIcon;
	public static final Icon openIcon;
	public static final Icon saveIcon;
	public static final Icon upIcon;
	public static final Icon downIcon;
	public static final Icon copyIcon;
	public static final Icon pasteIcon;
	public static final Icon aboutIcon;

	/**
	 * Maps a node's section id, component id, entity type or group key to a resource file name;
	 * several keys point to the same file.
	 */
	private static Map sectionIcons;
	/**
	 * Maps a layout name such as "2x3" to its resource file name, here layout2x3.png.
	 */
	private static Map layoutIcons;
	/**
	 * Resource name to loaded icon, filled only by loadCachedIcon.
	 */
	private static Map iconCache;


	static
	{
		// These sizes drive both the frame image file names and the order of frameImages.
		int[] frameIconSizes =
		{
			16, 20, 32, 40, 48, 64, 128, 256
		};

		frameImages = new ArrayList();
		int size;

		for (int i = 0, k = frameIconSizes.length; i < k; i++)
		{
			size = frameIconSizes[i];
			Image img = IconRegistry.loadIcon("frameIcon" + size + ".png").getImage();
			frameImages.add(img);
		}

		deleteIcon = loadIcon("delete.gif");
		newIcon = loadIcon("new.gif");
		openIcon = loadIcon("open.gif");
		saveIcon = loadIcon("save.gif");
		upIcon = loadIcon("up.gif");
		downIcon = loadIcon("down.gif");
		copyIcon = loadIcon("copy.gif");
		pasteIcon = loadIcon("paste.gif");
		aboutIcon = loadIcon("about.png");
		// result is not kept
		loadIcon("help.png");

		// Must exist before getLayoutIcon or getSectionIcon runs; other classes can only call them
		// once this initializer has completed.
		iconCache = new HashMap();

		sectionIcons = new HashMap();
		sectionIcons.put("sectionId.project", "project.gif");
		sectionIcons.put("sectionId.general", "general.gif");
		sectionIcons.put("sectionId.inputs", "inputs.gif");
		sectionIcons.put("sectionId.input", "input.gif");
		sectionIcons.put("sectionId.roomThermostats", "thermostats.gif");
		sectionIcons.put("sectionId.roomThermostat", "thermostat.gif");
		sectionIcons.put("sectionId.ui", "ui.png");
		sectionIcons.put("sectionId.accessControl", "accessLevels.png");
		sectionIcons.put("sectionId.backgrounds", "backgrounds.png");
		sectionIcons.put("sectionId.pages", "pages.gif");
		sectionIcons.put("sectionId.maps", "maps.gif");
		sectionIcons.put("sectionId.scenes", "scenes.gif");
		sectionIcons.put("sectionId.timers", "timers.gif");
		sectionIcons.put("sectionId.timerChannel", "timer.gif");
		sectionIcons.put("sectionId.logic", "logic.gif");
		sectionIcons.put("sectionId.zone", "zone.gif");
		sectionIcons.put("sectionId.page", "page.gif");
		sectionIcons.put("sectionId.map", "map.gif");
		sectionIcons.put("sectionId.area", "area.gif");
		sectionIcons.put("sectionId.sceneDefs", "sceneDefs.gif");
		sectionIcons.put("sectionId.security", "security.gif");
		sectionIcons.put("sectionId.jrSecurity", "jrsecurity.png");
		sectionIcons.put("sectionId.alarm", "alarm.gif");
		sectionIcons.put("sectionId.alarms", "alarms.gif");
		sectionIcons.put("sectionId.psim", "presenceSimulation.gif");
		sectionIcons.put("sectionId.psimObjs", "presenceSimulationObjs.gif");
		sectionIcons.put("sectionId.psimObj", "presenceSimulationObj.gif");
		sectionIcons.put("sectionId.logicGates", "gates.gif");
		sectionIcons.put("sectionId.logicGate", "gate.gif");
		sectionIcons.put("sectionId.multiplexers", "muxes.gif");
		sectionIcons.put("sectionId.multiplexer", "mux.gif");
		sectionIcons.put("sectionId.delayers", "delays.gif");
		sectionIcons.put("sectionId.delayer", "delay.gif");
		sectionIcons.put("sectionId.comparators", "comparators.gif");
		sectionIcons.put("sectionId.comparator", "comparator.gif");
		sectionIcons.put("sectionId.converters", "converters.gif");
		sectionIcons.put("sectionId.converter", "converter.gif");
		sectionIcons.put("sectionId.arithmeticFuncs", "arithmeticFuncs.gif");
		sectionIcons.put("sectionId.arithmeticFunc", "arithmeticFunc.gif");
		sectionIcons.put("sectionId.sceneObjs", "sceneObjs.gif");
		sectionIcons.put("sectionId.sceneObj", "sceneObj.gif");
		sectionIcons.put("sectionId.scene", "scene.gif");
		sectionIcons.put("sectionId.email", "email.gif");
		sectionIcons.put("sectionId.emailNotifications", "emailNotifications.gif");
		sectionIcons.put("sectionId.emailNotification", "emailNotification.gif");
		sectionIcons.put("sectionId.gsm", "gsm.gif");
		sectionIcons.put("sectionId.gsmActions", "gsmActions.gif");
		sectionIcons.put("sectionId.gsmAction", "gsmAction.gif");
		sectionIcons.put("sectionId.gsmNotifications", "gsmNotifications.gif");
		sectionIcons.put("sectionId.gsmNotification", "gsmNotification.gif");
		sectionIcons.put("sectionId.doorPhone", "doorPhone.gif");
		sectionIcons.put("sectionId.doorStation", "doorStation.gif");
		sectionIcons.put("sectionId.telephony", "phonebook.png");
		sectionIcons.put("sectionId.phonebookEntry", "phonebookEntry.png");
		sectionIcons.put("sectionId.cameras", "cameras.gif");
		sectionIcons.put("sectionId.camera", "camera.gif");
		sectionIcons.put("sectionId.sharedVars", "sharedVars.gif");
		sectionIcons.put("sectionId.sharedVarObjs", "sharedVarsObjs.gif");
		sectionIcons.put("sectionId.sharedVarObj", "sharedVarsObj.gif");
		// An entity type key shares the section map, so any node whose getSectionId returns it
		// gets commObj.gif.
		sectionIcons.put("entityType.obj", "commObj.gif");

		// Every component id maps to component.gif, and through the cache they all receive the
		// same ImageIcon instance.
		sectionIcons.put("componentId.blind", "component.gif");
		sectionIcons.put("componentId.forcedButton", "component.gif");
		sectionIcons.put("componentId.hvac", "component.gif");
		sectionIcons.put("componentId.indicator", "component.gif");
		sectionIcons.put("componentId.lamp", "component.gif");
		sectionIcons.put("componentId.numberKeypad", "component.gif");
		sectionIcons.put("componentId.pushButton", "component.gif");
		sectionIcons.put("componentId.regulation", "component.gif");
		sectionIcons.put("componentId.sceneButton", "component.gif");
		sectionIcons.put("componentId.textKeypad", "component.gif");
		sectionIcons.put("componentId.color", "component.gif");
		sectionIcons.put("componentId.temperature", "component.gif");
		sectionIcons.put("componentId.undefined", "component.gif");

		// group.externals and group.main both use groupAddresses1.gif, and group.internals and
		// group.internal both use internalAddresses.gif.
		sectionIcons.put("group.root", "addresses.gif");
		sectionIcons.put("group.externals", "groupAddresses1.gif");
		sectionIcons.put("group.internals", "internalAddresses.gif");
		sectionIcons.put("group.main", "groupAddresses1.gif");
		sectionIcons.put("group.intermediate", "groupAddresses2.gif");
		sectionIcons.put("group.external", "groupAddresses3.gif");
		sectionIcons.put("group.internal", "internalAddresses.gif");

		layoutIcons = new HashMap();
		layoutIcons.put("1x1", "layout1x1.png");
		layoutIcons.put("1x2", "layout1x2.png");
		layoutIcons.put("1x3", "layout1x3.png");
		layoutIcons.put("1x4", "layout1x4.png");
		layoutIcons.put("2x1", "layout2x1.png");
		layoutIcons.put("2x2", "layout2x2.png");
		layoutIcons.put("2x3", "layout2x3.png");
		layoutIcons.put("2x4", "layout2x4.png");
		layoutIcons.put("hvac", "layoutHvac.png");
	}


	/**
	 * Loads an icon once and keeps it in the cache.
	 */
	private static ImageIcon loadCachedIcon(String resourceName)
	{
		// A null here means either the resource was never requested or an earlier load stored
		// null; in both cases loadIcon runs, so a missing resource is looked up and warned about
		// again on each request.
		ImageIcon icon = (ImageIcon) iconCache.get(resourceName);

		if (icon == null)
		{
			icon = IconRegistry.loadIcon(resourceName);
			iconCache.put(resourceName, icon);
		}
		return icon;
	}


	/**
	 * Returns the cached icon for a layout name, or null when the name is not in layoutIcons or
	 * its resource is missing; for example, "hvac" resolves to layoutHvac.png.
	 */
	public static ImageIcon getLayoutIcon(String layout)
	{
		ImageIcon icon = null;
		String resourceName;

		if ((resourceName = (String) layoutIcons.get(layout)) != null)
		{
			icon = IconRegistry.loadCachedIcon(resourceName);
		}
		return icon;
	}


	/**
	 * Looks up the node's section id in sectionIcons; an unmapped id returns null without touching
	 * the cache. For example, a node with section id sectionId.timers gets timers.gif, loaded on
	 * its first request.
	 */
	public static ImageIcon getSectionIcon(ConfigTreeNode node)
	{
		ImageIcon icon = null;
		String resourceName;

		if ((resourceName = (String) sectionIcons.get(node.getSectionId())) != null)
		{
			icon = IconRegistry.loadCachedIcon(resourceName);
		}
		return icon;
	}


	/**
	 * Class.getResource resolves the relative path against this class's package, so the files sit
	 * in an icons folder next to IconRegistry. When the resource is absent it logs a warning and
	 * returns null; otherwise ImageIcon loads the image from the URL with a null description.
	 */
	private static ImageIcon loadIcon(String resourceName)
	{
		URL url;

		if ((url = IconRegistry.class.getResource("icons/" + resourceName)) != null)
		{
			return new ImageIcon(url, null);
		}
		else
		{
			Log.warn("Icon resource not found: " + resourceName);
			return null;
		}
	}
}
