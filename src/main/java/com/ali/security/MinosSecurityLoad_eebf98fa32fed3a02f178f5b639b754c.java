package com.ali.security;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class  MinosSecurityLoad_eebf98fa32fed3a02f178f5b639b754c
{
  private static AtomicBoolean loaded;

  static {
    loaded = new AtomicBoolean(false);
  }

  /**
   * A caller arriving while another thread loads waits for that load to finish.
   */
  public static synchronized void loadNativeLibrary(String libraryName)
  {
    // Guard flag is held only while the library is being loaded
    if (loaded.compareAndSet(false, true)) {
      System.loadLibrary(libraryName);
      loaded.set(false);
    }
  }
}
