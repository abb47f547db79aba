/*
 * Draws a wind rose on a Swing panel: a compass reticule with logarithmic speed circles, the
 * current wind in red, and a history of past average-to-peak vectors in blue. Each setValue call
 * turns speeds and direction into pixel offsets once, in a WindVector, may append it to a bounded
 * history, and redraws an off-screen image that paintComponent copies to the screen. The image is
 * created at the first paint, sized to the panel, so updates before then are only recorded. The
 * history list is synchronized and copied before drawing.
 */
package zalbefen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;

/**
 * Presentation object for the JPanel holding the wind image.
 */
public class WindImage extends JPanel
{

    /**
     * Paint the component.
     */
    @Override
    protected void paintComponent(Graphics g)
    {
        // The off-screen image is created lazily because the panel's size is known only once it is
        // laid out. createImage can return null while the panel is not displayable; then nothing
        // is drawn and the next paint tries again.
        if (m_image == null)
        {
            m_image = createImage(getWidth(), getHeight());
            renderImage();
        }
        if (m_image != null)
        {
            g.drawImage(m_image, 0, 0, this);
        }
    }//paintComponent()


    /**
     * Configure the wind vector history.
     *
     * @param interval Interval between wind vectors saved in the history
     * @param retain Maximum number of wind vectors retained
     */
    protected void configVectorHistory(long interval, long retain)
    {
        // With the defaults (retain 0, interval 1), each saved vector is removed right after it is
        // added, so no history is drawn until this is called. interval must not be zero, since
        // setValue takes the update count modulo it.
        m_maxWindVectors = retain;
        m_vectorInterval = interval;
    }//configVectorHistory()


    /**
     * Update the wind speeds.
     *
     * @param average Average wind speed
     * @param current Current wind speed
     * @param peak Peak wind speed
     */
    protected void setValue(double average, double current, double peak)
    {
        m_average = average;
        m_current = current;
        m_peak = peak;
        setValue(m_average, m_current, m_peak, m_avgDir);
    }//setValue()


    /**
     * Update the average wind direction.
     *
     * @param direction The average wind direction.
     */
    protected void setValue(double direction)
    {
        m_avgDir = direction;
        // Reuses the last three speeds. Direction updates and speed updates both count toward the
        // history interval in the four-argument setValue.
        setValue(m_average, m_current, m_peak, m_avgDir);
    }//setValue()


    /**
     * Update the wind speed and direction.
     *
     * @param average Average wind speed
     * @param current Current wind speed
     * @param peak Peak wind speed
     * @param direction Wind direction
     */
    protected void setValue(double average, double current, double peak, double direction)
    {
        m_windVector = new WindVector(average, current, peak, direction);
        // Every call is counted, and every interval-th one is saved: with interval 3, the third,
        // sixth and ninth updates enter the history.
        if (++m_vectorCount % m_vectorInterval == 0)
        {
            m_windVectors.add(m_windVector);
            if (m_windVectors.size() > m_maxWindVectors)
            {
                // Drops the oldest vector so at most retain are kept: with retain 2, adding C to
                // A, B leaves B, C.
                m_windVectors.remove(0);
            }
        }
        // Before the first paint there is no image, so the update is recorded in the history and
        // drawn at the first paint.
        renderImage();
    }//setValue()


    /**
     * Render an image of the wind vector within the reticule.
     */
    private void renderImage()
    {
        if (m_image != null)
        {
            // Each render starts from a cleared image and draws everything again. The reticule
            // comes after the vectors, so its lines and labels lie on top of them.
            Graphics2D gr = prepareGraphics2D();
            renderWindVector(gr);
            renderReticule(gr);
            gr.dispose();
            repaint();
        }
    }//renderImage()


    /**
     * Initialize Graphics2D environment.
     */
    private Graphics2D prepareGraphics2D()
    {
        Graphics2D gr = (Graphics2D)m_image.getGraphics();
        // The font set here is the one renderReticule measures to place labels. The fill wipes out
        // the previous drawing.
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gr.setFont(new Font("SansSerif", Font.PLAIN, 10));
        gr.setColor(SystemColor.window);
        gr.fillRect(0, 0, getWidth(), getHeight());
        return gr;
    }//prepareGraphics2D()


    /**
     * Render wind vector and historical vectors.
     */
    private void renderWindVector(Graphics2D gr)
    {
        // toArray on the synchronized list holds its lock while copying, so the loop works on a
        // snapshot that a concurrent setValue cannot change. The current vector is likewise read
        // once into a local.
        WindVector[] vectors = m_windVectors.toArray(new WindVector[m_windVectors.size()]);
        WindVector vector = m_windVector;
        int xOrigin = getWidth() / 2;
        int yOrigin = getHeight() / 2;
        gr.setStroke(new BasicStroke(1F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (WindVector wv : vectors)
        {
            gr.setColor(LT_BLUE);
            // Each saved vector is drawn light blue from the centre to the average speed, then
            // dark blue from there out to the peak.
            gr.drawLine(xOrigin, yOrigin, xOrigin + wv.xAverage, yOrigin + wv.yAverage);
            gr.setColor(DK_BLUE);
            gr.drawLine(xOrigin + wv.xAverage, yOrigin + wv.yAverage, xOrigin + wv.xPeak, yOrigin + wv.yPeak);
        }
        gr.setColor(Color.red);
        gr.setStroke(new BasicStroke(2.5F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // The thick red tick between radii 175 and 185 marks the bearing on the ten-degree tick
        // ring. The red line from the centre reaches the current speed.
        gr.drawLine(xOrigin + vector.xDir1, yOrigin + vector.yDir1, xOrigin + vector.xDir2, yOrigin + vector.yDir2);
        gr.drawLine(xOrigin, yOrigin, xOrigin + vector.xCurrent, yOrigin + vector.yCurrent);
    }//renderWindVector()


    /**
     * Render the reticule.
     */
    private void renderReticule(Graphics2D gr)
    {
        FontMetrics metrics = gr.getFontMetrics();
        int xOrigin = getWidth() / 2;
        int yOrigin = getHeight() / 2;
        int baseline = metrics.getDescent() / 2;

        gr.setColor(SystemColor.gray);
        for (WindTick wt : WIND_TICKS)
        {
            gr.setStroke(wt.stroke);
            gr.drawLine(xOrigin + wt.x1, yOrigin + wt.y1, xOrigin + wt.x2, yOrigin + wt.y2);
        }

        gr.setStroke(new BasicStroke(1F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        for (int radius : WIND_SCALE)
        {
            gr.drawOval(xOrigin - radius, yOrigin - radius, 2 * radius, 2 * radius);
        }

        gr.setColor(SystemColor.controlText);
        for (int ii = 0; ii < WIND_SCALE.length; ii ++)
        {
            int radius = WIND_SCALE[ii];
            String label = WIND_LABELS[ii];
            // Each label is centred horizontally at the bottom of its circle, lifted by half the
            // descent. The "10" label sits near y = origin + 81.
            gr.drawString(label, xOrigin - metrics.stringWidth(label) / 2, yOrigin + radius - baseline);
        }

        // A baseline at the ascent puts N's top at the panel's top edge, and a baseline at height
        // minus descent puts S's bottom at the bottom edge. W and E sit 1 pixel in from the sides,
        // lowered by half the ascent to centre them roughly on the middle line.
        gr.drawString("N", xOrigin - metrics.charWidth('N') / 2, metrics.getAscent());
        gr.drawString("S", xOrigin - metrics.charWidth('S') / 2, getHeight() - metrics.getDescent());
        gr.drawString("W", 1, yOrigin + metrics.getAscent() / 2);
        gr.drawString("E", getWidth() - metrics.charWidth('E') - 1, yOrigin + metrics.getAscent() / 2);
    }//renderReticule()


    private static final Color LT_BLUE = Color.getHSBColor((2F / 3F), 0.2F, 0.99F);
    private static final Color DK_BLUE = Color.getHSBColor((2F / 3F), 0.5F, 0.99F);
    // Logarithmic scale: a speed of 200 maps to a radius of 180 pixels
    private static final double C2 = 180D / Math.log10(201D);
    /**
     * Radii for the speeds in WIND_LABELS, index by index, from radius = C2 * log10(speed + 1). C2
     * is about 78.15, so speed 10 gives round(78.15 * 1.0414) = 81 and speed 1 gives 24. Both
     * arrays must keep the same length, since renderReticule indexes WIND_LABELS by WIND_SCALE's
     * index.
     */
    private static final int[] WIND_SCALE =
    {
        (int)Math.round(C2 * Math.log10(2D)),
        (int)Math.round(C2 * Math.log10(3D)),
        (int)Math.round(C2 * Math.log10(4D)),
        (int)Math.round(C2 * Math.log10(6D)),
        (int)Math.round(C2 * Math.log10(11D)),
        (int)Math.round(C2 * Math.log10(21D)),
        (int)Math.round(C2 * Math.log10(31D)),
        (int)Math.round(C2 * Math.log10(51D)),
        (int)Math.round(C2 * Math.log10(101D)),
        (int)Math.round(C2 * Math.log10(201D))
    };
    private static final String[] WIND_LABELS =
    {
        "1",
        "2",
        "3",
        "5",
        "10",
        "20",
        "30",
        "50",
        "100",
        "200"
    };
    /**
     * WindVector's direction marker uses the same radii as the ten-degree ticks, so it lines up on
     * that ring. With an outer radius of 185, the whole reticule fits only in a panel at least 370
     * pixels in each direction.
     */
    private static final int INNER_DIR = 175;
    private static final int OUTER_DIR = 185;
    private static final int INNER_10 = 175;
    private static final int OUTER_10 = 185;
    private static final int INNER_5 = 178;
    private static final int OUTER_5 = 182;
    /**
     * Ten-degree ticks span radii 175 to 185, with weight 2 at 0, 90, 180 and 270. Shorter
     * five-degree ticks span 178 to 182, with weight 2 at 45, 135, 225 and 315.
     */
    private static final WindTick[] WIND_TICKS =
    {
        new WindTick(INNER_DIR, OUTER_DIR, 2, 0D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 10D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 20D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 30D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 40D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 50D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 60D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 70D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 80D),
        new WindTick(INNER_DIR, OUTER_DIR, 2, 90D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 100D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 110D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 120D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 130D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 140D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 150D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 160D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 170D),
        new WindTick(INNER_DIR, OUTER_DIR, 2, 180D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 190D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 200D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 210D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 220D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 230D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 240D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 250D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 260D),
        new WindTick(INNER_DIR, OUTER_DIR, 2, 270D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 280D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 290D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 300D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 310D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 320D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 330D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 340D),
        new WindTick(INNER_DIR, OUTER_DIR, 1, 350D),
        new WindTick(INNER_5, OUTER_5, 1, 5D),
        new WindTick(INNER_5, OUTER_5, 1, 15D),
        new WindTick(INNER_5, OUTER_5, 1, 25D),
        new WindTick(INNER_5, OUTER_5, 1, 35D),
        new WindTick(INNER_5, OUTER_5, 2, 45D),
        new WindTick(INNER_5, OUTER_5, 1, 55D),
        new WindTick(INNER_5, OUTER_5, 1, 65D),
        new WindTick(INNER_5, OUTER_5, 1, 75D),
        new WindTick(INNER_5, OUTER_5, 1, 85D),
        new WindTick(INNER_5, OUTER_5, 1, 95D),
        new WindTick(INNER_5, OUTER_5, 1, 105D),
        new WindTick(INNER_5, OUTER_5, 1, 115D),
        new WindTick(INNER_5, OUTER_5, 1, 125D),
        new WindTick(INNER_5, OUTER_5, 2, 135D),
        new WindTick(INNER_5, OUTER_5, 1, 145D),
        new WindTick(INNER_5, OUTER_5, 1, 155D),
        new WindTick(INNER_5, OUTER_5, 1, 165D),
        new WindTick(INNER_5, OUTER_5, 1, 175D),
        new WindTick(INNER_5, OUTER_5, 1, 185D),
        new WindTick(INNER_5, OUTER_5, 1, 195D),
        new WindTick(INNER_5, OUTER_5, 1, 205D),
        new WindTick(INNER_5, OUTER_5, 1, 215D),
        new WindTick(INNER_5, OUTER_5, 2, 225D),
        new WindTick(INNER_5, OUTER_5, 1, 235D),
        new WindTick(INNER_5, OUTER_5, 1, 245D),
        new WindTick(INNER_5, OUTER_5, 1, 255D),
        new WindTick(INNER_5, OUTER_5, 1, 265D),
        new WindTick(INNER_5, OUTER_5, 1, 275D),
        new WindTick(INNER_5, OUTER_5, 1, 285D),
        new WindTick(INNER_5, OUTER_5, 1, 295D),
        new WindTick(INNER_5, OUTER_5, 1, 305D),
        new WindTick(INNER_5, OUTER_5, 2, 315D),
        new WindTick(INNER_5, OUTER_5, 1, 325D),
        new WindTick(INNER_5, OUTER_5, 1, 335D),
        new WindTick(INNER_5, OUTER_5, 1, 345D),
        new WindTick(INNER_5, OUTER_5, 1, 355D)
    };

    /**
     * Zero speeds put every point at the centre, so before the first update only the direction
     * marker shows, pointing up to N.
     */
    private WindVector m_windVector = new WindVector(0D, 0D, 0D, 0D);
    private List<WindVector> m_windVectors = Collections.synchronizedList(new ArrayList<WindVector>());
    private long m_maxWindVectors = 0L;
    private long m_vectorInterval = 1L;
    private int m_vectorCount = 0;
    private Image m_image = null;
    /**
     * Hold the last value from each setValue variant, so a speed-only or direction-only update can
     * still build a full WindVector.
     */
    private double m_average = 0D;
    private double m_current = 0D;
    private double m_peak = 0D;
    private double m_avgDir = 0D;

    private class WindVector
    {

        private WindVector(double average, double current, double peak, double direction)
        {
            // Subtracting 90 degrees maps compass bearings onto screen coordinates, where y grows
            // downward. Bearing 0 gives cos 0 and sin -1, which points up. Bearing 90 gives (1,
            // 0), which points right.
            double dir = direction - 90D;
            double cos = Math.cos(Math.toRadians(dir));
            double sin = Math.sin(Math.toRadians(dir));
            // Uses the same log scale as WIND_SCALE. Adding 1 puts speed 0 at the centre, and
            // speed 9 lands round(C2 * 1) = 78 pixels out along the bearing.
            xAverage = (int)Math.round(C2 * Math.log10(average + 1D) * cos);
            yAverage = (int)Math.round(C2 * Math.log10(average + 1D) * sin);
            xCurrent = (int)Math.round(C2 * Math.log10(current + 1D) * cos);
            yCurrent = (int)Math.round(C2 * Math.log10(current + 1D) * sin);
            xPeak = (int)Math.round(C2 * Math.log10(peak + 1D) * cos);
            yPeak = (int)Math.round(C2 * Math.log10(peak + 1D) * sin);
            xDir1 = (int)Math.round(INNER_DIR * cos);
            yDir1 = (int)Math.round(INNER_DIR * sin);
            xDir2 = (int)Math.round(OUTER_DIR * cos);
            yDir2 = (int)Math.round(OUTER_DIR * sin);
        }//WindVector()
        private int xAverage = 0;
        private int yAverage = 0;
        private int xCurrent = 0;
        private int yCurrent = 0;
        private int xPeak = 0;
        private int yPeak = 0;
        private int xDir1 = 0;
        private int yDir1 = 0;
        private int xDir2 = 0;
        private int yDir2 = 0;
    }//class WindVector


    private static class WindTick
    {

        private WindTick(int inner, int outer, int weight, double direction)
        {
            double dir = direction - 90D;
            double cos = Math.cos(Math.toRadians(dir));
            double sin = Math.sin(Math.toRadians(dir));
            x1 = (int)Math.round(inner * cos);
            y1 = (int)Math.round(inner * sin);
            x2 = (int)Math.round(outer * cos);
            y2 = (int)Math.round(outer * sin);
            stroke = new BasicStroke(weight, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        }//WindTick()
        private int x1 = 0;
        private int x2 = 0;
        private int y1 = 0;
        private int y2 = 0;
        private Stroke stroke = null;
    }//class WindTick
}//class WindImage
