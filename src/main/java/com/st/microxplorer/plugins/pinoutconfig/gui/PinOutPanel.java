package com.st.microxplorer.plugins.pinoutconfig.gui;

import com.st.components.swing.Popup;
import com.st.components.swing.ToolPreferences;
import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STFonts;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.customgui.STGuiConst;
import com.st.microxplorer.maingui.MainPanel;
import com.st.microxplorer.maingui.MicroXplorer;
import com.st.microxplorer.mcu.Mcu;
import com.st.microxplorer.mcu.Mode;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.SharedStack;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.mxsystem.MxSystemChangeEvents;
import com.st.microxplorer.plugin.IPluginMainPanel;
import com.st.microxplorer.plugins.pinoutconfig.engine.AbstractPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.BGAPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.MultiPitchBGAPackage;
import com.st.microxplorer.plugins.pinoutconfig.engine.PowerPadPackage;
import com.st.microxplorer.stobjects.STScrollPane;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.apache.log4j.Logger;

//*******************************************************************
/**
 * Visual representation of the different microcontrollers package.
 * The representation may be zoomed and is clickable to allow signal
 * configuration on the pins.
 *
 *******************************************************************
 */
public class PinOutPanel extends JPanel implements MouseWheelListener, PropertyChangeListener, MxSystemChangeEvents, PinSearch {

	/**
	 * log4j logger.
	 */
	static final Logger log = Logger.getLogger(PinOutPanel.class.getName());
	static final String thisClassSimpleName = PinOutPanel.class.getSimpleName(); //$NON-NLS-1$

	//these 2 keys are used to store respectively the rotation angle and the BGA flip info
	//inside the IOC file
	static final String rotationAngleProperty_key = thisClassSimpleName+".RotationAngle"; //$NON-NLS-1$
	static final String flipProperty_key = thisClassSimpleName+".CurrentBGAView"; //$NON-NLS-1$

	private boolean isRotateLoadedFromIOC=false; 			//true if an existing rotate angle is read whilst loading a project
	private boolean isFlipLoadedFromIOC=false;				//true if an existing flip state is read whilst loading a project
	private int angleReadFromIoc;							//contains the existing rotate angle
	private String BGAViewReadFromIoc="";					//contains the existing flip state

	/**
	 * serial ID.
	 */
	private static final long serialVersionUID = 1L;

	private static final String Menu_ZoomInCte       = "Zooming in";
	private static final String Menu_ZoomOutCte      = "Zooming out";
	private static final String Menu_NoZoomCte       = "Best fit";
	private static final String Menu_RotateCWCte     = "Rotate clockwise";
	private static final String Menu_RotateCCWCte    = "Rotate counter clockwise";
	private static final String Menu_FlipHorizonCte  = "Flip Horizontal";
	private static final String Menu_FlipVerticalCte = "Flip Vertical";

	private static final String ToolTips_ZoomInCte        = "Zooming In";
	private static final String ToolTips_ZoomOutCte       = "Zooming Out";
	private static final String ToolTips_NoZoomCte        = "Best fit";
	private static final String ToolTips_RotateCWCte      = "Rotate 90° clockwise";
	private static final String ToolTips_RotateCCWCte     = "Rotate 90° counter clockwise";
	private static final String ToolTips_FlipHorizonCte   = "Flip Horizontally between bottom view and top view";
	private static final String ToolTips_FlipVerticalCte  = "Flip Vertically between bottom view and top view";

	private static final Icon m_clZoomInIcon  = IconsList.ZoomIn.getIcon(30);
	private static final Icon m_clZoomOutIcon  = IconsList.ZoomOut.getIcon(30);
	private static final Icon m_clNoZoomIcon  = IconsList.NoZoom.getIcon(30);
	private static final Icon m_clRotateCWIcon  = IconsList.RotateCW.getIcon(30);
	private static final Icon m_clRotateCCWIcon  = IconsList.RotateCCW.getIcon(30);
	private static final Icon m_clFlipHorizonIcon  = IconsList.FlipHorizon.getIcon(30);
	private static final Icon m_clFlipVerticalIcon  = IconsList.FlipVertical.getIcon(30);

	private static final Icon BLACKPIN_ICON = IconsList.BlackPin.getIcon(15);
	private static final Icon STACKEDPIN_ICON = IconsList.StackedPin.getIcon(15);
	private static final Icon EXPAND_ICON = IconsList.Expand.getIcon(STGuiConst.resizeInt(15.0));

	/**
	 * Popup menu.
	 */
	private JMenuItem m_clZoomInMenu;
	/**
	 * Popup menu.
	 */
	private JMenuItem m_clZoomOutMenu;
	/**
	 * Popup menu.
	 */
	private JMenuItem m_clNoZoomMenu;
	/**
	 * Popup menu.
	 */
	private JMenuItem m_clRotateCWMenu;
	/**
	 * Popup menu.
	 */
	private JMenuItem m_clRotateCCWMenu;

	/**
	 * Popup menu.
	 */
	private JMenuItem m_clFlipHorizonMenu;
	/**
	 * Popup menu.
	 */
	private JMenuItem m_clFlipVerticalMenu;

	/**
	 * Zoom in button.
	 */
	private JButton m_clZoomInButton;
	/**
	 * Zoom out button.
	 */
	private JButton m_clZoomOutButton;
	/**
	 * No Zoom button.
	 */
	private JButton m_clNoZoomButton;
	/**
	 * Rotate button.
	 */
	private JButton m_clRotateCWButton;

	/**
	 * Rotate button.
	 */
	private JButton m_clRotateCCWButton;

	/**
	 * Flip Horizontal button.
	 */
	private JButton m_clFlipHorizonButton;

	/**
	 * Flip Vertical button.
	 */
	private JButton m_clFlipVerticalButton;

	/**
	 * The parent panel.
	 */
	private IPluginMainPanel parentPanel;

	/**
	 * To know if a package is loaded or not.
	 */
	private final String noConfig = "No Configuration";
	/**
	 * Package name.
	 */
	private String strPackName;
	/**
	 * Microcontroller name.
	 */
	private String strMCUName;

	/**
	 * Abstract package.
	 */
	private AbstractPackage mcuPackage;
	/**
	 * Zoom to use when drawing the package.
	 */
	private double drawZoom = 1.0;
	/**
	 * Zoom to use for the best display.
	 */
	private double prettyZoom = 1.0;

	/**
	 * Virtual size for the PinOutPanel.
	 */
	private final Dimension virtualSize = new Dimension(10000,10000);

	/**
	 * Displayed size for the package.
	 */
	private Dimension prettySize;

	/**
	 * Flag to activate the mcu draw on screen of to an image.
	 */
	private boolean paintOnScreen = true;

	/**
	 * List of signals which may be configured on a pin.
	 */
	private SignalsList changePinSignalWnd;


	/**
	 * Input a label on the graph
	 */
	private InputLabel enterLabel;

	/**
	 * Pin name on which the signal selection may be performed.
	 */
	private String strPinName;

	/**
	 * Font metrics.
	 */
	private FontMetrics fontMetrics;

	/**
	 * Mouse position when mouse is released.
	 */
	private int xMouseRelease;
	/**
	 * Mouse position when mouse is released.
	 */
	private int yMouseRelease;

	/**
	 * The multi-feature popup.
	 */
	private Popup popup;

	/**
	 * Wizard mode activated.
	 */
	private boolean bWizzardMode;

	/** Name of the reset state entry of the signals list */
	private static final String strPinDisable = "Reset_State";

	/**
	 * Font used when drawing the package.
	 */
	private Font font;

	/**
	 * Move cursor.
	 */
	private Cursor moveCursor;

	/**
	 * Copy cursor.
	 */
	private Cursor copyCursor;

	/**
	 * Lower bound only for fitInWindow; the zoom steps clamp at 0.1.
	 */
	private final double MIN_ZOOM = 0.05;
	private final String DISPLAY_LABEL_KEY = "displaylabel";
	private static PinOutPanel cur=null;
	int outputImgWidth, outputImgHeight;
	/**
	 * While true, the setCursor override ignores every request.
	 */
	private boolean duringLoad=false;
	private String mainKey;

	private JCheckBox showSignalCBox;

	private JCheckBoxMenuItem showSignalCBoxMenuItem;

	private JCheckBoxMenuItem showSignalCBoxSwapMenuItem;
	private JCheckBoxMenuItem showSignalCBoxSwap_10_12MenuItem;
	private JMenu swapPins1stLevelMenu;

	private Timer blinkTimer = null;
	private boolean blinking;
	boolean timerTick;

	// JPopupMenu
	final JPopupMenu popupMenu;
	private JMenuItem pinningMenu;
	private JMenuItem stackedMenu;
	private JMenuItem setLabel;
	private String popupmenuPinName;
	private JPanel pinoutButtonsPane;
	protected STScrollPane buttonsPane;
	/**
	 * Always a multiple of 90 within -270..270; see rotateListenerAction.
	 */
	private int cur_angle=0; //contains the Rotation angle (ClockWise Positive order)
	/**
	 * Cleared by manual zoom and set again by best fit or a project change; fitInWindow does
	 * nothing while it is false.
	 */
	protected boolean needBestFit = true;
	// Generic StmCube Toolbar Plugin
	protected FindPanel searchPane;
	/**
	 * Index-aligned with listVariants; the two are rebuilt together on a project change.
	 */
	protected List<JCheckBoxMenuItem> listOfPinSwapMenu = new ArrayList<JCheckBoxMenuItem>();
	List<Mode> listVariants = new ArrayList<Mode>();

	/**
	 * Created by the SignalsList constructor and shared with DisabledItemSelectionModel.
	 */
	private JList<String> listValues;		//list of signals to display when clicking on a pin.

	//*******************************************************************
	/**
	 * The constructor of the panel.
	 *
	 * @param parent
	 * 		The parent panel.
	 *
	 *******************************************************************
	 */
	public PinOutPanel(IPluginMainPanel parent)
	{


		// The last panel constructed becomes the static instance returned by getPinOutPanel. The
		// popup menu is shown against it.
		cur = this; // to be use in ActionListener
		setName("PinoutPanel");
		setBackground(STGraphicChart.White.getColor());
		strMCUName = "";
		prettySize = new Dimension(100,100);

		// Uses the default font.
		Font currentFont = getFont();
		font = new Font(currentFont.getFontName(), currentFont.getStyle(), currentFont.getSize());

		mcuPackage = new BGAPackage(); //TODO use parent panel to select appropriate package

		// point to the parent panel.
		parentPanel = parent;

		// Creation of the input singnals List (with pop up)
		changePinSignalWnd = new SignalsList();
		add(changePinSignalWnd);

		enterLabel = new InputLabel();
		add(enterLabel);


		// Both input panels are added as children but start hidden; they are shown on demand.
		hideInputControls();

		// set the popup.
		popup = new Popup( 4000, STFonts.getFONT_XSMALL_REGULAR(),
				STGraphicChart.getDarkGreyBackgroundColor(),
				STGraphicChart.getWhiteFontColor(), STGraphicChart.getWhiteFontColor(), 1);
		add(popup);
		popup.hidePopup();

		// no configuration
		strPackName = noConfig;

		//create the pane which will be used for displaying Pinout toolbar
		pinoutButtonsPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		pinoutButtonsPane.setBackground(STGraphicChart.getWhiteBackgroundColor()); 
		initPinoutMenuButtons();
		buttonsPane = new STScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, 30);
		buttonsPane.setViewportView(pinoutButtonsPane);
		// The bottom border leaves room for the horizontal scrollbar under the buttons.
		pinoutButtonsPane.setBorder(BorderFactory.createEmptyBorder(0, 0, buttonsPane.getHorizontalScrollBar().getWidth()+2, 0));
		
		// Initialisation of the menu
		initMenuAndToolbar();

		// Add mouse listeners.
		PinOutMouseListener mouseListener = new PinOutMouseListener();
		addMouseListener( mouseListener );
		addMouseMotionListener( mouseListener );
		addMouseWheelListener(this);

		// Just to set the pointers shapes
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// Hotspot at the top-left corner of each cursor image.
		moveCursor = toolkit.createCustomCursor( IconsList.CursorMove.getImage(), new Point( 0, 0 ), "MoveCursor" );
		copyCursor = toolkit.createCustomCursor( IconsList.CursorCopy.getImage(), new Point( 0, 0 ), "CopyCursor" );

		MxSystem.getMxSystem().addPropertyChangeListener(this);

		// Only flags a tick and repaints; the blink step itself happens in paintComponent.
		blinkTimer = new Timer(500, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				timerTick = true;
				repaint();
			}
		});

		setLabel = new JMenuItem("Enter User Label");
		setLabel.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						enterLabel.setVisible(true);
						enterLabel.setPin(popupmenuPinName);
						repaint();
					}
				}
				);
		pinningMenu = new JMenuItem("Signal Pinning");
		pinningMenu.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						//update the model
						boolean lock = MxSystem.getMxMcu().getPin(popupmenuPinName).isLocked();
						// Only the model is changed here. The view refreshes when an
						// EventMcuLockPin change arrives; the stacking item below relies on
						// EventMcuStackPin the same way.
						MxSystem.getMxMcu().getPin(popupmenuPinName).setLocked(!lock);
					}
				}
				);


		stackedMenu = new JMenuItem("Pin Stacking");
		stackedMenu.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						//update the model
						Pin pin = MxSystem.getMxMcu().getPin(popupmenuPinName);
						boolean stacked = pin.isStacked();
						pin.setStacked(!stacked);
					}
				}
				);


		// very small 'popup menu'

		popupMenu = new JPopupMenu();
		popupMenu.add(setLabel);
		popupMenu.add(pinningMenu);
		popupMenu.add(stackedMenu);
	}

	/**
	 * Must be called once the panel has a parent, since getParent() is used directly. Resizes of
	 * that parent then trigger fitInWindow.
	 */
	public void setParentComponentListener() {
		getParent().addComponentListener(new ViewPortlListener());
	}
	public AbstractPackage getPackage()
	{
		return mcuPackage;
	}

	public static PinOutPanel getPinOutPanel()
	{
		return cur;
	}
	public static String getPinResetState()
	{
		return strPinDisable;
	}
	public int getCurAngle()
	{
		return cur_angle;
	}

	public void setCurAngle(int val)
	{
		cur_angle = val;
	}


	public Popup getPopup()
	{
		return popup;
	}

	//*******************************************************************
	/**
	 * Load the package of a given mcu
	 *******************************************************************
	 */
	public void loadPackage(String strMCU, String strPackage )
	{
		mcuPackage = null;		
		cur_angle=0; //force rotation Angle reset to init value.
		//Pick the right package object
		if((strPackage.lastIndexOf("QFPN")!=-1) || (strPackage.lastIndexOf("QFN")!=-1))
		{
			// Tested before the plain QFP branch because "QFPN" also contains "QFP". If the order
			// were swapped, QFPN parts would skip the power pad check and get bPinInside false.
			// Pins are spread evenly on four sides: 64 pins give 16 per side.
			String pinNb = AbstractPackage.getNumberOfPins(strPackage);
			int iPinNb = Integer.valueOf(pinNb);
			// getNumberOfPins must return digits; Integer.valueOf throws NumberFormatException
			// otherwise.
			int xPins =  iPinNb/4;
			int yPins = iPinNb/4;

			// special case for power pad type of package..
			if (MxSystem.getMxMcu().hasAPowerPad()) {                
				mcuPackage = new PowerPadPackage();
			} else {
				mcuPackage = new com.st.microxplorer.plugins.pinoutconfig.engine.Package();
			}
			setPackage(strMCU, strPackage,xPins, yPins,true);
			// The package object is new, so the current wizard colouring must be applied to it
			// again.
			setWizzardMode(bWizzardMode);
		}
		else if(strPackage.lastIndexOf("QFP")!=-1)
		{
			String pinNb = AbstractPackage.getNumberOfPins(strPackage);
			int iPinNb   = Integer.valueOf(pinNb);
			int xPins = iPinNb/4;
			int yPins = iPinNb/4;
			mcuPackage = new com.st.microxplorer.plugins.pinoutconfig.engine.Package();
			setPackage(strMCU, strPackage,xPins,yPins,false);
			setWizzardMode(bWizzardMode);
		}
		else if(strPackage.lastIndexOf("SOP")!=-1)
		{
			String pinNb = AbstractPackage.getNumberOfPins(strPackage);
			int iPinNb   = Integer.valueOf(pinNb);
			int xPins = 0;
			// SOP pins sit on two sides only: x is 0 and each side gets half. Example: 20 pins
			// give 10 per side.
			int yPins = iPinNb/2;
			mcuPackage = new com.st.microxplorer.plugins.pinoutconfig.engine.Package();
			setPackage(strMCU, strPackage,xPins,yPins,false);
			setWizzardMode(bWizzardMode);
		}
		else if(strPackage.lastIndexOf("BGA")!=-1 || strPackage.lastIndexOf("CSP")!=-1 )
		{
			Mcu mcu = MxSystem.getMxMcu();
			List<Pin> pins = mcu.getPins();
			// A pin position starting with a digit marks a multi-pitch BGA; the first match is
			// enough.
			boolean isMPPackage = false;
			for (Pin pin : pins) {
				String pinPos = pin.getPosition();
				// Check if the first char is digit
				if (Character.isDigit(pinPos.charAt(0))) {
					// we have a Multi-Pitch package
					isMPPackage = true;
					break;
				}
			}

			String pinNb = AbstractPackage.getNumberOfPins(strPackage);
			int iPinNb   = Integer.valueOf(pinNb);
			// Assumes a square grid; a count that is not a square truncates. Example: 100 gives
			// 10x10, 80 gives 8x8.
			int xPins = (int) Math.sqrt(iPinNb);
			int yPins = xPins;
			
			if (isMPPackage) {
				mcuPackage = new MultiPitchBGAPackage();
			} else {
				mcuPackage = new BGAPackage();
			}
			setPackage(strMCU, strPackage,xPins,yPins,false);
			setWizzardMode(bWizzardMode);
			
			// restore the bottom view read from the IOC file
			if (isFlipLoadedFromIOC) {
				// Only a stored "Bottom" view flips the new BGA package; otherwise it keeps its
				// default view.
				if (BGAViewReadFromIoc.equals("Bottom")) {
					((BGAPackage)mcuPackage).flip(true);
				}
			}

		}
		else
		{
			// No known family: an empty package is kept and nothing is drawn, as after unloadPackage.
			mcuPackage = new com.st.microxplorer.plugins.pinoutconfig.engine.Package();
		}

		// Runs after the package object is created and initialised. cur_angle was zeroed at the
		// top, so a project without a stored angle starts unrotated.
		if (isRotateLoadedFromIOC) {
			//if a rotate value has been read from the IOC load it
			cur_angle = angleReadFromIoc;
			mcuPackage.setRotationAngle(cur_angle);
		}

	}

	//*******************************************************************
	/**
	 * Get the number of pins of the current mcu.
	 *
	 * @return
	 * 		        Number of pins on the McU.
	 *******************************************************************
	 */
	public int getNumberOfPins()
	{
		return MxSystem.getMxMcu().getPinNumber();
	}

	//*******************************************************************
	/**
	 * Get the true zoom factor used for drawing the package.
	 * @return
	 * 		The current zoom factor.
	 *******************************************************************
	 */
	public double getDrawZoom()
	{
		return drawZoom;
	}

	//*******************************************************************
	/**
	 * Set wizzard mode.
	 * @param bSet
	 * 		True to get the wizzard mode.
	 *******************************************************************
	 */
	public void setWizzardMode(boolean bSet)
	{
		// apply this mode to the draw
		bWizzardMode = bSet;
		// tell the draw how to behave.
		mcuPackage.setColored(bSet);
		repaint();
	}

	//*******************************************************************
	/**
	 * Unload the package.
	 *******************************************************************
	 */
	public void unloadPackage()
	{
		// strPackName becomes noConfig, which disables painting, zooming and panning until a
		// package is loaded again.
		setPackage(noConfig, noConfig,0, 0,false);
		repaint();
	}


	//*******************************************************************
	/**
	 * Add the PinOutPanel menu to a given menu bar.
	 * @param clMenu
	 * 		Menu bar.
	 *******************************************************************
	 */
	public void addToMenuBar( JMenu clMenu )
	{
		clMenu.add( m_clZoomInMenu );
		clMenu.add( m_clNoZoomMenu );
		clMenu.add( m_clZoomOutMenu );
		clMenu.addSeparator();
		clMenu.add( m_clRotateCWMenu );
		clMenu.add( m_clRotateCCWMenu );
		clMenu.addSeparator();
		clMenu.add( m_clFlipHorizonMenu );
		clMenu.add( m_clFlipVerticalMenu );
	}

	//*******************************************************************
	/**
	 * Get list of items an MenuItem list.
	 *******************************************************************
	 */
	public List<JMenuItem> getMenuItems() {
		List<JMenuItem> retList = new ArrayList<JMenuItem>();
		retList.add(showSignalCBoxMenuItem);
		retList.add(swapPins1stLevelMenu);
		return retList;
	}

	//*******************************************************************
	/**
	 * Add the PinOutPanel buttons to a given toolbar.
	 * @param listToolBar
	 * 		List of the toolBar.
	 *******************************************************************
	 */
	public void addToToolBar( List<JToolBar> listToolBar )
	{
		JToolBar signalToolBar = new JToolBar();
		signalToolBar.add(showSignalCBox);
		listToolBar.add(signalToolBar);

		JToolBar zoomToolBar = new JToolBar();
		zoomToolBar.add( m_clZoomInButton );
		zoomToolBar.add( m_clNoZoomButton );
		zoomToolBar.add( m_clZoomOutButton );
		listToolBar.add(zoomToolBar);

		JToolBar rotateToolBar = new JToolBar();
		rotateToolBar.add( m_clRotateCCWButton );
		rotateToolBar.add( m_clRotateCWButton );
		listToolBar.add(rotateToolBar);

		JToolBar flipToolBar = new JToolBar();
		flipToolBar.add( m_clFlipHorizonButton );
		flipToolBar.add( m_clFlipVerticalButton );
		listToolBar.add(flipToolBar);
	}

	//*******************************************************************
	/**
	 * Get the package image.
	 * @return
	 * 		The rendered image of the package.
	 *******************************************************************
	 */
	public RenderedImage getPinoutImage()
	{
		// Pins are laid out at zoom 1.0 in an image 100 px larger than the package on each axis.
		// Example: a 600x400 package exports as 700x500. If the panel is not visible,
		// paintComponent returns early and the image keeps only its white fill.
		double currZoom = drawZoom;
		//for image export do compute pins coordinates with zoom value = 1 otherwise pins coordinates
		//will be wrong.
		drawZoom = 1.0;
		
		//create an exporting package image slightly larger than the package
		outputImgWidth= prettySize.width +100;
		outputImgHeight= prettySize.height +100;
		
		mcuPackage.computeCoordinates(outputImgWidth, outputImgHeight);
		BufferedImage bufferedImage = new BufferedImage(outputImgWidth, outputImgHeight, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2d = bufferedImage.createGraphics();
		g2d.setBackground(STGraphicChart.White.getColor());
		g2d.fillRect(0, 0, outputImgWidth, outputImgHeight);
		// paintComponent reads this flag to choose between the image size and the virtual size. It
		// is reset right after, so screen painting goes back to the 10000x10000 layout.
		paintOnScreen = false;
		paintComponent(g2d);
		paintOnScreen = true;
		// Coordinates are recomputed for the virtual space. Without this, later screen drawing and
		// hit testing would use the export layout.
		drawZoom = currZoom;
		//compute again coordinates with original size values
		mcuPackage.computeCoordinates(virtualSize.width, virtualSize.height);
		return bufferedImage;
	}

	//*******************************************************************
	/**
	 * Reimplement the getPreferredSize method.
	 *******************************************************************
	 */
	public Dimension getPreferredSize() {
		// Scales the 10000x10000 virtual area by drawZoom, truncated to int. Example: zoom 1.5
		// gives 15000x15000, zoom 0.4 gives 4000x4000.
		return new Dimension( (int) (virtualSize.width + (virtualSize.width * (drawZoom-1.0))),
				(int) (virtualSize.height + (virtualSize.height * (drawZoom-1.0))) );
	}

	//*******************************************************************
	/**
	 * Zooming in. Method also used by both zoom in menu and button.
	 *******************************************************************
	 */
	public void zoomIn() {
		if (strPackName.compareTo(noConfig) == 0 )	return;
		if (isVisible()) {
			popup.hidePopup();
			hideInputControls();
			// Zoom moves in steps of 0.1. Rounding to one decimal removes float drift, such as 0.1
			// + 0.2 giving 0.30000000000000004.
			drawZoom += 0.1;
			// drawZoom is only a multiple of 0.1, hence one digit after decimal point
			drawZoom = round(drawZoom, 1);
			// take the preferred size for get the new viewport position.
			Dimension pref = getPreferredSize();
			Dimension extent = getParentViewport().getExtentSize();
			// Centers the view: (pref - extent) / 2 per axis. Example: pref 11000 and extent 1000
			// give 5000.
			getParentViewport().setViewPosition( new Point( (pref.width-extent.width)/2,(pref.height-extent.height)/2 ) );
			revalidate();
			repaint();
			needBestFit=false;
		}
	}

	//*******************************************************************
	/**
	 * Zooming out. Method also used by both zoom out menu and button.
	 *******************************************************************
	 */
	public void zoomOut() {
		if (strPackName.compareTo(noConfig) == 0 )	return;
		if (isVisible()&& drawZoom>MIN_ZOOM) {
			double oldZoom = drawZoom;
			drawZoom -= 0.1;
			// Step zooming never goes below 0.1. Only fitInWindow can reach MIN_ZOOM.
			drawZoom = Math.max(0.1, drawZoom);
			// drawZoom is only a multiple of 0.1, hence one digit after decimal point
			drawZoom = round(drawZoom, 1);
			// take the preferred size for get the new viewport position.
			Dimension pref = getPreferredSize();
			Dimension extent = getParentViewport().getExtentSize();
			popup.hidePopup();
			hideInputControls();
			// The step is kept only when the smaller preferred size still overflows the viewport
			// in both directions. Otherwise the old zoom is restored and nothing is repainted.
			if (extent.width < pref.width && extent.height < pref.height) {
				getParentViewport().setViewPosition( new Point( (pref.width-extent.width)/2,(pref.height-extent.height)/2 ) );
				revalidate();
				repaint();
				needBestFit =false;
			} else {
				drawZoom = oldZoom;
			}
		}
	}

	//*******************************************************************
	/**
	 * Zoom and center the pretty package. also used by several zooms
	 *******************************************************************
	 */
	public void fitInWindow() {

		if (strPackName.compareTo(noConfig) == 0 ) {
			drawZoom = 1.0;
			return;
		}				
		// A manual zoom clears needBestFit, so a later viewport resize does not override the
		// user's zoom. The best-fit action sets it again before calling.
		if ( needBestFit == false) return;
		popup.hidePopup();
		hideInputControls();
		double oldZoom = drawZoom;
		JViewport viewport = getParentViewport();
		Dimension extent;
		try {
			extent = viewport.getExtentSize();
		} catch (Exception e)   {
			// this is sometimes thrown when the component is not shown yet. 
			return;
		}

		if ( ( extent.height == 0 ) && ( extent.width == 0 ) )
		{
			// avoid the 0,0 values that set the zoom to 0!
			// launch the different event from the event thread.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// try-catch block to avoid inconsistency exception.
					try {
						// Retried on the event thread once layout has given the viewport a size.
						// Exceptions are swallowed because the panel may still be inconsistent
						// then.
						fitInWindow();
					} catch (Exception e)
					{
					}
				}
			});
			return;
		}

		// Fit is the smaller of the two viewport/package ratios, cut down to a whole tenth.
		// Example: an 800x600 extent and a 2000x1400 package give min(0.4286, 0.4) = 0.4; 0.4 * 10
		// = 4.0, floor 4, result 0.4. Rounding to three places before the floor keeps a product
		// such as 3.9999999 from dropping to 3.
		double computedZoom = Math.min( (double) extent.height/prettySize.height, (double)extent.width/prettySize.width );
		// Uses floor to use the previous zoom.
		// Rounds the computed zoom to three digits after the decimal point to avoid not displaying the whole package
		computedZoom = Math.floor(round(computedZoom*10.0, 3))/10.0;

		// To avoid a too small zoom.
		// If viewport is insufficiently sized, computedZoom may become so small that
		// nothing is drawn compressing scrollbars below their minimal size.
		// The limit 0.05 is set.
		drawZoom = Math.max(computedZoom, MIN_ZOOM);

		// take the preferred size for get the new viewport position.
		Dimension pref = getPreferredSize();

		// Preferred size is 10000 * drawZoom per side, so the new zoom is kept only if it
		// overflows the viewport in both directions. Example: zoom 0.05 gives 500x500, which is
		// smaller than an 800x600 extent, so the old zoom is restored and only recentred.
		if (extent.width < pref.width && extent.height < pref.height) {
			log.debug("fitInWindow Computed Zoom: " + computedZoom);
			// prettyZoom records only a fit that was accepted.
			prettyZoom = computedZoom;
			centerDisplay();
		} else {
			drawZoom = oldZoom;
			centerDisplay();
		}
	}

	//*******************************************************************
	/**
	 * mouse wheel event.
	 *******************************************************************
	 */
	//a negative wheel rotation zooms in, a positive one zooms out
	public void mouseWheelMoved(MouseWheelEvent e) {

		// check if it's the mouse wheel to use here.
		if (e.getScrollType()==MouseWheelEvent.WHEEL_UNIT_SCROLL && strPackName.compareTo(noConfig) != 0) {

			popup.hidePopup();
			hideInputControls();
			double oldZoom = drawZoom;
			Point oldPos = getParentViewport().getViewPosition();
			Dimension oldPref = getPreferredSize();
			// Each wheel notch changes zoom by 0.1. Example: a rotation of -2 adds 0.2.
			drawZoom -= 0.1*e.getWheelRotation();	//get mouse wheel value
			drawZoom = Math.max(0.1, drawZoom);

			// drawZoom is only a multiple of 0.1, hence one digit after decimal point
			drawZoom = round(drawZoom, 1);

			if (drawZoom<MIN_ZOOM) { // avoid to zoom too much.
				drawZoom=MIN_ZOOM;
			} else {
				Dimension pref = getPreferredSize();
				Dimension extent = getParentViewport().getExtentSize();
				if (extent.width < pref.width && extent.height < pref.height) {
					revalidate();
					repaint();
					// Shifts the old position by half the size change, so the point at the middle
					// of the view stays put. Example: going from 10000 to 11000 moves the view by
					// 500.
					getParentViewport().setViewPosition( new Point( oldPos.x + (pref.width-oldPref.width)/2, oldPos.y + (pref.height-oldPref.height)/2) );
					// wheel is used to resize drawings
					needBestFit =false;

				} else {
					drawZoom = oldZoom;

				}
			}
			log.debug("Zoom: "+drawZoom);
		}
	}

	//*******************************************************************
	/**
	 * define the visible property of this panel.
	 *******************************************************************
	 */
	public void setVisible(boolean aFlag)
	{
		super.setVisible(aFlag);
		// The view is recentred each time visibility changes.
		centerDisplay();
	}

	//*******************************************************************
	/**
	 * Property Change Event.
	 *******************************************************************
	 */
	public void propertyChange( PropertyChangeEvent evt )
	{
		log.debug("Start propertyChange PinoutPanel : "+evt.getPropertyName());

		if (evt.getSource() instanceof Mcu || evt.getSource() instanceof MxSystem){
			if (evt.getPropertyName().equals(MxSystemChangeEvents.EventMxSystemStartNewProject) || evt.getPropertyName().equals(MxSystemChangeEvents.EventMxSystemStartLoadProject) ) {
				// The wait cursor must be set before duringLoad becomes true, because the
				// setCursor override ignores every change while duringLoad is set.
				setCursor(new Cursor(Cursor.WAIT_CURSOR));
				duringLoad=true;
				resetFlags();
			}
			if (evt.getPropertyName().equals(MxSystemChangeEvents.EventMxSystemLoadProjectFail)) {
				duringLoad=false;
			}

			if (evt.getPropertyName().equals(MxSystemChangeEvents.EventMxSystemChangeProject)) {
				unloadPackage();
				boolean isLabelUsed = Boolean.valueOf(ToolPreferences.getPreferencesAccessor().
						readString(mainKey+"."+DISPLAY_LABEL_KEY, "true"));
				showSignalCBox.setSelected(isLabelUsed);
				showSignalCBoxMenuItem.setSelected(isLabelUsed);
				listVariants.clear();
				listVariants.addAll(MxSystem.getMxMcu().getVariants());
				listOfPinSwapMenu.clear();
				swapPins1stLevelMenu.removeAll();
				swapPins1stLevelMenu.setVisible(false);
				for (Mode m : listVariants) {
					JCheckBoxMenuItem pinSwapMenu = new JCheckBoxMenuItem(m.getName());
					pinSwapMenu.setVisible(true);
					pinSwapMenu.setName(m.getInternalName());
					pinSwapMenu.setSelected(m.isSet());
					pinSwapMenu.addActionListener(new ShowSignalSwapActionListener());
					listOfPinSwapMenu.add(pinSwapMenu);
					swapPins1stLevelMenu.setVisible(true);
					swapPins1stLevelMenu.add(pinSwapMenu);
				}
				// Called after the swap-pin menu is rebuilt and before the fit. needBestFit is
				// forced true so the new package is fitted whatever the user's last zoom was.
				loadPackage(MxSystem.getMxMcu().getName(), MxSystem.getMxMcu().getPackage());
				setDisplayLabel(isLabelUsed);
				refreshPinout();
				needBestFit=true;
				fitInWindow();
				updateMenuAndToolBar(true);
				// Cleared before the default cursor is requested. In the reverse order the
				// override would drop the request and the wait cursor would stay.
				duringLoad=false;
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));  
				searchPane.init();
				searchPane.updateComboBox();
			}

			if (evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuDisableAllPeripherals) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuChangeMode) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuChangePin) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMxSystemImportProject) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuSetPinTag) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuSetPinLabel) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuRestorePinOut)

					) {
				searchPane.updateComboBox();
			}

			if (evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuDisableAllPeripherals) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuContextChange) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuChangeMode) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuRestorePinOut) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuChangePin) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuLockPin) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuStackPin) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuSetPinLabel) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuChangeKeepUser) ||
					evt.getPropertyName().equals(MxSystemChangeEvents.EventMxSystemImportProject)

					) {
				refreshPinout();
				// listOfPinSwapMenu and listVariants are filled in the same loop during the
				// project change, so the index of a menu item is the index of its Mode. Both lists
				// must always be rebuilt together.
				for(JCheckBoxMenuItem menu : listOfPinSwapMenu) {
					Mode m = listVariants.get(listOfPinSwapMenu.indexOf(menu));
					menu.setSelected(m.isSet());
				}
			}
			if (evt.getPropertyName().equals(MxSystemChangeEvents.EventMcuVariantChanged)) {
				// The variant changes the pin list, so coordinates and prettySize are recomputed
				// before the repaint.
				mcuPackage.setPinOut(MxSystem.getMxMcu().getPins());
				prettySize = mcuPackage.computeCoordinates(virtualSize.width, virtualSize.height);
				refreshPinout();
			}

			if (evt.getPropertyName().equals(MxSystemChangeEvents.EventMxSystemCloseProject)) {
				unloadPackage();
				updateMenuAndToolBar(false);
			}

		}
		// Runs for every property event, whatever its source.
		showSignalCBox.setEnabled(!MxSystem.getMxMcu().getMappedPins().isEmpty());
		log.debug("End propertyChange PinoutPanel : "+evt.getPropertyName());

	}

	//*******************************************************************
	/**
	 * mask the input assistance.
	 *******************************************************************
	 */
	private void hideInputControls()
	{
		changePinSignalWnd.setVisible(false);
		enterLabel.setVisible(false);
	}


	//*******************************************************************
	/**
	 * Create the user button for zooming in and out.
	 *******************************************************************
	 */
	private void initPinoutButtons()
	{
		m_clZoomInButton = new JButton( m_clZoomInIcon );
		m_clZoomInButton.setToolTipText( ToolTips_ZoomInCte );
		m_clZoomInButton.addActionListener( clZoomInListener );
		m_clNoZoomButton = new JButton( m_clNoZoomIcon  );
		m_clNoZoomButton.setToolTipText( ToolTips_NoZoomCte );
		m_clNoZoomButton.addActionListener( clNoZoomListener );
		m_clZoomOutButton = new JButton( m_clZoomOutIcon  );
		m_clZoomOutButton.setToolTipText( ToolTips_ZoomOutCte );
		m_clZoomOutButton.addActionListener( clZoomOutListener );

		m_clRotateCWButton = new JButton( m_clRotateCWIcon  );
		m_clRotateCWButton.setToolTipText( ToolTips_RotateCWCte );
		m_clRotateCWButton.addActionListener( clRotateClockWiseListener );
		m_clRotateCWButton.setName("Rotate90CW");
		
		m_clRotateCCWButton = new JButton( m_clRotateCCWIcon );
		m_clRotateCCWButton.setToolTipText( ToolTips_RotateCCWCte );
		m_clRotateCCWButton.addActionListener( clRotateCounterClockWiseListener );
		m_clRotateCCWButton.setName("Rotate90CCW");

		m_clFlipHorizonButton = new JButton( m_clFlipHorizonIcon );
		m_clFlipHorizonButton.setToolTipText( ToolTips_FlipHorizonCte );
		m_clFlipHorizonButton.addActionListener( clFlipHorizonListener );
		m_clFlipHorizonButton.setName("Flip Horizontal");
		
		m_clFlipVerticalButton = new JButton( m_clFlipVerticalIcon );
		m_clFlipVerticalButton.setToolTipText( ToolTips_FlipVerticalCte );
		m_clFlipVerticalButton.addActionListener( clFlipVerticalListener );
		m_clFlipVerticalButton.setName("Flip Vertical");

	}

	private void initPinoutMenuButtons()
	{
		initPinoutButtons();

		pinoutButtonsPane.add(m_clZoomInButton);
		pinoutButtonsPane.add( m_clNoZoomButton );
		pinoutButtonsPane.add( m_clZoomOutButton );
		pinoutButtonsPane.add( m_clRotateCWButton );
		pinoutButtonsPane.add( m_clRotateCCWButton );
		pinoutButtonsPane.add( m_clFlipHorizonButton );
		pinoutButtonsPane.add( m_clFlipVerticalButton );
		
		searchPane = new FindPanel(this);
		setBackground(STGraphicChart.getWhiteBackgroundColor());
		pinoutButtonsPane.add(searchPane);
	}

	public STScrollPane getButtonsPane() {
		return buttonsPane;
	}
	//*******************************************************************
	/**
	 * Create the popup menu and set the listeners.
	 *******************************************************************
	 */
	private void initMenuAndToolbar()
	{
		m_clFlipHorizonMenu  = new JMenuItem( Menu_FlipHorizonCte, m_clFlipHorizonIcon );
		m_clFlipHorizonMenu.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.ALT_DOWN_MASK) );
		m_clFlipHorizonMenu.setToolTipText(ToolTips_FlipHorizonCte);
		m_clFlipHorizonMenu.addActionListener( clFlipHorizonListener );

		m_clFlipVerticalMenu  = new JMenuItem( Menu_FlipVerticalCte, m_clFlipVerticalIcon );
		m_clFlipVerticalMenu.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.ALT_DOWN_MASK) );
		m_clFlipVerticalMenu.setToolTipText(ToolTips_FlipVerticalCte);
		m_clFlipVerticalMenu.addActionListener( clFlipVerticalListener );

		m_clRotateCWMenu  = new JMenuItem( Menu_RotateCWCte, m_clRotateCWIcon );
		m_clRotateCWMenu.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK) );
		m_clRotateCWMenu.setToolTipText(ToolTips_RotateCWCte);
		m_clRotateCWMenu.addActionListener( clRotateClockWiseListener );
		m_clRotateCCWMenu  = new JMenuItem( Menu_RotateCCWCte, m_clRotateCCWIcon );
		m_clRotateCCWMenu.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_DOWN_MASK) );
		m_clRotateCCWMenu.setToolTipText(ToolTips_RotateCCWCte);
		m_clRotateCCWMenu.addActionListener( clRotateCounterClockWiseListener );

		m_clZoomInMenu  = new JMenuItem( Menu_ZoomInCte,  m_clZoomInIcon );
		m_clZoomInMenu.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_I, InputEvent.ALT_DOWN_MASK) );
		m_clZoomInMenu.setToolTipText(ToolTips_ZoomInCte);
		m_clZoomInMenu.addActionListener( clZoomInListener );
		m_clNoZoomMenu  = new JMenuItem( Menu_NoZoomCte, m_clNoZoomIcon  );
		m_clNoZoomMenu.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.ALT_DOWN_MASK) );
		m_clNoZoomMenu.setToolTipText(ToolTips_NoZoomCte);
		m_clNoZoomMenu.addActionListener( clNoZoomListener );
		m_clZoomOutMenu  = new JMenuItem( Menu_ZoomOutCte, m_clZoomOutIcon  );
		m_clZoomOutMenu.setAccelerator( KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK) );
		m_clZoomOutMenu.setToolTipText(ToolTips_ZoomOutCte);
		m_clZoomOutMenu.addActionListener( clZoomOutListener );


		String disableLabel="Show User Label ";
		showSignalCBox = new JCheckBox(disableLabel);
		showSignalCBox.setToolTipText("Show User Label instead of Signal");
		boolean state = Boolean.valueOf(ToolPreferences.getPreferencesAccessor().
				readString(mainKey+"."+DISPLAY_LABEL_KEY, "true"));
		showSignalCBox.setSelected(state);
		showSignalCBox.addActionListener(new ShowUserLabelActionListener());


		showSignalCBoxMenuItem = new JCheckBoxMenuItem(disableLabel);
		showSignalCBoxMenuItem.setToolTipText("Show User Label instead of Signal");
		showSignalCBoxMenuItem.setSelected(state);
		showSignalCBoxMenuItem.addActionListener(new ShowUserLabelActionListener());

		swapPins1stLevelMenu = new JMenu("Swap pins");
	}

	private void updateMenuAndToolBar(boolean bEnable)
	{
		m_clZoomInMenu.setEnabled(bEnable);
		m_clZoomInButton.setEnabled(bEnable);
		m_clNoZoomMenu.setEnabled(bEnable);
		m_clNoZoomButton.setEnabled(bEnable);
		m_clZoomOutMenu.setEnabled(bEnable);
		m_clZoomOutButton.setEnabled(bEnable);
		m_clRotateCWMenu.setEnabled(bEnable);
		m_clRotateCCWMenu.setEnabled(bEnable);
		m_clRotateCWButton.setEnabled(bEnable);
		m_clRotateCCWButton.setEnabled(bEnable);
		m_clFlipHorizonMenu.setEnabled(false);
		m_clFlipVerticalMenu.setEnabled(false);
		m_clFlipHorizonButton.setEnabled(false);
		m_clFlipVerticalButton.setEnabled(false);

		if (bEnable) {
			//Do not enable flip button until the selected package is a BGA
			if (mcuPackage != null)	{
				if (mcuPackage instanceof BGAPackage) {
					//now enable flip buttons for BGA types only
					m_clFlipHorizonMenu.setEnabled(true);
					m_clFlipVerticalMenu.setEnabled(true);
					m_clFlipHorizonButton.setEnabled(true);
					m_clFlipVerticalButton.setEnabled(true);
				}
			}
		}
	}

	private void updatePinoutButtonsBar(boolean bEnable) {
		m_clZoomInButton.setEnabled(bEnable);
		m_clNoZoomButton.setEnabled(bEnable);
		m_clZoomOutButton.setEnabled(bEnable);
		m_clRotateCWButton.setEnabled(bEnable);
		m_clRotateCCWButton.setEnabled(bEnable);
		m_clFlipHorizonButton.setEnabled(false);
		m_clFlipVerticalButton.setEnabled(false);
		
		if (bEnable) {
			//Do not enable flip button until the selected package is a BGA
			if (mcuPackage != null)	{
				if (mcuPackage instanceof BGAPackage) {
					//now enable flip buttons for BGA types only
					m_clFlipHorizonButton.setEnabled(true);
					m_clFlipVerticalButton.setEnabled(true);
				}
			}
		}
	}
	//*******************************************************************
	/**
	 * Paint the component
	 *******************************************************************
	 */
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if( !isVisible() ) {
			return;
		}
		// Each 500 ms tick is handled by exactly one paint. The timer is stopped, the package
		// advances its blink state once, and the timer is restarted at the end of the paint while
		// blinking is still set.
		if (timerTick) {
			blinkTimer.stop();
			timerTick = false;
			mcuPackage.timerTick();
		} 
		Graphics2D g2d = (Graphics2D) g;
		g2d.setFont(font);

		// Taken once from the first paint's graphics and reused afterwards.
		if (fontMetrics == null) {
			fontMetrics = g2d.getFontMetrics();
		}


		// Apply the zoom factor
		AffineTransform aTOld = g2d.getTransform();
		// The scale factor is given to the package as well, because its mouse-to-drawing
		// conversion and drawing depend on it.
		g2d.scale(drawZoom, drawZoom);
		mcuPackage.setScaleFactor(drawZoom);

		// try to display the pinout
		if( strPackName.compareTo(noConfig) != 0)
		{
			// The export path draws into the image size chosen by getPinoutImage, not the virtual
			// space.
			if (paintOnScreen) 
				mcuPackage.draw(g2d, virtualSize.width, virtualSize.height);
			else
				mcuPackage.draw(g2d, outputImgWidth, outputImgHeight);
		}

		// restore the transformation.
		g2d.setTransform(aTOld);

		// Manage the sub panels displayed.
		if (changePinSignalWnd.isVisible()) {
			// Input controls are placed after the transform is restored, so they use unscaled
			// panel coordinates.
			displayInputControl(changePinSignalWnd);
		}
		if (enterLabel.isVisible()) {
			displayInputControl(enterLabel);
		}
		if (blinking) {
			blinkTimer.start();
		}
	}

	//*******************************************************************
	/**
	 * Display the user control.
	 *******************************************************************
	 */
	private void displayInputControl(JPanel panel)
	{
		Rectangle pinoutRect = getBounds();

		// Keeps the panel inside the component's width by opening it to the left of the click.
		// This shift is stored back into xMouseRelease.
		if (xMouseRelease + panel.getWidth() > pinoutRect.width)
		{
			// X position is too far to the right, need to shift to the left
			xMouseRelease = xMouseRelease - panel.getWidth();
		}

		JViewport viewport = getParentViewport();
		Dimension vportSize = viewport.getExtentSize();
		Point posView = viewport.getViewPosition();


		int posX = xMouseRelease;
		int posY = yMouseRelease;


		// Check bottom limit
		if (yMouseRelease + panel.getHeight() > posView.y + vportSize.height )
		{
			// Opens above the click when it would pass the bottom of the visible area. Example:
			// view height 0..600, click at y 550 with a 200 px panel gives y 350.
			posY = yMouseRelease - panel.getHeight();

		}


		// Check right limit
		if (xMouseRelease + panel.getWidth() > posView.x + vportSize.width )
		{
			// Same rule for the right edge of the visible area.
			posX = xMouseRelease - panel.getWidth();
		}

		// position window
		Rectangle siglistRect = panel.getBounds();

		siglistRect.setLocation(posX, posY);

		// ajust the size of the component.
		panel.setBounds(siglistRect);

		if (panel instanceof SignalsList) {
			((SignalsList)panel).adjustSize();
		}

		panel.repaint();
	}

	//*******************************************************************
	/**
	 * Set all the parents attributes
	 *******************************************************************
	 */
	private void refreshPinout()
	{
		hideInputControls();
		popup.hidePopup();
		// then repaint the pinout.
		repaint();
	}



	//*******************************************************************
	/**
	 * Get the package size at the draw zoom
	 *******************************************************************
	 */
	private Dimension getPrettySize()
	{
		// Same scaling as the preferred size, applied to the package extent from the last
		// computeCoordinates. Example: 2000x1400 at zoom 0.5 gives 1000x700.
		return new Dimension((int) (prettySize.width + (prettySize.width * (drawZoom-1.0))),
				(int) (prettySize.height + (prettySize.height * (drawZoom - 1.0))));
	}

	//*******************************************************************
	/**
	 * Get the microcontroller size at the draw zoom
	 *******************************************************************
	 */
	private Dimension getMcuCoreSize()
	{
		Dimension dimCore = mcuPackage.getMcuCoreSize();
		// Core size scaled the same way; drag limits compare it with the scaled package size.
		return new Dimension((int) (dimCore.width + (dimCore.width * (drawZoom-1.0))),
				(int) (dimCore.height + (dimCore.height * (drawZoom - 1.0))));
	}

	//*******************************************************************
	/**
	 * Get the viewport.
	 * @return
	 * 		The viewport or null if none.
	 *******************************************************************
	 */
	public JViewport getParentViewport()
	{
		// Null when the parent is not a JViewport. The zoom methods, the wheel handler and
		// displayInputControl use the result without checking, so they require a viewport parent.
		JViewport viewport = null;
		JComponent parent = (JComponent) getParent();
		if (parent instanceof JViewport)
		{
			viewport = (JViewport) parent;
		}
		return viewport;
	}

	//*******************************************************************
	/**
	 * Center the display according to its preferred size at a defined zoom.
	 * For use when the draw size does not match the preferred size
	 *******************************************************************
	 */
	private boolean centerDisplay()
	{
		// Does nothing without a viewport parent and always returns true.
		JViewport viewport = getParentViewport();
		if( viewport != null )
		{
			Dimension pref = getPreferredSize();
			viewport.setViewSize(pref);
			Dimension extent = viewport.getExtentSize();
			Dimension pkg = getPrettySize();
			// Vertical position is shifted by half the height/width difference of the package.
			// Example: a 400x300 package adds 50 to the y offset; a 300x400 one subtracts 50.
			if (pkg.height > pkg.width) {
				viewport.setViewPosition( new Point( (pref.width-extent.width)/2,(pref.height-extent.height+(pkg.height-pkg.width))/2 ) );
			} else {
				viewport.setViewPosition( new Point( (pref.width-extent.width)/2,(pref.height-extent.height-(pkg.width-pkg.height))/2 ) );
			}
			repaint();
			revalidate();
		}
		return true;
	}

	//*******************************************************************
	/**
	 *
	 * Round a decimal number.
	 *
	 * @param d             a double
	 * @param decimalPlace  number of decimal places to round to
	 *
	 * @return
	 * 		               a rounded number
	 *******************************************************************
	 */
	private double round(double d, int decimalPlace) {
		// Built from Double.toString so the decimal text is rounded, not the exact binary value of
		// the double. HALF_DOWN rounds ties toward zero: 0.25 at one decimal gives 0.2.
		BigDecimal bd = new BigDecimal(Double.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_DOWN);
		return bd.doubleValue();
	}



	//*******************************************************************
	/**
	 * set Current package.
	 * @param
	 * 		packageName: String which contains a encoded package name
	 *      iNbPinOnX : Number of pins per col
	 *      iNbPinOnY : Number of pins per line
	 *******************************************************************
	 */
	private void setPackage(String McuName, String packageName, int iNbPinOnX, int iNbPinOnY, boolean bPinInside)
	{

		log.info("setPackage("+McuName+","+packageName+")");
		hideInputControls();

		strMCUName = McuName;
		strPackName = packageName;

		// Unloading only resets the zoom. The old package object and prettySize are left as they
		// are, and painting stops because strPackName is noConfig.
		if (McuName.compareTo(noConfig) == 0 && packageName.compareTo(noConfig) == 0 )
		{
			// Set default values.
			drawZoom = 1.0;
			return;
		}

		// get mcu caracteristics
		mcuPackage.init(McuName, packageName, iNbPinOnX, iNbPinOnY, bPinInside);

		// The layout, pin data and prettySize are updated only when a parent panel exists, because
		// its colors manager is needed.
		if (parentPanel != null)
		{
			// get the font metrics to give to compute coordinates space.
			FontMetrics fm = getFontMetrics(font);

			// initialize the mcuprint following this font and the colors manager
			// to get the user colors.
			mcuPackage.initGraphics(fm, parentPanel.getColorsManager());

			// set the default data.
			mcuPackage.setPinOut(MxSystem.getMxMcu().getPins());

			// compute the position of the pins in the virtual space
			prettySize = mcuPackage.computeCoordinates(virtualSize.width, virtualSize.height);
		}

	}

	@Override
	public void setCursor(Cursor cursor) {
		// All cursor changes are dropped while a project loads, so the wait cursor set at load
		// start stays until duringLoad is cleared.
		if(!duringLoad)
			super.setCursor(cursor);

	}

	/**
	 * To show-hide the user label on the drawing
	 * @param displayLabelState
	 */
	public void setDisplayLabel(boolean displayLabelState) {
		if (mcuPackage != null)
			mcuPackage.setDisplayLabel(displayLabelState);
	}

	/**
	 * Set the Name on which all Preferences will be keyed
	 * @param viewName
	 */
	public void setPrefKey(String viewName) {
		mainKey = viewName;
		showSignalCBox.setSelected(Boolean.valueOf(ToolPreferences.getPreferencesAccessor().
				readString(mainKey+"."+DISPLAY_LABEL_KEY, "true")));
		showSignalCBoxMenuItem.setSelected(showSignalCBox.isSelected());
	}

	@Override
	public void stopPinsSearch() {
		if (mcuPackage != null) {
			mcuPackage.hideSearchPins();
		}
		blinking = false;
		if (blinkTimer != null)
			blinkTimer.stop();
		repaint();
	}

	@Override
	public void startPinsSearch(final List<String> pins) {
		popup.hidePopup();
		// Clears the previous search highlights and timer before showing the new pins. Setting
		// blinking makes the next paint start the timer.
		stopPinsSearch();
		mcuPackage.showSearchPins(pins);
		blinking = true;
		repaint();
	}

	//*******************************************************************
	/**
	 * Mouse listener for PinOutPanel.
	 *******************************************************************
	 */
	public class PinOutMouseListener implements MouseListener, MouseMotionListener
	{

		// Memorize the position where the drag&drop start.
		private boolean dragOn;
		private String pinBeingMoved;
		boolean isMapped;
		private boolean alternateShown = false;
		private boolean ctrlClicked = false;
		private int dragFromX, dragFromY;

		private int nbAlternate = 0;
		private int alternateBlock = 0;
		private int tickCount = 4;		//make the block to move faster or slower : higher value = slower

		//*******************************************************************
		/**
		 * Mouse clicked.
		 *******************************************************************
		 */
		public void mouseClicked(MouseEvent e)
		{
		}

		//*******************************************************************
		/**
		 * When the user click on the mouse.
		 *
		 *******************************************************************
		 */
		public void mousePressed(MouseEvent e)
		{
			// initialize the last dragged pos.
			dragFromX = e.getX();
			dragFromY = e.getY();
			// transform coordinates for zoom..
			mcuPackage.setScaleFactor(drawZoom);
			double pt[] =  mcuPackage.mouseCoordToDrawingCoord(dragFromX, dragFromY);
			int x = (int)pt[0];
			int y = (int)pt[1]; 
			// Ctrl + left press on a pin starts an alternate-location move. The check on
			// alternateShown ignores a second press while a move is in progress.
			if (e.getButton()==MouseEvent.BUTTON1 && e.isControlDown() && !alternateShown)	{
				if (mcuPackage.onPinLocation(x,y))
				{
					pinBeingMoved = mcuPackage.getPinName(x, y);
					isMapped=mcuPackage.isPinMapped(pinBeingMoved); 
					popup.hidePopup();
					hideInputControls();
					//enable the alternate pins on the mcu.
					alternateShown = mcuPackage.showAlternatePins(pinBeingMoved);
					setCursor(moveCursor);
					// A pin without alternates sets ctrlClicked, so the matching release does not
					// also open the signal list.
					if (!alternateShown) {
						// we don't do anything as the pin has no alternate
						ctrlClicked = true;
					} 
					repaint();
				}					
			}
		}
		//*******************************************************************
		/**
		 * Mouse released event.
		 *******************************************************************
		 */
		public void mouseReleased(MouseEvent e)
		{
			// Memorize the position of the mouse at the release time.
			int x = e.getX();
			int y = e.getY();
			// transform coordinates for zoom..
			mcuPackage.setScaleFactor(drawZoom);
			double pt[] =  mcuPackage.mouseCoordToDrawingCoord(x, y);
			int x1 = (int)pt[0];
			int y1 = (int)pt[1]; 
			xMouseRelease = x;
			yMouseRelease = y;
			// Every mouse release ends a running pin search and its blinking.
			stopPinsSearch();
			if (e.getButton() == MouseEvent.BUTTON1 ) {
				if (alternateShown) {
					setCursor(new Cursor(Cursor.DEFAULT_CURSOR));  
					// Dropping on an alternate location moves the pin's block. On any drop, all
					// three alternate overlays are hidden and both drag flags are cleared.
					if (mcuPackage.onAlternatePinLocation(x1, y1)) {
						mcuPackage.moveToCurrentAlternateBlock(pinBeingMoved);
					}
					//hide alternate pins
					mcuPackage.hideAlternatePins();
					//hide alternate block
					mcuPackage.hideAlternateBlock();
					//hide block
					mcuPackage.hideBlockBeingMoved();
					dragOn = false;
					alternateShown = false;
					repaint();
				}
				else {
					if (dragOn) {
						dragOn = false;
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));  
					}
					// The signal list opens only in wizard mode, and never on the release that
					// ends a Ctrl-click on a pin without alternates.
					if (!bWizzardMode || ctrlClicked) {
						ctrlClicked = false; //reset flag
						return;
					}
					if (mcuPackage.onPinLocation(x1,y1))
					{
						strPinName = mcuPackage.getPinName(x1, y1);
						hideInputControls();
						// Reserved pins never open the signal list.
						if (mcuPackage.isReservedPin(strPinName))
						{
							hideInputControls();
							repaint();
							return;
						}	
						changePinSignalWnd.setPinName(strPinName);
						changePinSignalWnd.setVisible(true);
						popup.hidePopup();

					} else {

						hideInputControls();
					}
					repaint();	
				}
			} else if (e.getButton()==MouseEvent.BUTTON3) {
				hideInputControls();
				popup.hidePopup();
				// Stored for the label, pinning and stacking menu actions, which run later and
				// read this field. The menu is shown only for mapped pins.
				popupmenuPinName = mcuPackage.getPinName(x1, y1);
				if (mcuPackage.onPinLocation(x1,y1)  && mcuPackage.isPinMapped(popupmenuPinName)) {
					// possibility for locking the Pin
					if (mcuPackage.isPinLocked(popupmenuPinName)) {
						pinningMenu.setText("Signal Unpinning");
						pinningMenu.setIcon(null);
					}
					else {
						pinningMenu.setText("Signal Pinning");
						pinningMenu.setIcon(BLACKPIN_ICON);
					}
					if (isPinStacked(popupmenuPinName)) {
						stackedMenu.setText("Pin Unstacked");
						stackedMenu.setIcon(null);
					}
					else {
						stackedMenu.setText("Pin Stacking");
						stackedMenu.setIcon(STACKEDPIN_ICON);
					}

					popupMenu.show(cur,x,y);

				}

			}

		}

		//*******************************************************************
		/**
		 * Mouse entered event.
		 *******************************************************************
		 */
		public void mouseEntered(MouseEvent e)
		{
		}

		//*******************************************************************
		/**
		 * Mouse exited event.
		 *******************************************************************
		 */
		public void mouseExited(MouseEvent e)
		{
			popup.hidePopup();
			repaint();
		}

		//*******************************************************************
		/**
		 * Mouse dragged event.
		 *******************************************************************
		 */
		public void mouseDragged(MouseEvent e)
		{

			if (strPackName.compareTo(noConfig) == 0 )	return;

			int DragOnX = e.getX();
			int DragOnY = e.getY();

			if(!alternateShown && !e.isControlDown() ) {
				JViewport viewport = getParentViewport();
				if (viewport != null) {
					Point org = viewport.getViewPosition();
					if (!dragOn) {
						setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
						dragOn = true;
					}
					// move the view opposite to the mouse motion
					int moveX = dragFromX - DragOnX;
					int moveY = dragFromY- DragOnY;
					org.x += moveX;
					org.y += moveY;

					Dimension dimCore = getMcuCoreSize();
					Dimension dimPretty = getPrettySize();

					// Half the margin between package and core at the current zoom. Example: 1000
					// vs 600 gives 200. A pan is rejected when it would push the core past that
					// margin out of the viewport.
					int deltaX = (dimPretty.width - dimCore.width)/2;
					int deltaY = (dimPretty.height - dimCore.height)/2;
					Point ptUpperLeft = new Point( (getPreferredSize().width-getPrettySize().width)/2,(getPreferredSize().height-getPrettySize().height)/2 );
					Point ptLowerRight = new Point( ptUpperLeft.x+ getPrettySize().width,ptUpperLeft.y+ getPrettySize().height);

					// keep the package core inside the viewport
					if ( org.x > ptLowerRight.x - deltaX ) return;
					if (ptUpperLeft.x > org.x + viewport.getExtentSize().width - deltaX ) return;
					if (ptLowerRight.y < org.y + deltaY ) return;
					if (ptUpperLeft.y > org.y + viewport.getExtentSize().height - deltaY ) return;
					viewport.setViewPosition(org);
					viewport.repaint();
				}
			} else {
				// transform coordinates for zoom..
				mcuPackage.setScaleFactor(drawZoom);
				double pt[] =  mcuPackage.mouseCoordToDrawingCoord(DragOnX, DragOnY);
				int x = (int)pt[0];
				int y = (int)pt[1];
				if (!alternateShown) {
					// show the user whether the mouse is on a pin
					if (mcuPackage.onPinLocation(x,y)) {
						setCursor(new Cursor(Cursor.HAND_CURSOR));
					} else {
						setCursor(new Cursor(Cursor.DEFAULT_CURSOR));  
					}
				} else
				{
					if (mcuPackage.onAlternatePinLocation(x, y)) {
						setCursor(copyCursor);
						//show current alternate block
						String pinName = mcuPackage.getPinName(x, y);
						nbAlternate = mcuPackage.computeAlternateBlocks(pinBeingMoved, pinName);
						if (nbAlternate > 0) {
							// Cycles through the alternate blocks on every fifth drag event over
							// an alternate pin. The count starts at 4, so the first event shows
							// block 0 at once. After that the count runs 0..5, and the next block
							// shows when it passes 4, wrapping back to 0 at nbAlternate.
							tickCount++;
							if (tickCount > 4) {	//make blinking move slow
								tickCount = 0;
								mcuPackage.showAlternateBlock(alternateBlock);
								alternateBlock++;
								if (alternateBlock == nbAlternate) {
									alternateBlock = 0;
								}
							}
							repaint();
						}
					} else {
						//if not on a alternate pin location then hide alternate block
						nbAlternate = 0;
						alternateBlock = 0;
						// Reset to 4 so that re-entering an alternate pin shows a block on the
						// very first drag event.
						tickCount = 4;
						if (!dragOn) {
							// Only a mapped pin shows its block following the cursor. isMapped was
							// taken at press time.
							if (isMapped) {		//if pin mapped then only show block
								dragOn = true;
								mcuPackage.showBlockBeingMoved(pinBeingMoved);
							}
						}
						setCursor(moveCursor);
						mcuPackage.hideAlternateBlock(); 
						repaint();
					}

				} 
			}

		}

		//*******************************************************************
		/**
		 * Mouse moved event.
		 *******************************************************************
		 */
		public void mouseMoved(MouseEvent e)
		{
			if (mcuPackage == null) return;

			int x = e.getX();
			int y = e.getY();
			// transform coordinates for zoom..
			mcuPackage.setScaleFactor(drawZoom);
			double pt[] =  mcuPackage.mouseCoordToDrawingCoord(x, y);
			int x1 = (int)pt[0];
			int y1 = (int)pt[1];

			if (mcuPackage.onPinLocation(x1,y1))
			{	 
				setCursor(new Cursor(Cursor.HAND_CURSOR));
				// The tooltip popup is suppressed while the signal list, the context menu or the
				// label input is open.
				if ( !changePinSignalWnd.isVisible() && !popupMenu.isVisible() && !enterLabel.isVisible()) {
					String strPopupText = mcuPackage.getPinTooltipStatus(x1, y1);

					JViewport viewport = getParentViewport();
					Dimension screenDim = viewport.getExtentSize();
					// Converts the extent into the bottom-right corner of the visible area in
					// panel coordinates. Example: view position (2000,1500) with an 800x600 extent
					// gives (2800,2100). The popup uses it as its bound.
					screenDim.width += viewport.getViewPosition().x;
					screenDim.height += viewport.getViewPosition().y;
					popup.showPopup(strPopupText, x, y , screenDim);
				}

			} else {
				setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				popup.hidePopup();
			}
			// No repaint while the signal list is shown.
			if (!changePinSignalWnd.isVisible()) {
				repaint();
			}
		}

		//*******************************************************************
		/**
		 * Calculate a Point without zoom effect.
		 *******************************************************************
		 */
		private int noXZoom(int x)
		{
			return (int)Math.round(x/drawZoom);
		}
	}

	/**
	 * These helpers act on strPinName, the pin last opened with a left click, not on the pin under
	 * the mouse.
	 */
	private boolean okToUseSignal(String signame) {
		Mcu mcu = MxSystem.getMxMcu();
		Pin pin = mcu.getPin(strPinName);
		return pin.okToUsePin(mcu.getSignal(signame));
	}

	private boolean isPinResettable() {
		Mcu mcu = MxSystem.getMxMcu();
		Pin pin = mcu.getPin(strPinName);
		return pin.isResettable();
	}

	private boolean isPinStacked() {
		Mcu mcu = MxSystem.getMxMcu();
		Pin pin = mcu.getPin(strPinName);
		return pin.isStacked();
	}

	private boolean isPinStacked(String pinName) {
		Mcu mcu = MxSystem.getMxMcu();
		Pin pin = mcu.getPin(pinName);
		return pin.isStacked();
	}
	/**
	 * Active when the signal is mapped in some mode. Non-EXTI, non-IO signals that are not mapped
	 * are inactive. For EXTI or IO, a SharedStack on the pin decides; otherwise the signal counts
	 * as active.
	 */
	private boolean isSignalActivated(String pSignal) {
		Signal lSig = MxSystem.getMxMcu().getSignal(pSignal);
		if (lSig.getMappedModes().isEmpty() == false)
			return true;
		if (lSig.isEXTISignal() == false && lSig.isIOSignal() == false)
			return false;

		// in case of EXTI or IOs
		Pin lPin = MxSystem.getMxMcu().getPin(strPinName);
		Signal sigMaster = lPin.GetCurrentSignal();
		if (sigMaster instanceof SharedStack)
		{
			return ((SharedStack) sigMaster).isActivated(lSig);
		}
		return true;
	}

	// list of the signals toggle.
	private HashMap<String, Boolean> listSelected = new HashMap<String, Boolean>();


	private class DisabledItemSelectionModel extends DefaultListSelectionModel {
		public void setSelectionInterval(int index0, int index1) {
			// Refuses to select Reset_State on a non-resettable pin and any signal the pin
			// rejects. A negative index clears the selection and always passes through.
			if (index0 >= 0) {
				String signame = (String)listValues.getModel().getElementAt(index0);
				//Reset_State is not selectable on a non resettable pin
				if(!(isPinResettable() == false && signame.equals(strPinDisable))) {
					if (okToUseSignal(signame)) {
						super.setSelectionInterval(index0, index1);
					}
				}
			} else {
				super.setSelectionInterval(index0, index1);
			}
		}
	}

	//*******************************************************************
	/**
	 * Display a JLabel and a text field for user label input
	 *******************************************************************
	 */
	public class InputLabel extends JPanel {

		private String pinName;
		private JLabel displayLabel;
		private JTextField inputLabel;
		private boolean hitEsc = false;

		public InputLabel()
		{
			setBorder(BorderFactory.createLineBorder( STGraphicChart.DarkGray.getColor(), 2));

			displayLabel = new JLabel();
			inputLabel = new JTextField();
			inputLabel.setPreferredSize(new Dimension(100, inputLabel.getPreferredSize().height));

			inputLabel.addKeyListener(
					new KeyListener() {
						@Override
						public void keyTyped(KeyEvent e) {
						}
						@Override
						public void keyPressed(KeyEvent e) {
							// Reset on every key, so only a last key of Escape discards the edit
							// in focusLost.
							hitEsc = false;
							if (e.getKeyCode()==KeyEvent.VK_ENTER) {
								setVisible(false);
							}
							if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
								hitEsc = true;
								setVisible(false);
							}
						}
						@Override
						public void keyReleased(KeyEvent e) {
						}
					}
					);

			inputLabel.addFocusListener(
					new FocusListener() {

						@Override
						public void focusGained(FocusEvent e) {


						}

						@Override
						public void focusLost(FocusEvent e) {
							// Commits only when the text differs from the current label. When
							// setPinLabel returns false the input stays open and takes focus back.
							if (hitEsc == false && !MxSystem.getMxMcu().getPin(pinName).getPinLabel().equals(inputLabel.getText())) {
								if (MxSystem.getMxMcu().getPin(pinName).setPinLabel(inputLabel.getText())) {
									return;
								} else {
									// label refused: keep the input field open
									setVisible(true);
									inputLabel.requestFocusInWindow();
								}

							}
						}
					}
					);
			// add the items;
			add(displayLabel);
			add(inputLabel);
		}


		void setPin(String pin) {
			pinName = pin;
			String signals="";
			for (Signal signal : MxSystem.getMxMcu().getPin(pinName).getMappedSignals()) {
				signals += signal.getName()+" ";
			}
			displayLabel.setText(signals+"("+pinName+")");						
			inputLabel.setText(MxSystem.getMxMcu().getPin(pinName).getPinLabel());
			inputLabel.setCaretPosition(inputLabel.getText().length());
			// The whole text is selected, so typing replaces the existing label.
			inputLabel.setSelectionStart(0);
			inputLabel.setSelectionEnd(inputLabel.getText().length());
			inputLabel.requestFocusInWindow();

		}


	}

	//*******************************************************************
	/**
	 * List of signals for a given pin. Displays a list with the correspondance of each signals that may be
	 * attached to a porte of this microcontroller.
	 * click on one signal cause the the signal to be attached to a pin.
	 *******************************************************************
	 */
	public class SignalsList extends JPanel
	{
		private JLabel labelPinName;
		private List<String> listSignalsAnalogCompatible;

		//*******************************************************************
		/**
		 * Creates the signals list panel.
		 *******************************************************************
		 */
		public SignalsList()
		{
			setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

			setBorder(BorderFactory.createLineBorder( STGraphicChart.DarkGray.getColor(), 2));

			labelPinName = new JLabel();

			// creates a list containing the signals.
			listValues = new JList<String>() {
				//Implement table cell tool tips.
				public String getToolTipText(MouseEvent evt) {
					// Figure out which row is pointed by the Mouse

					int index = locationToIndex(evt.getPoint());
					String signame = (String)getModel().getElementAt(index);
					Mcu mcu = MxSystem.getMxMcu();
					Pin pin = mcu.getPin(strPinName);
					// Returning null shows no tooltip, so only rejected signals show the pin's
					// diagnostic.
					if (!pin.okToUsePin(mcu.getSignal(signame))) {
						return pin.getDiagnostic();
					} else {
						return null;
					}

				}
			};
			// necessary to change the layout of the label.
			labelPinName.setOpaque(true);   
			listValues.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
			listValues.setSelectionModel(new DisabledItemSelectionModel());
			listValues.setCellRenderer(new ListEntryCellRenderer());

			// add the items;
			add(labelPinName);
			add(listValues);


			listValues.addMouseListener(new MouseAdapter()
			{
				public void mouseReleased(MouseEvent e)
				{
					// get the index of the list.
					// test if contains.
					Point point = e.getPoint();
					if (contains(point))
					{
						int idx = listValues.locationToIndex(point);

						if (idx >= 0) {
							String strNewSelection = (String)listValues.getModel().getElementAt(idx);
							if (strNewSelection != null)
							{
								// Clicking an already mapped signal unmaps it. When it is the
								// pin's only signal the whole pin is reset. Any other signal is
								// mapped. Every path then hides the list.
								if( isPinResettable() == false && strNewSelection.equals(getPinResetState()))
								{
									// Reset_State is ignored on a non resettable pin
								} else if (strNewSelection.equals(getPinResetState())) {
									// we restore 
									mcuPackage.resetSignalOnPin(strPinName);

								} else if (!okToUseSignal(strNewSelection)) {
									// a signal the pin refuses cannot be chosen
								} else if (listSelected.get(strNewSelection)) {
									// this case happens when you click on a signal already connected, hence you wanna disconnect the pin
									Pin pin = MxSystem.getMxMcu().getPin(strPinName);
									if (pin.getMappedSignals().size() == 1) {
										// ALways reset the pin if THE ONLY signal clicked is clicked
										mcuPackage.resetSignalOnPin(strPinName);
									} else {
										// unmap the signals if already connected.
										mcuPackage.resetSignalOnPin(strPinName, strNewSelection);
									}
									listSelected.put(strNewSelection, false);
								} else {
									// show a wait cursor until the end of the pin assignment
									final Cursor wCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
									final Cursor dCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

									// The glass pane wait cursor is used only outside Eclipse, and
									// is shown and hidden around the assignment.
									if (!MainPanel.IsUsedInEclipse())
									{
										((JFrame)MicroXplorer.getIMainFrame().getRootFrame()).getGlassPane().setCursor(wCursor);
										((JFrame)MicroXplorer.getIMainFrame().getRootFrame()).getGlassPane().setVisible(true);
									}

									mcuPackage.setSignalOnPin(strPinName, strNewSelection);
									listSelected.put(strNewSelection, true);

									if (!MainPanel.IsUsedInEclipse())
									{
										((JFrame)MicroXplorer.getIMainFrame().getRootFrame()).getGlassPane().setCursor(dCursor);
										((JFrame)MicroXplorer.getIMainFrame().getRootFrame()).getGlassPane().setVisible(false);
									}
								}
							}

						}
						hideInputControls();
					} else {
						hideInputControls();
					}
				}

			});
			// Add a mouse motion listener
			listValues.addMouseMotionListener(new MouseMotionListener() {

				@Override
				public void mouseDragged(MouseEvent e) {
				}

				@Override
				public void mouseMoved(MouseEvent e) {
					int x = e.getX();
					int y = e.getY();
					for (int i=0; i<listValues.getModel().getSize();i++) {
						Rectangle cellBounds = listValues.getCellBounds(i, i);
						if (cellBounds != null && cellBounds.contains(x, y)) {
							//let's check signal eligibility
							String signame = (String)listValues.getModel().getElementAt(i);
							if (!okToUseSignal(signame)) {
								try {
									// Falls back to the default cursor if the platform cursor
									// cannot be loaded.
									listValues.setCursor(Cursor.getSystemCustomCursor("LinkNoDrop.32x32"));
								} catch (Exception ex) {
									listValues.setCursor(Cursor.getDefaultCursor());
								}
							} else {
								listValues.setCursor(Cursor.getDefaultCursor());
							}
							return;
						}
					}

				}});
		}

		//*******************************************************************
		/**
		 * Set the name of the pin which signal must be changed
		 *
		 * @param strName
		 * 		Pin name
		 *******************************************************************
		 */
		public void setPinName(String strName)
		{
			// The label uses strName while the signal lookups read strPinName, so both must name
			// the same pin; the only caller passes strPinName.
			labelPinName.setText(strName);
			Mcu mcu = MxSystem.getMxMcu();
			Pin pin = mcu.getPin(strName);
			// Reset_State is inserted at index 0 below. The renderer relies on that position to
			// always show it as usable.
			listSignalsAnalogCompatible = pin.getSignalsAnalogCompatible();
			
			//list all possible signals on a pin
			Vector<String> dataList = new Vector<String>(mcuPackage.getSignalsOnPin(strPinName));
			//add Reset_State to the list
			dataList.add(0,strPinDisable);

			//reset the selection state of each signal
			listSelected.clear();
			// listSelected holds one entry per listed signal, true when it is mapped on the pin.
			// It is rebuilt here and flipped by clicks in the list.
			for(String str : dataList) {
				listSelected.put(str, false);
			}
			labelPinName.setHorizontalTextPosition(JLabel.LEFT);

			List<String> pinSignals = mcuPackage.getSignalMappedOnPin(strPinName);

			// mark the signals already mapped on the pin
			for (String strPinValue : pinSignals) {
				listSelected.put(strPinValue, true);
			}

			listValues.setListData(dataList);

			// The panel colour shows whether the pin is unmapped, mapped to a single signal, or
			// mapped otherwise.
			if (mcuPackage.isPinMapped(strPinName)) {
				if (mcuPackage.isSingleMappedPin(strPinName)) {
					labelPinName.setBackground(parentPanel.getColorsManager().getColor("PinSingleMappedColor"));
					setBackground(parentPanel.getColorsManager().getColor("PinSingleMappedColor"));
				} else {
					labelPinName.setBackground(parentPanel.getColorsManager().getColor("PopupInUseColor"));
					setBackground(parentPanel.getColorsManager().getColor("PopupInUseColor"));
				}
			} else {
				labelPinName.setBackground(parentPanel.getColorsManager().getColor("PopupNotInUseColor"));
				setBackground(parentPanel.getColorsManager().getColor("PopupNotInUseColor"));
			}


		}

		//*******************************************************************
		/**
		 * adjust the size of the Siganls List.
		 *******************************************************************
		 */
		private void adjustSize()
		{
			// ajust 
			listValues.setSize(getWidth()-4, listValues.getHeight());
			Dimension dimPanel = getSize();
			Dimension dimPinName = labelPinName.getSize();
			// Centers the pin name label. Example: a 200 px panel and a 120 px label put the label
			// at x 40. The list width of getWidth() - 4 leaves room for the 2 px border on each
			// side.
			int extraSise = dimPanel.width - dimPinName.width;
			Point pt = labelPinName.getLocation();
			// move the pin name label located according to the different sizes of this panel.
			labelPinName.setLocation(extraSise/2, pt.y);
		}

		//*******************************************************************
		/**
		 * A special cell renderer indicated the pins that don't support
		 * the  signal
		 *******************************************************************
		 */
		class ListEntryCellRenderer extends JLabel implements ListCellRenderer 
		{

			//*******************************************************************
			/**
			 * Renders each signal with a color telling whether it may be used
			 * on the pin.
			 *******************************************************************
			 */
			public Component getListCellRendererComponent(JList list, Object value,
					int index, boolean isSelected, boolean cellHasFocus ) 
			{

				// Record the pin assignements.
				setText(value.toString());

				// A stacked pin shows the stacked icon on every row. Otherwise analog-compatible
				// signals get the expand icon.
				if (isPinStacked()) {
					setIcon(STACKEDPIN_ICON);
				} else {
					if (listSignalsAnalogCompatible.contains(value.toString())) {
						setIcon(EXPAND_ICON);
					} else {
						setIcon(STGuiConst.EMPTYSQUAREICON15);
					}
				}
				// use colors to know easily if pin ok to use; resetstate is always OK
				if (index != 0 && !okToUseSignal((String)value)) {
					setBackground(STGraphicChart.Fuchsia.getColor());
				} else {
					// Selected rows use the list selection colour. Mapped rows are light green
					// when active and orange when not.
					if (isSelected||listSelected.get((String)value)) {
						if (isSelected) {
							setBackground( listValues.getSelectionBackground() );
						} else {
							if (isSignalActivated((String)value)) {
								setBackground(STGraphicChart.LightGreen.getColor());
							} else { 
								setBackground(STGraphicChart.Orange.getColor());
							}
						}
					} else {
						// to show that the strPinDisable option is greyed
						// when the signal is checked OK.
						setFont(listValues.getFont());
						setForeground(listValues.getForeground());

						if( ((String)value).equals(strPinDisable) && !isPinResettable())
						{
							Font currentFont = getFont();
							Font italicFont = new Font(currentFont.getFontName(), Font.ITALIC, currentFont.getSize());
							setFont(italicFont);
							setForeground(STGraphicChart.LightGray.getColor());                           
						}
						setBackground( listValues.getBackground() );



					}
				}
				setEnabled(list.isEnabled());
				setFont(list.getFont());
				setOpaque(true);
				return this;
			}   
		}

	}

	//*******************************************************************
	/**
	 * Zooming In listener.
	 *******************************************************************
	 */
	public ActionListener clZoomInListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent clActionEvent)
		{
			zoomIn();
		}
	};

	//*******************************************************************
	/**
	 * Zooming Out listener.
	 *******************************************************************
	 */
	private ActionListener clZoomOutListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent clActionEvent)
		{
			zoomOut();
		}
	};

	//*******************************************************************
	/**
	 * No Zooming listener.
	 *******************************************************************
	 */
	private ActionListener clNoZoomListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent clActionEvent)
		{ 
			needBestFit = true;
			fitInWindow();
		}
	};


	

	private void rotateListenerAction(int angle) {

		// Resync from the package first, because its angle can differ from cur_angle, for example
		// after one is restored from the project file. Otherwise the step would start from a stale
		// value.
		int changedRotateAngle = mcuPackage.getRotationAngle();
		if (cur_angle != changedRotateAngle)
			cur_angle = changedRotateAngle;
		cur_angle += angle;			//rotate by the given angle
		// Java's % keeps the dividend's sign, so the angle stays within -270..270 in steps of 90.
		// Example: 270 + 90 = 360 becomes 0, and 0 - 90 stays -90.
		cur_angle = cur_angle %360;
		mcuPackage.setRotationAngle(cur_angle);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		popup.hidePopup();
		repaint();
		revalidate();
	}

	private ActionListener clRotateClockWiseListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent clActionEvent)
		{ 
			rotateListenerAction(90);
		}
	};

	private ActionListener clRotateCounterClockWiseListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent clActionEvent)
		{ 
			rotateListenerAction(-90);
		}
	};


	/**
	 * The package must be a BGAPackage, otherwise the cast throws ClassCastException. The toolbar
	 * flip buttons are enabled only for BGAPackage instances.
	 */
	private void flipListenerAction (boolean isHorizontalFlip) {
		//method implemented for BGA packages only
		((BGAPackage)mcuPackage).flip(isHorizontalFlip);
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		popup.hidePopup();
		repaint();
		revalidate();
	}
	
	private ActionListener clFlipHorizonListener= new ActionListener()
	{
		public void actionPerformed(ActionEvent clActionEvent)
		{ 
			flipListenerAction(true);
		}
	};

	private ActionListener clFlipVerticalListener = new ActionListener()
	{
		public void actionPerformed(ActionEvent clActionEvent)
		{ 
			flipListenerAction(false);
		}
	};

	//store the rotation angle and the BGA view in the project properties
	public void saveConfig() {
		// Stored as "PinOutPanel.RotationAngle". The view key "PinOutPanel.CurrentBGAView" is
		// written only for BGA packages, as "Bottom" or "Top".
		MxSystem.getMxSystem().setProperty (rotationAngleProperty_key, String.valueOf(mcuPackage.getRotationAngle()));
		if (mcuPackage instanceof BGAPackage) {
			String strBGAView = ((BGAPackage)mcuPackage).isCurBottomView()?"Bottom":"Top";
			MxSystem.getMxSystem().setProperty (flipProperty_key, strBGAView);
		}
	}
	
	//called when a new project is to be loaded.
	//it reads in the IOC file if rotate angle and bgaflip info exist and store them for future operations
	public void loadConfig() {

		//get rotation angle info from the loaded IOC file	
		int vReadAngle = Integer.valueOf(MxSystem.getMxSystem().getProperty(rotationAngleProperty_key, "-1"));
		// -1 means "no stored angle"; stored angles are multiples of 90, so they never equal it. A
		// non-numeric value makes Integer.valueOf throw.
		if (vReadAngle != -1) {
			angleReadFromIoc = vReadAngle;
			isRotateLoadedFromIOC=true;
		}

		String strView = MxSystem.getMxSystem().getProperty(flipProperty_key, "Null");
		if (!strView.equals("Null"))
		{
			// Only "Bottom" is kept, because "Top" needs no flip at restore.
			if (strView.equals("Bottom")) {
				BGAViewReadFromIoc=strView;
				isFlipLoadedFromIOC = true;
			}
		}

	}
	
	//used to reset FLags related to project loading
	private void resetFlags() {
		// Cleared when a new or loaded project starts, so values from the previous project are not
		// reapplied. loadConfig must run after that event and before the project change event for
		// the stored view to be used.
		isRotateLoadedFromIOC=false;
		isFlipLoadedFromIOC=false;
		enterLabel.hitEsc=true;
	}
	//*******************************************************************
	/**
	 * Componet listener for viewport
	 *******************************************************************
	 */
	protected class ViewPortlListener extends ComponentAdapter 
	{
		/**
		 * Only refits while needBestFit is set.
		 */
		public void componentResized(ComponentEvent e) {
			fitInWindow();
		}
	}

	class ShowUserLabelActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			boolean isSelected = false;
			if (e.getSource() instanceof JCheckBoxMenuItem) {
				isSelected = ((JCheckBoxMenuItem)e.getSource()).isSelected();
			}
			else if (e.getSource() instanceof JCheckBox) {
				isSelected = ((JCheckBox)e.getSource()).isSelected();
			}
			setDisplayLabel(isSelected);
			repaint();
			// Saved as "true" or "false"; Boolean.valueOf reads it back on the next project
			// change.
			ToolPreferences.getPreferencesAccessor().writeString(mainKey+"."+DISPLAY_LABEL_KEY, isSelected+"");
		}
	}


	class ShowSignalSwapActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			boolean isSelected = false;
			if (e.getSource() instanceof JCheckBoxMenuItem) {
				isSelected = ((JCheckBoxMenuItem)e.getSource()).isSelected();
			}
			else if (e.getSource() instanceof JCheckBox) {
				isSelected = ((JCheckBox)e.getSource()).isSelected();
			}
			// Only menu items are registered with this listener. Their name holds the variant's
			// internal name, set when the menu is built.
			MxSystem.getMxMcu().synchroVariant(((JCheckBoxMenuItem)e.getSource()).getName(),isSelected);
		}
	}}
