package de.alsanor.rungps_uv_full.j.a.d.route.task;

/**
 * Runs on the UI thread after a successful route edit. Kind 0 is for append, 1 for prepend and 2
 * for merge; the payload is the task that finished.
 */
public final class ContinuationTask implements Runnable {
  public final int kind;
  public final Object payload;

  public ContinuationTask(int paramInt, Object paramObject) {
    this.kind = paramInt;
    this.payload = paramObject;
  }

  @Override
  public final void run() {
    // The known task kinds need no further work on the UI thread.
    switch (this.kind) {
      // Any other kind throws, so new kinds need a case here.
      default :
        throw new NullPointerException();
        
      case 0 :
        break;
        
      case 1 :
        break;
        
      case 2 :
        break;
    }
  }
}
