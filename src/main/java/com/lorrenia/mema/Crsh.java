/*
 * Writes a text report of an uncaught exception to Defs.TRCE_SRC, then lets the previous default
 * handler finish. The report holds the exception with its frames and its direct cause with its
 * frames; deeper causes are not followed.
 */
package com.lorrenia.mema;

public class Crsh implements Thread.UncaughtExceptionHandler
{
  Env env;
  
  private Thread.UncaughtExceptionHandler defaultUEH;

  public Crsh(Main m)
  {
    env = new Env(m);

    // The handler is captured at construction, so this object must be built before it is installed
    // as the default handler; otherwise it would delegate to itself.
    defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
  }

  @Override
  public void uncaughtException(Thread t, Throwable e)
  {
    StackTraceElement[] frms = e.getStackTrace();

    String err = e.toString();

    err = err + "\n\n--------- Stack trace ---------\n\n";

    for (int i = 0; i < frms.length; i++)
      err += "    " + frms[i].toString() + "\n";

    err += "-------------------------------\n\n";

    // Append the cause and its stack trace, if any.
    err += "--------- Cause ---------\n\n";
    Throwable cause = e.getCause();

    if (cause != null)
    {
      err += cause.toString() + "\n\n";
      frms = cause.getStackTrace();

      for (int i = 0; i < frms.length; i++)
        err += "    " + frms[i].toString() + "\n";
    }

    err += "-------------------------------\n\n";
    env.filMgr().write(Defs.TRCE_SRC, err.getBytes());

    defaultUEH.uncaughtException(t, e);
  }
};
