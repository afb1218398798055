package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.mcu.Pin;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

/**
 * Four-sided package with pins inside the border (QFN) and an exposed power pad: the pin of type
 * "POWERPAD", drawn as a square in the middle of the core. The outline is laid out and drawn by
 * Package; the pad is kept last in listOfPins, after the 2*(X+Y) outline pins.
 */
public class PowerPadPackage extends Package {

    private PadPin pad;

    @Override
    public void setPinOut(List<Pin> pinout) {
        List<Pin> outline = new ArrayList<Pin>();
        pad = null;
        for (Pin pin : pinout) {
            if (pin.getType().equals("POWERPAD")) {
                pad = new PadPin(pin);
            } else {
                outline.add(pin);
            }
        }
        super.setPinOut(outline);
        if (pad != null) {
            listOfPins.add(pad);
        }
    }

    /** Lays out the outline, then centres the pad, half as wide as the core. */
    @Override
    public Dimension computeCoordinates(int virtualWidth, int virtualHeight) {
        Dimension dim = super.computeCoordinates(virtualWidth, virtualHeight);
        if (pad != null) {
            int side = Math.min(iCoreWidth, iCoreHeight) / 2;
            pad.setBounds(iCoreX + (iCoreWidth - side) / 2, iCoreY + (iCoreHeight - side) / 2, side);
        }
        return dim;
    }

    @Override
    public void draw(Graphics2D g2d, int width, int height) {
        AffineTransform aTOld = g2d.getTransform();
        super.draw(g2d, width, height);
        if (pad != null && (nbPinsOnX != 0 || nbPinsOnY != 0)) {
            g2d.setTransform(aTOld);
            g2d.rotate(Math.toRadians(rotationAngle), coreCenterX, coreCenterY);
            pad.drawPin(g2d);
        }
        g2d.setTransform(aTOld);
    }

    /**
     * The power pad: a square, half transparent like the pins inside the border so the chip name
     * under it stays visible, with its name in the upper part.
     */
    public class PadPin extends AbstractGPin {

        PadPin(Pin pinparam) {
            super(pinparam);
        }

        void setBounds(int posX, int posY, int side) {
            x = posX;
            y = posY;
            width = side;
            height = side;
        }

        @Override
        public boolean contains(int x, int y) {
            return new Rectangle(this.x, this.y, width, height).contains(x, y);
        }

        @Override
        public void drawPin(Graphics2D g2d) {
            Color[] colors = getPinColors(this);
            Composite oldComp = g2d.getComposite();
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
            if (colors[0] != null) {
                g2d.setColor(colors[0]);
                g2d.fillRect(x, y, width, height);
            }
            g2d.setColor(colorsMgr.getColor("ChipBorderColor"));
            g2d.drawRect(x, y, width, height);
            g2d.setComposite(oldComp);
            g2d.setColor(colors[0] != null ? colors[1] : colorsMgr.getColor("ChipTextColor"));
            g2d.setFont(fontPins);
            drawUprightString(g2d, getName(), x + width / 2.0, y + height / 2.0, 0, -height / 4.0);
        }
    }
}
