package widgets;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Job run off the event thread behind a progress dialog.
 * <p>
 * {@link #start()} is called on the event thread. With a parent frame and a
 * screen it shows a modal dialog owned by the parent (title, description,
 * progress bar), runs {@link #execute()} in a SwingWorker, then runs
 * {@link #finish()} on the event thread and closes the dialog; start() returns
 * once the dialog is closed. Without a parent or without a screen there is no
 * dialog: start() returns at once and finish() runs later on the event thread.
 * If execute() throws, finish() still runs and the dialog closes; then the
 * exception is thrown again to the event thread's handler.
 * <p>
 * {@link #setProgress(int)} may be called from any thread; until its first
 * call the bar is indeterminate.
 */
public abstract class ProgressTask {
  /**
   * Owner of the dialog, null for none.
   */
  private final JFrame parent;

  /**
   * Dialog title.
   */
  private final String title;

  /**
   * Text shown above the bar.
   */
  private final String desc;

  /**
   * Progress in percent, -1 before the first report.
   */
  private volatile int progress = -1;

  /**
   * Progress dialog while shown (event thread only).
   */
  private JDialog dialog;

  /**
   * Progress bar of the dialog (event thread only).
   */
  private JProgressBar bar;

  /**
   * Creates the task.
   * 
   * @param parent
   *          owner of the dialog, or null for no dialog.
   * @param title
   *          dialog title.
   * @param desc
   *          text shown above the progress bar.
   */
  protected ProgressTask(JFrame parent, String title, String desc) {
    this.parent = parent;
    this.title = title;
    this.desc = desc;
  }

  /**
   * The job; runs off the event thread.
   */
  protected abstract void execute();

  /**
   * Completion; runs on the event thread after execute(), before the dialog
   * closes.
   */
  protected abstract void finish();

  /**
   * Runs the task, as the class comment tells.
   */
  public final void start() {
    final boolean showDialog = parent != null && !GraphicsEnvironment.isHeadless();
    if (showDialog) {
      openDialog();
    }
    new Worker().execute();
    if (showDialog) {
      dialog.setVisible(true);
    }
  }

  /**
   * Reports the progress.
   * 
   * @param percent
   *          0 .. 100 (values outside are clipped).
   */
  public final void setProgress(int percent) {
    progress = Math.max(0, Math.min(100, percent));
    if (SwingUtilities.isEventDispatchThread()) {
      showProgress();
    } else {
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          showProgress();
        }
      });
    }
  }

  /**
   * Shows the progress on the bar, if there is one.
   */
  private void showProgress() {
    if (bar != null) {
      bar.setIndeterminate(progress < 0);
      bar.setValue(Math.max(progress, 0));
    }
  }

  /**
   * Builds the (not yet visible) dialog.
   */
  private void openDialog() {
    bar = new JProgressBar(0, 100);
    showProgress();
    JPanel panel = new JPanel(new BorderLayout(0, 8));
    panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
    panel.add(new JLabel(desc), BorderLayout.NORTH);
    panel.add(bar, BorderLayout.CENTER);
    dialog = new JDialog(parent, title, true);
    dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    dialog.setContentPane(panel);
    dialog.pack();
    Dimension size = dialog.getSize();
    dialog.setSize(Math.max(size.width, 360), size.height);
    dialog.setLocationRelativeTo(parent);
  }

  /**
   * Runs finish() and closes the dialog (event thread).
   */
  private void complete() {
    try {
      finish();
    } finally {
      if (dialog != null) {
        dialog.dispose();
        dialog = null;
        bar = null;
      }
    }
  }

  /**
   * Returns an unchecked exception to throw for a failure.
   */
  private static RuntimeException rethrow(Throwable cause) {
    if (cause instanceof Error) {
      throw (Error) cause;
    }
    if (cause instanceof RuntimeException) {
      return (RuntimeException) cause;
    }
    return new RuntimeException(cause);
  }

  /**
   * Runs execute() in the background and complete() on the event thread.
   */
  private final class Worker extends SwingWorker<Object, Object> {
    @Override
    protected Object doInBackground() {
      ProgressTask.this.execute();
      return null;
    }

    @Override
    protected void done() {
      complete();
      try {
        get();
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      } catch (ExecutionException e) {
        throw rethrow(e.getCause());
      }
    }
  }
}
