/*
 * Holds one printed receipt line: its y position, font size and text, plus a height scaled up by
 * 30% that is used only to size the label.
 */
package com.lanmerio.tradeagent.printer;

public class PrinterCommand {
    private int y;
    private int height;
    private String size;
    private String text;

    public PrinterCommand(int y, int height, String size, String text) {
        this.y = y;
        // Integer arithmetic truncates the result: 30 becomes 39, 24 becomes 31 (3120/100) and 18
        // becomes 23 (2340/100).
        this.height = height * 130 / 100;
        this.size = size;
        this.text = text;

    }

    public int getHeight() {
        return height;
    }

    public int getY() {
        return y;
    }

    public String getSize() {
        return size;
    }

    public String getText() {
        return text;
    }
}
