/*
 * Holds a project's configuration tree as a Swing DefaultTreeModel around a root node built by
 * ModelLoader. It keeps side lists of maps, area targets, scenes, scene objects, GSM actions,
 * cameras and available NTCs in step with edits to the tree, and publishes them through a
 * PropertyStore with a notifyChanged call after each change. reset must run before the
 * tree-editing methods, because it creates the root, the model and the lists. setPlatform reshapes
 * the tree to fit a new platform, and getPlatformChangeWarnings reports beforehand what that
 * change would clear. getRequiredVersion derives the lowest firmware version that the current
 * settings need.
 */
package app.project.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.tree.DefaultTreeModel;

import logging.Log;
import util.StringUtils;
import clipboard.ConfigStore;
import com.jalrerio.knxview.config.AppConfig;
import com.jalrerio.knxview.config.model.params.ParamItem;
import i18n.Messages;
import core.FeatureFlags;
import core.Project;
import knx.model.params.ModelLoader;
import device.Platform;
import geometry.Polygon;

/**
 * Instances are stateful: every edit method works on the root, model and lists that the last reset
 * call created.
 */
public final class ProjectTree {
  
  /**
   * Raw set of section IDs that isComponentSection accepts; any ID starting with "componentId." is
   * also accepted there without being listed.
   */
  private static final HashSet componentSections;
  /**
   * All eight IDs here also appear in componentSections, so every layout section is also a
   * component section.
   */
  private static final HashSet layoutSections;
  
  static {
    // Section IDs of the sections that count as components.
    String[] componentSectionIds = {
      "sectionId.roomThermostat",
      "sectionId.zone",
      "sectionId.page",
      "sectionId.map",
      "sectionId.area",
      "sectionId.timerChannel",
      "sectionId.sceneObj",
      "sectionId.scene",
      "sectionId.alarm",
      "sectionId.psimObj",
      "sectionId.logicGate",
      "sectionId.multiplexer",
      "sectionId.delayer",
      "sectionId.comparator",
      "sectionId.converter",
      "sectionId.arithmeticFunc",
      "sectionId.emailNotification",
      "sectionId.gsmAction",
      "sectionId.gsmNotification",
      "sectionId.doorStation",
      "sectionId.phonebookEntry",
      "sectionId.camera",
    };
    // Section IDs of the sections that count as layout sections.
    String[] layoutSectionIds = {
      "sectionId.roomThermostat",
      "sectionId.page",
      "sectionId.logicGate",
      "sectionId.multiplexer",
      "sectionId.delayer",
      "sectionId.comparator",
      "sectionId.converter",
      "sectionId.arithmeticFunc",
    };
    // Arrays.asList only wraps the array, and the HashSet copies it so that contains checks take
    // constant time.
    componentSections = new HashSet(Arrays.asList(componentSectionIds));
    layoutSections = new HashSet(Arrays.asList(layoutSectionIds));
  }
  
  /**
   * Keyed store through which reset and the edit methods publish the side lists, the flags and the
   * platform to listeners.
   */
  private PropertyStore properties;
  /**
   * Receives a record from copySection, removeSection and setPlatform; moveSection and
   * replaceSection add nothing to it.
   */
  private History undoHistory;
  private Platform platform;
  private Project project;
  private ModelLoader modelLoader;
  private ConfigTreeNode rootSection;
  private DefaultTreeModel treeModel;
  /**
   * Map nodes added by copySection and removed by removeSection; unlike the other lists it has no
   * "none" entry and is not published as a property.
   */
  private List maps;
  /**
   * Sorted by zoneComparator, and holds the "none" entry plus map and zone nodes. A TreeSet finds
   * its elements through the comparator, so a node whose ordering key changes while it is inside
   * may not be found again; moveSection and removeSection take nodes out before touching the tree.
   */
  private Set areaTargets;
  /**
   * Index 0 holds the "none" entry built by reset; getScene adds 1 to skip it.
   */
  private List scenes;
  private List sceneObjs;
  private List gsmActions;
  /**
   * After the "none" entry at index 0, entries are kept in ascending channel order by
   * updateAvailableNtc.
   */
  private List availableNtcs;
  private List cameras;
  /**
   * Both comparators are handed this tree at construction, so they can read its state when
   * ordering nodes.
   */
  private Comparator zoneComparator = new ZoneComparator(this);
  private Comparator itemComparator = new ItemComparator(this);
  
  /**
   * Only stores the collaborators and creates the store and history; the root, model and lists
   * stay null until reset is called.
   */
  public ProjectTree(Project project, ModelLoader modelLoader, Platform platform) {
    this.project = project;
    this.modelLoader = modelLoader;
    this.platform = platform;
    properties = new PropertyStore(null);
    undoHistory = new History(this.platform);
    TreeBehavior.register(modelLoader);
  }
  
  public final History getUndoHistory() {
    return undoHistory;
  }
  
  /**
   * Rebuilds all state from scratch: clears history and properties, recreates each side list,
   * publishes it under a fixed key, then builds a new root from the "sectionId.project" template.
   */
  public final void reset() {
    // Clear undo history and properties.
    undoHistory.clear();
    properties.clear();
    // Initialize the lists of areas and scene objects. The initial entry corresponds to "none".
    maps = new ArrayList();
    areaTargets = new TreeSet(zoneComparator);
    // The "none" entry is a node like the others, so its place in the set is decided by
    // zoneComparator.
    areaTargets.add(modelLoader.buildTreeById("entityType.none"));
    // Later edits change this same set and then call notifyChanged("areaTargets"), so listeners
    // should re-read the property on that notice.
    properties.put("areaTargets", areaTargets);
    sceneObjs = new ArrayList();
    properties.put("sceneObjs", sceneObjs);
    scenes = new ArrayList();
    scenes.add(modelLoader.buildTreeById("entityType.none"));
    properties.put("scenes", scenes);
    // Published as Boolean.FALSE, not left absent, so a reader of this key gets a value right
    // after reset.
    properties.put("scenes.editable", Boolean.FALSE);
    gsmActions = new ArrayList();
    gsmActions.add(modelLoader.buildTreeById("entityType.none"));
    properties.put("gsmActions", gsmActions);
    cameras = new ArrayList();
    cameras.add(modelLoader.buildTreeById("entityType.none"));
    properties.put("cameras", cameras);
    // The available NTCs follow the initial "none" entry, sorted by channel number.
    availableNtcs = new ArrayList();
    availableNtcs.add(modelLoader.buildTreeById("entityType.none"));
    properties.put("availableNtcs", availableNtcs);
    // Publish the enabled features as properties.
    for (String feature : FeatureFlags.getAllFeatures()) {
      // Only flags returned by getAllFeatures become properties; a disabled feature is not written
      // at all, because the store was cleared above.
      Log.info("Feature '" + feature + "' enabled");
      properties.put(feature, Boolean.TRUE);
    }
    // setPlatform overwrites this key whenever the platform changes.
    properties.put("platform", platform);
    // Build a new root section and tree model.
    rootSection = null;
    rootSection = modelLoader.buildTreeById("sectionId.project");
    // A new model object is created on each reset, so views holding the old model must fetch
    // getTreeModel again.
    treeModel = new DefaultTreeModel(rootSection);
  }
  
  public final DefaultTreeModel getTreeModel() {
    return treeModel;
  }
  
  public final ConfigTreeNode getRootSection() {
    return rootSection;
  }
  
  /**
   * Resolves the four sections whose parent depends on the UI mode. Example: "sectionId.inputs"
   * with the new UI off is looked up in the general section's map, and with it on in the root map.
   * Any other ID throws IllegalArgumentException. A null result means the map has no such entry,
   * which setPlatform expects for inputs.
   */
  public final ConfigTreeNode getSection(String sectionId) {
    // Inputs and room thermostats are inside the general section unless the new UI is enabled.
    Map sections = rootSection.getSectionMap();
    if (sectionId.equals("sectionId.inputs") || sectionId.equals("sectionId.roomThermostats")) {
      if (!AppConfig.newUiEnabled) {
        // Throws a NullPointerException if the root has no general section.
        sections = ((ConfigTreeNode) sections.get("sectionId.general")).getSectionMap();
      }
    // Backgrounds and access control are inside the UI section when the new UI is enabled.
    } else if (sectionId.equals("sectionId.backgrounds")
        || sectionId.equals("sectionId.accessControl")) {
      // With the new UI off, backgrounds and access control are read from the root map itself.
      if (AppConfig.newUiEnabled) {
        sections = ((ConfigTreeNode) sections.get("sectionId.ui")).getSectionMap();
      }
    } else {
      throw new IllegalArgumentException(
          "getSection should not be used for " + sectionId);
    }
    // Returns whatever the chosen map holds for the ID, or null when there is none.
    return (ConfigTreeNode) sections.get(sectionId);
  }
  
  /**
   * Going through the model, not the node, makes the model fire an insertion event to its
   * listeners; index must be valid for parent.
   */
  public final void insertSection(ConfigTreeNode parent, ConfigTreeNode section, int index) {
    treeModel.insertNodeInto(section, parent, index);
  }
  
  /**
   * Builds a new node from element's template ID and then registers it in the side list that
   * matches its section ID. Section IDs not listed in the branches get no list update. The copy is
   * recorded in the undo history, and element is told it gained a child.
   */
  public final ConfigTreeNode copySection(ConfigTreeNode element) {
    // Create and insert the copy.
    ConfigTreeNode copy = modelLoader.buildTreeById(element.getTemplateId());
    // The copy becomes a child of element itself, placed at the index element reports from
    // getChildIndex.
    insertSection(element, copy, element.getChildIndex());
    // Update tree grouping of polygons targets, cameras, scenes, scene objects and GSM actions.
    String sectionId = copy.getSectionId();
    // An area is not added to areaTargets; its polygon goes into the polygon collection kept for
    // the copy's parent, and listeners of areaTargets are still notified.
    if (sectionId.equals("sectionId.area")) {
      Polygon polygon = (Polygon) copy.getProperty("polygon");
      // The copy's parent here is element, because of the insertion above.
      project.getPolygonManager().getFor((ConfigTreeNode) copy.getParent()).add(polygon);
      properties.notifyChanged("areaTargets");
    } else if (sectionId.equals("sectionId.map")) {
      // A map goes into both the map list and the sorted target set; a zone below goes only into
      // the set.
      maps.add(copy);
      areaTargets.add(copy);
      properties.notifyChanged("areaTargets");
    } else if (sectionId.equals("sectionId.zone")) {
      areaTargets.add(copy);
      properties.notifyChanged("areaTargets");
    } else if (sectionId.equals("sectionId.scene")) {
      scenes.add(copy);
      properties.notifyChanged("scenes");
    } else if (sectionId.equals("sectionId.sceneObj")) {
      sceneObjs.add(copy);
      properties.notifyChanged("sceneObjs");
    } else if (sectionId.equals("sectionId.gsmAction")) {
      gsmActions.add(copy);
      properties.notifyChanged("gsmActions");
    } else if (sectionId.equals("sectionId.camera")) {
      cameras.add(copy);
      properties.notifyChanged("cameras");
    }
    // Record the operation and notify the element that it has a new child.
    undoHistory.record(copy);
    // Called after the history record, so element is told only once all lists are already updated.
    element.notifyChildAdded();
    return copy;
  }
  
  /**
   * Swaps one node for another at the same index; no side list or undo record is updated here.
   */
  public final void replaceSection(ConfigTreeNode element, ConfigTreeNode replacement) {
    // Insert the new section at the position of the old section, and then delete the old section.
    ConfigTreeNode parent = (ConfigTreeNode) element.getParent();
    // Inserting first pushes element one place to the right, and removeNodeFromParent then finds
    // it by identity, so the replacement ends up at element's old index.
    treeModel.insertNodeInto(replacement, parent, parent.getIndex(element));
    treeModel.removeNodeFromParent(element);
    // Runs after the model removal, so listeners see the removal before the node itself is
    // detached.
    element.detach();
  }
  
  public static boolean isComponentSection(ConfigTreeNode section) {
    String sectionId = section.getSectionId();
    // Example: "componentId.hvac" passes by prefix, while "sectionId.maps" is neither listed nor
    // prefixed and fails.
    return componentSections.contains(sectionId) || sectionId.startsWith("componentId.");
  }
  
  public static boolean isLayoutSection(ConfigTreeNode section) {
    String sectionId = section.getSectionId();
    // Example: "sectionId.zone" is a component section but fails here, because it is not in
    // layoutSections.
    return layoutSections.contains(sectionId) || sectionId.startsWith("componentId.");
  }
  
  /**
   * Decides whether the store's content may be pasted onto element. It returns false when the
   * store has no value.
   */
  public static boolean isCompatible(ConfigTreeNode element, ConfigStore store) {
    // Nothing can be pasted if the store holds no value.
    if (!store.hasValue()) {
      return false;
    }
    // A component can be pasted if its section ID matches. Components of different types are
    // compatible too, except HVAC components.
    String key = store.getKey();
    String sectionId = element.getSectionId();
    // Example: key "componentId.hvac" with an element of the same ID passes through equals; the
    // same key with any other component ID fails. Two different non-HVAC component IDs pass.
    if (sectionId.equals(key)
        || (key.startsWith("componentId.") && sectionId.startsWith("componentId.")
            && !"componentId.hvac".equals(key)
            && !"componentId.hvac".equals(sectionId))) {
      return true;
    } else {
      return false;
    }
  }
  
  /**
   * Moves element to index within its own parent; index must be a valid child index there.
   * Example: children [A, B, C], move A to 2: other is C; removal gives [B, C]; insertion at 2
   * gives [B, C, A].
   */
  public final void moveSection(ConfigTreeNode element, int index) {
    String sectionId = element.getSectionId();
    // Maps and zones leave the sorted set while they are moved.
    if ("sectionId.map".equals(sectionId) || "sectionId.zone".equals(sectionId)) {
      // Every map or zone that leaves the set here is added back below, after the tree has
      // changed.
      areaTargets.remove(element);
    }
    ConfigTreeNode parent = (ConfigTreeNode) element.getParent();
    // Read before the removal, so other is the node that held index before the move, not after it.
    ConfigTreeNode other = (ConfigTreeNode) parent.getChildAt(index);
    treeModel.removeNodeFromParent(element);
    // After the removal index may equal the child count, which is still a valid place to insert at
    // the end.
    treeModel.insertNodeInto(element, parent, index);
    element.notifyMoved();
    other.notifyMoved();
    // Update tree grouping of polygons targets, cameras, scene objects and GSM actions. In the
    // new UI, moved components swap their component IDs with the displaced one.
    if ("sectionId.map".equals(sectionId) || "sectionId.zone".equals(sectionId)) {
      // Adding back after the move lets the TreeSet sort the node by its new state.
      areaTargets.add(element);
      properties.notifyChanged("areaTargets");
    } else if ("sectionId.sceneObj".equals(sectionId)) {
      // The lists are sorted again, not updated in place, because the move may change how
      // itemComparator orders the nodes.
      Collections.sort(sceneObjs, itemComparator);
      properties.notifyChanged("sceneObjs");
    } else if ("sectionId.scene".equals(sectionId)) {
      Collections.sort(scenes, itemComparator);
      properties.notifyChanged("scenes");
    } else if ("sectionId.gsmAction".equals(sectionId)) {
      Collections.sort(gsmActions, itemComparator);
      properties.notifyChanged("gsmActions");
    } else if ("sectionId.camera".equals(sectionId)) {
      Collections.sort(cameras, itemComparator);
      properties.notifyChanged("cameras");
    } else if (AppConfig.newUiEnabled && sectionId.startsWith("componentId.")) {
      String componentId = element.getComponentId();
      // In the example above, A takes C's component ID and C takes A's.
      element.setComponentId(other.getComponentId());
      other.setComponentId(componentId);
    }
  }
  
  /**
   * Removes element from the tree and from whichever side list matches its section ID. The former
   * parent and the node are recorded in the undo history, and the parent is notified last.
   */
  public final void removeSection(ConfigTreeNode element) {
    // Remove the element from the tree; maps and zones leave the sorted set while they still
    // have their position.
    ConfigTreeNode parent = (ConfigTreeNode) element.getParent();
    // Called for every section type; for nodes not in the set this finds nothing and changes
    // nothing.
    areaTargets.remove(element);
    // The parent was read above because it is needed after the node has left the tree, for the
    // polygon collection, the history and the notice.
    treeModel.removeNodeFromParent(element);
    element.detach();
    // Update tree grouping of polygons targets, cameras, scene objects and GSM actions.
    String sectionId = element.getSectionId();
    if (sectionId.equals("sectionId.area")) {
      Polygon polygon = (Polygon) element.getProperty("polygon");
      // The polygon collection is looked up by the former parent, the same key copySection used
      // when adding it.
      project.getPolygonManager().getFor(parent).remove(polygon);
    } else if (sectionId.equals("sectionId.map")) {
      maps.remove(element);
      properties.notifyChanged("areaTargets");
    } else if (sectionId.equals("sectionId.zone")) {
      // A zone was already taken out of areaTargets above, so only the notice remains.
      properties.notifyChanged("areaTargets");
    } else if (sectionId.equals("sectionId.scene")) {
      scenes.remove(element);
      properties.notifyChanged("scenes");
    } else if (sectionId.equals("sectionId.sceneObj")) {
      sceneObjs.remove(element);
      properties.notifyChanged("sceneObjs");
    } else if (sectionId.equals("sectionId.gsmAction")) {
      gsmActions.remove(element);
      properties.notifyChanged("gsmActions");
    } else if (sectionId.equals("sectionId.camera")) {
      cameras.remove(element);
      properties.notifyChanged("cameras");
    }
    // Recorded after the side lists change, with the former parent alongside the removed node.
    undoHistory.record(parent, element);
    // Notify the parent that a child was removed.
    parent.notifyRemoved();
  }
  
  /**
   * Keeps availableNtcs in step with an NTC's mode. "temp" inserts element in channel order; any
   * other value removes it.
   */
  public final void updateAvailableNtc(ConfigTreeNode element, ParamItem mode) {
    // When the mode is set to "temp", the NTC must go into the list of available NTCs. Otherwise
    // the NTC must be removed from the list (or it may not be there, depending on the UI).
    if ("temp".equals(mode.getValue())) {
      // The channel property must hold a decimal string; otherwise Integer.parseInt throws
      // NumberFormatException before the list changes.
      int channel = Integer.parseInt((String) element.getProperty("channel"));
      // Starting at 1 skips the "none" entry at index 0.
      int i = 1;
      while (i < availableNtcs.size()) {
        int listedChannel = Integer.parseInt(
            (String) ((ConfigTreeNode) availableNtcs.get(i)).getProperty("channel"));
        // Example: list [none, ch2, ch5], new channel 4: ch2 is lower, so i becomes 2; ch5 is not,
        // so the loop stops and the NTC goes in at 2. An equal channel stops the scan, so the new
        // entry goes before it.
        if (listedChannel < channel) {
          i++;
        } else {
          break;
        }
      }
      // The list is not checked for element first, so a second "temp" call for the same node
      // inserts it again.
      availableNtcs.add(i, element);
      properties.notifyChanged("availableNtcs");
    } else {
      // List.remove drops the first equal entry and does nothing if none is found; listeners are
      // notified in both cases.
      availableNtcs.remove(element);
      properties.notifyChanged("availableNtcs");
    }
  }
  
  /**
   * Walks areaTargets in comparator order and returns the first node with the given section ID
   * whose position equals zoneNumber. The section ID may be a map ID as well as a zone ID.
   */
  public final ConfigTreeNode findZone(String sectionId, int zoneNumber) {
    Iterator it = areaTargets.iterator();
    while (it.hasNext()) {
      ConfigTreeNode zone = (ConfigTreeNode) it.next();
      if (zone.getSectionId().equals(sectionId)) {
        if (zoneNumber == zone.getPosition()) {
          return zone;
        }
      }
    }
    // Reaching the end without a match throws; the message holds the number only, not the section
    // ID.
    throw new RuntimeException("Zone not found: " + zoneNumber);
  }
  
  public final ConfigTreeNode getScene(int index) {
    // Example: index 0 returns list position 1, the first scene after the "none" entry.
    return (ConfigTreeNode) scenes.get(index + 1);
  }
  
  public final ConfigTreeNode getGsmAction(int index) {
    // Unlike getScene and getCamera, the index is used as given, so index 0 returns the "none"
    // entry built by reset.
    return (ConfigTreeNode) gsmActions.get(index);
  }
  
  /**
   * Compares channels as strings, not numbers, skipping the "none" entry; returns null when no NTC
   * matches.
   */
  public final ConfigTreeNode findAvailableNtc(String channel) {
    for (int i = 1; i < availableNtcs.size(); i++) {
      ConfigTreeNode node = (ConfigTreeNode) availableNtcs.get(i);
      if (node.getProperty("channel").equals(channel)) {
        return node;
      }
    }
    return null;
  }
  
  public final ConfigTreeNode getCamera(int index) {
    // Adds 1 to skip the "none" entry, as getScene does.
    return (ConfigTreeNode) cameras.get(index + 1);
  }
  
  public final List getMaps() {
    // Returns a new ArrayList, so a caller can change the list without touching the internal one;
    // the nodes inside are the same objects.
    return new ArrayList(maps);
  }
  
  /**
   * Lists the background settings that resetBackgrounds would clear, with at most four messages:
   * page backgrounds, maps, home page and default page.
   */
  public final List getBackgroundWarnings() {
    List warnings = new ArrayList();
    // Check zone backgrounds.
    Map sections = rootSection.getSectionMap();
    // A missing pages or backgrounds section causes a NullPointerException here or further down.
    ConfigTreeNode pages = (ConfigTreeNode) sections.get("sectionId.pages");
    Enumeration pageEnum = pages.children();
    while (pageEnum.hasMoreElements()) {
      ConfigTreeNode page = (ConfigTreeNode) pageEnum.nextElement();
      Object zoneBg = page.getProperty("zoneBg");
      if (zoneBg != null) {
        warnings.add(Messages.format("general.platform.confirmation.zoneBgs"));
        // One message covers all pages, so the scan stops at the first page with a zone
        // background.
        break;
      }
    }
    // Check maps.
    ConfigTreeNode maps = (ConfigTreeNode) sections.get("sectionId.maps");
    // This local maps hides the field and counts children of the tree's maps section, not entries
    // of the map list.
    if (maps.getChildCount() > 0) {
      warnings.add(Messages.get("general.platform.confirmation.maps"));
    }
    // Check the homepage / default page background images.
    ConfigTreeNode section = getSection("sectionId.backgrounds");
    // Relies on getSection finding a backgrounds section in the current UI mode.
    if (section.getProperty("homePageBg") != null) {
      warnings.add(Messages.get("general.platform.confirmation.homePageBg"));
    }
    if (section.getProperty("defaultPageBg") != null) {
      warnings.add(Messages.get("general.platform.confirmation.defaultPageBg"));
    }
    return warnings;
  }
  
  /**
   * Read-only preview of setPlatform: it checks the same limits against newPlatform while
   * comparing with the current platform, and only gathers messages.
   */
  public final List getPlatformChangeWarnings(Platform newPlatform) {
    // Warnings are shown for settings that need to be changed if the current platform changes.
    List warnings = new ArrayList();
    Map sections = rootSection.getSectionMap();
    // Check number of pages.
    ConfigTreeNode pages = (ConfigTreeNode) sections.get("sectionId.pages");
    // Example: a new platform with 4 zones and 6 pages adds one message formatted with 4;
    // setPlatform would then remove the last two pages.
    int maxPages = newPlatform.getZoneCount();
    if (pages.getChildCount() > maxPages) {
      warnings.add(Messages.format("general.platform.confirmation.zones", maxPages));
    }
    // Background settings are lost if the current resolution is not supported.
    if (!newPlatform.supportsResolution(platform.getWidth(), platform.getHeight())) {
      // Uses the current platform's width and height, the same resolution that setPlatform tries
      // to keep.
      warnings.addAll(getBackgroundWarnings());
    }
    // Check if the door phone and telephony settings are allowed.
    if (!newPlatform.supportsDoorPhone()) {
      // The door phone counts as used when its type is set and differs from the first option, when
      // it has children, or when videoOnCallsOnly is true.
      ConfigTreeNode doorPhone = (ConfigTreeNode) sections.get("sectionId.doorPhone");
      ParamItem typeParam = doorPhone.getParam("type");
      Object type = typeParam.getValue();
      if ((type != null && !type.equals(typeParam.getOptions().get(0)))
          || doorPhone.getChildCount() > 0
          || (Boolean) doorPhone.getProperty("videoOnCallsOnly")) {
        warnings.add(Messages.get("general.platform.confirmation.doorPhone"));
      }
    }
    // With the telephony feature off, no telephony warning is produced, matching the guard in
    // setPlatform.
    if (!newPlatform.supportsTelephony() && FeatureFlags.isEnabled("features.telephony")) {
      ConfigTreeNode telephony = (ConfigTreeNode) sections.get("sectionId.telephony");
      // A blank or null SIP user with no child entries counts as unused.
      if (!StringUtils.isBlank((String) telephony.getProperty("sipUser"))
          || telephony.getChildCount() > 0) {
        warnings.add(Messages.get("general.platform.confirmation.telephony"));
      }
    }
    // Check other settings and elements not allowed in the new platform.
    ConfigTreeNode general = (ConfigTreeNode) sections.get("sectionId.general");
    // Where the doorbell flag lives depends on the UI mode: the door phone section in the new UI,
    // the general section otherwise.
    ConfigTreeNode doorPhone = AppConfig.newUiEnabled
        ? (ConfigTreeNode) sections.get("sectionId.doorPhone") : general;
    if ((Boolean) doorPhone.getProperty("doorBell") && !newPlatform.supportsDoorBell()) {
      warnings.add(Messages.get("general.platform.confirmation.doorBell"));
    }
    ConfigTreeNode ui = AppConfig.newUiEnabled
        ? (ConfigTreeNode) sections.get("sectionId.ui") : general;
    // Gestures, page backgrounds and zone backgrounds only warn for headless targets, because
    // setPlatform clears them only in that case.
    if ((Boolean) ui.getProperty("gestures") && newPlatform.isHeadless()) {
      warnings.add(Messages.get("general.platform.confirmation.gestures"));
    }
    ConfigTreeNode backgrounds = getSection("sectionId.backgrounds");
    if (backgrounds.getProperty("homePageBg") != null && newPlatform.isHeadless()) {
      warnings.add(Messages.get("general.platform.confirmation.homePageBg"));
    }
    if (backgrounds.getProperty("defaultPageBg") != null && newPlatform.isHeadless()) {
      warnings.add(Messages.get("general.platform.confirmation.defaultPageBg"));
    }
    // Same single-message scan as getBackgroundWarnings, added here again for headless targets.
    if (newPlatform.isHeadless()) {
      Enumeration pageEnum = pages.children();
      while (pageEnum.hasMoreElements()) {
        ConfigTreeNode page = (ConfigTreeNode) pageEnum.nextElement();
        if (page.getProperty("zoneBg") != null) {
          warnings.add(Messages.format("general.platform.confirmation.zoneBgs"));
          break;
        }
      }
    }
    // Any change in input count is reported, because setPlatform then rebuilds the inputs section
    // empty.
    if (newPlatform.getInputCount() != platform.getInputCount()) {
      ConfigTreeNode inputs = getSection("sectionId.inputs");
      // The inputs section may be absent when the current platform has none, so null is tolerated
      // here.
      if (inputs != null && inputs.getChildCount() > 0) {
        warnings.add(Messages.get("general.platform.confirmation.inputs"));
      }
    }
    // Any change in thermostat count warns when thermostats exist, since setPlatform deletes all
    // of them.
    if (newPlatform.getRoomThermostatCount() != platform.getRoomThermostatCount()) {
      ConfigTreeNode roomThermostats = getSection("sectionId.roomThermostats");
      if (roomThermostats.getChildCount() > 0) {
        warnings.add(Messages.get("general.platform.confirmation.roomThermostats"));
      }
    }
    if (FeatureFlags.isEnabled("features.sharedVars")) {
      ConfigTreeNode sharedVars = (ConfigTreeNode) sections.get("sectionId.sharedVars");
      ConfigTreeNode sharedVarSection = (ConfigTreeNode) sharedVars
          .getSectionMap().get("sectionId.sharedVarObjs");
      boolean enabled = (Boolean) sharedVars.getProperty("enabled");
      // Example: enabled false with two shared variable objects still counts as in use.
      enabled |= sharedVarSection.getChildCount() > 0;
      if (enabled) {
        if (!newPlatform.supportsSharedVars()) {
          warnings.add(Messages.get("general.platform.confirmation.sharedVars"));
        }
      }
    }
    ConfigTreeNode cameras = (ConfigTreeNode) sections.get("sectionId.cameras");
    if (cameras.getChildCount() > 0 && !newPlatform.supportsCameras()) {
      warnings.add(Messages.get("general.platform.confirmation.cameras"));
    }
    // Check the encryption settings.
    ConfigTreeNode email = (ConfigTreeNode) sections.get("sectionId.email");
    // A missing smtpEncryption value is not equal to "none", so it also warns on a platform
    // without encryption.
    if (!"none".equals(email.getProperty("smtpEncryption")) && !newPlatform.supportsEncryption()) {
      warnings.add(Messages.get("general.platform.confirmation.encryption"));
    }
    return warnings;
  }
  
  /**
   * Clears page backgrounds, all maps and the home and default page backgrounds, then applies the
   * stored display resolution to the platform. Does nothing before the first reset.
   */
  public final void resetBackgrounds() {
    if (rootSection == null) {
      return;
    }
    Map sections = rootSection.getSectionMap();
    // Remove zone backgrounds.
    ConfigTreeNode pages = (ConfigTreeNode) sections.get("sectionId.pages");
    // Each page's zoneBg is set to null, the same property getBackgroundWarnings checks.
    Enumeration pageEnum = pages.children();
    while (pageEnum.hasMoreElements()) {
      ConfigTreeNode page = (ConfigTreeNode) pageEnum.nextElement();
      page.setProperty("zoneBg", null);
    }
    // Remove maps.
    ConfigTreeNode maps = (ConfigTreeNode) sections.get("sectionId.maps");
    // The maps are cleared straight on the node, without going through removeSection, so no
    // removal is recorded in the undo history.
    maps.clearChildren();
    // Remove the homepage / default page background images.
    ConfigTreeNode section = getSection("sectionId.backgrounds");
    // Guarded because getSection returns null when the map has no backgrounds entry.
    if (section != null) {
      section.setProperty("homePageBg", null);
      section.setProperty("defaultPageBg", null);
    }
    // Apply the resolution stored in the project ("<width>x<height>").
    String res = (String) rootSection.getProperty("display");
    // Without a stored display value the platform keeps its current resolution.
    if (res != null) {
      try {
        // Example: "1024x600" gives splitIndex 4, width 1024 and height 600.
        int splitIndex = res.indexOf('x');
        int newWidth = Integer.parseInt(res.substring(0, splitIndex));
        int newHeight = Integer.parseInt(res.substring(splitIndex + 1));
        platform.setResolution(newWidth, newHeight);
      } catch (Exception e) {
        // A value without 'x' or with non-numeric parts ends here: the error is logged and the
        // resolution stays unchanged, while the notice below still fires.
        Log.error(e);
      }
    }
    // Notify listeners of settings that must be updated. 
    properties.notifyChanged("display");
  }
  
  /**
   * Switches to a new platform and adapts the tree to it step by step. The order matters: the
   * platform is published first, sections the platform cannot hold are cleared, pages and layouts
   * are adjusted, and the resolution or backgrounds are settled last. Finally the new platform is
   * recorded in the undo history.
   */
  public final void setPlatform(Platform platform) {
    // Checked before any field changes, so a null argument leaves the tree untouched.
    if (platform == null) {
      throw new NullPointerException("Null parameter 'platform'");
    }
    // The old platform is kept because each step below compares the new platform with it.
    Platform oldPlatform = this.platform;
    this.platform = platform;
    // Update the map of polygon targets.
    project.getPolygonManager().setPlatform(platform);
    // The property and the polygon manager are updated even when no tree exists yet.
    properties.put("platform", platform);
    // If the rootSection has not been set, do not change the element tree.
    if (rootSection == null) {
      // Before the first reset there is no tree to adapt, so only the history record is made.
      undoHistory.record(platform);
      return;
    }
    // If the platform has changed, the tree model needs to be updated accordingly.
    Map sections = rootSection.getSectionMap();
    // The general section also stands in for the UI and doorbell sections when the new UI is off.
    ConfigTreeNode general = (ConfigTreeNode) sections.get("sectionId.general");
    // Number of inputs.
    if (platform.getInputCount() != oldPlatform.getInputCount()) {
      // Matches where getSection looks for inputs: the root in the new UI, otherwise the general
      // section.
      ConfigTreeNode parent = AppConfig.newUiEnabled ? rootSection : general;
      // Looked up before the removal; null when the old platform had no inputs section.
      ConfigTreeNode inputs = getSection("sectionId.inputs");
      if (inputs != null) {
        parent.removeChild(inputs);
      }
      // A platform with zero inputs ends with no inputs section at all, which the null checks
      // elsewhere allow.
      if (platform.getInputCount() > 0) {
        inputs = modelLoader.buildTreeById("sectionId.inputs");
        insertSection(parent, inputs, 0);
      }
    }
    // Number of room thermostats.
    if (platform.getRoomThermostatCount() != oldPlatform.getRoomThermostatCount()) {
      ConfigTreeNode section = getSection("sectionId.roomThermostats");
      // Delete existing thermostats.
      int thermostatCount = section.getChildCount();
      // The count is read before the loop, since removing a child shrinks getChildCount.
      for (int i = 0; i < thermostatCount; i++) {
        // Index 0 is always taken, because each removal shifts the remaining thermostats down by
        // one.
        ConfigTreeNode thermostat = (ConfigTreeNode) section.getChildAt(0);
        section.removeChild(thermostat);
      }
      // Only sections that define an rtEnabled parameter get the property reset.
      if (section.getParam("rtEnabled") != null) {
        section.setProperty("rtEnabled", "false");
      }
    }
    // If the new platform is headless, erase the UI settings and the backgrounds.
    if (platform.isHeadless()) {
      ConfigTreeNode ui = AppConfig.newUiEnabled
          ? (ConfigTreeNode) sections.get("sectionId.ui") : general;
      // These clears match the headless checks in getPlatformChangeWarnings.
      ui.setProperty("gestures", false);
      ConfigTreeNode backgrounds = getSection("sectionId.backgrounds");
      backgrounds.setProperty("homePageBg", null);
      backgrounds.setProperty("defaultPageBg", null);
      ConfigTreeNode pages = (ConfigTreeNode) sections.get("sectionId.pages");
      Enumeration pageEnum = pages.children();
      while (pageEnum.hasMoreElements()) {
        ConfigTreeNode page = (ConfigTreeNode) pageEnum.nextElement();
        page.setProperty("zoneBg", null);
      }
      // Headless platforms always have the Web server enabled.
      general.setProperty("webServerEnabled", true);
    }
    // Shared variables.
    if (!platform.supportsSharedVars() && FeatureFlags.isEnabled("features.sharedVars")) {
      // Only the objects below the shared variables section are cleared; its enabled flag is left
      // as is.
      ConfigTreeNode section = (ConfigTreeNode) sections.get("sectionId.sharedVars");
      section = (ConfigTreeNode) section.getSectionMap().get("sectionId.sharedVarObjs");
      section.clearChildren();
    }
    // Cameras.
    if (!platform.supportsCameras()) {
      ConfigTreeNode cameras = (ConfigTreeNode) sections.get("sectionId.cameras");
      cameras.clearChildren();
    }
    // Door phone.
    if (!platform.supportsDoorPhone()) {
      ConfigTreeNode doorPhone = (ConfigTreeNode) sections.get("sectionId.doorPhone");
      // videoOnCallsOnly and the child nodes are the settings getPlatformChangeWarnings checks for
      // the door phone.
      doorPhone.getParam("videoOnCallsOnly").setValue(false);
      doorPhone.clearChildren();
    }
    if (!platform.supportsDoorBell()) {
      ConfigTreeNode doorPhone = AppConfig.newUiEnabled
          ? (ConfigTreeNode) sections.get("sectionId.doorPhone") : general;
      doorPhone.setProperty("doorBell", false);
    }
    if (!platform.supportsTelephony() && FeatureFlags.isEnabled("features.telephony")) {
      ConfigTreeNode telephony = (ConfigTreeNode) sections.get("sectionId.telephony");
      telephony.getParam("sipUser").setValue("");
      telephony.clearChildren();
    }
    // Remove extra pages and change the type of layout components.
    int zoneCount = platform.getZoneCount();
    // zoneCount is the page limit of the new platform.
    ConfigTreeNode pages = (ConfigTreeNode) sections.get("sectionId.pages");
    // Example: zoneCount 4 with 6 pages removes index 4 twice, as the next page shifts into that
    // slot each time; removeSection also records each removal.
    while (pages.getChildCount() > zoneCount) {
      ConfigTreeNode page = (ConfigTreeNode) pages.getChildAt(zoneCount);
      removeSection(page);
    }
    // When switching between headless and non-headless platforms, set the layout of each
    // component from its number of children. Components with 5 or 7 children get an undefined
    // component added at the end.
    if (oldPlatform.isHeadless() != platform.isHeadless()) {
      // Layouts are recomputed only when the headless state changes.
      int pageCount = pages.getChildCount();
      for (int i = 0; i < pageCount; i++) {
        ConfigTreeNode page = (ConfigTreeNode) pages.getChildAt(i);
        Enumeration compEnum = page.children();
        while (compEnum.hasMoreElements()) {
          ConfigTreeNode component = (ConfigTreeNode) compEnum.nextElement();
          String layout;
          // Example: 5 children get one undefined child added, making 6, and layout "2x3"; 7
          // become 8 with "2x4". A count of 0 or above 8 gives "undefined".
          switch (component.getChildCount()) {
            case 1:
              ConfigTreeNode child = (ConfigTreeNode) component.getChildAt(0);
              // A single HVAC child gets its own "hvac" layout instead of "1x1".
              layout = "componentId.hvac".equals(child.getSectionId()) ? "hvac" : "1x1";
              break;
            case 2:
              layout = "1x2";
              break;
            case 3:
              layout = "1x3";
              break;
            case 4:
              layout = "1x4";
              break;
            case 5:
              // Add an undefined component at the end.
              ConfigTreeNode undefined = modelLoader.buildTreeById("componentId.undefined");
              // Inserting into the component does not disturb compEnum, which walks the page's
              // children, not the component's.
              insertSection(component, undefined, component.getChildCount());
              layout = "2x3";
              break;
            case 6:
              layout = "2x3";
              break;
            case 7:
              // Add an undefined component at the end.
              undefined = modelLoader.buildTreeById("componentId.undefined");
              insertSection(component, undefined, component.getChildCount());
              layout = "2x4";
              break;
            case 8:
              layout = "2x4";
              break;
            default:
              layout = "undefined";
              break;
          }
          // The layout is written to the parameter for the new mode: "layoutHeadless" on headless
          // platforms, otherwise "layout".
          ParamItem param = component.getParam(platform.isHeadless() ? "layoutHeadless" : "layout");
          param.setValue(layout);
        }
      }
    }
    // Keep the previous resolution if the new platform supports it. Otherwise clear the
    // background settings.
    int currentWidth = oldPlatform.getWidth();
    int currentHeight = oldPlatform.getHeight();
    // The resolution checked is the old platform's, so a supported one carries over unchanged.
    boolean supported = platform.supportsResolution(currentWidth, currentHeight);
    if (supported) {
      // Adjust the number of maps.
      int maxMaps = platform.getMapCount();
      ConfigTreeNode maps = (ConfigTreeNode) sections.get("sectionId.maps");
      // Same shift pattern as the page trimming: index maxMaps is removed until only maxMaps maps
      // remain.
      while (maps.getChildCount() > maxMaps) {
        ConfigTreeNode map = (ConfigTreeNode) maps.getChildAt(maxMaps);
        removeSection(map);
      }
      // Adjust the resolution.
      platform.setResolution(currentWidth, currentHeight);
      // The display string is rewritten only if one was stored, for example "800x480" for an 800
      // by 480 resolution.
      if (rootSection.getProperty("display") != null) {
        String res = currentWidth + "x" + currentHeight;
        rootSection.setProperty("display", res);
      }
    } else {
      // An unsupported resolution clears the backgrounds and applies the stored display value
      // instead.
      resetBackgrounds();
    }
    // Add the latest platform information to the undo history.
    undoHistory.record(platform);
  }
  
  /**
   * The stored platform is the one last passed to the constructor or to setPlatform.
   */
  public final Platform getPlatform() {
    return platform;
  }
  
  /**
   * Builds a new ResourceCounts from the current root and platform on each call, so the result
   * reflects the tree as it is at that moment.
   */
  public final ResourceCounts getResourceCounts() {
    return new ResourceCounts(rootSection, platform);
  }
  
  /**
   * Derives the lowest firmware version the settings need: in the old UI it starts at V3_0 and
   * only ever raises the level through max.
   */
  public final FirmwareVersion getRequiredVersion() {
    // In the new UI the result is V4_0, whatever the tree holds.
    if (AppConfig.newUiEnabled) {
      return FirmwareVersion.V4_0;
    }
    Map sections = rootSection.getSectionMap();
    // Minimum version.
    FirmwareVersion required = FirmwareVersion.V3_0;
    // JR security requires V3.1.
    if (FeatureFlags.isEnabled("features.jrSecurity")) {
      ConfigTreeNode security = (ConfigTreeNode) sections.get("sectionId.security");
      Map securitySections = security.getSectionMap();
      ConfigTreeNode jrSecurity = (ConfigTreeNode) securitySections.get("sectionId.jrSecurity");
      // The security subsection must exist with a Boolean enabled flag whenever the jrSecurity
      // feature is on.
      if ((Boolean) jrSecurity.getProperty("enabled")) {
        required = required.max(FirmwareVersion.V3_1);
      }
    }
    // Telephony requires V3.1, and more than 8 users require V3.3.
    if (FeatureFlags.isEnabled("features.telephony")) {
      ConfigTreeNode telephony = (ConfigTreeNode) sections.get("sectionId.telephony");
      int users = telephony.getChildCount();
      String sipUser = (String) telephony.getProperty("sipUser");
      if (!StringUtils.isBlank(sipUser) || users > 0) {
        // Example: 9 users gives V3_3; 3 users, or a SIP user with no users, gives V3_1.
        required = users > 8 ? required.max(FirmwareVersion.V3_3)
            : required.max(FirmwareVersion.V3_1);
      }
    }
    // Door phone requirements depend on the type, the cameras and the door openers.
    ConfigTreeNode doorPhone = (ConfigTreeNode) sections.get("sectionId.doorPhone");
    // The door phone's children are treated as cameras; without children none of the door phone
    // rules apply, whatever its type.
    int cameras = doorPhone.getChildCount();
    if (cameras != 0) {
      Enumeration cameraEnum = doorPhone.children();
      // This check comes before the type rules; because each step uses max, the order does not
      // change the result.
      if ((Boolean) doorPhone.getProperty("videoOnCallsOnly")) {
        required = required.max(FirmwareVersion.V3_4);
      }
      // Set only for the "generic" type, and changes the per-camera rules below.
      boolean generic = false;
      String type = (String) doorPhone.getProperty("type");
      if ("doorbird".equals(type)) {
        required = required.max(FirmwareVersion.V3_2);
      } else if ("generic".equals(type)) {
        required = required.max(FirmwareVersion.V3_2);
        generic = true;
      } else if ("mura".equals(type)) {
        required = required.max(FirmwareVersion.V3_1);
      }
      while (cameraEnum.hasMoreElements()) {
        ConfigTreeNode camera = (ConfigTreeNode) cameraEnum.nextElement();
        // Example: generic type with one external camera: the type gives V3_2, then the external
        // source raises it to V3_3.
        if (generic && !"http-mjpeg".equals(camera.getProperty("streamType"))) {
          required = required.max(FirmwareVersion.V3_3);
        }
        Object videoSource = camera.getProperty("camera");
        if ("external".equals(videoSource)) {
          required = required.max(generic ? FirmwareVersion.V3_3 : FirmwareVersion.V3_2);
        }
        CommObjectNode openDoor1 = camera.getCommObject("doorPhone.obj.openDoor1");
        CommObjectNode openDoor2 = camera.getCommObject("doorPhone.obj.openDoor2");
        // An opener counts only when its comm object exists and has at least one group.
        if ((openDoor1 != null && !openDoor1.getGroups().isEmpty())
            || (openDoor2 != null && !openDoor2.getGroups().isEmpty())) {
          required = required.max(FirmwareVersion.V3_2);
        }
      }
    }
    return required;
  }
  
  /**
   * Stores param under property only when param is not null, then returns the stored value either
   * way, so a null param acts as a plain read.
   */
  public final Object putProperty(String property, ParamItem param, String key) {
    if (param != null) {
      properties.put(property, param, key);
    }
    return getProperty(property);
  }
  
  /**
   * Reads any key published above, such as a list, a feature flag or "platform".
   */
  public final Object getProperty(String property) {
    return properties.get(property);
  }
  
  /**
   * Writes straight to the store with no notice of its own, unlike the list updates, which call
   * notifyChanged.
   */
  public final void setProperty(String property, Object value) {
    properties.put(property, value);
  }
}
