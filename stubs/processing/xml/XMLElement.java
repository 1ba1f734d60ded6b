// Replacement for processing.xml.XMLElement of the Processing 1.x core, which no registry serves:
// it hands the parsing on to processing.data.XML of core 2.2.1.
package processing.xml;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.data.XML;

public class XMLElement
{
	XML xml;
	ArrayList<XMLElement> children = new ArrayList<XMLElement>();

	public XMLElement(PApplet parent, String path)
	{
		this(parent.loadXML(path));
	}

	XMLElement(XML xml)
	{
		this.xml = xml;
		for(XML child : xml.getChildren())
		{
			// Text and comments between the elements are no children.
			if(!child.getName().startsWith("#")) children.add(new XMLElement(child));
		}
	}

	public int getChildCount()
	{
		return children.size();
	}

	public XMLElement getChild(int i)
	{
		return children.get(i);
	}

	public int getIntAttribute(String name)
	{
		return xml.getInt(name);
	}

	public String getContent()
	{
		return xml.getContent().trim();
	}
}
