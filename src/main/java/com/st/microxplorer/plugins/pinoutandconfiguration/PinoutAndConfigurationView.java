/*
 * Builds and drives the combined pinout-and-configuration screen. A horizontal split puts a
 * selection panel beside a second split, which holds a vertical mode/configuration split on the
 * left and a pinout/system split on the right. Most panels come from the "Pinout" and
 * "Configuration" plugins through getSpecificTask. Each divider position is kept both as a 0..1
 * proportion and as a pixel count, with *_prec copies that save a layout while the GFXSIMULATOR IP
 * widens the configuration pane and bring it back afterwards. Property-change events from MxSystem
 * and from child panels trigger relayout, mostly through setIPConfigPanel, which queues all four
 * divider moves with invokeLater. getUI must run before the layout and menu methods, because it
 * creates the panels they read.
 */
package com.st.microxplorer.plugins.pinoutandconfiguration;

import com.lowagie.text.Document;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.maingui.NewUI_SliderPanel;
import com.st.microxplorer.maingui.STM32CubeMX;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Peripheral;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.plugin.IPluginMenuBar;
import com.st.microxplorer.plugin.IPluginRibbonBar;
import com.st.microxplorer.plugin.IPluginToolBar;
import com.st.microxplorer.plugin.PluginManage;
import com.st.microxplorer.plugin.PluginView;
import com.st.microxplorer.plugins.pinoutconfig.Report;
import com.st.microxplorer.plugins.pinoutconfig.engine.UndoRedoManager;
import com.st.microxplorer.plugins.pinoutconfig.gui.PinOutPanel;
import com.st.microxplorer.plugins.pinoutconfig.guiV5.SinglePeripheralPanel;
import com.st.microxplorer.stobjects.STMenuButton;
import com.st.microxplorer.stobjects.STScrollPane;
import com.st.microxplorer.stobjects.STToggleButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.apache.log4j.Logger;

/**
 * A single propertyChange handler serves both MxSystem events and size or ancestor changes from
 * its own child panels. actionPerformed handles only the two view toggles.
 */
@SuppressWarnings("serial")
public class PinoutAndConfigurationView extends PluginView implements PropertyChangeListener,ActionListener,MxSystemChangeEvents {
  static final Logger log = Logger.getLogger(PinoutAndConfigurationView.class.getName());
  /**
   * Menu Bar Constants
   */
  private final static String Menu_ThirdParties = "Additional Softwares ";
  private final static String Menu_UndoCte = "Undo Mode and pinout";
  private final static String Menu_RedoCte = "Redo Mode and pinout";
  private final static String Menu_ResetLayoutCte = "Reset Layout";
  private final static String Menu_RestoreDefaultConfigCte = "Restore default IP configuration";

  /**
   * Tool Bar Constants
   */
  private final static String ToolTips_UndoCte = "undoes the last action";
  private final static String ToolTips_RedoCte = "redoes the previous undone action";
  private final static String ToolTips_ResetLayoutCte = "Reset Layout";
  private final static String ToolTips_restoreDefaultConfigCte = "Restore default current IP Configuration";
  private final static String ToolTips_ThirdPartiesCte = "Add pack software component to the project";
  /**
   * This text is the button label and also the key actionPerformed uses to tell the two toggles
   * apart, so changing it here changes both.
   */
  private final static String PinoutViewButtonCte = "Pinout view";
  private final static String SystemViewButtonCte = "System view";

  /**
   * Handed to the undo/redo manager in createTopMenu. No action listener is attached to these
   * items in this class.
   */
  private JMenuItem mi_undo;
  private JMenuItem mi_redo;
  private STToggleButton b_pinoutView;
  private STToggleButton b_systemView;
  private ButtonGroup buttonGroup;

  private JPanel mainPanel;
  private JSplitPane mainSplitPanel;

  /**
   * sp_ModeConfig splits Mode (top) from Configuration (bottom). sp_ModeConf_PinoutSystem puts
   * that pane left of the views. sp_PinoutAndSystemViews puts the pinout left of the system view.
   */
  private JSplitPane sp_ModeConfig;
  private JSplitPane sp_ModeConf_PinoutSystem;
  private JSplitPane sp_PinoutAndSystemViews;
  //location defined in double
  private double ld_sp_ModeConf_PinoutSystem = 0;
  private double ld_sp_ModeConfig = 0;
  /**
   * Saved proportions. They are restored when leaving the GFXSIMULATOR layout, and, for the mode
   * split, when a mode panel has content again.
   */
  private double ld_sp_ModeConfig_prec;
  private double ld_sp_ModeConf_PinoutSystem_prec;
  private double ld_sp_PinoutSystem_prec;
  private double ld_sp_Periph_ModeConfig = 0;
  private double ld_sp_PinoutSystem = 0;
  //location defined in int
  private int ld_sp_ModeConfig_int;
  private int ld_sp_PinoutSystem_int;
  private int ld_sp_Periph_ModeConfig_int;
  private int ld_sp_ModeConf_PinoutSystem_int;
  private int ld_sp_ModeConfig_prec_int;
  private int ld_sp_PinoutSystem_prec_int;

  private int modeConfigHeight_init;
  private int modeConfigSystemPinoutWidth_init;
  /**
   * Proportion used for mainSplitPanel instead of the selection-panel width whenever
   * MainPanel.IsUsedInEclipse() returns true.
   */
  private double eclipse_divider_loc = 0.14;

  private NewUI_SliderPanel sliderPanelSouth;
  private PinOutPanel PinoutPanel;
  private JPanel PinoutTopPanel;
  private STScrollPane PinoutTopScrollPane;

  private JPanel ModeAndConfigPanel;
  private JPanel tabConfigPanel;
  private JPanel tabModePanel ;
  private JPanel titleModePanel ;
  private JPanel ModePanel ;
  private JPanel ipConfigPanel;
  protected JPanel selectionPanel;
  private JLabel titleModeLabel;
  private JLabel titleConfigLabel;

  private JPanel PinoutAndSystemViews;
  private JPanel PinoutAndSystemViewsPanel;
  private STScrollPane sp_systemViewPanel;
  private JPanel  sliderSouth;


  private boolean generateAlternateSignals = false;
  private String CMD_WithAlternateFunction = "CMD_WithAltFunc";
  private String CMD_WithoutAlternateFunction = "CMD_WithoutAltFunc";
  /**
   * Created in the constructor with an 8-step limit, given its menu items in createTopMenu, and
   * started in activatePlugin.
   */
  private UndoRedoManager undoRedoMgr;
  /**
   * When set, exit deletes each direct entry of this directory and then the directory itself.
   */
  private File pinoutCompatibleTempfile;
  /**
   * Looked up by plugin name in getUI. Almost every sub-panel here is obtained from one of these
   * two through getSpecificTask.
   */
  private PluginView pl_pinout;
  private PluginView pl_ipmanager;
  private JPanel mainPinOutPanel;
  private JPanel p_blockDiagram;
  /**
   * DimX and DimY are computed once in getUI from the frame's preferred size. They serve as the
   * reference size for turning proportions into pixels. setIPConfigPanel updates DimY when the
   * height changes.
   */
  int DimX, DimY, curr_DimY, previous_DimY;
  private JLabel titleModeAndConfigLabel;
  private JPanel titleConfigPanel;
  /**
   * Filled by getIPname and set to "" when the plugin returns null. Compared against
   * "GFXSIMULATOR" to pick the wide configuration layout.
   */
  private String instanceIPName;
  private static final String LAYOUT5_RESET = "Layout reset";
  protected int widthSelectionPanel, heightModePanel, heightConfigPanel;
  private ArrayList<DividersLayout> layoutsList;
  PinOutPanel Pinout;
  //Menu bar

  JMenu m_layoutMenu;
  JMenu m_pinoutMenu;
  STMenuButton m_addSWMenu;

  JRadioButtonMenuItem hidePinout;
  JRadioButtonMenuItem hideSystemView;

  JMenuItem resetLayout;

  //Hidden buttons
  JMenuItem resetUsedGpio;
  JMenuItem setUnusedGpio;
  JMenuItem restoreDefaultConfigMenu;
  /**
   * Holds the items that updateTopMenu fetched from the pinout plugin.
   */
  List<JMenuItem> pinoutMenuItem;
  ComponentListener compListener;
  boolean isMouseOut;
  boolean systemViewLeft;
  /**
   * True while the GFXSIMULATOR panel is shown. The next non-GFX panel sees it set and restores
   * the *_prec locations.
   */
  boolean isSelectedGFXSimulator = false;
  /**
   * Set when the mode panel's preferred height does not exceed its top plus bottom insets, meaning
   * it has nothing to show. The mode split is then placed at 0.
   */
  boolean no_mode = false;
  /**
   * Set by ResetInitLayout. The next setIPConfigPanel takes the default-layout path and then
   * clears it. The preferredSize handler moves the main divider only while this flag is set.
   */
  boolean layout_init = false;
  /**
   * 0.5 gives the mode and configuration halves equal height.
   */
  private static final double INIT_LD_SP_MODECONFIG = 0.5;
  /**
   * Share of the width given to the mode/configuration pane for an ordinary IP.
   */
  private static final double DEFAULT_LD_SP_MODECONF_PINOUTSYSTEM = 0.45;
  /**
   * A value of 0 collapses the mode/configuration pane in the initial layout.
   */
  private static final double INIT_LD_SP_MODECONF_PINOUTSYSTEM = 0;
  /**
   * A value of 1 shows only the pinout in the initial layout.
   */
  private static final double INIT_LD_SP_PINOUTSYSTEM = 1;
  /**
   * Minimum width applied to the mode/configuration pane once an IP panel is set. JSplitPane keeps
   * the divider from squeezing the pane below this.
   */
  private static final int MIN_WIDTH_MODECONFIG = 315;
  /**
   * Extra pixels added to the GFXSIMULATOR panel's preferred width when sizing its pane.
   */
  private static final int SUPP_FOR_GFX_WIDTH = 300;
  /**
   * Name of the previous event, so that only the first of consecutive "ancestor" events asks the
   * configuration plugin to run its task.
   */
  private String lastEvent = "";


  /**
   * Builds the undo manager, registers this view as an MxSystem listener and marks the view as
   * master. No UI is created until getUI runs.
   */
  public PinoutAndConfigurationView()
  {
    super();

    //Create undo/redo manager
    undoRedoMgr = new UndoRedoManager();
    //Limit undo history
    undoRedoMgr.setUndoLimit(8);

    layoutsList =  new ArrayList<>();

    MxSystem.getMxMcu();
    MxSystem.getMxSystem().addPropertyChangeListener(this);

    MxSystem.getMxSystem().refreshing(true);
    MxSystem.getMxSystem().refreshing(false);
    isMaster = true;
  }

  /**
   * Returns the same title as getViewName.
   */
  public String getName(){
    return "Pinout & Configuration";
  }


  /**
   * Builds the UI once, using a null mainSplitPanel as the trigger, and returns the same mainPanel
   * on every later call. Both plugins must be looked up before createPinoutAndSystemViews,
   * createModeAndConfigPanel and createTopMenu, since all three call them.
   */
  public Component getUI() {
    if(mainSplitPanel == null){
      systemViewLeft = true;
      // The border allowances are 3 thicknesses for the width and 20 for the height. For example,
      // a 1200-wide frame with a thickness of 5 gives DimX = 1185.
      DimX = parentPanel.getFrame().getPreferredSize().width - (3*STGuiConst.WHITEBORDER_THICKNESS);
      DimY = parentPanel.getFrame().getPreferredSize().height - (20*STGuiConst.WHITEBORDER_THICKNESS);
      mainPanel = new JPanel();
      mainPanel.setLayout(new BorderLayout());

      mainPanel.setPreferredSize(new Dimension (DimX, DimY));
      pl_pinout = PluginManage.getPlugin("Pinout");
      pl_ipmanager = PluginManage.getPlugin("Configuration");
      createPinoutAndSystemViews();
      createModeAndConfigPanel();
      //Create pinoutview front End
      createTopMenu();
      mainPanel.add(PinoutTopPanel, BorderLayout.NORTH);

      // For GFXSIMULATOR only, every divider move recomputes the pixel location scaled to the
      // current frame width. Setting the same value again fires no further change, so the
      // callbacks stop.
      sp_ModeConf_PinoutSystem = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      sp_ModeConf_PinoutSystem.addPropertyChangeListener(
          JSplitPane.DIVIDER_LOCATION_PROPERTY,
          new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent pce) {
              log.debug("sp_ModeConf_PinoutSystem - pce.getPropertyName() " + ": " + pce.getPropertyName() + ld_sp_ModeConf_PinoutSystem);
              //For the GFX simulator, scale the divider to the current frame width
              if(instanceIPName!=null && instanceIPName.equals("GFXSIMULATOR")){
                int curr_DimX = parentPanel.getFrame().getPreferredSize().width - (3*STGuiConst.WHITEBORDER_THICKNESS);
                // Example: a panel 500 wide plus 300 gives 800. With curr_DimX = 1000 and DimX =
                // 1185, integer maths gives 800000/1185 = 675 pixels.
                ld_sp_ModeConf_PinoutSystem_int  = (((int)ipConfigPanel.getPreferredSize().getWidth() + SUPP_FOR_GFX_WIDTH) * curr_DimX )/DimX;
                setDividerPosition(sp_ModeConf_PinoutSystem, ld_sp_ModeConf_PinoutSystem_int);
                setDividerPosition(sp_ModeConfig, ld_sp_ModeConfig_int);
              }
            }
          });
      sp_ModeConf_PinoutSystem.setOneTouchExpandable(true);
      sp_ModeConf_PinoutSystem.resetToPreferredSizes();
      sp_ModeConf_PinoutSystem.setLeftComponent(ModeAndConfigPanel);

      sp_ModeConf_PinoutSystem.setRightComponent(PinoutAndSystemViews);
      // A zero minimum size lets the divider reach either edge. JSplitPane will not move the
      // divider past a component's minimum size.
      ModeAndConfigPanel.setMinimumSize(new Dimension(0,0));

      PinoutAndSystemViews.setMinimumSize(new Dimension(0,0));
      mainSplitPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
      //Add selection panel
      selectionPanel = (JPanel) pl_pinout.getSpecificTask(2,null);
      selectionPanel.addPropertyChangeListener(this);

      mainSplitPanel.setLeftComponent(selectionPanel);
      selectionPanel.setMinimumSize(new Dimension(0,0));
      //Add pinout menu and configuration panel
      mainSplitPanel.setRightComponent(sp_ModeConf_PinoutSystem);
      mainSplitPanel.resetToPreferredSizes();
      mainPanel.add(mainSplitPanel,BorderLayout.CENTER);
      //Add bottom separation bar
      JPanel blueBottomBar = new JPanel();
      blueBottomBar.setLayout(new BoxLayout(blueBottomBar, BoxLayout.PAGE_AXIS));
      blueBottomBar.setBackground(STGraphicChart.VeryLightGray.getColor());
      // A 2-pixel rigid area gives the bottom bar its height.
      blueBottomBar.add(Box.createRigidArea(new Dimension(0, 2)));
      mainPanel.add(blueBottomBar, BorderLayout.SOUTH);
      //By default, pinout view is activated
      b_pinoutView.doClick();
    }
    return mainPanel;

  }

  public void addToRibbonBar(IPluginRibbonBar ribbon) {
  }

  public void UpdateRibbonBar(String newCurrentRibbonLocation, String newMcuButtonLbl, String newProjectButtonLbl, String newConfigurationButtonLbl) { 
  }

  public String getPathName() {
    String path= "";
    return path;
  }

  public String getViewName() {
    return "Pinout & Configuration";
  }

  /**
   * Recomputes the default locations and applies them as proportions. If no IP panel exists yet,
   * getDividersDefaultLocation falls back to ResetInitLayout first.
   */
  public void ResetLayout(){
    getDividersDefaultLocation();
    setDividersLocation(ld_sp_Periph_ModeConfig, ld_sp_ModeConfig, ld_sp_ModeConf_PinoutSystem, ld_sp_PinoutSystem);
  }

  /**
   * Puts the flag, the locations and the minimum size back to the first-use state. The zero
   * minimum lets the mode/configuration pane collapse to the 0 location.
   */
  public void ResetInitLayout(){
    layout_init = true;
    getDividersInitLocation();
    ModeAndConfigPanel.setMinimumSize(new Dimension(0,0));
    setDividersLocation(ld_sp_Periph_ModeConfig, ld_sp_ModeConfig, ld_sp_ModeConf_PinoutSystem, ld_sp_PinoutSystem);
  }

  public void UpdateMenuButtons(String layout) {
  }

  /**
   * Fills PinoutTopPanel with a menu bar. The bar holds the additional-software button and the
   * Pinout menu, which lists undo and redo, the pinout plugin's own items, then Reset layout. It
   * must run after pl_pinout is set and after the undo manager exists.
   */
  public void createTopMenu(){

    PinoutTopPanel = new JPanel();
    PinoutTopPanel.setBackground(STGraphicChart.LightBlue.getColor());
    //create menu Bar

    JMenuBar contextualMenu = new JMenuBar();
    contextualMenu.setBackground(STGraphicChart.LightBlue.getColor());
    contextualMenu.setForeground(STGraphicChart.White.getColor());

    m_addSWMenu = new STMenuButton(Menu_ThirdParties);

    //Add Pinout menu for reset and pinout setting item
    m_pinoutMenu = new JMenu("Pinout");
    m_pinoutMenu.setOpaque(true);
    m_pinoutMenu.setIcon(IconsList.Menu.getIcon(20, 20));

    // Puts back the closed colours and icon when the menu is neither selected nor armed. An open
    // menu shows the open icon instead.
    ChangeListener cl = new ChangeListener() {

      @Override
      public void stateChanged(ChangeEvent e) {
        if(e.getSource() instanceof JMenu) {
          JMenu item = (JMenu) e.getSource();
          if(!(item.isSelected() || item.isArmed())) {
            item.setBackground(STGraphicChart.LightBlue.getColor());
            item.setForeground(STGraphicChart.White.getColor());
            item.setIcon(IconsList.Menu.getIcon(20, 20));
          }else{
            item.setIcon(IconsList.MenuOpen.getIcon(20, 20));

          }

        }
      }
    };
    m_pinoutMenu.addChangeListener(cl);
    //Add Menu Items for "Additional Softwares " item
    m_addSWMenu.setToolTipText(ToolTips_ThirdPartiesCte);
    m_addSWMenu.addActionListener(clThirdParties);

    m_pinoutMenu.addMouseListener(ml);
    m_pinoutMenu.setCursor(new Cursor(Cursor.HAND_CURSOR));
    m_pinoutMenu.setBackground(STGraphicChart.LightBlue.getColor());
    m_pinoutMenu.setForeground(STGraphicChart.White.getColor());


    //Add Menu Items for "Undo Mode and pinout" item
    mi_undo = new JMenuItem(Menu_UndoCte);
    mi_undo.setToolTipText(ToolTips_UndoCte);
    // Ctrl+Z and Ctrl+Y reach these items through their accelerators even while the menu is
    // closed.
    mi_undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
    //Add Menu Items for "Redo Mode and pinout" item
    mi_redo = new JMenuItem(Menu_RedoCte);
    mi_redo.setToolTipText(ToolTips_RedoCte);
    mi_redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_DOWN_MASK));

    undoRedoMgr.setUndoRedoMenus(mi_undo, mi_redo);
    m_pinoutMenu.add(mi_undo);
    m_pinoutMenu.add(mi_redo);
    m_pinoutMenu.addSeparator();
    // The plugin adds or returns components for this menu. Only JMenuItems are added, each
    // JSeparator becomes a menu separator, and any other component is skipped.
    List<JComponent> listOfmenuItems = (List<JComponent>)pl_pinout.getSpecificTask(12,m_pinoutMenu);

    // Get the max width of the different menu item defined by different plugin.
    // To be sure to avoid graphical issue, take the max width and apply it to m_pinoutMenu
    int maxWidth = 0;
    for(JComponent c : listOfmenuItems ){
      if(c instanceof JMenuItem){
        m_pinoutMenu.add(c);
        maxWidth = Math.max(c.getPreferredSize().width, maxWidth);
      } else {
        if(c instanceof JSeparator)
          m_pinoutMenu.addSeparator();
      }
    }

    //Add MenuItems for "Reset layout" item
    resetLayout  = new JMenuItem(LAYOUT5_RESET);
    resetLayout.setToolTipText(Menu_ResetLayoutCte);
    resetLayout.addActionListener(clResetLayoutListener);
    resetLayout.setActionCommand(LAYOUT5_RESET);
    resetLayout.setPreferredSize(STGuiConst.DIMENSION_CONTEXTMENUBAR);
    m_pinoutMenu.addSeparator();
    m_pinoutMenu.add(resetLayout);

    //Add Menu Bar to the pinout panel
    contextualMenu.add(m_addSWMenu);
    contextualMenu.add(m_pinoutMenu);

    m_pinoutMenu.setPreferredSize(new Dimension(maxWidth, STGuiConst.DIMENSION_CONTEXTMENUBAR.height));
    m_pinoutMenu.setForeground(STGraphicChart.White.getColor());
    PinoutTopPanel.add(contextualMenu);

    // Created empty. Only its visibility is changed, in activatePlugin and deactivatePlugin.
    PinoutTopScrollPane = new STScrollPane();
  }

  /**
   * Inserts the plugin's items at the top of the Pinout menu, in order, and then a separator.
   * Three items go to indexes 0, 1 and 2 with the separator at 3, which pushes undo and redo down.
   */
  public void updateTopMenu(){

    pinoutMenuItem = (List<JMenuItem>)pl_pinout.getSpecificTask(12,null);

    Iterator<JMenuItem> it = pinoutMenuItem.iterator();
    int i =0;
    while(it.hasNext()) {
      JMenuItem menuItem = it.next();

      m_pinoutMenu.insert(menuItem, i++);

    }
    m_pinoutMenu.insertSeparator(i);
  }

  /**
   * On hover, a closed menu switches to white with the blue icon. On exit it switches back, unless
   * the menu has been opened in the meantime.
   */
  private MouseListener ml = new MouseListener() {
    public void mouseClicked(MouseEvent e) {
    }
    public void mousePressed(MouseEvent e) {
    }
    public void mouseReleased(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
      if(e.getComponent() instanceof JMenu)
        if(!(((JMenu)e.getComponent()).isSelected() || ((JMenu)e.getComponent()).isArmed())){
          ((JMenu)e.getComponent()).setBackground(STGraphicChart.LightBlue.getColor());
          ((JMenu)e.getComponent()).setForeground(STGraphicChart.White.getColor());
          ((JMenu)e.getComponent()).setIcon(IconsList.Menu.getIcon(20, 20));
        }
    }
    public void mouseEntered(MouseEvent e) {
      if(e.getComponent() instanceof JMenu) {
        if(!(((JMenu)e.getComponent()).isSelected() || ((JMenu)e.getComponent()).isArmed())){
          ((JMenu)e.getComponent()).setBackground(STGraphicChart.White.getColor());
          ((JMenu)e.getComponent()).setForeground(STGraphicChart.LightBlue.getColor());
          ((JMenu)e.getComponent()).setIcon(IconsList.MenuBlue.getIcon(20, 20));
        }
      }
    }
  };



  /**
   * Builds the two view toggles above a split that has the pinout on the left and the system view
   * on the right. createSystemOverview runs first because the split needs sp_systemViewPanel.
   */
  public void createPinoutAndSystemViews(){
    PinoutAndSystemViewsPanel = new JPanel(new BorderLayout());
    PinoutAndSystemViewsPanel.setBackground(STGraphicChart.White.getColor());
    PinoutAndSystemViewsPanel.setMinimumSize(new Dimension(0,0));

    PinoutAndSystemViews = new JPanel(new BorderLayout());
    JPanel p_title_PinoutAndSystemViews = new JPanel(new GridBagLayout());

    b_pinoutView = new STToggleButton(PinoutViewButtonCte );
    b_pinoutView.setIcon(IconsList.PinoutView.getIcon()); 
    b_pinoutView.setEnabled(true);
    b_pinoutView.addActionListener(this);

    b_systemView = new STToggleButton(SystemViewButtonCte );
    b_systemView.setIcon(IconsList.SystemView.getIcon()); 
    b_systemView.setEnabled(true);
    b_systemView.addActionListener(this);

    buttonGroup = new ButtonGroup();
    buttonGroup.add(b_pinoutView);
    buttonGroup.add(b_systemView);

    //Add view buttons
    p_title_PinoutAndSystemViews.add(b_pinoutView);
    p_title_PinoutAndSystemViews.add(b_systemView);

    p_title_PinoutAndSystemViews.setBackground(STGraphicChart.White.getColor());
    PinoutAndSystemViews.add(p_title_PinoutAndSystemViews, BorderLayout.NORTH);

    createSystemOverview();
    sp_PinoutAndSystemViews = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // Recomputes the proportion after each divider move. At an edge (0 or 1) the position is set
    // again after pending events so it sticks. Between the edges both toggles are disabled, and
    // the resize weight is set to the new proportion.
    sp_PinoutAndSystemViews.addPropertyChangeListener(
        JSplitPane.DIVIDER_LOCATION_PROPERTY,
        new PropertyChangeListener(){
          public void propertyChange(PropertyChangeEvent pce) {

            getPinoutSystemDividerLocation();
            log.debug("sp_PinoutAndSystemViews - pce.getPropertyName() " + ": " + pce.getPropertyName()+ld_sp_PinoutSystem);

            if(ld_sp_PinoutSystem == 0 || ld_sp_PinoutSystem == 1)
              SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  setDividerPosition(sp_PinoutAndSystemViews, ld_sp_PinoutSystem);
                }
              });
            else {
              b_systemView.setEnabled(false);
              b_pinoutView.setEnabled(false);

              setDividerPosition(sp_PinoutAndSystemViews, ld_sp_PinoutSystem);
            }
          }
        });

    // The pinout panel sits in a viewport, with its buttons bar under it.
    PinoutPanel = (PinOutPanel) pl_pinout.getSpecificTask(4, null);
    mainPinOutPanel = new JPanel(new BorderLayout());
    mainPinOutPanel.add(new STScrollPane(PinoutPanel), BorderLayout.CENTER);
    mainPinOutPanel.add(PinoutPanel.getButtonsPane(), BorderLayout.SOUTH);
    PinoutPanel.setParentComponentListener();

    sp_PinoutAndSystemViews.setOneTouchExpandable(true);
    // The divider's component listener keeps the toggles in step with the divider whenever it
    // moves or resizes.
    BasicSplitPaneUI ui = (BasicSplitPaneUI) sp_PinoutAndSystemViews.getUI();
    BasicSplitPaneDivider divider = ui.getDivider();
    divider.addComponentListener(cl_sp_PinoutAndSystemViews);
    sp_systemViewPanel.setMinimumSize(new Dimension(0,0));
    sp_systemViewPanel.addComponentListener(comListPinoutAndSystemViews);
    mainPinOutPanel.setMinimumSize(new Dimension(0,0));
    mainPinOutPanel.setBorder(BorderFactory.createMatteBorder(15, 0, 0, 0, STGraphicChart.White.getColor()));
    sp_systemViewPanel.setBorder(BorderFactory.createMatteBorder(15, 0, 0, 0, STGraphicChart.White.getColor()));

    sp_PinoutAndSystemViews.setLeftComponent(mainPinOutPanel);
    sp_PinoutAndSystemViews.setRightComponent(sp_systemViewPanel);
    // Must come after setOneTouchExpandable(true), since the divider's arrow buttons are created
    // only in that mode.
    addSplitPaneListener(sp_PinoutAndSystemViews);

    PinoutAndSystemViews.add(sp_PinoutAndSystemViews, BorderLayout.CENTER);

  }

  public void addSplitPaneListener(JSplitPane splitPane) {
    
    // Hooks both one-touch arrows of the divider.
    addSplitPaneListener("leftButton", splitPane);
    addSplitPaneListener("rightButton", splitPane);
  }

  /**
   * Reads the divider's private JButton field by reflection and adds buttonClicked as an extra
   * action listener. Any reflection exception leaves that arrow without this listener.
   */
  public void addSplitPaneListener(String button, JSplitPane splitPane) {
    
    try {
      // Access the divider's private one-touch buttons by reflection
      Field field = BasicSplitPaneDivider.class.getDeclaredField(button);
      field.setAccessible(true);
      JButton onetouchButton = (JButton) field.get(((BasicSplitPaneUI)splitPane.getUI()).getDivider());
      onetouchButton.setActionCommand(button);
      onetouchButton.addActionListener(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
          
          buttonClicked(e);
        }
        
      });
    } catch (NoSuchFieldException | SecurityException | IllegalArgumentException | IllegalAccessException e) {
    }
  }
  
  /**
   * An arrow click while the view is at one edge jumps to the other edge: 0 goes to 1.0 and 1 goes
   * to 0.0. Between the edges this method does nothing.
   */
  public void buttonClicked(ActionEvent e) {
    if(ld_sp_PinoutSystem == 0)
      setDividerPosition(sp_PinoutAndSystemViews, 1.0);
    else if(ld_sp_PinoutSystem == 1)
      setDividerPosition(sp_PinoutAndSystemViews, 0.0);
  }

  /**
   * The block-diagram panel comes from the configuration plugin's task 1. It is wrapped in the
   * scroll pane used as the right side of the views split.
   */
  public void createSystemOverview(){
    p_blockDiagram = new JPanel();
    p_blockDiagram.setBackground(STGraphicChart.getWhiteBackgroundColor());
    p_blockDiagram = (JPanel) pl_ipmanager.getSpecificTask(1, null);
    p_blockDiagram.setMinimumSize(new Dimension(0,0));
    sp_systemViewPanel = new STScrollPane(p_blockDiagram);
    sp_systemViewPanel.addPropertyChangeListener(this);
  }

  /**
   * Builds the title, the Mode tab with the pinout plugin's panel for task 3, and a Configuration
   * tab that holds only its title. setIPConfigPanel inserts the IP panel later.
   */
  public void createModeAndConfigPanel(){
    ModeAndConfigPanel = new JPanel(new BorderLayout());
    JPanel titleModeAndConfigPanel = new JPanel();
    titleModeAndConfigLabel = new JLabel("Mode and Configuration");
    titleModeAndConfigPanel.add(titleModeAndConfigLabel);
    ModeAndConfigPanel.add(titleModeAndConfigPanel, BorderLayout.NORTH);

    //Add Panel for Mode
    tabModePanel = new JPanel(new BorderLayout());
    tabModePanel.setMinimumSize(new Dimension(0,0));
    tabModePanel.setBackground(STGraphicChart.getWhiteBackgroundColor());

    ModePanel = new JPanel();
    ModePanel.setBackground(STGraphicChart.getWhiteBackgroundColor());
    //Get mode panel from the pinout plugin
    ModePanel = (JPanel) pl_pinout.getSpecificTask(3, false);
    tabModePanel.add(ModePanel, BorderLayout.CENTER);

    titleModePanel = new JPanel(new BorderLayout());
    titleModePanel.setBackground(STGraphicChart.DarkGray.getColor());
    titleModeLabel = new JLabel("Mode ");
    titleModeLabel.setForeground(STGraphicChart.White.getColor());
    titleModePanel.add(titleModeLabel, BorderLayout.CENTER);
    titleModeLabel.setHorizontalAlignment(SwingConstants.CENTER);
    tabModePanel.add(titleModePanel, BorderLayout.NORTH);
    tabModePanel.addPropertyChangeListener(this);

    //add Panel for Configuration
    tabConfigPanel = new JPanel(new BorderLayout());
    tabConfigPanel.setMinimumSize(new Dimension(0,0));
    tabConfigPanel.setBackground(STGraphicChart.getWhiteBackgroundColor());
    titleConfigPanel = new JPanel(new BorderLayout());
    titleConfigPanel.setBackground(STGraphicChart.DarkGray.getColor());
    titleConfigLabel = new JLabel("Configuration ");
    titleConfigLabel.setForeground(STGraphicChart.White.getColor());
    titleConfigPanel.add(titleConfigLabel, BorderLayout.CENTER);
    titleConfigLabel.setHorizontalAlignment(SwingConstants.CENTER);
    tabConfigPanel.add(titleConfigPanel, BorderLayout.NORTH);
    tabConfigPanel.addPropertyChangeListener(this);

    // add split pane with mode and configuration panels
    sp_ModeConfig = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

    // When the mode pane's location works out to 0, the position is applied again after pending
    // events so the pane stays collapsed.
    sp_ModeConfig.addPropertyChangeListener(
        JSplitPane.DIVIDER_LOCATION_PROPERTY,
        new PropertyChangeListener(){
          public void propertyChange(PropertyChangeEvent pce) {

            getModeConfigDividerLocation();
            log.debug("sp_ModeConfig - pce.getPropertyName() "+ ": " + pce.getPropertyName()+ld_sp_ModeConfig);

              if(ld_sp_ModeConfig == 0)
                SwingUtilities.invokeLater(new Runnable() {
                  public void run() {
                    setDividerPosition(sp_ModeConfig, ld_sp_ModeConfig);
                  }
                });
          }
        });
    sp_ModeConfig.setTopComponent(tabModePanel);
    sp_ModeConfig.setBottomComponent(tabConfigPanel);
    ModeAndConfigPanel.add(sp_ModeConfig, BorderLayout.CENTER);

  }

  /**
   * Queues the four moves in FIFO order on the event thread: views, middle, mode, then main. They
   * run after events already pending, so sizes are laid out first. loc1 is ignored whenever
   * IsUsedInEclipse is true.
   */
  public void setDividersLocation(double loc1, double loc2, double loc3, double loc4){

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        setDividerPosition(sp_PinoutAndSystemViews, loc4);
      }
    });

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        setDividerPosition(sp_ModeConf_PinoutSystem, loc3);
      }
    });

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        setDividerPosition(sp_ModeConfig, loc2); 
      }
    });

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (MainPanel.IsUsedInEclipse()){
          setDividerPosition(mainSplitPanel, eclipse_divider_loc);
        }else{
          setDividerPosition(mainSplitPanel, loc1); 
        }
      }
    });

  }

  /**
   * Pixel version of the method above. A middle location of 0 is skipped, which keeps the pane's
   * current width instead of collapsing it. Calls with int arguments resolve to this overload.
   */
  public void setDividersLocation(int loc1, int loc2, int loc3, int loc4){

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        setDividerPosition(sp_PinoutAndSystemViews, loc4);
      }
    });

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if(loc3!=0){
          setDividerPosition(sp_ModeConf_PinoutSystem, loc3);
        }
      }
    });

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        setDividerPosition(sp_ModeConfig, loc2); 
      }
    });

    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (MainPanel.IsUsedInEclipse()){
          setDividerPosition(mainSplitPanel, eclipse_divider_loc);
        }else{
          setDividerPosition(mainSplitPanel, loc1);  
        }
      }
    });

  }

  /**
   * Turns the pixel location into a proportion. Half the divider size is added in the upper half
   * and the full size in the lower half. Example: height 600 and divider 10, location 200 gives
   * 205/600 = 0.34, while location 400 gives 410/600 = 0.68.
   */
  private double getModeConfigDividerLocation(){
    ld_sp_ModeConfig_int = sp_ModeConfig.getDividerLocation();
    if (ld_sp_ModeConfig_int <= (sp_ModeConfig.getSize().height/2))
      ld_sp_ModeConfig = (double)(ld_sp_ModeConfig_int + (sp_ModeConfig.getDividerSize()/2))/sp_ModeConfig.getSize().height;
    else
      ld_sp_ModeConfig = (double)(ld_sp_ModeConfig_int + sp_ModeConfig.getDividerSize())/sp_ModeConfig.getSize().height;

    ld_sp_ModeConfig = normalizeLocation(ld_sp_ModeConfig);
    return ld_sp_ModeConfig;
  }

  /**
   * A pixel location of 0 maps directly to 0. Any other location has the divider size added first.
   * Example: width 800 and divider 10, 790 gives 1.0 and 400 gives 0.51. While the width is 0, the
   * old proportion is kept.
   */
  private double getPinoutSystemDividerLocation() {
    ld_sp_PinoutSystem_int = sp_PinoutAndSystemViews.getDividerLocation();
    if(ld_sp_PinoutSystem_int != 0) {
      if(sp_PinoutAndSystemViews.getSize().width != 0)
        ld_sp_PinoutSystem = (double)(ld_sp_PinoutSystem_int + sp_PinoutAndSystemViews.getDividerSize())/sp_PinoutAndSystemViews.getSize().width;
    }
    else
      if(sp_PinoutAndSystemViews.getSize().width != 0)
        ld_sp_PinoutSystem = (double)ld_sp_PinoutSystem_int/sp_PinoutAndSystemViews.getSize().width;

    ld_sp_PinoutSystem = normalizeLocation(ld_sp_PinoutSystem);
    return ld_sp_PinoutSystem;
  }

  /**
   * A pixel location of 0 keeps the previous proportion rather than recording 0.
   */
  private double getModeConfigPinoutSystemDividerLocation(){
    ld_sp_ModeConf_PinoutSystem_int = sp_ModeConf_PinoutSystem.getDividerLocation();
    if (ld_sp_ModeConf_PinoutSystem_int != 0) {
      ld_sp_ModeConf_PinoutSystem = (double)(ld_sp_ModeConf_PinoutSystem_int + sp_ModeConf_PinoutSystem.getDividerSize())/sp_ModeConf_PinoutSystem.getSize().width;
      ld_sp_ModeConf_PinoutSystem = normalizeLocation(ld_sp_ModeConf_PinoutSystem);
    }
    return ld_sp_ModeConf_PinoutSystem;
  }

  /**
   * Records the main divider's pixel location and proportion, with the divider size added before
   * dividing by the pane width.
   */
  private double getPeriphModeConfigDividerLocation(){
    ld_sp_Periph_ModeConfig_int = mainSplitPanel.getDividerLocation();
    ld_sp_Periph_ModeConfig = (double)(ld_sp_Periph_ModeConfig_int + mainSplitPanel.getDividerSize())/mainSplitPanel.getSize().width;
    ld_sp_Periph_ModeConfig = normalizeLocation(ld_sp_Periph_ModeConfig);
    return ld_sp_Periph_ModeConfig;
  }

  /**
   * Computes the default layout once an IP panel and a name exist. The main split sits at the
   * selection panel's width, and the views show only the pinout. GFXSIMULATOR gets its panel width
   * plus 300 for the middle split. Any other IP gets 0.45, so with DimX 1185 that is 533 pixels.
   */
  public void getDividersDefaultLocation(){
    if(ipConfigPanel != null && !"".equals(instanceIPName)){
      widthSelectionPanel= selectionPanel.getPreferredSize().width;
      ld_sp_Periph_ModeConfig = (double)widthSelectionPanel/DimX;
      ld_sp_Periph_ModeConfig_int = widthSelectionPanel;
      manageModeConfigPanelInit();

      if(instanceIPName.equals("GFXSIMULATOR") ){
        isSelectedGFXSimulator = true;
        ld_sp_PinoutSystem_prec = 1;
        ld_sp_ModeConf_PinoutSystem_int = ((int)ipConfigPanel.getPreferredSize().getWidth() + SUPP_FOR_GFX_WIDTH);
        ld_sp_ModeConf_PinoutSystem = (double)ld_sp_ModeConf_PinoutSystem_int/DimX;
      }else{
        ld_sp_ModeConf_PinoutSystem = DEFAULT_LD_SP_MODECONF_PINOUTSYSTEM;
        ld_sp_ModeConf_PinoutSystem_int = (int) (DEFAULT_LD_SP_MODECONF_PINOUTSYSTEM*DimX);
      }

      ld_sp_PinoutSystem = 1;
      ld_sp_PinoutSystem_int = DimX;
    }
    else{
      //No mode/configuration panel created
      ResetInitLayout();
    }
  }

  /**
   * Resets every divider to the initial constants and derives the pixel values from DimX and DimY.
   * The middle pixel value becomes 0 here.
   */
  public void getDividersInitLocation(){
    widthSelectionPanel= selectionPanel.getPreferredSize().width;
    ld_sp_Periph_ModeConfig = (double)widthSelectionPanel/DimX;
    ld_sp_ModeConfig = INIT_LD_SP_MODECONFIG;
    ld_sp_ModeConf_PinoutSystem = INIT_LD_SP_MODECONF_PINOUTSYSTEM;
    ld_sp_PinoutSystem = INIT_LD_SP_PINOUTSYSTEM;
    ld_sp_Periph_ModeConfig_int = widthSelectionPanel;

    ld_sp_ModeConfig_int = (int) (INIT_LD_SP_MODECONFIG*DimY);
    ld_sp_ModeConf_PinoutSystem_int = (int) (INIT_LD_SP_MODECONF_PINOUTSYSTEM*DimX);
    ld_sp_PinoutSystem_int = (int) (INIT_LD_SP_PINOUTSYSTEM*DimX);
  }

  /**
   * Saves 0.5 as the previous mode split, in pixels of the current height or of DimY if the pane
   * is not laid out yet. The current split is then 0.5 if the mode panel has content, or else 0
   * with no_mode set. Example: insets of 5 and 5 with a preferred height of 10 counts as empty.
   */
  public void manageModeConfigPanelInit(){
    heightModePanel = ModePanel.getPreferredSize().height;

    ld_sp_ModeConfig_prec = INIT_LD_SP_MODECONFIG;
    if (sp_ModeConfig.getHeight() != 0)

      ld_sp_ModeConfig_prec_int = (int) (INIT_LD_SP_MODECONFIG*(sp_ModeConfig.getHeight()));
    else
      ld_sp_ModeConfig_prec_int = (int) (INIT_LD_SP_MODECONFIG*(DimY));

    if ( heightModePanel > ModePanel.getInsets().top + ModePanel.getInsets().bottom){
      ld_sp_ModeConfig = INIT_LD_SP_MODECONFIG; 
      ld_sp_ModeConfig_int = (int) (INIT_LD_SP_MODECONFIG*(sp_ModeConfig.getHeight()));
    }else{
      ld_sp_ModeConfig = 0;
      ld_sp_ModeConfig_int = 0;
      no_mode = true;
    }

  }

  /**
   * Uses the same emptiness test as manageModeConfigPanelInit. An empty mode panel collapses to 0,
   * and otherwise the saved previous split is restored and no_mode is cleared.
   */
  public void manageModeConfigPanel(){
    heightModePanel = ModePanel.getPreferredSize().height;

    if ( heightModePanel <= ModePanel.getInsets().top + ModePanel.getInsets().bottom){
      ld_sp_ModeConfig_int = 0;
      ld_sp_ModeConfig = 0;
      no_mode = true;
    }else{
      ld_sp_ModeConfig = ld_sp_ModeConfig_prec;
      ld_sp_ModeConfig_int = ld_sp_ModeConfig_prec_int;
      no_mode = false;
    }

  }

  /**
   * Builds sliderSouth around the slider component of a NewUI_SliderPanel created with "south" and
   * a labelled panel.
   */
  public void CreateCompatibleMCUsList(){
    sliderSouth = new JPanel(new BorderLayout());
    JPanel CompatibleMCUsSlider = new JPanel(new BorderLayout());
    JLabel CompatibleMCUsLabel = new JLabel("TEST MCUS compatible Slider");
    CompatibleMCUsLabel.setForeground(STGraphicChart.White.getColor());
    CompatibleMCUsSlider.add(CompatibleMCUsLabel, BorderLayout.CENTER);
    CompatibleMCUsSlider.setBackground(STGraphicChart.LightBlue.getColor());
    sliderPanelSouth = new NewUI_SliderPanel("south", CompatibleMCUsSlider);
    sliderSouth.add(sliderPanelSouth.slider, BorderLayout.CENTER);

  }


  /**
   * A toggle moves the divider only from the opposite edge. Pinout at 0 goes to 1, and System at 1
   * goes to 0. Clicking the toggle already in force does nothing here.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if(e.getSource() instanceof STToggleButton){
      STToggleButton btn = (STToggleButton) e.getSource();
      if(btn.getText().equals(PinoutViewButtonCte) || btn.getText().equals(SystemViewButtonCte) ){
        if(ld_sp_PinoutSystem==0 && btn.getText().equals(PinoutViewButtonCte)) {
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              ld_sp_PinoutSystem = 1;
              ld_sp_PinoutSystem_int = DimX;
              setDividerPosition(sp_PinoutAndSystemViews, 1.0);
            }
          });
        }else if(ld_sp_PinoutSystem==1 && btn.getText().equals(SystemViewButtonCte)){
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              ld_sp_PinoutSystem = 0;
              ld_sp_PinoutSystem_int = 0;
              setDividerPosition(sp_PinoutAndSystemViews, ld_sp_PinoutSystem);
            }
          });
        }

      }
    }
  }

  public void addToToolBar(IPluginToolBar clToolBar) {

  }
  public void addToMenuBar(IPluginMenuBar clMainMenu) {

  }

  /**
   * Intercepting property changes (MxSystem changes, etc)
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    log.debug("Start propertyChange PinoutAndConfigurationView : " + evt.getPropertyName());
    // Only the first "ancestor" in a run triggers the configuration plugin's task 3. For the
    // sequence ancestor, ancestor, preferredSize, ancestor it runs on the first and fourth events.
    if(evt.getPropertyName().equals("ancestor") && !lastEvent.equals("ancestor")) {
      pl_ipmanager.getSpecificTask(3, null);
    }
    lastEvent = evt.getPropertyName();

    if(evt.getPropertyName().equals("preferredSize")){
      //Deferred until pending events are processed
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          widthSelectionPanel= selectionPanel.getPreferredSize().width;
          ld_sp_Periph_ModeConfig = (double)widthSelectionPanel/DimX;
          if (MainPanel.IsUsedInEclipse()){
            setDividerPosition(mainSplitPanel, eclipse_divider_loc);
          }else{
            // Outside the embedded case, the main divider follows the selection panel's pixel
            // width only during the initial layout.
            if(layout_init==true){
              setDividerPosition(mainSplitPanel, widthSelectionPanel);
            }
          } 
        }
      });
    }

    String propertyName = evt.getPropertyName();

    // Only events from these source types reach the switch. Events from other sources are logged
    // and otherwise ignored.
    if ((evt.getSource() instanceof Mcu) ||
        (evt.getSource() instanceof MxSystem) ||
        (evt.getSource() instanceof ComponentListener) ||
        (evt.getSource() instanceof JPanel) ||
        (evt.getSource() instanceof SinglePeripheralPanel) )
    {
      switch (propertyName) {
        // A project change strips the configuration tab back to its title and returns to the
        // initial layout.
        case "EventMxSystemChangeProject":
          tabConfigPanel.removeAll();
          //set title for configuration in ModeAndConfiguration panel
          tabConfigPanel.add(titleConfigPanel, BorderLayout.NORTH);
          tabConfigPanel.revalidate();
          tabConfigPanel.repaint();
          ResetInitLayout();
          break;
        case "EventMxSystemCloseProject":
          setModeAndConfigLabel();
          break;
        case "EventGuiConfigurationError":
          // Only a new value equal to Boolean true sets the error flag. Any other value clears it.
          if (evt.getNewValue().equals(true)){
            this.setPluginError(true);
          }else{
            this.setPluginError(false);
          }
          break;

        case "EventGuiIPSelected":
          setModeAndConfigLabel();
          modeConfigHeight_init = sp_ModeConfig.getHeight();
          modeConfigSystemPinoutWidth_init = sp_ModeConf_PinoutSystem.getWidth();
          break;

        case "EventGuiStatus":
          // The old value carries a status keyword. For "UpdatepanelConfig" the new value is the
          // IP panel to display.
          if(evt.getOldValue().equals("UpdatepanelConfig")){
            getIPname();
            setIPConfigPanel((JPanel)evt.getNewValue());

          }
          if(evt.getOldValue().equals("NoIPSelected")){
            ResetInitLayout();
          }
          break;

        default:
          break;
      }
    }
    log.debug("End propertyChange PinoutAndConfigurationView : " + evt.getPropertyName());
  }

  /**
   * Takes the IP name from the pinout plugin's task 5. A null result leaves an empty string.
   */
  private void getIPname(){
    Object ipNameObj = pl_pinout.getSpecificTask(5, false);
    instanceIPName="";
    if (ipNameObj!=null){
      instanceIPName= (String)ipNameObj; 
    }
  }

  /**
   * For example, a name "X" gives "X Mode and Configuration", and an empty name gives " Mode and
   * Configuration".
   */
  private void setModeAndConfigLabel(){
    getIPname();
    titleModeAndConfigLabel.setText(instanceIPName + " Mode and Configuration");
  }

  /**
   * Shows the new IP panel under the configuration title and recomputes every divider. Just after
   * ResetInitLayout it applies defaults. Otherwise it keeps the user's current layout, widens the
   * pane for GFXSIMULATOR, or restores the saved layout after leaving it.
   */
  private void setIPConfigPanel(JPanel createdIpPanel){
    //set content of ipconfig panel in configuration tab panel
    ipConfigPanel = createdIpPanel;
    tabConfigPanel.removeAll();
    ipConfigPanel.setBackground(STGraphicChart.getWhiteBackgroundColor());
    tabConfigPanel.add(ipConfigPanel, BorderLayout.CENTER);
    tabConfigPanel.add(titleConfigPanel, BorderLayout.NORTH);
    // The initial path sets the default proportions, saves them as the previous values and applies
    // them as proportions. It then clears layout_init so later panels keep the user's layout.
    if (layout_init == true){
      isSelectedGFXSimulator = false;
      manageModeConfigPanelInit();
      ld_sp_ModeConf_PinoutSystem = DEFAULT_LD_SP_MODECONF_PINOUTSYSTEM;
      ld_sp_ModeConf_PinoutSystem_int = (int) (DEFAULT_LD_SP_MODECONF_PINOUTSYSTEM*DimX);
      ld_sp_ModeConf_PinoutSystem_prec = ld_sp_ModeConf_PinoutSystem;
      ld_sp_PinoutSystem_prec = ld_sp_PinoutSystem;
      ld_sp_PinoutSystem_prec_int = ld_sp_PinoutSystem_int;
      if(no_mode == false) {
        ld_sp_ModeConfig_prec = ld_sp_ModeConfig;
        ld_sp_ModeConfig_prec_int = ld_sp_ModeConfig_int;
      }

      if(instanceIPName.equals("GFXSIMULATOR") ){
        isSelectedGFXSimulator = true;

        // When the GFX panel plus 300 fits, it sets both values. For example, 500 + 300 = 800
        // within a 1000-wide pane gives 800 pixels and 0.8. When it does not fit, only the pixel
        // value is set and the applied proportion stays 0.45.
        if ((int)ipConfigPanel.getPreferredSize().getWidth()+SUPP_FOR_GFX_WIDTH < sp_ModeConf_PinoutSystem.getWidth()){
          ld_sp_ModeConf_PinoutSystem_int = ((int)ipConfigPanel.getPreferredSize().getWidth() + SUPP_FOR_GFX_WIDTH);
          ld_sp_ModeConf_PinoutSystem = (double)ld_sp_ModeConf_PinoutSystem_int/sp_ModeConf_PinoutSystem.getWidth();
        }else{
          ld_sp_ModeConf_PinoutSystem_int = ((int)ipConfigPanel.getPreferredSize().getWidth());
        }
      }
      setDividersLocation(ld_sp_Periph_ModeConfig, ld_sp_ModeConfig, ld_sp_ModeConf_PinoutSystem, ld_sp_PinoutSystem);
      layout_init = false;
    }else{ 
      int curr_DimY = parentPanel.getFrame().getPreferredSize().height - (20*STGuiConst.WHITEBORDER_THICKNESS); 
      int modeConfigSystemPinoutWidth_curr = sp_ModeConf_PinoutSystem.getWidth();

      // The current middle proportion is saved before widening. If the panel plus 300 fits, that
      // width is used. If the panel alone is wider than the pane, half its width is used, so 1000
      // in a 900 pane gives 500 (0.56). Otherwise the panel width is used, so 700 in 900 gives 700
      // (0.78).
      if(instanceIPName.equals("GFXSIMULATOR")){
        isSelectedGFXSimulator = true;
        getModeConfigPinoutSystemDividerLocation();
        ld_sp_ModeConf_PinoutSystem_prec = ld_sp_ModeConf_PinoutSystem;


        if ((int)ipConfigPanel.getPreferredSize().getWidth()+SUPP_FOR_GFX_WIDTH < modeConfigSystemPinoutWidth_curr){
          ld_sp_ModeConf_PinoutSystem_int  = ((int)ipConfigPanel.getPreferredSize().getWidth() + SUPP_FOR_GFX_WIDTH);
          ld_sp_ModeConf_PinoutSystem = (double)ld_sp_ModeConf_PinoutSystem_int/modeConfigSystemPinoutWidth_curr;
        }
        else{
          //IP panel wider than the available width
          if ((int)ipConfigPanel.getPreferredSize().getWidth() > modeConfigSystemPinoutWidth_curr){
            ld_sp_ModeConf_PinoutSystem_int  = ((int)ipConfigPanel.getPreferredSize().getWidth()/2);
            ld_sp_ModeConf_PinoutSystem = (double)ld_sp_ModeConf_PinoutSystem_int/modeConfigSystemPinoutWidth_curr;
          }else{
            ld_sp_ModeConf_PinoutSystem_int  = ((int)ipConfigPanel.getPreferredSize().getWidth());
            ld_sp_ModeConf_PinoutSystem = (double)ld_sp_ModeConf_PinoutSystem_int/modeConfigSystemPinoutWidth_curr;
          }

        }
        // The current mode, main and views locations are recorded as well, so leaving GFXSIMULATOR
        // can return to them.
        if(no_mode == false) {
          getModeConfigDividerLocation();
          ld_sp_ModeConfig_prec_int = ld_sp_ModeConfig_int;
          ld_sp_ModeConfig_prec = ld_sp_ModeConfig;
        }
        getPeriphModeConfigDividerLocation();
        getPinoutSystemDividerLocation();
        ld_sp_PinoutSystem_prec = ld_sp_PinoutSystem;
        ld_sp_PinoutSystem_prec_int = ld_sp_PinoutSystem_int;
      }else{
        // Turns the saved proportions back into pixels using the current pane widths. The saved
        // mode split is refreshed only when the restored location is neither 0 nor the full
        // height.
        if(isSelectedGFXSimulator){
          //Leaving the GFX simulator: restore previous locations
          ld_sp_ModeConf_PinoutSystem = ld_sp_ModeConf_PinoutSystem_prec;
          ld_sp_ModeConf_PinoutSystem_int  = (int)(ld_sp_ModeConf_PinoutSystem * sp_ModeConf_PinoutSystem.getWidth());
          ld_sp_PinoutSystem = ld_sp_PinoutSystem_prec;
          ld_sp_PinoutSystem_int = (int)(ld_sp_PinoutSystem * sp_PinoutAndSystemViews.getWidth());

          if(no_mode == false) {
            ld_sp_ModeConfig_int = ld_sp_ModeConfig_prec_int;
            ld_sp_ModeConfig = ld_sp_ModeConfig_prec;
          }

          if(ld_sp_ModeConfig_int != 0 && ld_sp_ModeConfig_int != sp_ModeConfig.getHeight()) {
            ld_sp_ModeConfig_prec_int = ld_sp_ModeConfig_int;
            ld_sp_ModeConfig_prec = ld_sp_ModeConfig;
          }
          isSelectedGFXSimulator = false;
        }else{
          // For an ordinary IP, records the current main, middle and mode locations and saves them
          // as the previous values.
          getPeriphModeConfigDividerLocation();
          getModeConfigPinoutSystemDividerLocation();
          ld_sp_ModeConf_PinoutSystem_prec = ld_sp_ModeConf_PinoutSystem;
          getModeConfigDividerLocation();
          if(no_mode == false) {
            ld_sp_ModeConfig_prec_int = ld_sp_ModeConfig_int;
            ld_sp_ModeConfig_prec = ld_sp_ModeConfig;
          }
        }
      }

      //set new conf mode size value
      manageModeConfigPanel();

      //same window height: set dividers location in pixels
      if(curr_DimY == DimY)
        setDividersLocation(ld_sp_Periph_ModeConfig_int, ld_sp_ModeConfig_int, ld_sp_ModeConf_PinoutSystem_int, ld_sp_PinoutSystem_int);
      else{ //window height changed: set proportional locations

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            setDividerPosition(sp_PinoutAndSystemViews, ld_sp_PinoutSystem);
          }
        });

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            setDividerPosition(sp_ModeConf_PinoutSystem, ld_sp_ModeConf_PinoutSystem);
          }
        });

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            setDividerPosition(sp_ModeConfig, ld_sp_ModeConfig); 
          }
        });

        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            if (MainPanel.IsUsedInEclipse()){
              setDividerPosition(mainSplitPanel, eclipse_divider_loc);
            }else{
              setDividerPosition(mainSplitPanel, ld_sp_Periph_ModeConfig_int);  
            }
          }
        });

        DimY = curr_DimY;
      }
    }
    // Set only after an IP panel is placed. ResetInitLayout puts it back to 0.
    ModeAndConfigPanel.setMinimumSize(new Dimension(MIN_WIDTH_MODECONFIG,0));
    tabConfigPanel.revalidate();
    tabConfigPanel.repaint();

  }

  public  boolean isVisible(){
    return true;
  }
  
  /**
   * Runs the pinout plugin's task 6 and gives the mode split an even resize weight when a mode
   * panel exists. It then records the main divider again.
   */
  public void resize() {

    pl_pinout.getSpecificTask(6, null);

    if(no_mode == false)
      sp_ModeConfig.setResizeWeight(0.5);

    getPeriphModeConfigDividerLocation();
  }

  @Override
  public Object getSpecificTask(int iTypeTask, Object clParamTask) {
    // Task 1 shows the pinout view and task 2 shows the system view. Every task returns null.
    switch (iTypeTask) {
      case 1:
        b_pinoutView.doClick();
        break; 
      case 2:
        b_systemView.doClick();
        break;  
      default:
        break;
    }
    return null;
  }


  /**
   * Passes the pinout plugin's panel to Report.generatePdf and returns its result.
   */
  public int generatePdfReport(Document document, int chapterNb) {
    return Report.generatePdf(document, chapterNb,((PinOutPanel)pl_pinout.getSpecificTask(4, null)));
  }


  /**
   * Writes two tab-separated tables and always returns true. The first lists each mapped signal by
   * peripheral, mode, signal and pin. The second lists every used pin with its position, its
   * signals and its label. Three blank lines separate the two tables.
   */
  public boolean generateTextReport(PrintWriter out) {

    out.println("PERIPHERALS\tMODES\tFUNCTIONS\tPINS");

    List<Peripheral> periphs= MxSystem.getMxMcu().getPeripherals();
    for (Peripheral periph : periphs) {
      List<Mode> subPeriphs= periph.getModes();
      for (Mode subperiph : subPeriphs) {                
        String periphName;
        // A forefather mode is shown as "instance:mode". Otherwise only the instance name is used.
        if(subperiph.isForeFatherMode())
          periphName = periph.getInstanceName() + ":" + subperiph.getName();
        else
          periphName = periph.getInstanceName();
        List<Mode> modes =subperiph.getModesSet();
        for (Mode mode : modes) {
          List<Signal> functions=mode.getSignals(); 
          for (Signal sig : functions) {               
            String sigName=sig.getName();
            Pin pin = sig.getMappedPin();
            String pinName = pin.getName();

            out.println(periphName + "\t" + mode.getName() + "\t" + sigName + "\t" + pinName);
          }

        }

      }
    }

    out.println();
    out.println();
    out.println();
    out.println("Pin Nb\tPINs\tFUNCTIONs\tLABELs");

    List<Pin> pins= MxSystem.getMxMcu().getPins();

    for (Pin pin : pins) {   
      if(!pin.isFree()) {                
        String pinName;
        // A trailing "*" marks a single-mapped pin.
        if(pin.isSingleMapped())
          pinName = pin.getName() + "*";
        else
          pinName = pin.getName();
        String pinPos = pin.getPosition();
        String allSignals = "";
        List<Signal> signals= pin.getMappedSignals();                
        for (Signal sig : signals) {
          // Joins the signal names with single spaces, so signals A and B give "A B".
          if(allSignals.isEmpty())
            allSignals = sig.getName();
          else
            allSignals = allSignals + " " +sig.getName();

        }
        out.println(pinPos + "\t" + pinName + "\t" + allSignals + "\t" + pin.getPinLabel());

      }
    } 

    return true;
  }

  public void addToOutputTab(JTabbedPane outputTab) {

  }


  public void skipToError(String error) {
  }

  /**
   * Starts MicroXplorer with the given arguments, then creates this view by reflection and
   * registers it as a debug plugin view. If creation fails, the error is logged and nothing is
   * registered.
   */
  public static void main(String[] args) {
    Object clObject = null;
    MicroXplorer.main(args);
    Class pluginClass= PinoutAndConfigurationView.class;

    try {
      clObject= pluginClass.newInstance();
    } catch (InstantiationException | IllegalAccessException ex) {
      log.fatal("Exception caught",ex);

    }

    if(clObject != null){
      PluginManage.addDebugPluginView((PluginView)clObject);
    }
  }

  /**
   * Shows the top scroll pane and starts a new undo/redo session.
   */
  public void activatePlugin() {
    PinoutTopScrollPane.setVisible(true);
    //Start undo/redo session
    undoRedoMgr.startSession();
  }

  /**
   * Hides the top scroll pane and announces the exit, with the current IP name as the new value.
   */
  public void deactivatePlugin() {
    PinoutTopScrollPane.setVisible(false);
    MxSystem.getMxSystem().firePropertyChange("EventGuiLeavePinoutAndConfiguration", "null", instanceIPName);
  }

  private void initMenuToolBar() {

  }


  /**
   * Restore Default config Button
   */
  private ActionListener clrestoreDefaultConfigListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent clActionEvent) {
      // Requests a restore for the current IP by passing its name as the old value.
      MxSystem.getMxSystem().firePropertyChange("Event_PluginMaster_Restore", instanceIPName, "null");
    }
  };

  /**
   * Third Parties Button
   */
  private ActionListener clThirdParties = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent clActionEvent) {

      // Does nothing unless the main panel has a "ThirdParty" plugin. When it does, the analytics
      // plugin is sent "selectAdditionalSw" before task 11 runs on the third-party plugin.
      PluginView thirdPartyPlugin = STM32CubeMX.getIMainFrame().getMainPanel().getPlugin("ThirdParty");
      if(thirdPartyPlugin!=null){
        PluginView analytics = PluginManage.getPlugin("AnalyticsPlugin");
        analytics.getSpecificTask(0,"selectAdditionalSw");
        thirdPartyPlugin.getSpecificTask(11,null);
      }
    }
  };

  /**
   * Layout Menu Items
   */
  private ActionListener clResetLayoutListener = new ActionListener() {
    @Override
    public void actionPerformed(ActionEvent clActionEvent) {
      ResetLayout();
    }
  };

  /**
   * Keeps the toggles in step with the divider. Between the edges both are disabled. At an edge
   * both are enabled and the matching toggle is clicked if not already selected. That click hits
   * no branch in actionPerformed, so nothing loops.
   */
  private ComponentListener cl_sp_PinoutAndSystemViews = new ComponentListener(){

    @Override
    public void componentResized(ComponentEvent e) {
      if(ld_sp_PinoutSystem !=0 && ld_sp_PinoutSystem != 1) {
        b_pinoutView.setEnabled(false);
        b_systemView.setEnabled(false);
      }
      else{
        b_pinoutView.setEnabled(true);
        b_systemView.setEnabled(true);

        if(ld_sp_PinoutSystem==0)
          {if(!b_systemView.isSelected()) b_systemView.doClick();}
        else
          {if(!b_pinoutView.isSelected()) b_pinoutView.doClick();}
      }

    }

    @Override
    public void componentMoved(ComponentEvent e) {
      if(ld_sp_PinoutSystem != 0 && ld_sp_PinoutSystem != 1) {
        b_pinoutView.setEnabled(false);
        b_systemView.setEnabled(false);
      }
      else{
        b_pinoutView.setEnabled(true);
        b_systemView.setEnabled(true);

        if(ld_sp_PinoutSystem==0)
          {if(!b_systemView.isSelected()) b_systemView.doClick();}
        else
          {if(!b_pinoutView.isSelected()) b_pinoutView.doClick();}
      }
    }

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

  };

  private ComponentListener comListPinoutAndSystemViews = new ComponentListener(){

    @Override
    public void componentResized(ComponentEvent e) {
      log.debug("Resize component");

    }

    @Override
    public void componentMoved(ComponentEvent e) {

    }

    @Override
    public void componentShown(ComponentEvent e) {

    }

    @Override
    public void componentHidden(ComponentEvent e) {

    }

  };

  /**
   * Entries are deleted before the directory, because File.delete does not remove a directory that
   * still has contents. Nested subdirectories are not descended into.
   */
  public void exit()
  {
    if (pinoutCompatibleTempfile!=null) {
      String[] entries = pinoutCompatibleTempfile.list();
      for(String s: entries){
        File currentFile = new File(pinoutCompatibleTempfile.getPath(),s);
        currentFile.delete();
      }
      pinoutCompatibleTempfile.delete();
    }
  }
  @Override
  public void saveConfig(String path){
    super.saveConfig(path);
    // Only after getUI has created the pinout panel is the pinout plugin asked to save alongside
    // the base configuration.
    if (PinoutPanel!=null) {
      ((PinOutPanel)pl_pinout.getSpecificTask(4, null)).saveConfig();
    }
  }
  @Override
  public  void loadConfig(String path){
    super.loadConfig(path);
    // As with saving, the pinout plugin loads only once the UI exists.
    if (PinoutPanel!=null) {
      ((PinOutPanel)pl_pinout.getSpecificTask(4, null)).loadConfig();
    }
  }

  /**
   * Clamps the location to 0..1, because JSplitPane rejects proportions outside that range.
   * Setting the resize weight equal to the location keeps the ratio on resize: at 0.45 the left
   * side receives 45% of any added width.
   */
  private void setDividerPosition(JSplitPane splitPane, double location) {
    if(location < 0) {
      log.debug("Bad request to set divider to " + location + " -> forced to 0");
      location = 0;
    }
    if(location > 1) {
      log.debug("Bad request to set divider to " + location + " -> forced to 1");
      location = 1;
    }
    splitPane.setResizeWeight(location);
    splitPane.setDividerLocation(location);
  }

  /**
   * Negative pixel values become 0, and there is no upper bound. Unlike the proportional overload,
   * the resize weight is left unchanged.
   */
  private void setDividerPosition(JSplitPane splitPane, int location) {
    if(location < 0) {
      log.debug("Bad request to set divider(int) to " + location + " -> forced to 0");
      location = 0;
    }
    splitPane.setDividerLocation(location);
  }

  /**
   * Rounds to two decimals and snaps near-edge values. For example, 0.6833 becomes 0.68, 0.994
   * rounds to 0.99 and becomes 1, 0.013 becomes 0.01 and then 0, and 0.015 rounds up to 0.02.
   */
  private double normalizeLocation(double location) {
    //round divider location to 2 digits, then snap near-edge values to 0 or 1
    location = Math.round(location * Math.pow(10, 2)) / Math.pow(10, 2);

    if(location >= 0.99)
      location = 1;

    if(location <= 0.01)
      location = 0;

    return location;
  }

}
