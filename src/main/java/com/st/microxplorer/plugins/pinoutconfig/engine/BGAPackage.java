package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.customgui.STGraphicChart;
import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.plugin.IPluginColorsManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.util.List;

/**
 * Draws a ball grid array: balls on a grid as large as the farthest ball, seen from the top or,
 * after flip, from the bottom. Ball positions are a row letter and a column number ("A1" is the
 * first ball of the first row). Rows are labelled with letters along the left and right edges,
 * columns with numbers along the top and bottom ones. computeCoordinates must run before draw.
 */
public class BGAPackage extends AbstractPackage {

    /** Room kept around the core for the edge labels and the captions under the chip. */
    private final int iMargin = 140;
    /** Core margin kept clear for the 3D border effect. */
    private final int spaceFor3DEffects = 9;
    private int iFontHeight;
    private int iBallSize;  //!< diameter of a ball
    private int iPitch;     //!< distance between two neighbour balls
    private int iBand;      //!< band at the top of the core holding the chip and package names
    private int iPad;       //!< core margin on the other sides
    private boolean bottomView;

    @Override
    public void initGraphics(FontMetrics fm, IPluginColorsManager colMgr) {
        iFontHeight = fm.getHeight();
        iBallSize = 2 * iFontHeight + 8;
        iPitch = iBallSize + 2 * iFontHeight;
        iBand = 3 * iFontHeight;
        iPad = iFontHeight;
        colorsMgr = colMgr;
    }

    /**
     * Centres the core in the virtual area and places the balls.
     *
     * @return the overall drawing dimension, square so that it holds the chip at any angle
     */
    @Override
    public Dimension computeCoordinates(int virtualWidth, int virtualHeight) {
        iCoreWidth = nbPinsOnX * iPitch + 2 * iPad;
        iCoreHeight = nbPinsOnY * iPitch + iBand + iPad;
        iCoreX = (virtualWidth - iCoreWidth) / 2;
        iCoreY = (virtualHeight - iCoreHeight) / 2;
        coreCenterX = iCoreX + iCoreWidth / 2;
        coreCenterY = iCoreY + iCoreHeight / 2;
        layoutBalls();
        int side = Math.max(iCoreWidth, iCoreHeight) + 2 * iMargin;
        return new Dimension(side, side);
    }

    /** Sizes the grid from the farthest column and row. */
    @Override
    public void setPinOut(List<Pin> pinout) {
        listOfPins.clear();
        nbPinsOnX = 0;
        nbPinsOnY = 0;
        for (Pin pin : pinout) {
            GPin ball = new GPin(pin);
            listOfPins.add(ball);
            nbPinsOnX = Math.max(nbPinsOnX, (int) Math.ceil(ball.col + 1));
            nbPinsOnY = Math.max(nbPinsOnY, (int) Math.ceil(ball.row + 1));
        }
    }

    /**
     * Toggles the bottom view, which shows the columns reversed. A vertical flip is that mirror
     * turned by 180°, so the view is held by the bottom view and the angle alone.
     */
    public void flip(boolean horizontal) {
        bottomView = !bottomView;
        if (!horizontal) {
            rotationAngle = (rotationAngle + 180) % 360;
        }
        layoutBalls();
    }

    public boolean isCurBottomView() {
        return bottomView;
    }

    /**
     * Zero-based grid column and row of a ball position such as "A1" or "AB12": the letters give
     * the row (A, B, ..., Z, AA, ...), the number the column.
     */
    protected double[] gridPosition(String position) {
        int i = 0;
        int row = 0;
        while (Character.isLetter(position.charAt(i))) {
            row = row * 26 + position.charAt(i) - 'A' + 1;
            i++;
        }
        return new double[] { Integer.parseInt(position.substring(i)) - 1, row - 1 };
    }

    /** Label of the zero-based grid row, the inverse of the letters read by gridPosition. */
    protected String rowName(int row) {
        String name = "";
        for (int n = row + 1; n > 0; n = (n - 1) / 26) {
            name = (char) ('A' + (n - 1) % 26) + name;
        }
        return name;
    }

    /** Centre of a grid point in the drawing, mirrored in bottom view. */
    private double[] gridToDrawing(double col, double row) {
        if (bottomView) {
            col = nbPinsOnX - 1 - col;
        }
        return new double[] { iCoreX + iPad + (col + 0.5) * iPitch, iCoreY + iBand + (row + 0.5) * iPitch };
    }

    private void layoutBalls() {
        for (AbstractGPin gpin : listOfPins) {
            GPin ball = (GPin) gpin;
            double[] center = gridToDrawing(ball.col, ball.row);
            ball.x = (int) Math.round(center[0] - iBallSize / 2.0);
            ball.y = (int) Math.round(center[1] - iBallSize / 2.0);
            ball.width = iBallSize;
            ball.height = iBallSize;
        }
    }

    @Override
    public void draw(Graphics2D g2d, int width, int height) {
        coreCenterX = iCoreX + iCoreWidth / 2;
        coreCenterY = iCoreY + iCoreHeight / 2;
        if (nbPinsOnX == 0 && nbPinsOnY == 0) {
            return;
        }
        AffineTransform aTOld = g2d.getTransform();
        g2d.rotate(Math.toRadians(rotationAngle), coreCenterX, coreCenterY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setColor(STGraphicChart.Black.getColor());
        if (bColored) {
            setMcuCoreGradientEffect(g2d);
        }
        g2d.fillRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);
        g2d.setColor(colorsMgr.getColor("ChipBorderColor"));
        g2d.drawRect(iCoreX, iCoreY, iCoreWidth, iCoreHeight);
        if (bColored) {
            drawMcuCore3DEffect(g2d, spaceFor3DEffects);
        }

        // Chip and package names in the top band, turning with the chip as on the other packages.
        g2d.setColor(colorsMgr.getColor("ChipTextColor"));
        g2d.setFont(fontMcuName.deriveFont((float) iFontHeight));
        drawCentred(g2d, strMcuName, iCoreY + 1.4 * iFontHeight);
        g2d.setFont(fontPinsName.deriveFont(0.8f * iFontHeight));
        drawCentred(g2d, strPkgName, iCoreY + 2.5 * iFontHeight);

        // Pin-1 mark in the core corner next to the first grid point.
        double[] first = gridToDrawing(0, 0);
        int markX = first[0] < coreCenterX ? iCoreX + 4 : iCoreX + iCoreWidth - 16;
        int markY = first[1] < coreCenterY ? iCoreY + 4 : iCoreY + iCoreHeight - 16;
        g2d.setColor(colorsMgr.getColor("ZeroPinCircleBkgColor"));
        g2d.fillOval(markX, markY, 12, 12);
        g2d.setColor(colorsMgr.getColor("ZeroPinCircleFgdColor"));
        g2d.drawOval(markX, markY, 12, 12);

        g2d.setFont(fontPins);
        g2d.setColor(colorsMgr.getColor("PinDetailTxtColor"));
        for (int row = 0; row < nbPinsOnY; row++) {
            double y = gridToDrawing(0, row)[1];
            drawUprightString(g2d, rowName(row), iCoreX - iFontHeight, y, 0, 0);
            drawUprightString(g2d, rowName(row), iCoreX + iCoreWidth + iFontHeight, y, 0, 0);
        }
        for (int col = 0; col < nbPinsOnX; col++) {
            double x = gridToDrawing(col, 0)[0];
            drawUprightString(g2d, String.valueOf(col + 1), x, iCoreY - iFontHeight, 0, 0);
            drawUprightString(g2d, String.valueOf(col + 1), x, iCoreY + iCoreHeight + iFontHeight, 0, 0);
        }

        for (AbstractGPin gpin : listOfPins) {
            gpin.drawPin(g2d);
        }
        // Icons come after every ball so that no ball covers its neighbour's icon.
        for (AbstractGPin gpin : listOfPins) {
            if (gpin.isStacked()) {
                drawIcon(g2d, stackPin, gpin);
            } else if (gpin.isLocked()) {
                drawIcon(g2d, lockedPin, gpin);
            }
        }

        // Captions go under the chip as it shows on screen, whatever the angle.
        int halfHeight = (rotationAngle % 180 == 0 ? iCoreHeight : iCoreWidth) / 2 + 3 * iFontHeight;
        g2d.setColor(STGraphicChart.Black.getColor());
        g2d.setFont(fontPinsName.deriveFont((float) iFontHeight));
        drawUprightString(g2d, bottomView ? "Bottom view" : "Top view", coreCenterX, coreCenterY, 0, halfHeight);
        if (rotationAngle != 0) {
            String strToDraw = "(Rotated  " + (rotationAngle > 0 ? "+" : "") + rotationAngle + "°)";
            // Divided by scaleFactor so the caption keeps a steady size at any zoom.
            g2d.setFont(fontMcuName.deriveFont(fontMcuName.getSize2D() / (float) scaleFactor));
            drawUprightString(g2d, strToDraw, coreCenterX, coreCenterY, 0,
                    halfHeight + iFontHeight + g2d.getFontMetrics().getHeight());
        }
        g2d.setTransform(aTOld);
    }

    /** Draws str centred across the core, with its baseline at y. */
    private void drawCentred(Graphics2D g2d, String str, double y) {
        drawString(g2d, str, new double[] { coreCenterX - g2d.getFontMetrics().stringWidth(str) / 2.0, y });
    }

    /** Draws an icon upright, centred on the ball's upper right corner. */
    private void drawIcon(Graphics2D g2d, Image image, AbstractGPin gpin) {
        AffineTransform aTOld = g2d.getTransform();
        g2d.translate(gpin.x + gpin.width, gpin.y);
        g2d.rotate(Math.toRadians(-rotationAngle));
        g2d.drawImage(image, -image.getWidth(null) / 2, -image.getHeight(null) / 2, null);
        g2d.setTransform(aTOld);
    }

    /**
     * Graphic ball: a circle at a grid point, with its short name inside and its signals or label
     * under it. x, y, width and height are its box in the unrotated drawing.
     */
    public class GPin extends AbstractGPin {

        /** Zero-based grid column and row; fractional on multi-pitch packages. */
        double col, row;

        GPin(Pin pinparam) {
            super(pinparam);
            double[] pos = gridPosition(pin.getPosition());
            col = pos[0];
            row = pos[1];
        }

        @Override
        public boolean contains(int x, int y) {
            return new Ellipse2D.Double(this.x, this.y, width, height).contains(x, y);
        }

        @Override
        public void drawPin(Graphics2D g2d) {
            Color[] colors = getPinColors(this);
            g2d.setColor(colors[0] == null ? STGraphicChart.White.getColor() : colors[0]);
            g2d.fillOval(x, y, width, height);
            g2d.setColor(colorsMgr.getColor("ChipBorderColor"));
            g2d.drawOval(x, y, width, height);
            double cx = x + width / 2.0, cy = y + height / 2.0;
            g2d.setFont(fontPins);
            g2d.setColor(colors[1]);
            drawUprightString(g2d, shortName(g2d.getFontMetrics(), getName(), width - 4), cx, cy, 0, 0);

            String value;
            if (displayLabel && !pin.getPinLabel().isEmpty()) {
                value = pin.getPinLabel();
            } else {
                value = String.join(" ", getMappedSignals());
            }
            if (!pin.getPinTag().isEmpty()) {
                value = (value + " [" + pin.getPinTag() + "]").trim();
            }
            if (!value.isEmpty()) {
                // Shrunk to the pitch so that neighbour values do not overlap.
                Font font = fontPins.deriveFont(0.85f * fontPins.getSize2D());
                int length = g2d.getFontMetrics(font).stringWidth(value);
                if (length > iPitch - 4) {
                    font = font.deriveFont(font.getSize2D() * (iPitch - 4) / length);
                }
                g2d.setFont(font);
                g2d.setColor(colorsMgr.getColor("ChipTextColor"));
                drawUprightString(g2d, value, cx, cy, 0, height / 2.0 + iFontHeight / 2.0 + 2);
            }
        }

        /** The name, or its longest prefix followed by ".." that fits in room pixels. */
        private String shortName(FontMetrics fm, String name, int room) {
            if (fm.stringWidth(name) <= room) {
                return name;
            }
            String prefix = name;
            while (prefix.length() > 1 && fm.stringWidth(prefix + "..") > room) {
                prefix = prefix.substring(0, prefix.length() - 1);
            }
            return prefix + "..";
        }
    }
}
