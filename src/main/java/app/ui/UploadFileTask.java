/*
 * Progress task that uploads one file to a server with the given credentials. execute stores the
 * result code from Project.uploadFile, and finish passes that code to the controller under the
 * "upload" key. The task itself is handed to uploadFile, which is how that call receives the
 * progress task.
 */
package app.ui;

import java.io.File;

import javax.swing.JFrame;

import core.Project;
import widgets.ProgressTask;

/**
 * Upload file task.
 */
final class UploadFileTask extends ProgressTask {
  /**
   * Controller.
   */
  private MainWindow controller;

  /**
   * Upload file.
   */
  private File file;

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
   * Upload result.
   */
  private int uploadResult;

  UploadFileTask(MainWindow controller, JFrame parent, String title, String desc, String server, String user, String password, File file) {
    super(parent, title, desc);
    this.controller = controller;
    this.server = server;
    this.user = user;
    this.password = password;
    this.file = file;
  }

  /**
   * Task execution
   */
  @Override
  protected final void execute() {
    // finish reads this field, so it depends on execute having run first.
    uploadResult = Project.uploadFile(server, user, password, this.file, this);
  }

  /**
   * Finish task.
   */
  @Override
  protected final void finish() {
    controller.finishTask("upload", uploadResult);
  }
}
