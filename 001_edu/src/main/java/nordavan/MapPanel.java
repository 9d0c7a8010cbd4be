/*
 * A Swing panel that collects POIs and coloured segments and redraws itself after each change. On
 * each paint it gathers every POI and both ends of every segment into one list and finds their
 * bounding box. It then maps latitude to screen x and longitude to screen y with a single scale
 * factor. Segments are drawn first, then each POI as a dot with its label.
 */
package nordavan;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;

/**
 * Draws the POIs as labelled dots and the segments as lines, all scaled so that every point fits
 * the panel with a margin around it.
 */
public class MapPanel extends JPanel {

    /**
     * Pixels left clear on each side; the drawable square is the smaller panel side minus twice
     * this.
     */
    private static final int MARGIN = 80;
    /**
     * Dot diameter in pixels, also used to place the label beside the dot.
     */
    private static final int DOT = 6;

    private final List<Segment> segments = new ArrayList<>();
    private final List<POI> pois = new ArrayList<>();

    public MapPanel() {
        setPreferredSize(new Dimension(800, 800));
    }

    public void clear() {
        segments.clear();
        pois.clear();
        repaint();
    }

    public void addSegment(Segment s) {
        segments.add(s);
        repaint();
    }

    public void addSegments(Collection<Segment> s) {
        segments.addAll(s);
        repaint();
    }

    public void addPOI(POI p) {
        pois.add(p);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // POIs go in as Points, so a POI with no segments still widens the bounds.
        List<Point> points = new ArrayList<>(pois);
        for (Segment s : segments) {
            points.add(s.getFrom());
            points.add(s.getTo());
        }
        if (points.isEmpty()) {
            return;
        }
        // The max values start at -MAX_VALUE because Double.MIN_VALUE is the smallest positive
        // double, not the most negative.
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (Point p : points) {
            minX = Math.min(minX, p.getLatitude());
            maxX = Math.max(maxX, p.getLatitude());
            minY = Math.min(minY, p.getLongitude());
            maxY = Math.max(maxY, p.getLongitude());
        }
        // One scale for both axes keeps the map's proportions; a single point is drawn centred.
        double span = Math.max(maxX - minX, maxY - minY);
        // Example: on an 800x800 panel where latitudes span 0.02 and longitudes span 0.01, span is
        // 0.02 and scale is 640 / 0.02 = 32000 pixels per degree.
        double scale = span == 0 ? 1 : Math.min(getWidth() - 2 * MARGIN, getHeight() - 2 * MARGIN) / span;
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (Segment s : segments) {
            g.setColor(s.getColor());
            g.drawLine(x(s.getFrom(), minX, scale), y(s.getFrom(), minY, scale),
                    x(s.getTo(), minX, scale), y(s.getTo(), minY, scale));
        }
        // POIs are painted after the segments so that dots and labels lie on top of the lines.
        for (POI p : pois) {
            int px = x(p, minX, scale);
            int py = y(p, minY, scale);
            g.setColor(p.getColor());
            g.fillOval(px - DOT / 2, py - DOT / 2, DOT, DOT);
            g.drawString(p.getLabel(), px + DOT, py - DOT + p.getYOffSet());
        }
    }

    private int x(Point p, double minX, double scale) {
        return MARGIN + (int) Math.round((p.getLatitude() - minX) * scale);
    }

    private int y(Point p, double minY, double scale) {
        // Screen y grows downward, so the offset is subtracted from the bottom edge to make larger
        // longitudes appear higher; the smallest longitude lands at getHeight() - 80.
        return getHeight() - MARGIN - (int) Math.round((p.getLongitude() - minY) * scale);
    }
}
