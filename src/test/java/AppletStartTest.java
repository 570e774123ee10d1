/*
 * Serves the plot tree over HTTP from this machine and starts the ViewPlots applet through
 * AppletHost on that page, so the applet reads its directories as web listings rather than as
 * local files. The handler records every requested path in itsRequests, which the tests read after
 * driving the applet with the list and button helpers of ViewPlotsTest.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Starts the applet in stubs/AppletHost on a page served from a small plot tree on port 80 of
 * this machine, where the applet reads its listings.
 */
public class AppletStartTest
{
  private static HttpServer itsServer;
  /**
   * A Vector because the server's handler thread adds to it while the test thread clears and reads
   * it.
   */
  private static Vector<String> itsRequests = new Vector<String>();
  private Frame itsFrame;

  @BeforeAll
  static void serve() throws Exception
  {
    File root = Files.createTempDirectory("served").toFile();
    ViewPlotsTest.writeTree(root);
    // The page URL names no port, so the server takes HTTP's default port 80 on the loopback
    // address.
    itsServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
    // A directory is listed as a web server does: one anchor a line, '/' after a directory.
    itsServer.createContext("/", exchange ->
    {
      String path = exchange.getRequestURI().getPath();
      itsRequests.add(path);
      // The request path is resolved under root, so the page itself maps to root.
      File file = new File(root, path);
      byte [] body;
      if (file.isDirectory())
      {
        StringBuilder listing = new StringBuilder();
        File [] files = file.listFiles();
        // Sorted so the listing, and with it the applet's lists, comes in a fixed order.
        Arrays.sort(files);
        for (File f : files)
          listing.append("<a href=\"" + f.getName() + (f.isDirectory() ? "/" : "") + "\">" +
                         f.getName() + "</a>\n");
        body = listing.toString().getBytes();
      }
      else
        body = Files.readAllBytes(file.toPath());
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    itsServer.start();
  }

  @BeforeEach
  void start() throws Exception
  {
    java.util.List<Frame> before = Arrays.asList(Frame.getFrames());
    // The one filter is labelled Wind and keeps names that contain wind.
    AppletHost.main(new String[] {"http://localhost/", "show_dirs=true", "filters=Wind:wind"});
    itsFrame = ViewPlotsTest.newFrame(before);
  }

  @AfterEach
  void close()
  {
    itsFrame.dispose();
  }

  @AfterAll
  static void stop()
  {
    itsServer.stop(0);
  }

  @Test
  void theAppletListsTheDatesOfThePageAndShowsTheirImages()
  {
    // misc/ has no '0', so it is no date.
    assertEquals(Arrays.asList("20261201/", "20261202/"), ViewPlotsTest.items(itsFrame, 20));
    assertEquals(Arrays.asList("a.gif", "b.jpg", "c.gif"), ViewPlotsTest.items(itsFrame, 30));
    ViewPlotsTest.pick(itsFrame, 20, "20261202/");
    assertEquals(Arrays.asList("t2_temp.jpg", "t2_wind.gif"), ViewPlotsTest.items(itsFrame, 30));
    ViewPlotsTest.pick(itsFrame, 30, "t2_temp.jpg");
    ViewPlotsTest.assertShows(ViewPlotsTest.T2_TEMP, itsFrame);
  }

  @Test
  void changeDateWithAFilterReadsTheDatesAtWellFormedPaths()
  {
    ViewPlotsTest.pick(itsFrame, 10, "Wind");
    // Cleared so that only the requests made by Change Date are checked below.
    itsRequests.clear();
    ViewPlotsTest.click(itsFrame, "Change Date");
    assertTrue(itsRequests.contains("/20261201/"), itsRequests.toString());
    for (String path : itsRequests)
      assertTrue(path.startsWith("/"), itsRequests.toString());
    // Each item is the date entry as listed, with its '/', then a '/' and the image name; the same
    // string is picked below.
    assertEquals(Arrays.asList("20261201//t1_wind.gif", "20261202//t2_wind.gif"),
                 ViewPlotsTest.items(itsFrame, 30));
    ViewPlotsTest.pick(itsFrame, 30, "20261201//t1_wind.gif");
    ViewPlotsTest.assertShows(ViewPlotsTest.T1_WIND, itsFrame);
  }
}
