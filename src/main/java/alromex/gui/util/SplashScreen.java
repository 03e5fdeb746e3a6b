/*
 * Builds a borderless start-up window: a white panel with the program icon in the centre and the
 * name and version in bold below it, sized to fit but left hidden, so the caller must show and
 * later dispose it.
 */
package alromex.gui.util;

import alromex.gui.GuiUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;

/**
 * Start-up window with the program icon, name and version.
 */
public class SplashScreen extends JWindow
{
    /** Create the splash window (packed, not yet shown).
      * @param owner The owner frame.
      */
    public SplashScreen(Frame owner)
    { super(owner);
      JPanel panel = new JPanel(new BorderLayout(10, 10));
      panel.setBackground(Color.white);
      // Gray outline outside, then 16 px top and bottom and 24 px side padding inside it.
      panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
                      BorderFactory.createEmptyBorder(16, 24, 16, 24)));
      JLabel icon = new JLabel(new ImageIcon(SplashScreen.class.getResource("/alromex/alromex128.png")));
      panel.add(icon, BorderLayout.CENTER);
      JLabel title = new JLabel(GuiUtil.name + " " + GuiUtil.getVersion(), SwingConstants.CENTER);
      title.setFont(title.getFont().deriveFont(Font.BOLD, 16f));
      panel.add(title, BorderLayout.SOUTH);
      setContentPane(panel);
      // Runs after setContentPane so the window is sized to the finished panel.
      pack();
    }
}
