// Stand-in for the JMyron webcam library, which no registry serves: there is no camera here, so
// each frame is a test scene, red from x, green from y and blue from the count of update() calls.
package JMyron;

public class JMyron
{
	int w;
	int h;
	int frames;
	int[] image;

	public void start(int w, int h)
	{
		this.w = w;
		this.h = h;
		image = new int[w*h];
	}

	public void stop()
	{
		image = null;
	}

	public void update()
	{
		frames++;
		for(int i = 0; i < w*h; i++)
		{
			image[i] = 0xFF000000 | (i%w*256/w) << 16 | (i/w*256/h) << 8 | (frames/8)%256;
		}
	}

	public int[] image()
	{
		return image;
	}

	public void findGlobs(int frame)
	{
	}

	public void settings()
	{
		System.out.println("This camera has no settings dialog (" + w + "x" + h + ")");
	}
}
