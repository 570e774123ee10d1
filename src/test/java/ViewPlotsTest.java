/*
 * Writes a temporary tree of one-colour plot images, starts ViewPlots through its main and drives
 * the frame it opens by dispatching AWT events straight to its buttons and lists. The three lists
 * are told apart by their row counts. The colour painted at the top left of the image component
 * tells which image is shown. Argument errors are checked in a separate JVM, and the timer delay
 * is read by reflection.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Drives the desktop viewer, started through its main, on a small plot tree.
 */
public class ViewPlotsTest
{
  /**
   * Each image is filled with a single colour, so the colour painted tells which image is shown.
   */
  static final Color A = Color.RED, B = Color.GREEN, C = Color.BLUE;
  static final Color T1_TEMP = Color.YELLOW, T1_WIND = Color.MAGENTA;
  static final Color T2_TEMP = Color.CYAN, T2_WIND = Color.ORANGE;
  static File itsRoot;
  private Frame itsFrame;

  @BeforeAll
  static void makeTree() throws Exception
  {
    itsRoot = Files.createTempDirectory("plots").toFile();
    writeTree(itsRoot);
  }

  /**
   * Writes a root with three images, back.gif and a text file, two date directories and a
   * directory whose name has no '0'.
   */
  static void writeTree(File root) throws Exception
  {
    image(root, "a.gif", A);
    image(root, "b.jpg", B);
    image(root, "c.gif", C);
    image(root, "back.gif", Color.GRAY);
    Files.writeString(new File(root, "notes.txt").toPath(), "not a plot");
    // mkdirs also makes the first date directory, which holds an empty sub directory.
    new File(root, "20261201/sub").mkdirs();
    image(root, "20261201/t1_temp.gif", T1_TEMP);
    image(root, "20261201/t1_wind.gif", T1_WIND);
    image(root, "20261202/t2_temp.jpg", T2_TEMP);
    image(root, "20261202/t2_wind.gif", T2_WIND);
    new File(root, "misc").mkdirs();
  }

  static void image(File root, String name, Color color) throws Exception
  {
    BufferedImage image = new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(color);
    g.fillRect(0, 0, 20, 20);
    File file = new File(root, name);
    // Parents are made so that names inside a date directory can be written.
    file.getParentFile().mkdirs();
    // The format is the text after the first '.', so a.gif is written as gif and b.jpg as jpg.
    ImageIO.write(image, name.substring(name.indexOf('.') + 1), file);
  }

  @AfterEach
  void close()
  {
    // JUnit makes a fresh instance per test, so a test that never called start, such as the one
    // that runs a separate JVM, leaves this null.
    if (itsFrame == null)
      return;
    // Stop first, so a loop started by Play halts before the frame goes away.
    click(itsFrame, "Stop");
    itsFrame.dispose();
  }

  /** The frame that a start opened, found among the frames that were there before it. */
  static Frame newFrame(java.util.List<Frame> before)
  {
    // Keeps the last frame in Frame.getFrames order that was not there before, or null if none is
    // new; main must have made its frame by the time it returns.
    Frame found = null;
    for (Frame frame : Frame.getFrames())
      if (!before.contains(frame))
        found = frame;
    return found;
  }

  private void start(String... args)
  {
    java.util.List<Frame> before = Arrays.asList(Frame.getFrames());
    ViewPlots.main(args);
    itsFrame = newFrame(before);
  }

  private void start()
  {
    start("root_dir=" + itsRoot + "/", "show_dirs=true", "filters=Temp:*temp*,Wind:wind");
  }

  /**
   * Walks depth first in component order and searches nested containers too, so results follow the
   * order in which components were added.
   */
  static <T> ArrayList<T> find(Container container, Class<T> type)
  {
    ArrayList<T> found = new ArrayList<T>();
    for (Component c : container.getComponents())
    {
      if (type.isInstance(c))
        found.add(type.cast(c));
      if (c instanceof Container)
        found.addAll(find((Container) c, type));
    }
    return found;
  }

  /**
   * Delivers an ActionEvent at once to every button with this label, without a real press; an
   * unknown label does nothing.
   */
  static void click(Container container, String label)
  {
    for (Button b : find(container, Button.class))
      if (b.getLabel().equals(label))
        b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
  }

  /** The filter list has 10 rows, the date list 20 and the image list 30; null when not shown. */
  static List list(Container container, int rows)
  {
    for (List l : find(container, List.class))
      if (l.getRows() == rows)
        return l;
    return null;
  }

  static java.util.List<String> items(Container container, int rows)
  {
    // Throws NullPointerException when no list has that row count.
    return Arrays.asList(list(container, rows).getItems());
  }

  static void pick(Container container, int rows, String item)
  {
    List l = list(container, rows);
    // select alone fires no ItemEvent, so the event is dispatched by hand after it.
    l.select(items(container, rows).indexOf(item));
    l.dispatchEvent(new ItemEvent(l, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
  }

  /** The colour at the top left of the image area. */
  static Color shown(Container container)
  {
    // A one pixel image clips the paint, so only the colour at the top left is kept.
    BufferedImage screen = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
    find(container, ViewPlots.AnImage.class).get(0).paint(screen.getGraphics());
    return new Color(screen.getRGB(0, 0));
  }

  /** JPEG keeps a colour only roughly. */
  static void assertShows(Color expected, Container container)
  {
    Color actual = shown(container);
    // Each channel may be off by less than 40: cyan 0,255,255 read back as 10,240,250 passes.
    assertTrue(Math.abs(expected.getRed() - actual.getRed()) < 40 &&
               Math.abs(expected.getGreen() - actual.getGreen()) < 40 &&
               Math.abs(expected.getBlue() - actual.getBlue()) < 40,
               "expected " + expected + " but shows " + actual);
  }

  @Test
  void desktopStartShowsButtonsAndTheListsOfTheRoot()
  {
    start();
    java.util.List<String> labels = new ArrayList<String>();
    for (Button b : find(itsFrame, Button.class))
      labels.add(b.getLabel());
    // The order is the order find walks the components; Change Date is there because show_dirs is
    // true.
    assertEquals(Arrays.asList("Play", "Stop", "Faster", "Slower", "Back One", "Forwad One",
                               "Change Date"), labels);
    assertEquals(Arrays.asList("Temp", "Wind"), items(itsFrame, 10));
    // Without a filter the date list shows every directory of the root, misc included, and the
    // image list leaves out back.gif and notes.txt.
    assertEquals(Arrays.asList("20261201", "20261202", "misc"), items(itsFrame, 20));
    assertEquals(Arrays.asList("a.gif", "b.jpg", "c.gif"), items(itsFrame, 30));
  }

  @Test
  void withoutShowDirsThereIsNoDateListNorChangeDate()
  {
    start("root_dir=" + itsRoot + "/", "show_dirs=false");
    assertEquals(null, list(itsFrame, 20));
    // Six buttons: the seven of the full start less Change Date.
    assertEquals(6, find(itsFrame, Button.class).size());
  }

  private static String[] run(String... args) throws Exception
  {
    // Runs ViewPlots in a new JVM of the same Java home, on the class path entry from which
    // ViewPlots was loaded, because the exit would also end this JVM.
    java.util.List<String> command = new ArrayList<String>(Arrays.asList(
      System.getProperty("java.home") + "/bin/java", "-cp",
      new File(ViewPlots.class.getProtectionDomain().getCodeSource().getLocation().toURI())
        .getPath(), "ViewPlots"));
    command.addAll(Arrays.asList(args));
    Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
    // All output is read before waitFor, so the child cannot block on a full pipe.
    String out = new String(p.getInputStream().readAllBytes());
    return new String[] {"" + p.waitFor(), out};
  }

  @Test
  void badArgumentsAndAnUnreadableRootPrintAndExitWith255() throws Exception
  {
    // Found by Environment.
    String[] unknown = run("root_dir=" + itsRoot + "/", "colour=red");
    assertEquals("255", unknown[0]);
    assertTrue(unknown[1].contains("Illegal arguments"), unknown[1]);
    // Found by main, when the key has no value.
    String[] noValue = run("root_dir");
    assertEquals("255", noValue[0]);
    assertTrue(noValue[1].contains("Illegal arguments"), noValue[1]);
    String[] unreadable = run("root_dir=" + itsRoot + "/none/");
    assertEquals("255", unreadable[0]);
    assertTrue(unreadable[1].contains("Unkown root diretory"), unreadable[1]);
  }

  @Test
  void pickingAnImageShowsIt()
  {
    start();
    pick(itsFrame, 30, "b.jpg");
    assertShows(B, itsFrame);
    pick(itsFrame, 30, "c.gif");
    assertShows(C, itsFrame);
    // Clicking the shown image again deselects it in the list; it stays picked and shown.
    List images = list(itsFrame, 30);
    images.deselect(2);
    images.dispatchEvent(new ItemEvent(images, ItemEvent.ITEM_STATE_CHANGED, 2,
                                       ItemEvent.DESELECTED));
    // The selection is put back on the shown image.
    assertEquals("c.gif", images.getSelectedItem());
    assertShows(C, itsFrame);
  }

  @Test
  void backAndForwardStepAndWrapAround()
  {
    start();
    pick(itsFrame, 30, "b.jpg");
    // From b.jpg forward gives c.gif, then wraps to a.gif, and back from a.gif wraps to c.gif.
    click(itsFrame, "Forwad One");
    assertShows(C, itsFrame);
    click(itsFrame, "Forwad One");
    assertShows(A, itsFrame);
    click(itsFrame, "Back One");
    assertShows(C, itsFrame);
  }

  /** The viewer that main made, as its buttons know it. */
  private static ViewPlots viewer(Frame frame)
  {
    // Relies on the viewer being the first action listener of the first button that find returns.
    return (ViewPlots) find(frame, Button.class).get(0).getActionListeners()[0];
  }

  private static long delay(Frame frame) throws Exception
  {
    Field timer = ViewPlots.class.getDeclaredField("itsTimer");
    timer.setAccessible(true);
    return ((ViewPlots.Timer) timer.get(viewer(frame))).getDelay();
  }

  @Test
  void playFlipsStopHaltsAndTheDelayStaysBetween50And1500() throws Exception
  {
    start();
    pick(itsFrame, 30, "a.gif");
    click(itsFrame, "Play");
    // Polls every 50 ms for up to three seconds until the colour leaves A.
    long end = System.currentTimeMillis() + 3000;
    while (shown(itsFrame).equals(A) && System.currentTimeMillis() < end)
      Thread.sleep(50);
    assertFalse(shown(itsFrame).equals(A), "Play did not flip");
    click(itsFrame, "Stop");
    // One more flip may still come after Stop.
    Thread.sleep(600);
    Color stopped = shown(itsFrame);
    Thread.sleep(1000);
    // No flip within a further second shows that Stop has taken hold.
    assertEquals(stopped, shown(itsFrame));
    // Play again before the stopped loop has woken: one loop flips on, not two.
    click(itsFrame, "Play");
    click(itsFrame, "Stop");
    click(itsFrame, "Play");
    Thread.sleep(600);
    // Counts stack frames of TimerThread.run across all live threads; exactly one loop must be
    // running.
    int loops = 0;
    for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
      for (StackTraceElement call : stack)
        if (call.getClassName().equals("ViewPlots$TimerThread") &&
            call.getMethodName().equals("run"))
          loops++;
    assertEquals(1, loops);
    click(itsFrame, "Stop");

    assertEquals(400, delay(itsFrame));
    // The delay is expected to end at 50 after eight Faster clicks and at 1500 after thirty Slower
    // ones, the bounds the test name gives.
    for (int i = 0; i < 8; i++)
      click(itsFrame, "Faster");
    assertEquals(50, delay(itsFrame));
    for (int i = 0; i < 30; i++)
      click(itsFrame, "Slower");
    assertEquals(1500, delay(itsFrame));
  }

  @Test
  void aRangePickedWithCtrlLimitsStepping()
  {
    start();
    pick(itsFrame, 30, "b.jpg");
    List images = list(itsFrame, 30);
    // Ctrl is held on the list while c.gif is picked, so b.jpg to c.gif becomes the range.
    images.dispatchEvent(new KeyEvent(images, KeyEvent.KEY_PRESSED, 0, KeyEvent.CTRL_DOWN_MASK,
                                      KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
    pick(itsFrame, 30, "c.gif");
    images.dispatchEvent(new KeyEvent(images, KeyEvent.KEY_RELEASED, 0, 0,
                                      KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED));
    // Stepping stays in the range: forward from c.gif wraps to b.jpg, not a.gif.
    click(itsFrame, "Forwad One");
    assertShows(C, itsFrame);
    click(itsFrame, "Forwad One");
    assertShows(B, itsFrame);
    click(itsFrame, "Back One");
    assertShows(C, itsFrame);
  }

  @Test
  void aFilterListsTheMatchingImagesOfTheDatesOrOfTheDate()
  {
    start();
    pick(itsFrame, 10, "Temp");
    // At the root a filter lists the matching images of every date directory, each prefixed with
    // its directory.
    assertEquals(Arrays.asList("20261201/t1_temp.gif", "20261202/t2_temp.jpg"),
                 items(itsFrame, 30));
    pick(itsFrame, 30, "20261202/t2_temp.jpg");
    assertShows(T2_TEMP, itsFrame);

    // After a date is picked, the filter lists only that directory's matches, without a prefix.
    pick(itsFrame, 20, "20261201");
    pick(itsFrame, 10, "Wind");
    assertEquals(Arrays.asList("t1_wind.gif"), items(itsFrame, 30));
    pick(itsFrame, 30, "t1_wind.gif");
    assertShows(T1_WIND, itsFrame);
  }

  @Test
  void pickingADateListsItsImagesAndSubDirectories()
  {
    start();
    pick(itsFrame, 20, "20261201");
    // Picking a date puts its sub directories in the date list.
    assertEquals(Arrays.asList("sub"), items(itsFrame, 20));
    assertEquals(Arrays.asList("t1_temp.gif", "t1_wind.gif"), items(itsFrame, 30));
    pick(itsFrame, 30, "t1_wind.gif");
    assertShows(T1_WIND, itsFrame);
  }

  @Test
  void changeDateGoesBackToTheRoot()
  {
    start();
    pick(itsFrame, 20, "20261202");
    click(itsFrame, "Change Date");
    assertEquals(Arrays.asList("20261201", "20261202", "misc"), items(itsFrame, 20));
    assertEquals(Arrays.asList("a.gif", "b.jpg", "c.gif"), items(itsFrame, 30));
    pick(itsFrame, 30, "b.jpg");
    assertShows(B, itsFrame);
  }

  @Test
  void changeDateWithAFilterShowsTheImagesOfTheDates()
  {
    start();
    pick(itsFrame, 20, "20261201");
    pick(itsFrame, 10, "Wind");
    click(itsFrame, "Change Date");
    // With a filter, Change Date lists the matches of every date directory, though a date was
    // picked before.
    assertEquals(Arrays.asList("20261201/t1_wind.gif", "20261202/t2_wind.gif"),
                 items(itsFrame, 30));
    pick(itsFrame, 30, "20261202/t2_wind.gif");
    assertShows(T2_WIND, itsFrame);
  }

  @Test
  void wildcardRules() throws Exception
  {
    start();
    ViewPlots viewer = viewer(itsFrame);
    // '*' takes any run, also an empty one.
    assertTrue(viewer.findExp("*", ""));
    assertTrue(viewer.findExp("*temp*", "20261201/t1_temp.gif"));
    assertFalse(viewer.findExp("*temp*", "20261201/t1_wind.gif"));
    // '?' takes exactly one character.
    assertTrue(viewer.findExp("t?_wind.gif", "t1_wind.gif"));
    assertFalse(viewer.findExp("t?_wind.gif", "t12_wind.gif"));
    assertFalse(viewer.findExp("?", ""));
    // A literal after a star: at the end it must end the name; elsewhere any place of it may do.
    assertTrue(viewer.findExp("*.gif", "a.gif"));
    assertFalse(viewer.findExp("*.gif", "a.gif.jpg"));
    // The first temp is followed by _temp1.gif, not one character and .gif, so the match must use
    // the second temp.
    assertTrue(viewer.findExp("*temp?.gif", "temp_temp1.gif"));
    // A pattern without '*' or '?' is a substring filter; with one, the whole name must match.
    Vector names = new Vector(Arrays.asList("t1_wind.gif", "t2_windy.gif", "temp.gif"));
    List images = list(itsFrame, 30);
    ((ViewPlots.AList) images).setListData(names, "wind");
    // t2_windy.gif contains wind, so the substring filter keeps it.
    assertEquals(Arrays.asList("t1_wind.gif", "t2_windy.gif"), Arrays.asList(images.getItems()));
    ((ViewPlots.AList) images).setListData(names, "*wind.gif");
    // With a star, t2_windy.gif fails, since y comes between wind and .gif.
    assertEquals(Arrays.asList("t1_wind.gif"), Arrays.asList(images.getItems()));
  }
}
