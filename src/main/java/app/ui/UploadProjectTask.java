/*
 * Progress task that uploads the current project. execute first fetches the server's project info
 * and compares it with the project tree's platform and required firmware version. Any mismatch or
 * UploadException sets a field and stops before upload. finish reads those fields in the same
 * order and shows the first error found. Only when none is set does it pass the upload result to
 * the controller.
 */
package app.ui;

import javax.swing.JFrame;

import core.Project;
import i18n.Messages;
import device.Platform;
import app.project.tree.ProjectTree;
import app.project.tree.FirmwareVersion;
import remote.ProjectInfo;
import remote.ServerErrors;
import remote.UploadException;
import widgets.ProgressTask;

/**
 * Upload project task.
 */
final class UploadProjectTask extends ProgressTask {
  /**
   * Controller.
   */
  private MainWindow controller;

  /**
   * Upload server.
   */
  private String server;

  /**
   * Upload user name.
   */
  private String user;

  /**
   * Upload user password.
   */
  private String password;

  /**
   * Error code.
   */
  private int errorCode = 0;

  /**
   * Version mismatch.
   */
  private boolean versionMismatch;

  /**
   * Platform mismatch.
   */
  private boolean platformMismatch;

  /**
   * Required version.
   */
  private FirmwareVersion requiredVersion;

  /**
   * Upload result.
   */
  private int uploadResult = 0;

  UploadProjectTask(MainWindow controller, JFrame parent, String title, String desc, String server, String user, String password) {
    super(parent, title, desc);
    this.controller = controller;
    this.server = server;
    this.user = user;
    this.password = password;
  }

  /**
   * Task execution
   */
  @Override
  protected final void execute() {
    // check project
    try {
      // An UploadException from this call skips both comparisons and the upload.
      final ProjectInfo info = Project.fetchInfo(server, user, password);
      final ProjectTree tree = controller.project.getProjectTree();
      final Platform platform = tree.getPlatform();
      // This is stored before the platform check because finish uses it in the version message.
      requiredVersion = tree.getRequiredVersion();
      // A platform mismatch returns before the version is checked, so at most one of the two flags
      // is set.
      if (!platform.equals(info.getPlatform())) {
        platformMismatch = true;
        return;
      }
      // The platform check runs first, so this check is reached only when the platform matches.
      if (!requiredVersion.isSatisfiedBy(info.getVersion())) {
        versionMismatch = true;
        return;
      }
    } catch (UploadException e) {
      // A nonzero code is what later makes finish show the server error.
      errorCode = e.getCode();
      return;
    }

    // let's try upload
    uploadResult = Project.upload(server, user, password, this);
  }

  /**
   * Finish task.
   */
  @Override
  protected final void finish() {
    // The checks follow execute's order, so the fetch error takes precedence, and finishTask runs
    // only when every check passed.
    if (errorCode != 0) {
      // "getFwInfo" identifies the failed info request to ServerErrors.describe.
      FileDialogs.showError(controller, ServerErrors.describe("getFwInfo", errorCode));
    } else if (platformMismatch) {
      FileDialogs.showError(controller, Messages.get("upload.project.platform"));
    } else if (versionMismatch) {
      FileDialogs.showError(controller, Messages.format("upload.project.version", requiredVersion.getVersion()));
    } else {
      controller.finishTask("upload", uploadResult);
    }
  }
}
