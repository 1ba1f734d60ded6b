/*
 * Tests the scanner_camera sketch end to end. Each test copies any named resource files into a
 * fresh temporary sketch folder and launches a real sketch window there. It drives the sketch with
 * posted key and mouse events, then polls for the numbered JPEG photos the sketch writes. It
 * checks their size, the window title's mode and sample pixel colours. Started sketches are kept
 * in a list so the after-hook can dispose every window even when a test fails.
 */
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;

public class scanner_cameraTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	@Rule
	public Timeout timeout = Timeout.seconds(300);
	
	ArrayList<scanner_camera> sketches = new ArrayList<scanner_camera>();
	
	scanner_camera start(String... files) throws Exception
	{
		File dir = folder.newFolder();
		// Names are resolved against the working directory and keep the same name in the sketch
		// folder.
		for(String f : files) Files.copy(Paths.get(f), new File(dir, f).toPath());
		scanner_camera sketch = new scanner_camera();
		sketches.add(sketch);
		// The sketch path points sketchFile and loadXML at the temporary folder, so tests never
		// see each other's photos or settings.
		PApplet.runSketch(new String[] { "--sketch-path=" + dir, "scanner_camera" }, sketch);
		return sketch;
	}
	
	@After
	public void stop()
	{
		for(scanner_camera sketch : sketches)
		{
			sketch.dispose();
			sketch.frame.dispose();
		}
	}
	
	// Keys come once the window is up, as a user's do; returns the frame they come in.
	static int press(PApplet sketch, int key, int keyCode) throws Exception
	{
		// The frame count is read after posting, so it can trail the frame that handles the key;
		// blue's tolerance of 10 covers about 80 frames of that drift.
		waitFrame(sketch, 30);
		sketch.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, (char) key, keyCode));
		return sketch.frameCount;
	}
	
	static void waitFrame(PApplet sketch, int frame) throws Exception
	{
		while(sketch.frameCount < frame) Thread.sleep(10);
	}
	
	static BufferedImage photo(PApplet sketch, int n) throws Exception
	{
		// The name only fits n from 0 to 9: n = 0 gives scan_photo_0000.JPG.
		File f = sketch.sketchFile("scan_photo_000" + n + ".JPG");
		while(!f.exists()) Thread.sleep(100);
		// A file can exist before it is fully written, so reading waits a little longer.
		Thread.sleep(500);
		return ImageIO.read(f);
	}
	
	// The camera stand-in gives red from x, green from y and blue from its frame count / 8.
	static void assertPixel(BufferedImage photo, int x, int y, int red, int green, int blue)
	{
		int rgb = photo.getRGB(x, y);
		// Each channel is shifted down and masked to 0..255; the tolerance of 10 absorbs JPEG
		// loss.
		assertEquals(red, rgb >> 16 & 255, 10);
		assertEquals(green, rgb >> 8 & 255, 10);
		assertEquals(blue, rgb & 255, 10);
	}
	
	boolean title(PApplet sketch, String mode)
	{
		return sketch.frame.getTitle().endsWith("RES MODE: " + mode);
	}
	
	@Test
	public void horizontalSweepSavesNumberedPhotosOfTheMiddleColumn() throws Exception
	{
		scanner_camera sketch = start();
		BufferedImage photo = photo(sketch, 0);
		assertEquals(1000, photo.getWidth());
		assertEquals(240, photo.getHeight());
		assertTrue(title(sketch, "Default"));
		// Red 128 is column 160 of a 320-wide frame (160*256/320), and green 64 is row 60 of 240.
		// Blue rises by 100 over 800 columns, which is one camera frame per photo column.
		assertPixel(photo, 100, 60, 128, 64, 12);
		assertPixel(photo, 900, 180, 128, 192, 112);
		byte[] first = Files.readAllBytes(sketch.sketchFile("scan_photo_0000.JPG").toPath());
		photo(sketch, 1);
		// Writing photo 1 leaves photo 0 unchanged, so photos are numbered rather than
		// overwritten.
		assertArrayEquals(first, Files.readAllBytes(sketch.sketchFile("scan_photo_0000.JPG").toPath()));
	}
	
	@Test
	public void arrowsChooseTheSweepAndItsDirection() throws Exception
	{
		scanner_camera down = start(), up = start(), left = start();
		int d = press(down, PApplet.CODED, PApplet.DOWN);
		int u = press(up, PApplet.CODED, PApplet.UP);
		int l = press(left, PApplet.CODED, PApplet.LEFT);
		BufferedImage photo = photo(down, 0);
		assertEquals(320, photo.getWidth());
		assertEquals(500, photo.getHeight());
		// Row or column k is taken k frames after the key. Up and left sweeps fill from the far
		// end, so their first row or column comes last.
		assertPixel(photo, 80, 100, 64, 128, (d + 100) / 8);
		assertPixel(photo(up, 0), 80, 0, 64, 128, (u + 500) / 8);
		assertPixel(photo(left, 0), 0, 60, 128, 64, (l + 1000) / 8);
	}
	
	@Test
	public void spaceRestartsTheSweepAndEnterWithoutSettingsKeepsDefault() throws Exception
	{
		scanner_camera sketch = start();
		waitFrame(sketch, 400);
		int f = press(sketch, ' ', ' ');
		waitFrame(sketch, 600);
		press(sketch, '\n', PApplet.ENTER);
		// The space at frame 400 comes before the first 1000-column photo is done, so photo 0
		// starts at frame f.
		assertPixel(photo(sketch, 0), 0, 120, 128, 128, f / 8);
		assertTrue(title(sketch, "Default"));
	}
	
	@Test
	public void settingsGiveTheModesThatEnterCycles() throws Exception
	{
		scanner_camera sketch = start("settings.xml");
		press(sketch, '\n', PApplet.ENTER);
		waitFrame(sketch, 60);
		press(sketch, PApplet.CODED, PApplet.DOWN);
		BufferedImage photo = photo(sketch, 0);
		assertEquals(640, photo.getWidth());
		assertEquals(800, photo.getHeight());
		assertTrue(title(sketch, "Large"));
		press(sketch, '\n', PApplet.ENTER);
		assertEquals(500, photo(sketch, 1).getHeight());
		assertTrue(title(sketch, "Default"));
	}
	
	@Test
	public void clickOpensTheCameraSettings() throws Exception
	{
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		start().postEvent(new MouseEvent(null, 0, MouseEvent.PRESS, 0, 10, 10, PApplet.LEFT, 1));
		Thread.sleep(2000);
		System.setOut(stdout);
		// The stub prints the camera size it was started with.
		assertTrue(out.toString().contains("no settings dialog (320x240)"));
	}
}
