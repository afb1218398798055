/*
 * Lays out and paints a chip package as a core rectangle with pins on up to four sides. The
 * expected call order is initGraphics, then init, then setPinOut, then computeCoordinates, then
 * draw. initGraphics sets the pin width from the font height. setPinOut wraps every Pin in a GPin.
 * computeCoordinates sizes the core, centres it in the virtual area and gives each GPin its
 * rectangle and side. draw paints the core, the logo and the names, then asks each GPin to paint
 * itself and its name and signal labels, and finally paints the stack and lock icons. Rotation is
 * applied around the core centre, and pins counter-rotate their text so it stays readable.
 */
package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.plugin.IPluginColorsManager;
import com.st.microxplorer.util.MXGuiUtils;
import com.st.microxplorer.util.RulesEngine;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Pins are numbered counter-clockwise by list index. The left side runs top to bottom, the bottom
 * side left to right, the right side bottom to top and the top side right to left.
 */
public class Package extends AbstractPackage {

    static final Logger log = Logger.getLogger(Package.class.getName());
    /**
     * Side of the core a pin sits on. It picks the text anchor, the text rotation and where the
     * label and icons go in GPin.
     */
    public static enum pinLayout {HORIZ_LEFT, HORIZ_RIGHT, VERT_UPPER, VERT_LOWER};
    /**
     * Margin kept on each side of the core for signal labels when computeCoordinates builds the
     * overall drawing size.
     */
    private final int maxSignalNameSize = 140; //!< specify max signal name size (in pixels)
    /**
     * Length of a pin across the core edge (its protrusion). Pins placed inside the core also eat
     * this much into it.
     */
    private final int iPinHeight = 36; //!< specify height of a pin

    /**
     * Extent of a pin along the core edge, derived from the font height. It is valid only after
     * initGraphics.
     */
    private int iPinWidth;    //!< specify width of a pin
    int iSpaceBetweenPins = 2; //!< specify pixel space (horizontal or vertical) between pins
    /**
     * Padding in pixels between a pin's border and its short-name text.
     */
    int iExtraFont = 2;  
    /**
     * Longest label width, in pixels, among pins whose side ends up at the bottom of a rotated
     * view. draw resets it and drawPin raises it, and the rotation caption is then pushed below
     * it.
     */
    int maxPinValueSize;
    
    /**
     * Inset used by the core's 3D effect. It is also subtracted twice from the core size when
     * fitting the logo.
     */
    final int spaceFor3DEffects =9;
    /**
     * Core plus pins on both sides, refreshed at the end of every draw.
     */
    private Dimension maxDim = new Dimension(0, 0);
    /**
     * Logo scale chosen in computeCoordinates. draw reuses it to scale the chip and package name
     * fonts.
     */
    private float coeff; //!< dimension coefficient
    private int iFontHeight;
    
    /**
     * Must run before computeCoordinates, because iPinWidth feeds every core size computation.
     * Example: a font height of 14 gives a pin width of 14 + 2*2 = 18.
     */
    @Override
    public void initGraphics(FontMetrics fm, IPluginColorsManager colMgr) {
        iFontHeight = fm.getHeight();  
        iPinWidth = iFontHeight + 2*iExtraFont;
        colorsMgr= colMgr;
         
    }

    /**
     * Assumes computeCoordinates already ran, since it reads the core position, coeff and the logo
     * size. It paints the core, the texts and the logo, then all pins, then the icons in a second
     * pass so that no later pin covers an earlier pin's icon.
     */
    @Override
    public void draw(Graphics2D g2d, int width, int height) {
        // The centre is recomputed on each draw so the rotation pivots on the current core
        // position.
        coreCenterX = iCoreX + iCoreWidth / 2;
        coreCenterY = iCoreY + iCoreHeight / 2;
        // The rotation stays on g2d for everything drawn afterwards, including the pins.
        if (rotationAngle != 0) {
            g2d.rotate(Math.toRadians(rotationAngle), coreCenterX, coreCenterY);
        }
        g2d.setColor(STGraphicChart.Black.getColor());
        // With no pins on either axis, nothing is painted and only maxDim is updated.
        if (nbPinsOnX != 0 || nbPinsOnY != 0) {
            if (bPinsInside) {
                RenderingHints rh = g2d.getRenderingHints();
                rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setRenderingHints(rh);
            }
            // Colored mode replaces the solid black fill with a gradient before fillRect.
            if (bColored) {
               setMcuCoreGradientEffect(g2d);
             
            }

            g2d.fillRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);
           
            g2d.setColor(colorsMgr.getColor("ChipBorderColor"));
            
            g2d.drawRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);
            // The 3D effect is drawn only for outside pins, where the core edge is not covered by
            // pins.
            if (!bPinsInside && bColored) {
                drawMcuCore3DEffect(g2d, spaceFor3DEffects);
            }

            if (!bPinsInside) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            
            // Caps both pin loops at the number of layout slots, so extra list entries beyond the
            // four sides are never drawn.
            int iNbPins = 2 * nbPinsOnX + 2 * nbPinsOnY;

             
            String strMcu = strMcuName;
            // The name font scales with the logo coefficient, so names grow and shrink with the
            // core.
            float size = fontMcuName.getSize2D() * coeff;
            Font derivedFont = fontMcuName.deriveFont(size);

            int iMcuLength = g2d.getFontMetrics(derivedFont).stringWidth(strMcu);
            g2d.setFont(derivedFont);
            g2d.setColor(colorsMgr.getColor("ChipTextColor"));
            // The logo is centred on height/2, so the baseline lands 1.5 font sizes below the
            // logo's bottom edge; the package name below sits 3 font sizes below it.
            g2d.drawString(strMcu, (width - iMcuLength) / 2, (height + 3 * size +  imgChipHeight) / 2);
            derivedFont = fontPinsName.deriveFont(size);
            int iPinsLength = g2d.getFontMetrics(derivedFont).stringWidth(strPkgName);
            g2d.setFont(derivedFont);
            g2d.drawString(strPkgName, (width - iPinsLength) / 2, (height + 6 * size +  imgChipHeight) / 2);

            // An OutOfMemoryError while drawing the logo image is logged and painting goes on
            // without the logo.
            try {
                g2d.drawImage(STLogo, (width - imgChipWidth) / 2, (height - imgChipHeight) / 2, imgChipWidth, imgChipHeight, null);
            } catch (OutOfMemoryError ex) {
                log.error("Out of Memory Error:" + ex);
            }
            g2d.setFont(fontPins);
            Composite oldComp = null;
            Stroke defaultStroke = null;
            // For inside pins, the current stroke and composite are saved so they can be restored
            // after the pins change them. The borders are dashed 3 px on, 3 px off.
            if (bPinsInside) {
                oldComp = g2d.getComposite();
                defaultStroke = g2d.getStroke();
                float thickness = 1;
                float[] dash1 = {3f, 3f};
                g2d.setStroke(new BasicStroke(thickness, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f));
            }
            // Reset before the pin loop, because each drawPin call may only raise it.
            maxPinValueSize=0;
            int iPinIndex = 0;
            for (Iterator<AbstractGPin> it = listOfPins.iterator(); it.hasNext() && iPinIndex < iNbPins; iPinIndex++) {
                GPin pin = (GPin) it.next();
                pin.drawPin(g2d);
            }
            iPinIndex = 0;
            // drawPin leaves a half-transparent composite for inside pins, so it is set back to
            // opaque before the icons are painted.
            if (bPinsInside) {
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1F));
            }
            g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            for (Iterator<AbstractGPin> it = listOfPins.iterator(); it.hasNext() && iPinIndex < iNbPins; iPinIndex++) {
                GPin pin = (GPin) it.next();
                // A stacked pin shows only the stack icon, even if it is also locked.
                if (pin.isStacked()) {
                    pin.drawStackIcon(g2d);
                } else if (pin.isLocked()) {
                    pin.drawLockIcon(g2d);
                }
            }
           
            if (bPinsInside) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
                g2d.setStroke(defaultStroke);
                g2d.setComposite(oldComp);
            }
            // Builds a caption such as "(Rotated  +90°)" for positive angles or "(Rotated  -90°)"
            // for negative ones.
            if (rotationAngle != 0) {
                String strToDraw = "(Rotated  ";
                if (rotationAngle>0) {
                strToDraw+="+"+rotationAngle+"°)";
                }
                else {
                strToDraw+=rotationAngle+"°)";    
                }
                // Divided by scaleFactor rather than multiplied by coeff, so this caption does not
                // follow the logo scale.
                size = fontMcuName.getSize2D()/(float) scaleFactor;
                derivedFont = fontMcuName.deriveFont(size);
                int strLen = g2d.getFontMetrics(derivedFont).stringWidth(strToDraw);
                int fontHeight = g2d.getFontMetrics(derivedFont).getHeight();
                // The caption goes below the bottom pins and the longest bottom-side label, plus
                // its own height and a 30 px gap. Inside pins do not protrude, so their pin length
                // is taken back off.
                double ptDrawAt_y = iCoreY + iCoreHeight + iPinHeight + maxPinValueSize + fontHeight + 30;
                if (bPinsInside) {
                    ptDrawAt_y -= iPinHeight;
                }
                double ptDrawAt_x = (width - strLen) / 2;
                double ptDrawAt[] = { ptDrawAt_x, ptDrawAt_y};                
                g2d.setFont(derivedFont);
                g2d.setColor(STGraphicChart.Black.getColor());
                drawString(g2d, strToDraw, ptDrawAt);
               
            }
        }
        // Core extent plus one pin length on each side.
        maxDim.setSize(iCoreWidth + 2 * (iPinHeight), iCoreHeight + 2 * (iPinHeight));
    }

    /**
     * sets init parameters common to all plugins.
     *
     * @param McuName the chip name
     * @param packageName the package name
     * @param iNbPinX the number of pins on the X axis
     * @param iNbPinY the number of pins on the Y axis
     * @param bPinIn set to true to draw pins inside core border, false otherwise
     */
    @Override
    public void init(String McuName, String packageName, int iNbPinX, int iNbPinY, boolean bPinIn) {
        // Only stores the values. computeCoordinates reads the pin counts and the inside flag
        // later.
        strMcuName = McuName;      
        strPkgName = packageName;
        nbPinsOnX = iNbPinX;
        nbPinsOnY = iNbPinY;
        bPinsInside = bPinIn;

     
    }

    /**
     * computes package coordinates based on package characteristics.
     *
     * @return the overall drawing dimension
     */
    @Override
    public Dimension computeCoordinates(int virtualWidth, int virtualHeight) {
        // For inside pins with side pins present, the side pin rows start one pin length in,
        // leaving the corners to the top and bottom pins. The core also grows by that length at
        // each end.
        int iDeltaMCU;
        if (bPinsInside && nbPinsOnY != 0) {
            iDeltaMCU = iPinHeight;
        } else {
            iDeltaMCU = 0; }
        // Core length along an axis is n pins plus n+1 gaps. Example: 10 pins of width 18 with
        // gaps of 2 give 10*18 + 11*2 = 202.
        iCoreWidth = nbPinsOnX * iPinWidth + (nbPinsOnX + 1) * iSpaceBetweenPins + 2 * iDeltaMCU;
        // A package with pins only on the top and bottom gets a core half as tall as it is wide.
        if (nbPinsOnY == 0) {
            iCoreWidth = nbPinsOnX * iPinWidth + (nbPinsOnX + 1) * iSpaceBetweenPins + 2 * iDeltaMCU;
            iCoreHeight = iCoreWidth / 2;
        } else if (nbPinsOnX == 0) {
            iCoreHeight = nbPinsOnY * iPinWidth + (nbPinsOnY + 1) * iSpaceBetweenPins + 2 * iDeltaMCU;
            iCoreWidth = iCoreHeight / 2;
        } else if (nbPinsOnY == nbPinsOnX) {
            iCoreWidth = nbPinsOnX * iPinWidth + (nbPinsOnX + 1) * iSpaceBetweenPins + 2 * iDeltaMCU;
            iCoreHeight = iCoreWidth;
        } else {
            iCoreWidth = nbPinsOnX * iPinWidth + (nbPinsOnX + 1) * iSpaceBetweenPins + 2 * iDeltaMCU;
            iCoreHeight = nbPinsOnY * iPinWidth + (nbPinsOnY + 1) * iSpaceBetweenPins + 2 * iDeltaMCU;
        }
        int prettyWidth;
        int prettyHeight;
        // The overall size adds the pin length and the label margin on both sides. Example: a 202
        // px core with outside pins gives 202 + 72 + 280 = 554.
        if (nbPinsOnX == 0) {
            prettyWidth = iCoreWidth + 2 * iPinHeight + 2 * maxSignalNameSize;
            prettyHeight = prettyWidth;
         
        } else if (!bPinsInside) {
            prettyWidth = iCoreWidth + 2 * iPinHeight + 2 * maxSignalNameSize;
            prettyHeight = iCoreHeight + 2 * iPinHeight + 2 * maxSignalNameSize;
        } else {        
            prettyWidth = iCoreWidth + 2 * maxSignalNameSize;
            prettyHeight = iCoreHeight + 2 * maxSignalNameSize;
        }
        int availableWidthForSTLogo;
        int availableHeightForSTLogo;
        // The logo gets 90% of the inset core when only the left and right sides have pins, 70% of
        // the area left inside inside pins, and otherwise 50% of the inset core.
        if (nbPinsOnX == 0) {
            availableWidthForSTLogo = (iCoreWidth - spaceFor3DEffects * 2) * 90 / 100;
            availableHeightForSTLogo = (iCoreHeight - spaceFor3DEffects * 2) * 90 / 100;
        } 
        else if (bPinsInside) {
            availableWidthForSTLogo = (iCoreWidth - 2 * iPinHeight) * 70 / 100;
            availableHeightForSTLogo = (iCoreHeight - 2 * iPinHeight) * 70 / 100;
        } 
        else {
            availableWidthForSTLogo = (iCoreWidth - spaceFor3DEffects * 2) * 50 / 100;
            availableHeightForSTLogo = (iCoreHeight - spaceFor3DEffects * 2) * 50 / 100;
        }
        // The logo has a 200 by 127 aspect. Taking the smaller ratio keeps it inside both limits.
        // Example: a 92 by 92 area gives ratios 0.46 and 0.72, so coeff is 0.46 and the logo is 92
        // by 58.
        float widthredim = availableWidthForSTLogo / (float) 200;
        float heightredim = availableHeightForSTLogo / (float) 127;
        coeff = Math.min(widthredim, heightredim);
        imgChipWidth = Math.round(200 * coeff);
        imgChipHeight = Math.round(127 * coeff);
        // Centres the core in the virtual area. draw relies on this when it centres texts on the
        // full width and height.
        iCoreX = (virtualWidth - iCoreWidth) / 2;
        iCoreY = (virtualHeight - iCoreHeight) / 2;
        int iLeftX, iRightX;
        // Inside pins line up with the core's left and right edges. Outside pins sit one pin
        // length beyond them.
        if (bPinsInside) {
            iLeftX = iCoreX;
            iRightX = iCoreX + iCoreWidth - iPinHeight;
        } else {
            iLeftX = iCoreX - iPinHeight;
            iRightX = iCoreX + iCoreWidth;
        }
        int iLeft, iRight;
        // The first side pin starts one gap below the core top, plus iDeltaMCU for inside pins.
        int iPosY = iCoreY + iSpaceBetweenPins + iDeltaMCU;
        // The right side is filled top down from the highest right-side index. This makes its
        // numbering run bottom to top and keeps the counter-clockwise order.
        iRight = nbPinsOnX + 2 * nbPinsOnY - 1;
        for (iLeft = 0; iLeft < nbPinsOnY; iLeft++) {
            if (iLeft > 0) {
                iPosY = iPosY + iSpaceBetweenPins + iPinWidth;
            }
            // Index checks skip slots for which the list has no pin, so a short pin list leaves
            // the later slots empty.
            if (iLeft < listOfPins.size()) {
                GPin pin = (GPin) listOfPins.get(iLeft);
                pin.setCoord(iLeftX, iPosY, iPinWidth, iPinHeight, pinLayout.HORIZ_LEFT);
                listOfPins.set(iLeft, pin);
            }
            if (iRight < listOfPins.size()) {
                GPin pin = (GPin) listOfPins.get(iRight);
                pin.setCoord(iRightX, iPosY, iPinWidth, iPinHeight, pinLayout.HORIZ_RIGHT);
                listOfPins.set(iRight, pin);
            }
            iRight--;
        }
        // Top and bottom pins follow the same inside and outside rule as the side pins.
        int iUpperY, iLowerY;
        if (bPinsInside) {
            iUpperY = iCoreY;
            iLowerY = iCoreY + iCoreHeight - iPinHeight;
        } else {
            iUpperY = iCoreY - iPinHeight;
            iLowerY = iCoreY + iCoreHeight;
        }
        int iUpper, iLower;
        // Top and bottom pins start one gap right of the core's left edge, plus iDeltaMCU.
        int iPosX = iCoreX + iSpaceBetweenPins + iDeltaMCU;
        // Both branches start the top side's index at 2*X + 2*Y - 1 when the list has exactly that
        // many pins. It then counts down as pins move right, so the top side numbers right to
        // left.
        iUpper = listOfPins.size() - 1;
        if (listOfPins.size() != 2 * nbPinsOnY + 2 * nbPinsOnX) {
            iUpper = 2 * nbPinsOnY + 2 * nbPinsOnX - 1;
        }
        // Vertical pins get iPinHeight as width and iPinWidth as height. This is the opposite of
        // side pins, because drawing treats height as the horizontal extent.
        for (iLower = 0; iLower < nbPinsOnX; iLower++) {
            if (iLower > 0) {
                iPosX = iPosX + iSpaceBetweenPins + iPinWidth;
            }
            if (iUpper < listOfPins.size()) {
                GPin pin = (GPin) listOfPins.get(iUpper);
                pin.setCoord(iPosX, iUpperY, iPinHeight, iPinWidth, pinLayout.VERT_UPPER);
                listOfPins.set(iUpper, pin);
            }
            // The bottom side takes indices Y to Y+X-1, left to right, right after the left side.
            if (iLower + nbPinsOnY < listOfPins.size()) {
                GPin pin = (GPin) listOfPins.get(iLower + nbPinsOnY);
                pin.setCoord(iPosX, iLowerY, iPinHeight, iPinWidth, pinLayout.VERT_LOWER);
                listOfPins.set(iLower + nbPinsOnY, pin);
            }
            iUpper--;
        }
        // The returned size includes label margins, while maxDim in draw does not.
        return new Dimension(prettyWidth, prettyHeight);
    }

    /**
     * Valid only after computeCoordinates has set the core dimensions.
     */
    @Override
    public Dimension getMcuCoreSize() {
  
        return new Dimension(iCoreWidth, iCoreHeight);
    }

    /**
     * Replaces all GPins, so computeCoordinates must run again before draw. Otherwise new pins
     * have no side and the switch in drawPin would throw NullPointerException.
     */
    @Override
    public void setPinOut(List<Pin> pinout) {
        listOfPins.clear();
        for (Pin pin : pinout) {
            listOfPins.add(new GPin(pin));
        }

    }

    /**
     * Pin graphic placed by setCoord. The horizontal on-screen extent is the height field and the
     * vertical extent is the width field, as used by contains and every fillRect and drawRect.
     */
    public class GPin extends AbstractGPin {

        private String strPinShortName;
        int pinNb;
        private pinLayout axe;

        /**
         * The position string is parsed as an integer. A non-numeric position throws
         * NumberFormatException. Pin number 1 later gets the circle marker.
         */
        private GPin(Pin pinparam) {
            super(pinparam);
            String pos = pin.getPosition();
            pinNb = Integer.valueOf(pos);
        }

        public int getNumber() {
            return pinNb;
        }

        @Override
        public boolean contains(int x, int y) {
            // Rectangle takes height as the width argument, matching how the pin is painted.
            Rectangle rect = new Rectangle(this.x, this.y, this.height, this.width);
            return rect.contains(x, y);
        }

        /**
         * Paints the background, border, short name and label of one pin in the side's
         * orientation, then restores the transform. It may leave the color and composite changed
         * for the next pin.
         */
        @Override
        public void drawPin(Graphics2D g2d) {
            Color textColor = STGraphicChart.Black.getColor();
            // Inside pins overlap the core, so they are drawn half transparent.
            if (bPinsInside) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            } else {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            }

            // The blinking highlight overrides every colored state: a black fill with white text.
            if (blinking && fillempty) {
                g2d.setColor(STGraphicChart.Black.getColor());
                g2d.fillRect(x, y, this.height, this.width);
                textColor= STGraphicChart.White.getColor();

            }
            else if (bColored) {
            

                // The first matching state wins, in this order: power, reserved, block, alternate,
                // moved, single mapped, mapped, mono I/O, then not in use. Without bColored, no
                // fill is drawn and the text stays black.
                if (isPowerPin()) {
                    g2d.setColor(colorsMgr.getColor("PinAlimBkgColor"));
                    g2d.fillRect(x, y, this.height, this.width);
                    textColor= colorsMgr.getColor("PinAlimTextColor");
                
                } else if (isReservedPin()) {
                    g2d.setColor(colorsMgr.getColor("ReservedPinBkgColor"));
                    g2d.fillRect(x, y, this.height, this.width);
                    textColor= colorsMgr.getColor("ReservedPinTxtColor");
                 
                }  else if (alternatePinBlock) {
                    g2d.setColor(colorsMgr.getColor("BlockPinBkgColor"));
                    g2d.fillRect(x, y, this.height, this.width);
                    textColor= colorsMgr.getColor("BlockPinTxtColor");
                   
                } else  if (alternatePin) {
                    g2d.setColor(colorsMgr.getColor("AlternatePinBkgColor"));
                    g2d.fillRect(x, y, this.height, this.width);
                    textColor= colorsMgr.getColor("AlternatePinTxtColor");
                  
                } else if (movedPinBlock) {
                    g2d.setColor(colorsMgr.getColor("PinMovedBkgColor"));
                    g2d.fillRect(x, y, this.height, this.width);
                    textColor= colorsMgr.getColor("PinMovedTxtColor");
        
                } else if (isSingleMapped()) {
                    g2d.setColor(colorsMgr.getColor("PinSingleMappedColor"));
                    g2d.fillRect(x, y, this.height, this.width);
                    textColor= colorsMgr.getColor("PinNotInUseTxtColor");
 
                } else if (isMapped()) {
                    g2d.setColor(colorsMgr.getColor("InUseColor"));
                    g2d.fillRect(x, y, this.height, this.width);
                    textColor= colorsMgr.getColor("PinInUseTxtColor");
               
                } else if  (isMonoIOPin()) {
                    g2d.setColor(colorsMgr.getColor("MonoIOPinBkgColor"));
                    g2d.fillRect(x, y, this.height, this.width);
                    textColor= colorsMgr.getColor("ReservedPinTxtColor");
                
                } else {
                    g2d.setColor(colorsMgr.getColor("NotInUseColor"));
                    g2d.fillRect(x, y, this.height, this.width);
                    textColor= colorsMgr.getColor("PinNotInUseTxtColor");
                
                }
           
            }
            // A pin tag also counts as in use, so tagged pins always get their label drawn.
            boolean bInUse = isMapped();
            g2d.setColor(colorsMgr.getColor("ChipBorderColor"));
         
            g2d.drawRect(x, y, this.height, this.width);
            g2d.setColor(textColor);
            // Saved so the per-side rotations below can be undone before the pin-1 marker is
            // drawn.
            AffineTransform aTOld = g2d.getTransform();
            AffineTransform aTNew;
            if (!bPinsInside) {
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            }
            FontMetrics fontMetrics = g2d.getFontMetrics();
            // The short name is recomputed only when the horizontal scale changes, because text
            // widths depend on it. Otherwise the cached value is reused.
            if (aTOld.getScaleX() != scaleOnX) {
                scaleOnX = aTOld.getScaleX();
                strPinShortName = "";
                String strPinName = getName();
                // Names at least 32 px wide (36 minus twice the 2 px padding) are cut and given a
                // ".." suffix. Narrower names are kept whole.
                if (fontMetrics.stringWidth(strPinName) >= iPinHeight - 2 * iExtraFont) {
                    String strReversedPrefix = "..";
                    // strReversedPrefix holds the prefix's characters in reverse order before "..",
                    // so its width is used as the prefix's width. The loop stops before the
                    // character that would make it overflow.
                    for (int i = 0; i < strPinName.length(); i++) {
                        strReversedPrefix = strPinName.charAt(i) + strReversedPrefix;
                        if (fontMetrics.stringWidth(strReversedPrefix) + 2 * iExtraFont > iPinHeight) {
                            break;
                        }
                        strPinShortName = strPinShortName + strPinName.charAt(i);
                    }
                    strPinShortName = strPinShortName + "..";
                } else {
                    strPinShortName = strPinName;
                }
            }
            // signals collects the mapped signal names for the status image lookup. It stays empty
            // when a label is shown instead.
            String strTagPin = "", strPinValue = "";
            HashSet<String> signals = new HashSet<>();

            if (!pin.getPinTag().isEmpty() ) {
                strTagPin = "[" + pin.getPinTag() + "]";
                bInUse = true;
            }
            // A non-empty label replaces the space-joined list of mapped signals when label
            // display is on.
            if (displayLabel && !pin.getPinLabel().isEmpty() ) { 
                strPinValue = pin.getPinLabel();
            } else {
                for (String sig : getMappedSignals()) {
                    if (!strPinValue.isEmpty()) {
                        strPinValue += " " + sig;
                    } else {
                        strPinValue = sig;
                    }
                    signals.add(sig);
                }
            }
            // The width includes the tag when there is one, because the tag is drawn on the same
            // line as the value.
            int ptPinShortName_x, ptPinShortName_y, iStrLength = fontMetrics.stringWidth(strPinValue);
            if (!pin.getPinTag().isEmpty()) {
                iStrLength = fontMetrics.stringWidth(strPinValue + " " + strTagPin);
            }
                 
            // A 12 by 12 status image is chosen by the rules engine from the pin name and its
            // signals. It is drawn only when not null.
            Image image = MXGuiUtils.getImage(RulesEngine.getResult(pin.getName(), signals), 12, 12);
            int iXCircle = 0, iYCircle = 0;

            boolean bVertLower = false;
            // Each case sets the name anchor and, when the rotated chip would show the text upside
            // down, a transform around that anchor. In those flipped cases it moves the label to
            // the other side and swaps the order of value and tag, so the text still reads outward
            // from the pin.
            switch (axe) {
                case HORIZ_LEFT:
                    ptPinShortName_x = x + iExtraFont;
                    ptPinShortName_y = y + width - 2 * iExtraFont;
                    // For rotations of 90 and 180 degrees (and -270 and -180), the text is turned
                    // by pi around an anchor at the opposite corner so it reads upright on screen.
                    if (rotationAngle == 90 || rotationAngle == -270 || rotationAngle == 180 || rotationAngle == -180) {
                        ptPinShortName_x = x + height - iExtraFont;
                        ptPinShortName_y = y + 2 * iExtraFont;
                        aTNew = new AffineTransform();
                        aTNew.rotate(Math.PI, ptPinShortName_x, ptPinShortName_y);
                        g2d.transform(aTNew);
                    }
                    g2d.drawString(strPinShortName, ptPinShortName_x, ptPinShortName_y);
                    g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));
                    // The pin-1 marker sits 15 px to the right of a left pin, toward the core.
                    iXCircle = x + height + 15;
                    iYCircle = y + width / 2 + 5;
                    if (bInUse) {
                        if (bPinsInside) {
                            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                        }
                        // The label ends 10 px left of the pin. Its width includes the tag.
                        int ptPinValue_x = x - iStrLength - 10;
                       
                        if (rotationAngle != 90 &&  rotationAngle != -270 &&  rotationAngle != 180 &&  rotationAngle != -180) {
                            strPinValue += " " + strTagPin;
                        } else {
                            ptPinValue_x = ptPinShortName_x + (height - iExtraFont) + 10;
                            strPinValue = strTagPin + " " + strPinValue;
                        }
                        if (image!=null) {
                            g2d.drawImage(image, ptPinValue_x, ptPinShortName_y, null);                             
                        }
                        g2d.drawString(strPinValue, ptPinValue_x, ptPinShortName_y);
                    }
                    // With a 270 or -90 degree rotation the left side ends up at the bottom, so
                    // its label length counts toward the caption offset.
                    if (rotationAngle == 270 || rotationAngle == -90) {
                        bVertLower = true;
                    }
                    break;
                // Same anchors as the left side, but the label starts 10 px to the right of the
                // pin.
                case HORIZ_RIGHT:
                    ptPinShortName_x = x + iExtraFont;
                    ptPinShortName_y = y + width - 2 * iExtraFont;
                    if (rotationAngle == 90 || rotationAngle == -270 || rotationAngle == 180 || rotationAngle == -180) {
                        ptPinShortName_x = x + height - iExtraFont;
                        ptPinShortName_y = y + 2 * iExtraFont;
                        aTNew = new AffineTransform();
                        aTNew.rotate(Math.PI, ptPinShortName_x, ptPinShortName_y);
                        g2d.transform(aTNew);
                    }
                    g2d.drawString(strPinShortName, ptPinShortName_x, ptPinShortName_y);
                    g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));
                    if (bInUse) {
                        if (bPinsInside) {
                            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                        }
                        int ptPinValue_x = x + height + 10;                       
                        if (rotationAngle != 90 &&  rotationAngle != -270 &&  rotationAngle != 180 &&  rotationAngle != -180) {
                            strPinValue = strTagPin + " " + strPinValue;
                        } else {
                            ptPinValue_x = ptPinShortName_x - (iExtraFont + 10) - iStrLength;                           
                            strPinValue += " " + strTagPin;
                        }
                        if (image!=null) {
                            g2d.drawImage(image, ptPinValue_x, ptPinShortName_y, null);                             
                        }
                        g2d.drawString(strPinValue, ptPinValue_x, ptPinShortName_y);
                    }
                    // With a 90 or -270 degree rotation the right side ends up at the bottom.
                    if (rotationAngle == 90 ||  rotationAngle == -270) {
                        bVertLower = true;
                    }
                 
                    break;
                case VERT_UPPER:
                    // Vertical pins draw text rotated by 3*pi/2, reading upward, anchored near the
                    // pin's bottom.
                    ptPinShortName_x = x + height - 2 * iExtraFont;
                    ptPinShortName_y = y + width - iExtraFont;
                    double roTheta = 3.0 / 2.0 * Math.PI;
                    aTNew = new AffineTransform();
                    // For 180 and 270 degree rotations (and -180 and -90), the anchor moves to the
                    // top and the turn becomes pi/2 so the text is not upside down.
                    if (rotationAngle == 180 || rotationAngle == -180 || rotationAngle == 270 ||rotationAngle == -90 ) {
                        ptPinShortName_x = x + 2 * iExtraFont;
                        ptPinShortName_y = y + iExtraFont;
                        roTheta = Math.PI / 2.0;
                    }
                    aTNew.rotate(roTheta, ptPinShortName_x, ptPinShortName_y);
                    g2d.transform(aTNew);
                    g2d.drawString(strPinShortName, ptPinShortName_x,ptPinShortName_y);
                    g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));
                    if (bInUse) {
                        if (bPinsInside) {
                            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                        }
                        // In the rotated frame, x grows outward from the core, so the label starts
                        // past the pin's far end.
                        int ptPinValue_x = x + height - 2 * iExtraFont + width + 10;
                      
                        if (rotationAngle != 180 && rotationAngle != -180 && rotationAngle != 270 && rotationAngle != -90) {
                            strPinValue = strTagPin + " " + strPinValue;
                        } else {
                            ptPinValue_x = ptPinShortName_x - iExtraFont - 10 - iStrLength;
                            
                            strPinValue += " " + strTagPin;
                          
                        }
                        if (image!=null) {
                         g2d.drawImage(image, ptPinValue_x, ptPinShortName_y, null);
                        }
                        g2d.drawString(strPinValue, ptPinValue_x, ptPinShortName_y);
                    }
                    // With a 180 or -180 degree rotation the top side ends up at the bottom.
                    if (rotationAngle == 180 || rotationAngle == -180) {
                        bVertLower = true;
                    }
                 
                    break;
                case VERT_LOWER:
                    // The pin-1 marker for a bottom pin sits 10 px above it, right of the pin.
                    iXCircle = x+width;
                    iYCircle = y-10;
                    ptPinShortName_x = x + height - 2 * iExtraFont;
                    ptPinShortName_y = y + width - iExtraFont;
                    roTheta = 3.0 / 2.0 * Math.PI;
                    aTNew = new AffineTransform();
                    if (rotationAngle == 180 || rotationAngle == -180 || rotationAngle == 270 || rotationAngle == -90) {
                        ptPinShortName_x = x + 2 * iExtraFont;
                        ptPinShortName_y = y + iExtraFont;
                        roTheta = Math.PI / 2.0;
                    }
                    aTNew.rotate(roTheta, ptPinShortName_x, ptPinShortName_y);
                    g2d.transform(aTNew);
                    g2d.drawString(strPinShortName, ptPinShortName_x, ptPinShortName_y);
                    g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));
                    if (bInUse) {
                        if (bPinsInside) {
                            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
                        }
                        // For bottom pins, outward is negative x in the rotated frame, so the
                        // label ends 10 px before the anchor.
                        int ptPinValue_x = ptPinShortName_x - iExtraFont - 10 - iStrLength;                      
                     
                        if (rotationAngle != 180 && rotationAngle != -180 && rotationAngle != 270 && rotationAngle != -90) {
                            strPinValue += " " + strTagPin;
                        } else {
                            ptPinValue_x = ptPinShortName_x + (width - iExtraFont) + 10;
                            
                            strPinValue = strTagPin + " " + strPinValue;
                          
                        }
                        if (image!=null) {
                         g2d.drawImage(image, ptPinValue_x, ptPinShortName_y, null);
                        }
                        g2d.drawString(strPinValue, ptPinValue_x, ptPinShortName_y);
                    }                 
                    break;
            }           
            
            // The transform is restored so the marker uses the core's frame and not the text
            // rotation.
            g2d.setColor(colorsMgr.getColor("ZeroPinCircleBkgColor"));
            g2d.setTransform(aTOld);
            // Only pin number 1 gets the circle. Inside pins restore half transparency here,
            // because the label may have set it to opaque.
            if (pinNb == 1) {
                if (bPinsInside) {
                    g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
                }
                g2d.fillOval(iXCircle, iYCircle, 12, 12);
                g2d.setColor(colorsMgr.getColor("ZeroPinCircleFgdColor"));
                g2d.drawOval(iXCircle, iYCircle, 12, 12);
            }

            
            // Only rotated views record label widths, and only for the side that ends up at the
            // bottom.
            if (rotationAngle != 0) {                           
                if (bVertLower && maxPinValueSize < iStrLength) {
                    maxPinValueSize = iStrLength;
                }
            }
        }

        /**
         * draw lock Icon of pin.
         *
         * @param g2d the graphic context to draw on.
         */
        private void drawLockIcon(Graphics2D g2d) {
            int ptDrawAt_x;
            int ptDrawAt_y;
            int extra_x = 0;
            int extra_y = 0;
            // The icon straddles the pin's edge at half the pin thickness. When the chip is
            // rotated, it is counter-rotated by -rotationAngle around the icon plus the extra
            // offsets, so it stays upright.
            AffineTransform aTOld = g2d.getTransform(), aTNew;
            switch (axe) {
                case HORIZ_LEFT:
                    ptDrawAt_x = x + this.height - 6;
                    ptDrawAt_y = y - this.width / 2;
                    // Each rotation angle shifts the anchor and pivot by fixed amounts based on
                    // lockedPinHeight.
                    if (rotationAngle != 0) {
                        if (rotationAngle == 270 || rotationAngle == -90) {
                            extra_x = 2;
                            extra_y = lockedPinHeight - 6;
                        }
                        if (rotationAngle == 90 || rotationAngle == -270) {
                            ptDrawAt_x = x + 2;
                            ptDrawAt_y -= 2;
                            extra_x = 0;
                            extra_y = lockedPinHeight - 6;
                        }
                        if (rotationAngle == 180 || rotationAngle == -180) {
                            ptDrawAt_x = x + 2;
                            ptDrawAt_y -= 2;
                            extra_x = 2;
                            extra_y = lockedPinHeight - 6;
                        }
                        aTNew = new AffineTransform();
                        aTNew.rotate(Math.toRadians(-rotationAngle), ptDrawAt_x + extra_x, ptDrawAt_y + extra_y);
                        g2d.transform(aTNew);
                    }
                    g2d.drawImage(lockedPin, ptDrawAt_x, ptDrawAt_y, null);
                    break;
                case HORIZ_RIGHT:
                    ptDrawAt_x = x + this.height - 6;
                    ptDrawAt_y = y - this.width / 2;
                    if (rotationAngle != 0) {
                        if (rotationAngle == 90 || rotationAngle == -270) {
                            ptDrawAt_x = x + 2;
                            ptDrawAt_y -= 2;
                            extra_x = 0;
                            extra_y = lockedPinHeight - 6;
                        }
                        if (rotationAngle == 180 || rotationAngle == -180) {
                            ptDrawAt_x = x + 2;
                            ptDrawAt_y -= 2;
                            extra_x = 2;
                            extra_y = lockedPinHeight - 6;
                        }
                        if (rotationAngle == 270 || rotationAngle == -90) {
                            extra_x = 2;
                            extra_y = lockedPinHeight - 6;
                        }

                        aTNew = new AffineTransform();
                        aTNew.rotate(Math.toRadians(-rotationAngle), ptDrawAt_x + extra_x, ptDrawAt_y + extra_y);
                        g2d.transform(aTNew);
                    }
                    g2d.drawImage(lockedPin, ptDrawAt_x, ptDrawAt_y, null);
                    break;
                // Vertical pins centre the icon across the pin width, at the end that faces away
                // from the core.
                case VERT_UPPER:
                    ptDrawAt_x = x + this.height / 2;
                    ptDrawAt_y = y - this.width / 2 + 6;
                    if (rotationAngle != 0) {
                        if (rotationAngle == 90 || rotationAngle == -270) {
                            extra_x = 0;
                            extra_y = lockedPinHeight - 6;
                        }
                        if (rotationAngle == 180 || rotationAngle == -180 || rotationAngle == 270 || rotationAngle == -90) {
                            // For these rotations the icon moves to the other end of the pin, so
                            // it stays on the same visual side after rotation.
                            ptDrawAt_y = y + this.width - 6 - lockedPinHeight;
                            extra_x = 0;
                            extra_y = lockedPinHeight - 2;
                        }
                        aTNew = new AffineTransform();
                        aTNew.rotate(Math.toRadians(-rotationAngle), ptDrawAt_x + extra_x, ptDrawAt_y + extra_y);
                        g2d.transform(aTNew);
                    }
                    g2d.drawImage(lockedPin, ptDrawAt_x, ptDrawAt_y, null);
                    break;
                case VERT_LOWER:
                    ptDrawAt_x = x + this.height / 2;
                    ptDrawAt_y = y - this.width / 2 + 2;
                    // Every non-zero rotation uses the same pivot offset for bottom pins. Only the
                    // vertical position changes for 180 and 270.
                    if (rotationAngle != 0) {
                        extra_x = 0;
                        extra_y = lockedPinHeight - 2;
                        if (rotationAngle == 180 || rotationAngle == -180 || rotationAngle == 270 || rotationAngle == -90) {
                            ptDrawAt_y = y + this.width - 6 - lockedPinHeight;
                        }
                        aTNew = new AffineTransform();
                        aTNew.rotate(Math.toRadians(-rotationAngle), ptDrawAt_x + extra_x, ptDrawAt_y + extra_y);
                        g2d.transform(aTNew);
                    }
                    g2d.drawImage(lockedPin, ptDrawAt_x, ptDrawAt_y, null);
                    break;
            }
            // Restores the frame so the following icons and pins are not affected by this
            // rotation.
            g2d.setTransform(aTOld);
        }

        /**
         * draw stack Icon of pin.
         *
         * @param g2d the graphic context to draw on.
         */
        private void drawStackIcon(Graphics2D g2d) {
            // Same anchors as the unrotated lock icon, without any counter-rotation.
            switch (axe) {
                case HORIZ_LEFT:
                    g2d.drawImage(stackPin, x + this.height - 6, y - this.width / 2, null);
                    break;
                case HORIZ_RIGHT:
                    g2d.drawImage(stackPin, x + this.height - 6, y - this.width / 2, null);
                    break;
                case VERT_UPPER:
                    g2d.drawImage(stackPin, x + this.height / 2, y - this.width / 2 + 6, null);
                    break;
                case VERT_LOWER:
                    g2d.drawImage(stackPin, x + this.height / 2, y - this.width / 2 + 2, null);
                    break;
            }
        }

        /**
         * sets pin graphic parameters for drawing.
         *
         * @param iPosX abscissa of pin's upper left corner
         * @param iPosY ordinate of pin's upper left corner
         * @param pinWidth width of pin
         * @param pinHeight height of pin
         * @param onAxe pin layout.
         */
        public void setCoord(int iPosX, int iPosY, int pinWidth, int pinHeight, pinLayout onAxe) {
            // The pinWidth argument is stored as width, which drawing uses as the vertical extent.
            // Callers pass the sizes swapped for vertical pins.
            x = iPosX;
            y = iPosY;
            width = pinWidth;
            height = pinHeight;
            axe = onAxe;
        }
     

    }

 
 

}
