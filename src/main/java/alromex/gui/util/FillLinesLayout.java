package alromex.gui.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the components left to right in lines, starting a new line when
 * the width of the container is used up. Unlike FlowLayout the preferred
 * size is the height of the wrapped lines, so the container grows when the
 * lines wrap.
 */
public class FillLinesLayout implements LayoutManager {

    private int hgap;
    private int vgap;
    private boolean fill;

    /**
     * Create the layout.
     * @param hgap space between the components of a line
     * @param vgap space between the lines
     * @param fill true to share the free width of each line among its components
     */
    public FillLinesLayout(int hgap, int vgap, boolean fill) {
        this.hgap = hgap;
        this.vgap = vgap;
        this.fill = fill;
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    /** Width available for the lines; without a width yet everything is on one line. */
    private int lineWidth(Container parent) {
        Insets in = parent.getInsets();
        int w = parent.getWidth() - in.left - in.right;
        return w > 0 ? w : Integer.MAX_VALUE;
    }

    /**
     * Place the components, or only measure them.
     * @return size of the laid out lines including the insets
     */
    private Dimension layout(Container parent, boolean place) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int maxW = lineWidth(parent);
            int n = parent.getComponentCount();
            int y = in.top;
            int width = 0;
            int start = 0;
            while (start < n) {
                // Collect the components of one line.
                int end = start;
                int lineW = 0;
                int lineH = 0;
                for (; end < n; end++) {
                    Component c = parent.getComponent(end);
                    if (!c.isVisible()) {
                        continue;
                    }
                    Dimension d = c.getPreferredSize();
                    int w = lineW == 0 ? d.width : lineW + hgap + d.width;
                    if (lineW > 0 && w > maxW) {
                        break;
                    }
                    lineW = w;
                    lineH = Math.max(lineH, d.height);
                }
                if (place) {
                    placeLine(parent, start, end, in.left, y, lineH, fill ? maxW - lineW : 0);
                }
                if (lineW > 0) {
                    width = Math.max(width, lineW);
                    y += lineH + vgap;
                }
                start = end;
            }
            if (y > in.top) {
                y -= vgap;
            }
            return new Dimension(width + in.left + in.right, y + in.bottom);
        }
    }

    /** Place the components start..end-1 on one line, sharing extra width. */
    private void placeLine(Container parent, int start, int end, int x, int y, int h, int extra) {
        int count = 0;
        for (int ct = start; ct < end; ct++) {
            if (parent.getComponent(ct).isVisible()) {
                count++;
            }
        }
        for (int ct = start; ct < end; ct++) {
            Component c = parent.getComponent(ct);
            if (!c.isVisible()) {
                continue;
            }
            Dimension d = c.getPreferredSize();
            int add = count > 0 && extra > 0 && extra < Integer.MAX_VALUE / 2 ? extra / count : 0;
            c.setBounds(x, y + (h - d.height) / 2, d.width + add, d.height);
            x += d.width + add + hgap;
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        return layout(parent, false);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return layout(parent, false);
    }

    public void layoutContainer(Container parent) {
        layout(parent, true);
    }
}
