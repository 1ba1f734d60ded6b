/*
 * Builds a slit-scan picture from a webcam: each frame copies the camera's middle column, or its
 * middle row, into one column or row of the window, then moves one step. When the step wraps back
 * to its start, the window is saved as a numbered JPG. Resolution modes come from settings.xml,
 * and setMode derives the window size, offsets and start step from the current mode. It must run
 * after CAM_W and CAM_H are set.
 */
import java.io.File;

import JMyron.JMyron;

import processing.core.PApplet;
import processing.xml.XMLElement;

public class scanner_camera extends PApplet {
	
	String BOILER_TEXT = "Webcam Scanner Camera - Jane Doe - jane.doe@mail.example - http://www.site.example/~jdoe";
	
	/**
	 * Each row is camera width, camera height, horizontal scan width and vertical scan height.
	 */
	int[][] res_modes = {{320,240,1000,500}};
	String[] res_mode_names ={"Default"};
	int RES_MODE = 0;
	
	int MODE = 0; // 0 -horizontal, 1 - vertical
	int STEP_DIR = 1; //step direction 1 - forward, -1 - backward

	
	int CAM_W;
	int CAM_H;	
	int H_CAM_OFFSET; 	
	int V_CAM_OFFSET; 	

	int W;
	int H;
	
	int step = 0;
	
	int frame_counter = 0;
	
	JMyron camera;
	
	public void setup()
	{

		loadSettings();
		
		camera = new JMyron();
		
		CAM_W = res_modes[RES_MODE][0];
		CAM_H = res_modes[RES_MODE][1];
		camera.start(CAM_W,CAM_H);  //this starts the camera.
		camera.findGlobs(0); //this looks at the pixels in the supplied frame (zero means the current frame)
		              
		setMode(0,1);
	}
	
	public void loadSettings()
	{
		File f = sketchFile("settings.xml");
		if(!f.exists()) return;
		XMLElement xml = new XMLElement(this,sketchPath("settings.xml"));		
		// Each child element becomes one mode, and its text content becomes the mode's name.
		res_modes = new int[xml.getChildCount()][4];
		res_mode_names = new String[xml.getChildCount()];
		
		for(int i=0;i<xml.getChildCount();i++)
		{
			XMLElement child = xml.getChild(i);
			res_modes[i][0] = child.getIntAttribute("cam_width");
			res_modes[i][1] = child.getIntAttribute("cam_height");
			res_modes[i][2] = child.getIntAttribute("horizontal_scan_width");
			res_modes[i][3] = child.getIntAttribute("vertical_scan_height");
			res_mode_names[i] = child.getContent();
		}
	}
	
	public void changeResolutionMode(int mode)
	{
		// Taking the mode modulo the count lets Enter wrap back to mode 0, and the camera is not
		// restarted when the mode is unchanged.
		if(mode % res_modes.length == RES_MODE) return;
		RES_MODE = mode % res_modes.length; 
		CAM_W = res_modes[RES_MODE][0];
		CAM_H = res_modes[RES_MODE][1];
				
		camera.stop();
		camera.start(CAM_W,CAM_H);  //this starts the camera.
        
		setMode(MODE,STEP_DIR);
	}
	
	public void setMode(int mode, int dir)
	{
		MODE = mode % 2;
		// This is the index of the middle row's first pixel: 320x240 gives 38400, which is row
		// 120, column 0. V_CAM_OFFSET is column 160 of row 0.
		H_CAM_OFFSET = CAM_W*CAM_H/2;
		V_CAM_OFFSET = CAM_W/2;
		STEP_DIR = dir;
		if(MODE == 0)
		{
			W = res_modes[RES_MODE][2];
			H = CAM_H;
		}
		else
		{
			W = CAM_W;
			H = res_modes[RES_MODE][3];
		}
		// getStartStep reads W and H, so it must come after they are set.
		step = getStartStep(mode,dir);
		
		size(W,H);
		frame.setSize(W,H);
		frame.setTitle(BOILER_TEXT + " :|:  RES MODE: " + res_mode_names[RES_MODE]);
		background(0);   
		loadPixels();
	}
	
	
	public int getStartStep(int mode, int dir)
	{
		if(mode == 0)
		{
			if(dir < 0) return W - 1;
			return 0;
		}
		if(dir < 0) return H - 1;
		return 0;	
	}
	

	public void draw()
	{
		camera.update();
		int[] camImage = camera.image();
		if(MODE == 0)
		{
			for(int i =0; i < H;i++)
			{				
				// Column step, row i of the window takes column V_CAM_OFFSET, row i of the camera
				// image.
				pixels[step+i*W]=camImage[V_CAM_OFFSET+i*CAM_W];
			}
			// Adding W keeps the result non-negative when going backward: step 0 with STEP_DIR -1
			// gives W-1.
			step= (step + STEP_DIR + W)% W;
		}
		else
		{
			int offset = W*step;
			for(int j = 0; j < W;j++)
			{
				pixels[j+offset]=camImage[j+H_CAM_OFFSET];
			}
			step= (step + STEP_DIR + H)% H;	
		}
			
		updatePixels();
		
		// Returning to the start index means a full sweep is done.
		if(step == getStartStep(MODE,STEP_DIR)) saveImage();
	} 
	
	public void mousePressed()
	{
		camera.settings();
	}
	
	public void keyPressed()
	{
		if(key == CODED)
		{
			if(keyCode == DOWN) { setMode(1,1);}
			else if(keyCode == UP) { setMode(1,-1);}
			else if(keyCode == RIGHT) { setMode(0,1);}
			else if(keyCode == LEFT) { setMode(0,-1);}
		} else if(key == ' ')
		{
			// Space restarts the sweep on a cleared background.
			setMode(MODE,STEP_DIR);
		} else if(key == ENTER || key == RETURN)
		{
			changeResolutionMode(RES_MODE+1);
		}
	}
	
	public String pad(String str, int len)
	{
		String r = str;
		// Left-pads with zeros, so 7 becomes "0007".
		while(r.length() < len) { r = '0' + r;}
		return r;
	}
	
	public String getFileName()
	{
		return "scan_photo_" + pad(frame_counter + "",4) + ".JPG";		
	}
	public void saveImage()
	{
		// Skips numbers already on disk so earlier scans are not overwritten.
		while(sketchFile(getFileName()).exists())
		{
			frame_counter++;
		}
		save(getFileName()); 		
	}
	
	
  static public void main(String args[]) {
    PApplet.main(new String[] { "--bgcolor=#D4D0C8", "scanner_camera" });
  }
}
