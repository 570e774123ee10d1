import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageObserver;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applet to display plots in a directory listing.
 *
 */

public class ViewPlots extends Applet implements ActionListener, ItemListener,KeyListener
{

  private final static int itsGap = 1;
  private boolean itsModKey = false;
  private AnImage itsImage; // Image displayed.
  private Timer itsTimer; // Used for flipping.
  private int itsIndex = 0; // Used to control which image to display.
  private boolean itsAppletFlag = false; // Applet or not?
  // Lists for display of which image, and what filter to use.
  private AList itsDirList, itsImageList,itsFilterList;
  private Vector itsFilters;
  private Panel itsListPane; // The east side holder.
  private int [] itsSelectedIndices = new int [0];
  private boolean itsUpdateFlag = false;
  private String itsSubDir = "";
  private String itsRootDir;
  // Support class that handles the command line only.
  private Environment itsEnvironment = new Environment();

  /**
   * Default constructor are called if this is not an application.
   */
  public ViewPlots()
  {
    // The default constructor marks this as an applet, which is how a browser creates it.
    this(true);
  }

  /**
   * Constructor that called if the application flag is used.
   */
  public ViewPlots(boolean set)
  {
    itsAppletFlag = set;
    // Starts with a 400 ms delay between flips. Actions are delivered to this viewer.
    itsTimer = new Timer(400,this);
  }

  /**
   * Main that sets up applet if run as an application.
   */
  public static void main (String [] args)
  {
    Frame myFrame = new Frame("Application version: ViewPlots Applet");
    myFrame.addWindowListener(new WindowAdapter()
    {
      public void windowClosing( WindowEvent e )
      {
        System.exit(0);
      }
    });
    ViewPlots b = new ViewPlots(false);

    // Parse the arguments and if there is any error exit.
    try
    {
        // Environment is an inner class, so it must be created through a viewer instance.
        b.itsEnvironment = b.new Environment(args);
    }
    catch (Exception e)
    {
      System.err.println("Illegal arguments; looking for the following:");
      System.err.println(
        "\"show_dirs = [true|false]<Do I show the directory pane or not?>\"");
      System.err.println(
        "\"root_dir =  <where the 'root' of this display tree is>\"");
      System.err.println(
        "\"filters = <File Filter 1>,<File Filter 2>,<File Filter 3>...\"");
      System.exit(-1);
    }

    // Set the content and validate.
    myFrame.add(b.makeContentPane());
    myFrame.pack();
    myFrame.setVisible(true);
    // Packs again after showing, so sizes that are only known once the frame is on screen are
    // applied.
    myFrame.pack();
  }

  public void init()
  {
    add(makeContentPane());
    setSize(1000,1000);
  }


  /**
   * Sets the image to be displayed. It gets the name
   * of the image from <code>itsImageList</code>.
   */
  private void showImage()
  {

    // Clean up on every update.
    System.gc();

    // The order matters here.
    int first = 0 ;
    int last = itsImageList.getItemCount()-1;

    // An empty image list leaves the index and the displayed image unchanged.
    if (last == -1)
      return;

    // If the user has select part of the list.
    if (itsSelectedIndices.length != 0)
    {
      // A multi-selection limits play and stepping to the range from its first to its last
      // selected index.
      first = itsSelectedIndices[0];
      last = itsSelectedIndices[1];
    }

    // Catch if the index is too high.
    if (itsIndex > last)
    {
      itsIndex = first;
    }

    // Catch if the index is too low.
    else if (itsIndex < first)
    {
      itsIndex = last;
    }

    // Update who is selected.
    itsUpdateFlag = true;
    itsImageList.deselectAll();
    itsImageList.select(itsIndex);
    itsUpdateFlag = false;
    try
    {

      // Use the correct <code>Image</code> contructors
      // depending on if it is an applet.
      if (itsAppletFlag)
      {
        URL myURL = new URL(getDocumentBase(),
                          itsSubDir + itsImageList.getSelectedItem());
        itsImage.setImage(getImage(myURL));
      }
      else
      {
        itsImage.setImage(Toolkit.getDefaultToolkit().
                        getImage(itsRootDir +itsSubDir + File.separatorChar
                                 + itsImageList.getSelectedItem()));
      }
    }
    catch (MalformedURLException e)
    {
      // Panic!
      System.err.println("Unable to get URL for image:\n" + e);
      e.printStackTrace();
    }

    System.gc();
  }

  /**
   * This listens to the buttons and timer.
   */
  public void actionPerformed(ActionEvent e)
  {
    System.gc();
    String command = e.getActionCommand();
    // Only the timer thread sends a null action command; every button sets one.
    if (command == null)
    {
      // Timer has fired.
      itsIndex++;
      showImage();
    }

    // The Play button will start the Timer to run.
    else if (command.equalsIgnoreCase("play") && !itsTimer.isRunning())
    {
      itsTimer.start();
    }
    // The Stop button will stop the timer.
    else if (command.equalsIgnoreCase("stop"))
    {
      itsTimer.stop();
    }

    // The Faster button makes the timer faster to fire.
    else if (command.equalsIgnoreCase("Faster") && itsTimer.getDelay() > 50)
    {
      itsTimer.setDelay(itsTimer.getDelay()-50);
    }
    // The Slower button makes the timer slower to fire.
    else if (command.equalsIgnoreCase("Slower") && itsTimer.getDelay() < 1500)
    {
      itsTimer.setDelay(itsTimer.getDelay()+50);
    }

    // The back one button moves one earlier in the list.
    else if (command.equalsIgnoreCase("Back"))
    {
      itsTimer.stop();
      itsIndex--;
      showImage();
    }
    // The forward one button moves one later in the list.
    else if (command.equalsIgnoreCase("Forward"))
    {
      itsTimer.stop();
      itsIndex++;
      showImage();
    }
    // This button changes the date selected.
    else if (command.equalsIgnoreCase("View"))
    {
      // Resets to the root, so the sub-directory prefix is emptied before the lists are refetched.
      itsUpdateFlag = true;
      itsTimer.stop();
      itsSubDir = "";

      // Update the files left (img pane).
      if (itsFilterList.getSelectedIndex()!= -1)
        itsImageList.setListData(getAllImages(),
      ((String)itsFilters.elementAt(itsFilterList.getSelectedIndex())).substring(
        ((String)itsFilters.elementAt(itsFilterList.getSelectedIndex())).indexOf(':')+1));
      else
        itsImageList.setListData(getMenu(false));

      // An empty list is taken off the pane, and a refilled list is put back only if it has no
      // parent.
      if (itsImageList.getItemCount() < 1)
        itsListPane.remove(itsImageList);
      else if (itsImageList.getParent() == null)
        itsListPane.add(itsImageList);

      // Update the sub-directories pane
      // (if there is a pane for sub-directories...)
      itsDirList.setListData(getMenu(true));

      if (itsDirList.getItemCount() < 1)
        itsListPane.remove(itsDirList);
      else if (itsDirList.getParent() == null)
      {

        // The directory list goes first, or right after the filter list when that list is shown.
        if (itsFilterList.getParent() == null)
          itsListPane.add(itsDirList,0);
       else
         itsListPane.add(itsDirList,1);
      }

      itsListPane.validate();
      itsUpdateFlag = false;
    }
  }

  /**
   * This listens to the choise lists.
   */
  public void itemStateChanged(ItemEvent e)
  {
    System.gc();

    AList myList = (AList)e.getSource();

    int index = myList.getSelectedIndex();

    String filename = null;
    int num = -1;
    // With no single selection, take the first selected index
    // that is not the current image.
    if (index == -1 && !itsModKey)
    {
      // The image list allows several selections. The first selected index that differs from the
      // current image is taken as the newly clicked item.
      for (int i=0;i < myList.getSelectedIndexes().length; i++)
      {
        if (myList.getSelectedIndexes()[i] != itsIndex)
        {

          num = myList.getSelectedIndexes()[i];
          break;
        }
      }
      // Clicking the only selected item deselects it: take the clicked item.
      if (num == -1)
        num = ((Integer)e.getItem()).intValue();
    }
    else
    {
      num = index;
    }

    // Remember the chosen item before the selection is reset.
    if (!itsModKey)
      filename = myList.getItem(num);

    // Reselect it in order to keep the single selection.
    if (!itsModKey && !itsUpdateFlag)
    {
      itsUpdateFlag = true;
      myList.deselectAll();
      myList.select(num);
      itsUpdateFlag = false;
    }

    // Set up the range of numbers if there are more then one selected.
    if (!itsTimer.isRunning())
      if (myList.getSelectedIndexes().length > 1)
      {
        itsSelectedIndices = new int[2];
        itsSelectedIndices[0] = myList.getMinSelectionIndex();
        itsSelectedIndices[1] = myList.getMaxSelectionIndex();
      }
      else
        itsSelectedIndices = new int[0];

    // This is to prevent the itemstateChanges from the normal
    // dataflow in the applet.
    if (!itsUpdateFlag && (filename != null))
    {
      // When an image is selected, the switch to it.
      if (myList == itsImageList && isImage(filename))
      {
        // Clicking an image jumps to it only when stopped and no range is selected.
        if (!itsTimer.isRunning() && (itsSelectedIndices.length == 0))
        {
          itsIndex = num;
          showImage();
        }

      }

      // When a filter is selected then update the displayed images.
      else if (myList == itsFilterList)
      {
        itsUpdateFlag = true;
       // Need to update the image list.
        if (itsSubDir.equals(""))
        {
          itsImageList.setListData(getRecursiveMenu(),
                                   ((String)itsFilters.elementAt(num)).substring(
                                     ((String)itsFilters.elementAt(num)).indexOf(':')+1));
          if (itsImageList.getItemCount() < 1)
            itsListPane.remove(itsImageList);
          else if (itsImageList.getParent() == null)
            itsListPane.add(itsImageList);
        }
        else
        {
          itsImageList.setListData(getAllImages(),
                                   ((String)itsFilters.elementAt(num)).substring(
                                     ((String)itsFilters.elementAt(num)).indexOf(':')+1));

          if (itsImageList.getItemCount() < 1)
            itsListPane.remove(itsImageList);
          else if (itsImageList.getParent() == null)
            itsListPane.add(itsImageList);
        }
        itsListPane.validate();
        itsUpdateFlag = false;
      }

      // If they choose a directory then move the lists to that directory.
      else if (myList == itsDirList)
      {
        if (isDir(filename))
        {
          itsUpdateFlag = true;
          itsFilterList.deselectAll();
          // Directory entries are appended to the path, so going deeper builds the path up step by
          // step. In applet mode the entries end with '/', otherwise a separator is added.
          itsSubDir += filename;
          if (!itsAppletFlag)
            itsSubDir += File.separatorChar;

          // Refectch the sub-directory list since there
          // are different sub-directories.
          itsDirList.setListData(getMenu(true));

          if (itsDirList.getItemCount() < 1)
            itsListPane.remove(itsDirList);
          else if (itsDirList.getParent() == null)
            itsListPane.add(itsDirList,0);

          // Refetch the image list.
          itsImageList.setListData(getMenu(false));

          if (itsImageList.getItemCount() < 1)
            itsListPane.remove(itsImageList);
          else if (itsImageList.getParent() == null)
            itsListPane.add(itsImageList);

          itsListPane.validate();
          itsUpdateFlag = false;
        }
      }
    }
  }

  /**
   * Sets up the ContentPane
   */
  private Container makeContentPane()
  {
    DoublePanel p = new DoublePanel();
    BorderLayout b = new BorderLayout();
    b.setHgap(itsGap);
    b.setVgap(itsGap);
    p.setLayout(b);

    p.setSize(1000,1000) ;

    // Default ".": this is the actual root directory.
    itsRootDir = itsEnvironment.getRootDir();

    // Setup the button pane.
    Container con = new DoublePanel();

    // Set the layout.
    con.setLayout(new GridLayout(1,0,itsGap,itsGap));
    Button b1 = new Button("Play");
    b1.setActionCommand("Play");
    b1.addActionListener(this);
    con.add(b1);
    Button b2 = new Button("Stop");
    b2.setActionCommand("Stop");
    b2.addActionListener(this);
    con.add(b2);
    Button b3 = new Button("Faster");
    b3.setActionCommand("Faster");
    b3.addActionListener(this);
    con.add(b3);
    Button b4 = new Button("Slower");
    b4.setActionCommand("Slower");
    b4.addActionListener(this);
    con.add(b4);
    Button b5 = new Button("Back One");
    b5.setActionCommand("Back");
    b5.addActionListener(this);
    con.add(b5);
    Button b6 = new Button("Forwad One");
    b6.setActionCommand("Forward");
    b6.addActionListener(this);
    con.add(b6);
    if (itsEnvironment.getShowDirs())
    {
      Button b7 = new Button("Change Date");
      b7.setActionCommand("View");
      b7.addActionListener(this);
      con.add(b7);
    }

    // Add the buttons to the top of the border layout.
    p.add(con,BorderLayout.NORTH);

    // Make a container for all the selection lists.
    itsListPane = new DoublePanel();

    // Set the layout for the choice lists.
    itsListPane.setLayout(new GridLayout(0,1,itsGap,itsGap));

    // Set the size of the command area:
    itsListPane.setSize(new Dimension(200,750));

    // Filter list:
    // Setup the filter list.
    itsFilters = itsEnvironment.getFilters();
    itsFilterList = new AList(this,10);
    itsFilterList.addKeyListener(this);
    itsFilterList.setMultipleMode(false);
    itsFilterList.addItemListener(this);

    if (itsFilters.size() > 0)
    {
      for(int i=0;i<itsFilters.size();i++)
      {
        String filter = (String)itsFilters.elementAt(i);
        // Every filter must contain ':'. The list shows the part before it, and a filter without
        // ':' makes substring throw.
        itsFilterList.add(filter.substring(0,filter.indexOf(':')));
      }
      itsFilterList.setSize(new Dimension(200,125));
      itsListPane.add(itsFilterList);
    }

    // Setup the Sub-Directory list.
    if (itsEnvironment.getShowDirs())
    {
      // The directory list is always built, but it is only added to the pane when it has entries.
      itsDirList = new AList(this,20,getMenu(true));
      itsDirList.addKeyListener(this);
      itsDirList.setMultipleMode(false);
      itsDirList.addItemListener(this);
      itsDirList.setSize(new Dimension(200,250));

      if (itsDirList.getItemCount() > 0)
        itsListPane.add(itsDirList);
    }

   // Setup the images list.
    itsImageList = new AList(this,30,getMenu(false));
    itsImageList.addKeyListener(this);
    itsImageList.setMultipleMode(true);
    itsImageList.addItemListener(this);
    // Focus goes to the image list so key events for the Ctrl modifier reach this listener.
    itsImageList.requestFocus();
    itsImageList.setSize(new Dimension(200,375));

    if (itsImageList.getItemCount() > 0)
      itsListPane.add(itsImageList);

    // Add the list pane to the east.
    p.add(itsListPane,BorderLayout.EAST);

    // Create the image pane.
    itsImage = new AnImage(this);

    // The image controls the size of the window.
    Dimension d = new Dimension(800,800);
    itsImage.setSize(d);

    // Add the image pane to the main pane.
    p.add(itsImage, BorderLayout.CENTER);

    // Return the main pane.
    return p;
  }

  /**
   * This fetches the menu items.
   */
  private Vector getMenu(boolean dirs)
  {
    Vector retval = new Vector();

    BufferedReader br;
    try
    {
      InputStream is;
      // Applets need to connect to get the file.
      if (itsAppletFlag)
      {
        // Docbase is the html file.
        String path = getDocumentBase().getFile();
        // Strips the page file name, leaving the directory that holds the page. The listing of
        // that directory is then read as HTML.
        path = path.substring(0,path.lastIndexOf("/"));
        URL myURL =new URL("http",getDocumentBase().getHost(),
                         path + "/" + itsSubDir);

        is = myURL.openStream();
      }
      else
      {
        // Root and sub-directory are joined as is, so the root must end with a separator for
        // sub-directory paths to resolve. The default "." is relative to the working directory.
        URL myURL =new URL("file","",itsRootDir+ itsSubDir);
        is = myURL.openStream();
      }

      br = new BufferedReader(new InputStreamReader(is));
      String line;
      while ((line = br.readLine()) != null)
      {
        // Do we have to parse the reference?
        if (itsAppletFlag)
          line = extractReference(line);
        // Add it to the list if it is what we are looking for.
        if (!dirs && line != null && line.length()>0 &&
            isImage(line))
            // Add it to the list options.
            retval.addElement(line);
        // Add directory to the list.
        else if (dirs && line != null && line.length() > 0 &&
                 isDir(line))
             retval.addElement(line);
      }
      br.close();
    }
    catch (IOException e)
    {
      // With an explicit root that cannot be read, the whole process exits. With the default root
      // the error is only printed and an empty list is returned.
      if ((itsRootDir != null) && !itsRootDir.equals("."))
      {
        System.err.println("Unkown root diretory (" + itsRootDir +
                           ") choosen as starting point.");
        System.exit(-1);
      }
      System.err.println("Exception caught in directory read:");
      e.printStackTrace();
    }

    return retval;
  }

  /**
   * This fetches the menu items.
   */
  private Vector getAllImages()
  {
    Vector retval = new Vector();

    BufferedReader br;
    try
    {
      InputStream is;
      // Applets need to connect to get the file.
      if (itsAppletFlag)
      {
        // Docbase is the html file.
        String path = getDocumentBase().getFile();
        path = path.substring(0,path.lastIndexOf("/"));
        URL myURL =new URL("http",getDocumentBase().getHost(),
                         path + "/" + itsSubDir);

        is = myURL.openStream();
      }
      else
      {
        URL myURL =new URL("file","",itsRootDir+itsSubDir);
        is = myURL.openStream();
      }

      br = new BufferedReader(new InputStreamReader(is));
      String line;
      while ((line = br.readLine()) != null)
      {
        // Do we have to parse the reference?
        if (itsAppletFlag)
          line = extractReference(line);
        // Add it to the list if it is what we are looking for.
        if ((line != null) && (line.length()>0) &&
             isImage(line))
            // Add it to the list options.
            retval.addElement(line);
        // It's a directory so lets look in it.
         else if ((line != null) && (line.length()>0) &&
                  isDir(line))
         {
           String dir = line;
           if (itsAppletFlag)
           {
             // Docbase is the html file.
             String path = getDocumentBase().getFile();
             String tmpString = path.substring(0,path.lastIndexOf("/"));
             URL myURL =new URL("http",getDocumentBase().getHost(),
                            tmpString + "/" + itsSubDir + dir);
             is = myURL.openStream();
           }
           else
           {
             URL myURL =new URL("file","",itsRootDir+ itsSubDir + dir);
             is = myURL.openStream();
           }

           BufferedReader br2 = new BufferedReader(new InputStreamReader(is));
           String line2;
           while ((line2 = br2.readLine()) != null)
           {
             // Do we have to parse the reference?
             if (itsAppletFlag)
               line2 = extractReference(line2);
             // Add it to the list if it is what we are looking for.
             if (line2!= null && line2.length() > 0 && isImage(line2))
               retval.addElement(dir + '/' + line2);
           }
           br2.close();
         }
      }
      br.close();
    }
    catch (IOException e)
    {
      if ((itsRootDir != null) && !itsRootDir.equals("."))
      {
        System.err.println("Unkown root diretory (" + itsRootDir +
                           ") choosen as starting point.");
        System.exit(-1);
      }
      System.err.println("Exception caught in directory read:");
      e.printStackTrace();
    }

    return retval;
  }

  /**
   * This fetches the menu items using recursion from the root
   * directory.
   */
  private Vector getRecursiveMenu()
  {
    Vector retval = new Vector();

    // Get docbase and it's path.
    String path = "";

    BufferedReader br;
    try
    {
      InputStream is;
      // Applets need to connect to get the file.
      if (itsAppletFlag)
      {
        // Docbase is the html file.
        path = getDocumentBase().getFile();
        path = path.substring(0,path.lastIndexOf("/"));
        URL myURL =new URL("http",getDocumentBase().getHost(),path);

        is = myURL.openStream();
      }
      else
      {
        URL myURL =new URL("file","",itsRootDir);
        is = myURL.openStream();
      }

      br = new BufferedReader(new InputStreamReader(is));
      String line;
      while ((line = br.readLine()) != null)
      {
        // Do we have to parse the reference?
        if (itsAppletFlag)
          line = extractReference(line);
        // It's a directory so lets look in it.
         if (line != null && line.length()> 0 && isDir(line))
         {
           String dir = line;
           if (itsAppletFlag)
           {
             String docbase = getDocumentBase().getFile();
             // Docbase is the html file.
             String tmpString = docbase.substring(0,docbase.lastIndexOf("/"));
             URL myURL =new URL("http",getDocumentBase().getHost(),
                            tmpString + "/" + dir);
             is = myURL.openStream();
           }
           else
           {
             // Only the first level of sub-directories under the root is searched. Deeper
             // directories are not followed.
             URL myURL =new URL("file","",itsRootDir+ dir);
             is = myURL.openStream();
           }

           BufferedReader br2 = new BufferedReader(new InputStreamReader(is));
           String line2;
           while ((line2 = br2.readLine()) != null)
           {
             // Do we have to parse the reference?
             if (itsAppletFlag)
               line2 = extractReference(line2);
             // Add it to the list if it is what we are looking for.
             if (line2 != null && line2.length() > 0 && isImage(line2))
               retval.addElement(dir + '/' +line2);
           }
           br2.close();
         }
      }
      br.close();
    }
    catch (IOException e)
    {
      if ((itsRootDir != null) && !itsRootDir.equals("."))
      {
        System.err.println("Unkown root diretory (" + itsRootDir +
                           ") choosen as starting point.");
        System.exit(-1);
      }
      System.err.println("Exception caught in directory read:");
      e.printStackTrace();
    }

    return retval;
  }

  private static boolean isImage(String check)
  {
    // Matches the extension anywhere in the name, and only in all-lower or all-upper case. Names
    // containing "back.gif" are always excluded.
    if ((check.indexOf(".jpg") != -1 || check.indexOf(".JPG") != -1 ||
          check.indexOf(".jpeg") != -1 || check.indexOf(".JPEG") != -1 ||
          check.indexOf(".gif") != -1 || check.indexOf(".GIF") != -1) &&
        check.indexOf("back.gif") == -1)
      return true;
    else
        return false;
  }

  private boolean isDir(String check)
  {
    // In applet mode a listing entry counts as a directory only if it ends with '/' and contains a
    // '0'. Otherwise the path is checked on the local file system under the root and the current
    // sub-directory.
    if (itsAppletFlag)
      return check.charAt(check.length()-1) == '/' &&
            check.indexOf("0") != -1; // only names containing a 0 count
    else
      return (new File(itsRootDir+itsSubDir+check)).isDirectory();
  }


  private static String extractReference(String line)
  {
    // The expression is for the applet html files. These start with
    // an open anchor tag "<a href=\"" and end with a "\"".
    String expression_1 = "<a href=\"";
    String expression_2 = "\"";

    // A missing anchor makes indexOf return -1, so start becomes 8 (the 9-character prefix minus
    // one). That is below the prefix length, which is how absence is detected.
    int start = line.indexOf(expression_1) + expression_1.length();

    // If the expression is not in the string, don't parse
    // it because we do not know the format of the string.
    if (start < expression_1.length())
      return "";

    String subLine = line.substring(start);

    // Returns the text between the anchor prefix and the next double quote, which is the href
    // value. A line with a prefix but no closing quote makes indexOf return -1 and substring
    // throw.
    return subLine.substring(0,subLine.indexOf(expression_2));
  }

  // Recursively determine if the pattern is consistent with the
  // filename.
  //
  // @param pattern the regular expression.
  // @param name the filename.
  //
  // @return <b>true</b> if it matches; <b>false</b> if not.
   public boolean findExp ( String pattern, String name)
  {
    try {
      // A match needs the pattern and name to run out together. A lone "*" matches any remaining
      // name, including an empty one.
      if (pattern.equals("") && name.equals("") ||
          pattern.equals("*"))
        return true;

      else if (pattern.charAt(0) == '?')
        return findExp( pattern.substring(1),name.substring(1));

      else if (pattern.charAt(0) != '*')
      {
        if (pattern.charAt(0) == name.charAt(0))
          return findExp(pattern.substring(1),name.substring(1));
        else
          return false;
      }


      else if (pattern.charAt(0) == '*')
      {
        String afterStar = pattern.substring(1);

        // A literal follows the star: look for it in the name.
        if (afterStar.charAt(0) != '?' && afterStar.charAt(0) != '*')
        {
          // The literal run after the star stops at the next '?' or '*'. Example: for "*ab?c",
          // afterStar is "ab?c", last is 2 and literal is "ab".
          int last = afterStar.length();
          if (afterStar.indexOf('?') != -1)
            if (afterStar.indexOf('*') != -1)
              last = Math.min(afterStar.indexOf('?'),afterStar.indexOf('*'));
            else
              last = afterStar.indexOf('?');
          else if (afterStar.indexOf('*') != -1)
            last = afterStar.indexOf('*');
          String literal = afterStar.substring(0,last);

          if (name.indexOf(literal) == -1)
            return false;
          else
            if (literal.equals(afterStar) && name.endsWith(literal))
              return true;
            else
              // If the rest fails after this place of the literal, try its later places.
              return findExp(pattern.substring(1+literal.length()),
                             name.substring(name.indexOf(literal)+literal.length())) ||
                     findExp(pattern,name.substring(name.indexOf(literal)+1));
        }

        // *??*** = *
        while (afterStar.length() >= 1 && afterStar.charAt(0) == '?')
        {
          afterStar = afterStar.substring(1);
          name = name.substring(1);
        }

        // *??*** = *
        while (afterStar.length() >= 1 && afterStar.charAt(0) == '*')
          afterStar = afterStar.substring(1);

        return findExp("*" + afterStar,name);
      }
    }
    catch (Exception e)
    {
      // Running past the end of the pattern or name (charAt or substring out of range) counts as
      // no match.
      return false;
    }
    return false;
  }


  public void keyPressed(KeyEvent e)
  {
    if (e.getKeyCode() == KeyEvent.VK_CONTROL)
      itsModKey = true;
  }

  public void keyReleased(KeyEvent e)
  {
    if (e.getKeyCode() == KeyEvent.VK_CONTROL)
      itsModKey = false;
  }

  public void keyTyped(KeyEvent e)
  {

  }

  /**
   * Double buffered panel.
   */
  static class DoublePanel extends Panel
  {
    private Image itsScreenBuffer;
    private Graphics itsBuffer;

    DoublePanel() {
          itsScreenBuffer = null;
    }

    public void update(Graphics g)
    {
      // The buffer is made once at the size the panel has then, and it is reused after any later
      // resize.
      if (itsScreenBuffer == null)
      {
        itsScreenBuffer = createImage(getSize().width, getSize().height);
        itsBuffer = itsScreenBuffer.getGraphics();
      }

      itsBuffer.setColor(getBackground());
      itsBuffer.fillRect(0, 0, getSize().width, getSize().height);
      itsBuffer.setColor(getForeground());
      paint(itsBuffer);
      g.drawImage(itsScreenBuffer, 0, 0, this);
    }
  }


  /**
   * A component that shows one image at a fixed size.
   * It is a refreshable element that can be overwritten with
   * images.
   */
  static class AnImage extends Component
  {
    private Image itsScreenImage; // The image to show.
    private MediaTracker itsTracker; // Track when things are loaded.
    private ImageObserver itsObserver; // Used to observe.
    private int itsWidth;
    private int itsHeight;

    /**
     * Constructor.
     *
     * @param caller the observer used when drawing the image.
     */
    public AnImage(ImageObserver caller)
    {
        itsScreenImage = null;
        itsTracker = new MediaTracker(this);
        itsWidth = 800;
        itsHeight = 800;
        itsObserver = caller;

        // Preferred, minimum and maximum sizes are the same, so layouts keep the image area at 800
        // by 800.
        setSize(new Dimension(itsWidth,itsHeight));
    }

    /**
     * This sets the image to be drawn.
     *
     * @param image the image to draw.
     */
    public void setImage(Image image)
    {
      itsScreenImage = image;

      // Start it tracking.
      Toolkit.getDefaultToolkit().prepareImage(itsScreenImage,0,0,this);
      itsTracker.addImage(itsScreenImage, 0);
      try
      {
        // Blocks the caller until the image has finished loading or has failed. This runs on the
        // thread that handled the event.
        itsTracker.waitForID(0);
      }
      catch (InterruptedException e)
      {
                ;
      } // Not Happening!
      itsTracker.removeImage(itsScreenImage);


        // Cause a repainting.
       repaint();
    }

    /**
     * The method that actually paints the image.
     *
     * @param screen the graphics object to paint with.
     */
    public void paint(Graphics screen)
    {
         super.paint(screen);
        // Paint the image if it is has loaded.
        if (itsScreenImage != null)
            screen.drawImage(itsScreenImage, 0, 0, itsObserver);
    }
    public Dimension getPreferredSize()
    {
      return new Dimension(itsWidth,itsHeight);
    }

  public Dimension getMinimumSize()
  {
    return new Dimension(itsWidth,itsHeight);
  }

  public Dimension getMaximumSize()
  {
    return new Dimension(itsWidth,itsHeight);
  }


} // End of class.


/**
 * The Thread class that creates a repeating pattern with a given
 * delay. It is like a facade of an Timer.
 */
class TimerThread implements Runnable
{
  // Whether the Thread is flipping.
  public volatile boolean itsRunningFlag;

  // The minimum time between executions.
  public volatile long itsInterval;

  private ActionListener itsListener = null;
  /**
   * This is the loop tha flips the image. It sleeps otherwize it
   * is empty.
   */
  public void run()
  {
    while (true)
    {
      try
      {
        // The interval is read again before each sleep, so delay changes take effect on the next
        // cycle.
        Thread.sleep(itsInterval);
        // Let your presence be felt, on the event thread that the lists and the index belong to.
        EventQueue.invokeAndWait(() -> itsListener.actionPerformed(new ActionEvent(this,0,null)));
     }
     catch (Exception e)
     {
        e.printStackTrace();
     }
      // The flag is checked only after a sleep and a fire. After stop, one more fire can still
      // reach the listener.
      if (!itsRunningFlag)
        break;
    }
  }
}

class Timer
{

  private TimerThread itsThread = new TimerThread();

  /**
   * This constructor initilizes the Thread.
   *
   * @param interval the amout of time between executions of the
   *    ActionPerformed method.
   * @param listener the class that is listening to the Thread.
   */

  public Timer (long interval,ActionListener listener)
  {
    itsThread.itsInterval= interval;
    itsThread.itsListener = listener;
  }

  /**
   * Delay between fires.
   *
   * @return the time in milliseconds between fires.
   */
  public long getDelay()
  {
    return itsThread.itsInterval;
  }

  /**
   * Reset the delay between firings.
   */
  public void setDelay(long newDelay)
  {
    itsThread.itsInterval = newDelay;
  }

  /**
   * Find out if it is running.
   *
   * @return whether it is running or not.
   */
  public boolean isRunning()
  {
    return itsThread.itsRunningFlag;
  }


  /**
   * Stops the Thread.
   */
  public void stop()
  {
    itsThread.itsRunningFlag= false;
  }

  /**
   * Starts the flipping of the screen.
   */
  public void start()
  {


    // If it has already started, ignore it.
    if (itsThread.itsRunningFlag)
      return;
    // Each start makes a new thread on a runnable of its own, so a stopped loop that has not woken
    // yet keeps its false flag and exits.
    TimerThread stopped = itsThread;
    itsThread = new TimerThread();
    itsThread.itsInterval = stopped.itsInterval;
    itsThread.itsListener = stopped.itsListener;
    itsThread.itsRunningFlag = true;
    new Thread(itsThread).start();
    }
}

/**
 * Implements useful functions for <code>List</code>.
 * In this case it takes a <code>Vector</code> as a
 * parameter and sets the filesnames to the list.
 *
 */
static class AList extends List
{
  private final ViewPlots plots;
  /**
   * Creates a <code>AList</code> with the given <code>ListData</code>
   * in <code>listData</code>.
   *
   * @param listData the list of names to populate the list.
   */
  public AList(ViewPlots plots, int rows,Vector listData)
  {
    super(rows);
    this.plots = plots;
    setListData(listData);
  }

  /**
   * Creates a <code>AList</code> with no data items.
   *
   */
  public AList(ViewPlots plots, int rows)
  {
    super(rows);
        this.plots = plots;
  }
  /**
   * Sets the content of the list to the <code>listData</code>
   * in <code>listData</code>.
   *
   * @param listData the list of names to change the list to.
   */
   public void setListData(Vector listData)
  {
    removeAll();
    if (listData != null)
    {
      for (int i=0; i<listData.size();i++)
      {
          add((String)listData.elementAt(i));
      }
    }
  }

  public void setListData(Vector listData,String filter)
  {
    removeAll();
    if (listData != null)
    {
      for (int i=0; i<listData.size();i++)
      {
        String filename = (String)listData.elementAt(i);
        // A pattern with '?' or '*' uses wildcard matching. Otherwise a plain substring test
        // decides.
        if (filter.indexOf('?')!= -1  ||
            filter.indexOf('*')!= -1)
        {
          if (this.plots.findExp(filter,filename))
            add(filename);
        }
        else
        {
          if ( filename.indexOf(filter) != -1)
            add(filename);
        }
      }
    }
  }

  /**
   * Adds the names in <code>listData</code> that contain
   * <code>filter</code> to the list.
   *
   * @param listData the list of names to add from.
   * @param filter the text the names must contain.
   */
   public void addListData(Vector listData,String filter)
  {
    if (listData != null)
    {
      for (int i=0; i<listData.size();i++)
      {
        String line = (String)listData.elementAt(i);

        if (line.indexOf(filter)!= -1)
          add (line);
      }
    }
  }

  /**
   * Gets the first selected index.
   *
   * @return The first selected index.
   */
  public int getMinSelectionIndex()
  {
    // The caller must make sure at least one item is selected, or the array access throws.
    return getSelectedIndexes()[0];
  }

  /**
   * Gets the last selected index.
   *
   * @return The last selected index.
   */
  public int getMaxSelectionIndex()
  {
    return getSelectedIndexes()[getSelectedIndexes().length -1];
  }

  /**
   * Makes sure the selection area is clean.
   */
  public void deselectAll()
  {
    // Take the selection once, since deselecting changes it.
    int [] selected = getSelectedIndexes();
    for (int i=0;i<selected.length;i++)
      deselect(selected[i]);
  }
}

/**
 * This class handles the environment variables that this
 * constructs uses.
 *
 * SWITCHES:
 *  show_dirs = [true|false]
 *  root_dir = <directory>
 *
 * SEPERATION IS BY THE '=' SYMBOL.
 */
class Environment
{
  Hashtable itsHash = null;

  /**
   * Default constructor.
   */
  public Environment()
  {
  }

  /**
   * Creates an environment object. Sets up the self.
   *
   * @param args the string array of arguments.
   */
  public Environment(String [] args)
  {
    itsHash = new Hashtable();
    for (int i=0;i<args.length;i++)
    {
      // Arguments have the form key=value. A key with no value makes nextToken throw, and main
      // reports that as illegal arguments.
      StringTokenizer st = new StringTokenizer(args[i].trim(),"=");
      // An argument with no tokens, such as a blank one, ends parsing, and later arguments are
      // ignored.
      if (st.hasMoreTokens())
      {
        String key = st.nextToken().trim();
        String value = st.nextToken().trim();

        if (key.equals("show_dirs") ||
            key.equals("root_dir") ||
            key.equals("filters"))
           itsHash.put(key,value);
        else
        {
          System.err.println("Illegal arguments; looking for the following:");
          System.err.println(
            "\"show_dirs = [true|false]<Do I show the directory pane or not?>\"");
          System.err.println(
            "\"root_dir =  <where the 'root' of this display tree is>\"");
          System.err.println(
          "\"filters = <File Filter 1>,<File Filter 2>,<File Filter 3>...\"");
          System.exit(-1);
        }
      }
      else
        break;
    }
  }


  /**
   * Get the root dircetory.
   *
   * @return the root directory as a string.
   */
  public String getRootDir()
  {
    // The command line falls back to "." when no root is given. As an applet the parameter value
    // is returned even when absent.
    String retval = ".";

    // Reads the outer viewer's flag. As a command-line program values come from the parsed
    // arguments, and as an applet from page parameters.
    if (!itsAppletFlag)
    {
      Object obj = itsHash.get("root_dir");

      if (obj != null)
        retval = (String) obj;
    }
    else
      retval = getParameter("root_dir");

    return retval;
  }

  /**
   * Whether or not to show the directories.
   *
   * @return whether to show them or not.
   */
  public boolean getShowDirs()
  {
    boolean retval = false;

    if (!itsAppletFlag)
    {
      Object obj = itsHash.get("show_dirs");

      if (obj != null && ((String)obj).equalsIgnoreCase("true"))
        retval = true;
    }
    else
      retval = (getParameter("show_dirs") != null) &&
               getParameter("show_dirs").equalsIgnoreCase("true");

    return retval;
  }

  public Vector getFilters ()
  {
    Vector retval = new Vector();

     // Setup the filter list.
    String filters = null;
    if (!itsAppletFlag)
    {
      Object obj = itsHash.get("filters");

      if (obj != null)
        filters = (String) obj;
    }
    else
    {
      if  (getParameter("filters") != null)
        filters = getParameter("filters");
    }

    // If we have any filters.
    if (filters == null )
      return retval;

    // Parse through.
    StringTokenizer st = new StringTokenizer(filters.trim(),",");
    // Filters are split on commas and trimmed. Empty pieces between commas are skipped by the
    // tokenizer.
    while (st.hasMoreTokens())
    {
      String token = st.nextToken().trim();
      retval.add(token);
    }

    return retval;
  }

}
}// End of ViewPlots
