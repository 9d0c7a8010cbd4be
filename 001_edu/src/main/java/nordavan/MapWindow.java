/*
 * Wraps one MapPanel in a window titled Map and forwards clear and add calls for segments and
 * points of interest to it.
 */
package nordavan;

import java.awt.BorderLayout;
import java.util.Collection;

import javax.swing.JFrame;

public class MapWindow extends JFrame {

    private final MapPanel map = new MapPanel();
    
    public MapWindow() {
        super("Map");

        setLayout(new BorderLayout());

        add(map, BorderLayout.CENTER);        

        // Runs after add so the window is sized to fit the panel.
        pack();
        // Closing this window ends the whole application.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setLocationRelativeTo(null);
    }
    
    public void clear() {
        map.clear();        
    }
    
    public void addSegment(Segment s) {
        map.addSegment(s);
    }
    
     public void addSegments(Collection<Segment> segments) {
        map.addSegments(segments);
    }
     
    public void addPOI(POI p) {
        map.addPOI(p);
    }
}
