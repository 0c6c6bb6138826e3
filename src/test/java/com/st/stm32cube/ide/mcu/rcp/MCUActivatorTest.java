/*
 * Tests the MCU activator inside a real framework: each test builds its own host, and the shared
 * after-method stops it.
 */
package com.st.stm32cube.ide.mcu.rcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;

public class MCUActivatorTest {

  private EquinoxHost host;

  @After
  public void stopHost() throws Exception {
    host.stop();
  }

  @Test
  public void lifecycle() throws Exception {
    host = new EquinoxHost();
    Object plugin = host.call("getDefault"); //$NON-NLS-1$
    assertEquals(host.plugin, plugin.getClass().getMethod("getBundle").invoke(plugin)); //$NON-NLS-1$
    host.plugin.stop();
    assertNull(host.call("getDefault")); //$NON-NLS-1$
  }

  @Test
  public void imageDescriptor() throws Exception {
    host = new EquinoxHost();
    Object descriptor = host.call("getImageDescriptor", "icons/mcu.png"); //$NON-NLS-1$ //$NON-NLS-2$
    // Asks for the image data at 100 percent zoom; a width of 16 shows the bundled icon was found
    // and decoded.
    Object data = descriptor.getClass().getSuperclass().getMethod("getImageData", int.class).invoke(descriptor, 100); //$NON-NLS-1$
    assertEquals(16, data.getClass().getField("width").get(data)); //$NON-NLS-1$
    assertNull(host.call("getImageDescriptor", "icons/absent.png")); //$NON-NLS-1$ //$NON-NLS-2$
  }

  @Test
  public void versionAndGrade() throws Exception {
    // build id (none in the first row), version, main version, grade
    System.clearProperty("eclipse.buildId"); //$NON-NLS-1$
    // Each row lists build id, version, main version and grade; e.g. "Version 1.5.0" must yield
    // 1.5.0, main 1.5.0 and MassMarket, while "1.3.2" keeps its version but gives Unknown and
    // Development.
    for (String row : new String[] {",Unknown,Unknown,Development", "Version 1.5.0,1.5.0,1.5.0,MassMarket", //$NON-NLS-1$ //$NON-NLS-2$
        "1.5.0.12rc3,1.5.0.12rc3,1.5.0,MassMarket", "2.0.0-2021032356-beta,2.0.0-2021032356-beta,2.0.0,Development", //$NON-NLS-1$ //$NON-NLS-2$
        "1.3.2,1.3.2,Unknown,Development"}) { //$NON-NLS-1$
      String[] expected = row.split(","); //$NON-NLS-1$
      // Only the first row leaves the property cleared, so that row checks the results when no
      // build id is set.
      if (!expected[0].isEmpty()) {
        System.setProperty("eclipse.buildId", expected[0]); //$NON-NLS-1$
      }
      // A fresh host is started for each row and stopped at the end of it; the after-method then
      // stops the last one again.
      host = new EquinoxHost();
      assertArrayEquals(expected, new Object[] {expected[0], host.call("getApplicationVersion"), host.call("getApplicationMainVersion"), //$NON-NLS-1$ //$NON-NLS-2$
          host.call("getApplicationProductionGrade").toString()}); //$NON-NLS-1$
      stopHost();
    }
  }
}
