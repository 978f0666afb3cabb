/*
 * Runs on the UI thread when route planning fails and shows a toast. The shared instances for
 * codes 0, 1 and 2 are posted by the append, prepend and merge tasks respectively.
 */
package de.alsanor.rungps_uv_full.j.a.d.route.task;

import app.ui.calendar.ToastHelper;

public final class FailureCallback implements Runnable {
  public static final FailureCallback FAILED_DEFAULT = new FailureCallback(0);

  public static final FailureCallback FAILED_BRANCH_ONE = new FailureCallback(1);

  public static final FailureCallback FAILED_BRANCH_TWO = new FailureCallback(2);

  public final int code;

  public FailureCallback(int paramInt1) {
    this.code = paramInt1;
  }

  @Override
  public final void run() {
    // All three known codes show the same message; any other code throws.
    switch (this.code) {
      default :
        throw new NullPointerException();

      case 0 :
        ToastHelper.showToast(
            "Failed to get route from www.route-server.example");
        break;

      case 1 :
        ToastHelper.showToast(
            "Failed to get route from www.route-server.example");
        break;

      case 2 :
        ToastHelper.showToast(
            "Failed to get route from www.route-server.example");
    }
  }
}
