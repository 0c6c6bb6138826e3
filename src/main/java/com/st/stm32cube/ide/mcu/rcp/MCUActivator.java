/*
 * Keeps a static reference to the running plugin instance between start and stop, and classifies
 * the application build from the "eclipse.buildId" system property. getApplicationBuildId strips a
 * leading prefix from that property, getApplicationVersion caches the result or "Unknown", and
 * getApplicationMainVersion extracts its x.y.z part. getApplicationProductionGrade compares the
 * two to report MassMarket or Development.
 */
package com.st.stm32cube.ide.mcu.rcp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class MCUActivator extends AbstractUIPlugin {
  
  /**
   * PLUGIN_ID
   */
  public static final String PLUGIN_ID = "com.st.stm32cube.ide.mcu.rcp"; //$NON-NLS-1$

  private static MCUActivator plugin;

  @Override
  public void start(BundleContext context) throws Exception {
    super.start(context);
    // The static field is assigned only after the superclass start succeeds, so getDefault returns
    // null before then.
    plugin = this;
  }

  @Override
  public void stop(BundleContext context) throws Exception {
    // Cleared before the superclass stop, so getDefault returns null while shutdown proceeds.
    plugin = null;
    super.stop(context);
  }

  public static MCUActivator getDefault() {
    return plugin;
  }

  public static ImageDescriptor getImageDescriptor(String path) {
    return imageDescriptorFromPlugin(PLUGIN_ID, path);
  }
  
  // ===============Product strong grade ========== to def the grade string
  public enum ApplicationProductionGradeEnum {
    MassMarket, Development
  };
  
  private static final String APPLICATION_UNKNOWN_VERSION = "Unknown"; //$NON-NLS-1$
  
  private static String applicationVersion = null;
  
  public static ApplicationProductionGradeEnum getApplicationProductionGrade() {
    if (isMassMarketVersion() || isMassMarketReleaseCandidateVersion()) {
      return ApplicationProductionGradeEnum.MassMarket;
    } else {
      return ApplicationProductionGradeEnum.Development;
    }
  }

  private static boolean isMassMarketReleaseCandidateVersion() {
    if (getApplicationVersion().matches(getApplicationMainVersion() + ".\\d\\drc\\d+") //$NON-NLS-1$
        && !getApplicationMainVersion().equals(APPLICATION_UNKNOWN_VERSION)) {
      return true;
    } else {
      return false;
    }
  }

  private static boolean isMassMarketVersion() {
    // True only when the version is exactly x.y.z with no suffix, e.g. "1.5.0".
    if (getApplicationMainVersion().equals(getApplicationVersion()) && !getApplicationMainVersion().equals(APPLICATION_UNKNOWN_VERSION)) {
      return true;
    } else {
      return false;
    }
  }

  public static String getApplicationVersion() {
    // Computed once on first call; later changes to the system property are not seen.
    if (applicationVersion == null) {
      applicationVersion = (getApplicationBuildId() == null) ? APPLICATION_UNKNOWN_VERSION : getApplicationBuildId();
    }
    return applicationVersion;
  }

  public static String getApplicationMainVersion() {

    //2.0.0-2021032356-beta
    Pattern versionPattern = Pattern.compile("(\\d+\\.\\d+\\.\\d+).*$");//$NON-NLS-1$
    Matcher m = versionPattern.matcher(getApplicationVersion());
    if (m.find()) {
      String mainVersion = m.group(1);
      // only to filter version after version 1.4.0
      versionPattern = Pattern.compile("(\\d+)\\.(\\d+)\\.\\d+$");//$NON-NLS-1$
      m = versionPattern.matcher(mainVersion);
      if (m.find()) {
        int major = Integer.parseInt(m.group(1));
        int minor = Integer.parseInt(m.group(2));
        // Versions below 1.4.0, e.g. "1.3.9", are reported as Unknown.
        if( major < 1 || (major == 1 && minor < 4) ) {
          mainVersion=APPLICATION_UNKNOWN_VERSION;
        }
        return mainVersion;
      }
    }
    return APPLICATION_UNKNOWN_VERSION;
  }

  private static String getApplicationBuildId() {
    String buildId = null;
    String buildVersion = System.getProperty("eclipse.buildId");
    if (buildVersion != null) {
      // The character class removes any leading run of the letters v, V, e, r, s, i, o, n and
      // whitespace, so "Version 1.5.0" yields "1.5.0".
      Pattern versionPattern = Pattern.compile("^[vVersion\\s]*(.*)$");//$NON-NLS-1$
      Matcher m = versionPattern.matcher(buildVersion);
      if (m.find()) {
        buildId = m.group(1);
      }
    }
    return buildId;
  }

}
