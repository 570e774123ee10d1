/*
 * A stand-in for the browser's Java plug-in: no registry serves an applet host that runs here,
 * so this plays the host's part for the ViewPlots applet. It is not part of the product.
 *
 * Usage: java AppletHost <page URL> [name=value ...]
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class AppletHost implements AppletStub, AppletContext
{
  private URL itsPage;
  private Hashtable<String,String> itsParameters = new Hashtable<String,String>();

  public static void main(String [] args) throws Exception
  {
    AppletHost host = new AppletHost();
    host.itsPage = new URL(args[0]);
    for (int i=1;i<args.length;i++)
      host.itsParameters.put(args[i].substring(0,args[i].indexOf('=')),
                             args[i].substring(args[i].indexOf('=')+1));

    Frame myFrame = new Frame("AppletHost: " + args[0]);
    myFrame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing( WindowEvent e )
      {
        System.exit(0);
      }
    });
    Applet applet = new ViewPlots();
    applet.setStub(host);
    myFrame.add(applet);
    applet.init();
    applet.start();
    myFrame.pack();
    myFrame.setVisible(true);
  }

  // The stub.
  public boolean isActive() { return true; }
  public URL getDocumentBase() { return itsPage; }
  public URL getCodeBase() { return itsPage; }
  public String getParameter(String name) { return itsParameters.get(name); }
  public AppletContext getAppletContext() { return this; }
  /**
   * A resize request is dropped in this stub; a browser's host acts on it.
   */
  public void appletResize(int width, int height) { }

  // The context: it loads images, its other members do nothing.
  public Image getImage(URL url) { return Toolkit.getDefaultToolkit().getImage(url); }
  public AudioClip getAudioClip(URL url) { return null; }
  public Applet getApplet(String name) { return null; }
  /**
   * null here, where a browser's context enumerates the page's applets.
   */
  public Enumeration<Applet> getApplets() { return null; }
  public void showDocument(URL url) { }
  public void showDocument(URL url, String target) { }
  public void showStatus(String status) { }
  public void setStream(String key, InputStream stream) { }
  public InputStream getStream(String key) { return null; }
  public Iterator<String> getStreamKeys() { return null; }
}
