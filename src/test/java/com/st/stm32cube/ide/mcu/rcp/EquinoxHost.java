/*
 * Boots an Equinox OSGi framework in the test JVM, installs each bundle on the system classpath by
 * reference, and starts the MCU plug-in so its activator can be driven by reflection. The
 * constructor does all the setup, call runs static activator methods through the plug-in's class
 * loader, and stop ends the framework.
 */
package com.st.stm32cube.ide.mcu.rcp;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Manifest;

import org.eclipse.osgi.launch.EquinoxFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

/** The plug-in's host: Equinox with the classpath's bundles. Stand-ins: stubs/batik, system.packages.extra. */
public class EquinoxHost {

  /**
   * Storage under target/osgi is wiped on first init, so each host starts from an empty bundle
   * set; the listed packages are exported from the JVM to the bundles.
   */
  final Framework framework = new EquinoxFactory().newFramework(Map.of(Constants.FRAMEWORK_STORAGE, "target/osgi", //$NON-NLS-1$
      Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT, Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA,
      "org.w3c.css.sac;org.w3c.css.sac.helpers;version=1.3.0,javax.servlet,javax.servlet.http,javax.servlet.jsp,org.apache.commons.beanutils,org.jdom,org.jdom.input")); //$NON-NLS-1$

  final Bundle plugin;

  public EquinoxHost() throws Exception {
    framework.start();
    Map<String, Bundle> bundles = new HashMap<>();
    framework.getBundleContext().installBundle("reference:" + new File("stubs/batik").toURI()); //$NON-NLS-1$ //$NON-NLS-2$
    for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/MANIFEST.MF"))) { //$NON-NLS-1$
      String name = new Manifest(url.openStream()).getMainAttributes().getValue(Constants.BUNDLE_SYMBOLICNAME);
      // Manifests without a symbolic name are not bundles; the framework's own manifest is skipped
      // because it already runs as the system bundle.
      if (name != null && !name.startsWith("org.eclipse.osgi;")) { //$NON-NLS-1$
        // The regex turns a manifest URL into a bundle location, e.g.
        // jar:file:/a.jar!/META-INF/MANIFEST.MF becomes file:/a.jar and
        // file:/dir/META-INF/MANIFEST.MF becomes file:/dir.
        Bundle bundle = framework.getBundleContext().installBundle("reference:" + url.toString().replaceAll("^jar:|!?/META-INF/MANIFEST.MF$", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        bundles.put(bundle.getSymbolicName(), bundle);
      }
    }
    bundles.get("org.eclipse.core.runtime").start(); //$NON-NLS-1$
    plugin = bundles.get(MCUActivator.PLUGIN_ID);
    plugin.start();
  }

  Object call(String method, Object... args) throws Exception {
    for (Method m : plugin.loadClass(MCUActivator.PLUGIN_ID + ".MCUActivator").getMethods()) { //$NON-NLS-1$
      if (m.getName().equals(method)) {
        // The target is null, so only static methods work; the first public method with that name
        // is taken whatever its parameters, and null is returned if none matches.
        return m.invoke(null, args);
      }
    }
    return null;
  }

  void stop() throws Exception {
    framework.stop();
    framework.waitForStop(0);
  }

  public static void main(String[] paths) throws Exception {
    EquinoxHost host = new EquinoxHost();
    for (String method : new String[] {"getDefault", "getApplicationVersion", "getApplicationMainVersion", "getApplicationProductionGrade"}) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
      System.out.println(method + ": " + host.call(method)); //$NON-NLS-1$
    }
    for (String path : paths) {
      System.out.println(path + ": " + host.call("getImageDescriptor", path)); //$NON-NLS-1$ //$NON-NLS-2$
    }
    host.plugin.stop();
    System.out.println("after stop: " + host.call("getDefault")); //$NON-NLS-1$ //$NON-NLS-2$
    host.stop();
  }
}
