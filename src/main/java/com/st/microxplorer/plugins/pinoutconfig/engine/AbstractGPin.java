package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.mcu.Pin;
import com.st.microxplorer.mcu.Signal;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Graphic pin of a package drawing: the model pin, its screen box and its display states. The
 * package classes set the box and draw it; the states are set by AbstractPackage.
 */
public abstract class AbstractGPin {

    protected Pin pin;
    protected int x, y, width, height;
    /** Zoom for which the short name was last built; -1 forces a build on the first paint. */
    protected double scaleOnX = -1;
    /** Search result: the pin blinks, filled on every other timer tick. */
    protected boolean blinking, fillempty;
    /** Alternate pin shown during a Ctrl-drag, and the block the signal would move to. */
    protected boolean alternatePin, alternatePinBlock;
    /** Pin whose signal is being moved. */
    protected boolean movedPinBlock;

    public AbstractGPin(Pin pin) {
        this.pin = pin;
    }

    public abstract boolean contains(int x, int y);

    public abstract void drawPin(Graphics2D g2d);

    public boolean isStacked() {
        return pin.isStacked();
    }

    public boolean isLocked() {
        return pin.isLocked();
    }

    public boolean isReservedPin() {
        return pin.getType().equals("RESERVED");
    }

    public boolean isPowerPin() {
        return pin.getType().startsWith("POWER");
    }

    public boolean isMonoIOPin() {
        return pin.getType().equals("MONOIO");
    }

    public boolean isSingleMapped() {
        return pin.isSingleMapped();
    }

    public boolean isMapped() {
        return !pin.isFree();
    }

    public String getName() {
        return pin.getName();
    }

    public List<String> getMappedSignals() {
        List<String> names = new ArrayList<String>();
        for (Signal signal : pin.getMappedSignals()) {
            names.add(signal.getName());
        }
        return names;
    }
}
