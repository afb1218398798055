package com.st.microxplorer.plugins.pinoutconfig.engine;

/**
 * Ball grid array whose balls sit at fractional grid points. A position is "column x row" in units
 * of the ball pitch, counted from 1 ("1x1", "1.5x2"). Rows are labelled with numbers, like the
 * columns.
 */
public class MultiPitchBGAPackage extends BGAPackage {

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
