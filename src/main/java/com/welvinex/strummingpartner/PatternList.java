/*
 * Holds the patterns of one XML file as Pattern objects, one for each element child of the root
 * node, in document order. The list and the XML children are kept in step: creating or copying
 * adds a new "pattern" element along with its wrapper, and deleting removes both. Lookups are
 * linear scans by id or name. The id lookups log a warning and return null when nothing matches.
 */
package com.welvinex.strummingpartner;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PatternList extends XMLFile {
    /**
     * Wrappers in document order; getPatterns hands out this same list, so a caller that changes
     * it changes the list here.
     */
    private ArrayList<Pattern> patternList;

    public PatternList(Activity parent, String filename) {
        super(parent, filename);

        patternList = new ArrayList<Pattern>();

        // A null root leaves the list empty.
        if (mNode == null)
            return;

        NodeList patterns = mNode.getChildNodes();

        for (int i = 0; i < patterns.getLength(); i++) {
            Node childNode = patterns.item(i);
            // Only element children count, so whitespace text between elements yields no pattern.
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Pattern pattern = new Pattern(childNode);
                patternList.add(pattern);
            }
        }
    }

    public int size() {
        return (patternList.size());
    }

    public ArrayList<Pattern> getPatterns() {
        return (patternList);
    }

    public Pattern getPattern(int i) {
        return (patternList.get(i));
    }

    public Pattern getFirstPattern() {
        return (patternList.size() > 0 ? patternList.get(0) : null);
    }

    public Pattern getLastPattern() {
        return (patternList.size() > 0 ? patternList.get(patternList.size() - 1)
                : null);
    }

    public Pattern findPattern(int id) {
        for (int i = 0; i < patternList.size(); i++) {
            if (patternList.get(i).getId() == id) {
                return (patternList.get(i));
            }
        }
        Log.w("Pattern", "Could not find pattern: " + id);
        return (null);
    }

    public Pattern findPatternByName(String patternName) {
        for (int i = 0; i < patternList.size(); i++) {
            if (patternList.get(i).getName().equals(patternName)) {
                return (patternList.get(i));
            }
        }
        return (null);
    }

    /**
     * Returns the pattern after the one with this id, or null when that one is last or absent;
     * only the absent case is logged.
     */
    public Pattern findNextPattern(int id) {
        Pattern pattern = null;
        for (int i = 0; i < patternList.size(); i++) {
            if (patternList.get(i).getId() == id) {
                if (i < patternList.size() - 1)
                    pattern = patternList.get(i + 1);
                else
                    pattern = null;
                return (pattern);
            }
        }
        Log.w("findNextPattern", "Could not find pattern: " + id);
        return (null);
    }

    public Pattern findPreviousPattern(int id) {
        Pattern pattern = null;
        for (int i = 0; i < patternList.size(); i++) {
            if (patternList.get(i).getId() == id) {
                if (i > 0)
                    pattern = patternList.get(i - 1);
                else
                    pattern = null;
                return (pattern);
            }
        }
        Log.w("findPreviousPattern", "Could not find pattern: " + id);
        return (null);
    }

    /**
     * Naming example: copying "Folk" gives "Copy of Folk"; if that name is taken, "Copy2 of Folk",
     * then "Copy3 of Folk" and so on up to "Copy999 of Folk". When all of those are taken, the
     * copy keeps the name clone gave it, "Folk".
     */
    public Pattern copyPattern(Pattern src) {
        Node node = addNode("pattern");
        Pattern dst = new Pattern(node);
        dst.clone(src);

        String oldName = src.getName();
        Pattern oldPattern = findPatternByName("Copy of " + oldName);
        if (oldPattern != null) {
            for (int i = 2; i < 1000; i++) {
                oldPattern = findPatternByName("Copy" + i + " of " + oldName);
                if (oldPattern == null) {
                    dst.putName("Copy" + i + " of " + oldName);
                    break;
                }
            }
        } else
            dst.putName("Copy of " + oldName);

        patternList.add(dst);
        return (dst);
    }

    /**
     * The new element holds no values yet, so its getters return their defaults until values are
     * set.
     */
    public Pattern createPattern() {
        Node node = addNode("pattern");
        Pattern dst = new Pattern(node);
        patternList.add(dst);
        return (dst);
    }

    /**
     * Removes the first element whose id attribute text equals the id in decimal (7 matches "7",
     * not "07"), then the wrapper with that id. The file is marked changed even when nothing
     * matched.
     */
    public void deletePattern(int id) {
        NodeList list = mNode.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node childNode = list.item(i);
            if (childNode.getNodeType() == Node.ELEMENT_NODE) {
                Node node = childNode.getAttributes().getNamedItem("id");
                if (node.getNodeValue().equals(String.valueOf(id))) {
                    mNode.removeChild(childNode);
                    break;
                }
            }
        }

        for (int i = 0; i < patternList.size(); i++) {
            if (patternList.get(i).getId() == id) {
                patternList.remove(i);
                break;
            }
        }
        mChanged = true;
    }

    /**
     * Falls back to 3 when the value is absent.
     */
    public float getDescCutFactor() {
        return (getFloat("desccutfactor", 3));
    }
}
