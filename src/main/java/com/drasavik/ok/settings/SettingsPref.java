package com.drasavik.ok.settings;

import android.content.Context;

/**
 * Class that provides access to settings
 * 
 */
public class SettingsPref
{
  /**
   * Always true; inContext is not read, so any Context, including null, gives the same result.
   */
  public static boolean isNoMediaInclude(Context inContext)
  {
      return true;
  }

}
