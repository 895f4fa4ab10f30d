/*
 * Wraps one pattern XML element and exposes its named values (name, description, time signature,
 * bars, tempo, strum string, cut factor, swing) as typed getters and setters. Each getter passes a
 * fallback for when the value is absent, so a fresh element reads as one bar of 4/4 at 110 BPM
 * with eight rest strums. Swing is stored as text, either "0" or a fraction such as "1/8", and
 * turned into a number only when asked for.
 */
package com.welvinex.strummingpartner;

import org.w3c.dom.Node;

public class Pattern extends XMLNode {

    public Pattern(Node node) {
        super(node);
    }

    /**
     * Copies every stored value except the id onto this pattern, and writes a description naming
     * the source instead, e.g. "A variation on Folk".
     */
    public void clone(Pattern src) {
        putName(src.getName());
        putDescription("A variation on " + src.getName());
        putTimeSig(src.getTimeSig());
        putBarCount(src.getBarCount());
        putBPM(src.getBPM());
        putStrums(src.getStrums());
        putCutFactor(src.getCutFactor());
        putSwingAsString(src.getSwingAsString());
    }

    public int getId() {
        return (getInt("id", -1));
    }

    public String getName() {
        return (getString("name", "N/A"));
    }

    public void putName(String val) {
        put("name", val);
    }

    public String getDescription() {
        return (getString("desc", "Description not available"));
    }

    public void putDescription(String val) {
        put("desc", val);
    }

    public int getTimeSig() {
        return (getInt("time", 4));
    }

    public void putTimeSig(int val) {
        put("time", val);
    }

    public int getBarCount() {
        return (getInt("bars", 1));
    }

    public void putBarCount(int val) {
        put("bars", val);
    }

    public int getBPM() {
        return (getInt("bpm", 110));
    }

    public void putBPM(int val) {
        put("bpm", val);
    }

    public String getStrums() {
        return (getString("strums", "--------"));
    }

    public void putStrums(String val) {
        put("strums", val);
    }

    public float getCutFactor() {
        return (getFloat("cutfactor", 3));
    }

    public String getCutFactorAsString() {
        return (getString("cutfactor", "3.0"));
    }

    public void putCutFactor(float val) {
        put("cutfactor", val);
    }

    public void putCutFactorAsString(String val) {
        put("cutfactor", val);
    }

    /**
     * Parses the stored swing text: a missing value gives 0, a fraction is divided out ("1/16"
     * gives 0.0625), and anything else is parsed as a plain number.
     */
    public float getSwing() {
        String swingStr = getString("swing", null);
        float swing = 0;

        if (swingStr == null) {
            // do nothing; default is zero
        } else if (swingStr.contains("/")) {
            String[] tokens = swingStr.split("/");
            float dividend = Float.parseFloat(tokens[0]);
            float divisor = Float.parseFloat(tokens[1]);
            swing = dividend / divisor;
        } else {
            swing = Float.parseFloat(swingStr);
        }
        return (swing);
    }

    public String getSwingAsString() {
        return (getString("swing", "0"));
    }

    /**
     * Only 0.125 and 0.0625 map to fraction text; every other value, 0.25 included, is written as
     * "0".
     */
    public void putSwing(float val) {
        if (val == 0.125f) {
            put("swing", "1/8");
        } else if (val == 0.0625f) {
            put("swing", "1/16");
        } else {
            put("swing", "0");
        }
    }

    public void putSwingAsString(String val) {
        put("swing", val);
    }
}
