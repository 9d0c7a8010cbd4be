/*
 * Represents a map point with a label, a colour and an integer y offset on top of its latitude and
 * longitude; each constructor sets some of these and leaves the rest at their field defaults.
 */
package nordavan;

import java.awt.Color;

public class POI extends Point {

    /**
     * Defaults used when a constructor omits them: empty label, no offset, red.
     */
    private String label = "";
    private int yoffset = 0;
    private Color color = Color.RED;

    public POI(double latitude, double longitude, String label) {
        super(latitude, longitude);
        this.label = label;
    }
    
    public POI(Point p, String label) {
        this(p.getLatitude(), p.getLongitude(), label);
    }
    
    /**
     * Leaves the label empty and the offset at zero.
     */
    public POI(Point p, Color color) {
        super(p.getLatitude(), p.getLongitude());
        this.color = color;
    }    
    
    public POI(Point p, Color color, String label) {
        super(p.getLatitude(), p.getLongitude());
        this.color = color;
        this.label = label;
    }

    public POI(Point p, Color color, String label, int yoffset) {
        super(p.getLatitude(), p.getLongitude());
        this.color = color;
        this.label = label;
        this.yoffset = yoffset;
    }

    public String getLabel() {
        return label;
    }
    
    public Color getColor() { 
        return color; 
    }
    
    public int getYOffSet() {
        return yoffset;
    }

}
