/*
 * Enumerates the drawable shape choices, giving each one a display label through toString and a
 * ResizeHint through getResizeHint. Only Square and Circle return MAINTAIN_ASPECT_RATIO. Every
 * other shape returns UNCONSTRAINED, and no shape returns FIXED_SIZE.
 */
package com.cyrolin.dorvevo.enumerations;

/**
 * Used when the shape selector is in drag and drop mode.
 * 
 */
public enum ShapeType {
    Square {
        // Square asks for MAINTAIN_ASPECT_RATIO, so a resize guided by this hint scales width and
        // height by the same factor.
        @Override
        public ResizeHint getResizeHint() {
            return ResizeHint.MAINTAIN_ASPECT_RATIO;
        }

        @Override
        public String toString() {
            return "Square";
        }
    },
    Rectangle {
        // Rectangle, like most shapes here, lets width and height change independently of each
        // other.
        @Override
        public ResizeHint getResizeHint() {
            return ResizeHint.UNCONSTRAINED;
        }

        @Override
        public String toString() {
            return "Rectangle";
        }
    },
    Triangle {
        @Override
        public ResizeHint getResizeHint() {
            return ResizeHint.UNCONSTRAINED;
        }

        @Override
        public String toString() {
            return "Triangle";
        }
    },
    Diamond {
        @Override
        public ResizeHint getResizeHint() {
            return ResizeHint.UNCONSTRAINED;
        }

        @Override
        public String toString() {
            return "Diamond";
        }
    },
    Pentagon {
        @Override
        public ResizeHint getResizeHint() {
            return ResizeHint.UNCONSTRAINED;
        }

        @Override
        public String toString() {
            return "Pentagon";
        }
    },
    Hexagon {
        @Override
        public ResizeHint getResizeHint() {
            return ResizeHint.UNCONSTRAINED;
        }

        @Override
        public String toString() {
            return "Hexagon";
        }
    },
    Octogon {
        @Override
        public ResizeHint getResizeHint() {
            return ResizeHint.UNCONSTRAINED;
        }

        @Override
        public String toString() {
            return "Octagon";
        }
    },
    StarA {
        @Override
        public ResizeHint getResizeHint() {
            return ResizeHint.UNCONSTRAINED;
        }

        @Override
        public String toString() {
            return "Star A";
        }
    },
    StarB {
        @Override
        public ResizeHint getResizeHint() {
            return ResizeHint.UNCONSTRAINED;
        }

        @Override
        public String toString() {
            return "Star B";
        }
    },
    Circle {
        // Circle is the other aspect-locked shape; Oval, its stretchable counterpart, is
        // unconstrained.
        @Override
        public ResizeHint getResizeHint() {
            return ResizeHint.MAINTAIN_ASPECT_RATIO;
        }

        @Override
        public String toString() {
            return "Circle";
        }
    },
    Oval {
        @Override
        public ResizeHint getResizeHint() {
            return ResizeHint.UNCONSTRAINED;
        }

        @Override
        public String toString() {
            return "Oval";
        }
    },
    RoundRectangle {
        @Override
        public ResizeHint getResizeHint() {
            return ResizeHint.UNCONSTRAINED;
        }

        @Override
        public String toString() {
            return "Round Rectangle";
        }
    };

    /**
     * Abstract, so every new constant must choose a ResizeHint explicitly; there is no default.
     */
    abstract public ResizeHint getResizeHint();

    /**
     * Abstract, so each constant supplies a display label that may differ from its constant name;
     * for example, RoundRectangle shows "Round Rectangle".
     */
    abstract public String toString();
}
