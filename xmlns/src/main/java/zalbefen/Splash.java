/*
 * Shows an undecorated splash frame with an image, a title, text from the zalbefen/Splash resource
 * bundle and the running Java VM's name, version and vendor, then starts zalbefen.Monitor by
 * reflection. The frame is built on the event-dispatch thread by SplashInitProc and shown by
 * SplashShowProc. The main thread then waits on the frame's monitor for about one second, and each
 * paint wakes it early. Once Monitor's main returns or throws, the frame is disposed.
 */
package zalbefen;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.lang.reflect.Method;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Splash dialog used before main window is displayed.
 */
public class Splash extends javax.swing.JFrame
{

    /**
     * Create and display the splash dialog, then launch the monitor application.
     */
    public static void main(String[] args) throws Exception
    {
        try
        {
            // invokeAndWait blocks until the constructor has run on the event-dispatch thread, so
            // m_instance is set before the synchronized block below locks on it.
            EventQueue.invokeAndWait(new SplashInitProc());
            synchronized (m_instance)
            {
                EventQueue.invokeLater(new SplashShowProc());
                // The deadline is one second from here, measured with nanoTime. A notify from
                // paint ends only one wait, and the loop waits again until the deadline passes, so
                // the splash stays up for about a second however often it is painted.
                for (long dl = System.nanoTime() + 1000000000L; System.nanoTime() < dl; )
                {
                    // Each wait lasts at most DISPLAY_LIMIT (250 ms), so the deadline is rechecked
                    // at least four times a second even when nothing paints. wait also releases
                    // the lock that paint needs.
                    m_instance.wait(DISPLAY_LIMIT);
                }
            }
            invokeApplication(args);
        }
        finally
        {
            // Runs whether Monitor's main returns normally or throws, so the splash is removed on
            // either outcome.
            m_instance.dispose();
        }
    }//main()


    @Override
    public synchronized void paint(Graphics g)
    {
        super.paint(g);
        // Wakes the main thread waiting in main so it rechecks its deadline. The method is
        // synchronized because notify requires holding the frame's monitor.
        this.notify();
    }//paint()


    private Splash()
    {
        initComponents();
        // Centers the frame on the screen. It must follow initComponents, because pack there sets
        // the size that centering uses.
        this.setLocationRelativeTo(null);
        StringBuilder sb = new StringBuilder(System.getProperty("java.vm.name"));
        String newline = System.getProperty("line.separator", "\r\n");
        sb.append(" ").append(System.getProperty("java.version"));
        sb.append(newline).append(System.getProperty("java.vendor"));
        m_javaVersion.setText(sb.toString());
    }//Splash()


    private void initComponents()//GEN-BEGIN:initComponents
    {
        m_borderPanel = new javax.swing.JPanel();
        m_image = new javax.swing.JLabel();
        m_textPanel = new javax.swing.JPanel();
        m_title = new javax.swing.JLabel();
        m_javaVersion = new javax.swing.JTextPane();
        m_copyright = new javax.swing.JTextPane();

        // The window title, the title label and the body text come from this bundle, so the keys
        // app.starting, app.title and app.text must exist, or getString throws.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("zalbefen/Splash");
        setTitle(bundle.getString("app.starting"));
        // A relative name resolves against this class's package, which is the same folder as the
        // absolute /zalbefen/ paths below.
        setIconImage(new ImageIcon(getClass().getResource("zalbefen.gif")).getImage());
        setName("Splash");
        setResizable(false);
        setUndecorated(true);
        m_borderPanel.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.RAISED));
        m_image.setIcon(new ImageIcon(getClass().getResource("/zalbefen/weatherstation.gif")));
        m_image.setBorder(BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        m_image.setDisabledIcon(new ImageIcon(getClass().getResource("/zalbefen/weatherstation.gif")));
        m_image.setDoubleBuffered(true);
        m_image.setIconTextGap(10);
        m_borderPanel.add(m_image);

        m_textPanel.setLayout(new BorderLayout());

        m_title.setFont(new Font("SansSerif", Font.ITALIC, 36));
        m_title.setIcon(new ImageIcon(getClass().getResource("/zalbefen/zalbefen.gif")));
        m_title.setText(bundle.getString("app.title"));
        m_title.setDisabledIcon(new ImageIcon(getClass().getResource("/zalbefen/zalbefen.gif")));
        m_textPanel.add(m_title, BorderLayout.NORTH);

        m_javaVersion.setEditable(false);
        m_javaVersion.setFont(new Font("SansSerif", Font.PLAIN, 10));
        m_javaVersion.setText("Java Version");
        m_javaVersion.setOpaque(false);
        m_javaVersion.setPreferredSize(new Dimension(300, 50));
        m_textPanel.add(m_javaVersion, BorderLayout.SOUTH);

        m_copyright.setEditable(false);
        m_copyright.setFont(new Font("SansSerif", Font.PLAIN, 10));
        m_copyright.setText(bundle.getString("app.text"));
        m_copyright.setOpaque(false);
        m_copyright.setPreferredSize(new Dimension(300, 50));
        m_textPanel.add(m_copyright, BorderLayout.CENTER);

        m_borderPanel.add(m_textPanel);

        getContentPane().add(m_borderPanel, BorderLayout.NORTH);

        pack();
    }//GEN-END:initComponents


    /**
     * Instantiate the splash dialog. Executed on the event-dispatch thread.
     */
    private static class SplashInitProc implements Runnable
    {

        @Override
        public void run()
        {
            m_instance = new Splash();
        }//run()


    }//class SplashInitProc


    /**
     * Display the splash dialog. Executed on the event-dispatch thread.
     */
    private static class SplashShowProc implements Runnable
    {

        @Override
        public void run()
        {
            m_instance.setVisible(true);
        }//run()


    }//class SplashShowProc


    /**
     * Load the application class and launch the main() method.
     */
    private static void invokeApplication(String[] args) throws Exception
    {
        Class clazz = Class.forName("zalbefen.Monitor");
        Class[] paramTypes =
        {
            args.getClass()
        };
        Method mainm = clazz.getMethod("main", paramTypes);
        // The receiver is null because main is static. args is wrapped in an Object array so it
        // arrives as the single String[] argument instead of being spread out. Anything Monitor's
        // main throws comes out wrapped in InvocationTargetException.
        mainm.invoke(null, new Object[]
                {
                    args
                });
    }//invokeApplication()


    private final static long DISPLAY_LIMIT = 250L;
    private static Splash m_instance = null;
    private JPanel m_borderPanel;
    private JTextPane m_copyright;
    private JLabel m_image;
    private JTextPane m_javaVersion;
    private JPanel m_textPanel;
    private JLabel m_title;
    // End of variables declaration//GEN-END:variables
}//class Splash
