/*
 * Loads an XML document from the app's external files directory, or from a bundled asset of the
 * same name when no external copy exists, and writes it back to the external file on save. The
 * document's first child becomes the node whose attributes the inherited getters and setters read
 * and write, and addNode appends new child elements under it. That node's "nextid" attribute hands
 * out ids for new children. A document first read from assets gets copied out on its first save,
 * even without edits.
 */
package com.welvinex.strummingpartner;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class XMLFile extends XMLNode {

	public XMLFile(Activity parent, String fileName) {
		InputStream is = null;
		
		try {
			// Check if the file exists.
		    // If the file does not exist, then load first file from assets.
			mFile = new File(parent.getExternalFilesDir(null), fileName);
		    
		    // The external copy wins once it exists, so the asset is only read until the first
		    // successful save creates that file.
		    if (mFile.exists()) {
		        is = new FileInputStream(mFile);
		    } else {
		        AssetManager am = parent.getAssets();
		        is = am.open(fileName);
		    }
			
		    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		    dbf.setNamespaceAware(false);
		    dbf.setValidating(false);
		    DocumentBuilder db = dbf.newDocumentBuilder();
		    // A failure here leaves mDoc and mNode null and mSuccess false.
		    mDoc = db.parse(is);
		    is.close();
		    // The first child of the document, not the document itself, is the node that getInt,
		    // put and addNode work on.
		    mNode = mDoc.getFirstChild();
		    mAttributes = mNode.getAttributes();
		    mChanged = false;
		} catch (Exception e) {
		      mSuccess = false;
		      Log.e("XMLBase constructor",e.getMessage());
		      try {
		          if (is != null)
		              is.close();
		      } catch (Exception closeError) {
		          // nothing more to release
		      }
		}
	}
	
    private Document mDoc;
    private File mFile = null;
    private boolean mSuccess = true;

	public boolean getSuccess() {
		return mSuccess;
	}
	
    public boolean save() {
    	try {
            // A document loaded from assets has no external file yet, so forcing mChanged makes
            // this save write it out even when nothing was edited.
            if (!mFile.exists()) {
                Log.d("XMLBase:Save", "Saving new XML file: " + mFile.getName());
                mChanged = true;
            }
            if (mChanged) {
                TransformerFactory transformerFactory = TransformerFactory.newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                DOMSource source = new DOMSource(mDoc);
                StreamResult result = new StreamResult(mFile);
                transformer.transform(source, result);
                mChanged = false;
                mSuccess = true;
                return true;
            } else {
            	// Nothing to write counts as success, unless the document could not be read, but
            	// returns false; only an actual write returns true.
            	mSuccess = mDoc != null;
            }
    	} catch (Exception e) {
    		mSuccess = false;
    		Log.e("XMLFile:save",e.getMessage());
    	}	
    	return false;
    }
    
    /**
     * Needs a successfully loaded document, since mDoc or mNode being null throws here; the id
     * lookup goes through put, which also sets mChanged.
     */
    protected Node addNode(String name) {
    	Element node = mDoc.createElement(name);
    	node.setAttribute("id", String.valueOf(getNextId()));
    	mNode.appendChild(node);
    	return node;
    }

    /**
     * Example: nextid "5" returns 5 and stores "6"; a missing or non-numeric nextid returns -1 and
     * stores 0, so that first node gets id -1.
     */
    private int getNextId() {
    	int id = getInt("nextid",-1);
    	put("nextid",id + 1);
    	return id;
    }

}
