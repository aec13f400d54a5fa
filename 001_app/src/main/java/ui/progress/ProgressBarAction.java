/*
 * Runnable that applies one of four static ContentLoadingProgressBar operations to a stored bar,
 * chosen by an operation code, so the call can be posted and run later.
 */
package ui.progress;

import androidx.core.widget.ContentLoadingProgressBar;

public final class ProgressBarAction implements Runnable {

  public final int operation;
  public final ContentLoadingProgressBar bar;

  public ProgressBarAction(ContentLoadingProgressBar contentLoadingProgressBar, int operation) {
    this.operation = operation;
    this.bar = contentLoadingProgressBar;
  }

  @Override
  public final void run() {
    // Runs the progress bar operation selected by operation.
    switch (operation) {
      case 0:
        ContentLoadingProgressBar.d(bar);
        return;
      case 1:
        ContentLoadingProgressBar.c(bar);
        return;
      case 2:
        ContentLoadingProgressBar.a(bar);
        return;
      // Every code other than 0, 1 and 2, including negative ones, falls through to b.
      default:
        ContentLoadingProgressBar.b(bar);
        return;
    }
  }
}
