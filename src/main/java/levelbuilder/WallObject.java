/*
 * Holds one placed image with its top-left position, rotation in degrees and zoom factor. Select
 * tests a point against the zoomed but unrotated bounds and stores the result in the selected
 * flag. GetImage builds a transformed copy from the source image on each call, so the setters take
 * effect at the next paint.
 */
package levelbuilder;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

import javax.swing.JPanel;

public class WallObject extends JPanel {
	Image image;
	double rotation;
	double zoom;
	int x, y;
	boolean selected=false;

	public WallObject(Image img) {
		image=img;
		x=0;
		y=0;
		rotation=0.0;
		zoom=1.0;
	}

	/**
	 * Resets only rotation and zoom; the position stays where it is.
	 */
	public void Reset() {
		rotation=0.0;
		zoom=1.0;
	}
	
	public void SetImage(Image img) {
		image=img;
	}
	
	public void SetPosition(int x,int y) {
		this.x=x;
		this.y=y;
	}
	
	public void SetRotation(double ang) {
		rotation=ang;
	}

	public void SetZoom(double zoom) {
		this.zoom=zoom;
	}
	
	public boolean IsSelected() {
		return selected;
	}

	/**
	 * Returns the zoomed size, truncated to an int. Example: 40 px at zoom 1.5 gives 60.
	 */
	public int GetObjHeight() {
		return (int)(image.getHeight(this)*zoom);
	}

	public int GetObjWidth() {
		return (int)(image.getWidth(this)*zoom);
	}

	/**
	 * Uses strict comparisons, so points on the edges do not count. Example: x=100, width 40, zoom
	 * 1.5 matches only 100<px<160. Each call overwrites selected.
	 */
	public boolean Select(int x,int y) {
		if ((x>this.x) && (x<this.x+image.getWidth(this)*zoom)
			&& (y>this.y) && (y<this.y+image.getHeight(this)*zoom)) {
			selected=true;
			return true;
		}
		selected=false;
		return false;
	}

	public int GetOffsetX() {
		return x;
	}

	public int GetOffsetY() {
		return y;
	}
	
	public int GetX() {
		return x;
	}

	public int GetY() {
		return y;
	}

	public double GetRotation() {
		return rotation;
	}
	
	public double GetZoom() {
		return zoom;
	}
	
	public Image GetImage() {
		// Copies the source into an ARGB buffer, then scales it and rotates it about the unscaled
		// image centre. Passing null to filter lets the op create the destination image.
		BufferedImage bi=new BufferedImage(image.getWidth(this),image.getHeight(this),BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) bi.getGraphics();
		g.drawImage(image,0,0,null);
		g.dispose();
 		AffineTransform at = new AffineTransform();
 		at.scale(zoom,zoom);
 		at.rotate(Math.toRadians(rotation),image.getWidth(this)/2,image.getHeight(this)/2);
 		BufferedImageOp bio = new AffineTransformOp( at, AffineTransformOp.TYPE_BILINEAR );
		return bio.filter(bi,null);
	}

}
