package com.st.microxplorer.plugins.pinoutconfig.engine;

import com.st.microxplorer.mcu.Pin;

import java.util.List;

/**
 * Ball grid array whose balls sit at fractional grid points. A position is "column x row" in units
 * of the ball pitch, counted from 1 ("1x1", "1.5x2"); the grid is as large as the farthest ball.
 * Rows are labelled with numbers, like the columns.
 */
public class MultiPitchBGAPackage extends BGAPackage {

    /** Sizes the grid from the farthest column and row. */
    @Override
    public void setPinOut(List<Pin> pinout) {
        super.setPinOut(pinout);
        nbPinsOnX = 0;
        nbPinsOnY = 0;
        for (AbstractGPin gpin : listOfPins) {
            GPin ball = (GPin) gpin;
            nbPinsOnX = Math.max(nbPinsOnX, (int) Math.ceil(ball.col + 1));
            nbPinsOnY = Math.max(nbPinsOnY, (int) Math.ceil(ball.row + 1));
        }
    }

    @Override
    protected double[] gridPosition(String position) {
        String[] colRow = position.split("x");
        return new double[] { Double.parseDouble(colRow[0]) - 1, Double.parseDouble(colRow[1]) - 1 };
    }

    @Override
    protected String rowName(int row) {
        return String.valueOf(row + 1);
    }
}
