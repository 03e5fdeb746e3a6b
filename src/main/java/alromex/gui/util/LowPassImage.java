package alromex.gui.util;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

/**
 * Image drawn with oversampling and reduced to the destination resolution
 * with a low-pass filter, for smooth edges on pixel devices.
 */
public class LowPassImage {

	private BufferedImage image;

	private int width;

	private int height;

	private int filter;

	private int oversample;

	private boolean filtered;

	/**
	 * Create an oversampled image.
	 * 
	 * @param w width in destination pixels.
	 * @param h height in destination pixels.
	 * @param filter width of the (tent) filter kernel in destination pixels.
	 * @param oversample samples per destination pixel in each direction.
	 */
	public LowPassImage(int w, int h, int filter, int oversample) {
		width = w;
		height = h;
		this.filter = filter;
		this.oversample = oversample;
		image = new BufferedImage(Math.max(1, w * oversample), Math.max(1, h * oversample),
				BufferedImage.TYPE_INT_ARGB_PRE);
	}

	/**
	 * Return a graphics for drawing in destination pixel units onto the
	 * oversampled image.
	 */
	public Graphics getGraphics() {
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g.scale(oversample, oversample);
		return g;
	}

	/** Return the width in samples (destination width times oversampling). */
	public int getWidth() {
		return width * oversample;
	}

	/** Return the height in samples (destination height times oversampling). */
	public int getHeight() {
		return height * oversample;
	}

	/**
	 * Return the image filtered down to the destination resolution. The
	 * result keeps the sample size of this image.
	 */
	public LowPassImage getLowPassImage() {
		if (filtered) {
			return this;
		}
		LowPassImage res = new LowPassImage(0, 0, filter, oversample);
		res.width = width;
		res.height = height;
		res.filtered = true;
		res.image = reduce();
		return res;
	}

	private BufferedImage reduce() {
		int sw = image.getWidth();
		int sh = image.getHeight();
		int[] src = image.getRGB(0, 0, sw, sh, null, 0, sw);
		double radius = Math.max(0.5, filter / 2.0) * oversample;
		int r = (int) Math.ceil(radius);
		double[] wgt = new double[2 * r + 1];
		double shift = oversample / 2 + 0.5 - oversample / 2.0;
		for (int ct = -r; ct <= r; ct++) {
			wgt[ct + r] = Math.max(0, 1 - Math.abs(ct + shift) / radius);
		}
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < h; y++) {
			int cy = y * oversample + oversample / 2;
			for (int x = 0; x < w; x++) {
				int cx = x * oversample + oversample / 2;
				double a = 0, rr = 0, gg = 0, bb = 0, sum = 0;
				for (int dy = -r; dy <= r; dy++) {
					int sy = cy + dy;
					if (sy < 0 || sy >= sh) {
						continue;
					}
					for (int dx = -r; dx <= r; dx++) {
						int sx = cx + dx;
						if (sx < 0 || sx >= sw) {
							continue;
						}
						double k = wgt[dx + r] * wgt[dy + r];
						int p = src[sy * sw + sx];
						int pa = p >>> 24;
						a += k * pa;
						rr += k * ((p >> 16) & 255) * pa;
						gg += k * ((p >> 8) & 255) * pa;
						bb += k * (p & 255) * pa;
						sum += k;
					}
				}
				int oa = 0, or = 0, og = 0, ob = 0;
				if (a > 0) {
					oa = (int) Math.round(a / sum);
					or = (int) Math.round(rr / a);
					og = (int) Math.round(gg / a);
					ob = (int) Math.round(bb / a);
				}
				out.setRGB(x, y, (Math.min(oa, 255) << 24) | (Math.min(or, 255) << 16)
						| (Math.min(og, 255) << 8) | Math.min(ob, 255));
			}
		}
		return out;
	}

	/**
	 * Draw the image at the origin of the graphics, in destination pixels.
	 * 
	 * @param g target.
	 */
	public void drawImage(Graphics2D g) {
		if (filtered) {
			g.drawImage(image, 0, 0, null);
		} else {
			g.drawImage(image, 0, 0, width, height, null);
		}
	}
}
