/*
 * Builds GridBagConstraints by chaining setters on one working instance and handing out a copy, so
 * each layout call can set only the fields it needs and leave the rest at their GridBagConstraints
 * defaults.
 */
package com.cyrolin.dorvevo.ui;

import java.awt.GridBagConstraints;
import java.awt.Insets;

public class GridBagConstraintsBuilder {

    private GridBagConstraints gbc;

    public GridBagConstraintsBuilder() {
        gbc = new GridBagConstraints();
    }

    public GridBagConstraints build() {
        // The copy is returned and the working instance is replaced with defaults, so values set
        // for one component never carry into the next; e.g.
        // setGridX(1).setFill(GridBagConstraints.BOTH).build() followed by a bare build() gives
        // gridx 1 with BOTH, then all defaults.
        GridBagConstraints built = (GridBagConstraints)gbc.clone();
        gbc = new GridBagConstraints();
        return built;
    }

    /**
     * Each setter writes one field and returns this for chaining.
     */
    public GridBagConstraintsBuilder setGridWidth(int gridwidth) {
        gbc.gridwidth = gridwidth;
        return this;
    }

    public GridBagConstraintsBuilder setGridHeight(int gridheight) {
        gbc.gridheight = gridheight;
        return this;
    }

    public GridBagConstraintsBuilder setGridX(int gridx) {
        gbc.gridx = gridx;
        return this;
    }

    public GridBagConstraintsBuilder setGridY(int gridy) {
        gbc.gridy = gridy;
        return this;

    }

    public GridBagConstraintsBuilder setFill(int fill) {
        gbc.fill = fill;
        return this;
    }

    public GridBagConstraintsBuilder setInsets(Insets insets) {
        gbc.insets = insets;
        return this;
    }

    public GridBagConstraintsBuilder setAnchor(int anchor) {
        gbc.anchor = anchor;
        return this;
    }

    public GridBagConstraintsBuilder setWeightX(double weightx) {
        gbc.weightx = weightx;
        return this;
    }

    public GridBagConstraintsBuilder setWeightY(double weighty) {
        gbc.weighty = weighty;
        return this;
    }

    public GridBagConstraintsBuilder setIpadX(int ipadx) {
        gbc.ipadx = ipadx;
        return this;
    }

    public GridBagConstraintsBuilder setIpadY(int ipady) {
        gbc.ipady = ipady;
        return this;
    }

}
