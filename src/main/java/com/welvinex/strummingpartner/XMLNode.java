package com.welvinex.strummingpartner;

import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Wraps a DOM node and reads or writes its attributes as strings, ints or floats. Every successful
 * put sets mChanged, which XMLFile checks to decide whether save must write.
 */
public abstract class XMLNode {

	public XMLNode() {
		this.mChanged = false;
		this.mNode = null;
		this.mAttributes = null;
	}
	
	/**
	 * The node must not be null, because its attribute map is read straight away.
	 */
	public XMLNode(Node n) {
		mNode = n;
		mAttributes = n.getAttributes();
		mChanged = false;
	}
	
    /**
     * Public so owners can see or clear it; XMLFile clears it after writing.
     */
    public boolean mChanged;
    protected Node mNode;
    protected NamedNodeMap mAttributes;

	protected void put(String name, int val) {
        put(name, String.valueOf(val));
    }

    protected void put(String name, float val) {
        put(name, String.valueOf(val));
    }
    
    /**
     * A node that is not an Element fails the cast, which is logged, and then neither the
     * attribute nor mChanged changes.
     */
    protected void put(String name, String val) {
        try {
            Element element = (Element)mNode;
            element.setAttribute(name, val);
            mChanged = true;
            Log.d("XMLNode::put", "name: " + name + ", val: " + val);

        } catch (Exception e) {
            Log.e("XMLBase:putString",e.getMessage());
        }
    }

    /**
     * A missing attribute or a null attribute map makes this line throw, and the default is
     * returned instead.
     */
    protected String getString(String name, String def) {
        String result = def;
        try {
            result = mAttributes.getNamedItem(name).getNodeValue();
        } catch (Exception e) {
            // do nothing, return default
        }
        return result;
    }
    
    /**
     * Text that is not a whole number, such as "12.5", makes parseInt throw, so def is returned.
     */
    protected int getInt(String name, int def) {
        int result = def;
        try {
            result = Integer.parseInt(mAttributes.getNamedItem(name).getNodeValue());
        } catch (Exception e) {
            // do nothing, return default
        }
        return result;
    
    }
    protected float getFloat(String name, float def) {
        float result = def;
        try {
            result = Float.parseFloat(mAttributes.getNamedItem(name).getNodeValue());
        } catch (Exception e) {
            // do nothing, return default
        }
        return result;
    }

}
