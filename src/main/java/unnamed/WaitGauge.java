package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A running gauge, moving while its screen is shown.
 */
public final class WaitGauge extends Item implements Runnable {
    private boolean running;

    /** The gauge runs on its own: interactive, max and initial are not used. */
    public WaitGauge(String label, boolean interactive, int max, int initial, Style style) {
        super(label, 0, style);
    }

    public void run() {
        while (owner != null && DisplayManager.shown() == owner) {
            DisplayManager.repaint();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        running = false;
    }

    int paint(Graphics g, int x, int y, int width, boolean focused) {
        if (g != null) {
            if (!running) {
                running = true;
                new Thread(this).start();
            }
            int bar = width - 16;
            int step = (int) (System.currentTimeMillis() / 200 % 10);
            g.drawRect(x + 8, y + 4, bar, 10);
            g.fillRect(x + 10 + step * (bar - 4) / 10, y + 6, (bar - 4) / 10, 7);
        }
        return 18;
    }
}
