/*
 * Drives a real Viewer in a shown window through its own mouse listeners and popup items, as a
 * user's mouse would. Needs a display (xvfb-run -a where there is none).
 */
package levelbuilder;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import javax.swing.JFrame;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives a live Viewer the way a user would: each test sends synthetic mouse events to the
 * Viewer's own listeners, fires popup menu items, then checks walls, bone, home, selection,
 * menu-item states and painted pixels. The helpers build on one another: popup and press both use
 * mouse, and drag replays a whole press, drag and release gesture. setUp gives each test a fresh
 * shown window and tearDown disposes it. The window is shown so popups and painting run on a
 * displayable component.
 */
public class ViewerTest {
	JFrame frame;
	Viewer viewer;

	@Rule
	public TemporaryFolder folder=new TemporaryFolder();

	@Before
	public void setUp() {
		viewer=new Viewer();
		viewer.SetBaseImagePath("images");
		viewer.setPreferredSize(new Dimension(640,480));
		frame=new JFrame();
		frame.add(viewer);
		frame.pack();
		frame.setVisible(true);
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	/**
	 * Every event uses NOBUTTON with a click count of 1, and popupTrigger stays false, so only
	 * popup can open the menu; mods carries extended masks such as BUTTON1_DOWN_MASK.
	 */
	void mouse(int id,int x,int y,int mods) {
		viewer.dispatchEvent(new MouseEvent(viewer,id,0,mods,x,y,1,false,MouseEvent.NOBUTTON));
	}

	void press(int x,int y) {
		mouse(MouseEvent.MOUSE_PRESSED,x,y,MouseEvent.BUTTON1_DOWN_MASK);
		// The release carries no button mask because the button is already up by then.
		mouse(MouseEvent.MOUSE_RELEASED,x,y,0);
	}

	/**
	 * The press is flagged as a popup trigger with BUTTON3, and that sets the spot the item acts
	 * on. doClick then fires the item's action directly, so the test needs no real menu on screen.
	 * The add tests show objects landing exactly at these coordinates.
	 */
	void popup(int x,int y,JMenuItem item) {
		viewer.dispatchEvent(new MouseEvent(viewer,MouseEvent.MOUSE_PRESSED,0,MouseEvent.BUTTON3_DOWN_MASK,x,y,1,true,MouseEvent.BUTTON3));
		mouse(MouseEvent.MOUSE_RELEASED,x,y,0);
		item.doClick();
	}

	/**
	 * points holds x,y pairs. The first pair is also the press spot and the first drag spot, and
	 * the last pair is where the release lands.
	 */
	void drag(int mods,int... points) {
		mouse(MouseEvent.MOUSE_PRESSED,points[0],points[1],mods|MouseEvent.BUTTON1_DOWN_MASK);
		for(int i=0;i<points.length;i+=2) {
			mouse(MouseEvent.MOUSE_DRAGGED,points[i],points[i+1],mods|MouseEvent.BUTTON1_DOWN_MASK);
		}
		mouse(MouseEvent.MOUSE_RELEASED,points[points.length-2],points[points.length-1],mods);
	}

	@Test
	public void addWallPlacesWallsAtPopupSpot() {
		popup(100,50,viewer.AddWallMenuItem);
		popup(300,200,viewer.AddWallMenuItem);
		// Each add appends, so the walls keep the order they were placed in.
		assertEquals(2,viewer.GetWallCount());
		assertEquals(100,viewer.GetWall(0).GetX());
		assertEquals(50,viewer.GetWall(0).GetY());
		assertEquals(300,viewer.GetWall(1).GetX());
		assertEquals(200,viewer.GetWall(1).GetY());
	}

	@Test
	public void addHomeAndBoneReplaceTheFirst() {
		popup(100,100,viewer.AddHomeMenuItem);
		popup(200,150,viewer.AddHomeMenuItem);
		popup(300,300,viewer.AddBoneMenuItem);
		popup(400,350,viewer.AddBoneMenuItem);
		assertEquals(200,viewer.GetHome().GetX());
		assertEquals(150,viewer.GetHome().GetY());
		assertEquals(400,viewer.GetBone().GetX());
		assertEquals(350,viewer.GetBone().GetY());
		// A second home or bone replaces the first rather than adding to the wall list.
		assertEquals(0,viewer.GetWallCount());
	}

	@Test
	public void pressSelectsTopObjectAndSetsMenuItems() {
		popup(100,100,viewer.AddWallMenuItem);
		popup(120,100,viewer.AddWallMenuItem);
		popup(150,100,viewer.AddBoneMenuItem);
		popup(300,300,viewer.AddHomeMenuItem);
		// Walls at x 100 and 120 both cover x 130. The wall added later, index 1, is expected to
		// win.
		press(130,105);
		assertSame(viewer.GetWall(1),viewer.selected_obj);
		assertTrue(viewer.CopyMenuItem.isEnabled());
		assertTrue(viewer.DeleteMenuItem.isEnabled());
		assertTrue(viewer.ResetMenuItem.isEnabled());
		press(160,110);
		assertSame(viewer.GetBone(),viewer.selected_obj);
		assertTrue(viewer.CopyMenuItem.isEnabled());
		press(320,320);
		assertSame(viewer.GetHome(),viewer.selected_obj);
		// A home can be selected and deleted but not copied, unlike walls and bones.
		assertFalse(viewer.CopyMenuItem.isEnabled());
		assertTrue(viewer.DeleteMenuItem.isEnabled());
		press(110,100);
		assertNull(viewer.selected_obj);
		assertFalse(viewer.CopyMenuItem.isEnabled());
		assertFalse(viewer.DeleteMenuItem.isEnabled());
		assertFalse(viewer.ResetMenuItem.isEnabled());
	}

	@Test
	public void dragMovesSelectedKeepingOffset() {
		popup(100,50,viewer.AddWallMenuItem);
		// The press at 110,60 grabs the wall 10,10 from its corner, and that offset holds to the
		// release at 200,80, giving 190,70.
		drag(0,110,60,200,80);
		assertEquals(190,viewer.GetWall(0).GetX());
		assertEquals(70,viewer.GetWall(0).GetY());
	}

	@Test
	public void shiftDragZoomsByRoundedDistanceRatio() {
		popup(100,100,viewer.AddWallMenuItem);
		press(130,105);
		// The drag points lie 30 and 40 pixels from the wall's spot at 100,100, and 40/30 rounded
		// to two places is the expected 1.33. The position stays put.
		drag(MouseEvent.SHIFT_DOWN_MASK,130,100,140,100);
		assertEquals(1.33,viewer.GetWall(0).GetZoom(),0.0);
		assertEquals(100,viewer.GetWall(0).GetX());
	}

	@Test
	public void controlDragRotatesWrappedRatio() {
		popup(100,100,viewer.AddWallMenuItem);
		press(140,105);
		// The points lie 40 and 50 from 100,100, a ratio of 1.25. With the whole turn wrapped
		// away, the 0.25 left is the quarter turn of 90 degrees expected. Zoom is left alone.
		drag(MouseEvent.CTRL_DOWN_MASK,140,100,150,100);
		assertEquals(90.0,viewer.GetWall(0).GetRotation(),0.0);
		assertEquals(1.0,viewer.GetWall(0).GetZoom(),0.0);
	}

	@Test
	public void copyThenPasteAddsWallWithRotationAndZoom() {
		popup(100,100,viewer.AddWallMenuItem);
		viewer.GetWall(0).SetRotation(45.0);
		viewer.GetWall(0).SetZoom(2.0);
		// Paste stays disabled until something has been copied.
		assertFalse(viewer.PasteMenuItem.isEnabled());
		popup(110,105,viewer.CopyMenuItem);
		assertTrue(viewer.PasteMenuItem.isEnabled());
		// The paste takes the copied rotation and zoom but the popup's spot.
		popup(300,300,viewer.PasteMenuItem);
		assertEquals(2,viewer.GetWallCount());
		WallObject pasted=viewer.GetWall(1);
		assertEquals(300,pasted.GetX());
		assertEquals(300,pasted.GetY());
		assertEquals(45.0,pasted.GetRotation(),0.0);
		assertEquals(2.0,pasted.GetZoom(),0.0);
	}

	@Test
	public void deleteRemovesWallBoneAndHome() {
		popup(100,100,viewer.AddWallMenuItem);
		popup(300,300,viewer.AddHomeMenuItem);
		popup(500,100,viewer.AddBoneMenuItem);
		popup(110,105,viewer.DeleteMenuItem);
		popup(310,310,viewer.DeleteMenuItem);
		popup(510,110,viewer.DeleteMenuItem);
		assertEquals(0,viewer.GetWallCount());
		assertNull(viewer.GetHome());
		assertNull(viewer.GetBone());
		assertNull(viewer.selected_obj);
	}

	@Test
	public void resetRestoresRotationAndZoomOnly() {
		popup(100,100,viewer.AddWallMenuItem);
		viewer.GetWall(0).SetRotation(30.0);
		viewer.GetWall(0).SetZoom(1.5);
		popup(110,105,viewer.ResetMenuItem);
		assertEquals(0.0,viewer.GetWall(0).GetRotation(),0.0);
		assertEquals(1.0,viewer.GetWall(0).GetZoom(),0.0);
		assertEquals(100,viewer.GetWall(0).GetX());
		assertEquals(100,viewer.GetWall(0).GetY());
	}

	@Test
	public void clearAllEmptiesButPasteStillWorks() {
		popup(100,100,viewer.AddWallMenuItem);
		popup(300,300,viewer.AddHomeMenuItem);
		popup(500,100,viewer.AddBoneMenuItem);
		popup(110,105,viewer.CopyMenuItem);
		// ClearAll is called directly and keeps the copied object, so a later paste still adds a
		// wall.
		viewer.ClearAll();
		assertEquals(0,viewer.GetWallCount());
		assertNull(viewer.GetHome());
		assertNull(viewer.GetBone());
		assertNull(viewer.selected_obj);
		popup(50,50,viewer.PasteMenuItem);
		assertEquals(1,viewer.GetWallCount());
		assertEquals(50,viewer.GetWall(0).GetX());
	}

	BufferedImage paint() {
		BufferedImage img=new BufferedImage(640,480,BufferedImage.TYPE_INT_RGB);
		// Paints into an offscreen 640x480 image so tests can sample pixels without reading the
		// screen.
		viewer.paint(img.getGraphics());
		return img;
	}

	@Test
	public void paintDrawsObjectsAndSelectionOutline() {
		popup(100,100,viewer.AddWallMenuItem);
		viewer.GetWall(0).SetZoom(2.0);
		viewer.GetWall(0).SetRotation(90.0);
		popup(400,100,viewer.AddBoneMenuItem);
		popup(400,300,viewer.AddHomeMenuItem);
		// Selects the home so its outline gets drawn.
		press(420,320);
		BufferedImage img=paint();
		assertEquals(0x000000,img.getRGB(5,5)&0xffffff);
		// Rotated a quarter turn about its centre and doubled, the 64x16 wall covers 148..180 x 100..180.
		assertEquals(0xff8000,img.getRGB(164,170)&0xffffff);
		// This point falls inside the unrotated 128x32 footprint but outside the turned one, so it
		// should stay background.
		assertEquals(0x000000,img.getRGB(200,110)&0xffffff);
		assertEquals(0xffffff,img.getRGB(410,110)&0xffffff);
		assertEquals(0x00c800,img.getRGB(420,320)&0xffffff);
		assertEquals(0x0000ff,img.getRGB(370,320)&0xffffff);
		// Blue at x 370, at 478 and at y 270 puts the outline 30 pixels outside a 48-wide home at
		// 400,300. Black at 371 shows the outline is one pixel thick.
		assertEquals(0x0000ff,img.getRGB(370+48+60,320)&0xffffff);
		assertEquals(0x0000ff,img.getRGB(420,270)&0xffffff);
		assertEquals(0x000000,img.getRGB(371,320)&0xffffff);
	}

	@Test
	public void updateImagesSwitchesToLoadedNewImageSet() throws Exception {
		popup(100,100,viewer.AddWallMenuItem);
		popup(200,100,viewer.AddWallMenuItem);
		popup(400,100,viewer.AddBoneMenuItem);
		popup(400,300,viewer.AddHomeMenuItem);
		// The blank PNGs differ only in size, so the checked widths and heights show which image
		// each object now uses.
		ImageIO.write(new BufferedImage(30,10,BufferedImage.TYPE_INT_RGB),"png",folder.newFile("wall2.png"));
		ImageIO.write(new BufferedImage(12,14,BufferedImage.TYPE_INT_RGB),"png",folder.newFile("bone2.png"));
		ImageIO.write(new BufferedImage(20,22,BufferedImage.TYPE_INT_RGB),"png",folder.newFile("home2.png"));
		viewer.SetBaseImagePath(folder.getRoot().getPath());
		viewer.SetWallImage("wall2.png");
		viewer.SetBoneImage("bone2.png");
		viewer.SetHomeImage("home2.png");
		viewer.UpdateImages();
		// A paint runs between UpdateImages and the checks, so the test holds whether sizes change
		// on update or on the next draw.
		paint();
		assertEquals(30,viewer.GetWall(1).GetObjWidth());
		assertEquals(10,viewer.GetWall(1).GetObjHeight());
		assertEquals(12,viewer.GetBone().GetObjWidth());
		assertEquals(14,viewer.GetBone().GetObjHeight());
		assertEquals(20,viewer.GetHome().GetObjWidth());
		assertEquals(22,viewer.GetHome().GetObjHeight());
	}
}
