package app.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import core.FeatureFlags;
import i18n.Messages;

/**
 * File dialog helpers.
 */
public final class FileDialogs {
  /**
   * Last folder preference.
   */
  private static final String LAST_FOLDER = "ui.last_folder";

  /**
   * JFileChooser instance.
   */
  private static JFileChooser chooser;

  static {
    // One chooser is shared by every call, so chooseFile resets its filters and selection each
    // time. State such as the current directory carries over between dialogs.
    chooser = new JFileChooser();
    chooser.setMultiSelectionEnabled(false);
    chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
  }

  /**
   * Shows error message.
   * 
   * @param parent
   * @param message
   */
  public static void showError(Component parent, String message) {
    JOptionPane.showMessageDialog(parent, message, Messages.get("dialog.error"), JOptionPane.ERROR_MESSAGE);
  }

  /**
   * Shows information message.
   * 
   * @param parent
   * @param message
   */
  public static void showInfo(Component parent, String message) {
    JOptionPane.showMessageDialog(parent, message, Messages.get("dialog.info"), JOptionPane.INFORMATION_MESSAGE);
  }

  /**
   * Ask using confirm dialog.
   * 
   * @param parent
   * @param message
   * @return true if the user presses OK or false if Cancel.
   */
  public static boolean confirmOkCancel(Component parent, String message) {
    return (JOptionPane.showConfirmDialog(parent, message, Messages.get("dialog.confirm"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION);
  }

  /**
   * Ask using confirm dialog.
   * 
   * @param parent
   * @param message
   * @return true if the user presses Yes or false if No.
   */
  public static boolean confirmYesNo(Component parent, String message) {
    return (JOptionPane.showConfirmDialog(parent, message, Messages.get("dialog.confirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
  }

  /**
   * Chooses file to open.
   * 
   * @param parent
   *          component.
   * @param extension
   *          file extension.
   * @return chosen file or null.
   */
  public static File chooseOpenFile(Component parent, String extension) {
    return chooseFile(parent, JFileChooser.OPEN_DIALOG, extension, null, true);
  }

  /**
   * Chooses file to save.
   * 
   * @param parent
   *          component.
   * @param extension
   *          file extension.
   * @param suggestion
   *          file suggestion.
   * @return chosen file or null.
   */
  public static File chooseSaveFile(Component parent, String extension, File suggestion) {
    return chooseFile(parent, JFileChooser.SAVE_DIALOG, extension, suggestion, true);
  }

  /**
   * Chooses file to open or save.
   * 
   * @param parent
   *          component.
   * @param dialogType
   *          dialog type.
   * @param extension
   *          file extension.
   * @param suggestion
   *          file suggestion.
   * @param useLastFolder
   *          whether to use last folder or not.
   * @return chosen file or null.
   */
  public static File chooseFile(Component parent, int dialogType, String extension, File suggestion, boolean useLastFolder) {
    // The description key comes from the extension, so "xml" reads "filechooser.desc.xml".
    final String desc = Messages.get("filechooser.desc." + extension);
    FileNameExtensionFilter f = new FileNameExtensionFilter(desc, extension);
    // Clears the filters left by an earlier call, so only this extension is offered.
    chooser.resetChoosableFileFilters();
    chooser.addChoosableFileFilter(f);
    chooser.setFileFilter(f);
    if (useLastFolder) {
      String lastFolder = FeatureFlags.getString(LAST_FOLDER);
      if (lastFolder != null) {
        chooser.setCurrentDirectory(new File(lastFolder));
      }
    }
    // Open dialogs, and saves without a suggestion, get an empty name so that an earlier selection
    // does not show again.
    File selectedFile = dialogType == JFileChooser.OPEN_DIALOG || suggestion == null ? new File("") : suggestion;
    chooser.setSelectedFile(selectedFile);
    // Dialog types other than open and save keep this cancel value and return null.
    int result = JFileChooser.CANCEL_OPTION;
    if (dialogType == JFileChooser.OPEN_DIALOG) {
      result = chooser.showOpenDialog(parent);
    } else if (dialogType == JFileChooser.SAVE_DIALOG) {
      result = chooser.showSaveDialog(parent);
    }
    if (result != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    // The folder is remembered only after the user approves.
    if (useLastFolder) {
      FeatureFlags.set(LAST_FOLDER, chooser.getCurrentDirectory().getAbsolutePath());
    }
    selectedFile = chooser.getSelectedFile();
    if (dialogType == JFileChooser.SAVE_DIALOG) {
      final String fileName = selectedFile.getName();
      // The extension is added only when the name has no dot at all. "report" becomes
      // "report.xml", but "report.v2" is returned unchanged.
      final int i = fileName.lastIndexOf('.');
      if (i == -1) {
        selectedFile = new File(selectedFile.getParent(), fileName + '.' + extension);
      }
    }
    return selectedFile;
  }

  /**
   * Checks if file is readable otherwise show an error.
   * 
   * @param parent
   *          component.
   * @param file
   *          to check.
   * @return true if file is readable otherwise false
   */
  public static boolean checkReadable(Component parent, File file) {
    // check file is existing
    if (!file.exists()) {
      showError(parent, Messages.get("file.error.does_not_exist"));
      return false;
    }
    // Existence is tested first, so a missing path gets only the does-not-exist message.
    if (file.isDirectory()) {
      showError(parent, Messages.get("file.error.is_directory"));
      return false;
    }
    return true;
  }

  /**
   * Checks for possible overwrite.
   * 
   * @param parent
   *          component.
   * @param file
   *          file to check.
   * @return true if file is writable otherwise false
   */
  public static boolean checkOverwrite(Component parent, File file) {
    // A file that does not exist needs no confirmation. An existing one asks Yes/No, and No
    // returns false.
    if (!file.exists()) {
      return true;
    }
    return confirmYesNo(parent, Messages.get("file.warning.exists"));
  }
}
