package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.customgui.IconsList;
import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;
import com.st.microxplorer.mxsystem.MxSystem;
import com.st.microxplorer.plugin.IPluginColorsManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Common part of the chip package drawings: the pins list with their display states, rotation, zoom,
 * hit testing and the pin editing requests that the pinout panel sends to the MCU model. Subclasses
 * lay out and draw the pins.
 */
public abstract class AbstractPackage {

    static final Logger log = Logger.getLogger(AbstractPackage.class.getName());

    protected IPluginColorsManager colorsMgr;
    protected int iCoreX, iCoreY, iCoreWidth, iCoreHeight;
    protected int coreCenterX, coreCenterY;
    /** Clockwise angle in degrees, a multiple of 90 within -270..270. */
    protected int rotationAngle = 0;
    protected int nbPinsOnX, nbPinsOnY;
    protected boolean bPinsInside;
    protected boolean bColored;
    protected String strMcuName = "", strPkgName = "";
    protected Font fontMcuName = new Font(Font.SANS_SERIF, Font.BOLD, 30);
    protected Font fontPinsName = new Font(Font.SANS_SERIF, Font.PLAIN, 24);
    protected Font fontPins = new Font(Font.DIALOG, Font.PLAIN, 12);
    protected int imgChipWidth, imgChipHeight;
    /** Chip logo, a blank 200x127 placeholder. */
    protected Image STLogo = new BufferedImage(200, 127, BufferedImage.TYPE_INT_ARGB);
    protected List<AbstractGPin> listOfPins = new ArrayList<AbstractGPin>();
    protected double scaleFactor = 1.0;
    protected boolean displayLabel;
    protected Image lockedPin = IconsList.BlackPin.getImage();
    protected int lockedPinHeight = lockedPin.getHeight(null);
    protected Image stackPin = IconsList.StackedPin.getImage();
    /** Signals of the moved pin that the alternate pin under the cursor can take. */
    private List<String> alternateBlocks = new ArrayList<String>();
    private int currentAlternateBlock = -1;

    public abstract void initGraphics(FontMetrics fm, IPluginColorsManager colMgr);

    public abstract void draw(Graphics2D g2d, int width, int height);

    /**
     * Sets the chip and package names, the number of pins on each axis and whether pins sit inside
     * the core border.
     */
    public void init(String mcuName, String packageName, int nbPinX, int nbPinY, boolean pinsInside) {
        strMcuName = mcuName;
        strPkgName = packageName;
        nbPinsOnX = nbPinX;
        nbPinsOnY = nbPinY;
        bPinsInside = pinsInside;
    }

    public abstract Dimension computeCoordinates(int virtualWidth, int virtualHeight);

    public Dimension getMcuCoreSize() {
        return new Dimension(iCoreWidth, iCoreHeight);
    }

    public abstract void setPinOut(List<Pin> pinout);

    /**
     * Returns the first run of digits of a package name ("LQFP48" gives "48"), or "0" when there is
     * none.
     */
    public static String getNumberOfPins(String packageName) {
        Matcher m = Pattern.compile("\\d+").matcher(packageName);
        return m.find() ? m.group() : "0";
    }

    public void setRotationAngle(int angle) {
        rotationAngle = angle;
    }

    public int getRotationAngle() {
        return rotationAngle;
    }

    public void setColored(boolean colored) {
        bColored = colored;
    }

    public void setScaleFactor(double zoom) {
        scaleFactor = zoom;
    }

    public void setDisplayLabel(boolean display) {
        displayLabel = display;
    }

    /**
     * One blink step: the searched pins switch between filled and empty.
     */
    public void timerTick() {
        for (AbstractGPin gpin : listOfPins) {
            if (gpin.blinking) {
                gpin.fillempty = !gpin.fillempty;
            }
        }
    }

    public void showSearchPins(List<String> pinNames) {
        for (AbstractGPin gpin : listOfPins) {
            gpin.blinking = pinNames.contains(gpin.getName());
            gpin.fillempty = gpin.blinking;
        }
    }

    public void hideSearchPins() {
        for (AbstractGPin gpin : listOfPins) {
            gpin.blinking = false;
            gpin.fillempty = false;
        }
    }

    /**
     * Undoes the zoom, then the rotation about the core centre, so a mouse point can be compared with
     * the pins' unrotated boxes.
     */
    public double[] mouseCoordToDrawingCoord(int x, int y) {
        Point2D pt = new Point2D.Double(x / scaleFactor, y / scaleFactor);
        AffineTransform.getRotateInstance(Math.toRadians(-rotationAngle), iCoreX + iCoreWidth / 2,
                iCoreY + iCoreHeight / 2).transform(pt, pt);
        return new double[] { pt.getX(), pt.getY() };
    }

    protected AbstractGPin getGPin(int x, int y) {
        for (AbstractGPin gpin : listOfPins) {
            if (gpin.contains(x, y)) {
                return gpin;
            }
        }
        return null;
    }

    protected AbstractGPin getGPin(String pinName) {
        for (AbstractGPin gpin : listOfPins) {
            if (gpin.getName().equals(pinName)) {
                return gpin;
            }
        }
        return null;
    }

    public boolean onPinLocation(int x, int y) {
        return getGPin(x, y) != null;
    }

    public String getPinName(int x, int y) {
        AbstractGPin gpin = getGPin(x, y);
        return gpin == null ? null : gpin.getName();
    }

    /**
     * Pin status shown when hovering: name and position, then the label or the mapped signals, then
     * the lock and stack states, one per line.
     */
    public String getPinTooltipStatus(int x, int y) {
        AbstractGPin gpin = getGPin(x, y);
        if (gpin == null) {
            return "";
        }
        Pin pin = gpin.pin;
        String status = pin.getName() + " (position " + pin.getPosition() + ")";
        if (gpin.isMapped()) {
            status += "\n" + String.join(" ", gpin.getMappedSignals());
        } else {
            status += "\nNot used";
        }
        if (!pin.getPinLabel().isEmpty()) {
            status += "\nLabel: " + pin.getPinLabel();
        }
        if (pin.isLocked()) {
            status += "\nLocked";
        }
        if (pin.isStacked()) {
            status += "\nStacked";
        }
        return status;
    }

    public boolean isPinMapped(String pinName) {
        return getGPin(pinName).isMapped();
    }

    public boolean isSingleMappedPin(String pinName) {
        return getGPin(pinName).isSingleMapped();
    }

    public boolean isReservedPin(String pinName) {
        return getGPin(pinName).isReservedPin();
    }

    public boolean isPinLocked(String pinName) {
        return getGPin(pinName).isLocked();
    }

    /**
     * Marks the other pins that can take one of the pin's mapped peripheral signals.
     *
     * @return false when there is none
     */
    public boolean showAlternatePins(String pinName) {
        List<String> signals = getPeripheralSignals(pinName);
        boolean found = false;
        for (AbstractGPin gpin : listOfPins) {
            if (gpin.getName().equals(pinName)) {
                continue;
            }
            for (Signal signal : gpin.pin.getSignals()) {
                if (signals.contains(signal.getName())) {
                    gpin.alternatePin = true;
                    found = true;
                }
            }
        }
        return found;
    }

    /** IO signals may sit on any number of pins, so only the others can move. */
    private List<String> getPeripheralSignals(String pinName) {
        List<String> signals = new ArrayList<String>();
        for (Signal signal : getGPin(pinName).pin.getMappedSignals()) {
            if (!signal.isIOSignal()) {
                signals.add(signal.getName());
            }
        }
        return signals;
    }

    public void hideAlternatePins() {
        for (AbstractGPin gpin : listOfPins) {
            gpin.alternatePin = false;
        }
    }

    public boolean onAlternatePinLocation(int x, int y) {
        AbstractGPin gpin = getGPin(x, y);
        return gpin != null && gpin.alternatePin;
    }

    /**
     * Each signal of the moved pin that the pin under the cursor can take is one block.
     *
     * @return the number of blocks
     */
    public int computeAlternateBlocks(String movedPin, String pinUnderCursor) {
        alternateBlocks.clear();
        List<String> targetSignals = getSignalsOnPin(pinUnderCursor);
        for (String signal : getPeripheralSignals(movedPin)) {
            if (targetSignals.contains(signal)) {
                alternateBlocks.add(signal);
            }
        }
        for (AbstractGPin gpin : listOfPins) {
            gpin.alternatePinBlock = false;
        }
        getGPin(pinUnderCursor).alternatePinBlock = true;
        return alternateBlocks.size();
    }

    public void showAlternateBlock(int index) {
        currentAlternateBlock = index;
    }

    public void hideAlternateBlock() {
        currentAlternateBlock = -1;
        for (AbstractGPin gpin : listOfPins) {
            gpin.alternatePinBlock = false;
        }
    }

    /**
     * Maps the shown block's signal on the alternate pin; the model unmaps it from the moved pin.
     */
    public void moveToCurrentAlternateBlock(String movedPin) {
        if (currentAlternateBlock < 0 || currentAlternateBlock >= alternateBlocks.size()) {
            return;
        }
        for (AbstractGPin gpin : listOfPins) {
            if (gpin.alternatePinBlock) {
                log.debug("move " + alternateBlocks.get(currentAlternateBlock) + " from " + movedPin + " to " + gpin.getName());
                setSignalOnPin(gpin.getName(), alternateBlocks.get(currentAlternateBlock));
                return;
            }
        }
    }

    public void showBlockBeingMoved(String pinName) {
        getGPin(pinName).movedPinBlock = true;
    }

    public void hideBlockBeingMoved() {
        for (AbstractGPin gpin : listOfPins) {
            gpin.movedPinBlock = false;
        }
    }

    public void setSignalOnPin(String pinName, String signalName) {
        getGPin(pinName).pin.mapSignal(MxSystem.getMxMcu().getSignal(signalName));
    }

    public void resetSignalOnPin(String pinName) {
        getGPin(pinName).pin.reset();
    }

    public void resetSignalOnPin(String pinName, String signalName) {
        getGPin(pinName).pin.unmapSignal(MxSystem.getMxMcu().getSignal(signalName));
    }

    public List<String> getSignalsOnPin(String pinName) {
        List<String> names = new ArrayList<String>();
        for (Signal signal : getGPin(pinName).pin.getSignals()) {
            names.add(signal.getName());
        }
        return names;
    }

    public List<String> getSignalMappedOnPin(String pinName) {
        return getGPin(pinName).getMappedSignals();
    }

    /** Core filled with a diagonal gradient from dark grey to black. */
    protected void setMcuCoreGradientEffect(Graphics2D g2d) {
        g2d.setPaint(new GradientPaint(iCoreX, iCoreY, STGraphicChart.DarkGray.getColor(), iCoreX + iCoreWidth,
                iCoreY + iCoreHeight, STGraphicChart.Black.getColor()));
    }

    /** Bevel inside the core border: light on the top and left edges, dark on the others. */
    protected void drawMcuCore3DEffect(Graphics2D g2d, int margin) {
        int left = iCoreX + margin, top = iCoreY + margin;
        int right = iCoreX + iCoreWidth - margin, bottom = iCoreY + iCoreHeight - margin;
        g2d.setColor(STGraphicChart.LightGray.getColor());
        g2d.drawLine(left, top, right, top);
        g2d.drawLine(left, top, left, bottom);
        g2d.setColor(STGraphicChart.DarkGray.getColor());
        g2d.drawLine(left, bottom, right, bottom);
        g2d.drawLine(right, top, right, bottom);
    }

    protected void drawString(Graphics2D g2d, String str, double[] at) {
        g2d.drawString(str, (float) at[0], (float) at[1]);
    }

    /**
     * Background and text colours of a pin for its first matching state, in the order Package.GPin
     * draws them: blinking, then (coloured drawing only) power, reserved, block, alternate, moved,
     * single-mapped, mapped, mono-IO, not in use.
     *
     * @return {background, text}; background is null when the pin is not filled
     */
    protected Color[] getPinColors(AbstractGPin gpin) {
        String[] names;
        if (gpin.blinking && gpin.fillempty) {
            return new Color[] { STGraphicChart.Black.getColor(), STGraphicChart.White.getColor() };
        } else if (!bColored) {
            return new Color[] { null, STGraphicChart.Black.getColor() };
        } else if (gpin.isPowerPin()) {
            names = new String[] { "PinAlimBkgColor", "PinAlimTextColor" };
        } else if (gpin.isReservedPin()) {
            names = new String[] { "ReservedPinBkgColor", "ReservedPinTxtColor" };
        } else if (gpin.alternatePinBlock) {
            names = new String[] { "BlockPinBkgColor", "BlockPinTxtColor" };
        } else if (gpin.alternatePin) {
            names = new String[] { "AlternatePinBkgColor", "AlternatePinTxtColor" };
        } else if (gpin.movedPinBlock) {
            names = new String[] { "PinMovedBkgColor", "PinMovedTxtColor" };
        } else if (gpin.isSingleMapped()) {
            names = new String[] { "PinSingleMappedColor", "PinNotInUseTxtColor" };
        } else if (gpin.isMapped()) {
            names = new String[] { "InUseColor", "PinInUseTxtColor" };
        } else if (gpin.isMonoIOPin()) {
            names = new String[] { "MonoIOPinBkgColor", "ReservedPinTxtColor" };
        } else {
            names = new String[] { "NotInUseColor", "PinNotInUseTxtColor" };
        }
        return new Color[] { colorsMgr.getColor(names[0]), colorsMgr.getColor(names[1]) };
    }

    /**
     * Draws str centred on the point (dx, dy) away from (cx, cy), both offsets taken on the screen
     * axes, so the text reads upright whatever the package rotation.
     */
    protected void drawUprightString(Graphics2D g2d, String str, double cx, double cy, double dx, double dy) {
        AffineTransform old = g2d.getTransform();
        g2d.translate(cx, cy);
        g2d.rotate(Math.toRadians(-rotationAngle));
        FontMetrics fm = g2d.getFontMetrics();
        drawString(g2d, str, new double[] { dx - fm.stringWidth(str) / 2.0, dy + (fm.getAscent() - fm.getDescent()) / 2.0 });
        g2d.setTransform(old);
    }
}
