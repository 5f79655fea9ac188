package com.cyrolin.dorvevo.enumerations;

/**
 * In order to determine what kind of cursor should be assigned when motion
 * events occur on a designer, the designer must know if the user is doing a
 * drag operation or one of its resize operations.
 */
public enum SelectionOperation {
    Drag,
    Move,
    Rotate,
    /**
     * The eight resize directions run clockwise, starting from north-west.
     */
    NorthWestResize,
    NorthResize,
    NorthEastResize,
    EastResize,
    SouthEastResize,
    SouthResize,
    SouthWestResize,
    WestResize
}
