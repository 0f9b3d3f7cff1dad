package ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * The coloured band down the left side of the main window.
 */
public class Decor extends JComponent
{
    public Decor()
    {
        setPreferredSize(new Dimension(40, 0));
    }

    @Override
    protected void paintComponent(Graphics g)
    {
        ((Graphics2D)g).setPaint(new GradientPaint(0, 0, new Color(0x1f4e79), 0, getHeight(), new Color(0x9dc3e6)));
        g.fillRect(0, 0, getWidth(), getHeight());
    }
}
