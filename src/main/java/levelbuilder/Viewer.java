/*
 * Provides a 640x480 editing panel where the user places image-backed WallObject instances (any
 * number of walls in a list, plus at most one bone and one home), then selects, moves, scales and
 * rotates them. A popup menu routes its items through actionPerformed to the add, copy, paste,
 * delete and reset operations, using the spot where the popup opened (pX/pY) as the drop point. A
 * plain mouse press picks the object under the cursor via SetSelected. Dragging then moves that
 * object, Shift-dragging scales it and Control-dragging rotates it. paint redraws everything on
 * black and outlines the selection. The image path and file names given to the setters are used by
 * later adds and by UpdateImages.
 */
package levelbuilder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class Viewer extends JPanel implements ActionListener,ItemListener {
	private Vector wallList;
   WallObject bone; 
   WallObject home;
   WallObject selected_obj;
   WallObject copy_obj;

   MediaTracker mediaTracker;
		 
	final JPopupMenu popup_menu;
	JMenuItem AddWallMenuItem;
	JMenuItem AddBoneMenuItem;
	JMenuItem AddHomeMenuItem;
	JMenuItem DeleteMenuItem;
	JMenuItem ResetMenuItem;
	JMenuItem CopyMenuItem;
	JMenuItem PasteMenuItem;

	/**
	 * Press position saved when the popup opens, so Add and Paste place the new object where the
	 * menu was opened.
	 */
	int pX,pY;
	
	/**
	 * Stays false until the first drag event after a press, so that event can capture start_point
	 * and the offsets; mouseReleased sets it back to false.
	 */
	boolean isDragging=false;
	Point start_point;
	int offset_x;
	int offset_y;
	
	String base_image_path="/operation/images";
	String wall_image_name="wall.png";		
	String bone_image_name="bone.png";		
	String home_image_name="home.png";		
			
	public Viewer () {
		super();
		popup_menu = new JPopupMenu();
		AddWallMenuItem=new JMenuItem("Add_Wall");
		AddHomeMenuItem=new JMenuItem("Add_Home");
		AddBoneMenuItem=new JMenuItem("Add_Bone");
		DeleteMenuItem=new JMenuItem("Delete");
		ResetMenuItem=new JMenuItem("Reset");
		CopyMenuItem=new JMenuItem("Copy");
		PasteMenuItem=new JMenuItem("Paste");

		DeleteMenuItem.setEnabled(false);
		ResetMenuItem.setEnabled(false);
		CopyMenuItem.setEnabled(false);
		PasteMenuItem.setEnabled(false);

		AddWallMenuItem.addActionListener(this);
		AddHomeMenuItem.addActionListener(this);
		AddBoneMenuItem.addActionListener(this);
		DeleteMenuItem.addActionListener(this);
		ResetMenuItem.addActionListener(this);
		CopyMenuItem.addActionListener(this);
		PasteMenuItem.addActionListener(this);
		
		popup_menu.add(AddWallMenuItem);
		popup_menu.add(AddHomeMenuItem);
		popup_menu.add(AddBoneMenuItem);
		popup_menu.addSeparator();
		popup_menu.add(CopyMenuItem);
		popup_menu.add(PasteMenuItem);
		popup_menu.addSeparator();
		popup_menu.add(DeleteMenuItem);
		popup_menu.add(ResetMenuItem);		

	 	MouseMotionListener control=new MouseMotionListener(){

			@Override
		 public void mouseMoved(MouseEvent e){

			}

			@Override
		 public void mouseDragged(MouseEvent e){
			 double start_dist,cur_dist;
			 double zoom,rotation;
				 // The grab offset keeps the object from jumping to the cursor. Example: object at
				 // (100,50) grabbed at (110,60) gives offset (10,10), so dragging to (200,80)
				 // places it at (190,70).
				 if (isDragging==false) {
					 if (selected_obj!=null) {
						 start_point=e.getPoint();
						 offset_x=(int)(e.getPoint().getX())-selected_obj.GetX();
						 offset_y=(int)(e.getPoint().getY())-selected_obj.GetY();
					 }
				 }
				 // Only a drag with neither Shift nor Control held moves the object; the modified
				 // drags below change zoom or rotation instead.
				 if ((e.isControlDown()==false) && (e.isShiftDown()==false)) {
					 if (selected_obj!=null) {
					  	selected_obj.SetPosition(e.getX()-offset_x,e.getY()-offset_y);
					  	repaint();
					 }

				 }
				 /// shift drag -> zoom
				 if (e.isShiftDown()) {
					 if ((selected_obj!=null) && (start_point.distance(selected_obj.GetX(),selected_obj.GetY())>0)) {
						// Zoom is the cursor's current distance from the object origin divided by
						// its distance at grab time, rounded to two decimals. Example: 50 px at
						// grab and 75 px now gives 1.5.
						start_dist=start_point.distance(selected_obj.GetX(),selected_obj.GetY());
					  cur_dist=e.getPoint().distance(selected_obj.GetX(),selected_obj.GetY());
					 	zoom=cur_dist/start_dist;
					 	zoom=Math.rint((zoom*100.0))/100.0;
					 	selected_obj.SetZoom(zoom);
					  	repaint();
					 }
				 }
	 			 /// control drag -> rotate
				 if (e.isControlDown()) {
					 if ((selected_obj!=null) && (start_point.distance(selected_obj.GetX(),selected_obj.GetY())>0)) {
						start_dist=start_point.distance(selected_obj.GetX(),selected_obj.GetY());
					  cur_dist=e.getPoint().distance(selected_obj.GetX(),selected_obj.GetY());
					 	// Rotation scales the same distance ratio to degrees, wraps it into 0–360
					 	// and rounds it. Example: ratio 1.25 gives 450, which wraps to 90.0; ratio
					 	// 1.0 gives 0.
					 	rotation=cur_dist/start_dist;
					 	rotation=rotation*360.0;
					 	rotation=rotation %360.0;
					 	rotation=Math.rint((rotation*100.0))/100.0;
					 	selected_obj.SetRotation(rotation);
					  	repaint();
					 }
				 }
				 isDragging=true;
			}

	 	};
	 	
	 	MouseListener popup = new MouseListener() {
	        @Override
	        public void mouseClicked(MouseEvent e) {}
	        @Override
	        public void mouseEntered(MouseEvent e){}
	        @Override
	        public void mouseExited(MouseEvent e){}
	        @Override
	        public void mousePressed(MouseEvent e) {
		     // Only an unmodified press changes the selection, so Shift and Control drags keep
		     // working on the object already selected. Delete and Reset are enabled only while
		     // something is selected.
		     if ((!e.isControlDown())&&(!e.isAltDown())&&(!e.isShiftDown())) {
		        SetSelected(e.getX(),e.getY());
				if (selected_obj!=null) {
					ResetMenuItem.setEnabled(true);
					DeleteMenuItem.setEnabled(true);
				} else {
					DeleteMenuItem.setEnabled(false);
					ResetMenuItem.setEnabled(false);
				}
		        repaint();
		     }
		     // Both press and release check isPopupTrigger, because platforms differ in which of
		     // the two events opens a context menu.
		     if (e.isPopupTrigger()) {
	            showPopup(e);
	          }
	        }
	        @Override
	        public void mouseReleased(MouseEvent e) {
	        	// Resetting here makes the next drag capture a fresh grab point and offset.
	        	isDragging=false;
	        	if (e.isPopupTrigger()) {
	        		showPopup(e);
	        	}
	        }
	        
	        private void showPopup(MouseEvent e){
        	pX=e.getX();
        	pY=e.getY();
	          popup_menu.show(e.getComponent(), e.getX(), e.getY());// SHOW
	        }
	    };
	    
	    addMouseListener(popup);
	    addMouseMotionListener(control);

		wallList=new Vector();
		wallList.clear();

	    // Used by the add methods to block until each new image has loaded, so its width and
	    // height are known before it is drawn or hit-tested.
	    mediaTracker = new MediaTracker(this);
		setSize(640,480);
		setVisible(true);
	}

	public void SetBaseImagePath(String path) {
		base_image_path=path;
	}
	
	public String GetBaseImagePath() {
		return base_image_path;
	}

	public WallObject GetBone() {
		return bone;
	}

	public WallObject GetHome() {
		return home;
	}

	public int GetWallCount() {
		return wallList.size();
	}

	/**
	 * Vector.get throws ArrayIndexOutOfBoundsException when i is outside 0..GetWallCount()-1.
	 */
	public WallObject GetWall(Integer i) {
		return (WallObject)wallList.get(i);
	}
	
	public void SetBoneImage(String name) {
		bone_image_name=name;
	}
	
	public void SetHomeImage(String name) {
		home_image_name=name;
	}

	public void SetWallImage(String name) {
		wall_image_name=name;
	}
	
	/**
	 * Reloads the images from the current base path and file names, so name changes made through
	 * the setters reach objects that already exist. All walls receive the same single Image
	 * instance.
	 */
	public void UpdateImages() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();

		if (bone!=null) {
	    	bone.SetImage(toolkit.getImage(GetBaseImagePath()+"/"+GetBoneImage()));
	    	mediaTracker.addImage(bone.image, 0);
		}
		if (home!=null) {
	    	home.SetImage(toolkit.getImage(GetBaseImagePath()+"/"+GetHomeImage()));
	    	mediaTracker.addImage(home.image, 0);
		}

		Image image = toolkit.getImage(GetBaseImagePath()+"/"+GetWallImage());
		mediaTracker.addImage(image, 0);
		for(int i=0;i<wallList.size();i++) {
			WallObject tobj=(WallObject)wallList.get(i);
			tobj.SetImage(image);
		}

		 try {
				mediaTracker.waitForID(0);
		 } catch(InterruptedException ie) {
				System.err.println(ie);
				System.exit(1); 
		 }

		repaint();
	}

	public String GetBoneImage() {
		return bone_image_name;
	}	

	public String GetHomeImage() {
		return home_image_name;
	}	

	public String GetWallImage() {
		return wall_image_name;
	}	
	
	/**
	 * Drops every object and the selection. copy_obj is left as it is, so Paste still works
	 * afterwards.
	 */
	public void ClearAll() {
		selected_obj=null;
		wallList.clear();
		bone=null;
		home=null;
		repaint();
	}
	
	/**
	 * Removes the selected object from the wall list by reference identity, stopping at the first
	 * match. It also clears the bone or home slot if that object was selected there.
	 */
	public void DeleteSelected() {
		if (selected_obj!=null) {
			for(int i=0;i<wallList.size();i++) {
				WallObject tobj=(WallObject)wallList.get(i);
				if (tobj==selected_obj) {
					wallList.remove(i);
					break;
				}
			}
			if ((bone!=null)&&(selected_obj!=null)&&(bone==selected_obj)) {
				bone=null;
			}
			if ((home!=null)&&(selected_obj!=null)&&(home==selected_obj)) {
				home=null;
			}
			selected_obj=null;
		}
		repaint();
	}
			
	/**
	 * Walls are checked in list order and the last hit wins, which matches paint order, where
	 * later walls are drawn on top. Bone and then home override any wall hit, again following the
	 * order they are painted. Copy is enabled only when some wall contains the point, even if bone
	 * or home then takes the selection.
	 */
	public void SetSelected(Integer x,Integer y) {
		selected_obj=null;
		CopyMenuItem.setEnabled(false);
		for(int i=0;i<wallList.size();i++) {
			WallObject tobj=(WallObject)wallList.get(i);
			if (tobj.Select(x, y)) {
				CopyMenuItem.setEnabled(true);
				selected_obj=tobj;
			}
		}
		if ((bone!=null)&&(bone.Select(x, y))) {
			selected_obj=bone;
		}
		if ((home!=null)&&(home.Select(x, y))) {
			selected_obj=home;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The action command defaults to each menu item's label, so these strings must match the
		// labels set in the constructor.
		if (e.getActionCommand().equalsIgnoreCase("Add_Wall")) {
			addWall(GetBaseImagePath()+"/"+GetWallImage(),pX,pY,0.0,1.0);
		} else if (e.getActionCommand().equalsIgnoreCase("Add_Home")) {
			addHome(GetBaseImagePath()+"/"+GetHomeImage(),pX,pY,0.0,1.0);
			repaint();
		} else if (e.getActionCommand().equalsIgnoreCase("Add_Bone")) {
			addBone(GetBaseImagePath()+"/"+GetBoneImage(),pX,pY,0.0,1.0);
		} else if (e.getActionCommand().equalsIgnoreCase("Delete")) {
			DeleteSelected();
		} else if (e.getActionCommand().equalsIgnoreCase("Reset")) {
			if (selected_obj!=null) {
				selected_obj.Reset();
			}
		} else if (e.getActionCommand().equalsIgnoreCase("Copy")) {
			if (selected_obj!=null) {
				// Keeps a reference to the object rather than a copy, so later zoom or rotation
				// changes to the source show up in pastes.
				copy_obj=selected_obj;
				PasteMenuItem.setEnabled(true);
			}
		} else if (e.getActionCommand().equalsIgnoreCase("Paste")) {
			if (copy_obj!=null) {
				// Paste always creates a new wall with the current wall image, taking only the
				// copied object's rotation and zoom.
				addWall(GetBaseImagePath()+"/"+GetWallImage(),pX,pY,copy_obj.GetRotation(),copy_obj.GetZoom());
			}
		}
		repaint();
	}
   
	@Override
	public void itemStateChanged(ItemEvent e) {

	
	}

	/**
	 * Replaces any existing home object. The same flow is used by addBone and addWall.
	 */
	public void addHome(String filename,Integer x,Integer y,Double rot,Double zoom) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
	 	
	 	// Insert this object to the list of images for tracking
		
		Image image = toolkit.getImage(filename);
		mediaTracker.addImage(image, 0);
		
		if (selected_obj==home) {
			selected_obj=null;
		}
		home=new WallObject(image);
		
		home.SetPosition(x,y);
		home.SetRotation(rot);
		home.SetZoom(zoom);
		
		 // Begin tracking all images. Wait for this one.
		 try {
				// Every image is tracked under ID 0, so this waits until all images added so far
				// have finished loading. An interrupt prints the exception and ends the JVM.
				mediaTracker.waitForID(0);
		 } catch(InterruptedException ie) {
				System.err.println(ie);
				System.exit(1); 
		 }

		repaint();
	}

	public void addBone(String filename,Integer x,Integer y,Double rot,Double zoom) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
	 	
	 	// Insert this object to the list of images for tracking
		
		Image image = toolkit.getImage(filename);
		mediaTracker.addImage(image, 0);
		
		if (selected_obj==bone) {
			selected_obj=null;
		}
		bone=new WallObject(image);
		
		bone.SetPosition(x,y);
		bone.SetRotation(rot);
		bone.SetZoom(zoom);
		
		 // Begin tracking all images. Wait for this one.
		 try {
				mediaTracker.waitForID(0);
		 } catch(InterruptedException ie) {
				System.err.println(ie);
				System.exit(1); 
		 }

		repaint();
	}
	
	public void addWall(String filename,Integer x,Integer y,Double rot,Double zoom) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
	 	
	 	// Insert this object to the list of images for tracking
		Image image = toolkit.getImage(filename);
		mediaTracker.addImage(image, 0);

		WallObject obj=new WallObject(image);
		
		obj.SetPosition(x,y);
		obj.SetRotation(rot);
		obj.SetZoom(zoom);
		
		 // Begin tracking all images. Wait for this one.
		 try {
				mediaTracker.waitForID(0);
		 } catch(InterruptedException ie) {
				System.err.println(ie);
				System.exit(1); 
		 }

		// The wall is added to the list only after its image has loaded. List position decides
		// drawing and selection priority.
		wallList.add(obj);
		repaint();
	}

	// Draw all objects at their current positions
	 @Override
	 public void paint(Graphics graphics) {	
		// Always clears and fills a fixed 640x480 area, whatever the panel's actual size.
		graphics.setColor(Color.BLACK);
		graphics.clearRect(0,0,640,480);
		graphics.fillRect(0,0,640,480);

		// Draw order is walls, then bone, then home, so later objects appear on top. SetSelected
		// uses the same order.
		for(int i=0;i<wallList.size();i++) {	
			WallObject tobj=(WallObject)wallList.get(i);
			// GetImage builds a freshly scaled and rotated copy on every paint.
			graphics.drawImage(tobj.GetImage(),tobj.GetOffsetX(),tobj.GetOffsetY(),null);
		}
		if (bone!=null) {
			graphics.drawImage(bone.GetImage(),bone.GetOffsetX(),bone.GetOffsetY(),null);
		}
		if (home!=null) {
			graphics.drawImage(home.GetImage(),home.GetOffsetX(),home.GetOffsetY(),null);
		}
		if (selected_obj!=null) {
			graphics.setColor(Color.blue);
			// Draws the outline 30 px outside the zoomed bounds. Example: an object at (100,100)
			// that is 40 px wide gives a rectangle starting at (70,70) with width 100.
			graphics.drawRect(selected_obj.GetX()-30, selected_obj.GetY()-30, selected_obj.GetObjWidth()+60,selected_obj.GetObjHeight()+60);
		}

	 }
	 
}
