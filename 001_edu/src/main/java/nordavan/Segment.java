/*
 * Holds the two end points and the colour that MapPanel uses to draw one line; all three are final
 * and fixed at construction.
 */
package nordavan;

import java.awt.Color;

/**
 * A line between two points, drawn in its colour.
 */
public class Segment {

    private final Point from;
    private final Point to;
    private final Color color;

    public Segment(Point from, Point to, Color color) {
        this.from = from;
        this.to = to;
        this.color = color;
    }

    public Point getFrom() {
        return from;
    }

    public Point getTo() {
        return to;
    }

    public Color getColor() {
        return color;
    }
}
