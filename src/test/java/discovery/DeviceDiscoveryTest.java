package discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import core.FeatureFlags;
import core.PanelTest;

public class DeviceDiscoveryTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private PanelTest.StandIn panel;

  /**
   * Kills the panel process only if one was started, then clears both mDNS flags.
   */
  @After
  public void stop() {
    if (panel != null) {
      panel.process().destroy();
    }
    FeatureFlags.set("mdns.legacy", null);
    FeatureFlags.set("mdns.ipaddress", null);
  }

  @Test
  public void findsThePanelOnLoopback() throws Exception {
    FeatureFlags.set("mdns.legacy", "1");
    FeatureFlags.set("mdns.ipaddress", "127.0.0.1");
    panel = PanelTest.startPanel(folder.getRoot(), "--platform", "hc2", "--serial", "4711");
    String port = panel.server().substring(panel.server().indexOf(':') + 1);
    BlockingQueue<List<?>> found = new LinkedBlockingQueue<List<?>>();
    DeviceDiscovery discovery = new DeviceDiscovery();
    discovery.addObserver((observable, devices) -> found.add((List<?>) devices));
    discovery.start();
    try {
      // Waits up to 15 seconds for each notification. A 15-second gap ends the loop and reaches
      // fail.
      for (List<?> devices; (devices = found.poll(15, TimeUnit.SECONDS)) != null;) {
        for (Object device : devices) {
          List<Object> row = Arrays.asList(((DeviceInfo) device).toValues());
          if (row.get(1).equals("4711")) {
            // Compares columns 0, 3, 4, 5 and 6 of the device row. Column 1 is the serial matched
            // above, and column 2 is not checked.
            assertEquals(Arrays.asList("hc2", "4.0", "127.0.0.1", port, "2"), Arrays.asList(row.get(0), row.get(3),
                row.get(4), row.get(5), row.get(6)));
            return;
          }
        }
      }
      fail("the stand-in was not found");
    } finally {
      // Discovery is stopped even when an assertion or fail throws.
      discovery.stop();
    }
  }
}
